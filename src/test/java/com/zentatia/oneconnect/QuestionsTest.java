/*
 * Drives the question-and-answer screens against the service. Helpers create questions and answers
 * directly through service calls as a chosen user, and tests build the list, detail and
 * add-question activities with Robolectric. Rows are then compared with the stored data. Each test
 * first signs in a fixed number in node 2 and keeps the returned id in me, which later helpers and
 * assertions use as the viewing user. Replies arrive asynchronously, so reads go through
 * waitFor-based helpers that poll until an adapter or label reaches the expected state. started
 * consumes the next intent an activity launched so the following screen can be built from it.
 * Tests that point Services at another server restore it in finally.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.zentatia.oneconnect.Adapters.QuestionAdapter;
import com.zentatia.oneconnect.Fragments.Q_A_Fragment;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Q&A. Seeded user 1 (9000000001) and the signed-in user both live in Kothrud (2). */
public class QuestionsTest extends AppTestBase {

    /**
     * Id of the signed-in user for the current test. Only signInKothrud sets it, so every test
     * calls that first.
     */
    private String me;

    private void signInKothrud() throws Exception {
        me = signIn("9000000101", "2", "Kothrud");
    }

    /** ADD_QUESTION as a user does it; returns the new Quiz_Id (the newest in its node). */
    private static String ask(String userId, String node, String title) throws Exception {
        call(Services.ADD_QUESTION, "Node_Id", node, "User_Id", userId, "Quiz_Title", title);
        // Takes element 0 of the type "3" list of that node as the question just added, with Tags
        // sent empty. This holds only while the newest question comes first in that list.
        return call(Services.LIST_QUESTION, "Node_Id", node, "User_Id", userId, "Type", "3", "Tags", "")
                .getJSONArray("Data").getJSONObject(0).getString("Quiz_Id");
    }

    private static void answer(String userId, String quizId, String text) throws Exception {
        call(Services.SUBMIT_ANSWER, "Quiz_Id", quizId, "User_Id", userId, "Quiz_Answer", text);
    }

    private static JSONArray questions(String userId, String type) throws Exception {
        // Always lists node "2"; the type code is passed through unchanged.
        return call(Services.LIST_QUESTION, "Node_Id", "2", "User_Id", userId, "Type", type, "Tags", "").getJSONArray("Data");
    }

    private static JSONObject answers(String userId, String quizId) throws Exception {
        // Answer_Id is sent empty. Tests read both the Data array and the Status field of this
        // reply.
        return call(Services.GET_ANSWER, "Quiz_Id", quizId, "User_Id", userId, "Answer_Id", "");
    }

