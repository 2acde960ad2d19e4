/*
 * Exercises the profile screen against the service. Each test signs in its own phone number and
 * stores a known profile for that user through EDIT_PROFILE. It then opens the main screen and
 * reaches the profile from either the header or the drawer. After editing fields, it checks both
 * the screen and the profile read back from the service. filledProfile waits until the first name
 * reads the stored value, so later reads and edits act on a filled form rather than an empty one.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zentatia.oneconnect.Fragments.ProfileFragment;
import com.zentatia.oneconnect.Helpers.Services;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile. */
public class ProfileTest extends MainScreenTestBase {

    /**
     * Stores a fixed profile for userId and returns the same id, so a test can wrap signIn in it
     * and keep the id. These values are what filledProfile and the header test expect to see.
     */
    private static String saveAsha(String userId) throws Exception {
        call(Services.EDIT_PROFILE, "User_Id", userId, "First_Name", "Asha", "Last_Name", "Patil", "Gender", "Female",
                "Dob", "1990-04-12", "User_Email", "asha@example.com", "Occupation", "Teacher");
        return userId;
    }

    /** The profile in the frame, once SHOW_PROFILE has filled it. */
    private View filledProfile() {
        final View v = inFrame(main, ProfileFragment.class).getView();
        // Polls until the first name equals "Asha", the value saveAsha stored; a test that skipped
        // saveAsha would wait here without success.
        waitFor("profile filled", new Callable<Boolean>() {
            public Boolean call() {
                return text(v.findViewById(R.id.edtFirstName)).equals("Asha");
            }
        });
        return v;
    }

    /** Opens the profile through the drawer row and waits until SHOW_PROFILE has filled it. */
    private View openProfileFromDrawer() {
        click(drawerRow(10), R.id.layoutDrawer);
        return filledProfile();
    }

    @Test
    public void profileFromTheHeaderIsFilledSavedAndTheHeaderFollows() throws Exception {
        // Each test in this class signs in with a different number, so each edits its own stored
        // profile.
        String userId = saveAsha(signIn("9000000011", "2", "Kothrud"));
        openMain();
        main.findViewById(R.id.layoutProfile).performClick();
        final View v = filledProfile();
        assertEquals("Patil", text(v.findViewById(R.id.edtLastName)));
        assertTrue(((RadioButton) v.findViewById(R.id.rbFemale)).isChecked());
        assertEquals("1990-04-12", text(v.findViewById(R.id.tvDob)));
        assertEquals("asha@example.com", text(v.findViewById(R.id.edtEmail)));
        assertEquals("Teacher", text(v.findViewById(R.id.edtOccupation)));

        ((EditText) v.findViewById(R.id.edtFirstName)).setText("Meera");
        ((EditText) v.findViewById(R.id.edtOccupation)).setText("Doctor");
        v.findViewById(R.id.rbMale).performClick();
        // Clicking the date label opens a DatePickerDialog. Its year is checked against the shown
        // 1990 before the date is changed.
        v.findViewById(R.id.tvDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear()); // opens at the shown date
        // Calendar months are zero-based, so JANUARY with day 5 gives "1991-01-05" as asserted
        // below.
        picker.updateDate(1991, Calendar.JANUARY, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the chosen date reaches the label before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1991-01-05", text(v.findViewById(R.id.tvDob)));
        v.findViewById(R.id.btnSave).performClick();

        waitForToast("Profile updated");
        // The header name joins the saved first and last names: "Meera" + " " + "Patil".
        waitFor("header name", new Callable<Boolean>() {
            public Boolean call() {
                return text(MainActivity.tvName).equals("Meera Patil");
            }
        });
        // Reads the profile back from the service to confirm the save sent the edited fields,
        // including "Male" from the radio button clicked earlier.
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
        openMain();
        View v = openProfileFromDrawer();

        v.findViewById(R.id.ivUserImage).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses item 1 of the chooser; the asserts below require it to start an ACTION_PICK over
        // external images.
        chooser.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        byte[] picture = new byte[3000];
        // A patterned 3000-byte body, so a cut or altered upload fails assertArrayEquals; e.g.
        // index 40 gives 280, which wraps to 24 as a byte.
        for (int i = 0; i < picture.length; i++) picture[i] = (byte) (i * 7);
        File file = File.createTempFile("face", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // Returns the temp file's Uri as the pick result, as the gallery would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        v.findViewById(R.id.btnSave).performClick();
        waitForToast("Profile updated");

        String image = profile(userId).getString("User_Image");
        assertNotEquals("", image);
        // The stored User_Image name must be non-empty, and the file fetched under USER_IMAGE plus
        // that name must match the bytes written.
        assertArrayEquals(picture, get(Services.USER_IMAGE + image));
    }

    @Test
    public void profileRefusesABadEmailAndSavesAnOrdinaryOne() throws Exception {
        String userId = saveAsha(signIn("9000000013", "2", "Kothrud"));
        openMain();
        View v = openProfileFromDrawer();

        ((EditText) v.findViewById(R.id.edtFirstName)).setText("Meera");
        ((EditText) v.findViewById(R.id.edtEmail)).setText("meera@");
        // "meera@" is refused with a toast. The stored first name stays "Asha", so the edited name
        // was not sent either.
        v.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter proper email id", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", profile(userId).getString("First_Name"));

        ((EditText) v.findViewById(R.id.edtEmail)).setText("m+1@my-mail.in");
        v.findViewById(R.id.btnSave).performClick();
        waitForToast("Profile updated");
        assertEquals("m+1@my-mail.in", profile(userId).getString("User_Email"));
    }
}
