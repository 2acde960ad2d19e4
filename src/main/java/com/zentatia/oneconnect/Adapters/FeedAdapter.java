/*
 * Shows a scrolling feed of posts as cards and handles everything a reader can do from a card.
 * Each bind fills a card from one DataUtils entry in the shared list: page header, colors, counts,
 * text with its last link underlined, and one media block chosen as images, else video, else PDF,
 * else none. It also fills a link preview and a poll with a bar chart. Taps open other activities
 * or send form requests to Services endpoints. The callbacks then update the same DataUtils
 * entries and refresh rows through the adapter's notify methods. Row positions captured at bind
 * time are used later by the click handlers and network callbacks.
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskNew;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.CommentActivity;
import com.zentatia.oneconnect.DetailsActivity;
import com.zentatia.oneconnect.Fragments.FeedFragment;
import com.zentatia.oneconnect.Helpers.CircleIndicator;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.NewPostActivity;
import com.zentatia.oneconnect.PageActivity;
import com.zentatia.oneconnect.PdfActivity;
import com.zentatia.oneconnect.R;
import com.zentatia.oneconnect.VideoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter whose rows all use one layout; the row's content alone decides which blocks
 * are shown or hidden.
 */
@SuppressLint("RecyclerView")
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {

   private Context context;
    /**
     * Public and static, so each constructor call replaces the list for every instance and for any
     * outside reader. Every handler below reads and writes entries through it.
     */
    public static ArrayList<DataUtils> dataList;
    /**
     * Loaded once per adapter and shared by all rows: show and hide run on the read-more tap, like
     * blinks the heart icon.
     */
    private Animation animShow, animHide;
    private Animation animLike;
   /**
    * Date header texts matched to dataList by index; an empty string hides the header for that
    * row, so this list must be at least as long as dataList.
    */
   private ArrayList<String> dates;
    /**
     * Id of a post whose details screen should open as soon as its row is first bound; nulled
     * after that one use.
     */
    private String Post_Id;
    /**
     * Host fragment, or null when built with the four-argument constructor; its presence decides
     * whether the row's "more" menu is reachable.
     */
    private FeedFragment feedFragment;

    /**
     * Variant without a host fragment, so rows hide their "more" button and the subscribe/report
     * menu can't be opened.
     */
    public FeedAdapter(Context context, ArrayList<DataUtils> itemList, ArrayList<String> dates, String Post_Id) {
        this(context, itemList, dates, Post_Id, null);
    }

    /**
     * Stores the list in the static field and loads the three animations once, so binds reuse them
     * instead of reloading per row.
     */
    public FeedAdapter(Context context, ArrayList<DataUtils> itemList, ArrayList<String> dates, String Post_Id, FeedFragment feedFragment) {
        this.context = context;
        dataList = itemList;
        this.dates = dates;
        animShow = AnimationUtils.loadAnimation(context, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(context, R.anim.view_hide);
        animLike = AnimationUtils.loadAnimation(context, R.anim.blink);
        this.Post_Id = Post_Id;
        this.feedFragment = feedFragment;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.home_feed_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {



            // Runs on the first bind of the row whose id matches the Post_Id given at
            // construction; the id is then cleared, and a null Post_Id never matches.
            if(dataList.get(position).getPost_Id().equals(Post_Id)){
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("Post_Id", Post_Id);
                intent.putExtra("position", position);
                ((Activity) context).startActivityForResult(intent, MainActivity.DETAILS);
                Post_Id = null;
            }

        // Page header and edit/delete strip are per-post flags, set on every bind so recycled rows
        // don't keep the last post's state.
        holder.layoutPage.setVisibility(dataList.get(position).isPageInfoShow()?View.VISIBLE:View.GONE);
        holder.layoutEdit.setVisibility(dataList.get(position).isPostEdit()?View.VISIBLE:View.GONE);

        int bgColor;
        // Falls back to white when the stored color is missing or not parseable, e.g. "red-ish" or
        // null both give #ffffff.
        try {
            bgColor = Color.parseColor(dataList.get(position).getPost_Back_Color());
        } catch (Exception e) {
            bgColor = Color.parseColor("#ffffff");
        }
        holder.layoutFullPost.setBackgroundColor(bgColor);
        // Keeps the text transparent so the card color set above shows through.
        holder.tvPostDetail.setBackgroundColor(Color.TRANSPARENT);
        // Handlers capture the bind position; they stay correct only while rows are rebound after
        // list changes, which delPost forces with a full refresh.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delPost(position);
            }
        });
        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEdit(position);
            }
        });
        // The empty-string prefix avoids passing null to setText; a null title shows as the text
        // "null".
        holder.tvPageTitle.setText("" + dataList.get(position).getPage_Title());

        // Circle-cropped page logo, with the bundled app icon drawn while the remote image loads
        // or if none is given.
        Glide.with(context)
               .load(dataList.get(position).getPage_Images())
               .thumbnail(Glide.with(context).load(R.drawable.one_connect))
               .apply(RequestOptions.circleCropTransform())
                .into(holder.ivPage);

        String verify = dataList.get(position).getPage_IsVerified();
        // Only the exact string "Y" shows the verified badge; any other value hides it.
        holder.ivVerify.setVisibility(verify.equals("Y")?View.VISIBLE:View.GONE);
        Glide.with(context)
                .load(Services.PAGE_IMAGE_IMG+"verify.png")
                .thumbnail(Glide.with(context).load(R.drawable.ic_verify))
                .into(holder.ivVerify);
        holder.layoutPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PageActivity.class);
                intent.putExtra("Page_Id", dataList.get(position).getPage_Id());
                intent.putExtra("server_catid", "");
                context.startActivity(intent);
            }
        });
        // Without a host fragment the menu stays hidden, which also keeps makeSubscribe from
        // calling a null fragment.
        holder.ivMore.setVisibility(feedFragment==null?View.GONE:View.VISIBLE);
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupBottom(position);
            }
        });
        // Separators one and three always start hidden; only two is shown below.
        holder.tvSp1.setVisibility(View.GONE);
        holder.tvSp3.setVisibility(View.GONE);
        // Rows with a date use it as a group header above the card; an empty entry hides both the
        // text and its frame.
        if (this.dates.get(position).equals("")) {
            holder.tvDate.setVisibility(View.GONE);
            holder.layoutDate.setVisibility(View.GONE);
            holder.tvSp3.setVisibility(View.GONE);
        } else {
            holder.tvDate.setText(dates.get(position));
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.layoutDate.setVisibility(View.VISIBLE);
        }
        holder.tvSp2.setVisibility(View.VISIBLE);
        // Counts are stored as strings and set directly; submitLike parses the like count back to
        // an int.
        holder.tvViewCount.setText(dataList.get(position).getPost_Views());
        holder.tvPostFullDetail.setText(dataList.get(position).getPost_Description());
        holder.tvCommentCount.setText(dataList.get(position).getPost_Comments());
        holder.tvLikeCount.setText(dataList.get(position).getPost_Likes());
        holder.tvPostTitle.setText(new SpannableString(dataList.get(position).getPost_Title()));
        holder.tvPostCategory.setText(dataList.get(position).getPost_Category_Name());
        holder.tvPostTime.setText(dataList.get(position).getPost_Date());
        String sText = dataList.get(position).getPost_Description();

        // The last web link in the description is wrapped in u tags and the result is parsed as
        // HTML, so any markup already in the description is also rendered.
        String postLink = pullLinks(sText);
        String newtext = sText.replace(postLink,"<u>"+postLink+"</u>");
        holder.tvPostDetail.setText(Html.fromHtml(newtext));

        // Poll posts hide the short description; the question is carried by the poll block
        // instead.
        holder.tvPostDetail.setVisibility(dataList.get(position).getPoll() ? View.GONE : View.VISIBLE);

        // Like status "0" shows the empty heart; any other value shows the filled one.
        if (dataList.get(position).getPost_Like_Status().equals("0"))
            holder.ivPostLike.setImageResource(R.drawable.icon_hearts);
        else
            holder.ivPostLike.setImageResource(R.drawable.icon_hearts_fill);

        ArrayList<String> listUri = dataList.get(position).getPostImages();
        final String youtube = dataList.get(position).getPost_Video();
        final String PDF = dataList.get(position).getPost_PDF();
        String PDFIMG = dataList.get(position).getPost_PDF_IMG();
        // Media priority: a non-empty image list wins; otherwise a video id, then a PDF, else no
        // media block. A post with both images and a video shows only the images.
        if (listUri.isEmpty()) {
            if (!youtube.isEmpty()) {
                holder.layoutPager.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.VISIBLE);
                holder.layoutPDF.setVisibility(View.GONE);
                // Copied into a final local so the click handler can capture it.
                final String url = youtube + "";
                // The video value is placed into the Services thumbnail template to build the
                // preview image address.
                String thumbUrl = String.format(Services.YOUTUBE_IMAGE, url);
                Glide
                        .with(context)
                        .load(thumbUrl)
                        .thumbnail(Glide.with(context).load(R.drawable.loading))
                        .into(holder.youTubeThumbnailView);
                holder.ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Tries the YouTube standalone player first; if creating or starting
                            // its intent throws, the same value is handed to VideoActivity
                            // instead.
                            Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) context, Services.YOUTUBE_API, url, 0, true, false);
                            context.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Intent intent = new Intent(context, VideoActivity.class);
                            intent.putExtra("Video_Url", url);
                            context.startActivity(intent);
                        }
                    }
                });

            } else if (!PDF.isEmpty()) {
                holder.layoutPager.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.layoutPDF.setVisibility(View.VISIBLE);
                holder.ivPDF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PdfActivity.class);
                        intent.putExtra("url", PDF);
                        intent.putExtra("type", "PDF");
                        context.startActivity(intent);
                    }
                });
                // The whole PDF strip forwards to the icon's handler, so both open the same
                // viewer.
                holder.layoutPdf1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.ivPDF.callOnClick();
                    }
                });
                // Spaces in the stored image name are escaped as %20 so the URL is valid for
                // Glide.
                String url = Services.POST_PDF_IMAGE + PDFIMG.replaceAll(" ", "%20");
                Glide
                        .with(context)
                        .load(url)
                        .thumbnail(Glide.with(context).load(R.drawable.loading))
                        .into(holder.wvPDF);
            } else {
                holder.layoutPager.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.layoutPDF.setVisibility(View.GONE);
            }
        } else {
            holder.layoutPager.setVisibility(View.VISIBLE);
            holder.layoutPDF.setVisibility(View.GONE);
            holder.layoutVideo.setVisibility(View.GONE);
            String postId = dataList.get(position).getPost_Id();
            PhotoAdapter adapter = new PhotoAdapter(context, listUri, postId, position);
            holder.viewPager.setAdapter(adapter);
            // The indicator is re-bound to the pager after the adapter is set so its dots match
            // the new page count.
            holder.indicator.setViewPager(holder.viewPager);
        }

        holder.tvPostTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(position);
            }
        });

        // The share link carries the post id plus the category id and name from SharedPrefs; it is
        // sent to the link service before anything is shared.
        holder.img_share_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link1 = "oneconnect://share.example/posts?post_id="+dataList.get(position).getPost_Id()+"&category_id="+new SharedPrefs(context).getCat_Id()+"&category_name="+new SharedPrefs(context).getCat_Name();
                System.out.println("my url "+link1);
                generateShareLink(link1,dataList.get(position).getPost_Title());

            }
        });

        holder.viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(position);
            }
        });

        // Plays the hide/show animations on the text views, then opens the details screen like a
        // title tap does.
        holder.tvPostReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tvPostReadMore.startAnimation(animHide);
                holder.tvPostFullDetail.startAnimation(animShow);
                holder.tvPostReadMore.setVisibility(View.VISIBLE);
                holder.tvPostDetail.setVisibility(View.VISIBLE);
                holder.tvPostFullDetail.setVisibility(View.GONE);
                openPage(position);
            }
        });
        // The blink starts at once for feedback; submitLike blinks again when the server replies.
        holder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.ivPostLike.startAnimation(animLike);
                String postId = dataList.get(position).getPost_Id();
                holder.submitLike(postId, holder, position);
            }
        });

        // Started for a result with the row position so the host can refresh the comment count for
        // that row.
        holder.layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("Post_Id", dataList.get(position).getPost_Id());
                intent.putExtra("position", position);
                ((Activity) context).startActivityForResult(intent, MainActivity.COMMENTS);
            }
        });

        // Read more appears only for descriptions longer than 150 characters, and never on poll
        // posts.
        if (dataList.get(position).getPost_Description().length() > 150) {
            holder.tvPostReadMore.setVisibility(View.VISIBLE);
            holder.tvPostReadMore.setVisibility(dataList.get(position).getPoll() ? View.GONE : View.VISIBLE);
        } else {
            holder.tvPostReadMore.setVisibility(View.GONE);
        }

        // A non-empty meta map means the post has a link preview; an empty map hides the preview
        // frame.
        HashMap<String, String> meta = dataList.get(position).getPost_Meta();
        boolean isMeta = meta.size() != 0;
        holder.layoutMeta.setVisibility(isMeta ? View.VISIBLE : View.GONE);
        holder.progress.setVisibility(isMeta ? View.VISIBLE : View.GONE);

        // A recycled holder keeps the link of its earlier row unless the tap is cleared first.
        holder.tvPostDetail.setOnClickListener(null);
        // The description tap opens the link in PdfActivity as type META only when a preview
        // exists and a link was found.
        if (isMeta) {
            String url = pullLinks(dataList.get(position).getPost_Description());
            if (!url.equals("")) {
                holder.tvPostDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Recomputed inside the click so it reads the list entry at tap time
                        // rather than the bind-time string.
                        String url = pullLinks(dataList.get(position).getPost_Description());
                        Intent intent = new Intent(context, PdfActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("type", "META");
                        context.startActivity(intent);
                    }
                });
            }
        }
        Log.e("post meta", meta.toString());
        if (meta.size() != 0) {
            holder.progress.setVisibility(View.GONE);
            // Title, description and URL come from fixed keys of the meta map; an empty "img"
            // hides the preview image.
            holder.tvMetaTitle.setText(meta.get("title"));
            holder.tvMetaDesc.setText(meta.get("desc"));
            holder.tvMetaUrl.setText(meta.get("url"));
            String img = meta.get("img");
            if (img.equals("")) {
                holder.ivMeta.setVisibility(View.GONE);
            } else {
                holder.ivMeta.setVisibility(View.VISIBLE);
                Glide.with(context).load(img).into(holder.ivMeta);
            }
        }
        // Options with an empty text are hidden, so polls can have two to four visible choices.
        if (dataList.get(position).getPoll()) {
            holder.layoutPoll.setVisibility(View.VISIBLE);
            String opt1s = dataList.get(position).getPoll_Option1();
            String opt2s = dataList.get(position).getPoll_Option2();
            String opt3s = dataList.get(position).getPoll_Option3();
            String opt4s = dataList.get(position).getPoll_Option4();

            holder.rbOPT1.setVisibility(opt1s.equals("") ? View.GONE : View.VISIBLE);
            holder.rbOPT2.setVisibility(opt2s.equals("") ? View.GONE : View.VISIBLE);
            holder.rbOPT3.setVisibility(opt3s.equals("") ? View.GONE : View.VISIBLE);
            holder.rbOPT4.setVisibility(opt4s.equals("") ? View.GONE : View.VISIBLE);

            // Letters a to d prefix the options and match the labels setGraph puts under the bars.
            holder.rbOPT1.setText("a. " + opt1s);
            holder.rbOPT2.setText("b. " + opt2s);
            holder.rbOPT3.setText("c. " + opt3s);
            holder.rbOPT4.setText("d. " + opt4s);

            // A poll size of zero skips the chart, leaving the submit button and choices in the
            // state from the previous bind.
            if (dataList.get(position).getPoll_Size() != 0) {
                setGraph(position, holder);
            }
            holder.btnSubmitPoll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order, so the highest checked option would win; the server
                    // gets the choice as "1" to "4".
                    String ans = "";
                    if (holder.rbOPT1.isChecked()) {
                        ans = "1";
                    }
                    if (holder.rbOPT2.isChecked()) {
                        ans = "2";
                    }
                    if (holder.rbOPT3.isChecked()) {
                        ans = "3";
                    }
                    if (holder.rbOPT4.isChecked()) {
                        ans = "4";
                    }
                    String postId = dataList.get(position).getPost_Id();
                    if (ans.equals(""))
                        Toast.makeText(context, "Please select answer", Toast.LENGTH_LONG).show();
                    else
                        submitPoll(postId, ans, position, holder);
                }
            });
        } else {
            // Non-poll posts hide the whole poll block so recycled rows don't show a stale poll.
            holder.layoutPoll.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the deep link to the share-link service and, on a JSON reply with "Url", opens the
     * system chooser with the title, the category name from SharedPrefs and the returned URL. A
     * network error or null reply shows a toast; a reply without "Url" is only logged.
     */
    public void generateShareLink(String link,String post_title){

        Ion.with(context)
                .load("POST", Services.SHARE_LINK)
                .setMultipartParameter("AccessKey", Services.Accesskey)
                .setMultipartParameter("Url", link)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        System.out.println("my response "+result);
                        System.out.println("my exception "+e);
                        if (e != null || result == null) {
                            Toast.makeText(context, "Something wrong try again later", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            System.out.println("hello link "+jsonObject.getString("Url"));
                            String url = jsonObject.getString("Url");
                            try {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // Plain-text ACTION_SEND lets any messaging app receive the text;
                                // failures starting the chooser are swallowed.
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "One Connect");
                                String shareBody = post_title+" ~ shared via One Connect App "+ new SharedPrefs(context).getCat_Name() + " forum. For more details on this post, please check the link"+"\n";
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody+url);
                                context.startActivity(Intent.createChooser(shareIntent, "Share Link"));
                            } catch (Exception e1) {
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });



    }
    private String pullLinks(String text) {
        String links = "";
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links = urlStr;
        }
        return links;
    }

    /**
     * Reads the static list, so any instance reports the size of the most recently supplied list.
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Shared by title, pager and read-more taps; the request code and position let the host handle
     * the result for this row.
     */
    private void openPage(int position) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("Post_Id", dataList.get(position).getPost_Id());
        intent.putExtra("position", position);
        ((Activity) context).startActivityForResult(intent, MainActivity.DETAILS);
    }

    /**
     * Posts a view for this post and user; on a JSON reply with an int "Count", shows it in the
     * given TextView and stores it as a string on the list entry. Any parse or network failure is
     * only logged.
     */
    private void makeShowPost(final TextView textView, String Post_Id, final int position) {
        Ion.with(context)
                .load("POST", Services.VIEW_ADD_COUNT)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Post_Id", Post_Id)
                .setMultipartParameter("User_Id", new SharedPrefs(context).getUserId())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int Count = jsonObject.getInt("Count");
                            textView.setText(String.valueOf(Count));
                            dataList.get(position).setPost_Views(String.valueOf(Count));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Holds every view of one row, looked up once when the row is inflated; binds only change
     * their content and listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Form fields for the last like request from this holder, rebuilt on each tap.
         */
        HashMap<String, String> postData;
        FrameLayout layoutDate;
        TextView tvDate, tvSp1, tvSp2, tvPostDetail, tvPostReadMore, tvPostFullDetail, tvPostTitle, tvPostCategory, tvPostTime, tvLikeCount, tvCommentCount;
        ImageView ivPostLike, ivPlay, ivPostComment;
        LinearLayout layoutComment, layoutLike;
        FrameLayout layoutVideo;
        LinearLayout layoutPager;
        ViewPager viewPager;
        CircleIndicator indicator;
        ImageView youTubeThumbnailView;
        TextView tvViewCount;
        ImageView ivPDF;
        FrameLayout layoutPDF;
        ImageView wvPDF;
        LinearLayout layoutPdf1;
        FrameLayout layoutMeta;
        ImageView ivMeta;
        TextView tvMetaTitle, tvMetaUrl, tvMetaDesc;
        ProgressBar progress;
        GraphView graph;
        RadioButton rbOPT1, rbOPT2, rbOPT3, rbOPT4;
        LinearLayout layoutPoll;
        Button btnSubmitPoll;
        TextView tvPageTitle;
        ImageView ivPage;
        LinearLayout layoutPage;
        LinearLayout layoutEdit;
        ImageView ivEdit, ivDel;
        ImageView ivMore;
        TextView tvSp3;
        LinearLayout layoutFullPost;
        ImageView ivVerify;
        ImageView img_share_post;
        @SuppressLint("SetJavaScriptEnabled")
        MyViewHolder(View itemView) {
            super(itemView);
            layoutDate = itemView.findViewById(R.id.layoutDate);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvSp1 = itemView.findViewById(R.id.tvSp1);
            tvSp2 = itemView.findViewById(R.id.tvSp2);
            tvPostDetail = itemView.findViewById(R.id.tvPostDetail);
            tvPostReadMore = itemView.findViewById(R.id.tvPostReadMore);
            tvPostFullDetail = itemView.findViewById(R.id.tvPostFullDetail);
            tvPostTitle = itemView.findViewById(R.id.tvPostTitle);
            tvPostCategory = itemView.findViewById(R.id.tvPostCategory);
            tvPostTime = itemView.findViewById(R.id.tvPostTime);
            tvLikeCount = itemView.findViewById(R.id.tvLikeCount);
            tvCommentCount = itemView.findViewById(R.id.tvCommentCount);
            ivPostLike = itemView.findViewById(R.id.ivPostLike);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            ivPostComment = itemView.findViewById(R.id.ivPostComment);
            layoutComment = itemView.findViewById(R.id.layoutComment);
            layoutLike = itemView.findViewById(R.id.layoutLike);
            layoutVideo = itemView.findViewById(R.id.layoutVideo);
            layoutPager = itemView.findViewById(R.id.layoutPager);
            viewPager = itemView.findViewById(R.id.viewPager);
            indicator = itemView.findViewById(R.id.indicator);
            youTubeThumbnailView = itemView.findViewById(R.id.youTubeView);
            tvViewCount = itemView.findViewById(R.id.tvViewCount);
            ivPDF = itemView.findViewById(R.id.ivPDF);
            layoutPDF = itemView.findViewById(R.id.layoutPDF);
            wvPDF = itemView.findViewById(R.id.wvPDF);
            layoutPdf1 = itemView.findViewById(R.id.layoutPdf1);
            layoutMeta = itemView.findViewById(R.id.layoutMeta);
            ivMeta = itemView.findViewById(R.id.ivMeta);
            tvMetaTitle = itemView.findViewById(R.id.tvMetaTitle);
            tvMetaUrl = itemView.findViewById(R.id.tvMetaUrl);
            tvMetaDesc = itemView.findViewById(R.id.tvMetaDesc);
            progress = itemView.findViewById(R.id.progress);
            graph = itemView.findViewById(R.id.graph);
            rbOPT1 = itemView.findViewById(R.id.rbOPT1);
            rbOPT2 = itemView.findViewById(R.id.rbOPT2);
            rbOPT3 = itemView.findViewById(R.id.rbOPT3);
            rbOPT4 = itemView.findViewById(R.id.rbOPT4);
            layoutPoll = itemView.findViewById(R.id.layoutPoll);
            btnSubmitPoll = itemView.findViewById(R.id.btnSubmitPoll);
            tvPageTitle = itemView.findViewById(R.id.tvPageTitle);
            ivPage = itemView.findViewById(R.id.ivPage);
            layoutPage = itemView.findViewById(R.id.layoutPage);
            layoutEdit = itemView.findViewById(R.id.layoutEdit);
            ivEdit = itemView.findViewById(R.id.ivEdit);
            ivDel = itemView.findViewById(R.id.ivDel);
            ivMore = itemView.findViewById(R.id.ivMore);
            tvSp3 = itemView.findViewById(R.id.tvSp3);
            layoutFullPost = itemView.findViewById(R.id.layoutFullPost);
            ivVerify = itemView.findViewById(R.id.ivVerify);
           img_share_post= itemView.findViewById(R.id.img_share_post);
        }

        /**
         * Sends a like toggle for the post with the current user; the reply's "Status" decides the
         * outcome. 1 means now liked, 2 means now unliked, anything else shows a toast. A reply
         * that is not JSON is only logged.
         */
        void submitLike(String Post_Id, final MyViewHolder holder, final int position) {
            // Held from the tap, as by the reply this holder and position may show another post.
            final DataUtils post = dataList.get(position);
            MyAsyncInterface myAsyncInterface = new MyAsyncInterface() {
                @Override
                public void MyAsyncInterfaceMethod(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("Status");
                        holder.ivPostLike.startAnimation(animLike);
                        switch (status) {
                            case "1":
                                // The new count is derived from the post's stored count, not from
                                // the server. For example, "12" becomes "13" on status 1, or "11"
                                // on status 2. The post's row is then rebound to show it.
                                int likes = Integer.parseInt(post.getPost_Likes()) + 1;
                                post.setPost_Likes(String.valueOf(likes));
                                post.setPost_Like_Status("1");
                                // indexOf finds the post's current row even if the list shifted
                                // since the tap.
                                notifyItemChanged(dataList.indexOf(post));
                                break;
                            case "2":
                                likes = Integer.parseInt(post.getPost_Likes()) - 1;
                                post.setPost_Likes(String.valueOf(likes));
                                post.setPost_Like_Status("0");
                                notifyItemChanged(dataList.indexOf(post));
                                break;
                            default:
                                Toast.makeText(context, "Something wrong try again later", Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Form data posted to the like endpoint through MyAsyncTaskNew, which returns the
            // reply to the interface above.
            postData = new HashMap<>();
            postData.put("Accesskey", Services.Accesskey);
            postData.put("Post_Id", Post_Id);
            postData.put("User_Id", new SharedPrefs(context).getUserId());
            new MyAsyncTaskNew(context, myAsyncInterface, Services.LIKE, postData).execute();
        }

    }

    /**
     * Submits the chosen option and, on status "1", marks the entry answered and adds one vote to
     * the chosen total locally. For example, totals 5, 3, 0, 2 with choice "2" become 5, 4, 0, 2.
     * The chart is then redrawn in the holder passed at tap time. Other statuses change nothing,
     * and errors are only logged.
     */
    private void submitPoll(final String Post_Id, final String Choice_Id, final int position, final MyViewHolder holder) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Id", new SharedPrefs(context).getUserId());
        postData.put("Choice_Id", Choice_Id);
        postData.put("Post_Id", Post_Id);
        MyAsyncInterface myAsyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("Status");
                    // Only the matching if below fires, since the choice is a single value from
                    // "1" to "4".
                    if (Status.equals("1")) {
                        dataList.get(position).setPoll_Ans(Choice_Id);
                        dataList.get(position).setGiveAns(true);
                        Integer a = dataList.get(position).getTotal_Option1();
                        Integer b = dataList.get(position).getTotal_Option2();
                        Integer c = dataList.get(position).getTotal_Option3();
                        Integer d = dataList.get(position).getTotal_Option4();
                        if (Choice_Id.equals("1")) {
                            a++;
                        }
                        if (Choice_Id.equals("2")) {
                            b++;
                        }
                        if (Choice_Id.equals("3")) {
                            c++;
                        }
                        if (Choice_Id.equals("4")) {
                            d++;
                        }
                        dataList.get(position).setTotal_Option1(a);
                        dataList.get(position).setTotal_Option2(b);
                        dataList.get(position).setTotal_Option3(c);
                        dataList.get(position).setTotal_Option4(d);
                        if (dataList.get(position).getPoll_Size() != 0)
                            setGraph(position, holder);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        new MyAsyncTaskPost(context, myAsyncInterface, Services.POLL_ANSWER, postData).execute();
    }

    /**
     * Creates an app-named folder in external storage if missing, then queues the URL with
     * DownloadManager over Wi-Fi or mobile but not roaming. The saved file name is the URL's last
     * path part, e.g. ".../docs/a.pdf" saves as "a.pdf", in a public folder of the same name.
     */
    private void file_download(String uRl) {
        String dir = context.getResources().getString(R.string.app_name);
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + dir);
        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uRl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(dir)
                .setDescription("PDF Downloading....")
                .setDestinationInExternalPublicDir("/" + dir, new File(uRl).getName());
        mgr.enqueue(request);
        Toast.makeText(context, "Pdf Downloading...", Toast.LENGTH_LONG).show();
    }

    /**
     * Draws the poll results and locks the choices once the user has an answer. A Poll_Ans other
     * than "0" checks and disables that option; "0" clears and enables all four. The bar chart has
     * one bar per option plus an empty slot at each end.
     */
    private void setGraph(int position, MyViewHolder holder) {
        // Old series are cleared first, or each rebind would draw another set of bars on top.
        holder.graph.getSeries().clear();
        final Boolean giveAns = dataList.get(position).getGiveAns();
        String polAns = dataList.get(position).getPoll_Ans();
        // The submit button shows only until an answer has been given.
        holder.btnSubmitPoll.setVisibility(giveAns ? View.GONE : View.VISIBLE);

        if (!polAns.equals("0")) {
            holder.rbOPT1.setChecked(polAns.equals("1"));
            holder.rbOPT2.setChecked(polAns.equals("2"));
            holder.rbOPT3.setChecked(polAns.equals("3"));
            holder.rbOPT4.setChecked(polAns.equals("4"));
            holder.rbOPT1.setEnabled(false);
            holder.rbOPT2.setEnabled(false);
            holder.rbOPT3.setEnabled(false);
            holder.rbOPT4.setEnabled(false);
        } else {
            // A recycled holder may still hold another poll's choice.
            holder.rbOPT1.setChecked(false);
            holder.rbOPT2.setChecked(false);
            holder.rbOPT3.setChecked(false);
            holder.rbOPT4.setChecked(false);
            holder.rbOPT1.setEnabled(true);
            holder.rbOPT2.setEnabled(true);
            holder.rbOPT3.setEnabled(true);
            holder.rbOPT4.setEnabled(true);
        }
        int polSize = dataList.get(position).getPoll_Size();
        // Two extra slots pad the chart. For example, a size of 3 with options a, b, c gives five
        // points at x = 0 to 4, with zero bars at x = 0 and x = 4.
        DataPoint[] dataPoint = new DataPoint[polSize + 2];
        String[] opt = new String[polSize + 2];
        String opt1s = dataList.get(position).getPoll_Option1();
        String opt2s = dataList.get(position).getPoll_Option2();
        String opt3s = dataList.get(position).getPoll_Option3();
        String opt4s = dataList.get(position).getPoll_Option4();
        Integer opt1 = dataList.get(position).getTotal_Option1();
        Integer opt2 = dataList.get(position).getTotal_Option2();
        Integer opt3 = dataList.get(position).getTotal_Option3();
        Integer opt4 = dataList.get(position).getTotal_Option4();
        // The zero point at x = 0 keeps the first real bar off the left edge.
        dataPoint[0] = new DataPoint(0, 0);
        opt[0] = "";
        // Each option fills its own fixed slot, 1 to 4, with its vote total and its letter label.
        if (!opt1s.equals("")) {
            dataPoint[1] = new DataPoint(1, opt1);
            opt[1] = "a";
        }
        if (!opt2s.equals("")) {
            dataPoint[2] = new DataPoint(2, opt2);
            opt[2] = "b";
        }
        if (!opt3s.equals("")) {
            dataPoint[3] = new DataPoint(3, opt3);
            opt[3] = "c";
        }
        if (!opt4s.equals("")) {
            dataPoint[4] = new DataPoint(4, opt4);
            opt[4] = "d";
        }
        // The closing zero point lands just after the last option's slot, keeping the final bar
        // off the right edge.
        dataPoint[polSize + 1] = new DataPoint(polSize + 1, 0);
        opt[polSize + 1] = "";
        BarGraphSeries<DataPoint> series = new BarGraphSeries<>(dataPoint);
        series.setAnimated(true);
        // Bars take half of each slot so neighbours don't touch.
        series.setDataWidth(0.5);
        holder.graph.addSeries(series);
        // Static labels put the option letters under the bars and blank strings under the padding
        // points.
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(holder.graph);
        staticLabelsFormatter.setHorizontalLabels(opt);
        holder.graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
    }

    /**
     * Asks the server to delete the post; on status "1" removes the entry at the captured position
     * and refreshes every row. The full refresh rebinds all visible rows, so their click handlers
     * capture positions after the removal.
     */
    private void delPost(final int position){
        HashMap<String , String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Post_Id", dataList.get(position).getPost_Id());
        new AsyncTaskImage(context, Services.DEL_POST, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String result) {
                Log.e("res", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("Status");
                    if(status.equals("1")){
                        dataList.remove(position);
                        notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, map);
    }
    /**
     * Opens the post editor for this post and page; the page name is sent empty.
     */
    private void openEdit(int position){
        Intent intent = new Intent(context, NewPostActivity.class);
        intent.putExtra("Page_Id", dataList.get(position).getPage_Id());
        intent.putExtra("Page_Name", "");
        intent.putExtra("Post_Id", dataList.get(position).getPost_Id());
        context.startActivity(intent);
    }

    /**
     * Bottom sheet with cancel, report and subscribe actions for the post's page. Each action
     * dismisses the sheet before acting. Report opens a message dialog; subscribe sends the
     * request at once.
     */
    private void showPopupBottom(final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.bottom_report, null);
        final BottomSheetDialog popWindow = new BottomSheetDialog(context);
        // Removes the title bar and makes the window transparent so only the inflated layout's
        // shape shows.
        popWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.setContentView(layout);
        layout.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });

        layout.findViewById(R.id.tvRe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                showPopup(position);
            }
        });
        layout.findViewById(R.id.tvUn).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.tvUn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                makeSubscribe(position);
            }
        });
        popWindow.show();

    }

    /**
     * Dialog asking for a report message; an empty or all-space message shows a toast and keeps
     * the dialog open, otherwise the dialog closes and the report is sent.
     */
    private void showPopup(final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.msg_report, null);
        final Dialog popWindow = new Dialog(context);
        popWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.setContentView(layout);
        EditText etDisc = layout.findViewById(R.id.etDisc);
        layout.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = etDisc.getText().toString().trim();
                if (msg.equals("")) {
                    Toast.makeText(context, "Please provide message", Toast.LENGTH_LONG).show();
                } else {
                    popWindow.dismiss();
                    makeReport(msg, position);
                }
            }
        });
        popWindow.show();
    }

    /**
     * Sends the report for the post's page with the message and current user, and shows the
     * server's "Message" as a toast; errors are only logged.
     */
    private void makeReport(String msg, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Page_Id", dataList.get(position).getPage_Id());
        map.put("Report_Message", msg);
        map.put("User_Id", new SharedPrefs(context).getUserId());
        new AsyncTaskImage(context, Services.PAGE_REPORT, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String result) {
                Log.e("res", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("Message");
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Sends a subscribe request for the post's page and shows the server's message. Status "2"
     * makes the host fragment reload the feed through fetchData(false); this path is reachable
     * only from the menu, which is shown only when a fragment was given.
     */
    private void makeSubscribe(final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Page_Id", dataList.get(position).getPage_Id());
        map.put("User_Id", new SharedPrefs(context).getUserId());
        new AsyncTaskImage(context, Services.PAGE_SUBSCRIBE, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String result) {
                Log.e("res", result+"_");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    String msg = jsonObject.getString("Message");
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    if (status.equals("2")) {
                        feedFragment.fetchData(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }
}
