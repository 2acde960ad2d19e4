/*
 * Shared fixtures for the local screen tests: seeding offers straight through the MANAGE_ADS
 * service, dates relative to today, counting visible RecyclerView rows, and answering an
 * activity's image pick. rows and hasRows feed the polling waitFor of the base class. pngFile
 * supplies the image file for both addOffer and pickImage.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.zentatia.oneconnect.Helpers.Services;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the offers, bill board, e-shop and chat tests. */
public abstract class LocalScreensTestBase extends AppTestBase {
    /**
     * The bytes that pngFile writes unchanged as the image content.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, 0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T',
            0x78, (byte) 0x9c, 0x63, 0, 1, 0, 0, 5, 0, 1, 0x0d, 0x0a, 0x2d, (byte) 0xb4, 0, 0, 0, 0, 'I', 'E', 'N', 'D',
            (byte) 0xae, 0x42, 0x60, (byte) 0x82};

    protected static File pngFile() throws Exception {
        // Every call makes a new temp file with a .png suffix; nothing here deletes it.
        File file = File.createTempFile("pick", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file;
    }

    /** An offer made straight on the stand-in (MANAGE_ADS Status 1 with an image); returns its id. */
    protected static String addOffer(String userId, String categoryId, String title, String tagIds, String date)
            throws Exception {
        // The Image part goes as a file, the address is built as title + " Road", and the
        // coordinates are blank; the reply's Local_Ad_Id is returned as the offer id.
        return call(Services.MANAGE_ADS, Collections.singletonMap("Image", pngFile()), "Status", "1", "User_Id", userId,
                "Category_Id", categoryId, "Title", title, "Address", title + " Road", "Tag_Id", tagIds,
                "Expired_Date", date, "Latitude", "", "Longitude", "").getString("Local_Ad_Id");
    }

    protected static String inDays(int days) {
        // LocalDate.toString gives yyyy-MM-dd, the same text the offer form shows and stores as
        // its expiry.
        return java.time.LocalDate.now().plusDays(days).toString();
    }

    protected static int rows(RecyclerView rv) {
        // A null adapter or a grid that is not shown counts as 0 rows, so a list hidden behind the
        // empty alert reads as empty.
        return rv.getAdapter() == null || !rv.isShown() ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * Wraps rows(rv) == n as a condition for waitFor, re-evaluated on each call.
     */
    protected static Callable<Boolean> hasRows(final RecyclerView rv, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rows(rv) == n;
            }
        };
    }

    /** Answers the gallery pick the activity started with an image file. */
    protected static void pickImage(Activity activity) throws Exception {
        // Takes the next pending start-for-result and replies RESULT_OK with a file URI; if the
        // activity started none, pick is null and the next line throws.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pngFile())));
    }
}
