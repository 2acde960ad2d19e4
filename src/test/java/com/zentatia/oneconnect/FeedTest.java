/*
 * Robolectric tests of the home feed in MainActivity, using the sign-in, screen-opening and
 * row-lookup helpers of MainScreenTestBase. Post order is read from FeedAdapter's static dataList,
 * which holds the adapter's data whether or not a row is laid out, while rendering is checked on
 * row views found by post id. Poll results are read as bar heights from the GraphView series
 * inside a poll row. The one test that points a static service URL elsewhere restores it in a
 * finally block.
 */
package com.zentatia.oneconnect;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zentatia.oneconnect.Adapters.FeedAdapter;
import com.zentatia.oneconnect.Fragments.FeedFragment;
import com.zentatia.oneconnect.Helpers.Services;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** In the feed: post kinds, tabs, refresh, likes, polls, share, report, unsubscribe. */
public class FeedTest extends MainScreenTestBase {

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<String> shownPostIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < FeedAdapter.dataList.size(); i++) ids.add(FeedAdapter.dataList.get(i).getPost_Id());
        return ids;
    }

    /**
     * Clicks layoutTab inside the tab row at that position, wrapped in reload like the other
     * actions in these tests that change the list.
     */
    private void tapTab(int position) {
        final View tab = row((RecyclerView) main.findViewById(R.id.rvTab), position);
        reload(() -> tab.findViewById(R.id.layoutTab).performClick());
    }

    private String tabText(int position) {
        return text(row((RecyclerView) main.findViewById(R.id.rvTab), position).findViewById(R.id.tvTab));
    }

    /**
     * Returns the bar height at option x of the poll's first graph series, scanning x from 0 to 5.
     * After a single vote for option 1, bar(row, 1) is 1.0; a missing bar fails the test instead
     * of reading as zero.
     */
    private static double bar(View row, int x) {
        BarGraphSeries<?> series = (BarGraphSeries<?>) ((GraphView) row.findViewById(R.id.graph)).getSeries().get(0);
        for (java.util.Iterator<?> it = series.getValues(0, 5); it.hasNext(); ) {
            DataPoint point = (DataPoint) it.next();
            if (point.getX() == x) return point.getY();
        }
        throw new AssertionError("no bar at " + x);
    }

    @Test
    public void feedShowsEveryKindOfPostWithDayHeadersAndRefreshes() throws Exception {
        String user = signIn("9000000010", "2", "Kothrud");
        JSONArray posts = call(Services.POST_LIST, "User_Id", user, "latitude", "0.0", "longitude", "0.0").getJSONArray("Post");
        openMain();
        assertEquals(Arrays.asList("1", "7", "2", "3", "4", "5", "6"), shownPostIds());
        // A day header stands above the first post of each day only.
        Set<String> days = new HashSet<>();
        // Set.add is true only the first time a date (the first ten characters of Full_Date) is
        // seen, so only that row may show layoutDate. Posts and rows are compared index for index,
        // so both must be in the same order.
        for (int i = 0; i < posts.length(); i++) {
            boolean first = days.add(posts.getJSONObject(i).getString("Full_Date").substring(0, 10));
            assertEquals("row " + i, first, visible(row(i), R.id.layoutDate));
        }
        // The header reads as two digits, a three-letter month and a four-digit year, joined by
        // dashes.
        assertTrue(text(row(0).findViewById(R.id.tvDate)).matches("\\d\\d-[A-Z][a-z]{2}-\\d{4}"));

        View text = post("1");
        assertEquals("Water supply cut on Saturday", text(text.findViewById(R.id.tvPostTitle)));
        assertTrue(visible(text, R.id.tvPostDetail));
        // A text post has its own background color and none of the image, video, PDF, link, poll
        // or page blocks.
        assertEquals(0xFFFFF3E0, ((ColorDrawable) text.findViewById(R.id.layoutFullPost).getBackground()).getColor());
        for (int id : new int[]{R.id.layoutPager, R.id.layoutVideo, R.id.layoutPDF, R.id.layoutMeta, R.id.layoutPoll, R.id.layoutPage})
            assertFalse(visible(text, id));

        View images = post("2");
        assertTrue(visible(images, R.id.layoutPager) && visible(images, R.id.indicator));
        assertEquals(2, ((ViewPager) images.findViewById(R.id.viewPager)).getAdapter().getCount());

        View video = post("3");
        assertTrue(visible(video, R.id.layoutVideo) && !visible(video, R.id.layoutPager));
        // The thumbnail arrives later, so the row is looked up again each time the wait checks.
        waitFor("video thumbnail", () -> ((ImageView) post("3").findViewById(R.id.youTubeView)).getDrawable() != null);

        View pdf = post("4");
        assertTrue(visible(pdf, R.id.layoutPDF) && !visible(pdf, R.id.layoutVideo));

        View link = post("5");
        assertTrue(visible(link, R.id.layoutMeta) && visible(link, R.id.ivMeta));
        assertEquals("Kothrud Heritage Walk", text(link.findViewById(R.id.tvMetaTitle)));
        assertEquals("https://heritage.example/kothrud-walk", text(link.findViewById(R.id.tvMetaUrl)));

        View poll = post("6");
        assertTrue(visible(poll, R.id.layoutPoll) && !visible(poll, R.id.tvPostDetail));
        assertEquals("c. Next weekend", text(poll.findViewById(R.id.rbOPT3)));
        assertFalse(visible(poll, R.id.rbOPT4));
        // Option 2 already holds one vote, the choice that user 9000000001 is shown locked on in
        // aVoterSeesThePollLockedOnTheirChoice.
        assertEquals(1.0, bar(poll, 2), 0);

        View page = post("7");
        assertTrue(visible(page, R.id.layoutPage) && visible(page, R.id.ivVerify));
        assertEquals("Kothrud Residents Forum", text(page.findViewById(R.id.tvPageTitle)));

        // A new post shows after the toolbar refresh, and again after a swipe.
        call(Services.ADD_POST, "Category_Id", "2", "Editor_Id", user, "Post_Type", "None", "Post_Title", "Lost cat",
                "Description", "Grey, answers to Momo.", "Post_Status", "2", "Page_Id", "0", "Video_Url", "",
                "Pdf_File", "", "Post_Image", "");
        reload(() -> MainActivity.layoutRef.performClick());
        assertEquals("Lost cat", text(row(0).findViewById(R.id.tvPostTitle)));
        final SwipeRefreshLayout swipe = main.findViewById(R.id.swipeFeed);
        // No swipe gesture is made: the layout's listener is read by reflection and called
        // directly, which gives eight posts, the seven seeded ones plus the new one, with the
        // spinner off afterwards.
        final SwipeRefreshLayout.OnRefreshListener onRefresh = (SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener");
        reload(onRefresh::onRefresh);
        assertEquals(8, FeedAdapter.dataList.size());
        assertFalse(swipe.isRefreshing());
    }

    /**
     * The feed fragment's timed refresh is a Runnable posted on its handler; leaving the feed and
     * coming back makes a new one, and after the activity is destroyed the first one is no longer
     * queued.
     */
    @Test
    public void timedRefreshStopsWithTheFeed() throws Exception {
        signIn("9000000010", "2", "Kothrud");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor("the feed", () -> feed().getAdapter() instanceof FeedAdapter);
        FeedFragment fragment = inFrame(main, FeedFragment.class);
        Runnable first = (Runnable) field(fragment, "runnable");
        // Away to the questions and back: the feed's view, and its timed refresh, are made again.
        main.findViewById(R.id.linear_qna).performClick();
        // Runs the fragment switch at once, so each following step sees the frame as it now is.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(field(fragment, "runnable") != first);
        controller.pause().stop().destroy();
        assertFalse(((Handler) field(fragment, "handler")).hasCallbacks(first));
    }

    /**
     * After scrolling, the holder of link post 5 is rebound to other posts; once it holds a
     * non-poll post with no link metadata, tapping its detail text must start nothing.
     */
    @Test
    public void aLinkRowShowingAnotherPostOpensNoLink() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        post("5");
        RecyclerView.ViewHolder link = feed().findViewHolderForAdapterPosition(indexOf("5"));
        int now = reused(feed(), link);
        while (FeedAdapter.dataList.get(now).getPoll()) now = reused(feed(), link);
        assertTrue(FeedAdapter.dataList.get(now).getPost_Meta().isEmpty() && visible(link.itemView, R.id.tvPostDetail));
        while (nextStarted(main) != null) ;
        link.itemView.findViewById(R.id.tvPostDetail).performClick();
        settle();
        assertNull(nextStarted(main));
    }

    /**
     * Category 5 has no posts, so the feed says so in a toast and stays empty.
     */
    @Test
    public void nodeWithoutPostsSaysSo() throws Exception {
        openMain("9000000011", "5", "Kothrud");
        waitForToast("No Post Found");
        assertEquals(0, feed().getAdapter().getItemCount());
    }

    @Test
    public void tabsRouteToTheirListsByTitle() throws Exception {
        // A Sub Node user gets three tabs: own node, what's new along the chain, subscribed pages.
        String user = signIn("9000000012", "4", "Kothrud");
        call(Services.PAGE_SUBSCRIBE, "Page_Id", "1", "User_Id", user);
        openMain();
        assertEquals(Arrays.asList("8"), shownPostIds());
        assertEquals("Mayur Colony Internal", tabText(0));
        assertEquals("What’s new in Kothrud?", tabText(1));
        tapTab(1);
        assertEquals(Arrays.asList("1", "7", "2", "8", "3", "9", "4", "5", "6"), shownPostIds());
        tapTab(2);
        // The subscribed-pages tab lists only post 7, the post of page 1.
        assertEquals(Arrays.asList("7"), shownPostIds());
        tapTab(0);
        assertEquals(Arrays.asList("8"), shownPostIds());
        main.finish();

        // A Node user gets two: the second, titled Subscribed Pages, is the page list.
        call(Services.PAGE_SUBSCRIBE, "Page_Id", "1", "User_Id", signIn("9000000013", "2", "Kothrud"));
        openMain();
        assertEquals("What’s new in Kothrud?", tabText(0));
        // This title carries the count of subscribed pages, here the one page just subscribed.
        assertEquals("Subscribed\n Pages (1)", tabText(1));
        tapTab(1);
        assertEquals(Arrays.asList("7"), shownPostIds());
    }

    /**
     * Each tap flips the state: the count goes from 0 to 1 with the filled heart, then back to 0
     * with the empty one.
     */
    @Test
    public void likeTogglesTheHeartAndTheCount() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        click(post("1"), R.id.layoutLike);
        waitFor("liked", () -> text(post("1").findViewById(R.id.tvLikeCount)).equals("1"));
        assertEquals(R.drawable.icon_hearts_fill, icon(post("1"), R.id.ivPostLike));
        click(post("1"), R.id.layoutLike);
        waitFor("unliked", () -> text(post("1").findViewById(R.id.tvLikeCount)).equals("0"));
        assertEquals(R.drawable.icon_hearts, icon(post("1"), R.id.ivPostLike));
    }

    @Test
    public void voteInAPollRedrawsTheBars() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        View poll = post("6");
        assertTrue(visible(poll, R.id.btnSubmitPoll));
        click(poll, R.id.btnSubmitPoll);
        assertEquals("Please select answer", ShadowToast.getTextOfLatestToast());
        ((RadioButton) poll.findViewById(R.id.rbOPT1)).setChecked(true);
        click(poll, R.id.btnSubmitPoll);
        waitFor("vote", () -> !visible(post("6"), R.id.btnSubmitPoll));
        poll = post("6");
        // After the vote for option 1 both bars read 1, the new vote and the earlier one on option
        // 2; the submit button is hidden and the options are disabled.
        assertEquals(1.0, bar(poll, 1), 0);
        assertEquals(1.0, bar(poll, 2), 0);
        assertFalse(poll.findViewById(R.id.rbOPT2).isEnabled());
    }

    @Test
    public void aVoterSeesThePollLockedOnTheirChoice() throws Exception {
        // User 9000000001 has already voted, so there is no submit button, option 2 is checked and
        // the other options are disabled.
        openMain("9000000001", "2", "Kothrud");
        View poll = post("6");
        assertFalse(visible(poll, R.id.btnSubmitPoll));
        assertTrue(((RadioButton) poll.findViewById(R.id.rbOPT2)).isChecked());
        assertFalse(poll.findViewById(R.id.rbOPT1).isEnabled());
    }

    @Test
    public void sharePostSendsTheReturnedLink() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        click(post("1"), R.id.img_share_post);
        // The text is the post title and the forum line, then on a new line the deep link carrying
        // the post id, the category id and the category name.
        String shared = waitForShareText();
        assertTrue(shared, shared.startsWith("Water supply cut on Saturday ~ shared via One Connect App Kothrud forum."));
        assertTrue(shared, shared.endsWith("\noneconnect://share.example/posts?post_id=1&category_id=2&category_name=Kothrud"));
    }

    @Test
    public void shareThatCannotReachTheServerSaysSo() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        // Services keeps its URLs in static fields, so pointing SHARE_LINK at a closed port makes
        // the share request fail; the finally block sets the server back for the tests that
        // follow.
        Services.SHARE_LINK = "http://127.0.0.1:1/api/share_link";   // nothing listens there
        try {
            click(post("1"), R.id.img_share_post);
            waitForToast("Something wrong try again later");
        } finally {
            Services.setServer(server.url());
        }
    }

    @Test
    public void reportThePageOfAPostAndUnsubscribe() throws Exception {
        String user = signIn("9000000010", "2", "Kothrud");
        call(Services.PAGE_SUBSCRIBE, "Page_Id", "1", "User_Id", user);
        openMain();
        click(post("7"), R.id.ivMore);
        // The first dialog is the post's menu sheet; its tvRe item opens the report dialog, which
        // refuses an empty message with a toast before anything is sent.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvRe).getRootView(), R.id.tvRe);
        Dialog report = ShadowDialog.getLatestDialog();
        click(report.getWindow().getDecorView(), R.id.tvOK);
        assertEquals("Please provide message", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.etDisc)).setText("Selling things in the forum");
        click(report.getWindow().getDecorView(), R.id.tvOK);
        waitForToast("Thank you, the page has been reported");

        click(post("7"), R.id.ivMore);
        final Dialog sheet = ShadowDialog.getLatestDialog();
        // Unsubscribing from the same menu reloads the feed and names the page in its toast.
        reload(() -> sheet.findViewById(R.id.tvUn).performClick());
        assertEquals("Unsubscribed from Kothrud Residents Forum", ShadowToast.getTextOfLatestToast());
    }
}
