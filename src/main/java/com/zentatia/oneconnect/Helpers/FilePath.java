/*
 * Gives a local path for a picked document's Uri. file-scheme Uris pass through getPath unchanged,
 * and copyToCache handles every other scheme by first choosing a name and then streaming the
 * bytes.
 */
package com.zentatia.oneconnect.Helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the file behind a picked document's Uri so it can be uploaded as a File.
 * file:// gives its path; any other Uri is copied into the app's cache directory, under its
 * display name, and that copy's path is returned. null when the copy fails.
 */
public class FilePath {

    public static String getPath(final Context context, final Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            // Only the display name is queried; a failed query is logged and falls through to the
            // fallbacks below.
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The name is tried in order: display name, then the Uri's last path segment, then
        // "document".
        if (name == null || name.length() == 0) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.length() == 0) {
            name = "document";
        }
        // getName keeps only the last path part, so "a/b.pdf" becomes "b.pdf" and the copy lands
        // directly in the cache directory.
        name = new File(name).getName();

        // A later copy with the same name replaces the earlier one, because FileOutputStream
        // truncates an existing file.
        File file = new File(context.getCacheDir(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The path is returned only after the whole stream has been copied; the finally block
            // still closes both streams before the method returns.
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
