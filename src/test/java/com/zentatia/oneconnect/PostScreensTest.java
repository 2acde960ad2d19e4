/*
 * Robolectric tests for the screens a feed post opens: the comment list, the details screen for
 * video, image, PDF, poll and link posts, the deep-linked post and the PDF or web viewer. When the
 * main screen starts a screen for a result, waitForResult finds that intent in the main screen's
 * queue and open builds the screen from it. After the test drives that screen, back presses Back
 * and passes its result code and data to the main screen, so the feed row can be checked for the
 * counts the screen sent back. Server data is set up with call before the main screen opens, so
 * the feed already shows it.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zentatia.oneconnect.Helpers.Services;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments, details, video, PDF viewer and the deep-linked post. */
public class PostScreensTest extends MainScreenTestBase {

    /** The next screen the main screen started for a result, of that class. */
    private ShadowActivity.IntentForResult waitForResult(final Class<?> screen) {
        // A lambda cannot assign a local variable, so the match is passed out through this
        // one-element array.
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(screen.getSimpleName(), () -> {
            ShadowActivity.IntentForResult next;
            // This drains the queue: any started intent for another class is removed and dropped,
            // so a later call will not see it.
            while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
                // The match is on the fully qualified class name, so a screen with the same simple
                // name in another package would not match.
                if (next.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            // This returns false when the queue is empty and no intent matched the wanted class.
            return false;
        });
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the screen through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Presses Back on a screen the main screen started and hands its result back. */
    private void back(Activity screen, ShadowActivity.IntentForResult started) {
        // The screen sets its result while handling Back, so the result code and data are read
        // only after this call.
        screen.onBackPressed();
        // The result is delivered against the original intent, which lets the main screen route it
        // by the request code it used.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    private static View commentRow(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.rvComment), position);
    }

    /**
     * The count is the total number of rows expected after the send, not the number added, so a
     * list that already has one comment needs 2.
     */
    private static void send(final Activity screen, String message, final int count) {
        ((EditText) screen.findViewById(R.id.edtMsg)).setText(message);
        screen.findViewById(R.id.ivSendComment).performClick();
        waitFor("comment sent", () -> ((RecyclerView) screen.findViewById(R.id.rvComment)).getAdapter().getItemCount() == count);
    }

    private static DetailsActivity details(Intent intent, final String title) {
        final DetailsActivity details = open(DetailsActivity.class, intent);
        // The details screen fills in its views after a server reply, so it is returned only once
        // the title matches.
        waitFor("details", () -> text(details.findViewById(R.id.tvPostTitle)).equals(title));
        return details;
    }

    @Test
    public void commentsListAddAndCountsGoBackToTheRow() throws Exception {
        // User 1 adds the comment before the feed loads, so row 1 opens with a comment count of 1.
        call(Services.COMMENT, "Post_Id", "1", "User_Id", "1", "Message", "Thanks for the notice");
        // signed in by number and OTP, with a name saved in the profile
        call(Services.EDIT_PROFILE, "User_Id", signIn("9000000010", "2", "Kothrud"), "First_Name", "Asha", "Last_Name", "Kulkarni");
        openMain();
        // The test waits for the profile name so it is loaded before a comment is sent, because
        // the new comment row shows that name.
        waitFor("the drawer's name", () -> text(main.findViewById(R.id.tvName)).equals("Asha Kulkarni"));
        // The view count is saved here to show that opening and leaving the comments does not
        // change it.
        String views = text(post("1").findViewById(R.id.tvViewCount));
        assertEquals("1", text(post("1").findViewById(R.id.tvCommentCount)));
        click(post("1"), R.id.layoutComment);
        ShadowActivity.IntentForResult started = waitForResult(CommentActivity.class);
        // The main screen uses this request code to decide how to apply the result when the screen
        // returns.
        assertEquals(MainActivity.COMMENTS, started.requestCode);

        final CommentActivity comments = open(CommentActivity.class, started.intent);
        waitFor("comments", () -> ((RecyclerView) comments.findViewById(R.id.rvComment)).getAdapter().getItemCount() == 1);
        assertEquals("Thanks for the notice", text(commentRow(comments, 0).findViewById(R.id.tvComment)));
        // With the message box empty, the send only shows a toast and adds no row.
        comments.findViewById(R.id.ivSendComment).performClick();
        assertEquals("Please provide text to add your comment...", ShadowToast.getTextOfLatestToast());
        send(comments, "See you there", 2);
        View added = commentRow(comments, 1);
        assertEquals("See you there", text(added.findViewById(R.id.tvComment)));
        // This guards against a name that was built from absent parts.
        assertFalse(text(added.findViewById(R.id.tvCommentName)).contains("null"));
        assertEquals("Asha Kulkarni", text(added.findViewById(R.id.tvCommentName)));

        back(comments, started);
        // The comment count goes from 1 to 2 because of the comment sent above, while the view
        // count stays the same.
        assertEquals("2", text(post("1").findViewById(R.id.tvCommentCount)));
        assertEquals(views, text(post("1").findViewById(R.id.tvViewCount)));
    }

    @Test
    public void aCommentSentAfterTheListFailedToLoadIsShown() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        String server = Services.SERVER;
        // Port 1 on the loopback address refuses connections, so the request for the comment list
        // fails.
        Services.setServer("http://127.0.0.1:1/");
        final CommentActivity comments = open(CommentActivity.class, new Intent(main, CommentActivity.class)
                .putExtra("Post_Id", "1").putExtra("position", indexOf("1")));
        // The list request has ended once its progress dialog closes.
        waitFor("the list request failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The server is restored before the send, so only the list request failed and the comment
        // reaches the server. The list is still empty, so the new comment becomes row 0 and the
        // total is 1.
        Services.setServer(server);
        send(comments, "See you there", 1);
        assertEquals("See you there", text(commentRow(comments, 0).findViewById(R.id.tvComment)));
    }

    @Test
    public void anExpandedCommentDoesNotExpandTheRowsShownInItsPlace() throws Exception {
        // Twenty comments make the list long enough that row holders are reused for other
        // positions.
        for (int i = 0; i < 20; i++)
            call(Services.COMMENT, "Post_Id", "1", "User_Id", "1", "Message", "Comment " + i + " on the water cut");
        openMain("9000000010", "2", "Kothrud");
        click(post("1"), R.id.layoutComment);
        final CommentActivity comments = open(CommentActivity.class, waitForResult(CommentActivity.class).intent);
        final RecyclerView rv = comments.findViewById(R.id.rvComment);
        waitFor("comments", () -> rv.getAdapter().getItemCount() == 20);
        View first = commentRow(comments, 0);
        first.findViewById(R.id.tvReadMore).performClick();
        assertTrue(shown(first.findViewById(R.id.tvFullComment)));
        // This rebinds the expanded row's holder as if it were reused for another row. After the
        // rebind, the short text and "read more" must be visible again and the full text hidden,
        // so the expanded state must not carry over.
        reused(rv, rv.getChildViewHolder(first));
        assertTrue(shown(first.findViewById(R.id.tvReadMore)) && shown(first.findViewById(R.id.tvComment)));
        assertFalse(shown(first.findViewById(R.id.tvFullComment)));
    }

    @Test
    public void detailsOfAVideoPostLikeCommentAndBack() throws Exception {
        call(Services.COMMENT, "Post_Id", "3", "User_Id", "1", "Message", "What a crowd");
        openMain("9000000010", "2", "Kothrud");
        click(post("3"), R.id.tvPostTitle);
        ShadowActivity.IntentForResult started = waitForResult(DetailsActivity.class);
        assertEquals(MainActivity.DETAILS, started.requestCode);
        DetailsActivity details = details(started.intent, "Ganpati procession highlights");
        // Post 3 starts with 1 view and the 1 comment added above.
        assertEquals("1", text(details.findViewById(R.id.tvViewCount)));
        assertEquals("1", text(details.findViewById(R.id.tvCommentCount)));
        assertTrue(shown(details.findViewById(R.id.layoutVideo)));

        // The standalone player when it resolves, else the in-app player.
        details.findViewById(R.id.ivPlay).performClick();
        // While activity checks are off, the ACTION_VIEW intent counts as started even though no
        // app handles it.
        Intent player = waitForStarted("player", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHiJk", player.getDataString());
        // With checks on, an intent that no activity resolves throws, so the next press takes the
        // fallback and opens VideoActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        details.findViewById(R.id.ivPlay).performClick();
        Intent inApp = waitForStarted(VideoActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The in-app player is given only the video id, not the full watch URL.
        assertEquals("aBcDeFgHiJk", inApp.getStringExtra("Video_Url"));
        VideoActivity video = open(VideoActivity.class, inApp);
        WebView web = video.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/aBcDeFgHiJk"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        details.findViewById(R.id.layoutLike).performClick();
        waitFor("liked", () -> text(details.findViewById(R.id.tvLikeCount)).equals("1"));
        assertEquals(R.drawable.icon_hearts_fill, icon(details.getWindow().getDecorView(), R.id.ivPostLike));

        details.findViewById(R.id.ivSendComment).performClick();
        assertEquals("Please provide text to add your comment...", ShadowToast.getTextOfLatestToast());
        // The details screen starts with an empty comment list, so the first comment sent brings
        // the list to 1 row.
        send(details, "Great video", 1);
        assertEquals("Great video", text(commentRow(details, 0).findViewById(R.id.tvComment)));
        // The header count goes from 1 to 2 and the message box is cleared after the send.
        assertEquals("2", text(details.findViewById(R.id.tvCommentCount)));
        assertEquals("", text(details.findViewById(R.id.edtMsg)));

        back(details, started);
        View row = post("3");
        // After Back, the feed row shows a like count of 1, while its view and comment counts stay
        // at 1.
        assertEquals("1", text(row.findViewById(R.id.tvLikeCount)));
        assertEquals("1", text(row.findViewById(R.id.tvViewCount)));
        assertEquals("1", text(row.findViewById(R.id.tvCommentCount)));
    }

    @Test
    public void detailsOfImagePdfAndPollPosts() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        ViewPager pager = post("2").findViewById(R.id.viewPager);
        // Tapping the first image in the feed row's pager opens the details screen.
        pager.getChildAt(0).findViewById(R.id.ivPost).performClick();
        ShadowActivity.IntentForResult started = waitForResult(DetailsActivity.class);
        assertEquals(MainActivity.DETAILS, started.requestCode);
        DetailsActivity images = details(started.intent, "Diwali lights on Paud Road");
        ViewPager inDetails = images.findViewById(R.id.viewPager);
        assertEquals(2, inDetails.getAdapter().getCount());
        // Settling lets the pager create its pages, so getChildAt(0) returns the first page.
        settle();
        inDetails.getChildAt(0).findViewById(R.id.ivPost).performClick();
        // Tapping an image in the details screen opens a popup window instead of starting a new
        // screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // A details screen can be opened directly with the post id and the post's feed position,
        // here found by indexOf.
        Intent intent = new Intent(main, DetailsActivity.class).putExtra("Post_Id", "4").putExtra("position", indexOf("4"));
        DetailsActivity pdf = details(intent, "Property tax notice");
        assertEquals("Price : Rs. 50", text(pdf.findViewById(R.id.tvPostPrice)));
        pdf.findViewById(R.id.ivPDF).performClick();
        Intent viewer = waitForStarted(PdfActivity.class);
        // The viewer is given only the stored file name. PdfActivity builds the full address from
        // it, as pdfViewerShowsEachType checks.
        assertEquals("tax_notice.pdf", viewer.getStringExtra("url"));
        assertEquals("PDF", viewer.getStringExtra("type"));

        intent = new Intent(main, DetailsActivity.class).putExtra("Post_Id", "6").putExtra("position", indexOf("6"));
        final DetailsActivity poll = details(intent, "Which day for the cleanup drive?");
        poll.findViewById(R.id.btnSubmitPoll).performClick();
        // Submitting with no option chosen only shows a toast.
        assertEquals("Please select answer", ShadowToast.getTextOfLatestToast());
        ((RadioButton) poll.findViewById(R.id.rbOPT3)).setChecked(true);
        poll.findViewById(R.id.btnSubmitPoll).performClick();
        // After a vote, the submit button is hidden and the options are disabled, so a second vote
        // cannot be made.
        waitFor("vote", () -> !shown(poll.findViewById(R.id.btnSubmitPoll)));
        assertFalse(poll.findViewById(R.id.rbOPT1).isEnabled());
    }

    @Test
    public void onlyAHeldPressOnALinkPostsTextOpensTheLink() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        Intent intent = new Intent(main, DetailsActivity.class).putExtra("Post_Id", "5").putExtra("position", indexOf("5"));
        final DetailsActivity link = details(intent, "Heritage walk this Sunday");
        // The link preview layout appears only after its metadata loads, so the touches start
        // after that.
        waitFor("link preview", () -> shown(link.findViewById(R.id.layoutMeta)));
        View description = link.findViewById(R.id.tvPostDetail);
        // the screen's permission request on opening is not the link
        shadowOf(link).clearNextStartedActivities();
        long now = SystemClock.uptimeMillis();
        // A 100 ms press and release is a tap. The 600 ms idle after it lets any pending
        // long-press callback run, and then the test checks that nothing was started.
        description.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        description.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(link).getNextStartedActivity());

        now = SystemClock.uptimeMillis();
        description.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding the press down for 600 ms goes past the long-press timeout, so the hold opens
        // the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent page = shadowOf(link).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), page.getComponent().getClassName());
        // Links are opened in PdfActivity with type META, which loads the address as given.
        assertEquals("META", page.getStringExtra("type"));
    }

    @Test
    public void aDeepLinkedPostOpensOnceOnly() throws Exception {
        signIn("9000000010", "2", "Kothrud");
        // The main screen is given a Post_Id extra, as a deep link would, and should open that
        // post's details screen once.
        openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Post_Id", "1"));
        row(0);
        ShadowActivity.IntentForResult started = waitForResult(DetailsActivity.class);
        assertEquals(MainActivity.DETAILS, started.requestCode);
        // The details screen is closed with Back, so the main screen gets its result before the
        // checks below.
        back(details(started.intent, "Water supply cut on Saturday"), started);
        row(0);
        // Tapping the refresh control reloads the feed, which must not start the deep-linked post
        // again.
        reload(() -> MainActivity.layoutRef.performClick());
        row(0);
        ShadowActivity.IntentForResult next;
        // Anything else started for a result must have no component, so no second DetailsActivity
        // was started by returning from the screen or by the reload.
        while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
            assertNull(next.intent.getComponent());
        }
    }

    @Test
    public void pdfViewerShowsEachType() {
        // Each case gives the type extra, the url extra and the title the viewer must show.
        String[][] cases = {
                {"PDF", "tax_notice.pdf", "Post PDF"},
                {"META", "https://heritage.example/kothrud-walk", RuntimeEnvironment.getApplication().getString(R.string.app_name)}};
        for (String[] c : cases) {
            PdfActivity viewer = open(PdfActivity.class, new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)
                    .putExtra("type", c[0]).putExtra("url", c[1]));
            assertEquals(c[2], text(viewer.findViewById(R.id.tvTitle)));
            ShadowWebView web = shadowOf((WebView) viewer.findViewById(R.id.webView));
            switch (c[0]) {
                case "PDF":
                    // A PDF name is joined to Services.POST_PDF and placed inside an embedded
                    // document viewer address. Any other type, such as META, is loaded unchanged.
                    assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=" + Services.POST_PDF + "tax_notice.pdf",
                            web.getLastLoadedUrl());
                    break;
                default:
                    assertEquals(c[1], web.getLastLoadedUrl());
            }
        }
    }
}