    private static RecyclerView list(final Activity activity, final int id, final int rows) {
        // Polls until the view has an adapter whose count equals rows exactly, then looks the view
        // up again and returns it. Passing 0 waits for an adapter that is set but empty, as the
        // search test does for "plumber".
        waitFor(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rv = activity.findViewById(id);
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows;
            }
        });
        return activity.findViewById(id);
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static void waitForText(final View row, final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            public Boolean call() {
                // Calling equals on expected, which is never null here, keeps a null label text
                // from throwing during the poll.
                return expected.equals(text(row, id));
            }
        });
    }

    private static Intent started(Activity activity, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls check launches
        // in order. If nothing was launched, the test fails with "nothing started".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static QuestionActivity questionList() {
        // setup takes the activity through create, start and resume to a visible screen before it
        // is returned.
        return Robolectric.buildActivity(QuestionActivity.class).setup().get();
    }

    private static QuestionDetailActivity openLink(String link) {
        // Opens the detail screen as a deep link, with the link as the ACTION_VIEW data and no
        // extras.
        return Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    // ---- screens, one test each

    @Test
    public void bottomBarOpensTheQuestionsOfTheNodeWithTheirTopAnswers() throws Exception {
        signInKothrud();
        String pharmacy = ask("1", "2", "Where is the nearest pharmacy?");
        answer(me, pharmacy, "Try the chemist on Karve Road");
        ask(me, "2", "Any good schools around?");
        ask("1", "3", "Parking in Baner?");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_qna).performClick();
        RecyclerView rv = list(main, R.id.rv_question, 2);

        View newest = row(rv, 0);
        assertEquals("Any good schools around?", text(newest, R.id.txt_title_question));
        assertEquals("9000000101", text(newest, R.id.txt_username_question));
        assertFalse(shown(newest.findViewById(R.id.relative_answer)));
        assertTrue(shown(newest.findViewById(R.id.linear_modify)));
        View older = row(rv, 1);
        assertEquals("Where is the nearest pharmacy?", text(older, R.id.txt_title_question));
        assertEquals("View 1 Answers", text(older, R.id.txt_all_answer));
        assertEquals("Try the chemist on Karve Road", text(older, R.id.txt_title_answer));
        assertEquals("9000000101", text(older, R.id.txt_username_answer));
        assertFalse(shown(older.findViewById(R.id.linear_modify)));
    }

    @Test
    public void leavingTheQuestionsBeforeTheirListArrivesKeepsTheAppRunning() throws Exception {
        signInKothrud();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_qna).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Q_A_Fragment fragment = (Q_A_Fragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Reads the fragment's private progressDialog by reflection to confirm the list request is
        // still pending.
        final Dialog loading = (Dialog) field(fragment, "progressDialog");
        assertTrue(loading.isShowing());
        // Back before the (empty) list of Kothrud arrives.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // After back, the fragment has left the activity while its request is still open.
        assertFalse(fragment.isAdded());
        // The dialog closes once the reply is handled, now after the fragment left. The test
        // passes only if that handling and the work run by settle throw nothing.
        waitFor("the list reply", () -> !loading.isShowing());
        settle();
    }

    @Test
    public void aQuestionAndAnswerOfTheNoonHourShowJustNow() throws Exception {
        // The stand-in and the app read times in the default zone: take one where it is now
        // between 12:15 and 12:45.
        TimeZone zone = TimeZone.getDefault();
        // Minutes to add to UTC so the local time is 12:30. For example, at 08:10 UTC the minute
        // of day is 490, and floorMod(750 - 490, 1440) gives 260.
        int offset = (int) Math.floorMod(12 * 60 + 30 - System.currentTimeMillis() / 60000 % (24 * 60), 24 * 60);
        // Offsets of 12 hours or more become negative, and the result is rounded to a half hour,
        // which shifts local time by at most 15 minutes. Thus 260 becomes 270, or +04:30, giving
        // 12:40 local. At 20:00 UTC, 990 becomes -450, giving -07:30 and 12:30 local.
        offset = (int) Math.round((offset >= 12 * 60 ? offset - 24 * 60 : offset) / 30.0) * 30;
        try {
            // Builds an id such as "GMT+04:30" or "GMT-07:30" and makes it the JVM-wide default.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                    Math.abs(offset) / 60, Math.abs(offset) % 60)));
            signInKothrud();
            String quiz = ask(me, "2", "Lunch places near the park?");
            answer("1", quiz, "The thali place on the corner");
            // Confirms the stored Created time falls in the 12 o'clock hour before the labels are
            // checked.
            assertTrue(questions(me, "3").getJSONObject(0).getString("Created").contains(" 12:"));
            View row = row(list(questionList(), R.id.rv_question, 1), 0);
            assertEquals("just now", text(row, R.id.txt_date_question));
            assertEquals("just now", text(row, R.id.txt_date_answer));
            QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                    new Intent().putExtra("id", quiz)).setup().get();
            waitFor("question", () -> "Lunch places near the park?".equals(text(detail.findViewById(R.id.txt_title))));
            assertEquals("just now", text(detail.findViewById(R.id.txt_date)));
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void askingAndEditingAQuestionShowInTheList() throws Exception {
        signInKothrud();
        QuestionActivity list = questionList();
        // The list starts empty here, which the "No Data Found" toast signals.
        waitForToast("No Data Found");
        list.findViewById(R.id.fab_add_question).performClick();

        AddQuestionActivity add = Robolectric.buildActivity(AddQuestionActivity.class,
                started(list, AddQuestionActivity.class)).setup().get();
        // An empty question is refused with a toast and no request.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Your Question", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_question)).setText("  Is the Sunday market open?  ");
        add.findViewById(R.id.btn_submit).performClick();
        waitForToast("Question added successfully");
        // A successful add starts QuestionActivity; building it from that intent shows the
        // refreshed list.
        QuestionActivity after = Robolectric.buildActivity(QuestionActivity.class,
                started(add, QuestionActivity.class)).setup().get();
        View row = row(list(after, R.id.rv_question, 1), 0);
        assertEquals("Is the Sunday market open?", text(row, R.id.txt_title_question));

        // The edit icon on my own row opens AddQuestionActivity with the current title filled in.
        row.findViewById(R.id.img_edit).performClick();
        AddQuestionActivity edit = Robolectric.buildActivity(AddQuestionActivity.class,
                started(after, AddQuestionActivity.class)).setup().get();
        EditText box = edit.findViewById(R.id.edt_question);
        assertEquals("Is the Sunday market open?", box.getText().toString());
        box.setText("Is the Sunday market open till 9?");
        edit.findViewById(R.id.btn_submit).performClick();
        waitForToast("Question updated successfully");
        QuestionActivity edited = Robolectric.buildActivity(QuestionActivity.class,
                started(edit, QuestionActivity.class)).setup().get();
        assertEquals("Is the Sunday market open till 9?",
                text(row(list(edited, R.id.rv_question, 1), 0), R.id.txt_title_question));
        // Editing replaces the question in place: the service still lists one.
        assertEquals(1, questions(me, "3").length());
    }

    @Test
    public void likesShareAndDeleteOfAQuestion() throws Exception {
        signInKothrud();
        String quiz = ask(me, "2", "Who fixes bicycles nearby?");
        answer("1", quiz, "The shop behind the temple");
        String answerId = answers(me, quiz).getJSONArray("Data").getJSONObject(0).getString("Answer_Id");
        call(Services.LIKE_ANSWER, "Quiz_Id", quiz, "Answer_Id", answerId, "User_Id", me, "Status", "1");

        QuestionActivity list = questionList();
        View row = row(list(list, R.id.rv_question, 1), 0);
        // Like_Status "0" (liked) shows checked; unchecking sends Status 2.
        assertFalse(((ToggleButton) row.findViewById(R.id.toggle_like)).isChecked());
        assertTrue(((ToggleButton) row.findViewById(R.id.toggle_like_topanswer)).isChecked());
        // Liking the question raises its count to 1, and unchecking the top answer drops its count
        // to 0.
        row.findViewById(R.id.toggle_like).performClick();
        waitForText(row, R.id.txt_likecount_question, "1");
        row.findViewById(R.id.toggle_like_topanswer).performClick();
        waitForText(row, R.id.txt_likecount_answer, "0");
        // A search rebinds the row, which keeps both likes.
        final RecyclerView rv = list.findViewById(R.id.rv_question);
        final QuestionAdapter adapter = (QuestionAdapter) rv.getAdapter();
        // Keeps a reference to the adapter's current list. A search is taken as done once
        // list_data refers to a different object.
        final List<?> shown = adapter.list_data;
        ((EditText) list.findViewById(R.id.edtSearch)).setText("bicycles");
        waitFor("search", () -> adapter.list_data != shown);
        row = row(rv, 0);
        assertEquals("1", text(row, R.id.txt_likecount_question));
        assertTrue(((ToggleButton) row.findViewById(R.id.toggle_like)).isChecked());
        assertEquals("0", text(row, R.id.txt_likecount_answer));
        assertFalse(((ToggleButton) row.findViewById(R.id.toggle_like_topanswer)).isChecked());
        // The service agrees with the screen: the question is liked by me with one like, and the
        // top answer has none.
        JSONObject q = questions(me, "3").getJSONObject(0);
        assertEquals(1, q.getInt("Total_Like"));
        assertEquals("0", q.getString("Like_Status"));
        assertEquals(0, q.getJSONObject("Top_Answer").getInt("Total_Like"));

        row.findViewById(R.id.img_share).performClick();
        String shared = waitForShareText();
        // The shared text must contain the title and end with a link carrying this quiz id, an
        // empty answer_id, and the node id and name.
        assertTrue(shared, shared.contains("Who fixes bicycles nearby?") && shared.endsWith(
                "oneconnect://forum-share.example/questions?question_id=" + quiz + "&answer_id=&category_id=2&category_name=Kothrud"));

        // Deleting removes the row and the question, and GET_ANSWER then reports Status "0" for
        // it.
        row.findViewById(R.id.img_delete).performClick();
        waitFor("row gone", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals(0, questions(me, "3").length());
        assertEquals("0", answers(me, quiz).getString("Status"));
    }

    @Test
    public void answersListLikeAndAddAnAnswer() throws Exception {
        signInKothrud();
        String quiz = ask("1", "2", "Is the water supply off tomorrow?");
        answer("1", quiz, "Only in the morning");
        answer(me, quiz, "Till noon, says the ward office");

        QuestionActivity list = questionList();
        // Clicking the card starts QuestionDetailActivity for that question.
        row(list(list, R.id.rv_question, 1), 0).findViewById(R.id.card_main).performClick();
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                started(list, QuestionDetailActivity.class)).setup().get();
        RecyclerView rv = list(detail, R.id.rv_answer, 2);
        assertEquals("Is the water supply off tomorrow?", text(detail.findViewById(R.id.txt_title)));
        // The header counts both answers.
        assertEquals("2 Answers", text(detail.findViewById(R.id.txt_detail)));
        assertEquals("9000000001", text(detail.findViewById(R.id.txt_username_question)));
        View first = row(rv, 0);
        assertEquals("Only in the morning", text(first, R.id.txt_answer));
        assertEquals("9000000001", text(first, R.id.txt_username_answer));
        assertEquals("0", text(first, R.id.txt_likecount_answer));
        assertEquals("Till noon, says the ward office", text(row(rv, 1), R.id.txt_answer));

        first.findViewById(R.id.toggle_like_answer).performClick();
        final RecyclerView answers = rv;
        // Each poll runs settle and fetches row 0 again rather than reusing first, since the row
        // may be rebound when the count changes.
        waitFor("the like", () -> {
            settle();
            return "1".equals(text(row(answers, 0), R.id.txt_likecount_answer));
        });
        JSONObject liked = answers(me, quiz).getJSONArray("Data").getJSONObject(0);
        assertEquals(1, liked.getInt("Total_Like"));
        assertEquals("0", liked.getString("Like_Status"));

        detail.findViewById(R.id.txt_add_answer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty answer is refused with a toast. After a valid one, the list grows to 3 with the
        // new answer last, and the dialog closes.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Your Answer", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_answer)).setText("Water tanker at 5 pm");
        dialog.findViewById(R.id.btn_submit).performClick();
        rv = list(detail, R.id.rv_answer, 3);
        assertEquals("Water tanker at 5 pm", text(row(rv, 2), R.id.txt_answer));
        assertEquals("3 Answers", text(detail.findViewById(R.id.txt_detail)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void answersThatCannotLoadOrBeSentSaySoAndKeepTheTypedAnswer() throws Exception {
        signInKothrud();
        String quiz = ask("1", "2", "Is the gym open on holidays?");
        String server = Services.SERVER;
        Services.setServer("http://127.0.0.1:1/");                     // no server answers
        QuestionDetailActivity detail;
        Dialog dialog;
        try {
            detail = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("id", quiz)).setup().get();
            // Both loading the detail and sending an answer fail here, and each failure shows the
            // same toast.
            waitForToast("Something wrong try again ...");
            detail.findViewById(R.id.txt_add_answer).performClick();
            dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edt_answer)).setText("Yes, till noon");
            // Clears earlier toasts so the wait below needs a new one from this send.
            ShadowToast.reset();
            dialog.findViewById(R.id.btn_submit).performClick();
            waitForToast("Something wrong try again ...");
        } finally {
            Services.setServer(server);
        }
        // After a failed send, the dialog stays open and keeps the typed text.
        assertTrue(dialog.isShowing());
        assertEquals("Yes, till noon", ((EditText) dialog.findViewById(R.id.edt_answer)).getText().toString());

        call(Services.MODIFY_QUESTION, "Quiz_Id", quiz, "User_Id", "1", "Type", "3");   // the asker deletes it
        ShadowToast.reset();
        // With the server back, a send to the deleted question also fails and leaves the dialog
        // and text as they were.
        dialog.findViewById(R.id.btn_submit).performClick();
        waitForToast("Something wrong try again ...");
        assertTrue(dialog.isShowing());
        assertEquals("Yes, till noon", ((EditText) dialog.findViewById(R.id.edt_answer)).getText().toString());
    }

    @Test
    public void sharedLinksOpenTheirScreens() throws Exception {
        signInKothrud();
        Activity a = openLink("oneconnect://links.example/nodes?category_id=2&category_name=Kothrud");
        // A node link to the user's own node starts MainActivity and finishes the link screen.
        started(a, MainActivity.class);
        assertTrue(a.isFinishing());

        a = openLink("oneconnect://links.example/pages?page_id=1&category_id=2&category_name=Kothrud");
        Intent page = started(a, PageActivity.class);
        // A page link passes the page id as Page_Id and the node id as server_catid.
        assertEquals("1", page.getStringExtra("Page_Id"));
        assertEquals("2", page.getStringExtra("server_catid"));

        a = openLink("oneconnect://share.example/posts?post_id=5&category_id=2&category_name=Kothrud");
        assertEquals("5", started(a, DetailsActivity.class).getStringExtra("Post_Id"));

        a = openLink("oneconnect://links.example/shop?shop_id=7&category_id=2&category_name=Kothrud");
        assertEquals("7", started(a, EShopingActivity.class).getStringExtra("shop_id"));

        // A question link shows the question, with the linked answer first.
        String quiz = ask("1", "2", "Which bank is open on Saturday?");
        answer("1", quiz, "The co-operative bank");
        answer(me, quiz, "All of them till 1 pm");
        // Index 1 is my answer. Naming it in the link must put it first in the answer list.
        String second = answers(me, quiz).getJSONArray("Data").getJSONObject(1).getString("Answer_Id");
        QuestionDetailActivity q = openLink("oneconnect://forum-share.example/questions?question_id=" + quiz
                + "&answer_id=" + second + "&category_id=2&category_name=Kothrud");
        assertEquals("All of them till 1 pm", text(row(list(q, R.id.rv_answer, 2), 0), R.id.txt_answer));
        assertEquals("Which bank is open on Saturday?", text(q.findViewById(R.id.txt_title)));
        assertFalse(q.isFinishing());

        // A link with no path and no extras opens the screen without a question.
        q = openLink("oneconnect://links.example");
        // The screen stays open with no question id.
        assertFalse(q.isFinishing());
    }

    @Test
    public void linksOfAnotherNodeAskToChangeNode() throws Exception {
        signInKothrud();
        QuestionDetailActivity a = openLink("oneconnect://links.example/nodes?category_id=3&category_name=Baner");
        // A node link to Baner while the user is in Kothrud asks to change node before doing
        // anything.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change Node", shadowOf(ask).getTitle().toString());
        // Lets replies arrive, then checks that nothing launched while the prompt is unanswered.
        pause();
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
        // Confirming starts MainActivity and changes the stored profile's Category_Id to "3".
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(a, MainActivity.class);
        waitFor("node changed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "3".equals(profile(me).getString("Category_Id"));
            }
        });

        // A question of Kothrud, opened while the user is in Baner: answering and liking ask first.
        new SharedPrefs(RuntimeEnvironment.getApplication()).setCat_Id("3");
        String quiz = ask("1", "2", "Lost a brown dog near the park");
        answer("1", quiz, "Seen near the school");
        QuestionDetailActivity q = openLink("oneconnect://forum-share.example/questions?question_id=" + quiz
                + "&answer_id=&category_id=2&category_name=Kothrud");
        View first = row(list(q, R.id.rv_answer, 1), 0);
        first.findViewById(R.id.toggle_like_answer).performClick();
        // The like is refused: the toggle stays unchecked and Change Node asks. Dismissing the
        // prompt leaves the like unsent, as the final assertion checks.
        assertFalse(((ToggleButton) first.findViewById(R.id.toggle_like_answer)).isChecked());
        assertEquals("Change Node", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        q.findViewById(R.id.txt_add_answer).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change Node", shadowOf(ask).getTitle().toString());
        // Confirming here sets the local node to "2" with a toast; after that, adding an answer
        // opens the answer dialog.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Node updated successfully...");
        assertEquals("2", new SharedPrefs(q).getCat_Id());
        q.findViewById(R.id.txt_add_answer).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edt_answer));
        assertEquals(0, answers(me, quiz).getJSONArray("Data").getJSONObject(0).getInt("Total_Like"));
    }

    // ---- rules

    @Test
    public void tabsAskForAllOrOnlyMyQuestions() throws Exception {
        signInKothrud();
        ask("1", "2", "Where to recycle e-waste?");
        QuestionActivity list = questionList();
        waitForTitle(list, "Where to recycle e-waste?");
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        // Tab 0 lists the node's questions and tab 1 lists only mine. With none of mine, tvInfo
        // shows and the list is hidden.
        tabs.getTabAt(1).select();
        waitForToast("No Data Found");
        assertTrue(shown(list.findViewById(R.id.tvInfo)));
        assertFalse(shown(list.findViewById(R.id.rv_question)));

        ask(me, "3", "Asked while in Baner");
        tabs.getTabAt(0).select();
        waitForTitle(list, "Where to recycle e-waste?");
        tabs.getTabAt(1).select();
        waitForTitle(list, "Asked while in Baner");
        assertEquals(1, list(list, R.id.rv_question, 1).getAdapter().getItemCount());
    }

    @Test
    public void aReplyThatIsNotTheQuestionListShowsNoData() throws Exception {
        signInKothrud();
        String quiz = ask("1", "2", "Where to recycle e-waste?");
        String server = Services.SERVER;
        Services.setServer(server + "other/");                          // a server that answers "Not Found"
        try {
            QuestionActivity list = questionList();
            waitForToast("No Data Found");
            assertTrue(shown(list.findViewById(R.id.tvInfo)));
            assertFalse(shown(list.findViewById(R.id.rv_question)));
            ShadowToast.reset();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.linear_qna).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            waitForToast("No Data Found");
            assertTrue(shown(main.findViewById(R.id.tvInfo)));
            Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("id", quiz)).setup();
            waitForToast("Something wrong try again ...");
        } finally {
            Services.setServer(server);
        }
    }

    /** Waits until the list shows a single question with that title. */
    private static void waitForTitle(final Activity activity, final String title) {
        waitFor(title, new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rv = activity.findViewById(R.id.rv_question);
                // Requires the list to be shown, since a tab with no data hides it while tvInfo
                // shows.
                return shown(rv) && rv.getAdapter().getItemCount() == 1 && title.equals(text(row(rv, 0), R.id.txt_title_question));
            }
        });
    }

    @Test
    public void searchKeepsMatchingTitlesIgnoringCase() throws Exception {
        signInKothrud();
        ask("1", "2", "Best tailor in Kothrud?");
        ask("1", "2", "Yoga classes for seniors");
        ask("1", "2", "Tailoring classes for kids");
        QuestionActivity list = questionList();
        list(list, R.id.rv_question, 3);
        EditText search = list.findViewById(R.id.edtSearch);
        // Matching ignores case and keeps list order, newest first, so "Tailoring classes for
        // kids" is row 0. An empty search brings back all three.
        search.setText("TAILOR");
        RecyclerView rv = list(list, R.id.rv_question, 2);
        assertEquals("Tailoring classes for kids", text(row(rv, 0), R.id.txt_title_question));
        assertEquals("Best tailor in Kothrud?", text(row(rv, 1), R.id.txt_title_question));
        search.setText("plumber");
        list(list, R.id.rv_question, 0);
        search.setText("");
        list(list, R.id.rv_question, 3);
    }

    /** Lets replies arrive for a moment, as while a user reads a prompt. */
    private static void pause() {
        // Waits a fixed 500 ms of wall-clock time through waitFor, so replies can be handled while
        // it polls.
        final long until = System.currentTimeMillis() + 500;
        waitFor("a moment", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
    }
}
