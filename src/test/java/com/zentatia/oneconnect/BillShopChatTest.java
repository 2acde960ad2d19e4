/*
 * Robolectric tests for the bill board list, the e-shop web page and the chat screen that a shop
 * link opens. Each test signs in a user with its own phone number, category and area, then sets up
 * the screens under test and waits for their lists to fill. It checks both what the views show
 * and, through direct service calls, what the server recorded. The e-shop checks feed hand-made
 * URLs to the WebView's client and read the intents it starts. answerPermissions replays the
 * system's answer to a permission request, so code that waits for that answer runs inside the
 * test.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zentatia.oneconnect.Fragments.E_Bill_Fragement;
import com.zentatia.oneconnect.Fragments.E_Shopes_Fragement;
import com.zentatia.oneconnect.Helpers.Services;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillShopChatTest extends LocalScreensTestBase {
    private static final String EMAIL = "billboards@oneconnect.example";

    /** The system's delivery of the user's answer to the activity's last permission request. */
    private static void answerPermissions(Activity activity, boolean grant) {
        // Reads the request the activity made last through requestPermissions; the answer covers
        // every permission named in it, all with the same result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // On a grant the application's permission state is updated as well, so later
            // checkSelfPermission calls agree with the answer just delivered; a denial leaves that
            // state as it was.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Calls Activity's non-public dispatchRequestPermissionsResult by reflection. The answer
        // then takes the platform's own route by request code, which can reach a fragment that
        // made the request, instead of calling the activity's onRequestPermissionsResult directly.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    /**
     * A Node user of category 2 in Kothrud has an unread bill, shown as a count on drawer row 6.
     * Opening the bill tab lists a header and two bills, counts the view and clears the badge, and
     * tapping a bill's image pops up the offer image.
     */
    @Test
    public void billBoardTabListsTheNodesBillsAndClearsTheDrawerBadge() throws Exception {
        final String me = signIn("9822200001", "2", "Kothrud");
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final RecyclerView drawer = main.findViewById(R.id.rvDrawer);
        // Waits until the badge shows before the tab is opened, so the later wait for GONE shows
        // that viewing cleared it.
        waitFor("unread badge", new Callable<Boolean>() {
            public Boolean call() {
                return row(drawer, 6).findViewById(R.id.tvCount).getVisibility() == View.VISIBLE;
            }
        });

        main.findViewById(R.id.linear_bill).performClick();
        View view = inFrame(main, E_Bill_Fragement.class).getView();
        RecyclerView bills = view.findViewById(R.id.rvBill);
        waitFor("header and the two bills of Kothrud and Pune", hasRows(bills, 3));
        // Row 0 is the header, which shows EMAIL and hides the bill image; rows from 1 on are
        // bills, which hide the email, and the first one's view count is the single view just
        // made.
        assertEquals(EMAIL, text(row(bills, 0).findViewById(R.id.tvBillEmail)));
        assertEquals(View.GONE, row(bills, 0).findViewById(R.id.ivBillBoard).getVisibility());
        assertEquals(View.GONE, row(bills, 1).findViewById(R.id.tvBillEmail).getVisibility());
        assertEquals("1", text(row(bills, 1).findViewById(R.id.tvViewCount)));

        waitFor("badge cleared", new Callable<Boolean>() {
            public Boolean call() {
                return row(drawer, 6).findViewById(R.id.tvCount).getVisibility() == View.GONE;
            }
        });
        // The server agrees: UnRead is 0 for this user in category 2 once the list has been seen.
        assertEquals(0, call(Services.BILL_BOARD_LIST, "Category_Id", "2", "User_Id", me, "View_Add", "No")
                .getInt("UnRead"));

        // Row 2 is the second bill; tapping its image shows a dialog, the latest one Robolectric
        // recorded, that holds ivOfferImg.
        row(bills, 2).findViewById(R.id.ivBillBoard).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing() && popup.findViewById(R.id.ivOfferImg) != null);
    }

    /**
     * A Sub Node user in Mayur Colony (category 4) likes and then unlikes the first bill on
     * BillBoardActivity; the heart icon and the count follow each tap, and the server stores the
     * state.
     */
    @Test
    public void likeOnTheBillBoardScreenTogglesHeartAndCount() throws Exception {
        final String me = signIn("9822200002", "4", "Mayur Colony");
        Robolectric.setupActivity(MainActivity.class);
        BillBoardActivity screen = Robolectric.setupActivity(BillBoardActivity.class);
        final RecyclerView bills = screen.findViewById(R.id.rvBill);
        // Four rows: the header, then the bills of the user's own area and of Kothrud and Pune
        // above it.
        waitFor("header and the bills of Mayur Colony, Kothrud and Pune", hasRows(bills, 4));
        assertEquals(EMAIL, text(row(bills, 0).findViewById(R.id.tvBillEmail)));
        assertEquals(R.drawable.icon_hearts, icon(row(bills, 1), R.id.ivPostLike));

        // Row 1 of the list is item 0 of the server's Data array, because row 0 is the header.
        row(bills, 1).findViewById(R.id.layoutLike).performClick();
        waitFor("liked", new Callable<Boolean>() {
            public Boolean call() {
                return text(row(bills, 1).findViewById(R.id.tvLikeCount)).equals("1");
            }
        });
        assertEquals(R.drawable.icon_hearts_fill, icon(row(bills, 1), R.id.ivPostLike));
        JSONObject bill = call(Services.BILL_BOARD_LIST, "Category_Id", "4", "User_Id", me, "View_Add", "No")
                .getJSONArray("Data").getJSONObject(0);
        assertEquals(1, bill.getInt("Like_Status"));

        row(bills, 1).findViewById(R.id.layoutLike).performClick();
        waitFor("unliked", new Callable<Boolean>() {
            public Boolean call() {
                return text(row(bills, 1).findViewById(R.id.tvLikeCount)).equals("0");
            }
        });
        assertEquals(R.drawable.icon_hearts, icon(row(bills, 1), R.id.ivPostLike));
        assertEquals(0, call(Services.BILL_BOARD_LIST, "Category_Id", "4", "User_Id", me, "View_Add", "No")
                .getJSONArray("Data").getJSONObject(0).getInt("Like"));
    }

    /**
     * EShopingActivity loads the node's e-shop home page, whose path carries category 2, the
     * user's id and a trailing 0. Its WebViewClient turns special links into intents: tel: dials,
     * share: opens a chooser and dir: opens map directions. Ordinary links load in place, and Back
     * steps back through them before it finishes the activity.
     */
    @Test
    public void eShopScreenOpensTheNodePageRoutesItsLinksAndWalksBack() throws Exception {
        String me = signIn("9833300001", "2", "Kothrud");
        EShopingActivity shop = Robolectric.setupActivity(EShopingActivity.class);
        WebView web = shop.findViewById(R.id.webView);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://shop-portal.example/eshop/home/2/" + me + "/0", shadowWeb.getLastLoadedUrl());
        WebViewClient client = shadowWeb.getWebViewClient();

        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:02025391010"));
        Intent dial = nextStarted(shop);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02025391010", dial.getDataString());

        client.shouldOverrideUrlLoading(web, "share:7");
        Intent chooser = nextStarted(shop);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/eshop/share-eshop/2/7"));

        // Without a location fix the maps app starts from the device's own position.
        client.shouldOverrideUrlLoading(web, "dir:18.52,73.85");
        assertEquals("http://maps.google.com/maps?daddr=18.52,73.85", nextStarted(shop).getDataString());
        Location fix = new Location("fused");
        fix.setLatitude(18.5);
        fix.setLongitude(73.8);
        // Once a fix arrives, directions start from it: the fix 18.5, 73.8 and dir:18.52,73.85
        // give saddr=18.5,73.8&daddr=18.52,73.85.
        shop.onLocationChanged(fix);
        client.shouldOverrideUrlLoading(web, "dir:18.52,73.85");
        Intent maps = nextStarted(shop);
        assertTrue(maps.getDataString().startsWith("http://maps.google.com/maps?saddr=18.5,73.8&"));
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString().startsWith("http://maps.google.com/maps?saddr="));
        assertTrue(maps.getDataString().endsWith("&daddr=18.52,73.85"));

        // A page link loads in the WebView; Back walks back through the pages, then leaves.
        shadowWeb.pushEntryToHistory(shadowWeb.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "http://shop-portal.example/eshop/shop/7");
        assertEquals("http://shop-portal.example/eshop/shop/7", shadowWeb.getLastLoadedUrl());
        shadowWeb.pushEntryToHistory("http://shop-portal.example/eshop/shop/7");
        // With two entries the first Back calls goBack once and the activity stays; the second
        // Back finishes it.
        shop.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    /**
     * The same e-shop page as a tab of MainActivity: its links start intents from the activity,
     * the fragment's location request is answered through MainActivity, and both ivBack and Back
     * leave the tab.
     */
    @Test
    public void eShopTabInsideTheMainScreenGetsItsPermissionResultAndLeavesThroughBack() throws Exception {
        String me = signIn("9833300002", "2", "Kothrud");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Denies the permissions MainActivity asks for at start, so the later answer in this test
        // goes to the request the e-shop fragment makes.
        answerPermissions(main, false);
        main.findViewById(R.id.linear_eshop).performClick();
        E_Shopes_Fragement fragment = inFrame(main, E_Shopes_Fragement.class);
        WebView web = fragment.getView().findViewById(R.id.webView);
        assertEquals("http://shops.example/eshop/home/2/" + me + "/0", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Text after the id (&name=...) does not reach the shared link, which still ends with
        // /2/9.
        client.shouldOverrideUrlLoading(web, "share:9&name=Corner Shop");
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/eshop/share-eshop/2/9"));
        client.shouldOverrideUrlLoading(web, "chat:1");
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("to_id"));
        // Without a location fix the maps app starts from the device's own position.
        client.shouldOverrideUrlLoading(web, "dir:18.52,73.85");
        assertEquals("http://maps.google.com/maps?daddr=18.52,73.85", nextStarted(main).getDataString());

        // The fragment's location request is answered through MainActivity.
        answerPermissions(main, true);
        assertNotNull(field(fragment, "mGoogleApiClient"));

        // ivBack with no page history goes home with the extra MainActivity reads.
        fragment.getView().findViewById(R.id.ivBack).performClick();
        assertTrue(nextStarted(main).hasExtra("Data1"));

        // Back with the e-shop in the frame pops it and keeps the toolbar hidden.
        main.onBackPressed();
        // Runs the fragment transaction that Back posted on the main looper before the frame is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof E_Shopes_Fragement);
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
    }

    /**
     * User 1 sends this user a message first, so the chat opened from the shop's chat:1 link
     * starts with one received row. An empty send is refused with a toast, and then a text and an
     * image go out on the sent side.
     */
    @Test
    public void chatFromAShopLinkShowsTheConversationAndSendsOnTheSentSide() throws Exception {
        String me = signIn("9844400001", "2", "Kothrud");
        call(Services.CHAT_SEND, "User_Id", "1", "To_Id", me, "Message", "Hello from the shop");
        EShopingActivity shop = Robolectric.setupActivity(EShopingActivity.class);
        WebView web = shop.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "chat:1");
        // The chat activity is built from the exact intent the shop started, so it gets the to_id
        // extra that the link produced.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(shop)).setup().get();
        final RecyclerView list = chat.findViewById(R.id.rvChat);
        waitFor("the shop's message", hasRows(list, 1));
        View received = row(list, 0);
        assertEquals(View.VISIBLE, received.findViewById(R.id.linear_received).getVisibility());
        assertEquals(View.GONE, received.findViewById(R.id.linear_sent).getVisibility());
        assertEquals("Hello from the shop", text(received.findViewById(R.id.txt_message_received)));

        chat.findViewById(R.id.ivSend).performClick();
        waitForToast("Please type a message");

        ((EditText) chat.findViewById(R.id.edtMessage)).setText("Is it open today?");
        chat.findViewById(R.id.ivSend).performClick();
        waitFor("the sent message", hasRows(list, 2));
        View sent = row(list, 1);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.linear_sent).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.linear_received).getVisibility());
        assertEquals("Is it open today?", text(sent.findViewById(R.id.txt_message_sent)));
        assertEquals("", text(chat.findViewById(R.id.edtMessage)));

        chat.findViewById(R.id.ivAttach).performClick();
        pickImage(chat);
        assertTrue(shown(chat.findViewById(R.id.ivPreview)));
        chat.findViewById(R.id.ivSend).performClick();
        waitFor("the sent image", hasRows(list, 3));
        View image = row(list, 2);
        // An image message shows the sent image container and hides the sent text container, and
        // sending hides the preview again.
        assertEquals(View.VISIBLE, image.findViewById(R.id.linear_sent_image_conainer).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.linear_sent_message_container).getVisibility());
        assertFalse(shown(chat.findViewById(R.id.ivPreview)));
    }
}
