/*
 * Keeps MediaStore rows in memory for tests. insert stores a copy of the values together with a
 * numeric id, its table uri and its item uri, query returns the rows that match either uri, and
 * openFile opens, read-only, the file a row's _data names. The row list is static, so every
 * instance shares it until onCreate clears it.
 */
package com.zentatia.oneconnect;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider: rows inserted into any MediaStore table, each with a _data path
 * (a new row without one gets a file name in the Pictures folder, as a camera shot does).
 */
public class FakeMediaStore extends ContentProvider {
    private static final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    /**
     * Looks a row up by its item uri and returns null when none matches.
     */
    static String dataOf(Uri uri) {
        for (ContentValues row : rows) if (row.getAsString("uri").equals(uri.toString())) return row.getAsString("_data");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids count from 1 in insertion order across all tables: the third insert into any table
        // gets id 3, so its uri ends in /3.
        Uri item = ContentUris.withAppendedId(uri, rows.size() + 1);
        ContentValues row = new ContentValues(values);
        row.put("_id", rows.size() + 1);
        row.put("table", uri.toString());
        row.put("uri", item.toString());
        if (!row.containsKey("_data")) {
            // When no _data is given, the path becomes IMG_<id>.jpg in the app's external Pictures
            // folder.
            row.put("_data", new File(getContext().getExternalFilesDir("Pictures"), "IMG_" + (rows.size() + 1) + ".jpg").getPath());
        }
        rows.add(row);
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"_id", "_data", "_display_name"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            // A row matches when the uri is its own item uri or the table it was inserted into, so
            // a table query lists all of its rows.
            if (!row.getAsString("uri").equals(uri.toString()) && !row.getAsString("table").equals(uri.toString())) continue;
            Object[] values = new Object[columns.length];
            // Columns that a row lacks come back as null.
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(dataOf(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
