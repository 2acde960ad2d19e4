package com.zentatia.oneconnect;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEVICE_ID = "9774d56d682e549c";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        Services.setServer(server.url());
        // A device has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Calls the stand-in as the app does (multipart POST with the key) and returns its reply. */
    protected static JSONObject call(String url, String... fields) throws Exception {
        String boundary = "testboundary";
        StringBuilder body = new StringBuilder();
        List<String> parts = new ArrayList<>(Arrays.asList(fields));
        parts.add(0, "Accesskey");
        parts.add(1, Services.Accesskey);
        for (int i = 0; i < parts.size(); i += 2) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(parts.get(i)).append("\"\r\n\r\n").append(parts.get(i + 1)).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /**
     * A user who signed in on this device and chose a node: made on the stand-in through LOGIN and
     * EDIT_CATEGORY, and kept in the app's preferences as OTPFragment keeps it. Returns the User_Id.
     */
    protected static String signIn(String mobile, String categoryId, String categoryName) throws Exception {
        String userId = call(Services.LOGIN, "Mobile_No", mobile, "Mac_Address", DEVICE_ID, "Device_Key", "")
                .getString("User_Id");
        call(Services.EDIT_CATEGORY, "User_Id", userId, "Category_Id", categoryId);
        SharedPrefs prefs = new SharedPrefs(RuntimeEnvironment.getApplication());
        prefs.setUserId(userId);
        prefs.setCat_Id(categoryId);
        prefs.setCat_Name(categoryName);
        return userId;
    }

    /** Runs the main looper until the condition holds, as the app's Ion callbacks arrive. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception ignored) {
                // not there yet
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
