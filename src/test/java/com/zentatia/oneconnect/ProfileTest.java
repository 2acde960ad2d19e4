package com.zentatia.oneconnect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zentatia.oneconnect.Fragments.ProfileFragment;
import com.zentatia.oneconnect.Helpers.Services;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I1 profile. */
public class ProfileTest extends AppTestBase {

    /** A signed-in MainActivity whose drawer is filled. */
    static MainActivity startMain() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("drawer", new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.mRecyclerView.getAdapter() != null;
            }
        });
        return main;
    }

    /** The view of a RecyclerView row, scrolled into place. */
    static View row(final RecyclerView rv, final int pos) {
        waitFor("row " + pos, new Callable<Boolean>() {
            public Boolean call() {
                rv.scrollToPosition(pos);
                return rv.findViewHolderForAdapterPosition(pos) != null;
            }
        });
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static Fragment inFrame(final MainActivity main, final Class<?> type) {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame));
            }
        });
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static JSONObject profile(String userId) throws Exception {
        return call(Services.SHOW_PROFILE, "User_Id", userId, "Device_Key", "").getJSONObject("User_Data");
    }

    static String saveAsha(String userId) throws Exception {
        call(Services.EDIT_PROFILE, "User_Id", userId, "First_Name", "Asha", "Last_Name", "Patil", "Gender", "Female",
                "Dob", "1990-04-12", "User_Email", "asha@example.com", "Occupation", "Teacher");
        return userId;
    }

    /** Opens the profile through the drawer row and waits until SHOW_PROFILE has filled it. */
    static View openProfileFromDrawer(MainActivity main) {
        row(MainActivity.mRecyclerView, 10).findViewById(R.id.layoutDrawer).performClick();
        final View v = inFrame(main, ProfileFragment.class).getView();
        waitFor("profile filled", new Callable<Boolean>() {
            public Boolean call() {
                return text(v.findViewById(R.id.edtFirstName)).equals("Asha");
            }
        });
        return v;
    }

    @Test
    public void profileFromTheHeaderIsFilledSavedAndTheHeaderFollows() throws Exception {
        String userId = saveAsha(signIn("9000000011", "2", "Kothrud"));
        MainActivity main = startMain();
        main.findViewById(R.id.layoutProfile).performClick();
        final View v = inFrame(main, ProfileFragment.class).getView();
        waitFor("profile filled", new Callable<Boolean>() {
            public Boolean call() {
                return text(v.findViewById(R.id.edtFirstName)).equals("Asha");
            }
        });
        assertEquals("Patil", text(v.findViewById(R.id.edtLastName)));
        assertTrue(((RadioButton) v.findViewById(R.id.rbFemale)).isChecked());
        assertEquals("1990-04-12", text(v.findViewById(R.id.tvDob)));
        assertEquals("asha@example.com", text(v.findViewById(R.id.edtEmail)));
        assertEquals("Teacher", text(v.findViewById(R.id.edtOccupation)));

        ((EditText) v.findViewById(R.id.edtFirstName)).setText("Meera");
        ((EditText) v.findViewById(R.id.edtOccupation)).setText("Doctor");
        v.findViewById(R.id.rbMale).performClick();
        v.findViewById(R.id.tvDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear()); // opens at the shown date
        picker.updateDate(1991, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1991-01-05", text(v.findViewById(R.id.tvDob)));
        v.findViewById(R.id.btnSave).performClick();

        waitForToast("Profile updated");
        waitFor("header name", new Callable<Boolean>() {
            public Boolean call() {
                return text(MainActivity.tvName).equals("Meera Patil");
            }
        });
        JSONObject saved = profile(userId);
        assertEquals("Meera", saved.getString("First_Name"));
        assertEquals("Male", saved.getString("Gender"));
        assertEquals("1991-01-05", saved.getString("Dob"));
        assertEquals("Doctor", saved.getString("Occupation"));
        assertEquals("Meera", text(v.findViewById(R.id.edtFirstName)));
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedWithTheProfile() throws Exception {
        String userId = saveAsha(signIn("9000000012", "2", "Kothrud"));
        MainActivity main = startMain();
        View v = openProfileFromDrawer(main);

        v.findViewById(R.id.ivUserImage).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        byte[] picture = new byte[3000];
        for (int i = 0; i < picture.length; i++) picture[i] = (byte) (i * 7);
        File file = File.createTempFile("face", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        v.findViewById(R.id.btnSave).performClick();
        waitForToast("Profile updated");

        String image = profile(userId).getString("User_Image");
        assertNotEquals("", image);
        try (InputStream in = new URL(Services.USER_IMAGE + image).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) got.write(b, 0, n);
            assertArrayEquals(picture, got.toByteArray());
        }
    }

    @Test
    public void profileRefusesABadEmailAndSendsNothing() throws Exception {
        String userId = saveAsha(signIn("9000000013", "2", "Kothrud"));
        View v = openProfileFromDrawer(startMain());

        ((EditText) v.findViewById(R.id.edtFirstName)).setText("Meera");
        ((EditText) v.findViewById(R.id.edtEmail)).setText("meera@");
        v.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter proper email id", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", profile(userId).getString("First_Name"));
    }
}
