package com.zentatia.oneconnect;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.zentatia.oneconnect.Fragments.CategoryFragment;
import com.zentatia.oneconnect.Fragments.SettingsFragment;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.zentatia.oneconnect.ProfileTest.inFrame;
import static com.zentatia.oneconnect.ProfileTest.profile;
import static com.zentatia.oneconnect.ProfileTest.row;
import static com.zentatia.oneconnect.ProfileTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I2 change node, I3 emergency contacts, I4 settings. */
public class NodeAndSettingsTest extends AppTestBase {

    static final String ADMIN_MESSAGE = "Welcome to OneConnect! Pick your node to see what is happening around you.";

    /** The Change Node screen from the drawer, once suggestions, the node list and the message are in. */
    static View openChangeNode(MainActivity main) {
        row(MainActivity.mRecyclerView, 4).findViewById(R.id.layoutDrawer).performClick();
        final View v = inFrame(main, CategoryFragment.class).getView();
        waitFor("change node loaded", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView suggested = (RecyclerView) v.findViewById(R.id.rv_suggested_node);
                return text(v.findViewById(R.id.tvPostMsg)).equals(ADMIN_MESSAGE)
                        && suggested.getAdapter().getItemCount() == 3
                        && ((AutoCompleteTextView) v.findViewById(R.id.tvCategory)).getAdapter() != null;
            }
        });
        return v;
    }

    static void waitForDrawerRow(final int pos, final String label) {
        waitFor("drawer row " + label, new Callable<Boolean>() {
            public Boolean call() {
                return text(row(MainActivity.mRecyclerView, pos).findViewById(R.id.tvDrawer)).equals(label);
            }
        });
    }

    static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void changeNodeFromTheDrawerMovesHeaderAndDrawer() throws Exception {
        String userId = signIn("9000000021", "2", "Kothrud");
        MainActivity main = startMain();
        waitForDrawerRow(5, "Create a post in Kothrud forum");
        View v = openChangeNode(main);

        final ListAdapter nodes = ((AutoCompleteTextView) v.findViewById(R.id.tvCategory)).getAdapter();
        ((android.widget.Filterable) nodes).getFilter().filter("Ban");
        waitFor("autocomplete", new Callable<Boolean>() {
            public Boolean call() {
                return nodes.getCount() == 1 && nodes.getItem(0).equals("Baner - BNR");
            }
        });

        ((AutoCompleteTextView) v.findViewById(R.id.tvCategory)).setText("Baner - BNR");
        v.findViewById(R.id.btnUpdate).performClick();
        waitForToast("Node updated successfully...");
        assertEquals("Pune -> Baner - BNR", text(MainActivity.tvCategory));
        waitForDrawerRow(5, "Create a post in Baner forum");
        assertEquals("3", new SharedPrefs(main).getCat_Id());
        assertEquals("3", profile(userId).getString("Category_Id"));
    }

    @Test
    public void aSuggestedSubNodeNamesItsParentForumAndBadTextIsRefused() throws Exception {
        String userId = signIn("9000000022", "3", "Baner");
        MainActivity main = startMain();
        View v = openChangeNode(main);

        ((AutoCompleteTextView) v.findViewById(R.id.tvCategory)).setText("Mayur Colony");
        v.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please Select Proper Node", ShadowToast.getTextOfLatestToast());
        assertEquals("3", profile(userId).getString("Category_Id"));

        RecyclerView suggested = (RecyclerView) v.findViewById(R.id.rv_suggested_node);
        View mayur = row(suggested, 2).findViewById(R.id.txt_name);
        assertEquals("Mayur Colony", text(mayur));
        mayur.performClick();
        waitForToast("Node updated successfully...");
        assertEquals("Kothrud -> Mayur Colony - MYC", text(MainActivity.tvCategory));
        waitForDrawerRow(9, "Emergency Contacts of Kothrud");
        assertEquals("Kothrud", new SharedPrefs(main).getCat_Name());
        assertEquals("4", profile(userId).getString("Category_Id"));
    }

    /** The emergency contacts screen from the drawer row, with its list loaded. */
    static RecyclerView openContacts() {
        row(MainActivity.mRecyclerView, 9).findViewById(R.id.layoutDrawer).performClick();
        Intent intent = nextStarted();
        assertEquals(EmContactActivity.class.getName(), intent.getComponent().getClassName());
        EmContactActivity contacts = Robolectric.buildActivity(EmContactActivity.class, intent).setup().get();
        assertEquals("Emergency Contacts of Kothrud", text(contacts.findViewById(R.id.tvTitle)));
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.rvContect);
        waitFor("contacts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 6;
            }
        });
        return list;
    }

    static View contact(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            if (text(item.findViewById(R.id.tvName)).equals(name)) return item;
        }
        throw new AssertionError("no contact " + name);
    }

    @Test
    public void emergencyContactsOfTheNodeChainCallWhenAllowed() throws Exception {
        signIn("9000000023", "4", "Kothrud");
        startMain();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        RecyclerView list = openContacts();
        View desk = contact(list, "Mayur Colony Security Desk");
        assertEquals("9820000004", text(desk.findViewById(R.id.tvMobile)));
        contact(list, "Police Control Room"); // the city's contacts come along
        contact(list, "Kothrud Ward Office");
        desk.findViewById(R.id.tvMobile).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9820000004", call.getDataString());
    }

    @Test
    public void aContactIsNotCalledWithoutThePhonePermission() throws Exception {
        signIn("9000000024", "4", "Kothrud");
        startMain();
        RecyclerView list = openContacts();
        while (nextStarted() != null) ; // the screen's own permission request
        contact(list, "Ambulance").findViewById(R.id.tvMobile).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void settingsRowsOpenAboutContactAndTheIntroduction() throws Exception {
        signIn("9000000025", "2", "Kothrud");
        MainActivity main = startMain();
        row(MainActivity.mRecyclerView, 11).findViewById(R.id.layoutDrawer).performClick();
        RecyclerView settings = (RecyclerView) inFrame(main, SettingsFragment.class).getView().findViewById(R.id.rvSettings);

        String[][] pages = {{"ABOUT", "About Us", "<html"}, {"CONTACT", "Contact Us", "contact@mail.example"}};
        for (int i = 0; i < pages.length; i++) {
            row(settings, i).findViewById(R.id.layoutDrawer).performClick();
            Intent intent = nextStarted();
            assertEquals(PdfActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i][0], intent.getStringExtra("type"));
            PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
            assertEquals(pages[i][1], text(pdf.findViewById(R.id.tvTitle)));
            String html = shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadData().data;
            assertTrue(html, html.contains(pages[i][2]));
        }

        row(settings, 2).findViewById(R.id.layoutDrawer).performClick();
        assertEquals(IntroductionActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
