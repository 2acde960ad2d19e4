package com.zentatia.oneconnect;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zentatia.oneconnect.Adapters.FeedAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the main screen and its feed, opened as a signed-in user reaches it. */
abstract class MainScreenTestBase extends AppTestBase {
    protected MainActivity main;

    /** Signs the user in on this device, opens MainActivity and waits for the first feed list. */
    protected MainActivity openMain(String mobile, String categoryId, String categoryName) throws Exception {
        signIn(mobile, categoryId, categoryName);
        return openMain();
    }

    /** Opens MainActivity for the user already signed in. */
    protected MainActivity openMain() {
        return openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity openMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the feed", () -> feed().getAdapter() instanceof FeedAdapter);
        return main;
    }

    protected RecyclerView feed() {
        return main.findViewById(R.id.rvHomeFeed);
    }

    /** Lets posted work and layout passes run (the clock moves a frame). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The row of the feed at that position, scrolled into view and bound. */
    protected View row(final int position) {
        final RecyclerView rv = feed();
        rv.scrollToPosition(position);
        waitFor("row " + position, () -> {
            settle();
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected int indexOf(String postId) {
        for (int i = 0; i < FeedAdapter.dataList.size(); i++) {
            if (FeedAdapter.dataList.get(i).getPost_Id().equals(postId)) return i;
        }
        throw new AssertionError("post " + postId + " not in the feed");
    }

    /** The feed row of that post. */
    protected View post(String postId) {
        return row(indexOf(postId));
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        settle();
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
}
