/*
 * Checks screens reached from the main drawer: changing the node by typed text or by a suggested
 * node, emergency contacts and their call action, and the Settings rows. A node change is verified
 * at three levels: the header and drawer labels, the category kept in SharedPrefs, and the
 * Category_Id in the server's profile. Helpers open each screen from a fixed drawer position (4
 * for the node, 9 for contacts, 11 for Settings). They wait until its lists are in before the test
 * acts.
 */
package com.zentatia.oneconnect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.zentatia.oneconnect.Fragments.CategoryFragment;
import com.zentatia.oneconnect.Helpers.PreferenceManager;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change node, emergency contacts, settings. */
public class NodeAndSettingsTest extends MainScreenTestBase {

    /** The Change Node screen from the drawer, once suggestions, the node list and the message are in. */
    private View openChangeNode() {
        // Drawer row 4 replaces the frame with CategoryFragment.
        click(drawerRow(4), R.id.layoutDrawer);
        final View v = inFrame(main, CategoryFragment.class).getView();
        waitFor("change node loaded", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView suggested = (RecyclerView) v.findViewById(R.id.rv_suggested_node);
                // All three must hold: the admin message, three bound suggested nodes and the
                // autocomplete adapter, so the test never acts on a half-loaded screen.
                return text(v.findViewById(R.id.tvPostMsg)).equals(ADMIN_MESSAGE)
                        && suggested.getAdapter().getItemCount() == 3
                        && ((AutoCompleteTextView) v.findViewById(R.id.tvCategory)).getAdapter() != null;
            }
        });
        return v;
    }

    private void waitForDrawerRow(final int pos, final String label) {
        waitFor("drawer row " + label, new Callable<Boolean>() {
            public Boolean call() {
                // drawerRow is fetched again on every poll, so a drawer rebuilt after the change
                // is read instead of a stale row.
                return text(drawerRow(pos).findViewById(R.id.tvDrawer)).equals(label);
            }
        });
    }

    @Test
    public void changeNodeFromTheDrawerMovesHeaderAndDrawer() throws Exception {
        String userId = signIn("9000000021", "2", "Kothrud");
        openMain();
        waitForDrawerRow(5, "Create a post in Kothrud forum");
        View v = openChangeNode();

        final ListAdapter nodes = ((AutoCompleteTextView) v.findViewById(R.id.tvCategory)).getAdapter();
        ((android.widget.Filterable) nodes).getFilter().filter("Ban");
        // Filtering "Ban" leaves only the Baner entry, in "name - code" form.
        waitFor("autocomplete", new Callable<Boolean>() {
            public Boolean call() {
                return nodes.getCount() == 1 && nodes.getItem(0).equals("Baner - BNR");
            }
        });

        ((AutoCompleteTextView) v.findViewById(R.id.tvCategory)).setText("Baner - BNR");
        // The text exactly matches a node entry, so Update succeeds, and the header, drawer, prefs
        // and profile all move to Baner, id 3.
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
        openMain();
        View v = openChangeNode();

        ((AutoCompleteTextView) v.findViewById(R.id.tvCategory)).setText("Mayur Colony");
        // "Mayur Colony" without its code is not an entry, so Update is refused and the profile
        // keeps Category_Id 3.
        v.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please Select Proper Node", ShadowToast.getTextOfLatestToast());
        assertEquals("3", profile(userId).getString("Category_Id"));

        RecyclerView suggested = (RecyclerView) v.findViewById(R.id.rv_suggested_node);
        // Row 2 of the suggestions is Mayur Colony, and tapping its name updates without pressing
        // Update.
        View mayur = row(suggested, 2).findViewById(R.id.txt_name);
        assertEquals("Mayur Colony", text(mayur));
        mayur.performClick();
        waitForToast("Node updated successfully...");
        // The header names Kothrud as the parent, and the drawer and stored name use Kothrud,
        // while the stored id becomes 4.
        assertEquals("Kothrud -> Mayur Colony - MYC", text(MainActivity.tvCategory));
        waitForDrawerRow(9, "Emergency Contacts of Kothrud");
        assertEquals("Kothrud", new SharedPrefs(main).getCat_Name());
        assertEquals("4", profile(userId).getString("Category_Id"));
    }

    /** The emergency contacts screen from the drawer row, with its list loaded. */
    private RecyclerView openContacts() {
        // Row 9 starts EmContactActivity rather than swapping a fragment, so the recorded intent
        // is replayed into a built activity.
        click(drawerRow(9), R.id.layoutDrawer);
        Intent intent = nextStarted(main);
        assertEquals(EmContactActivity.class.getName(), intent.getComponent().getClassName());
        EmContactActivity contacts = Robolectric.buildActivity(EmContactActivity.class, intent).setup().get();
        assertEquals("Emergency Contacts of Kothrud", text(contacts.findViewById(R.id.tvTitle)));
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.rvContect);
        waitFor("contacts", new Callable<Boolean>() {
            public Boolean call() {
                // Six entries, holding the node's own contacts together with those of Kothrud and
                // the city, as the lookups below show.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 6;
            }
        });
        return list;
    }

    private static View contact(RecyclerView list, String name) {
        // Binds each row in turn and matches its tvName text; throws if no row matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            if (text(item.findViewById(R.id.tvName)).equals(name)) return item;
        }
        throw new AssertionError("no contact " + name);
    }

    @Test
    public void emergencyContactsOfTheNodeChainCallWhenAllowed() throws Exception {
        signIn("9000000023", "4", "Kothrud");
        openMain();
        // With CALL_PHONE granted, tapping a number starts ACTION_CALL with a tel: URI of that
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        RecyclerView list = openContacts();
        View desk = contact(list, "Mayur Colony Security Desk");
        assertEquals("9820000004", text(desk.findViewById(R.id.tvMobile)));
        contact(list, "Police Control Room"); // the city's contacts come along
        contact(list, "Kothrud Ward Office");
        desk.findViewById(R.id.tvMobile).performClick();
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9820000004", call.getDataString());
    }

    @Test
    public void aContactIsNotCalledWithoutThePhonePermission() throws Exception {
        signIn("9000000024", "4", "Kothrud");
        openMain();
        RecyclerView list = openContacts();
        while (nextStarted(main) != null) ; // the screen's own permission request
        contact(list, "Ambulance").findViewById(R.id.tvMobile).performClick();
        // Without the permission the tap starts nothing.
        assertNull(nextStarted(main));
    }

    @Test
    public void settingsRowsOpenAboutContactAndTheIntroduction() throws Exception {
        signIn("9000000025", "2", "Kothrud");
        openMain();
        RecyclerView settings = openSettings();

        // Each entry holds the type extra, the page title, and a substring expected in the HTML.
        String[][] pages = {{"ABOUT", "About Us", "<html"}, {"CONTACT", "Contact Us", "contact@mail.example"}};
        for (int i = 0; i < pages.length; i++) {
            row(settings, i).findViewById(R.id.layoutDrawer).performClick();
            Intent intent = nextStarted(main);
            assertEquals(PdfActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i][0], intent.getStringExtra("type"));
            PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
            assertEquals(pages[i][1], text(pdf.findViewById(R.id.tvTitle)));
            // getLastLoadData returns the HTML handed to the WebView's loadData; only a substring
            // of it is checked.
            String html = shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadData().data;
            assertTrue(html, html.contains(pages[i][2]));
        }

        // Introduction: the pages of the first launch; Skip goes back to Settings.
        row(settings, 2).findViewById(R.id.layoutDrawer).performClick();
        Intent intro = waitForStarted(IntroductionActivity.class);
        while (nextStarted(main) != null) ; // MainActivity's own starts
        Activity introduction = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        assertTrue(shownText(introduction, "Your node's feed"));
        introduction.findViewById(R.id.btnSkip).performClick();
        assertTrue(introduction.isFinishing());
        // Skip finishes the introduction without starting another screen, which leaves Settings in
        // view.
        assertNull(shadowOf(introduction).getNextStartedActivity());
        // The first-launch flag still reads true after Skip from Settings.
        assertTrue(new PreferenceManager(introduction).FirstLaunch());
    }
}
