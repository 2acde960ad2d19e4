/*
 * Robolectric tests drive sign-up through LoginActivity, NodeActivity and WelcomeScreenActivity
 * against the backend reached through Services and the inherited server fixture. They check the
 * screens shown, the toasts, the saved SharedPrefs and the Status that MAC_CHECK reports for the
 * test device. Most OTP tests start at mobileStep, and requestOtp and loginByOtp read the pin the
 * fake server sent instead of guessing it. userWithoutNode and macCheckStatus call the backend
 * directly, so each test can compare UI outcomes with server state. Users must be created before
 * the activity is set up, because the device check runs as soon as LoginActivity starts.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.zentatia.oneconnect.Fragments.LoginFragment;
import com.zentatia.oneconnect.Helpers.PreferenceManager;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends MainScreenTestBase {
    /**
     * Used both for fresh-number tests and by userWithoutNode, so once userWithoutNode has run in
     * a test this number is already registered.
     */
    private static final String NEW_NUMBER = "9123456780";

    // ---- device check (an unknown device gets the mobile step: mobileStep(), in every mobile OTP test)

    @Test
    public void linkedDeviceWithANodeOpensTheMainScreen() throws Exception {
        // Links this device to a user on node 2 before LoginActivity starts, so its device check
        // finds a linked device that already has a node.
        signIn("9876543210", "2", "Kothrud");
        Robolectric.setupActivity(LoginActivity.class);
        waitForStarted(MainActivity.class);
    }

    @Test
    public void aDeviceCheckThatGetsNoReplySaysSo() throws Exception {
        // Points the app at an address where no server answers, so the device check fails and
        // shows its error toast.
        Services.setServer("http://127.0.0.1:1/");
        Robolectric.setupActivity(LoginActivity.class);
        waitForToast("Something wrong try again ...");
    }

    // ---- mobile OTP

    @Test
    public void newNumberSignsInWithTheSmsPinAndGetsTheCategoryStep() throws Exception {
        Activity login = mobileStep();
        requestOtp(login, NEW_NUMBER);
        // The number field disappears once the OTP is requested, which shows the OTP step has
        // replaced the number step.
        assertFalse(shown(login.findViewById(R.id.edtMobile)));
        type(login, R.id.edtOtp, server.lastOtp(NEW_NUMBER));
        login.findViewById(R.id.btnSubmitOtp).performClick();
        // LOGIN "2" with Node_Status Off: the new user picks a node
        waitFor("category step", () -> shown(login.findViewById(R.id.tvCategory)));
        // Observed statuses for the test device: "2" after reaching the category step, "1" once a
        // node is saved (see categoryStepSavesTheChosenNode), and "0" after a wrong pin.
        assertEquals("2", macCheckStatus());
    }

    @Test
    public void emptyNumberAndWrongPinAreRefused() throws Exception {
        Activity login = mobileStep();
        login.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please Enter Mobile Number");
        // A null pin for "" proves the empty number never reached the SMS service.
        assertNull(server.lastOtp(""));
        // A number the SMS service refuses (typed with a space) gives the button back.
        type(login, R.id.edtMobile, "91234 56780");
        login.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Something Error Try Again Later");
        assertTrue(shown(login.findViewById(R.id.btnSubmit)));
        requestOtp(login, NEW_NUMBER);
        String pin = server.lastOtp(NEW_NUMBER);
        // Chooses a pin that cannot match: if the server sent 1234 it types 4321, otherwise 1234.
        type(login, R.id.edtOtp, pin.equals("1234") ? "4321" : "1234");
        login.findViewById(R.id.btnSubmitOtp).performClick();
        waitForToast("Wrong Otp");
        // The OTP field stays up so the user can retry, and status "0" shows the device is still
        // unlinked.
        assertTrue(shown(login.findViewById(R.id.edtOtp)));
        assertEquals("0", macCheckStatus());
    }

    @Test
    public void emailLoginSendsOrdinaryAddresses() throws Exception {
        LoginActivity login = (LoginActivity) mobileStep();
        // commitNow swaps the fragment in synchronously, so its email and password fields exist
        // before the loop looks them up.
        login.getSupportFragmentManager().beginTransaction().replace(R.id.loginContainer, new LoginFragment()).commitNow();
        // The expected toast is the server's mismatch message, so each address must pass the app's
        // own email check and reach the server. A format rejection would show other text and time
        // out.
        for (String email : new String[]{"a@oneconnect.example", "1st.user@oneconnect.example",
                "team+news@oneconnect.example", "team@one-connect.example"}) {
            type(login, R.id.edtEmail, email);
            type(login, R.id.edtPassword, "secret1");
            // Clears earlier toasts so the identical message from the previous address cannot
            // satisfy this round's wait.
            ShadowToast.reset();
            login.findViewById(R.id.btnLogin).performClick();
            waitForToast("Email Id and Password does not match");
        }
    }

    @Test
    public void knownNumberWithANodeGoesToTheNodeChoiceAndASuggestionSavesIt() throws Exception {
        Activity login = mobileStep();
        // This number belongs to the existing user 1, who already has a node, so LOGIN takes the
        // node-choice branch.
        loginByOtp(login, "9000000001");
        // LOGIN "1"
        Intent node = waitForStarted(NodeActivity.class);
        waitForToast("Login Successfully...");
        assertEquals("1", new SharedPrefs(login).getUserId());
        // Robolectric records started intents without launching them, so NodeActivity is built
        // from the captured intent.
        NodeActivity activity = Robolectric.buildActivity(NodeActivity.class, node).setup().get();
        RecyclerView suggested = activity.findViewById(R.id.rv_suggested_node);
        waitFor("suggestions", () -> suggested.getChildCount() == 3);
        View baner = suggested.getChildAt(0).findViewById(R.id.txt_name);
        assertEquals("Baner", text(baner));
        // Waits for the category list as well, since a click before it loads has no id to save for
        // the node.
        waitFor("categories", () -> !activity.getCategoryId("Baner - BNR").isEmpty());
        baner.performClick();
        waitForStarted(WelcomeScreenActivity.class);
        // Baner is category 3, so the click saved it into user 1's server profile.
        assertEquals("3", profile("1").getString("Category_Id"));
    }

    @Test
    public void knownNumberWithoutANodeGetsTheCategoryStep() throws Exception {
        // Registers the number on a different device, so the number is known but this device is
        // still unlinked.
        userWithoutNode("another-device");
        Activity login = mobileStep();
        loginByOtp(login, NEW_NUMBER);
        // LOGIN "3"
        waitFor("category step", () -> shown(login.findViewById(R.id.tvCategory)));
        assertEquals("2", macCheckStatus());
    }

    // ---- linked device without a node, category step

    @Test
    public void categoryStepSavesTheChosenNode() throws Exception {
        // A device linked to a user without a node gets the category step.
        String userId = userWithoutNode(DEVICE_ID);
        // No OTP here: the device itself is linked, so the device check alone leads to the
        // category step.
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        waitFor("category step", () -> shown(login.findViewById(R.id.tvCategory)));
        assertTrue(shown(login.findViewById(R.id.btnSubmitCat)));
        assertFalse(shown(login.findViewById(R.id.edtMobile)));
        waitFor("admin message", () -> text(login.findViewById(R.id.tvPostMsg)).startsWith("Welcome to OneConnect!"));
        AutoCompleteTextView category = login.findViewById(R.id.tvCategory);
        // Free text that is not a suggestion is refused; only a label picked from the list is
        // accepted.
        category.setText("Kothrud");
        login.findViewById(R.id.btnSubmitCat).performClick();
        waitForToast("Please Select Proper Category");
        pick(category, "kot", "Kothrud - KTD");
        login.findViewById(R.id.btnSubmitCat).performClick();
        waitForStarted(NodeActivity.class);
        SharedPrefs prefs = new SharedPrefs(login);
        assertEquals(userId, prefs.getUserId());
        // Picking "Kothrud - KTD" stores category id 2 along with the full label.
        assertEquals("2", prefs.getCat_Id());
        assertEquals("Kothrud - KTD", prefs.getCat_Name());
        assertEquals("1", macCheckStatus());
    }

    // ---- node choice, welcome pages

    @Test
    public void nodeChoiceLeadsThroughTheWelcomePagesToTheMainScreen() throws Exception {
        // Storing the user id is all NodeActivity needs to know whose node it updates; no login
        // flow runs.
        new SharedPrefs(RuntimeEnvironment.getApplication()).setUserId(userWithoutNode(DEVICE_ID));
        NodeActivity node = Robolectric.setupActivity(NodeActivity.class);
        AutoCompleteTextView category = node.findViewById(R.id.tvCategory);
        // A label absent from the node list is refused, as on the category step.
        category.setText("Nowhere - NOW");
        node.findViewById(R.id.btnUpdate).performClick();
        waitForToast("Please Select Proper Node");
        // Typing the code "MYC" is enough to bring up the full label as the first suggestion.
        pick(category, "MYC", "Mayur Colony - MYC");
        node.findViewById(R.id.btnUpdate).performClick();
        Intent welcome = waitForStarted(WelcomeScreenActivity.class);
        waitForToast("Node updated successfully...");
        assertEquals("1", macCheckStatus());

        Activity pages = Robolectric.buildActivity(WelcomeScreenActivity.class, welcome).setup().get();
        assertTrue(shownText(pages, "Your node's feed"));
        // Three Next clicks move from the first page to the last, where the button reads "Got it"
        // and Skip is hidden.
        for (int i = 0; i < 3; i++) {
            assertEquals("Next", text(pages.findViewById(R.id.btnNext)));
            pages.findViewById(R.id.btnNext).performClick();
        }
        assertEquals("Got it", text(pages.findViewById(R.id.btnNext)));
        assertFalse(shown(pages.findViewById(R.id.btnSkip)));
        pages.findViewById(R.id.btnNext).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pages.isFinishing());
        // FirstLaunch is now false, which is why the second NodeActivity below skips straight to
        // the main screen.
        assertFalse(new PreferenceManager(pages).FirstLaunch());

        // A later login (LOGIN "1" opens NodeActivity) goes straight on to the main screen.
        NodeActivity again = Robolectric.setupActivity(NodeActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void updateBeforeTheNodeListHasLoadedStaysOnTheNodeChoice() throws Exception {
        new SharedPrefs(RuntimeEnvironment.getApplication()).setUserId(userWithoutNode(DEVICE_ID));
        // the node list never arrives
        Services.setServer("http://127.0.0.1:1/");
        NodeActivity node = Robolectric.setupActivity(NodeActivity.class);
        ((AutoCompleteTextView) node.findViewById(R.id.tvCategory)).setText("Kothrud - KTD");
        node.findViewById(R.id.btnUpdate).performClick();
        waitForToast("Please Select Proper Node");
        // Nothing is started and the activity stays open: the user remains on the node choice.
        assertNull(shadowOf(node).getNextStartedActivity());
        assertFalse(node.isFinishing());
    }

    // ---- change number

    @Test
    public void changeNumberLogsOutAndTheDeviceStartsOver() throws Exception {
        signIn(NEW_NUMBER, "2", "Kothrud");
        openMain();
        // Settings row 3 is change number; its confirmation dialog's Yes button logs the device
        // out.
        row(openSettings(), 3).findViewById(R.id.layoutDrawer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitForToast("Logout Successfully");
        waitForStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logout clears the saved ids to empty strings rather than removing them.
        assertEquals("", new SharedPrefs(main).getUserId());
        assertEquals("", new SharedPrefs(main).getCat_Id());
        // Reaching the mobile step again shows the device check no longer finds this device
        // linked.
        mobileStep();
    }

    // ---- helpers

    /** A user made by LOGIN on that device, without a node; returns the User_Id. */
    private String userWithoutNode(String device) throws Exception {
        // LOGIN with this number and device creates the user, or finds it if it exists, and links
        // the device.
        return call(Services.LOGIN, "Mobile_No", NEW_NUMBER, "Mac_Address", device, "Device_Key", "").getString("User_Id");
    }

    private static String macCheckStatus() throws Exception {
        // Sends Logout "No" with the test device, and the returned Status is what the tests
        // compare.
        return call(Services.MAC_CHECK, "Logout", "No", "Mac_Address", DEVICE_ID).getString("Status");
    }

    private static Activity mobileStep() {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        // The mobile step appears only after the asynchronous device check, so this waits for it.
        waitFor("mobile step", () -> shown(login.findViewById(R.id.edtMobile)));
        return login;
    }

    private void requestOtp(Activity login, String mobile) {
        type(login, R.id.edtMobile, mobile);
        login.findViewById(R.id.btnSubmit).performClick();
        // The OTP step appears only after the SMS request succeeds, so later steps can rely on the
        // pin existing.
        waitFor("OTP step", () -> shown(login.findViewById(R.id.edtOtp)));
    }

    private void loginByOtp(Activity login, String mobile) {
        requestOtp(login, mobile);
        type(login, R.id.edtOtp, server.lastOtp(mobile));
        login.findViewById(R.id.btnSubmitOtp).performClick();
    }

    /**
     * Assumes the id belongs to an EditText; any other view type throws ClassCastException.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Types the start of a name and takes the first suggestion, which must be the label. */
    private static void pick(AutoCompleteTextView view, String typed, String label) {
        view.setText(typed);
        // AutoCompleteTextView filters its adapter asynchronously, so this polls until the first
        // item is exactly the expected label.
        waitFor("suggestion " + label, () -> {
            ListAdapter adapter = view.getAdapter();
            return adapter != null && adapter.getCount() > 0 && label.equals(adapter.getItem(0));
        });
        // Sets the text to the adapter item itself so it matches the list entry exactly; the cast
        // selects the CharSequence overload of setText, since getItem returns Object.
        view.setText((CharSequence) view.getAdapter().getItem(0));
    }
}
