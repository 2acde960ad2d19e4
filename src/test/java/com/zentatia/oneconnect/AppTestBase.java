package com.zentatia.oneconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEVICE_ID = "9774d56d682e549c";
    protected static final String ADMIN_MESSAGE = "Welcome to OneConnect! Pick your node to see what is happening around you.";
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
        return call(url, Collections.<String, File>emptyMap(), fields);
    }

    /** The same with files, each sent as an upload under its part name. */
    protected static JSONObject call(String url, Map<String, File> files, String... fields) throws Exception {
        String boundary = "testboundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        List<String> parts = new ArrayList<>(Arrays.asList(fields));
        parts.add(0, "Accesskey");
        parts.add(1, Services.Accesskey);
        for (int i = 0; i < parts.size(); i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parts.get(i) + "\"\r\n\r\n"
                    + parts.get(i + 1) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + file.getValue().getName() + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.getValue().toPath()));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** What the URL serves. */
    protected static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** The user's profile as SHOW_PROFILE returns it. */
    protected static JSONObject profile(String userId) throws Exception {
        return call(Services.SHOW_PROFILE, "User_Id", userId, "Device_Key", "").getJSONObject("User_Data");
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

    /**
     * Waits, without running the main looper, until the stand-in's data shows the condition, then a
     * moment more so that the reply to the app is queued before what the test does next.
     */
    protected static void waitForServer(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !Boolean.TRUE.equals(condition.call()); i++) Thread.sleep(50);
        if (!Boolean.TRUE.equals(condition.call())) fail("Timed out waiting for " + what);
        Thread.sleep(300);
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Lets posted work and layout passes run (the clock moves a frame). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The view of a list's row, scrolled into place. */
    protected static View row(final RecyclerView rv, final int position) {
        waitFor("row " + position, () -> {
            rv.scrollToPosition(position);
            settle();
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list row by row until that holder shows another row on screen; returns the holder's new position. */
    protected static int reused(RecyclerView rv, RecyclerView.ViewHolder holder) {
        int from = holder.getAdapterPosition();
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                row(rv, i);
                int now = holder.getAdapterPosition();
                if (now != from && now != RecyclerView.NO_POSITION && holder.itemView.getParent() == rv) return now;
            }
        }
        throw new AssertionError("the holder of row " + from + " was not reused");
    }

    /** A private field of the object, read by reflection. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The fragment in the frame of the main screen, once it is of that type and has its view. */
    protected static <T extends Fragment> T inFrame(final AppCompatActivity main, final Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame);
            return type.isInstance(f) && f.getView() != null;
        });
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next started activity that matches, skipping others. */
    protected static Intent waitForStarted(String what, final Predicate<Intent> match) {
        final Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (match.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static Intent waitForStarted(final Class<?> activity) {
        return waitForStarted(activity.getSimpleName(), i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(activity.getName()));
    }

    /** Waits for a share chooser and returns the text it shares. */
    protected static String waitForShareText() {
        Intent chooser = waitForStarted("share chooser", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return Intent.ACTION_SEND.equals(send.getAction()) ? send.getStringExtra(Intent.EXTRA_TEXT) : null;
    }

    /** The drawable resource an ImageView shows. */
    protected static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether a view with that text is shown on the screen. */
    protected static boolean shownText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (shown(view)) return true;
        return false;
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
