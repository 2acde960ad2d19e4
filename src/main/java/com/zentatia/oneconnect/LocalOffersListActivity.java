/*
 * Shows a two-column grid of local offers for the category id saved in shared preferences, fetched
 * by POST and optionally narrowed by tag ids. onCreate wires the views and bottom bar, starts a
 * location client and requests the tag list, and only when that reply arrives does the search box
 * get its suggestions and search action. Every load, whether from onResume, Cancel, a search or
 * the first location fix, goes through getLocalOffers, which rebuilds offerList and sets a fresh
 * adapter. The fields postData, TagIds and Ids are shared between those requests and the search
 * handler, so the last writer wins.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatia.oneconnect.Adapters.LocalOffersAdapter;
import com.zentatia.oneconnect.Adapters.SearchTagAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own connection callback and location listener, so the location client
 * reports connecting and new fixes back into this class.
 */
public class LocalOffersListActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, LocationListener {
    ImageView ivBack;
    TextView tvTitle, tvCancel, tvAlert;
    AutoCompleteTextView etSearch;
    RecyclerView rcLocalOffers;
    /**
     * Rebuilt from scratch on each successful load and handed to a new LocalOffersAdapter; entries
     * are never added to an existing list.
     */
    ArrayList<DataUtils> offerList;
    /**
     * tagList and tagIdList are parallel: index j of one pairs with index j of the other, since
     * getTags appends to both in the same loop. searchResults holds names picked from the
     * dropdown, and Ids collects matched ids during one search.
     */
    ArrayList<String> tagList, tagIdList, searchResults, Ids;
    /**
     * TagIds starts empty and keeps the last joined id string across searches; Category_Id is read
     * once in onCreate and used by every load.
     */
    String searchText, TagIds = "", Category_Id;
    /**
     * Reassigned by each request just before it is sent, so getTags and getLocalOffers each build
     * their own map.
     */
    HashMap<String, String> postData;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Request code passed to startResolutionForResult when the location-settings dialog is shown.
     */
    public final int REQUEST_LOCATION = 10001;
    LatLng latLng;
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_offers_list);
        SharedPrefs pref=new SharedPrefs(this);
        Category_Id=pref.getCat_Id();

        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etSearch = (AutoCompleteTextView) findViewById(R.id.etSearch);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvAlert = (TextView) findViewById(R.id.tvAlert);
        rcLocalOffers = (RecyclerView) findViewById(R.id.rcLocalOffers);

        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter changes
        // content.
        rcLocalOffers.setHasFixedSize(true);
        // Two columns per row.
        rcLocalOffers.setLayoutManager(new GridLayoutManager(LocalOffersListActivity.this, 2));

        setUpBottomView();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the box, which also resets searchResults through the text watcher,
                // then reloads the category with no tag filter.
                etSearch.setText("");
                getLocalOffers(Category_Id,"");
            }
        });

        findViewById(R.id.tvAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LocalOffersListActivity.this, AddLocalOffersActivity.class);
                i.putExtra("OfferId", "");
                startActivity(i);
            }
        });

        // Captured before any typing, so it starts as the empty string; the second text watcher
        // set in getTags keeps it current afterwards.
        searchText = etSearch.getText().toString().trim();
        closeKeyboard();
        // Connecting is asynchronous: location updates are only requested later, in onConnected.
        buildGoogleApiClient();
        // Search is inert until this reply arrives, because the adapter and all search listeners
        // are attached inside its callback.
        getTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed only while connected, but disconnect is called either way.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each load on resume has no tag filter, so an offer added or edited in
        // AddLocalOffersActivity shows on return. It may be issued again from onLocationChanged.
        getLocalOffers(Category_Id, "");
    }

    /**
     * Highlights the Offers tab and sends each other tab to its screen. The Offers tab gets no
     * listener, and only the Bill tab also finishes this activity.
     */
    public void setUpBottomView() {
        LinearLayout home = (LinearLayout) findViewById(R.id.linear_home);
        ImageView ivHome = (ImageView) findViewById(R.id.img_home);
        TextView tvHome = (TextView) findViewById(R.id.txt_home);

        LinearLayout pages = (LinearLayout) findViewById(R.id.linear_pages);
        ImageView ivPages = (ImageView) findViewById(R.id.img_page);
        TextView tvPages = (TextView) findViewById(R.id.txt_page);

        LinearLayout eShop = (LinearLayout) findViewById(R.id.linear_eshop);
        ImageView ivEShop = (ImageView) findViewById(R.id.img_shop);
        TextView tvEShop = (TextView) findViewById(R.id.txt_shop);

        LinearLayout qna = (LinearLayout) findViewById(R.id.linear_qna);
        ImageView ivQNA = (ImageView) findViewById(R.id.img_qna);
        TextView tvQNA = (TextView) findViewById(R.id.txt_qna);

        LinearLayout offers = (LinearLayout) findViewById(R.id.linear_offer);
        ImageView ivOffers = (ImageView) findViewById(R.id.img_offer);
        TextView tvOffers = (TextView) findViewById(R.id.txt_offer);

        LinearLayout bill = (LinearLayout) findViewById(R.id.linear_bill);
        ImageView ivBill = (ImageView) findViewById(R.id.img_bill);
        TextView tvBill = (TextView) findViewById(R.id.txt_bill);

        // Marks Offers as the current tab by colouring its label and swapping in the coloured
        // icon.
        tvOffers.setTextColor(getResources().getColor(R.color.colorPrimary));
        ivOffers.setImageResource(R.drawable.ic_color_offer);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalOffersListActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalOffersListActivity.this, PageListActivity.class);
                intent.putExtra("Subscribe_Pages", "N");
                startActivity(intent);
            }
        });

        eShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalOffersListActivity.this, EShopingActivity.class);
                startActivity(intent);
            }
        });

        qna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalOffersListActivity.this, QuestionActivity.class);
                startActivity(intent);
            }
        });

        bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalOffersListActivity.this, BillBoardActivity.class);
                startActivity(intent);
                // Finishing here means Back from the bill board does not return to this list.
                finish();
            }
        });
    }

    /**
     * Hides the keyboard now, and the window mode keeps it hidden when the window next gains
     * focus.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void getTags() {
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        new MyAsyncTaskPost(this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply must hold a Tags array and each entry must have Tag_Id and
                    // Tag_Name; a missing key throws into the catch below, and the search box is
                    // then left with no adapter or listeners.
                    JSONArray jsonArray = jsonObject.getJSONArray("Tags");
                    // Both lists are recreated together so their indices stay aligned even if tags
                    // are fetched again.
                    tagList = new ArrayList<String>();
                    tagIdList = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String tagId = object.getString("Tag_Id");
                        String tagName = object.getString("Tag_Name");

                        tagList.add(tagName);
                        tagIdList.add(tagId);
                    }

                    searchResults = new ArrayList<String>();
                    SearchTagAdapter adapter = new SearchTagAdapter(
                            LocalOffersListActivity.this, tagList);
                    etSearch.setAdapter(adapter);

                    etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Each pick is appended and the box is rewritten as the whole joined
                            // list, replacing the typed fragment. For example, picking Food and
                            // then Cafe leaves the box as "Food, Cafe", with the cursor moved to
                            // the end.
                            searchResults.add(parent.getItemAtPosition(position).toString());
                            etSearch.setText(TextUtils.join(", ", searchResults));
                            etSearch.setSelection(etSearch.getText().length());
                        }
                    });

                    etSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Once the box is emptied, the pick list restarts, so earlier picks do
                            // not come back on the next selection.
                            if (etSearch.getText().toString().equals("")) {
                                searchResults = new ArrayList<String>();
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    etSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Keeps searchText in step with the trimmed box text on every edit.
                            searchText = etSearch.getText().toString().trim();
                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // The keyboard closes on any editor action, but only the search action is
                    // consumed (true); other actions return false and fall through to default
                    // handling.
                    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                            closeKeyboard();
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                String tag = etSearch.getText().toString().trim();
                                // With commas the text is split on commas plus any surrounding
                                // spaces, so "Food , Cafe" gives Food and Cafe. Each name is
                                // compared to every tagList entry, so a name listed twice adds
                                // each id, and unknown names are skipped. If no name matches,
                                // TagIds is not reassigned and keeps its earlier value.
                                if (tag.contains(",")) {
                                    String[] tagNames = tag.split("\\s*,\\s*");
                                    Ids = new ArrayList<String>();

                                    for (String tagName : tagNames) {
                                        if (tagList.contains(tagName)) {
                                            for (int j = 0; j < tagList.size(); j++) {
                                                if (tagName.equals(tagList.get(j))) {
                                                    Ids.add(tagIdList.get(j));
                                                    // Re-joined after every match, so after the loop it
                                                    // holds all matched ids, for example "3,7".
                                                    TagIds = TextUtils.join(",", Ids);
                                                }
                                            }
                                        }
                                    }
                                    getLocalOffers(Category_Id, TagIds);
                                } else if (tagList.contains(tag)) {
                                    Ids = new ArrayList<String>();
                                    for (int j = 0; j < tagList.size(); j++) {
                                        if (tag.equals(tagList.get(j))) {
                                            Ids.add(tagIdList.get(j));
                                            TagIds = TextUtils.join(",", Ids);
                                        }
                                    }
                                    getLocalOffers(Category_Id, TagIds);
                                } else {
                                    // The text is not a known tag, so the reload reuses TagIds as
                                    // the last search left it, or "" before any search.
                                    getLocalOffers(Category_Id, TagIds);
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Services.TAG_LIST, postData).execute();
    }

    /**
     * The parameters shadow the fields of the same names. The POST carries category, tag ids and
     * the stored user id, and only a reply with Status "1" changes the screen; any other status
     * leaves the grid and alert as they were.
     */
    public void getLocalOffers(final String Category_Id, final String TagIds) {
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Category_Id", Category_Id);
        postData.put("Tag_Id", TagIds);
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        Log.e("postdata", "Category_Id=" + Category_Id + ", Tag_Id=" + TagIds);
        new MyAsyncTaskPost(this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                Log.e("Res", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("Status");
                    if (status.equals("1")) {
                        // Each entry must carry all eleven keys read below. A missing one throws,
                        // and the whole list is dropped without touching the UI.
                        JSONArray array = object.getJSONArray("Ads_List");
                        Log.e("size", "" + array.length());
                        offerList = new ArrayList<DataUtils>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);
                            String Local_Ad_Id = jsonObj.getString("Local_Ad_Id");
                            String cateId = jsonObj.getString("Category_Id");
                            String title = jsonObj.getString("Title");
                            String image = jsonObj.getString("Image");
                            String address = jsonObj.getString("Address");
                            String tags = jsonObj.getString("Tags");
                            String Expired_Date = jsonObj.getString("Expired_Date");
                            String Latitude = jsonObj.getString("Latitude");
                            String Longitude = jsonObj.getString("Longitude");
                            String OfferUser_Id = jsonObj.getString("User_Id");
                            String Offer_Edit = jsonObj.getString("isEdit");

                            DataUtils utils = new DataUtils();
                            utils.setLocal_Ad_Id(Local_Ad_Id);
                            utils.setCategory_Id(cateId);
                            utils.setTitle(title);
                            // Builds the image URL by escaping spaces only: an image value of "my
                            // ad.jpg" becomes LOCAL_ADS_IMG plus "my%20ad.jpg".
                            utils.setImage(Services.LOCAL_ADS_IMG + image.replaceAll(" ", "%20"));
                            utils.setAddress(address);
                            utils.setTags(tags);
                            utils.setExpired_Date(Expired_Date);
                            utils.setLatitude(Latitude);
                            utils.setLongitude(Longitude);
                            utils.setOfferUser_Id(OfferUser_Id);
                            utils.setOffer_Edit(Offer_Edit);

                            offerList.add(utils);
                        }
                        // An empty Ads_List hides the grid and shows tvAlert. Otherwise the grid
                        // is shown and given a new adapter, which also replaces any earlier one.
                        if (offerList.size() != 0) {
                            rcLocalOffers.setVisibility(View.VISIBLE);
                            tvAlert.setVisibility(View.GONE);
                            LocalOffersAdapter adapter = new LocalOffersAdapter(LocalOffersListActivity.this, offerList);
                            rcLocalOffers.setAdapter(adapter);

                        } else {
                            tvAlert.setVisibility(View.VISIBLE);
                            rcLocalOffers.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, Services.LOCAL_ADS_LIST, postData).execute();
    }

    /**
     * Great-circle distance by the spherical law of cosines: the central angle in degrees times 60
     * gives nautical miles, one per arc minute, and times 1.1515 gives statute miles. Example: two
     * points one degree of latitude apart on the same meridian give an angle of 1, so 60 × 1.1515
     * ≈ 69.09 miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        return dist;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Stores the fix and reloads the category without a tag filter, which drops any active search.
     * Updates are then removed, so only the first fix after onConnected triggers a reload.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (marker != null) {
            marker.remove();
        }

        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        getLocalOffers(Category_Id, "");

        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
        Log.e("Latlng", String.valueOf(latLng));
    }

    /**
     * Builds a client with only the location API and this class as connection callback. connect
     * returns at once, and onConnected runs later.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system whether a high-accuracy request (30 s interval, 5 s fastest) can be met. On
     * RESOLUTION_REQUIRED it shows the system dialog under REQUEST_LOCATION; every other status
     * code is ignored.
     */
    private void enableLoc() {

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // Makes the settings dialog offer the switch even when location is already partly
            // enabled.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(LocalOffersListActivity.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Asks for balanced-accuracy updates every second, but only if fine location is already
     * granted. Without that permission no fix arrives, so onLocationChanged never triggers a
     * reload.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Nothing is done on suspension; the fix-driven reload simply waits until updates resume.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
