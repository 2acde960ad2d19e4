/*
 * Robolectric tests cover page features for a signed-in user: the page lists in PagesFragment and
 * PageListActivity, the page screen in PageActivity, and creating or managing a page in
 * AddPageActivity. Each test signs in on a node, drives the screens, and checks both UI text and
 * state and the backend state read through page() and the inherited profile(). The helpers card,
 * drawerRow, firstPost and openPage wait for asynchronous loads before returning, so a test can
 * click at once. Some tests repoint Services at an address where no server answers, or copy the
 * bundled page_logo.png into temp files to act as pictures.
 */
package com.zentatia.oneconnect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zentatia.oneconnect.Fragments.PagesFragment;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MultiSelectImage.MultiImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page lists, subscribe, the page screen, report / share / call, create and manage a page.
 * A tall screen, so that the drawer and the lists show all their rows without scrolling.
 */
@Config(qualifiers = "h1600dp")
public class PagesTest extends MainScreenTestBase {
    /**
     * Title of the fixture page 1, which belongs to node 2 (Kothrud) and is owned by user 1
     * (9000000001).
     */
    private static final String FORUM = "Kothrud Residents Forum";

    @Test
    public void pagesFragmentFromTheBottomBarShowsTheNodePages() throws Exception {
        signIn("9876543210", "2", "Kothrud");
        openMain();
        main.findViewById(R.id.linear_pages).performClick();
        // The bottom-bar pages button puts PagesFragment in the main frame, and its view is
        // searched from here.
        View root = inFrame(main, PagesFragment.class).getView();
        final View card = card(root, FORUM);
        assertEquals("Kothrud's local Pages (1)", text(root.findViewById(R.id.tvTitle)));
        assertEquals("Pages : 1", text(root.findViewById(R.id.tvTotal)));
        // Tab 1 is the subscribed list, and its label holds a line break before the count.
        assertEquals("Your\nSubscribed Pages (0)", tab(root, 1));
        assertEquals("Subscribe (0)", text(card.findViewById(R.id.btnSubscribe)));
        assertTrue(text(card.findViewById(R.id.tvAbout)).length() > 0);
        showsPageLogo(card);

        ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Waits for the subscribed list to load empty, since its info text appears only after the
        // reply.
        waitFor("no subscribed pages", () -> shown(root.findViewById(R.id.tvInfo)));
        assertEquals("Subscribe Pages not Available", text(root.findViewById(R.id.tvInfo)));
        assertEquals("Subscribed Pages", text(root.findViewById(R.id.tvTitle)));
    }

    @Test
    public void drawerPagesOfANodeWithoutPagesSayNotAvailable() throws Exception {
        signIn("9876543210", "3", "Baner");
        openMain();
        drawerRow(main, "Find Local Pages");
        View root = inFrame(main, PagesFragment.class).getView();
        waitFor("not available", () -> shown(root.findViewById(R.id.tvInfo)));
        assertEquals("Pages not Available", text(root.findViewById(R.id.tvInfo)));
        assertEquals("Baner's local Pages (0)", text(root.findViewById(R.id.tvTitle)));
    }

    @Test
    public void pageListFromAnotherBottomBarFiltersByKeywordAndTitle() throws Exception {
        String me = signIn("9876543210", "2", "Kothrud");
        // Adds a second page to node 2 with keywords, so the search can match by keyword as well
        // as by title.
        call(Services.PAGE_ADD, "User_Id", me, "Category_Id", "2", "Page_Title", "Corner Bakery",
                "Page_About", "Fresh bread", "Keywords", "Bread,Cakes");
        Activity list = openPageList();
        RecyclerView rv = list.findViewById(R.id.rvHomeFeed);
        // Both node 2 pages must be shown before searching, or the later counts would prove
        // nothing.
        waitFor("two cards", () -> rv.getChildCount() == 2);
        showsPageLogo(card(rv, FORUM));
        assertEquals("Kothrud's local Pages (2)", text(list.findViewById(R.id.tvTitle)));

        EditText search = list.findViewById(R.id.edtSearch);
        search.setText("CAKE");                                 // a keyword, any case
        waitFor("bakery only", () -> rv.getChildCount() == 1 && card(rv, "Corner Bakery") != null);
        search.setText("residents");                            // a title word
        waitFor("forum only", () -> rv.getChildCount() == 1 && card(rv, FORUM) != null);
        search.setText("plumber");
        // A word found in neither titles nor keywords leaves the list empty.
        waitFor("no card", () -> rv.getChildCount() == 0);
        search.setText("");
        waitFor("both again", () -> rv.getChildCount() == 2);
    }

