/*
 * Runs the local offers screens under Robolectric: the standalone list activity, the offers tab
 * inside MainActivity, and the add and edit form. Each test signs in its own mobile number, seeds
 * offers through addOffer, then builds the activities. It then alternates user actions (clicks,
 * editor actions, dialog buttons) with waitFor polls on the grid's row count or a view's state,
 * rather than asserting at once. Dialog buttons go through press, so the main looper runs their
 * callbacks before the next assertion. Stored results are checked back through the LOCAL_ADS_LIST
 * service.
 */
package com.zentatia.oneconnect;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zentatia.oneconnect.Fragments.Offer_Fragment;
import com.zentatia.oneconnect.Helpers.Services;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalOffersTest extends LocalScreensTestBase {

    /** Dialog buttons answer through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        // Clicks the button, then idles the main looper so that whatever the click posted, such as
        // the positive callback that writes the label, has run before the caller asserts on it.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the query and fires IME_ACTION_SEARCH, the keyboard's search action, so the screen's
     * editor-action handling runs; a comma-separated string such as "Food, Grocery" goes in as one
     * query.
     */
    private static void search(AutoCompleteTextView etSearch, String text) {
        etSearch.setText(text);
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void offersScreenListsFiltersByTagAndOpensTheImage() throws Exception {
        // Seeds two offers of the signed-in user in category 2: Phones with tag 2 and Pizza with
        // tag 1; Pizza, added second, is expected in row 0.
        String me = signIn("9811100001", "2", "Kothrud");
        addOffer(me, "2", "Phones", "2", inDays(5));
        addOffer(me, "2", "Pizza", "1", inDays(5));
        final LocalOffersListActivity activity = Robolectric.setupActivity(LocalOffersListActivity.class);
        final RecyclerView grid = activity.findViewById(R.id.rcLocalOffers);
        waitFor("two offers", hasRows(grid, 2));
        assertEquals("Pizza", text(row(grid, 0).findViewById(R.id.tvLocalOfferName)));

        // The first tag of TAG_LIST (Electronics) is offered too.
        final AutoCompleteTextView etSearch = activity.findViewById(R.id.etSearch);
        // The tag suggestions are filtered only after the search field has an adapter, because
        // calling getAdapter before that would give null.
        waitFor("tag suggestions", new Callable<Boolean>() {
            public Boolean call() {
                return etSearch.getAdapter() != null;
            }
        });
        ((android.widget.Filterable) etSearch.getAdapter()).getFilter().filter("Elec");
        // Filtering on the prefix "Elec" must leave exactly one suggestion, "Electronics".
        waitFor("Electronics suggested", new Callable<Boolean>() {
            public Boolean call() {
                return etSearch.getAdapter().getCount() == 1 && "Electronics".equals(etSearch.getAdapter().getItem(0));
            }
        });

        // Only Phones survives, and it is the offer seeded with tag id 2.
        search(etSearch, "Electronics");
        waitFor("only the phones offer", hasRows(grid, 1));
        assertEquals("Phones", text(row(grid, 0).findViewById(R.id.tvLocalOfferName)));
        // Cancel both clears the query text and restores the unfiltered two rows.
        activity.findViewById(R.id.tvCancel).performClick();
        waitFor("both offers again", hasRows(grid, 2));
        assertEquals("", text(etSearch));

        // Tapping the image of row 1 opens a dialog that holds ivOfferImg; getLatestDialog returns
        // the one just shown.
        row(grid, 1).findViewById(R.id.ivLocalOffer).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing() && popup.findViewById(R.id.ivOfferImg) != null);
    }

    @Test
    public void offersTabInsideTheMainScreenSearchesSeveralTagsAndShowsTheAlert() throws Exception {
        // The offers are seeded under user "1", not the signed-in user, so their rows keep
        // layoutUser INVISIBLE; the user's own offer in the add test shows it.
        signIn("9811100002", "2", "Kothrud");
        addOffer("1", "2", "Pizza", "1", inDays(3));
        addOffer("1", "2", "Rice", "4", inDays(3));
        addOffer("1", "2", "Phones", "2", inDays(3));
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The offer item of the bottom bar puts Offer_Fragment in the main frame, and its view
        // reuses the ids of the standalone list.
        main.findViewById(R.id.linear_offer).performClick();
        final View view = inFrame(main, Offer_Fragment.class).getView();
        RecyclerView grid = view.findViewById(R.id.rcLocalOffers);
        waitFor("three offers", hasRows(grid, 3));
        assertEquals(View.INVISIBLE, row(grid, 0).findViewById(R.id.layoutUser).getVisibility());

        final AutoCompleteTextView etSearch = view.findViewById(R.id.etSearch);
        waitFor("tags loaded", new Callable<Boolean>() {
            public Boolean call() {
                return etSearch.getAdapter() != null;
            }
        });
        // Several tags in one query: Food (Pizza, tag 1) and Grocery (Rice, tag 4) give two rows,
        // and Phones drops out.
        search(etSearch, "Food, Grocery");
        waitFor("food and grocery offers", hasRows(grid, 2));
        // No seeded offer has the Fashion tag, so the grid empties and tvAlert is shown in its
        // place.
        search(etSearch, "Fashion");
        waitFor("no offers alert", new Callable<Boolean>() {
            public Boolean call() {
                return shown(view.findViewById(R.id.tvAlert));
            }
        });
        // rows() counts 0 both for an empty adapter and for a grid that is not shown.
        assertEquals(0, rows(grid));
        view.findViewById(R.id.tvCancel).performClick();
        waitFor("all offers again", hasRows(grid, 3));
        assertTrue(!shown(view.findViewById(R.id.tvAlert)));

        // Add starts AddLocalOffersActivity with an empty OfferId; the add test shows that such an
        // intent opens the form titled "Add Offer".
        view.findViewById(R.id.tvAdd).performClick();
        Intent add = nextStarted(main);
        assertEquals(AddLocalOffersActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("", add.getStringExtra("OfferId"));
    }

    @Test
    public void addedOfferStandsInTheListOnReturn() throws Exception {
        signIn("9811100003", "2", "Kothrud");
        // This is built with a controller instead of setupActivity so that the test can pause and
        // resume the list after the form closes.
        ActivityController<LocalOffersListActivity> list = Robolectric.buildActivity(LocalOffersListActivity.class).setup();
        final LocalOffersListActivity activity = list.get();
        waitFor("empty list alert", new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity.findViewById(R.id.tvAlert));
            }
        });
        activity.findViewById(R.id.tvAdd).performClick();
        // The form is built from the exact intent that the list started, so it receives the same
        // OfferId extra a real launch would.
        final AddLocalOffersActivity add = Robolectric.buildActivity(AddLocalOffersActivity.class, nextStarted(activity))
                .setup().get();
        assertEquals("Add Offer", text(add.findViewById(R.id.tvTitle)));
        ((EditText) add.findViewById(R.id.etTitle)).setText("Diwali sale");
        ((EditText) add.findViewById(R.id.etAddress)).setText("Karve Road");

        waitFor("tags loaded", new Callable<Boolean>() {
            public Boolean call() {
                // The click is repeated inside the poll until a tag dialog is showing, so an early
                // click that opens nothing does not fail the test.
                add.findViewById(R.id.tvTags).performClick();
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        // Items 1 and 2 are checked. The label reads "Fashion, Food", and the stored Tag_Id later
        // reads "3,1", so Fashion is tag 3 and Food tag 1.
        shadowOf(tags).clickOnItem(1);
        shadowOf(tags).clickOnItem(2);
        press(tags, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fashion, Food", text(add.findViewById(R.id.tvTags)));

        add.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String expiry = inDays(10);
        // expiry is in yyyy-MM-dd form: substring 0–4 is the year, 5–7 the month and 8 onward the
        // day. The month is reduced by one because the picker counts months from 0, so "03"
        // becomes 2.
        date.updateDate(Integer.parseInt(expiry.substring(0, 4)), Integer.parseInt(expiry.substring(5, 7)) - 1,
                Integer.parseInt(expiry.substring(8)));
        press(date, DialogInterface.BUTTON_POSITIVE);
        // The label shows the picked date in the same yyyy-MM-dd text that is checked below as the
        // stored Expired_Date.
        assertEquals(expiry, text(add.findViewById(R.id.tvDate)));

        add.findViewById(R.id.ivOffer).performClick();
        // Item 1 of the image chooser is taken, and pickImage answers the start-for-result it
        // triggered with a PNG file URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickImage(add);
        add.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Offer added");
        assertTrue(add.isFinishing());

        // Pausing and resuming the list makes it load again, so it picks up the offer that the
        // other activity added.
        list.pause().resume();
        final RecyclerView grid = activity.findViewById(R.id.rcLocalOffers);
        waitFor("the new offer", hasRows(grid, 1));
        View row = row(grid, 0);
        assertEquals("Diwali sale", text(row.findViewById(R.id.tvLocalOfferName)));
        assertEquals("Karve Road", text(row.findViewById(R.id.tvLocalOfferLocation)));
        // The user's own offer shows layoutUser, unlike the rows of user "1" in the tab test.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutUser).getVisibility());
        // Querying with an empty User_Id and Tag_Id "1" still finds the offer, because Food (tag
        // 1) is one of its two tags.
        JSONArray ads = call(Services.LOCAL_ADS_LIST, "Category_Id", "2", "User_Id", "", "Tag_Id", "1")
                .getJSONArray("Ads_List");
        assertEquals(1, ads.length());
        assertEquals("3,1", ads.getJSONObject(0).getString("Tag_Id"));
        assertEquals(expiry, ads.getJSONObject(0).getString("Expired_Date"));
    }

    @Test
    public void ownOfferIsEditedFromItsRowAndDeletedAfterTheConfirm() throws Exception {
        String me = signIn("9811100004", "2", "Kothrud");
        // addOffer stores the address as title + " Road", which is why the form later shows "Old
        // title Road"; tag 5 displays as "Services".
        final String id = addOffer(me, "2", "Old title", "5", inDays(4));
        ActivityController<LocalOffersListActivity> list = Robolectric.buildActivity(LocalOffersListActivity.class).setup();
        final RecyclerView grid = list.get().findViewById(R.id.rcLocalOffers);
        waitFor("own offer", hasRows(grid, 1));

        row(grid, 0).findViewById(R.id.ivEdit).performClick();
        Intent editIntent = nextStarted(list.get());
        // The edit intent carries the row's Local_Ad_Id as OfferId, and that makes the form load
        // the offer and title itself "Edit Offer".
        assertEquals(id, editIntent.getStringExtra("OfferId"));
        final AddLocalOffersActivity edit = Robolectric.buildActivity(AddLocalOffersActivity.class, editIntent)
                .setup().get();
        assertEquals("Edit Offer", text(edit.findViewById(R.id.tvTitle)));
        // The fields fill only after the offer loads, so the test polls etTitle before reading the
        // other fields.
        waitFor("form filled", new Callable<Boolean>() {
            public Boolean call() {
                return text(edit.findViewById(R.id.etTitle)).equals("Old title");
            }
        });
        assertEquals("Old title Road", text(edit.findViewById(R.id.etAddress)));
        assertEquals("Services", text(edit.findViewById(R.id.tvTags)));
        assertEquals(inDays(4), text(edit.findViewById(R.id.tvDate)));
        ((EditText) edit.findViewById(R.id.etTitle)).setText("New title");
        edit.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Offer updated");
        assertTrue(edit.isFinishing());

        list.pause().resume();
        waitFor("changed title", new Callable<Boolean>() {
            public Boolean call() {
                return text(row(grid, 0).findViewById(R.id.tvLocalOfferName)).equals("New title");
            }
        });
        // Only the title changed, so the stored tag stays "5": resubmitting the loaded form keeps
        // the loaded tags.
        assertEquals("5", call(Services.LOCAL_ADS_LIST, "Category_Id", "2", "User_Id", me, "Tag_Id", "")
                .getJSONArray("Ads_List").getJSONObject(0).getString("Tag_Id"));

        row(grid, 0).findViewById(R.id.ivDelete).performClick();
        // The delete confirmation is a PopupWindow rather than a dialog, so it is fetched from the
        // application shadow; tvSubmitOk confirms.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.tvSubmitOk).performClick();
        waitFor("row removed", new Callable<Boolean>() {
            public Boolean call() {
                // The poll reads the adapter count directly, not rows(), so a removal counts even
                // when the grid is hidden behind the empty alert.
                return grid.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals(0, call(Services.LOCAL_ADS_LIST, "Category_Id", "2", "User_Id", me, "Tag_Id", "")
                .getJSONArray("Ads_List").length());
    }

    @Test
    public void twoDeletesConfirmedBeforeTheFirstReplyRemoveThoseTwo() throws Exception {
        final String me = signIn("9811100005", "2", "Kothrud");
        // Three offers of the signed-in user, all with tag 5 and the same expiry.
        for (String title : new String[]{"First", "Second", "Third"}) addOffer(me, "2", title, "5", inDays(4));
        final RecyclerView grid = Robolectric.setupActivity(LocalOffersListActivity.class).findViewById(R.id.rcLocalOffers);
        waitFor("three offers", hasRows(grid, 3));
        // The title in row 2 is read rather than assumed, so the final check does not depend on
        // the display order.
        String last = text(row(grid, 2).findViewById(R.id.tvLocalOfferName));
        // Both row views are captured before any delete, and the second is confirmed from its
        // original view after the first has reached the server.
        View top = row(grid, 0), second = row(grid, 1);
        confirmDelete(top);
        // The poll waits on the server's list, not the grid: the first delete is done once only
        // two offers remain stored.
        waitForServer("first delete", () -> call(Services.LOCAL_ADS_LIST, "Category_Id", "2", "User_Id", me, "Tag_Id", "")
                .getJSONArray("Ads_List").length() == 2);
        confirmDelete(second);
        waitFor("two rows gone", hasRows(grid, 1));
        // The surviving row must be the one that was last, so the second confirm removed the row
        // it was opened from.
        assertEquals(last, text(row(grid, 0).findViewById(R.id.tvLocalOfferName)));
    }

    /**
     * Clicks the row's delete icon, then tvSubmitOk in the latest popup window, the one that click
     * just opened.
     */
    private static void confirmDelete(View row) {
        row.findViewById(R.id.ivDelete).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvSubmitOk).performClick();
    }

    @Test
    public void addFormAsksForTitleDateAndImageInTurn() throws Exception {
        signIn("9811100007", "2", "Kothrud");
        // An empty OfferId opens the form for a new offer.
        AddLocalOffersActivity add = Robolectric.buildActivity(AddLocalOffersActivity.class,
                new Intent().putExtra("OfferId", "")).setup().get();
        // Each submit reports the first missing field, in order: title, then expiry date, then
        // image.
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Offer Title", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etTitle)).setText("Sale");
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Select Expiry Date", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tvDate).performClick();
        // Accepting the picker with its preset date is enough to fill tvDate.
        press((DatePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Select Offer Image", ShadowToast.getTextOfLatestToast());
        // None of the three refusals closes the form.
        assertTrue(!add.isFinishing());
    }
}
