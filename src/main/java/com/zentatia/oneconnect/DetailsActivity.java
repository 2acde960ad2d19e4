/*
 * Shows one feed post in full and lets the user like it, comment on it, vote in its poll and
 * download its images or PDF. onCreate binds the views, reads Post_Id and position from the
 * launching intent and calls fetchData, whose callback fills the screen from the server's "Post"
 * object and wires the media, link-preview and poll handlers. Like, comment and poll requests each
 * run through an async task whose callback updates the visible counts. Likes, and on leaving also
 * views and likes, are written into the shared FeedAdapter.dataList entry at position, and
 * FeedFragment.mAdapter is refreshed. onBackPressed returns the post id, position and counts to
 * the caller as the activity result.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.CommentAdapter;
import com.zentatia.oneconnect.Adapters.FeedAdapter;
import com.zentatia.oneconnect.Adapters.PhotoAdapter;
import com.zentatia.oneconnect.Adapters.PhotoPagerAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskNew;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Fragments.FeedFragment;
import com.zentatia.oneconnect.Helpers.CircleIndicator;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity {

    ImageView ivPlay, ivPDF;
    ImageView wvPDF;
    TextView tvMetaTitle , tvMetaDesc , tvMetaUrl;
    ImageView ivMeta;
    FrameLayout layoutMeta;
    ViewPager viewPager;
    /**
     * Starts empty and is only ever set to "yes", either by the toolbar's up arrow or inside
     * onBackPressed, so the result intent always carries "yes".
     */
    String isBack = "";
    CircleIndicator indicator;
    LinearLayout layoutPager,layoutPoll,layoutPdf1,linear_main;
    FrameLayout layoutVideo,layoutPDF;
    TextView ivSave;
    LinearLayout layoutFullPost;

    TextView tvViewCount,tvDate,tvPostTitle,tvPostCategory,tvPostTime,
            tvPostPrice,tvPostDetail,tvLikeCount,tvCommentCount;
    ImageView ivPostLike,ivPostComment,ivSendComment;
    LinearLayout layoutLike ,layoutComment;
    MyAsyncInterface myAsyncInterface;
    /**
     * Request parameters for the most recent like, fetch or comment call; each of those methods
     * replaces it with a fresh map before starting its task.
     */
    HashMap<String, String> postData;
    RecyclerView mRecyclerView;
    /**
     * Holds only the comments posted from this screen, since fetchData does not fill it; its size
     * is what onBackPressed reports as Comments_Count.
     */
    ArrayList<DataUtils> dataList;
    CommentAdapter mAdapter;
    EditText edtMsg;
    DataUtils utils;

    ImageView youTubeThumbnailView;

    RadioButton rbOPT1,rbOPT2,rbOPT3,rbOPT4;
    String html_start = "", html_end = "";
    Button btnSubmitPoll;

    /**
     * Index of this post in FeedAdapter.dataList, used to write likes and views back into the feed
     * list; it defaults to 0 when the intent has no "position" extra.
     */
    int position;

    GraphView graph;

    String Post_Id ;

    ProgressBar progress;
    /**
     * Video URL kept from fetchData so the play button's click handler can hand it to the YouTube
     * player or the fallback activity.
     */
    String url;
    PopupWindow pwindo;

    Animation animLike;

    /**
     * Image names from the post's Post_Image array with empty entries dropped; it stays null until
     * fetchData's response arrives, and both pagers and the image download read from it.
     */
    ArrayList<String> postImages;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The same blink animation is reused on the heart icon both when it is tapped and again
        // when the like response comes back.
        animLike = AnimationUtils.loadAnimation(this, R.anim.blink);

        html_start = getResources().getString(R.string.html_s);
        html_end = getResources().getString(R.string.html_e);

        dataList = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the exit before delegating lets onBackPressed handle the toolbar arrow
                // and the system back key the same way.
                isBack = "yes";
                onBackPressed();
            }
        });

        layoutFullPost = findViewById(R.id.layoutFullPost);
        youTubeThumbnailView = findViewById(R.id.youTubeView);

        tvViewCount = findViewById(R.id.tvViewCount);
        tvDate = findViewById(R.id.tvDate);
        tvPostTitle = findViewById(R.id.tvPostTitle);
        tvPostCategory = findViewById(R.id.tvPostCategory);
        tvPostTime = findViewById(R.id.tvPostTime);
        tvPostDetail = findViewById(R.id.tvPostDetail);
        tvLikeCount = findViewById(R.id.tvLikeCount);
        tvCommentCount = findViewById(R.id.tvCommentCount);
        ivPostComment = findViewById(R.id.ivPostComment);
        ivPostLike = findViewById(R.id.ivPostLike);
        layoutLike = findViewById(R.id.layoutLike);
        layoutComment = findViewById(R.id.layoutComment);
        mRecyclerView = findViewById(R.id.rvComment);
        ivSendComment = findViewById(R.id.ivSendComment);
        edtMsg = findViewById(R.id.edtMsg);
        layoutVideo = findViewById(R.id.layoutVideo);
        layoutPager = findViewById(R.id.layoutPager);
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);
        ivPlay = findViewById(R.id.ivPlay);
        ivPDF = findViewById(R.id.ivPDF);
        layoutPDF = findViewById(R.id.layoutPDF);
        ivSave = findViewById(R.id.ivSave);
        wvPDF = findViewById(R.id.wvPDF);
        layoutPdf1 = findViewById(R.id.layoutPdf1);
        tvPostPrice = findViewById(R.id.tvPostPrice);

        layoutMeta = findViewById(R.id.layoutMeta);
        ivMeta = findViewById(R.id.ivMeta);
        tvMetaTitle = findViewById(R.id.tvMetaTitle);
        tvMetaUrl = findViewById(R.id.tvMetaUrl);
        tvMetaDesc = findViewById(R.id.tvMetaDesc);
        progress = findViewById(R.id.progress);
        graph = findViewById(R.id.graph);

        rbOPT1 = findViewById(R.id.rbOPT1);
        rbOPT2 = findViewById(R.id.rbOPT2);
        rbOPT3 = findViewById(R.id.rbOPT3);
        rbOPT4 = findViewById(R.id.rbOPT4);
        layoutPoll = findViewById(R.id.layoutPoll);
        btnSubmitPoll = findViewById(R.id.btnSubmitPoll);
        linear_main = findViewById(R.id.linear_main);

        // Post_Id identifies the post in every request this screen sends, and position ties the
        // screen back to its row in the feed list.
        Post_Id = getIntent().getStringExtra("Post_Id");
        position = getIntent().getIntExtra("position", 0);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPostLike.startAnimation(animLike);
                submitLike(Post_Id);
            }
        });

        layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        ivSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to an empty string, so it gets the toast instead of
                // being sent.
                String msg = edtMsg.getText().toString().trim();
                if (msg.equals(""))
                    Toast.makeText(DetailsActivity.this, "Please provide text to add your comment...", Toast.LENGTH_LONG).show();
                else
                    submitComment(msg);
            }
        });

        layoutPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the inline image pager opens the full-screen gallery over the activity.
                initiatePopupWindow();

            }
        });

        layoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Everything shown depends on this single request; until its callback runs, linear_main
        // keeps whatever visibility the layout gives it and the pagers have no images.
        fetchData();

        } ///// OnCreate.

    /**
     * Builds a full-screen, focusable popup gallery over postImages with a close button and a save
     * button that downloads the image currently on screen. Exceptions while building it are only
     * printed, so a failure leaves the screen as it was.
     */
    public void initiatePopupWindow() {
        try {

            // We need to get the instance of the LayoutInflater, use the context of this activity

            LayoutInflater inflater = (LayoutInflater) DetailsActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.popup_layout,
                    (ViewGroup) findViewById(R.id.popupLayout));
            // full-screen, focusable PopupWindow
            pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

            pwindo.setAnimationStyle(R.style.popupAnimation);

            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            pwindo.showAsDropDown(layout);

            ImageView img_close =  layout.findViewById(R.id.img_close);

            Button save = layout.findViewById(R.id.ivSave);
            final ViewPager photo_slider = layout.findViewById(R.id.viewPager);
            CircleIndicator cir_indicator = layout.findViewById(R.id.indicator);

            // The popup has its own pager and indicator, separate from the inline ones filled in
            // fetchData, but both read the same postImages list.
            PhotoPagerAdapter photoAdapter = new PhotoPagerAdapter(this, postImages);
            photo_slider.setAdapter(photoAdapter);
            cir_indicator.setViewPager(photo_slider);

            Log.e("size", String.valueOf(postImages.size()));

            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pwindo.dismiss();

                }

            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The pager's current index is used directly as an index into postImages,
                    // because the adapter was built from that list in the same order.
                    int pos_slider = photo_slider.getCurrentItem();
                    String img = postImages.get(pos_slider);
                    // Spaces are encoded as %20 before the name is appended to
                    // Services.POST_IMAGE; for example the name "my pic.jpg" becomes
                    // "my%20pic.jpg", which is also the file name the download is saved under.
                    String url = Services.POST_IMAGE + img.replaceAll(" ","%20");

                    file_download(url);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues an image download through the system DownloadManager into an "IVY" folder on external
     * storage, creating the folder first if needed. The toast appears as soon as the request is
     * queued, before the download has actually finished.
     */
    public void file_download(String url1) {

        File direct = new File(Environment.getExternalStorageDirectory() + "/IVY");

        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url1);

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("IVY")
                .setDescription("Image Downloading....")
                .setDestinationInExternalPublicDir("/IVY", new File(url1).getName());

        mgr.enqueue(request);

        Toast.makeText(getApplicationContext(), "Image Save Successfully...", Toast.LENGTH_LONG).show();

    }

    /**
     * Toggles the current user's like on the post via Services.LIKE. Status "1" means the post is
     * now liked and "2" means it is now unliked; any other status shows an error toast and leaves
     * the counts unchanged.
     */
    void submitLike(final String post_id) {
        MyAsyncInterface myAsyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    String status = json.getString("Status");
                    ivPostLike.startAnimation(animLike);

                    switch (status) {
                        case "1":
                            // The new count is derived from the number currently on screen rather
                            // than from the server; for example 12 becomes 13 here, or 11 in the
                            // "2" branch below.
                            int likes = Integer.parseInt(tvLikeCount.getText().toString()) + 1;

                            String likes_String = String.valueOf(likes);

                            tvLikeCount.setText(likes_String);
                            ivPostLike.setImageResource(R.drawable.icon_hearts_fill);

                            // Mirrors the change into the shared feed list at this post's
                            // position, so the feed row already shows the new count and heart when
                            // the user returns.
                            FeedAdapter.dataList.get(position).setPost_Likes(likes_String);
                            FeedAdapter.dataList.get(position).setPost_Like_Status("1");
                            FeedFragment.mAdapter.notifyDataSetChanged();

                            break;

                        case "2":
                        int likes1 = Integer.parseInt(tvLikeCount.getText().toString()) - 1;
                            String likes_String1 = String.valueOf(likes1);
                            tvLikeCount.setText(likes_String1);
                            ivPostLike.setImageResource(R.drawable.icon_hearts);

                            FeedAdapter.dataList.get(position).setPost_Likes(likes_String1);
                            FeedAdapter.dataList.get(position).setPost_Like_Status("0");
                            FeedFragment.mAdapter.notifyDataSetChanged();

                            break;

                        default:

                            Toast.makeText(DetailsActivity.this, "Something wrong try again later", Toast.LENGTH_LONG).show();

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Post_Id", post_id);
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        new MyAsyncTaskNew(this, myAsyncInterface, Services.LIKE, postData).execute();
    }

    /**
     * Before finishing, writes the on-screen view and like counts into the feed list entry at
     * position and refreshes the feed adapter. It then returns the counts in the result intent so
     * the caller can update its own copy.
     */
    @Override
    public void onBackPressed() {

        if (isBack.equals("")) {
            isBack = "yes";
        }

        FeedAdapter.dataList.get(position).setPost_Views(tvViewCount.getText().toString());
        FeedAdapter.dataList.get(position).setPost_Likes(tvLikeCount.getText().toString());
        FeedFragment.mAdapter.notifyDataSetChanged();

        String likes = tvLikeCount.getText().toString();

        Intent i = new Intent();
        i.putExtra("Post_Id", Post_Id);
        i.putExtra("position", position);
        // Counts the comments posted during this visit, because dataList holds nothing else.
        i.putExtra("Comments_Count", String.valueOf(dataList.size()));
        i.putExtra("View_Count", tvViewCount.getText().toString());
        i.putExtra("like", likes);
        i.putExtra("isBack", isBack);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    /**
     * Requests the post from Services.COMMENT_LIST with the access key, post id and user id. The
     * callback fills in text, counts, like state, background colour, media, link preview and poll,
     * and any parse or view error in it is only printed.
     */
    public void fetchData() {
        myAsyncInterface = new MyAsyncInterface() {
            @Override
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    linear_main.setVisibility(View.VISIBLE);
                    Log.e("res_comment", response);
                    JSONObject mainJsonObject = new JSONObject(response);
                    JSONObject json = mainJsonObject.getJSONObject("Post");

                     // This local Post_Id, taken from the response, shadows the field inside the
                     // callback, and it is the one passed to PhotoAdapter and submitPoll.
                     final String Post_Id = json.getString("Post_Id");
                    final String Category_Name = json.getString("Category_Name");
                    final String Title = json.getString("Title");
                     final String Video_Url = json.getString("Video_Url");
                     final String Description = json.getString("Description");
                    final String Date = json.getString("Date");
                    String Likes = json.getString("Likes");
                    String Comments = json.getString("Comments");
                    String Like_Status = json.getString("Like_Status");

                    final String Full_Date = json.getString("Full_Date");
                    String Views = json.getString("Views");
                    String Price = json.getString("Price");

                     final String Pdf_File = json.getString("Pdf_File");
                     String Pdf_Image = json.getString("Pdf_Image");

                    JSONArray Post_Image_Array = json.getJSONArray("Post_Image");

                     String Meta_Title = json.getString("Meta_Title");
                     String Meta_Image = json.getString("Meta_Image");
                     final String Meta_Des = json.getString("Meta_Des");
                     String Meta_Url = json.getString("Meta_Url");
                    String Post_Back_Color = json.getString("Post_Back_Color");
                    int backColor ;
                    // Color.parseColor throws on an empty or malformed string, so any unusable
                    // Post_Back_Color falls back to white.
                    try{
                        backColor = android.graphics.Color.parseColor(Post_Back_Color);
                    }
                    catch (Exception e){
                        backColor = android.graphics.Color.parseColor("#ffffff");
                    }
                    layoutFullPost.setBackgroundColor(backColor);

                    // poll_result is read as a plain Object because only a JSON object counts as a
                    // poll; any other value leaves isPollExist false and the poll section hidden.
                    final Object poll_result = json.get("poll_result");

                    Integer size = 0;
                    Boolean pollClosed = false, isPollExist = false;
                    String optionsA = "", optionsB = "", optionsC = "", optionsD = "";
                    Integer optionsAValue = 0, optionsBValue = 0, optionsCValue = 0, optionsDValue = 0;

                    // "0" means the user has not voted yet; setGraph uses it to decide whether the
                    // radio buttons stay enabled.
                    String choise_ID = "0";

                    if (poll_result instanceof JSONObject) {

                        isPollExist = true;

                        JSONObject poll_json = json.getJSONObject("poll_result");

                        String Poll_Status = poll_json.getString("Poll_Status");

                        choise_ID = poll_json.getString("Choice_Id");

                        // Only the status "N" closes the poll, which hides the submit button in
                        // setGraph.
                        pollClosed = Poll_Status.equals("N");

                        JSONArray chartJsonArray = poll_json.getJSONArray("Main");

                        size = chartJsonArray.length();

                        // Only the first four entries map to options a to d; size still counts
                        // every entry and is used to size the graph arrays.
                        for (int i = 0; i < chartJsonArray.length(); i++) {
                            JSONObject jsonObject1 = chartJsonArray.getJSONObject(i);
                            String options = jsonObject1.getString("Choice");
                            Integer options_value = jsonObject1.getInt("Total_Choice");

                            if (i == 0) {
                                optionsAValue = options_value;
                                optionsA = options;
                            }
                            if (i == 1) {
                                optionsBValue = options_value;
                                optionsB = options;
                            }
                            if (i == 2) {
                                optionsCValue = options_value;
                                optionsC = options;
                            }
                            if (i == 3) {
                                optionsDValue = options_value;
                                optionsD = options;
                            }

                        }


                    }

                    HashMap<String, String> metaPreview = new HashMap<>();

                    // A preview is built only when Meta_Title is non-empty, so an empty map later
                    // means no preview at all.
                    if (!Meta_Title.equals("")) {
                        metaPreview.put("title", Meta_Title);
                        metaPreview.put("desc", Meta_Des);
                        metaPreview.put("img", Meta_Image);
                        metaPreview.put("url", Meta_Url);
                    }

                    tvDate.setText(getDate(Full_Date));

                    if (Price.equals("")) {
                        tvPostPrice.setVisibility(View.GONE);
                    } else {
                        tvPostPrice.setVisibility(View.VISIBLE);
                        tvPostPrice.setText("Price : " + Price);
                    }

                    tvViewCount.setText(Views);

                    postImages = new ArrayList<>();
                    for (int i = 0; i < Post_Image_Array.length(); i++) {
                        JSONObject jsonObject = Post_Image_Array.getJSONObject(i);
                        String image = jsonObject.getString("Post_Image");

                        // Only names that are not empty are kept, so a post whose image entries
                        // are all blank counts as having no images.
                        if(!image.equals("") || !image.isEmpty()) {
                            postImages.add(image);
                        }
                    }

                    tvCommentCount.setText(Comments);
                    tvLikeCount.setText(Likes);

                    String category = Category_Name;

                    // The server can send the literal text "null" for posts without a category,
                    // and these are labelled "User".
                    if (category.equals("null")) {
                        category = "User";
                    }
                    tvPostCategory.setText(category);
                    tvPostDetail.setText(Description);

                    tvPostTime.setText(Date);

                    tvPostTitle.setText(new SpannableString(Title));

                    // Poll posts hide the description, so the poll options take its place.
                    tvPostDetail.setVisibility(isPollExist ? View.GONE : View.VISIBLE);

                    if (Like_Status.equals("0")) {
                        ivPostLike.setImageResource(R.drawable.icon_hearts);
                    } else {
                        ivPostLike.setImageResource(R.drawable.icon_hearts_fill);
                    }

                    // Media are shown by priority: images first, then a video, then a PDF. Only
                    // one of the three areas is ever visible, and all are hidden when the post has
                    // none.
                    if (postImages.isEmpty() && Video_Url .isEmpty() && Pdf_File.isEmpty()) {

                        layoutPager.setVisibility(View.GONE);
                        layoutVideo.setVisibility(View.GONE);
                        layoutPDF.setVisibility(View.GONE);

                    } else {

                        if (!postImages.isEmpty()) {

                            layoutPager.setVisibility(View.VISIBLE);
                            layoutVideo.setVisibility(View.GONE);
                            layoutPDF.setVisibility(View.GONE);

                            PhotoAdapter pageradapter = new PhotoAdapter(DetailsActivity.this, postImages,Post_Id,position);
                            viewPager.setAdapter(pageradapter);

                            indicator.setViewPager(viewPager);

                        } else {

                            if (!Video_Url .isEmpty()) {

                                layoutPager.setVisibility(View.GONE);
                                layoutVideo.setVisibility(View.VISIBLE);
                                layoutPDF.setVisibility(View.GONE);

                                url = Video_Url ;
                                // The thumbnail URL is made by formatting the video URL into the
                                // Services.YOUTUBE_IMAGE template; the loading drawable shows
                                // until it arrives.
                                String image = String.format(Services.YOUTUBE_IMAGE, url);

                                Glide.with(DetailsActivity.this).load(image)
                                        .thumbnail(Glide
                                                .with(DetailsActivity.this)
                                                .load(R.drawable.loading)).into(youTubeThumbnailView);
                                ivPlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try{
                                            Intent intent = YouTubeStandalonePlayer.createVideoIntent(DetailsActivity.this, Services.YOUTUBE_API, url);
                                            startActivity(intent);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // fall back to the in-app video player
                                            Intent intent = new Intent(DetailsActivity.this, VideoActivity.class);
                                            intent.putExtra("Video_Url", url);
                                            startActivity(intent);
                                        }

                                    }
                                });

                            } else if (!Pdf_File.isEmpty()) {

                                layoutPager.setVisibility(View.GONE);
                                layoutVideo.setVisibility(View.GONE);
                                layoutPDF.setVisibility(View.VISIBLE);

                                ivPDF.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent ii = new Intent(DetailsActivity.this, PdfActivity.class);
                                        ii.putExtra("url", Pdf_File);
                                        ii.putExtra("type", "PDF");
                                        startActivity(ii);
                                    }
                                });

                                layoutPdf1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping anywhere on the PDF row behaves like tapping the
                                        // PDF icon, so both open PdfActivity with type "PDF".
                                        ivPDF.callOnClick();
                                    }
                                });

                                ivSave.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The PDF's name gets the same space encoding as images
                                        // before being appended to Services.POST_PDF.
                                        String url = Services.POST_PDF + Pdf_File.replaceAll(" ","%20");
                                        file_download_PDF(url);

                                    }
                                });

                                // The PDF tile shows a preview image from Services.POST_PDF_IMAGE
                                // rather than rendering the document itself.
                                String mainUrl = Services.POST_PDF_IMAGE + Pdf_Image.replaceAll(" ","%20");

                                Glide.with(DetailsActivity.this).load(mainUrl)
                                        .thumbnail(Glide
                                                .with(DetailsActivity.this)
                                                .load(R.drawable.loading)).into(wvPDF);

                            } else {

                                layoutPager.setVisibility(View.GONE);
                                layoutVideo.setVisibility(View.GONE);
                                layoutPDF.setVisibility(View.GONE);

                            }

                        }

                    }

                     // The preview card and its progress bar are shown only when a Meta_Title came
                     // back; the progress bar is hidden again below once the card is filled.
                     boolean metaExist = metaPreview.size() != 0;
                    layoutMeta.setVisibility(metaExist ? View.VISIBLE : View.GONE);
                    progress.setVisibility(metaExist ? View.VISIBLE : View.GONE);

                    if (metaExist) {

                        // The long-press handler is installed only when the description contains
                        // at least one web URL, and it always opens the last one pullLinks finds.
                        if(!pullLinks(Description).equals("")) {
                            // a delayed press on the description opens its last link
                            @SuppressLint("HandlerLeak") final Handler handler = new Handler(new android.os.Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {

                                    if (msg.what == 1) {
                                        String link = pullLinks(Description);
                                        Intent ii = new Intent(DetailsActivity.this, PdfActivity.class);

                                        ii.putExtra("url", link);
                                        ii.putExtra("type", "META");

                                        startActivity(ii);

                                        return true;
                                    }

                                    return false;
                                }
                            });
                            tvPostDetail.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    if (v.getId() == R.id.tvPostDetail) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:

                                                // Message 1 is delivered 500 ms after the finger
                                                // goes down unless ACTION_UP or ACTION_CANCEL
                                                // removes it first, so only a press held that long
                                                // opens the link.
                                                handler.sendEmptyMessageDelayed(1, 500);
                                                break;
                                            case MotionEvent.ACTION_UP:
                                            case MotionEvent.ACTION_CANCEL:
                                                // a release or scroll before then is no long press
                                                handler.removeMessages(1);
                                        }
                                    }

                                    // Returning false leaves the touch unconsumed, so the TextView
                                    // still gets its normal scrolling and clicks.
                                    return false;
                                }
                            });

                        }

                    }

                    if (metaPreview.size() == 0) {

                    } else {
                        progress.setVisibility(View.GONE);

                        tvMetaTitle.setText(metaPreview.get("title"));
                        tvMetaDesc.setText(metaPreview.get("desc"));
                        tvMetaUrl.setText(metaPreview.get("url"));

                        String imgUrl = metaPreview.get("img");
                        // An empty image URL hides the preview picture instead of asking Glide to
                        // load nothing.
                        ivMeta.setVisibility(imgUrl.equals("") ? View.GONE : View.VISIBLE);
                        if (!imgUrl.equals("")) {
                            Glide.with(DetailsActivity.this).load(imgUrl).into(ivMeta);
                        }
                    }


                    if (isPollExist) {
                        layoutPoll.setVisibility(View.VISIBLE);
                        // An option with empty text is hidden, so a two-option poll shows only a
                        // and b.
                        rbOPT1.setVisibility(optionsA.equals("") ? View.GONE : View.VISIBLE);
                        rbOPT2.setVisibility(optionsB.equals("") ? View.GONE : View.VISIBLE);
                        rbOPT3.setVisibility(optionsC.equals("") ? View.GONE : View.VISIBLE);
                        rbOPT4.setVisibility(optionsD.equals("") ? View.GONE : View.VISIBLE);

                        rbOPT1.setText("a. " + optionsA);
                        rbOPT2.setText("b. " + optionsB);
                        rbOPT3.setText("c. " + optionsC);
                        rbOPT4.setText("d. " + optionsD);

                        // These copies are final so that the anonymous click listener below can
                        // capture the values that existed when the response was parsed.
                        final Integer finalSize = size;
                        final String finalOptionsA = optionsA;
                        final String finalOptionsB = optionsB;
                        final String finalOptionsC = optionsC;
                        final String finalOptionsD = optionsD;
                        setGraph(pollClosed, choise_ID, finalSize, finalOptionsA, finalOptionsB, finalOptionsC, finalOptionsD,
                                optionsAValue, optionsBValue, optionsCValue, optionsDValue);


                        final Integer finalOptionsAValue = optionsAValue;
                        final Integer finalOptionsBValue = optionsBValue;
                        final Integer finalOptionsCValue = optionsCValue;
                        final Integer finalOptionsDValue = optionsDValue;
                        btnSubmitPoll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String selectedOptions = "";
                                // Each later check overrides the earlier ones, so if several
                                // options were checked the highest-numbered one is sent.
                                selectedOptions = rbOPT1.isChecked() ? "1" : selectedOptions;
                                selectedOptions = rbOPT2.isChecked() ? "2" : selectedOptions;
                                selectedOptions = rbOPT3.isChecked() ? "3" : selectedOptions;
                                selectedOptions = rbOPT4.isChecked() ? "4" : selectedOptions;

                                if (selectedOptions.equals("")) {
                                    Toast.makeText(DetailsActivity.this, "Please select answer", Toast.LENGTH_LONG).show();
                                } else
                                    submitPoll(Post_Id, selectedOptions, finalSize, finalOptionsA, finalOptionsB, finalOptionsC, finalOptionsD,
                                            finalOptionsAValue, finalOptionsBValue, finalOptionsCValue, finalOptionsDValue);

                            }
                        });

                    } else {

                        layoutPoll.setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Post_Id", Post_Id);
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        new MyAsyncTaskPost(this, myAsyncInterface, Services.COMMENT_LIST, postData).execute();


    }

    /**
     * Converts the server's "dd-MM-yyyy hh:mm:ss" text into "MMMM dd, yyyy", with the full English
     * month name, a two-digit day and the year. If parsing fails it returns an empty string, which
     * leaves the date view blank.
     */
    public String getDate(String date)
    {
        String date1 = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss",Locale.ENGLISH);
            SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy",Locale.ENGLISH);
            Date d = sdf.parse(date);
            date1 = sdf2.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date1;
    }


    /**
     * Posts a comment. On Status "1" the new comment is appended locally with its id, its text
     * and "just now" as the date; the server response is not reloaded.
     */
    public void submitComment(String etMsg) {

        myAsyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("Status");
                    if (status.equals("1")) {
                        int Comment_Id = json.getInt("Comment_Id");
                        utils = new DataUtils();
                        utils.setComment_Id(String.valueOf(Comment_Id));
                        // the author is the signed-in user, with the profile MainActivity keeps
                        SharedPrefs profile = new SharedPrefs(DetailsActivity.this);
                        utils.setUser_Id(profile.getUserId());
                        utils.setFirst_Name(profile.get("First_Name", ""));
                        utils.setLast_Name(profile.get("Last_Name", ""));
                        utils.setUser_Image(profile.get("User_Image", ""));
                        utils.setMessage(etMsg);
                        utils.setComment_Date("just now");
                        dataList.add(utils);
                        // A new adapter is attached after every posted comment instead of
                        // notifying the existing one.
                        mAdapter = new CommentAdapter(DetailsActivity.this, dataList);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();

                        // The new comment count is the number on screen plus one, not a value from
                        // the response.
                        int comment_count =  Integer.valueOf(tvCommentCount.getText().toString())+1;
                        tvCommentCount.setText(String.valueOf(comment_count));

                        // Scrolls to the comment just added, then clears the box and hides the
                        // keyboard so the new entry is in view.
                        mRecyclerView.scrollToPosition(dataList.size() - 1);
                        edtMsg.setText("");
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(ivSendComment.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } else {
                        Toast.makeText(DetailsActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Post_Id", Post_Id);
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        postData.put("Message", etMsg);
        new MyAsyncTaskNew(this, myAsyncInterface, Services.COMMENT, postData).execute();


    }

    /**
     * Same flow as file_download, but the folder and download title come from the app_name string
     * resource, and the toast says the PDF is downloading.
     */
    private void file_download_PDF(String url1) {

        String app_name = getResources().getString(R.string.app_name);

        File direct = new File(Environment.getExternalStorageDirectory() + "/" + app_name );

        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url1);

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(app_name)
                .setDescription("PDF Downloading....")
                .setDestinationInExternalPublicDir("/"+ app_name, new File(url1).getName());

        mgr.enqueue(request);

        Toast.makeText(getApplicationContext(), "Pdf Downloading...", Toast.LENGTH_LONG).show();

    }

    /**
     * Draws the poll as a bar chart and sets the option controls: the submit button is hidden when
     * the poll is closed, and a non-"0" choice id checks that option and locks all four buttons.
     * For example, with size 3 and options a to c, the arrays have 5 slots: x=0 and x=4 are blank
     * zero bars with empty labels, and x=1 to 3 carry the counts labelled a, b and c.
     */
    private void setGraph(Boolean pollClosed, String choise_ID, final int size, String optionsA, String optionsB, String optionsC,
                          String optionsD, Integer a_opt, Integer b_opt, Integer c_opt, Integer d_opt) {
        btnSubmitPoll.setVisibility(pollClosed ? View.GONE : View.VISIBLE);

        // Clearing the old series first lets submitPoll redraw the graph with new counts instead
        // of adding a second set of bars.
        graph.getSeries().clear();

        if (!choise_ID.equals("0")) {
            rbOPT1.setChecked(choise_ID.equals("1"));
            rbOPT2.setChecked(choise_ID.equals("2"));
            rbOPT3.setChecked(choise_ID.equals("3"));
            rbOPT4.setChecked(choise_ID.equals("4"));

            rbOPT1.setEnabled(false);
            rbOPT2.setEnabled(false);
            rbOPT3.setEnabled(false);
            rbOPT4.setEnabled(false);

        } else {
            rbOPT1.setEnabled(true);
            rbOPT2.setEnabled(true);
            rbOPT3.setEnabled(true);
            rbOPT4.setEnabled(true);

        }
        DataPoint[] Data = new DataPoint[size + 2];
        String[] staticLabels = new String[size + 2];

        Data[0] = new DataPoint(0, 0);
        staticLabels[0] = "";

        if (!optionsA.equals("")) {
            Data[1] = new DataPoint(1, a_opt);
            staticLabels[1] = "a";
        }
        if (!optionsB.equals("")) {
            Data[2] = new DataPoint(2, b_opt);
            staticLabels[2] = "b";
        }
        if (!optionsC.equals("")) {
            Data[3] = new DataPoint(3, c_opt);
            staticLabels[3] = "c";
        }
        if (!optionsD.equals("")) {
            Data[4] = new DataPoint(4, d_opt);
            staticLabels[4] = "d";
        }
        // The last slot is a zero bar at size+1 with an empty label, which pads the right edge the
        // way slot 0 pads the left.
        Data[size + 1] = new DataPoint(size + 1, 0);
        staticLabels[size + 1] = "";

        BarGraphSeries<DataPoint> series = new BarGraphSeries<>(Data);
        series.setAnimated(true);
        series.setDataWidth(0.5);
        graph.addSeries(series);

        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
        staticLabelsFormatter.setHorizontalLabels(staticLabels);
        graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
    }

    /**
     * Sends the chosen option to Services.POLL_ANSWER. When the response Status is "1", it redraws
     * the graph as closed with the chosen option's count raised by one. For example, choosing "2"
     * with counts 4, 7, 1, 0 redraws the bars as 4, 8, 1, 0, checks b and locks all four options.
     */
    private void submitPoll(String post_id, String selected_ans, final int size, String optionsA, String optionsB, String optionsC,
                            String optionsD, Integer a_opt, Integer b_opt, Integer c_opt, Integer d_opt) {
        // The +1 is applied locally to the counts captured at fetch time; the server response is
        // not re-read for totals.
        Integer a_opt1 = selected_ans.equals("1") ? a_opt + 1 : a_opt;
        Integer b_opt1 = selected_ans.equals("2") ? b_opt + 1 : b_opt;
        Integer c_opt1 = selected_ans.equals("3") ? c_opt + 1 : c_opt;
        Integer d_opt1 = selected_ans.equals("4") ? d_opt + 1 : d_opt;

        HashMap<String, String> postParam = new HashMap<>();

        postParam.put("Accesskey", Services.Accesskey);
        postParam.put("Post_Id", post_id);
        postParam.put("Choice_Id", selected_ans);
        postParam.put("User_Id", new SharedPrefs(this).getUserId());


        new MyAsyncTaskPost(this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("Status");

                    if (status.equals("1")) {

                        setGraph(true, selected_ans, size, optionsA, optionsB, optionsC, optionsD, a_opt1, b_opt1, c_opt1, d_opt1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Services.POLL_ANSWER, postParam, false).execute();

    }

    /**
     * Returns the last web URL found in the text by Android's Patterns.WEB_URL, or an empty string
     * if none is found. A match that is wrapped in parentheses loses both of them, so "(x.y)"
     * yields "x.y".
     */
    private String pullLinks(String text) {
        String links = "";

        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(text);
        while (m.find()) {
            links = m.group();

            if (links.startsWith("(") && links.endsWith(")")) {
                links = links.substring(1, links.length() - 1);
            }
        }

        return links;
    }

}