    @Test
    public void subscribeOnACardTogglesLabelCountAndTheSubscribedTab() throws Exception {
        signIn("9876543210", "2", "Kothrud");
        Activity list = openPageList();
        // Uses the whole content view as the root, so card() looks up the activity's rvHomeFeed
        // inside it.
        View root = list.findViewById(android.R.id.content);
        card(root, FORUM).findViewById(R.id.btnSubscribe).performClick();
        waitForToast("Subscribed to " + FORUM);
        // The label flips and the subscriber count rises from 0 to 1.
        waitFor("unsubscribe label", () -> "Unsubscribe (1)".equals(text(card(root, FORUM).findViewById(R.id.btnSubscribe))));

        ((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitFor("subscribed tab", () -> "Your\nSubscribed Pages (1)".equals(tab(root, 1))
                && "Subscribed Pages".equals(text(list.findViewById(R.id.tvTitle))));
        // The card is looked up again because switching tabs rebuilds the list.
        card(root, FORUM).findViewById(R.id.btnSubscribe).performClick();
        waitForToast("Unsubscribed from " + FORUM);
        waitFor("subscribe label", () -> "Subscribe (0)".equals(text(card(root, FORUM).findViewById(R.id.btnSubscribe))));
        // The backend's subscriber count is back to 0, not just the label.
        assertEquals("0", page("1", "").getString("Subscribe_Count"));
    }

    @Test
    public void pageScreenFromACardSubscribesAndUnsubscribesFromTheSheet() throws Exception {
        signIn("9876543210", "2", "Kothrud");
        Activity list = openPageList();
        card(list.findViewById(android.R.id.content), FORUM).findViewById(R.id.btnView).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // Opening from a card passes an empty server_catid extra, unlike a shared link, which
        // carries the node id.
        assertEquals("", open.getStringExtra("server_catid"));
        Activity page = openPage(open);
        // Someone else's page: no owner controls, the posts are not editable.
        assertTrue(shown(page.findViewById(R.id.layoutYour)));
        assertFalse(shown(page.findViewById(R.id.layoutMy)));
        assertFalse(shown(firstPost(page).findViewById(R.id.layoutEdit)));

        View subscribe = page.findViewById(R.id.btnSubscribe);
        assertEquals("Subscribe (0)", text(subscribe));
        subscribe.performClick();
        waitForToast("Subscribed to " + FORUM);
        assertEquals("Subscribe (1)", text(subscribe));
        // After subscribing, the button shows the new count but is disabled, so unsubscribing goes
        // through the sheet.
        assertFalse(subscribe.isEnabled());

        page.findViewById(R.id.ivMore).performClick();
        View unsubscribe = ShadowDialog.getLatestDialog().findViewById(R.id.tvUn);
        assertTrue(unsubscribe.getVisibility() == View.VISIBLE);
        unsubscribe.performClick();
        waitForToast("Unsubscribed from " + FORUM);
        assertEquals("Subscribe (0)", text(subscribe));
        assertTrue(subscribe.isEnabled());
    }

    @Test
    public void pageScreenWhoseLoadFailedStillOpensTheSheetAndSubscribes() throws Exception {
        String me = signIn("9876543210", "2", "Kothrud");
        // Keeps the working address so the finally block restores it, because later helper calls
        // in this test must reach the backend.
        String server = Services.SERVER;
        Services.setServer("http://127.0.0.1:1/");                     // no server answers the page
        Activity page;
        try {
            page = Robolectric.buildActivity(PageActivity.class, new Intent().putExtra("Page_Id", "1")).setup().get();
            // The loading dialog is dismissed once the failed request ends, so that marks the load
            // as finished.
            waitFor("load failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Services.setServer(server);
        }
        page.findViewById(R.id.ivMore).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With no page loaded, the sheet hides Unsubscribe.
        assertEquals(View.GONE, sheet.findViewById(R.id.tvUn).getVisibility());
        sheet.dismiss();

        View subscribe = page.findViewById(R.id.btnSubscribe);        // no server_catid extra: the user's node
        subscribe.performClick();
        waitForToast("Subscribed to " + FORUM);
        assertFalse(subscribe.isEnabled());
        // The subscription is stored for this user even though the page screen never loaded.
        assertEquals("1", page("1", me).getString("Subscribe"));
    }

    @Test
    public void aPageOfAnotherNodeAsksToChangeNodeBeforeSubscribing() throws Exception {
        String me = signIn("9876543210", "3", "Baner");
        // The deep link names node 2 while the user is on node 3. QuestionDetailActivity forwards
        // it to PageActivity with that node.
        Activity link = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("oneconnect://links.example/pages?page_id=1&category_id=2&category_name=Kothrud"))).setup().get();
        Activity page = openPage(shadowOf(link).getNextStartedActivity());
        SharedPrefs prefs = new SharedPrefs(page);

        page.findViewById(R.id.btnSubscribe).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change Node", shadowOf(ask).getTitle().toString());
        // Declining leaves both the saved node and the subscription unchanged.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();      // No: nothing changes
        assertEquals("3", prefs.getCat_Id());
        assertEquals("0", page("1", me).getString("Subscribe"));

        page.findViewById(R.id.btnSubscribe).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Node updated successfully...");
        // The profile reload after the node change is asynchronous, so this waits for the new name
        // before checking the id.
        waitFor("profile of the new node", () -> "Kothrud".equals(prefs.getCat_Name()));
        assertEquals("2", prefs.getCat_Id());
        assertEquals("2", profile(me).getString("Category_Id"));

        page.findViewById(R.id.btnSubscribe).performClick();         // same node now: subscribes
        waitForToast("Subscribed to " + FORUM);
        assertEquals("1", page("1", me).getString("Subscribe"));
    }

    @Test
    public void ownerOpensThePageFromTheDrawerWithTabsPostsAndControls() throws Exception {
        signIn("9000000001", "2", "Kothrud");                   // user 1 owns page 1
        openMain();
        // The drawer row opens PageActivity when the profile supplies a page id, and
        // AddPageActivity when it does not (see the create test below), so this waits for the id
        // first.
        waitFor("own page id from the profile", () -> "1".equals(new SharedPrefs(main).getPG_ID()));
        drawerRow(main, "Create / Manage Page");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), open.getComponent().getClassName());
        Activity page = openPage(open);

