/*
 * Shows the user's home feed: it loads posts from one of three server endpoints, chosen by the
 * selected tab, turns each JSON post into a DataUtils row and gives the rows, with a parallel list
 * of day labels, to a fresh FeedAdapter. Loads start on first layout, on pull-to-refresh, on a
 * click of MainActivity.layoutRef, on a tab change and on a five-minute timer, and they run
 * through fetchData and callService, which share sel_pos, isFirst, the category ids and the tab
 * and count lists. A first-tab response that carries "Tab" rebuilds both tab strips. Separately,
 * it gets a location fix through Google Play services and posts it, and it loads the user's
 * profile line.
 */
package com.zentatia.oneconnect.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.DrawerAdapter;
import com.zentatia.oneconnect.Adapters.FeedAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.Helpers.WrapContentLinearLayoutManager;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.R;
import com.zentatia.oneconnect.linkpreview.LinkPreviewCallback;
import com.zentatia.oneconnect.linkpreview.SourceContent;
import com.zentatia.oneconnect.linkpreview.TextCrawler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The class-wide suppression covers the anonymous callbacks and the Handler runnable, which as
 * inner classes keep a reference to the fragment while requests or delayed posts are pending.
 */
@SuppressLint("StaticFieldLeak")
public class FeedFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /**
     * User_Follow holds the follow count text from the latest response that carried it.
     * Total_Subscribe_Pages changes only when a callService reply has that key, and it is pasted
     * into the Subscribed Pages tab titles.
     */
    String User_Follow,Total_Subscribe_Pages;

    /**
     * Names the trigger of the latest load ("Tab", "Main_Ref", "Ref", "Ref_first", "Ref_time"); in
     * this class only the log line in callback reads it.
     */
    String type;
    /**
     * rvTab is the clickable tab grid drawn by TabAdapter; tabSubNode is a TabLayout with the same
     * titles, and fetchData reads its text to work out which endpoint a selected index means.
     */
    RecyclerView rvTab;
    TextView tvFollow, tvCount;
    TabLayout tabSubNode;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeFeed;
    /**
     * Static, so other classes can reach the adapter of the visible feed; each handled response
     * replaces it with a new one.
     */
    public static FeedAdapter mAdapter;
    /**
     * dates runs parallel to dataList, with one entry per post; postImages is a scratch list that
     * is rebuilt for each post during parsing.
     */
    ArrayList<String> postImages, dates;
    /**
     * tabs and counts are parallel, with one title and one badge value per tab, and both branches
     * that fill them give the same size (2 or 3); TabAdapter reads both by position.
     */
    ArrayList<String> tabs, counts;
    ArrayList<DataUtils> dataList;
    /**
     * Scratch row reused while parsing; each post gets a new instance before it is added to
     * dataList.
     */
    DataUtils utils;
    /**
     * Post id from the fragment arguments, or "0" when there is none.
     */
    String Post_Id = "0";
    /**
     * Index of the selected tab, where 0 is the first tab; it picks the endpoint in fetchData and
     * decides whether a response rebuilds the tabs.
     */
    int sel_pos = 0;
    /**
     * True from the start of a load until its response is handled, and before the first load ends;
     * tab clicks and the tabSubNode listener start no load while it is set.
     */
    boolean isFirst = true;
    /**
     * Created again by each fetchData call and dismissed in the response's finally block.
     */
    ProgressDialog progressDialog;
    TextView text;
    LinearLayout layout;

    /**
     * Last known coordinates; they stay 0.0 until the first fix, so a load before then sends 0.0
     * for both.
     */
    private double currentLatitude = 0.0, currentLongitude = 0.0;
    /**
     * EasyPermissions.hasPermissions counts as granted only when both entries are granted.
     */
    private static final String[] LOCATION_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int RC_LOCATION_PERM = 111;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Main-thread Handler that runs the periodic refresh; onDestroy clears every pending post on
     * it.
     */
    Handler handler = new Handler();


    /**
     * Ids of the City, Node and Sub Node categories, with their names on the next line, filled
     * from the "Tab" array of a first-tab response. They stay empty until such a response arrives,
     * then persist across later responses, and the ids are sent with POST_LIST_2 requests.
     */
    String Category_Id_C = "", Category_Id_N = "", Category_Id_S = "";
    String Category_Id_C_NM = "", Category_Id_N_NM = "", Category_Id_S_NM = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view, wires every reload trigger and posts the first load; the order below
        // matters because the tab listener and isFirst must be in place before any response adds
        // tabs.
        final View view = inflater.inflate(R.layout.home_feed, container, false);
        getActivity().setTitle("One Connect");
        mRecyclerView = view.findViewById(R.id.rvHomeFeed);
        swipeFeed = view.findViewById(R.id.swipeFeed);
        tabSubNode = view.findViewById(R.id.tabSubNode);
        tvFollow = view.findViewById(R.id.tvFollow);
        tvCount = view.findViewById(R.id.tvCount);
        rvTab = view.findViewById(R.id.rvTab);
        text = view.findViewById(R.id.text);
        layout = view.findViewById(R.id.layout);
        // The fields outlive the view when the fragment's view is recreated, so selection and the
        // loading guard are reset here; isFirst true also keeps the tab listener from loading
        // while tabs are first added.
        sel_pos = 0;
        isFirst = true;

        // Location is asked for before the feed load is posted, but the fix arrives
        // asynchronously, so the first request may still carry 0.0 coordinates.
        checkLocationPermission();
        // fetchUser fetches the token again, and the value returned here is not kept.
        generateFirebase();
        fetchUser();
        tabSubNode.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // sel_pos changes even when isFirst blocks the reload, so adding tabs during a
                // response, which selects the first added tab, sets it back to 0 without sending a
                // request.
                sel_pos = tab.getPosition();
                if (!isFirst)
                    fetchData(true);
                type = "Tab";
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The list's own size does not depend on its items, so adapter changes need not resize the
        // RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        // getArguments() is null when the fragment was made without a bundle; the
        // NullPointerException lands in the catch, so Post_Id falls back to "0" whether the bundle
        // or the key is missing.
        try {
            Post_Id = getArguments().getString("Post_Id");
            if (Post_Id == null)
                Post_Id = "0";
        } catch (Exception e) {
            Post_Id = "0";
            e.printStackTrace();
        }

        // A click on the activity's refresh area reloads the current tab with the progress flag
        // set.
        MainActivity.layoutRef.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "Main_Ref";
                fetchData(true);
            }
        });

        // Pull-to-refresh passes false because the swipe spinner already shows progress.
        swipeFeed.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                type = "Ref";
                fetchData(false);
            }
        });

        // Posting delays the first load until the view is attached, so setRefreshing can show the
        // spinner; the response's finally block turns it off.
        swipeFeed.post(new Runnable() {
            @Override
            public void run() {
                type = "Ref_first";
                swipeFeed.setRefreshing(true);
                fetchData(true);
            }
        });
        // Color scheme of the swipe to refresh bar.
        swipeFeed.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Starts the five-minute refresh chain; its first reload comes after one full period, not
        // at once.
        fetch();

        return view;
    }

    /**
     * requires location permission
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    private void checkLocationPermission() {
        // Without both permissions this does nothing, and the annotation lets EasyPermissions call
        // it again after a grant for RC_LOCATION_PERM. With them, the client is built only once
        // and then reused.
        if (hasLocationPermission()) {

            // Create an instance of GoogleAPIClient.
            if (mGoogleApiClient == null) {

                // The fragment itself receives connect, suspend and failure callbacks;
                // LocationServices.API is the only API added, and it serves both getLastLocation
                // and the update requests.
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            System.out.println(" connectedd ");
            // connect() returns at once and onConnected arrives later on the main thread, so the
            // mLocationRequest built just below is ready before onConnected uses it.
            mGoogleApiClient.connect();
            // Updates requested by onConnected use high accuracy and come every 10 seconds (10 *
            // 1000 ms), never more often than every 2 seconds.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000)
                    .setFastestInterval(2 * 1000);
        }

    }


    /**
     * Return true if the application has been granted Location access
     */
    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(getActivity(), LOCATION_PERMISSION);
    }

    private boolean checkUrl(String input) {
        String regex = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * For a string that passes checkUrl, this fetches a link preview asynchronously. On success it
     * stores the title, description, first image and canonical url as the meta map of dataList row
     * pos and refreshes the adapter. pos must still index the current dataList when the preview
     * returns, because any response that arrives in between replaces the list.
     */
    private void urlFound(final String url, final int pos) {
        if (checkUrl(url)) {

            TextCrawler textCrawler = new TextCrawler();
            textCrawler.makePreview(new LinkPreviewCallback() {
                @Override
                public void onPos(final SourceContent sourceContent, boolean b) {

                    final String title = sourceContent.getTitle();
                    final String desc = sourceContent.getDescription();
                    final String result_url = sourceContent.getCannonicalUrl();
                    List<String> images = sourceContent.getImages();
                    // With no images the img entry stays an empty string.
                    String imageurl = "";
                    if (images.size() != 0) {
                        imageurl = images.get(0);
                    }

                    Log.e("sourceContent", title);
                    Log.e("sourceContent", desc);
                    Log.e("sourceContent", imageurl);
                    Log.e("sourceContent", result_url);

                    // The values logged above are used only when the crawl succeeded; otherwise
                    // the row keeps its existing meta.
                    if (sourceContent.isSuccess()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("title", title);
                        map.put("desc", desc);
                        map.put("img", imageurl);
                        map.put("url", result_url);
                        dataList.get(pos).setPost_Meta(map);
                        // The refresh reaches the screen only if mAdapter was built from this same
                        // dataList.
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onPre() {
                }
            }, url);
        }
    }


    /**
     * Each run reloads the current tab without the progress flag and reposts itself 300000 ms
     * (five minutes) later. The catch keeps an exception thrown by fetchData from breaking the
     * chain, because the repost comes after it.
     */
    public void fetch() {
        runnable = new Runnable() {
            public void run() {
                try {
                    type = "Ref_time";
                    fetchData(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.postDelayed(this, 300000);
            }
        };

        handler.postDelayed(runnable, 300000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop the periodic refresh (every onCreateView posted one)
        handler.removeCallbacksAndMessages(null);
        // Updates are requested only on a connected client, so removal is tried only while
        // connected; disconnect runs in both cases.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Holds the latest periodic refresh task made by fetch().
     */
    Runnable runnable;

    /**
     * Ion-based counterpart of fetchData: it sends the same three endpoint choices as multipart
     * POSTs and hands every response to callback. It compares tab titles without stripping line
     * breaks, so a title such as "Subscribed\n Pages" does not count as the Subscribed Pages tab
     * here.
     */
    public void fetchData1(boolean showProgress) {
        isFirst = true;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading....");
        if (sel_pos == 0) {
            Ion.with(getActivity())
                    .load("POST", Services.POST_LIST)
                    .setMultipartParameter("Accesskey", Services.Accesskey)
                    .setMultipartParameter("User_Id", new SharedPrefs(getActivity()).getUserId())
                    .setMultipartParameter("latitude", String.valueOf(currentLatitude))
                    .setMultipartParameter("longitude", String.valueOf(currentLongitude))
                    .asString()
                    .setCallback(callback);
            tvFollow.setVisibility(View.VISIBLE);
        }

        if ((sel_pos == 1 || sel_pos == 2) && tabSubNode.getTabAt(sel_pos).getText().toString().contains("Subscribed Pages")) {
            Ion.with(getActivity())
                    .load("POST", Services.PAGE_POST_LIST)
                    .setMultipartParameter("Accesskey", Services.Accesskey)
                    .setMultipartParameter("User_Id", new SharedPrefs(getActivity()).getUserId())
                    .asString()
                    .setCallback(callback);
            tvFollow.setVisibility(View.INVISIBLE);
        }

        if (sel_pos == 1 && !tabSubNode.getTabAt(sel_pos).getText().toString().contains("Subscribed Pages")) {
            Ion.with(getActivity())
                    .load("POST", Services.POST_LIST_2)
                    .setMultipartParameter("Accesskey", Services.Accesskey)
                    .setMultipartParameter("User_Id", new SharedPrefs(getActivity()).getUserId())
                    .setMultipartParameter("Category_Id_C", Category_Id_C)
                    .setMultipartParameter("Category_Id_N", Category_Id_N)
                    .setMultipartParameter("Category_Id_S", Category_Id_S)
                    .asString()
                    .setCallback(callback);
            tvFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses a feed response for fetchData1 in the same way as callService, with three
     * differences: it reads User_Follow from every response, it never updates
     * Total_Subscribe_Pages and so uses the value callService last stored, and it does not reset
     * Post_Id after building the adapter. A failed request gives a null result, so the JSONObject
     * constructor throws and only the finally block runs.
     */
    final FutureCallback<String> callback = new FutureCallback<String>() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onCompleted(Exception e, String result) {
            Log.e("res_post", result + "_");
            Log.e("res_post_type", type + "_");

            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("Post");
                dates = new ArrayList<>();

                dataList = new ArrayList<>();

                // getString throws when the key is missing, which stops the whole parse, so every
                // response handled here must carry User_Follow.
                User_Follow = jsonObject.getString("User_Follow");
                tvFollow.setText(User_Follow + "  ");
                System.out.println("User_Follow1" + User_Follow);
                String Read_Status = "0";
                if (jsonObject.has("Read_Status")) {
                    Read_Status = jsonObject.getString("Read_Status");
                }

                String Read_Status_Page = "0";
                if (jsonObject.has("Read_Status_Page")) {
                    Read_Status_Page = jsonObject.getString("Read_Status_Page");
                }


                tvCount.setText(Read_Status);

                // This is the same tab rebuild as in callService below, except that the Subscribed
                // Pages titles here have no line break.
                if (sel_pos == 0) {
                    if (jsonObject.has("Tab")) {
                        JSONArray jArrayTab = jsonObject.getJSONArray("Tab");
                        JSONObject jObjectTab;
                        for (int i = 0; i < jArrayTab.length(); i++) {
                            jObjectTab = jArrayTab.getJSONObject(i);
                            String Key = jObjectTab.getString("Key");
                            String Category_Id = jObjectTab.getString("Category_Id");
                            String Category_Name = jObjectTab.getString("Category_Name");

                            if (Key.equals("City")) {
                                Category_Id_C = Category_Id;
                                Category_Id_C_NM = Category_Name;
                            }

                            if (Key.equals("Node")) {
                                Category_Id_N = Category_Id;
                                Category_Id_N_NM = Category_Name;
                            }

                            if (Key.equals("Sub Node")) {
                                Category_Id_S = Category_Id;
                                Category_Id_S_NM = Category_Name;
                            }

                        }

                        tabSubNode.removeAllTabs();
                        tabs = new ArrayList<>();
                        counts = new ArrayList<>();
                        if (jArrayTab.length() == 3) {
                            tabSubNode.setVisibility(View.VISIBLE);
                            tabSubNode.addTab(tabSubNode.newTab().setText(Category_Id_S_NM + " Internal"));
                            tabSubNode.addTab(tabSubNode.newTab().setText("What’s new in " + Category_Id_N_NM + "?"));
                            tabSubNode.addTab(tabSubNode.newTab().setText("Subscribed Pages(" + Total_Subscribe_Pages + ")"));
                            tabs.add(Category_Id_S_NM + " Internal");
                            tabs.add("What’s new in " + Category_Id_N_NM + "?");
                            tabs.add("Subscribed Pages(" +Total_Subscribe_Pages + ")");
                            counts.add("0");
                            if (Read_Status.equals("0")) {
                                tvCount.setVisibility(View.GONE);
                                counts.add("0");
                            } else {
                                tvCount.setVisibility(View.VISIBLE);
                                counts.add(Read_Status);
                            }
                            counts.add(Read_Status_Page);
                        } else {
                            tabSubNode.setVisibility(View.VISIBLE);
                            tvCount.setVisibility(View.GONE);
                            tabSubNode.addTab(tabSubNode.newTab().setText("What’s new in " + Category_Id_N_NM + "?"));
                            tabSubNode.addTab(tabSubNode.newTab().setText("Subscribed Page(" + tvCount.getText().length() + ")"));
                            tabs.add("What’s new in " + Category_Id_N_NM + "?");
                            tabs.add("Subscribed Pages");
                            counts.add("0");
                            counts.add(Read_Status_Page);
                        }


                        makeTab(0);
                    }
                } else if (sel_pos == 1) {
                    tvCount.setVisibility(View.GONE);
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsnObjPost = jsonArray.getJSONObject(i);

                    String Post_Id = jsnObjPost.getString("Post_Id");
                    String Page_Id = jsnObjPost.getString("Page_Id");
                    String Page_Title = jsnObjPost.getString("Page_Title");
                    String Page_Image = jsnObjPost.getString("Page_Image");
                    String Post_User_Id = jsnObjPost.getString("Post_User_Id");

                    String Category_Name = jsnObjPost.getString("Category_Name");
                    String post_Title = jsnObjPost.getString("Title");
                    String Description = jsnObjPost.getString("Description");
                    String Post_Date = jsnObjPost.getString("Date");
                    String Post_Likes = jsnObjPost.getString("Likes");
                    String Post_Comments = jsnObjPost.getString("Comments");
                    String Post_Like_Status = jsnObjPost.getString("Like_Status");
                    String Video_Url = jsnObjPost.getString("Video_Url");
                    String Full_Date = jsnObjPost.getString("Full_Date");
                    String Post_Views = jsnObjPost.getString("Views");
                    String Post_PDF = jsnObjPost.getString("Pdf_File");
                    String Post_PDF_IMG = jsnObjPost.getString("Pdf_Image");
                    JSONArray jArrayPost_Image = jsnObjPost.getJSONArray("Post_Image");

                    String Post_Meta_Title = jsnObjPost.getString("Meta_Title");
                    String Post_Meta_Image = jsnObjPost.getString("Meta_Image");
                    String Post_Meta_Des = jsnObjPost.getString("Meta_Des");
                    String Post_Meta_Url = jsnObjPost.getString("Meta_Url");

                    String Post_Back_Color = jsnObjPost.getString("Post_Back_Color");

                    String Page_IsVerified = jsnObjPost.getString("Page_IsVerified");

                    postImages = new ArrayList<>();

                    for (int j = 0; j < jArrayPost_Image.length(); j++) {
                        JSONObject jsnPost_Image = jArrayPost_Image.getJSONObject(j);
                        String Post_Image = jsnPost_Image.getString("Post_Image");
                        if (!Post_Image.equals("") || !Post_Image.isEmpty()) {
                            postImages.add(Post_Image);
                        }
                    }

                    // A day already present anywhere earlier in the list gets an empty label, so
                    // only the first post of each day carries the text.
                    if (dates.contains(getDate(Full_Date))) {
                        dates.add("");
                    } else {
                        dates.add(getDate(Full_Date));
                    }

                    utils = new DataUtils();

                    utils.setPage_Id(Page_Id);

                    // A post counts as a poll only when poll_result is a JSON object; only the
                    // first four choices are copied into the option fields.
                    if (jsnObjPost.get("poll_result") instanceof JSONObject) {
                        utils.setPoll(true);

                        JSONObject pollResult = jsnObjPost.getJSONObject("poll_result");

                        String poll_Status = pollResult.getString("Poll_Status");
                        String poll_Ans = pollResult.getString("Choice_Id");
                        JSONArray choices = pollResult.getJSONArray("Main");

                        utils.setGiveAns(poll_Status.equals("N"));
                        utils.setPoll_Ans(poll_Ans);
                        utils.setPoll_Size(choices.length());

                        for (int k = 0; k < choices.length(); k++) {
                            JSONObject choice = choices.getJSONObject(k);

                            String poll = choice.getString("Choice");
                            Integer count = choice.getInt("Total_Choice");

                            if (k == 0) {
                                utils.setPoll_Option1(poll);
                                utils.setTotal_Option1(count);
                            }

                            if (k == 1) {
                                utils.setPoll_Option2(poll);
                                utils.setTotal_Option2(count);
                            }

                            if (k == 2) {
                                utils.setPoll_Option3(poll);
                                utils.setTotal_Option3(count);
                            }

                            if (k == 3) {
                                utils.setPoll_Option4(poll);
                                utils.setTotal_Option4(count);
                            }

                        }

                    } else {
                        utils.setPoll(false);

                        utils.setPoll_Size(0);

                        utils.setGiveAns(false);
                        utils.setPoll_Ans("0");

                    }

                    utils.setPost_Id(Post_Id);
                    utils.setPage_Title(Page_Title);
                    utils.setPage_IsVerified(Page_IsVerified);
                    utils.setPost_User_Id(Post_User_Id);
                    utils.setPage_Images(Services.PAGE_IMAGE_IMG + Page_Image);
                    utils.setPost_Video(Video_Url);
                    utils.setPost_Category_Name(Category_Name.equals("null") ? "User" : Category_Name);
                    utils.setPost_Title(post_Title);
                    utils.setPostImages(postImages);
                    utils.setPost_Description(Description);
                    utils.setPost_Date(Post_Date);
                    utils.setPost_Likes(Post_Likes);
                    utils.setPost_Comments(Post_Comments);
                    utils.setPost_Like_Status(Post_Like_Status);
                    utils.setPost_Views(Post_Views);
                    utils.setPost_PDF(Post_PDF);
                    utils.setPost_PDF_IMG(Post_PDF_IMG);
                    utils.setPageInfoShow(!Page_Title.equals(""));
                    utils.setPostEdit(false);


                    HashMap<String, String> map = new HashMap<>();
                    if (!Post_Meta_Title.equals("")) {
                        map.put("title", Post_Meta_Title);
                        map.put("desc", Post_Meta_Des);
                        map.put("img", Post_Meta_Image);
                        map.put("url", Post_Meta_Url);
                    }
                    utils.setPost_Meta(map);
                    utils.setPagePost(!Page_Title.equals(""));
                    utils.setPost_Back_Color(Post_Back_Color);

                    dataList.add(utils);
                }

                //adapter
                mAdapter = new FeedAdapter(getActivity(), dataList, dates, Post_Id, FeedFragment.this);
                mRecyclerView.setAdapter(mAdapter);

                if (dataList.isEmpty())
                    Toast.makeText(getActivity(), "No Post Found", Toast.LENGTH_LONG).show();

            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                // This runs after success and after any parse error alike, so the spinner always
                // stops and tab clicks work again.
                progressDialog.dismiss();
                swipeFeed.setRefreshing(false);
                isFirst = false;
                DrawerAdapter mDrawerAdapter = new DrawerAdapter(getActivity(), new SharedPrefs(getActivity()).getCat_Name());
                MainActivity.mRecyclerView.setAdapter(mDrawerAdapter);
            }

        }
    };


    /**
     * Sends at most one request per call. Index 0 goes to POST_LIST with the coordinates, index 1
     * or 2 whose tabSubNode title reads Subscribed Pages goes to PAGE_POST_LIST, and index 1 with
     * any other title goes to POST_LIST_2 with the three category ids. So with three tabs 1 maps
     * to POST_LIST_2 and 2 to PAGE_POST_LIST, and with two tabs 1 maps to PAGE_POST_LIST. Any
     * other combination sends nothing.
     */
    public void fetchData(boolean showProgress) {
        // isFirst stays true until this request's response is handled. Tab strip taps made
        // meanwhile are ignored; tabSubNode changes update sel_pos but do not start another load.
        isFirst = true;
        // Each call replaces the dialog, and the response's finally block dismisses whichever
        // dialog is current at that moment.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading....");

        // One map serves whichever branch runs; the three conditions exclude each other, so
        // parameters from different endpoints never mix.
        HashMap<String, String> postData = new HashMap<>();
        if (sel_pos == 0) {
            tvFollow.setVisibility(View.VISIBLE);
            postData.put("Accesskey", Services.Accesskey);
            postData.put("User_Id", new SharedPrefs(getActivity()).getUserId());
            postData.put("latitude", String.valueOf(currentLatitude));
            postData.put("longitude", String.valueOf(currentLongitude));

            callService(showProgress, Services.POST_LIST, postData);
        }

        // tab titles may contain a line break ("Subscribed\n Pages")
        if ((sel_pos == 1 || sel_pos == 2) && tabSubNode.getTabAt(sel_pos).getText().toString().replace("\n", "").contains("Subscribed Pages")) {
            postData.put("Accesskey", Services.Accesskey);
            postData.put("User_Id", new SharedPrefs(getActivity()).getUserId());

            callService(showProgress, Services.PAGE_POST_LIST, postData);
        }

        if (sel_pos == 1 && !tabSubNode.getTabAt(sel_pos).getText().toString().replace("\n", "").contains("Subscribed Pages")) {
            tvFollow.setVisibility(View.VISIBLE);
            postData.put("Accesskey", Services.Accesskey);
            postData.put("User_Id", new SharedPrefs(getActivity()).getUserId());
            postData.put("Category_Id_C", Category_Id_C);
            postData.put("Category_Id_N", Category_Id_N);
            postData.put("Category_Id_S", Category_Id_S);

            callService(showProgress, Services.POST_LIST_2, postData);
        }
    }

    /**
     * Sends the POST through MyAsyncTaskPost, passing showProgress on, and parses the reply in
     * MyAsyncInterfaceMethod. Parsing replaces dates and dataList, updates the follow and unread
     * counters, rebuilds the tabs when a first-tab reply includes "Tab", builds one DataUtils per
     * post and installs a new FeedAdapter. A JSON error stops the rest of the parse and leaves the
     * previous adapter on screen; the finally block runs in every case.
     */
    private void callService(boolean showProgress, String url, HashMap<String, String> postData) {
        new MyAsyncTaskPost(getContext(), new MyAsyncInterface() {
            @SuppressLint("SetTextI18n")
            @Override
            public void MyAsyncInterfaceMethod(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // This is read before the tabs are rebuilt below so that their titles show
                    // this reply's count; when the key is absent, the previous value stays.
                    if (jsonObject.has("Total_Subscribe_Pages"))
                        Total_Subscribe_Pages=jsonObject.getString("Total_Subscribe_Pages");
                    JSONArray jsonArray = jsonObject.getJSONArray("Post");
                    dates = new ArrayList<>();

                    dataList = new ArrayList<>();

                    // User_Follow is read only from the POST_LIST reply; for other endpoints
                    // tvFollow keeps its last text.
                    if (url.equalsIgnoreCase(Services.POST_LIST)) {
                        User_Follow = jsonObject.getString("User_Follow");
                        tvFollow.setText(User_Follow + " ");
                    }
                    System.out.println("User_Follow1" + User_Follow);

                    // A missing badge value defaults to "0", which hides the badge.
                    String Read_Status = "0";
                    if (jsonObject.has("Read_Status")) {
                        Read_Status = jsonObject.getString("Read_Status");
                    }

                    String Read_Status_Page = "0";
                    if (jsonObject.has("Read_Status_Page")) {
                        Read_Status_Page = jsonObject.getString("Read_Status_Page");
                    }

                    tvCount.setText(Read_Status);

                    // Tabs are rebuilt only from a first-tab reply; replies for other tabs leave
                    // the tab strips and category ids as they are.
                    if (sel_pos == 0) {
                        if (jsonObject.has("Tab")) {
                            JSONArray jArrayTab = jsonObject.getJSONArray("Tab");
                            JSONObject jObjectTab;
                            // Each Tab entry fills the id and name for its Key; an unknown key is
                            // ignored, and for a repeated key the last entry wins.
                            for (int i = 0; i < jArrayTab.length(); i++) {
                                jObjectTab = jArrayTab.getJSONObject(i);
                                String Key = jObjectTab.getString("Key");
                                String Category_Id = jObjectTab.getString("Category_Id");
                                String Category_Name = jObjectTab.getString("Category_Name");

                                if (Key.equals("City")) {
                                    Category_Id_C = Category_Id;
                                    Category_Id_C_NM = Category_Name;
                                }

                                if (Key.equals("Node")) {
                                    Category_Id_N = Category_Id;
                                    Category_Id_N_NM = Category_Name;
                                }

                                if (Key.equals("Sub Node")) {
                                    Category_Id_S = Category_Id;
                                    Category_Id_S_NM = Category_Name;
                                }

                            }

                            // Re-adding tabs selects the first one added, which fires
                            // onTabSelected while isFirst is still true, so it only sets sel_pos
                            // to 0 and starts no load.
                            tabSubNode.removeAllTabs();
                            tabs = new ArrayList<>();
                            counts = new ArrayList<>();

                            // Example: three Tab entries with Read_Status "4" and Read_Status_Page
                            // "2" give the titles Sub Node name + " Internal", "What’s new in " +
                            // Node name + "?" and Subscribed Pages with its count, plus counts
                            // ["0", "4", "2"]. Badges then show on the second and third tab, and
                            // tvCount shows 4.
                            if (jArrayTab.length() == 3) {
                                tabSubNode.setVisibility(View.VISIBLE);
                                tabSubNode.addTab(tabSubNode.newTab().setText(Category_Id_S_NM + " Internal"));
                                tabSubNode.addTab(tabSubNode.newTab().setText("What’s new in " + Category_Id_N_NM + "?"));
                                tabSubNode.addTab(tabSubNode.newTab().setText("Subscribed\n Pages ("+ Total_Subscribe_Pages + ")"));
                                tabs.add(Category_Id_S_NM + " Internal");
                                tabs.add("What’s new in " + Category_Id_N_NM + "?");
                                tabs.add("Subscribed\n Pages (" + Total_Subscribe_Pages + ")");
                                counts.add("0");
                                if (Read_Status.equals("0")) {
                                    tvCount.setVisibility(View.GONE);
                                    counts.add("0");
                                } else {
                                    tvCount.setVisibility(View.VISIBLE);
                                    counts.add(Read_Status);
                                }
                                counts.add(Read_Status_Page);
                            } else {
                                // Any other entry count gives two tabs, the node feed and
                                // Subscribed Pages, with counts ["0", Read_Status_Page]; tvCount
                                // is hidden because neither tab carries Read_Status.
                                tabSubNode.setVisibility(View.VISIBLE);
                                tvCount.setVisibility(View.GONE);
                                tabSubNode.addTab(tabSubNode.newTab().setText("What’s new in " + Category_Id_N_NM + "?"));
                                tabSubNode.addTab(tabSubNode.newTab().setText("Subscribed Pages(" + Total_Subscribe_Pages + ")"));
                                tabs.add("What’s new in " + Category_Id_N_NM + "?");
                                tabs.add("Subscribed\n Pages ("  + Total_Subscribe_Pages + ")");
                                counts.add("0");
                                counts.add(Read_Status_Page);
                            }


                            // isFirst is still true here, so makeTab only redraws the grid with
                            // tab 0 selected and does not start another load.
                            makeTab(0);

                        }
                    } else if (sel_pos == 1) {
                        // A second-tab reply hides tvCount; a third-tab reply leaves its
                        // visibility as it was.
                        tvCount.setVisibility(View.GONE);
                    }

                    // Every key read in this loop is required: a missing one throws and drops the
                    // whole response, not just that post.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsnObjPost = jsonArray.getJSONObject(i);

                        // This local shadows the Post_Id field. The FeedAdapter built after the
                        // loop receives the field, which comes from the fragment arguments, not
                        // the last post's id; only the first list gets it.
                        String Post_Id = jsnObjPost.getString("Post_Id");
                        String Page_Id = jsnObjPost.getString("Page_Id");
                        String Page_Title = jsnObjPost.getString("Page_Title");
                        String Page_Image = jsnObjPost.getString("Page_Image");
                        String Post_User_Id = jsnObjPost.getString("Post_User_Id");

                        String Category_Name = jsnObjPost.getString("Category_Name");
                        String post_Title = jsnObjPost.getString("Title");
                        String Description = jsnObjPost.getString("Description");
                        String Post_Date = jsnObjPost.getString("Date");
                        String Post_Likes = jsnObjPost.getString("Likes");
                        String Post_Comments = jsnObjPost.getString("Comments");
                        String Post_Like_Status = jsnObjPost.getString("Like_Status");
                        String Video_Url = jsnObjPost.getString("Video_Url");
                        String Full_Date = jsnObjPost.getString("Full_Date");
                        String Post_Views = jsnObjPost.getString("Views");
                        String Post_PDF = jsnObjPost.getString("Pdf_File");
                        String Post_PDF_IMG = jsnObjPost.getString("Pdf_Image");
                        JSONArray jArrayPost_Image = jsnObjPost.getJSONArray("Post_Image");

                        String Post_Meta_Title = jsnObjPost.getString("Meta_Title");
                        String Post_Meta_Image = jsnObjPost.getString("Meta_Image");
                        String Post_Meta_Des = jsnObjPost.getString("Meta_Des");
                        String Post_Meta_Url = jsnObjPost.getString("Meta_Url");

                        String Post_Back_Color = jsnObjPost.getString("Post_Back_Color");

                        String Page_IsVerified = jsnObjPost.getString("Page_IsVerified");

                        postImages = new ArrayList<>();

                        // Every non-empty image name is kept and empty entries are dropped, so a
                        // post may end with no images.
                        for (int j = 0; j < jArrayPost_Image.length(); j++) {
                            JSONObject jsnPost_Image = jArrayPost_Image.getJSONObject(j);
                            String Post_Image = jsnPost_Image.getString("Post_Image");
                            if (!Post_Image.equals("") || !Post_Image.isEmpty()) {
                                postImages.add(Post_Image);
                            }
                        }

                        // getDate turns Full_Date into a day label. A label already seen earlier
                        // becomes "" for this post, so of three posts on the same day only the
                        // first keeps it, and positions stay aligned with dataList. An unparsable
                        // date also gives "".
                        if (dates.contains(getDate(Full_Date))) {
                            dates.add("");
                        } else {
                            dates.add(getDate(Full_Date));
                        }

                        utils = new DataUtils();

                        utils.setPage_Id(Page_Id);

                        // Any other poll_result value, such as an array or a string, makes a plain
                        // post; the key must still be present, because get throws when it is
                        // missing.
                        if (jsnObjPost.get("poll_result") instanceof JSONObject) {
                            utils.setPoll(true);

                            JSONObject pollResult = jsnObjPost.getJSONObject("poll_result");

                            String poll_Status = pollResult.getString("Poll_Status");
                            String poll_Ans = pollResult.getString("Choice_Id");
                            JSONArray choices = pollResult.getJSONArray("Main");

                            // Poll_Status "N" marks a poll the user may still answer; Choice_Id is
                            // the choice they recorded.
                            utils.setGiveAns(poll_Status.equals("N"));
                            utils.setPoll_Ans(poll_Ans);
                            // Poll_Size is the full number of choices, but only the first four
                            // reach the option fields below.
                            utils.setPoll_Size(choices.length());
                            System.out.println("Poll results" + pollResult);
                            for (int k = 0; k < choices.length(); k++) {
                                JSONObject choice = choices.getJSONObject(k);

                                String poll = choice.getString("Choice");
                                Integer count = choice.getInt("Total_Choice");

                                if (k == 0) {
                                    utils.setPoll_Option1(poll);
                                    utils.setTotal_Option1(count);
                                }

                                if (k == 1) {
                                    utils.setPoll_Option2(poll);
                                    utils.setTotal_Option2(count);
                                }

                                if (k == 2) {
                                    utils.setPoll_Option3(poll);
                                    utils.setTotal_Option3(count);
                                }

                                if (k == 3) {
                                    utils.setPoll_Option4(poll);
                                    utils.setTotal_Option4(count);
                                }

                            }

                        } else {
                            utils.setPoll(false);

                            utils.setPoll_Size(0);

                            utils.setGiveAns(false);
                            utils.setPoll_Ans("0");

                        }

                        utils.setPost_Id(Post_Id);
                        utils.setPage_Title(Page_Title);
                        utils.setPage_IsVerified(Page_IsVerified);
                        utils.setPost_User_Id(Post_User_Id);
                        // The reply gives a bare image name, and the PAGE_IMAGE_IMG prefix makes
                        // the full image address.
                        utils.setPage_Images(Services.PAGE_IMAGE_IMG + Page_Image);
                        utils.setPost_Video(Video_Url);
                        // A JSON null read through getString comes back as the text "null", which
                        // is shown as the "User" category.
                        utils.setPost_Category_Name(Category_Name.equals("null") ? "User" : Category_Name);
                        utils.setPost_Title(post_Title);
                        utils.setPostImages(postImages);
                        utils.setPost_Description(Description);
                        utils.setPost_Date(Post_Date);
                        utils.setPost_Likes(Post_Likes);
                        utils.setPost_Comments(Post_Comments);
                        utils.setPost_Like_Status(Post_Like_Status);
                        utils.setPost_Views(Post_Views);
                        utils.setPost_PDF(Post_PDF);
                        utils.setPost_PDF_IMG(Post_PDF_IMG);
                        // A non-empty Page_Title marks the post as a page post, both for showing
                        // page info and for the page-post flag.
                        utils.setPageInfoShow(!Page_Title.equals(""));
                        utils.setPostEdit(false);


                        // Without a Meta_Title the row gets an empty map rather than null, and
                        // urlFound may fill it later.
                        HashMap<String, String> map = new HashMap<>();
                        if (!Post_Meta_Title.equals("")) {
                            map.put("title", Post_Meta_Title);
                            map.put("desc", Post_Meta_Des);
                            map.put("img", Post_Meta_Image);
                            map.put("url", Post_Meta_Url);
                        }
                        utils.setPost_Meta(map);
                        utils.setPagePost(!Page_Title.equals(""));
                        utils.setPost_Back_Color(Post_Back_Color);

                        dataList.add(utils);
                    }

                    //adapter
                    mAdapter = new FeedAdapter(getActivity(), dataList, dates, Post_Id, FeedFragment.this);
                    Post_Id = "0";
                    mRecyclerView.setAdapter(mAdapter);

                    if (dataList.isEmpty())
                        Toast.makeText(getActivity(), "No Post Found", Toast.LENGTH_LONG).show();

                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    // This runs after success or any parse error: it closes the dialog, stops the
                    // swipe spinner, clears isFirst so the tabs respond again, and rebuilds
                    // MainActivity's drawer from the category name in SharedPrefs.
                    progressDialog.dismiss();
                    swipeFeed.setRefreshing(false);
                    isFirst = false;
                    System.out.println(" inside finally is first value is " + isFirst);
                    DrawerAdapter mDrawerAdapter = new DrawerAdapter(getActivity(), new SharedPrefs(getActivity()).getCat_Name());
                    MainActivity.mRecyclerView.setAdapter(mDrawerAdapter);

                }
            }
        }, url, postData, showProgress).execute();
    }

    /**
     * Parses "yyyy-MM-dd hh:mm:ss" with English month names and reformats it as dd-MMM-yyyy,
     * dropping the time, so month 03 becomes Mar. On a parse failure it prints the stack trace and
     * returns "".
     */
    public String getDate(String date) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            return formatter.format(df.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * onConnected can only come from the client built in checkLocationPermission after both
     * permissions were found, which is why the missing-permission lint check is suppressed.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(@Nullable Bundle bundle) {

        // getLastLocation returns null when no fix is cached. In that case updates are requested
        // with mLocationRequest, and onLocationChanged stores later fixes without sending them.
        // With a cached fix, the coordinates are stored and sent at once through addNewLatLong.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            currentLatitude = mLastLocation.getLatitude();
            currentLongitude = mLastLocation.getLongitude();


            System.out.println("my lat long is " + currentLatitude + " " + currentLongitude);
            addNewLatLong();
        }
    }

    /**
     * No action: updates are neither re-requested nor removed on suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        System.out.println("connection fFailed");
    }

    /**
     * Stores each update for the next first-tab request; it neither informs the server nor reloads
     * the feed.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        System.out.println("my lat long change is " + currentLatitude + " " + currentLongitude);
    }

    /**
     * Sends the coordinates as a POST_LIST request, with the same endpoint and parameters as a
     * first-tab feed load; the reply is only printed and never reaches the feed.
     */
    public void addNewLatLong() {
        HashMap<String, String> user_lat_long = new HashMap<>();
        user_lat_long.put("Accesskey", Services.Accesskey);
        user_lat_long.put("User_Id", new SharedPrefs(getActivity()).getUserId());
        user_lat_long.put("latitude", String.valueOf(currentLatitude));
        user_lat_long.put("longitude", String.valueOf(currentLongitude));
        new MyAsyncTaskPost(getContext(), new MyAsyncInterface() {
            @SuppressLint("SetTextI18n")
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                System.out.println(" api called result is " + result);
            }
        }, Services.POST_LIST, user_lat_long, true).execute();
    }

    /**
     * Rebuilds the tab grid with one column per tab (three or two), selects pos and reloads for it
     * when no load is pending. It is called from a response with pos 0 while isFirst is still
     * true, and from a TabAdapter click after loading has finished.
     */
    public void makeTab(int pos) {
        rvTab.setHasFixedSize(true);
        System.out.println(" is first value " + isFirst);
        if (tabs.size() == 3)
            rvTab.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        else
            rvTab.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        TabAdapter adapter = new TabAdapter(getContext());

        rvTab.setAdapter(adapter);
        rvTab.smoothScrollToPosition(pos);
        // sel_pos is set before fetchData so that the request matches the tab just chosen.
        sel_pos = pos;

        if (!isFirst)
            fetchData(true);
        type = "Tab";


    }

    /**
     * Draws one cell per entry in counts, titled from tabs at the same position. Both lists belong
     * to the fragment and are replaced when the tabs are rebuilt, which is why makeTab creates the
     * adapter again each time.
     */
    public class TabAdapter extends RecyclerView.Adapter<TabAdapter.MyViewHolder> {
        private Context context;

        TabAdapter(Context context) {
            this.context = context;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public TabAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view

            View row = LayoutInflater.from(context).inflate(R.layout.tab_item1, parent, false);

            return new MyViewHolder(row);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // - get element from your data set at this position
            // - replace the contents of the view with that element

            holder.tvTab.setText(tabs.get(position));

            // The cell at sel_pos gets the dark background and the selection marker; every other
            // cell gets gray and no marker.
            if (sel_pos == position) {
                holder.layoutTab.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.tvTabSel.setVisibility(View.VISIBLE);
            } else {
                holder.layoutTab.setBackgroundColor(context.getResources().getColor(R.color.gray3));
                holder.tvTabSel.setVisibility(View.GONE);
            }

            holder.layoutTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected, or any tab while a load runs,
                    // neither reloads nor clears its badge.
                    if (sel_pos != position && !isFirst) {
                        // Clearing the badge before makeTab works because makeTab builds a new
                        // adapter that reads counts again.
                        counts.set(position, "0");
                        makeTab(position);
                    }
                }
            });

            // The badge is hidden when its value is "0", which always holds for the first tab as
            // built.
            holder.tvTabCount.setVisibility((counts.get(position).equals("0") ? View.GONE : View.VISIBLE));
            holder.tvTabCount.setText(counts.get(position));
        }

        @Override
        public int getItemCount() {
            // counts and tabs always have the same size, so either gives the tab count.
            return counts.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * layoutTab takes the click and the background colour, tvTabSel is the selection
             * marker and tvTabCount is the badge.
             */
            FrameLayout layoutTab;
            TextView tvTab, tvTabSel, tvTabCount;

            public MyViewHolder(View view) {
                super(view);

                layoutTab = view.findViewById(R.id.layoutTab);
                tvTabSel = view.findViewById(R.id.tvTabSel);
                tvTab = view.findViewById(R.id.tvTab);
                tvTabCount = view.findViewById(R.id.tvTabCount);

            }
        }
    }

    /**
     * Returns the Firebase instance id token for the app initialised from the activity, or "" when
     * initialisation or the token call throws. getToken returns null while no token has been
     * generated, and that null is passed back to the caller.
     */
    public String generateFirebase() {
        String token = "";
        try {
            token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(getActivity())).getToken();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Posts the user id and device token to SHOW_PROFILE. When Status is "1", it shows the profile
     * line as the parent category, an arrow, a line break and then name(code). A failed request
     * gives a null result, so the constructor throws and the catch leaves the views as they were.
     */
    public void fetchUser() {
        Ion.with(getActivity())
                .load("POST", Services.SHOW_PROFILE)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Device_Key", generateFirebase())
                .setMultipartParameter("User_Id", new SharedPrefs(getActivity()).getUserId())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {
                            JSONObject jsonObjectBase = new JSONObject(result);

                            if (jsonObjectBase.getString("Status").equals("1")) {


                                // layout is shown before the fields are read, so it stays visible
                                // even when a field is missing and text keeps its old value.
                                layout.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = jsonObjectBase.getJSONObject("User_Data");

                                // these fields must be present; a missing one aborts the update
                                jsonObject.getString("First_Name");
                                jsonObject.getString("Last_Name");
                                jsonObject.getString("Gender");
                                jsonObject.getString("User_Image");
                                jsonObject.getString("Mobile_No");
                                jsonObject.getString("Dob");
                                jsonObject.getString("User_Email");
                                jsonObject.getString("Occupation");
                                String Category_Name = jsonObject.getString("Category_Name");
                                String Category_Code = jsonObject.getString("Category_Code");
                                String Parent_Category_Name = jsonObject.getString("Parent_Category_Name");
                                System.out.println("New Data" + Parent_Category_Name + " -> " + Category_Name + " - " + Category_Code);
                                // Example: parent "A", category "B" and code "7" show as "A -> "
                                // on one line and "B(7)" on the next.
                                text.setText(Parent_Category_Name + " -> " + "\n" + Category_Name + "(" + Category_Code + ")");
                            }
                        } catch (Exception ea) {
                            ea.printStackTrace();
                        }
                    }
                });

    }

}
