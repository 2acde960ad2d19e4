package com.zentatia.oneconnect;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zentatia.oneconnect.Adapters.FeedAdapter;
import com.zentatia.oneconnect.Fragments.SettingsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Runs the action and waits for the feed list it starts to replace the current one. */
    protected void reload(Runnable action) {
        final RecyclerView.Adapter<?> before = feed().getAdapter();
        action.run();
        waitFor("the feed to reload", () -> feed().getAdapter() != before);
    }

    /** The row of the feed at that position, scrolled into view and bound. */
    protected View row(final int position) {
        return row(feed(), position);
    }

    /** The drawer row at that position (the bill list, once loaded, sets a new drawer adapter that starts at the top). */
    protected View drawerRow(int position) {
        return row((RecyclerView) main.findViewById(R.id.rvDrawer), position);
    }

    /** Settings from its drawer row: the list of its rows. */
    protected RecyclerView openSettings() {
        click(drawerRow(11), R.id.layoutDrawer);
        return inFrame(main, SettingsFragment.class).getView().findViewById(R.id.rvSettings);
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
}