        assertEquals(FORUM, text(page.findViewById(R.id.tvPageName)));
        assertTrue(shown(page.findViewById(R.id.layoutMy)));
        assertFalse(shown(page.findViewById(R.id.layoutYour)));
        assertEquals("Subscribers (0)", text(page.findViewById(R.id.tvSubscribe)));
        assertTrue(shown(firstPost(page).findViewById(R.id.layoutEdit)));   // own post: edit / delete

        TabLayout tabs = page.findViewById(R.id.tabLayout);
        // Tab 1 replaces the post list with the about text, and tab 2 shows the contact details.
        tabs.getTabAt(1).select();
        assertTrue(shown(page.findViewById(R.id.tvAbout)));
        assertFalse(shown(page.findViewById(R.id.rvHomeFeed)));
        tabs.getTabAt(2).select();
        assertEquals("9000000001", text(page.findViewById(R.id.tvMobile)));
        assertTrue(shown(page.findViewById(R.id.ivCall)));

        page.findViewById(R.id.layoutEdit).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(AddPageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("Page_Id"));
    }

    @Test
    public void reportShareAndCallFromThePageScreen() throws Exception {
        signIn("9876543210", "2", "Kothrud");
        // Passes an empty server_catid like a card does, so the page counts as being on the user's
        // own node.
        Activity page = openPage(new Intent().putExtra("Page_Id", "1").putExtra("server_catid", ""));

        page.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRe).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // An empty report is refused and the dialog stays open for a message.
        report.findViewById(R.id.tvOK).performClick();
        waitForToast("Please provide message");
        assertTrue(report.isShowing());
        ((EditText) report.findViewById(R.id.etDisc)).setText("Spam posts");
        report.findViewById(R.id.tvOK).performClick();
        waitForToast("Thank you, the page has been reported");

        page.findViewById(R.id.img_share).performClick();
        String shared = waitForShareText();
        assertTrue(shared, shared.startsWith("I invite you to like my page " + FORUM + " of Kothrud forum"));
        assertTrue(shared, shared.endsWith("oneconnect://links.example/pages?page_id=1&category_id=2&category_name=Kothrud"));

        ShadowActivity shadow = shadowOf(page);
        while (shadow.getNextStartedActivity() != null) ;
        page.findViewById(R.id.ivCall).performClick();              // CALL_PHONE not granted: no call
        assertNull(shadow.getNextStartedActivity());
        // Once CALL_PHONE is granted, the same click starts ACTION_CALL with the page's contact
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.ivCall).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());
    }

    @Test
    public void sharedPageLinkEncodesTheNodeName() throws Exception {
        // A node name with spaces and an ampersand tests how the shared link encodes its query.
        signIn("9876543210", "4", "Mayur Colony & Karve Nagar");
        Activity page = openPage(new Intent().putExtra("Page_Id", "1").putExtra("server_catid", ""));
        page.findViewById(R.id.img_share).performClick();
        String shared = waitForShareText();
        // The link is the last line of the shared text.
        String link = shared.substring(shared.lastIndexOf('\n') + 1);
        // The space becomes %20 and the ampersand %26, so category_name is not cut short at the
        // ampersand.
        assertEquals("oneconnect://links.example/pages?page_id=1&category_id=4&category_name=Mayur%20Colony%20%26%20Karve%20Nagar", link);
        Activity opened = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent next = shadowOf(opened).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("Page_Id"));
        assertEquals("4", next.getStringExtra("server_catid"));
        // Parsing the link decodes the name back to the original text.
        assertEquals("Mayur Colony & Karve Nagar", Uri.parse(link).getQueryParameter("category_name"));
    }

    @Test
    public void createAPageFromTheDrawerThenTheDrawerOpensIt() throws Exception {
        String me = signIn("9876543210", "2", "Kothrud");
        openMain();
        drawerRow(main, "Create / Manage Page");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPageActivity.class.getName(), open.getComponent().getClassName());
        AddPageActivity add = Robolectric.buildActivity(AddPageActivity.class, open).setup().get();
        assertEquals("Create Page", text(add.findViewById(R.id.tvTitle)));

        // The form is validated in order: the title first, then the about text.
        add.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please provide page title");
        ((EditText) add.findViewById(R.id.etPostName)).setText("Corner Bakery");
        add.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please provide page about");
        ((EditText) add.findViewById(R.id.etDisc)).setText("Fresh bread every morning");
        ((EditText) add.findViewById(R.id.etMobile)).setText("9822000000");
        ((EditText) add.findViewById(R.id.etTags)).setText("bread, cakes");

        // Two pictures from the gallery (MultiImageActivity answers "ImageList"); one is taken out again.
        add.findViewById(R.id.ivSel).performClick();
        // Item 1 of the picker dialog is the gallery (item 0 is the camera, used in the next
        // test).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageActivity.class.getName(), pick.getComponent().getClassName());
        // Two separate temp copies, so the list holds two distinct paths.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picture().getPath(), picture().getPath()));
        // Replays MultiImageActivity's answer: the chosen paths as the "ImageList" string list.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ImageList", paths));
        RecyclerView images = add.findViewById(R.id.rcImgPost);
        waitFor("two pictures", () -> images.getChildCount() == 2);
        // Clears the second picture, so only one is uploaded on submit.
        images.getChildAt(1).findViewById(R.id.layoutClearImg).performClick();
        waitFor("one picture", () -> images.getChildCount() == 1);

        add.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Page created successfully");
        assertTrue(add.isFinishing());
        // The new page gets id 2, which is saved as the user's page id and later makes the drawer
        // open it.
        assertEquals("2", new SharedPrefs(add).getPG_ID());
        JSONObject made = page("2", me);
        assertEquals("Corner Bakery", made.getString("Page_Title"));
        assertEquals("9822000000", made.getString("Page_C_Mobile"));
        // "bread, cakes" is stored as two keywords without the space.
        assertEquals("[\"bread\",\"cakes\"]", made.getJSONArray("Keywords").toString());
        assertEquals(1, made.getJSONArray("Page_Images").length());

        drawerRow(main, "Create / Manage Page");
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("Page_Id"));
    }

    @Test
    public void manageOwnPageDeletesAnImageAddsAPhotoAndUpdates() throws Exception {
        String me = signIn("9000000001", "2", "Kothrud");
        // Registers FakeMediaStore under the MediaStore authority, so the camera output URI the
        // activity creates resolves to a local file.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        AddPageActivity add = Robolectric.buildActivity(AddPageActivity.class,
                new Intent().putExtra("Page_Id", "1")).setup().get();
        EditText title = add.findViewById(R.id.etPostName);
        waitFor("form filled", () -> FORUM.equals(title.getText().toString()));
        assertEquals("Manage Page", text(add.findViewById(R.id.tvTitle)));
        assertEquals("community, events", ((EditText) add.findViewById(R.id.etTags)).getText().toString());
        assertEquals("9000000001", ((EditText) add.findViewById(R.id.etMobile)).getText().toString());
        RecyclerView images = add.findViewById(R.id.rcImgPost);
        waitFor("kept image", () -> images.getChildCount() == 1);

        // For an image already saved on the server, clearing it deletes it on the backend at once,
        // before any submit.
        images.getChildAt(0).findViewById(R.id.layoutClearImg).performClick();     // PAGE_IMG_DEL
        waitFor("image gone", () -> images.getChildCount() == 0);
        assertEquals(0, page("1", me).getJSONArray("Page_Images").length());

        add.findViewById(R.id.ivSel).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part by writing a picture to the file behind the output URI.
        Files.copy(picture().toPath(), new File(FakeMediaStore.dataOf(output)).toPath());
        // The camera result carries no data intent because the photo is already at EXTRA_OUTPUT.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("photo added", () -> images.getChildCount() == 1);

        title.setText("Kothrud Residents Forum and Friends");
        add.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Page updated successfully");
        JSONObject saved = page("1", me);
        assertEquals("Kothrud Residents Forum and Friends", saved.getString("Page_Title"));
        assertEquals("[\"community\",\"events\"]", saved.getJSONArray("Keywords").toString());
        assertEquals(1, saved.getJSONArray("Page_Images").length());
        // The kept image was deleted, so the single image must be the new upload, whose stored
        // name differs from the fixture logo's.
        assertFalse(saved.getJSONArray("Page_Images").getJSONObject(0).getString("Page_Image").equals("page_logo.png"));
    }

    @Test
    public void twoKeptImagesClearedBeforeTheFirstReplyBothGo() throws Exception {
        final String me = signIn("9000000001", "2", "Kothrud");
        // Saves page 1 with one extra upload, so it has two kept images before the form opens.
        call(Services.PAGE_UPDATE, Collections.singletonMap("Page_Image[0]", picture()), "Page_Id", "1",
                "User_Id", me, "Category_Id", "2", "Page_Title", FORUM, "Page_About", "Our street", "Keywords",
                "community,events", "Page_C_Name", "", "Page_C_Email", "", "Page_C_Web", "", "Page_C_Mobile", "");
        AddPageActivity add = Robolectric.buildActivity(AddPageActivity.class,
                new Intent().putExtra("Page_Id", "1")).setup().get();
        RecyclerView images = add.findViewById(R.id.rcImgPost);
        waitFor("kept images", () -> images.getChildCount() == 2);
        // Takes the second row before the first is cleared, since clearing shifts positions.
        View second = images.getChildAt(1);
        images.getChildAt(0).findViewById(R.id.layoutClearImg).performClick();
        // Waits until the backend has removed the first image, then clears the second while the
        // app may still be handling the first reply.
        waitForServer("first image deleted", () -> page("1", me).getJSONArray("Page_Images").length() == 1);
        second.findViewById(R.id.layoutClearImg).performClick();
        waitFor("both images gone", () -> images.getChildCount() == 0);
        assertEquals(0, page("1", me).getJSONArray("Page_Images").length());
    }

    // ---- helpers

    private static JSONObject page(String pageId, String userId) throws Exception {
        // PAGE returns the page under "Page"; an empty user id is used where only the page itself
        // matters.
        return call(Services.PAGE, "Page_Id", pageId, "User_Id", userId).getJSONObject("Page");
    }

    private static File picture() throws Exception {
        // createTempFile already creates the file, so the copy needs REPLACE_EXISTING or it would
        // throw FileAlreadyExistsException.
        File file = File.createTempFile("picture", ".png");
        try (InputStream in = PagesTest.class.getResourceAsStream("/backend/page_logo.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static Activity openPageList() {
        // The pages button on QuestionActivity's bottom bar starts PageListActivity rather than
        // swapping a fragment.
        Activity questions = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        questions.findViewById(R.id.linear_pages).performClick();
        Intent intent = shadowOf(questions).getNextStartedActivity();
        assertEquals(PageListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
    }

    private static Activity openPage(Intent intent) {
        Activity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        // The page name is filled only once the page reply arrives, so returning before then would
        // race the load.
        waitFor("page loaded", () -> text(page.findViewById(R.id.tvPageName)).length() > 0);
        return page;
    }

    private static View firstPost(Activity page) {
        RecyclerView posts = page.findViewById(R.id.rvHomeFeed);
        waitFor("page posts", () -> posts.getChildCount() > 0);
        return posts.getChildAt(0);
    }

    /** The card with that title, once the list shows it. */
    private static View card(View root, String title) {
        // Takes either the RecyclerView itself or a root holding rvHomeFeed. The one-element array
        // lets the lambda hand back the match, and if several rows match the last one wins.
        RecyclerView rv = root instanceof RecyclerView ? (RecyclerView) root : root.findViewById(R.id.rvHomeFeed);
        View[] found = new View[1];
        waitFor("card " + title, () -> {
            for (int i = 0; i < rv.getChildCount(); i++)
                if (title.equals(text(rv.getChildAt(i).findViewById(R.id.tvTitle)))) found[0] = rv.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** The card shows the page's first image (page_logo.png is plain green), not the app logo. */
    private static void showsPageLogo(View card) {
        waitFor("page image on the card", () -> {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.ivPage)).getDrawable()).getBitmap();
            // Samples the centre pixel and compares it with the page image's colour, so the
            // default app logo would fail the wait.
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xff43a047;
        });
    }

    private static String tab(View root, int position) {
        return ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(position).getText().toString();
    }

    /**
     * Finds the row whose text matches the label once the drawer has built it, then clicks its
     * layoutDrawer area, which is the part that reacts.
     */
    private static void drawerRow(Activity main, String label) {
        RecyclerView drawer = main.findViewById(R.id.rvDrawer);
        View[] row = new View[1];
        waitFor("drawer row " + label, () -> {
            for (int i = 0; i < drawer.getChildCount(); i++)
                if (label.equals(text(drawer.getChildAt(i).findViewById(R.id.tvDrawer)))) row[0] = drawer.getChildAt(i);
            return row[0] != null;
        });
        row[0].findViewById(R.id.layoutDrawer).performClick();
    }
}
