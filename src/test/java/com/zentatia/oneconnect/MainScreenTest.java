/*
 * Checks the main screen as a signed-in user sees it: the header and drawer labels, the bottom
 * bar's highlighting and fragment switching, each drawer row's target, sharing the forum link, and
 * the exit popup on Back. Each test opens MainActivity through openMain, which waits for the feed
 * adapter. It then drives views through click, which settles after each click. Fragment targets
 * are checked by the class found in the frame container, activity targets by the intent they
 * start.
 */
package com.zentatia.oneconnect;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentatia.oneconnect.Fragments.CategoryFragment;
import com.zentatia.oneconnect.Fragments.E_Bill_Fragement;
import com.zentatia.oneconnect.Fragments.E_Shopes_Fragement;
import com.zentatia.oneconnect.Fragments.FeedFragment;
import com.zentatia.oneconnect.Fragments.Offer_Fragment;
import com.zentatia.oneconnect.Fragments.PagesFragment;
import com.zentatia.oneconnect.Fragments.ProfileFragment;
import com.zentatia.oneconnect.Fragments.Q_A_Fragment;
import com.zentatia.oneconnect.Fragments.SettingsFragment;
import com.zentatia.oneconnect.Helpers.Services;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The main screen's header, drawer, bottom bar, forum share and exit popup. */
public class MainScreenTest extends MainScreenTestBase {

    /**
     * The fragment currently in the main frame container; the tests compare both its class and its
     * identity.
     */
    private Fragment inFrame() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void headerDrawerAndFeedOfTheUsersNode() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        // The header shows the parent, then "->", then the node with its code.
        waitFor("header", () -> text(MainActivity.tvCategory).equals("Pune -> Kothrud - KTD"));
        // The bills of Kothrud and Pune are unread: the E-Billboards row carries the badge.
        waitFor("badge", () -> drawerRow(6).findViewById(R.id.tvCount).getVisibility() == View.VISIBLE);
        // Drawer positions are fixed: row 5 is the forum post, row 6 E-Billboards and row 9 the
        // emergency contacts.
        assertEquals("Create a post in Kothrud forum", text(drawerRow(5).findViewById(R.id.tvDrawer)));
        assertEquals("Emergency Contacts of Kothrud", text(drawerRow(9).findViewById(R.id.tvDrawer)));
        assertTrue(inFrame() instanceof FeedFragment);
        waitFor("profile picture", () -> ((ImageView) main.findViewById(R.id.ivProfile)).getDrawable() != null);
    }

    @Test
    public void bottomBarHighlightsTheChosenItemAndDrawerRowsOpenTheirScreens() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        // The six arrays are parallel: index i is one bottom bar item, its icon, its label, its
        // coloured and grey drawables, and the fragment it opens.
        int[] items = {R.id.linear_home, R.id.linear_pages, R.id.linear_eshop, R.id.linear_qna, R.id.linear_offer, R.id.linear_bill};
        int[] icons = {R.id.img_home, R.id.img_page, R.id.img_shop, R.id.img_qna, R.id.img_offer, R.id.img_bill};
        int[] labels = {R.id.txt_home, R.id.txt_page, R.id.txt_shop, R.id.txt_qna, R.id.txt_offer, R.id.txt_bill};
        int[] colour = {R.drawable.ic_color_home, R.drawable.ic_color_page, R.drawable.ic_color_shop,
                R.drawable.ic_color_qna, R.drawable.ic_color_offer, R.drawable.ic_color_bill};
        int[] grey = {R.drawable.ic_grey_home, R.drawable.ic_grey_pages, R.drawable.ic_grey_eshop,
                R.drawable.ic_grey_qna, R.drawable.ic_grey_offer, R.drawable.ic_grey_ebill};
        Class<?>[] opens = {FeedFragment.class, PagesFragment.class, E_Shopes_Fragement.class, Q_A_Fragment.class,
                Offer_Fragment.class, E_Bill_Fragement.class};
        int primary = main.getResources().getColor(R.color.colorPrimary);
        int gray = main.getResources().getColor(R.color.gray);
        for (int i = 0; i < items.length; i++) {
            click(main.getWindow().getDecorView(), items[i]);
            assertEquals(opens[i], inFrame().getClass());
            // After clicking item i, only item i shows its coloured icon and the colorPrimary
            // label; every other item is grey.
            for (int j = 0; j < items.length; j++) {
                assertEquals("item " + i + " icon " + j, i == j ? colour[j] : grey[j],
                        icon(main.getWindow().getDecorView(), icons[j]));
                assertEquals(i == j ? primary : gray, ((TextView) main.findViewById(labels[j])).getCurrentTextColor());
            }
        }

        // Drawer rows: fragments go into the frame, the others start their screen.
        Class<?>[] rows = {FeedFragment.class, MainActivity.class, PagesFragment.class, Q_A_Fragment.class,
                CategoryFragment.class, NewPostActivity.class, E_Bill_Fragement.class, Offer_Fragment.class,
                AddPageActivity.class, EmContactActivity.class, ProfileFragment.class, SettingsFragment.class};
        // Drawer row i maps to rows[i]; fragment classes are expected in the frame, and the others
        // are expected as started activities.
        for (int i = 0; i < rows.length; i++) {
            Fragment before = inFrame();
            click(drawerRow(i), R.id.layoutDrawer);
            if (Fragment.class.isAssignableFrom(rows[i])) {
                assertEquals("row " + i, rows[i], inFrame().getClass());
                // assertNotSame shows the row put in a new fragment instead of leaving the
                // previous one in place.
                assertNotSame(before, inFrame());
            } else {
                Intent started = waitForStarted(rows[i]);
                // Row 1 restarts MainActivity, and that intent must carry a Data extra.
                if (i == 1) assertTrue(started.hasExtra("Data"));
            }
        }
    }

    @Test
    public void shareTheForumSendsTheLinkTheServerReturns() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        main.findViewById(R.id.img_share_node).performClick();
        // The shared text is the invitation sentence, a newline, then the link the server returned
        // for node 2, Kothrud.
        String shared = waitForShareText();
        assertTrue(shared, shared.startsWith("you are being invited to join our neighborhood forum Kothrud"));
        assertTrue(shared, shared.endsWith("\noneconnect://links.example/nodes?category_id=2&category_name=Kothrud"));

        // A request that gets no reply says so.
        Services.setServer("http://127.0.0.1:1/");
        main.findViewById(R.id.img_share_node).performClick();
        waitForToast("Something wrong try again ...");
    }

    @Test
    public void backWithAnEmptyBackStackAsksBeforeLeaving() throws Exception {
        openMain("9000000010", "2", "Kothrud");
        // The start fragment is itself on the back stack: the first Back pops it.
        main.onBackPressed();
        // The pop is let to finish before the back stack count is read.
        settle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        // With the back stack empty, Back shows the exit popup instead of finishing.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("do u want exit One Connect ? ", text(popup.findViewById(R.id.tvPop)));
        // No closes the popup and leaves the activity running; Yes below finishes it.
        popup.findViewById(R.id.tvNo).performClick();
        assertFalse(popup.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        assertTrue(main.isFinishing());
    }
}
