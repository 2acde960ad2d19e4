/*
 * Robolectric tests for creating, editing and deleting posts through NewPostActivity, PageActivity
 * and the multi-image picker, with the outcome checked against the server through call and
 * postOnServer. Before each test, FakeMediaStore is registered as the MediaStore provider, so a
 * camera output Uri and picked device images resolve to real files. For images, chooseImageSource
 * taps "Add images" and picks the dialog item, then returns the intent started for a result.
 * pickImages runs the picker on that intent, and the test passes the picker's data back with
 * receiveResult. The tests expect the server to give new posts ids from 11 upward.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.MultiSelectImage.MultiImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating, editing and deleting posts. */
public class PostsTest extends MainScreenTestBase {

    @Before
    public void deviceMedia() {
        // This registration is made before every test, so the test's MediaStore rows and camera
        // output Uris resolve through FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    // ---------------------------------------------------------------- create

    @Test
    public void imagePostFromTheDrawerWithCameraAndPickerStandsInTheFeed() throws Exception {
        signIn("9111111111", "2", "Kothrud");
        File a = deviceImage("a.jpg");
        File b = deviceImage("b.jpg");
        openMain();
        // Drawer row 5 is the create-post item, and its label names the signed-in user's forum.
        View item = drawerRow(5);
        assertEquals("Create a post in Kothrud forum", text(item.findViewById(R.id.tvDrawer)));
        item.findViewById(R.id.layoutDrawer).performClick();

        // start checks that the drawer's intent targets NewPostActivity before building the screen
        // from it.
        final NewPostActivity post = start(NewPostActivity.class, shadowOf(main).getNextStartedActivity());
        // The admin message comes from the server, so the test waits for it before filling the
        // form.
        waitFor("admin message", new Callable<Boolean>() {
            public Boolean call() {
                return ADMIN_MESSAGE.equals(text(post.findViewById(R.id.tvPostMsg)));
            }
        });
        assertEquals("Create post in Kothrud forum", text(post.findViewById(R.id.tvTitle)));
        fill(post, "Lost cat near the park", "Grey cat, answers to Momo.");
        post.findViewById(R.id.rbImage).performClick();

        // Take Photo: the camera writes into the MediaStore row the screen made for it.
        Intent camera = chooseImageSource(post, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen creates a MediaStore row for the photo and passes its Uri as EXTRA_OUTPUT.
        // The test writes JPEG bytes to the file behind that row, acting as the camera app.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(FakeMediaStore.dataOf(output)).toPath(), jpeg());
        // The result data is null, so the screen must read the photo from the output Uri it kept.
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);

        // Choose from Gallery: two images ticked in MultiImageActivity come back in the order ticked.
        Intent pick = chooseImageSource(post, 1);
        // Tiles are ticked as 1 then 0, and the paths come back in that order, b first.
        Intent picked = pickImages(pick, 1, 0);
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()), picked.getStringArrayListExtra("ImageList"));
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, picked);
        // One camera photo plus two picked images gives 3 images.
        assertEquals(3, ((RecyclerView) post.findViewById(R.id.rcImgPost)).getAdapter().getItemCount());

        post.findViewById(R.id.btnSave).performClick();
        waitForToast("Post added successfully");
        JSONObject created = postOnServer("11");
        assertEquals("Image", created.getString("Post_Type"));
        assertEquals(3, created.getJSONArray("Post_Image").length());
        // The category is the one chosen at sign-in ("2").
        assertEquals("2", created.getString("Category_Id"));

        // After a successful save, the screen starts MainActivity and finishes itself. Opening
        // main with that intent shows the new post at the top of the feed.
        Intent restart = shadowOf(post).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(post.isFinishing());
        openMain(restart);
        assertEquals("Lost cat near the park", text(row(0).findViewById(R.id.tvPostTitle)));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedStillArrives() throws Exception {
        signIn("9111111112", "2", "Kothrud");
        // The screen is built through a controller so the same controller can recreate it later.
        // Page_Id and Post_Id "0" make it a new forum post, as in forumPost.
        ActivityController<NewPostActivity> screen = Robolectric.buildActivity(NewPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class)
                        .putExtra("Page_Id", "0").putExtra("Post_Id", "0").putExtra("Page_Name", "")).setup();
        screen.get().findViewById(R.id.rbImage).performClick();
        Intent camera = chooseImageSource(screen.get(), 0);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(FakeMediaStore.dataOf(output)).toPath(), jpeg());
        // the device turns while the camera app is open
        NewPostActivity post = screen.recreate().get();
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, ((RecyclerView) post.findViewById(R.id.rcImgPost)).getAdapter().getItemCount());
    }

    @Test
    public void pdfPostFromAPageGoesOnThePage() throws Exception {
        String userId = signIn("9111111112", "2", "Kothrud");
        String pageId = call(Services.PAGE_ADD, "User_Id", userId, "Category_Id", "2", "Page_Title", "Green Grocers",
                "Page_About", "Fresh vegetables").getString("Page_Id");
        final PageActivity page = start(PageActivity.class, pageIntent(pageId));
        // The create-post layout is shown only to the page's owner, and the page name shows once
        // the page has loaded.
        waitFor("own page", new Callable<Boolean>() {
            public Boolean call() {
                return shown(page.findViewById(R.id.layoutCPost)) && text(page.findViewById(R.id.tvPageName)).length() > 0;
            }
        });
        page.findViewById(R.id.layoutCPost).performClick();

        NewPostActivity post = start(NewPostActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals("Create post in Green Grocers", text(post.findViewById(R.id.tvTitle)));
        // Posts made from a page do not show the forum's admin message card.
        assertFalse(shown(post.findViewById(R.id.cardMsg)));
        fill(post, "Price list", "This week's prices.");
        post.findViewById(R.id.rbPDF).performClick();
        post.findViewById(R.id.layoutUploadPDF).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivityForResult().intent;
        // The PDF picker is started as a chooser, with the application/pdf intent wrapped in
        // EXTRA_INTENT.
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The picker hands back a content Uri; Helpers.FilePath finds the file behind it.
        byte[] pdf = "%PDF-1.4\n% price list\n%%EOF\n".getBytes("UTF-8");
        File file = new File(post.getExternalFilesDir("Download"), "prices.pdf");
        Files.write(file.toPath(), pdf);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "prices.pdf");
        // The picker returns a content Uri, so the test inserts a MediaStore Files row whose DATA
        // column points at the written file.
        Uri doc = post.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(doc));
        // The screen shows the file name found through that Uri.
        assertEquals("prices.pdf", text(post.findViewById(R.id.tvPDFFileName)));

        post.findViewById(R.id.btnSave).performClick();
        waitForToast("Post added successfully");
        JSONObject onPage = call(Services.PAGE, "Page_Id", pageId, "User_Id", userId).getJSONObject("Page")
                .getJSONArray("Page_Post").getJSONObject(0);
        assertEquals("Price list", onPage.getString("Title"));
        String stored = onPage.getString("Pdf_File");
        // The server stores the file under its own name, ending in .pdf. The fetched bytes must
        // equal the bytes written.
        assertTrue(stored.endsWith(".pdf"));
        assertArrayEquals(pdf, get(Services.POST_PDF + stored));
    }

    @Test
    public void videoIdIsCheckedWithYoutubeBeforeThePostIsSent() throws Exception {
        signIn("9111111113", "2", "Kothrud");
        NewPostActivity post = forumPost();
        fill(post, "Society day", "Highlights of the event.");
        post.findViewById(R.id.rbVideo).performClick();
        ((EditText) post.findViewById(R.id.etVideoID)).setText("not-an-id");
        post.findViewById(R.id.btnSave).performClick();
        // The video id is checked against YouTube, and an id that fails the check stops the save
        // with a toast.
        waitForToast("Your Youtube Id Is Incorrect");
        // Status "0" for id 11 shows that the rejected attempt created no post.
        assertEquals("0", call(Services.POST_SINGLE, "Post_Id", "11", "User_Id", "2").getString("Status"));

        ((EditText) post.findViewById(R.id.etVideoID)).setText("dQw4w9WgXcQ");
        post.findViewById(R.id.btnSave).performClick();
        waitForToast("Post added successfully");
        JSONObject created = postOnServer("11");
        assertEquals("Video", created.getString("Post_Type"));
        assertEquals("dQw4w9WgXcQ", created.getString("Video_Url"));
    }

    /** Every check of btnSave, then None sends no media though a PDF and an image were chosen. */
    @Test
    public void saveChecksTitleDescriptionAndTheChosenTypesContent() throws Exception {
        signIn("9111111114", "2", "Kothrud");
        deviceImage("c.jpg");
        NewPostActivity post = forumPost();
        View save = post.findViewById(R.id.btnSave);

        // A description of only spaces counts as blank.
        fill(post, "Only a title", "  ");
        save.performClick();
        assertEquals(post.getString(R.string.RegBlankFields), ShadowToast.getTextOfLatestToast());

        fill(post, "Notice", "Details follow.");
        post.findViewById(R.id.rbVideo).performClick();
        save.performClick();
        // Each media type requires its own content. A type with nothing chosen gets its own toast
        // and nothing is sent.
        assertEquals("Add Video ID or change Type to None ", ShadowToast.getTextOfLatestToast());

        post.findViewById(R.id.rbImage).performClick();
        // Choosing another type hides the layout of the type chosen before.
        assertFalse(shown(post.findViewById(R.id.layoutVideoPost)));
        save.performClick();
        assertEquals("Select Image or change Type to None ", ShadowToast.getTextOfLatestToast());
        Intent pick = chooseImageSource(post, 1);
        // One image (tile 0, c.jpg) is picked before the type changes, so the later None save must
        // leave it out.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, pickImages(pick, 0));

        post.findViewById(R.id.rbPDF).performClick();
        save.performClick();
        assertEquals("Select PDF file or change Type to None ", ShadowToast.getTextOfLatestToast());
        // A file:// pick shows the file's name; the cancel icon takes it back.
        File file = new File(post.getCacheDir(), "minutes.pdf");
        Files.write(file.toPath(), "%PDF-1.4\n%%EOF\n".getBytes("UTF-8"));
        post.findViewById(R.id.layoutUploadPDF).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivityForResult().intent;
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("minutes.pdf", text(post.findViewById(R.id.tvPDFFileName)));
        // The cancel icon clears the chosen PDF, so the next save fails the PDF check again.
        post.findViewById(R.id.ivCancelPDF).performClick();
        save.performClick();
        assertEquals("Select PDF file or change Type to None ", ShadowToast.getTextOfLatestToast());
        // None of the failed saves above created a post.
        assertEquals("0", call(Services.POST_SINGLE, "Post_Id", "11", "User_Id", "2").getString("Status"));

        post.findViewById(R.id.rbNone).performClick();
        assertFalse(shown(post.findViewById(R.id.layoutPDFPost)));
        save.performClick();
        waitForToast("Post added successfully");
        JSONObject created = postOnServer("11");
        assertEquals("None", created.getString("Post_Type"));
        // With type None, neither the picked image nor any PDF is sent.
        assertEquals(0, created.getJSONArray("Post_Image").length());
        assertEquals("", created.getString("Pdf_File"));
    }

    // ---------------------------------------------------------------- edit

    @Test
    public void ownPostIsEditedFromItsPage() throws Exception {
        final NewPostActivity edit = editOwnImagePost("9111111115");
        final RecyclerView images = edit.findViewById(R.id.rcImgPost);
        // The form is filled from the server, so the test waits for the title and the image
        // adapter.
        waitFor("the form", new Callable<Boolean>() {
            public Boolean call() {
                return text(edit.findViewById(R.id.etPostName)).equals("Meet-up") && images.getAdapter() != null;
            }
        });
        assertEquals("Edit Post", text(edit.findViewById(R.id.tvTitle)));
        assertEquals("Photos from the meet-up.", text(edit.findViewById(R.id.etDisc)));
        assertTrue(shown(edit.findViewById(R.id.layoutImgPost)));
        assertEquals(2, images.getAdapter().getItemCount());

        // Clearing an image deletes it on the server at once, before Save is pressed, which the
        // next server check confirms.
        row(images, 0).findViewById(R.id.layoutClearImg).performClick();
        waitFor("the image removed", new Callable<Boolean>() {
            public Boolean call() {
                return images.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(1, postOnServer("11").getJSONArray("Post_Image").length());

        ((EditText) edit.findViewById(R.id.etPostName)).setText("Meet-up on Sunday");
        edit.findViewById(R.id.btnSave).performClick();
        waitForToast("Post updated successfully");
        assertTrue(edit.isFinishing());
        JSONObject saved = postOnServer("11");
        assertEquals("Meet-up on Sunday", saved.getString("Title"));
        JSONArray kept = saved.getJSONArray("Post_Image");
        assertEquals(1, kept.length());
        // The first image was removed, so the one left is the second, with Image_Id 4.
        assertEquals("4", kept.getJSONObject(0).getString("Image_Id"));
    }

    @Test
    public void twoImagesClearedBeforeTheFirstReplyBothGo() throws Exception {
        final RecyclerView images = editOwnImagePost("9111111117").findViewById(R.id.rcImgPost);
        waitFor("two images", () -> images.getAdapter() != null && images.getAdapter().getItemCount() == 2);
        // The second row's view is captured before the first removal, so the later click still
        // goes to that image after the list shrinks.
        View second = row(images, 1);
        row(images, 0).findViewById(R.id.layoutClearImg).performClick();
        // The second clear is pressed only after the first delete has reached the server, and both
        // images must end up deleted.
        waitForServer("first image deleted", () -> postOnServer("11").getJSONArray("Post_Image").length() == 1);
        second.findViewById(R.id.layoutClearImg).performClick();
        waitFor("both images gone", () -> images.getAdapter().getItemCount() == 0);
        assertEquals(0, postOnServer("11").getJSONArray("Post_Image").length());
    }

    /** The user's page with a post of two images, opened for editing from the page's list. */
    private NewPostActivity editOwnImagePost(String mobile) throws Exception {
        // This signs in, creates a page and adds a two-image post to it the same way the app
        // uploads. It then opens the page's list and taps edit on the post.
        String userId = signIn(mobile, "2", "Kothrud");
        String pageId = call(Services.PAGE_ADD, "User_Id", userId, "Category_Id", "2", "Page_Title", "Book Club",
                "Page_About", "Monthly reads").getString("Page_Id");
        postWithImages(2, "Category_Id", "2", "Editor_Id", userId, "Post_Type", "Image", "Post_Title", "Meet-up",
                "Description", "Photos from the meet-up.", "Post_Status", "1", "Page_Id", pageId);
        final RecyclerView rows = pagePosts(pageId, 1);
        row(rows, 0).findViewById(R.id.ivEdit).performClick();
        // The edit screen is started by the page screen, which is the list's context, so its queue
        // holds the intent.
        return start(NewPostActivity.class, shadowOf((Activity) rows.getContext()).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- delete

    @Test
    public void ownPostIsDeletedFromItsPage() throws Exception {
        String userId = signIn("9111111116", "2", "Kothrud");
        String pageId = call(Services.PAGE_ADD, "User_Id", userId, "Category_Id", "2", "Page_Title", "Yoga Corner",
                "Page_About", "Morning yoga").getString("Page_Id");
        for (String title : new String[]{"Monday class", "Tuesday class"}) {
            call(Services.ADD_POST, "Category_Id", "2", "Editor_Id", userId, "Post_Type", "None", "Post_Title", title,
                    "Description", "At 6 am.", "Post_Status", "1", "Page_Id", pageId);
        }
        final RecyclerView rows = pagePosts(pageId, 2);
        // The page list shows the newest post first, so the second post added is row 0.
        assertEquals("Tuesday class", text(row(rows, 0).findViewById(R.id.tvPostTitle)));
        row(rows, 0).findViewById(R.id.ivDel).performClick();
        waitFor("the row removed", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Monday class", text(row(rows, 0).findViewById(R.id.tvPostTitle)));
        // The deleted post was the second one created, id 12, and the server no longer finds it.
        assertEquals("0", call(Services.POST_SINGLE, "Post_Id", "12", "User_Id", userId).getString("Status"));
        assertEquals(1, call(Services.PAGE, "Page_Id", pageId, "User_Id", userId).getJSONObject("Page")
                .getJSONArray("Page_Post").length());
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private NewPostActivity forumPost() {
        // Page_Id and Post_Id "0" with an empty page name open a new post for the user's forum
        // rather than for a page.
        return start(NewPostActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class)
                .putExtra("Page_Id", "0").putExtra("Post_Id", "0").putExtra("Page_Name", ""));
    }

    private static Intent pageIntent(String pageId) {
        return new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("Page_Id", pageId).putExtra("server_catid", "");
    }

    /** The page's post rows, once its PAGE reply has filled them. */
    private RecyclerView pagePosts(String pageId, final int count) {
        PageActivity page = start(PageActivity.class, pageIntent(pageId));
        final RecyclerView rows = page.findViewById(R.id.rvHomeFeed);
        waitFor("page posts", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getItemCount() == count;
            }
        });
        // The edit and delete controls on the first row are shown only when the viewer owns the
        // page.
        assertTrue(shown(row(rows, 0).findViewById(R.id.layoutEdit)));
        return rows;
    }

    private static void fill(Activity post, String title, String description) {
        ((EditText) post.findViewById(R.id.etPostName)).setText(title);
        ((EditText) post.findViewById(R.id.etDisc)).setText(description);
    }

    /** Taps "Add images", picks the dialog's item and returns the intent started for the result. */
    private static Intent chooseImageSource(NewPostActivity post, int item) {
        post.findViewById(R.id.layoutUploadImg).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the camera and item 1 is the gallery. Either one starts a screen for a result,
        // and this method returns that intent.
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(post).getNextStartedActivityForResult().intent;
    }

    /** Runs MultiImageActivity from the given intent, ticks the tiles and returns its RESULT_OK data. */
    private static Intent pickImages(Intent pick, int... tiles) {
        MultiImageActivity picker = start(MultiImageActivity.class, pick);
        RecyclerView grid = picker.findViewById(R.id.rvImages);
        for (int tile : tiles) row(grid, tile).performClick();
        picker.findViewById(R.id.btnDone).performClick();
        // Done must finish the picker with RESULT_OK, or the screen would ignore the data.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    private static JSONObject postOnServer(String postId) throws Exception {
        // User "0" is used for reading. Status "1" means the post exists, so a missing post fails
        // here.
        JSONObject reply = call(Services.POST_SINGLE, "Post_Id", postId, "User_Id", "0");
        assertEquals("1", reply.getString("Status"));
        return reply.getJSONObject("Post");
    }

    private static byte[] jpeg() throws Exception {
        // The JPEG bytes are read from a test resource through get on the resource's URL.
        return get(PostsTest.class.getResource("/backend/post_1.jpg").toString());
    }

    /** A picture in the device's storage with its MediaStore row. */
    private static File deviceImage(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), name);
        Files.write(file.toPath(), jpeg());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The MediaStore row lets the gallery picker list this file and return its absolute path.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** ADD_POST as the app sends it with images: files Post_Image[0..count-1] and the text fields. */
    private static void postWithImages(int count, String... fields) throws Exception {
        // A LinkedHashMap keeps the parts in index order Post_Image[0], Post_Image[1], and so on,
        // so the files are sent in that order.
        Map<String, File> images = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            File photo = File.createTempFile("photo", ".jpg");
            Files.write(photo.toPath(), jpeg());
            images.put("Post_Image[" + i + "]", photo);
        }
        // The upload must report Status "1", otherwise the test fails before its screens are
        // opened.
        assertEquals("1", call(Services.ADD_POST, images, fields).getString("Status"));
    }
}
