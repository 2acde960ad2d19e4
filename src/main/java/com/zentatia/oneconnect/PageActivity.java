/*
 * Shows one page, chosen by the Page_Id intent extra. It fetches the page's details and posts from
 * the server, then fills a header with an image carousel, three tab sections (posts, about,
 * contact) and a feed list. Subscription state lives in the Subscribe and s_count fields. getPage
 * sets them, makeSubscribe adjusts them, and makeSub draws the button from Subscribe, so makeSub
 * only makes sense once Subscribe is set. Subscribing goes ahead only when the page's node matches
 * the user's stored category; otherwise the user is asked to switch node through changeNode, which
 * then refreshes stored profile values with fetchUser. Sharing builds a deep link, asks the server
 * to turn it into a share link, and then opens the system share sheet.
 */
package com.zentatia.oneconnect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.FeedAdapter;
import com.zentatia.oneconnect.Adapters.PhotoPagerAdapter;
import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.CircleIndicator;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.PermissionCheck2;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the many setText calls that build labels by concatenating counts.
 * The fields below hold page state that the async response callbacks read and write after onCreate
 * has returned.
 */
@SuppressLint("SetTextI18n")
public class PageActivity extends AppCompatActivity {
    /**
     * These three fields are used only by changeNode, which fills the map and the callback and
     * then starts the task.
     */
    MyAsyncTaskPost myAsyncTaskPost;
    HashMap<String, String> postData;
    MyAsyncInterface myAsyncInterface;
    ImageView ivMore, ivPage, ivCall, ivVerify;
    ViewPager viewPager;
    CircleIndicator indicator;
    TabLayout tabLayout;
    /**
     * makeTab toggles layoutPost, layoutAbout and layoutContact so that exactly one is visible.
     * getPage shows either layoutMy or layoutYour, depending on whether the current user owns the
     * page.
     */
    LinearLayout layoutPost, layoutAbout, layoutContact, layoutYour, layoutMy;
    RecyclerView rvHomeFeed;
    TextView tvTitle, tvEmail, tvWeb, tvName, tvAbout, tvPageName, tvMobile,tvSubscribe;
    Button btnSubscribe;
    /**
     * The page to show. It is sent with every page, subscribe and report request, and it is
     * forwarded to NewPostActivity, AddPageActivity and the share link.
     */
    String Page_Id;
    /**
     * Subscriber count parsed from the page response. After a subscribe response it is moved by
     * one locally rather than fetched again, so it can drift from the server until the page is
     * reloaded.
     */
    int s_count;
    /**
     * "1" when subscribed and "0" when not, as last reported by the server. It stays null until
     * getPage or a subscribe response sets it, which is why later checks compare with
     * "1".equals(Subscribe).
     */
    String Subscribe;
    /**
     * The node the page belongs to. The subscribe button compares it with the user's stored
     * category id to decide between subscribing and offering a node change.
     */
    String server_catid;
    /**
     * "Y" puts the subscriber count into the button and owner labels. It is kept as a field
     * because the subscribe callback redraws those labels later.
     */
    String IsShow;
    String url;
    String share_link;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        Page_Id = getIntent().getStringExtra("Page_Id");
        // server_catid is the page's node from a deep link. In-app openers pass "" (or nothing),
        // which means the user's own node.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("server_catid"))) { //Checking for Empty or not.
            server_catid = getIntent().getStringExtra("server_catid");
        } else {
            // Falling back to the stored id makes the subscribe check in the button handler pass.
            // For example, if the stored id is "12" and no extra was given, server_catid becomes
            // "12", and a click compares "12" with "12" and subscribes directly.
            server_catid = new SharedPrefs(this).getCat_Id();
        }
        tvTitle = findViewById(R.id.tvTitle);
        tabLayout = findViewById(R.id.tabLayout);

        layoutPost = findViewById(R.id.layoutPost);
        layoutAbout = findViewById(R.id.layoutAbout);
        layoutContact = findViewById(R.id.layoutContact);

        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);
        ivMore = findViewById(R.id.ivMore);
        btnSubscribe = findViewById(R.id.btnSubscribe);
        tvEmail = findViewById(R.id.tvEmail);
        tvWeb = findViewById(R.id.tvWeb);
        tvName = findViewById(R.id.tvName);
        tvAbout = findViewById(R.id.tvAbout);

        rvHomeFeed = findViewById(R.id.rvHomeFeed);
        tvPageName = findViewById(R.id.tvPageName);
        layoutYour = findViewById(R.id.layoutYour);
        layoutMy = findViewById(R.id.layoutMy);
        ivPage = findViewById(R.id.ivPage);

        tvMobile = findViewById(R.id.tvMobile);
        ivCall = findViewById(R.id.ivCall);

        ivVerify = findViewById(R.id.ivVerify);
        tvSubscribe = findViewById(R.id.tvSubscribe);

        // The verification badge image is loaded from the server's page image base, with the
        // bundled ic_correct drawable as a thumbnail while it loads. Whether the badge is shown at
        // all is decided later from the page response.
        Glide.with(this)
                .load(Services.PAGE_IMAGE_IMG + "verify.png")
                .thumbnail(Glide.with(this)
                        .load(R.drawable.ic_correct))
                .into(ivVerify);


        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deep link carries the page id together with the category id and name
                // currently stored for the user, each encoded as a query value.
                url = Uri.parse("oneconnect://links.example/pages").buildUpon()
                        .appendQueryParameter("page_id", Page_Id)
                        .appendQueryParameter("category_id", new SharedPrefs(PageActivity.this).getCat_Id())
                        .appendQueryParameter("category_name", new SharedPrefs(PageActivity.this).getCat_Name())
                        .toString();
                System.out.println("my url " + url);
                // The request is asynchronous, so the share chooser appears only when the server
                // answers. If it never answers, nothing visible happens.
                generateShareLink(url);
            }
        });


        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter content
        // changes.
        rvHomeFeed.setHasFixedSize(true);
        rvHomeFeed.setLayoutManager(new LinearLayoutManager(this));
        rvHomeFeed.setNestedScrollingEnabled(false);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tab positions 0, 1 and 2 are exactly the values makeTab branches on. Adding or
        // reordering tabs changes which section each tab opens.
        tabLayout.addTab(tabLayout.newTab().setText("Post"));//0
        tabLayout.addTab(tabLayout.newTab().setText("About"));//1
        tabLayout.addTab(tabLayout.newTab().setText("Contact Info"));//2
        // Only a change of selection switches sections, and reselecting the current tab does
        // nothing. The listener is attached after the tabs are added, so it does not fire for the
        // first tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                makeTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Because no selection callback fires for the initial tab, the Post section is shown
        // explicitly so that the visible section matches the selected tab.
        makeTab(0);
        // Starts the page fetch. Every header, tab and feed view stays as the layout defined it
        // until the response arrives.
        getPage();
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the page's node is the user's current node, the request goes ahead.
                // Otherwise the user must first agree to move to that node; even after a
                // successful change, subscribing still needs another tap.
                if (server_catid.equalsIgnoreCase(new SharedPrefs(PageActivity.this).getCat_Id())) {
                    // The connectivity check is made only on this path. The unsubscribe entry in
                    // the bottom sheet calls makeSubscribe without it.
                    if (Services.isConnectingToInternet(PageActivity.this)) {
                        makeSubscribe();
                    } else {
                        Toast.makeText(PageActivity.this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showAlert(server_catid);
                }
            }
        });
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBottom();
            }
        });
        findViewById(R.id.layoutCPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PageActivity.this, NewPostActivity.class);
                intent.putExtra("Page_Id", Page_Id);
                // The title is read from the screen at click time. If the page response has not
                // arrived yet, this is whatever the view currently shows.
                intent.putExtra("Page_Name", tvPageName.getText().toString().trim());
                intent.putExtra("Post_Id", "0");
                startActivity(intent);
            }
        });
        findViewById(R.id.layoutEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PageActivity.this, AddPageActivity.class);
                intent.putExtra("Page_Id", Page_Id);
                startActivity(intent);
            }
        });

        // Runtime permissions exist only above LOLLIPOP_MR1 (API 23 and later), so
        // PermissionCheck2 is created only there. The instance is not kept.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            new PermissionCheck2(this);
        }

    }

    /**
     * Posts the page and user ids to the subscribe endpoint. The same request serves both the
     * button (subscribe) and the bottom sheet (unsubscribe), and the server's Status says which
     * happened: "1" means now subscribed, "2" means now unsubscribed.
     */
    private void makeSubscribe() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accesskey", Services.Accesskey);
        hashMap.put("Page_Id", Page_Id);
        hashMap.put("User_Id", new SharedPrefs(this).getUserId());

        new AsyncTaskImage(PageActivity.this,
                Services.PAGE_SUBSCRIBE, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String result) {
                Log.e("res", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    String msg = jsonObject.getString("Message");
                    Toast.makeText(PageActivity.this, msg, Toast.LENGTH_LONG).show();
                    // Example: with s_count 5, Status "1" gives Subscribe "1" and a count of 6,
                    // while Status "2" gives "0" and 4. Any other status leaves both unchanged,
                    // but the server's message is still shown and the labels are redrawn.
                    if (status.equals("1")) {
                        Subscribe = "1";
                        s_count++;
                    } else if (status.equals("2")) {
                        Subscribe = "0";
                        s_count--;
                    }
                    // The null-safe form is used because this response can arrive before getPage
                    // has set IsShow.
                    if ("Y".equals(IsShow)) {
                        btnSubscribe.setText("Subscribe (" + s_count + ")");
                        tvSubscribe.setText("Subscribers (" + String.valueOf(s_count)+ ")");
                    } else {
                        btnSubscribe.setText("Subscribe");
                        tvSubscribe.setText("");
                    }
                    // Redraws the button from the updated Subscribe value. After a subscription it
                    // becomes disabled, so unsubscribing is reachable only from the bottom sheet.
                    makeSub();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, hashMap);

    }

    /**
     * Sends the trimmed, non-empty message collected by showPopup. It shows whatever Message the
     * server returns, whatever the Status.
     */
    private void makeReport(String reportMessage) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accesskey", Services.Accesskey);
        hashMap.put("Page_Id", Page_Id);
        hashMap.put("Report_Message", reportMessage);
        hashMap.put("User_Id", new SharedPrefs(this).getUserId());

        new AsyncTaskImage(PageActivity.this,
                Services.PAGE_REPORT, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String result) {
                Log.e("res", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("Message");
                    Toast.makeText(PageActivity.this, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, hashMap);

    }

    /**
     * Any position other than 0 or 1 falls through to the contact section.
     */
    private void makeTab(int position) {

        if (position == 0) {
            layoutPost.setVisibility(View.VISIBLE);
            layoutAbout.setVisibility(View.GONE);
            layoutContact.setVisibility(View.GONE);
        } else if (position == 1) {
            layoutPost.setVisibility(View.GONE);
            layoutAbout.setVisibility(View.VISIBLE);
            layoutContact.setVisibility(View.GONE);
        } else {
            layoutPost.setVisibility(View.GONE);
            layoutAbout.setVisibility(View.GONE);
            layoutContact.setVisibility(View.VISIBLE);
        }
    }

    private void getPage() {
        // The user id is read once here. It decides, for each post below, whether the post is
        // editable by its author.
        String MY_ID = new SharedPrefs(PageActivity.this).getUserId();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accesskey", Services.Accesskey);
        hashMap.put("Page_Id", Page_Id);
        hashMap.put("User_Id", MY_ID);

        new AsyncTaskImage(PageActivity.this,
                Services.PAGE, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String result) {
                Log.e("res", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    String msg = jsonObject.getString("Message");
                    // Only Status "1" fills the screen. Any other status just shows the server's
                    // Message.
                    if (status.equals("1")) {
                        JSONObject Page = jsonObject.getJSONObject("Page");
                        String Page_Title = Page.getString("Page_Title");
                        String Page_About = Page.getString("Page_About");
                        String Page_C_Name = Page.getString("Page_C_Name");
                        String Page_C_Email = Page.getString("Page_C_Email");
                        String Page_C_Web = Page.getString("Page_C_Web");
                        String Subscribe_Count = Page.getString("Subscribe_Count");
                        String Page_User_Id = Page.getString("Page_User_Id");
                        String Page_IsVerified = Page.getString("Page_IsVerified");
                        // Stored in the field because makeSubscribe redraws the labels later and
                        // needs the same setting.
                        IsShow = Page.getString("IsShow");
                        String Page_C_Mobile = Page.getString("Page_C_Mobile");
                        ivVerify.setVisibility(Page_IsVerified.equals("Y") ? View.VISIBLE : View.GONE);
                        // The owner sees layoutMy and the subscriber label; everyone else sees
                        // layoutYour, and the label is hidden.
                        if (new SharedPrefs(PageActivity.this).getUserId().equals(Page_User_Id)) {
                            layoutMy.setVisibility(View.VISIBLE);
                            layoutYour.setVisibility(View.GONE);
                            tvSubscribe.setVisibility(View.VISIBLE);
                        } else {
                            layoutMy.setVisibility(View.GONE);
                            layoutYour.setVisibility(View.VISIBLE);
                            tvSubscribe.setVisibility(View.GONE);
                        }
                        Subscribe = Page.getString("Subscribe");
                        JSONArray Page_Images = Page.getJSONArray("Page_Images");
                        ArrayList<String> postImages = new ArrayList<>();
                        // Every filename gets the image base prepended, empty names included. Post
                        // images below instead drop empty names and keep them without the base.
                        for (int j = 0; j < Page_Images.length(); j++) {
                            String filename = Page_Images.getJSONObject(j).getString("Page_Image");
                            postImages.add(Services.PAGE_IMAGE_IMG + filename);
                        }

                        // The first page image becomes the circular avatar, with one_connect_1 as
                        // a thumbnail while it loads. With no images, ivPage keeps the layout's
                        // image.
                        if (postImages.size() != 0) {
                            Glide.with(PageActivity.this)
                                .load(postImages.get(0))
                                .thumbnail(Glide.with(PageActivity.this)
                                        .load(R.drawable.one_connect_1))
                                .apply(RequestOptions.circleCropTransform())
                                .into(ivPage);
                        }
                        // A count that is not an integer throws here. The outer catch then skips
                        // everything after this point, including the carousel, texts and feed.
                        s_count = Integer.parseInt(Subscribe_Count);
                        if (IsShow.equals("Y")) {
                            btnSubscribe.setText("Subscribe (" + s_count + ")");
                            tvSubscribe.setText("Subscribers (" + String.valueOf(s_count)+  ")");
                        } else {
                            btnSubscribe.setText("Subscribe");
                            tvSubscribe.setText("");
                        }
                        // Subscribe was read above, so the button styling here always reflects
                        // this response.
                        makeSub();
                        PhotoPagerAdapter photoAdapter = new PhotoPagerAdapter(PageActivity.this, postImages, 10);
                        viewPager.setAdapter(photoAdapter);
                        // The indicator is bound after the adapter is set, so it can take its dot
                        // count from the carousel.
                        indicator.setViewPager(viewPager);
                        tvAbout.setText(Page_About);
                        tvTitle.setText(Page_Title);
                        tvPageName.setText(Page_Title);
                        tvEmail.setText(Page_C_Email);
                        tvWeb.setText(Page_C_Web);
                        tvName.setText(Page_C_Name);
                        tvMobile.setText(Page_C_Mobile);
                        JSONArray Page_Posts = Page.getJSONArray("Page_Post");
                        // The call icon is hidden only when there is no number and the viewer is
                        // not the owner. An owner sees it even with an empty number. INVISIBLE
                        // keeps its space in the layout.
                        if (Page_C_Mobile.equals("") && !new SharedPrefs(PageActivity.this).getUserId().equals(Page_User_Id)) {
                            ivCall.setVisibility(View.INVISIBLE);
                        } else {
                            ivCall.setVisibility(View.VISIBLE);
                            ivCall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent in = new Intent(Intent.ACTION_CALL,
                                            Uri.parse("tel:" + Page_C_Mobile));
                                    // ACTION_CALL places the call directly and needs CALL_PHONE.
                                    // Without that grant, the click returns without any message.
                                    if (ActivityCompat.checkSelfPermission(PageActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    startActivity(in);
                                }
                            });
                        }
                        // dates runs parallel to postList, with one entry per post. A date string
                        // appears only at the first post carrying it, and later posts get "". Days
                        // A, A, B give [A, "", B]. Because the whole list is searched, A, B, A
                        // give [A, B, ""].
                        ArrayList<String> dates = new ArrayList<>();
                        ArrayList<DataUtils> postList = new ArrayList<>();
                        for (int i = 0; i < Page_Posts.length(); i++) {
                            JSONObject Page_Post = Page_Posts.getJSONObject(i);

                            String Post_Id = Page_Post.getString("Post_Id");
                            // This local shadows the page's Page_Id field inside the loop and
                            // holds the id of the page each post belongs to.
                            String Page_Id = Page_Post.getString("Page_Id");
                            String Post_Page_Title = Page_Post.getString("Page_Title");
                            String Page_Image = Page_Post.getString("Page_Image");
                            String Post_User_Id = Page_Post.getString("Post_User_Id");
                            String Category_Name = Page_Post.getString("Category_Name");
                            String Title = Page_Post.getString("Title");
                            String Description = Page_Post.getString("Description");
                            String Date = Page_Post.getString("Date");
                            String Likes = Page_Post.getString("Likes");
                            String Comments = Page_Post.getString("Comments");
                            String Like_Status = Page_Post.getString("Like_Status");
                            String Video_Url = Page_Post.getString("Video_Url");
                            String Full_Date = Page_Post.getString("Full_Date");
                            String Views = Page_Post.getString("Views");
                            String Pdf_File = Page_Post.getString("Pdf_File");
                            String Pdf_Image = Page_Post.getString("Pdf_Image");
                            JSONArray Post_Image = Page_Post.getJSONArray("Post_Image");
                            String Meta_Title = Page_Post.getString("Meta_Title");
                            String Meta_Image = Page_Post.getString("Meta_Image");
                            String Meta_Des = Page_Post.getString("Meta_Des");
                            String Meta_Url = Page_Post.getString("Meta_Url");
                            String Post_Back_Color = Page_Post.getString("Post_Back_Color");
                            String Post_Page_IsVerified = Page_Post.getString("Page_IsVerified");

                            // Empty filenames are dropped, and the names are stored without the
                            // image base.
                            ArrayList<String> postImages_main = new ArrayList<>();
                            for (int j = 0; j < Post_Image.length(); j++) {
                                String filename = Post_Image.getJSONObject(j).getString("Post_Image");
                                if (!filename.equals("")) {
                                    postImages_main.add(filename);
                                }
                            }

                            if (dates.contains(getDate(Full_Date))) {
                                dates.add("");
                            } else {
                                dates.add(getDate(Full_Date));
                            }

                            DataUtils dataUtils = new DataUtils();

                            // A JSON object here marks a poll; any other value means no poll. get
                            // throws if the key is missing, and the outer catch then abandons the
                            // whole feed.
                            if (Page_Post.get("poll_result") instanceof JSONObject) {
                                dataUtils.setPoll(true);
                                JSONObject poll_result = Page_Post.getJSONObject("poll_result");
                                String Poll_Status = poll_result.getString("Poll_Status");
                                String Choice_Id = poll_result.getString("Choice_Id");
                                JSONArray Main = poll_result.getJSONArray("Main");
                                // Poll_Status "N" sets the give-answer flag; any other status
                                // clears it.
                                dataUtils.setGiveAns(Poll_Status.equals("N"));
                                dataUtils.setPoll_Ans(Choice_Id);
                                // The size is the full choice count, but only the first four
                                // choices are stored. For six choices, the size is 6 and indices 4
                                // and 5 are ignored.
                                dataUtils.setPoll_Size(Main.length());
                                for (int j = 0; j < Main.length(); j++) {
                                    JSONObject jsonObject_Poll = Main.getJSONObject(j);
                                    String Choice = jsonObject_Poll.getString("Choice");
                                    Integer Total_Choice = jsonObject_Poll.getInt("Total_Choice");
                                    if (j == 0) {
                                        dataUtils.setPoll_Option1(Choice);
                                        dataUtils.setTotal_Option1(Total_Choice);
                                    }
                                    if (j == 1) {
                                        dataUtils.setPoll_Option2(Choice);
                                        dataUtils.setTotal_Option2(Total_Choice);
                                    }
                                    if (j == 2) {
                                        dataUtils.setPoll_Option3(Choice);
                                        dataUtils.setTotal_Option3(Total_Choice);
                                    }
                                    if (j == 3) {
                                        dataUtils.setPoll_Option4(Choice);
                                        dataUtils.setTotal_Option4(Total_Choice);
                                    }
                                }
                            } else {
                                // Non-poll posts get fixed defaults: size 0, the give-answer flag
                                // cleared and answer "0".
                                dataUtils.setPoll(false);
                                dataUtils.setPoll_Size(0);
                                dataUtils.setGiveAns(false);
                                dataUtils.setPoll_Ans("0");
                            }


                            dataUtils.setPost_Id(Post_Id);
                            dataUtils.setPost_Video(Video_Url);
                            dataUtils.setPage_Id(Page_Id);
                            dataUtils.setPage_IsVerified(Post_Page_IsVerified);
                            dataUtils.setPage_Title(Post_Page_Title);
                            dataUtils.setPost_User_Id(Post_User_Id);
                            dataUtils.setPage_Images(Services.PAGE_IMAGE_IMG + Page_Image);
                            // getString returns a JSON null as the text "null", so posts with no
                            // category are labelled "User".
                            if (Category_Name.equals("null")) {
                                Category_Name = "User";
                            }
                            dataUtils.setPost_Category_Name(Category_Name);
                            dataUtils.setPost_Title(Title);
                            dataUtils.setPostImages(postImages_main);
                            dataUtils.setPost_Description(Description);
                            dataUtils.setPost_Date(Date);
                            dataUtils.setPost_Likes(Likes);
                            dataUtils.setPost_Comments(Comments);
                            dataUtils.setPost_Like_Status(Like_Status);
                            dataUtils.setPost_Views(Views);
                            dataUtils.setPost_PDF(Pdf_File);
                            dataUtils.setPost_PDF_IMG(Pdf_Image);
                            dataUtils.setPageInfoShow(false);
                            // A post is editable only when its author id equals the id read at the
                            // start of getPage.
                            dataUtils.setPostEdit(Post_User_Id.equals(MY_ID));
                            HashMap<String, String> meta = new HashMap<>();
                            // The meta map is filled only when Meta_Title is non-empty. Otherwise
                            // an empty map is set, and the other meta fields are ignored even if
                            // they have values.
                            if (!Meta_Title.equals("")) {
                                meta.put("title", Meta_Title);
                                meta.put("desc", Meta_Des);
                                meta.put("img", Meta_Image);
                                meta.put("url", Meta_Url);

                            }
                            dataUtils.setPost_Meta(meta);
                            dataUtils.setPagePost(true);
                            dataUtils.setPost_Back_Color(Post_Back_Color);
                            postList.add(dataUtils);
                        }
                        // A new adapter replaces the old one on each successful fetch. It is set
                        // even when the list is empty, which clears previous posts.
                        FeedAdapter feedAdapter = new FeedAdapter(PageActivity.this, postList, dates, "0");
                        rvHomeFeed.setAdapter(feedAdapter);
                        if (postList.isEmpty()) {
                            Toast.makeText(PageActivity.this, "No Post Found", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(PageActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, hashMap);

    }

    /**
     * Turns the server's "yyyy-MM-dd hh:mm:ss" timestamp into the full English month name, a
     * two-digit day and a four-digit year. Any parse failure returns "", which the feed's date
     * list then treats like any other repeated date.
     */
    public String getDate(String Date) {
        try {
            // Locale.ENGLISH keeps parsing and month names the same whatever the device language.
            DateFormat dateFormat_1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            Date date_1 = dateFormat_1.parse(Date);
            return new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(date_1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * "0" draws an active, tappable button. Any other value, including "1", draws the disabled
     * look and turns off taps. Subscribe must be non-null here.
     */
    private void makeSub() {
        if (Subscribe.equals("0")) {
            btnSubscribe.setBackground(getResources().getDrawable(R.drawable.btn_back));
            btnSubscribe.setTextColor(getResources().getColor(R.color.white));
            btnSubscribe.setEnabled(true);
        } else {
            btnSubscribe.setBackground(getResources().getDrawable(R.drawable.btn_back_dis));
            btnSubscribe.setTextColor(getResources().getColor(R.color.white_trans));
            btnSubscribe.setEnabled(false);
        }
    }

    /**
     * Posts the deep link to the share endpoint using Ion and reads the "Url" field of the JSON
     * reply. That link is then appended to the invitation text in a plain-text share chooser.
     */
    public void generateShareLink(final String url) {
        Ion.with(this)
                .load("POST",Services.SHARE_LINK)
                .setMultipartParameter("AccessKey", Services.Accesskey)
                .setMultipartParameter("Url",url)
                .asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                // the request failed, so there is no link to share
                if (result == null) {
                    return;
                }
                try {
                    JSONObject jsonObject =new JSONObject(result);
                    System.out.println("hello link "+ jsonObject.getString("Url"));
                    // Kept in a field, although only this callback reads it.
                    share_link = jsonObject.getString("Url");

                    // Failures while building or starting the chooser are ignored, so the user
                    // gets no feedback. JSON errors are caught separately outside.
                    try {
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "One Connect");
                        // The text uses the page title currently shown and the user's stored
                        // category name, not the page's own node.
                        String shareText ="I invite you to like my page "+tvTitle.getText().toString()+" of " +new SharedPrefs(PageActivity.this).getCat_Name()+" forum on One Connect App \n";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText+share_link);
                        startActivity(Intent.createChooser(sharingIntent, "Share Link"));
                    } catch (Exception ignore) {
                    }

                }catch (JSONException jsonException){
                    jsonException.printStackTrace();
                }
            }
        });
    }

    /**
     * Offers cancel, report and, when subscribed, unsubscribe. Each choice closes the sheet before
     * acting.
     */
    private void showPopupBottom() {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_report, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background and shape show
        // through.
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(view);
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.tvRe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                showPopup();
            }
        });
        // The null-safe check hides unsubscribe while Subscribe is unset, before getPage has
        // answered.
        if ("1".equals(Subscribe)) {
            view.findViewById(R.id.tvUn).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tvUn).setVisibility(View.GONE);
        }
        view.findViewById(R.id.tvUn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // This is the same request the subscribe button sends, but without the node or
                // connectivity checks.
                makeSubscribe();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Collects a report message. An empty or all-space message keeps the dialog open with a
     * prompt, and only a non-empty message closes it and sends the report.
     */
    private void showPopup() {
        View view1 = ((LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.msg_report,
                null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(view1);
        final EditText etDisc = view1.findViewById(R.id.etDisc);
        view1.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String disc = etDisc.getText().toString().trim();
                if (disc.equals("")) {
                    Toast.makeText(PageActivity.this, "Please provide message", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    makeReport(disc);
                }
            }
        });

        dialog.show();

    }

    /**
     * The parameter shadows the field of the same name but receives the same value from the button
     * handler. The Material alert theme is applied only from API 21, where it exists.
     */
    public void showAlert(final String server_catid) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(PageActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(PageActivity.this);
        }
        builder.setTitle("Change Node")
                .setMessage("You have to Change Your Node. Are You Sure?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        changeNode(server_catid);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Asks the server to move the user to the given category. On Status "1" it stores the new id
     * and then reloads profile values through fetchUser. Any other status only shows a retry
     * message.
     */
    public void changeNode(final String Category_Id) {
        myAsyncInterface = new MyAsyncInterface() {
            @SuppressLint("SetTextI18n")
            @Override
            public void MyAsyncInterfaceMethod(String result) {

                /*-----JUST RETURN RESULT STRING AFTER MY ASYNC TASK DO BACKGROUND TASK----*/
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    if (status.equals("1")) {
                        // These values are read but not used. If either key is missing, the
                        // JSONException skips the success message and the stored update.
                        jsonObject.getString("Parent_Category_Name");
                        jsonObject.getString("Type");
                        Toast.makeText(PageActivity.this, "Node updated successfully...", Toast.LENGTH_LONG).show();
                        // Storing the id right away means a subscribe tap made before fetchUser
                        // returns already matches server_catid. fetchUser then overwrites it with
                        // the server's value.
                        new SharedPrefs(PageActivity.this).setCat_Id(Category_Id);
                        fetchUser();
                    } else {
                        Toast.makeText(PageActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        postData = new HashMap<String, String>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        postData.put("Category_Id", Category_Id);
        myAsyncTaskPost = new MyAsyncTaskPost(this, myAsyncInterface, Services.EDIT_CATEGORY, postData);
        myAsyncTaskPost.execute();
    }

    /**
     * Reloads the profile and stores the page id, category id and category name. The device token
     * is fetched synchronously while the request is being built.
     */
    public void fetchUser() {
        Ion.with(this)
                .load("POST", Services.SHOW_PROFILE)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Device_Key", generateFireBase())
                .setMultipartParameter("User_Id", new SharedPrefs(this).getUserId())
                .asString().setCallback(new FutureCallback<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCompleted(Exception e, String result) {
                // A failed request or a body that cannot be parsed ends in the catch, and the
                // stored values are left unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    if (status.equals("1")) {
                        JSONObject User_Data = jsonObject.getJSONObject("User_Data");
                        String Category_Id = User_Data.getString("Category_Id");
                        String Category_Name = User_Data.getString("Category_Name");
                        String Parent_Category_Name = User_Data.getString("Parent_Category_Name");
                        String Type = User_Data.getString("Type");
                        String Page_Id = User_Data.getString("Page_Id");
                        new SharedPrefs(PageActivity.this).setPG_ID(Page_Id);
                        new SharedPrefs(PageActivity.this).setCat_Id(Category_Id);
                        // A "Node" type stores the category's own name. Any other type stores the
                        // parent category's name, so the saved name is always the node-level one.
                        if (Type.equals("Node")) {
                            new SharedPrefs(PageActivity.this).setCat_Name(Category_Name);
                        } else {
                            new SharedPrefs(PageActivity.this).setCat_Name(Parent_Category_Name);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });

    }

    /**
     * Returns the Firebase token, or "" when the lookup throws. fetchUser sends the result as
     * Device_Key.
     */
    public String generateFireBase() {
        String refreshedToken = "";
        try {
            // Initializes the default Firebase app from this context and asks its instance id for
            // the current token.
            refreshedToken = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(this)).getToken();
            Log.e("key", "" + refreshedToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return refreshedToken;
    }
}
