/*
 * Feeds a RecyclerView with question cards: each bind fills a card with the question, its poster's
 * avatar and, when there is one, its top answer, and wires the share, edit, delete, like and
 * open-detail actions. Actions that change server state go out as multipart POSTs through Ion.
 * Each callback then updates the in-memory list or model object and calls notifyDataSetChanged, so
 * the next bind shows the change. list_data is the list shown and indexed by position, filter_list
 * is the set the filter searches, and publishResults replaces list_data with the filter's output.
 * Sharing first asks the server for a link and only opens the system chooser once that reply
 * arrives.
 */
package com.zentatia.oneconnect.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zentatia.oneconnect.AddQuestionActivity;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.Model.AnswerModel;
import com.zentatia.oneconnect.Model.QuestionListModel;
import com.zentatia.oneconnect.QuestionDetailActivity;
import com.zentatia.oneconnect.R;
import com.zentatia.oneconnect.TimeAgo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.MyViewHolder> implements Filterable {
    /**
     * Rows shown and read by position in every bind and listener; the filter's publishResults
     * reassigns it.
     */
    public List<QuestionListModel.Datum> list_data;
    /**
     * Source the filter searches; the constructor gives it the same reference as list_data, so
     * removals from list_data before any filtering also change it.
     */
    public List<QuestionListModel.Datum> filter_list;
    /**
     * Deep-link URL built by the latest share click; each click overwrites it.
     */
    String url;
    /**
     * Short link read from the share endpoint's reply in generateShareLink, just before the
     * chooser opens.
     */
    String share_link;
    /**
     * Kept as an Activity and used for Glide, SharedPrefs, toasts and startActivity.
     */
    public Activity context;

    public QuestionAdapter(Activity context, List<QuestionListModel.Datum> list_data) {
        this.list_data = list_data;
        this.context = context;
        this.filter_list = list_data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_question, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Creation time arrives as text in the pattern below and is parsed to epoch milliseconds,
        // which TimeAgo turns into a relative label.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date value = null;
        try {
            value = formatter.parse(list_data.get(position).getCreated());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long date = value.getTime();


        // Builds a label such as "View 3 Answers" from the answer count.
        holder.txt_all_answer.setText("View "+list_data.get(position).getTotalAnswer()+" Answers");
        holder.txt_username_question.setText(list_data.get(position).getMobileNo());
        holder.txt_date_question.setText(TimeAgo.getTimeAgo(date));
        holder.txt_title_question.setText(list_data.get(position).getQuizTitle());
        holder.txt_likecount_question.setText(String.valueOf(list_data.get(position).getTotalLike()));
        // The placeholder drawable shows while an avatar loads and also replaces one that fails;
        // both avatar loads below share these options.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder);
        requestOptions.error(R.drawable.placeholder);

        // Avatar URL is the USER_IMAGE base followed by the user's image name.
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(Services.USER_IMAGE+list_data.get(position).getUser().getUserImage()).into(holder.img_user_question);

        System.out.println("my string "+list_data.get(position).getTopAnswer().toString());
        // The top answer is shown only when it has a user; otherwise the block is set to GONE,
        // which also frees its space in the card.
        if(list_data.get(position).getTopAnswer().getUser() != null)
        {
            holder.relative_answer.setVisibility(View.VISIBLE);
            final SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date value1 = null;
            try {
                value1 = formatter1.parse(list_data.get(position).getTopAnswer().getCreated());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long date1 = value1.getTime();

            holder.txt_username_answer.setText(list_data.get(position).getTopAnswer().getMobileNo());
            holder.txt_date_answer.setText(TimeAgo.getTimeAgo(date1));
            holder.txt_title_answer.setText(list_data.get(position).getTopAnswer().getQuizAnswer());
            holder.txt_likecount_answer.setText(String.valueOf(list_data.get(position).getTopAnswer().getTotalLike()));

            System.out.println("user image "+list_data.get(position).getTopAnswer().getUser().getUserImage());
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(Services.USER_IMAGE+list_data.get(position).getTopAnswer().getUser().getUserImage()).into(holder.img_user_answer);
        }
        else
        {
            holder.relative_answer.setVisibility(View.GONE);
        }

        holder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("get category name "+new SharedPrefs(context).getCat_Name());
                // The link carries the question id, an empty answer id, and the category id and
                // name stored in SharedPrefs, which puts the question inside the current category.
                url = "oneconnect://forum-share.example/questions?question_id="+list_data.get(position).getQuizId()+"&answer_id=&category_id="+(new SharedPrefs(context).getCat_Id()+"&category_name="+new SharedPrefs(context).getCat_Name());

                System.out.println("my url "+url);

                // The chooser opens only from this call's callback, once the server has returned a
                // link.
                generateShareLink(url,list_data.get(position).getQuizTitle());

            }
        });

        // Edit and delete controls show only on questions posted by the signed-in user; INVISIBLE,
        // unlike GONE, keeps their space in the layout.
        if(list_data.get(position).getUser().getUserId().equals(new SharedPrefs(context).getUserId()))
        {
            holder.linear_modify.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.linear_modify.setVisibility(View.INVISIBLE);
        }

        // detach listeners of a recycled row so restoring the checked state sends no request
        holder.img_like.setOnCheckedChangeListener(null);
        holder.img_topanswer_like.setOnCheckedChangeListener(null);

        // A like flag of "0" is drawn as checked, the same value likeQuestion stores after a like;
        // any other value, such as "1", draws unchecked.
        if(String.valueOf(list_data.get(position).getLikeStatus()).equals("0"))
        {
            holder.img_like.setChecked(true);
        }
        else
        {
            holder.img_like.setChecked(false);
        }

        // This runs even when the answer block is hidden, so the answer toggle is always reset for
        // the recycled row.
        if(String.valueOf(list_data.get(position).getTopAnswer().getLikeStatus()).equals("0"))
        {
            holder.img_topanswer_like.setChecked(true);
        }
        else
        {
            holder.img_topanswer_like.setChecked(false);
        }


        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "3" is the operation this delete button sends to the modify endpoint. The
                // row index is captured so the callback can remove that row.
                if(Services.isConnectingToInternet(context))
                {
                    modifyQuestion(list_data.get(position).getQuizId(),"3",position);
                }
                else
                {
                    Toast.makeText(context,"Please Connect to Internet",Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the question editor in edit mode, with the current title and id to prefill
                // and update.
                Intent intent = new Intent(context, AddQuestionActivity.class);
                intent.putExtra("key","edit");
                intent.putExtra("text",list_data.get(position).getQuizTitle());
                intent.putExtra("id",list_data.get(position).getQuizId());
                context.startActivity(intent);

            }
        });

        // Attached only after setChecked above, so only taps reach it: checking sends status 1 and
        // unchecking sends status 2, always for the question at this bind's position.
        holder.img_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(Services.isConnectingToInternet(context))
                {
                    if(b==true)
                    {
                        likeQuestion(1,list_data.get(position).getQuizId(),list_data.get(position));
                    }else
                    {
                        likeQuestion(2,list_data.get(position).getQuizId(),list_data.get(position));
                    }
                }
                else {
                    Toast.makeText(context, "Please Connect to Internet", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Sends the question id with the top answer's id and passes that answer object, whose flag
        // and count likeAnswer updates in its callback.
        holder.img_topanswer_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(Services.isConnectingToInternet(context))
                {
                    if(b==true)
                    {
                        likeAnswer(1,list_data.get(position).getQuizId(),list_data.get(position).getTopAnswer().getAnswerId(),list_data.get(position).getTopAnswer());
                    }else
                    {
                        likeAnswer(2,list_data.get(position).getQuizId(),list_data.get(position).getTopAnswer().getAnswerId(),list_data.get(position).getTopAnswer());
                    }
                }
                else {
                    Toast.makeText(context, "Please Connect to Internet", Toast.LENGTH_SHORT).show();

                }
            }
        });

        holder.card_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the card opens the detail screen with the raw creation text, the title,
                // the answer count as a string and the question id.
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                intent.putExtra("date",list_data.get(position).getCreated());
                intent.putExtra("title", list_data.get(position).getQuizTitle());
                intent.putExtra("answer", String.valueOf(list_data.get(position).getTotalAnswer()));

                intent.putExtra("id",list_data.get(position).getQuizId());
                context.startActivity(intent);
            }
        });
    }


    /**
     * Posts the question id, the signed-in user id and Type, then removes the row at pos and
     * redraws when the request completes; the exception and reply text are not read.
     */
    public void modifyQuestion(String quiz_id, String Type, final int pos)
    {
        Ion.with(context).load("POST",Services.MODIFY_QUESTION)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Quiz_Id", quiz_id)
                .setMultipartParameter("User_Id", new SharedPrefs(context).getUserId())
                .setMultipartParameter("Type", Type)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // pos is the index captured at bind time. For example, deleting row 2 of 5 moves
                // rows 3 and 4 down to 2 and 3, and notifyDataSetChanged rebinds every row so
                // their listeners capture the new positions.
                list_data.remove(pos);
                notifyDataSetChanged();
            }
        });
    }

    public void generateShareLink(String url_link, final String title)
    {
        // Asks the server to turn the deep link into a shareable link; the title is kept for the
        // share text.
        Ion.with(context).load("POST",Services.SHARE_LINK)
                .setMultipartParameter("AccessKey", Services.Accesskey)
                .setMultipartParameter("Url", url_link)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                System.out.println("my response "+result);
                System.out.println("my exception "+e);

                try {
                    // The reply must be a JSON object with a Url field. A body that cannot be
                    // parsed, or one without that field, throws JSONException, and then no share
                    // sheet opens.
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println("hello link "+jsonObject.getString("Url"));
                    share_link = jsonObject.getString("Url");
                    try {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "One Connect");
                        // The share text puts the question title and the stored category name
                        // first, followed on a new line by the returned link.
                        String shareText = " I invite you to answer my question "+title+ " on One Connect App "+new SharedPrefs(context).getCat_Name()+" forum "+"\n";
                        shareText = shareText + share_link;
                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                        // createChooser lets the user pick the target app for the plain-text
                        // share.
                        context.startActivity(Intent.createChooser(i, "Share Link"));
                    } catch(Exception e1)
                    {
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a like (1) or unlike (2) for the question, then moves its count by one without
     * rereading it from the server.
     */
    public void likeQuestion(final int status, String id, final QuestionListModel.Datum question)
    {
        // Status goes as a string form field: "1" for a like and "2" for an unlike.
        Ion.with(context).load("POST", Services.LIKE_QUESTION)
                .setMultipartParameter("Accesskey",Services.Accesskey)
                .setMultipartParameter("Quiz_Id",id)
                .setMultipartParameter("User_Id",new SharedPrefs(context).getUserId())
                .setMultipartParameter("Status",String.valueOf(status))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                System.out.println("my result like "+result);
                // The question itself keeps the new flag and count, so a rebind shows them; a
                // count of 4 becomes 5.
                if(status==1)
                {
                    question.setLike("0", question.getTotalLike() + 1);
                }
                else
                {
                    // An unlike stores flag "1" and lowers the count, so 5 goes back to 4.
                    question.setLike("1", question.getTotalLike() - 1);
                }
                // Rebinding redraws the count and rebuilds the toggle from the new flag, with its
                // listener detached while the state is restored.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Does for a question's top answer what likeQuestion does for the question: it posts status 1
     * or 2 with both ids, then updates the answer's flag and count locally without reading the
     * server's reply.
     */
    public void likeAnswer(final int status, String quesion_id, String answer_id, final AnswerModel.Datum answer)
    {
        Ion.with(context).load("POST", Services.LIKE_ANSWER)
                .setMultipartParameter("Accesskey",Services.Accesskey)
                .setMultipartParameter("Quiz_Id",quesion_id)
                .setMultipartParameter("Answer_Id",answer_id)
                .setMultipartParameter("User_Id",new SharedPrefs(context).getUserId())
                .setMultipartParameter("Status",String.valueOf(status))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                System.out.println("my result like "+result);

                if(status==1)
                {
                    // A like stores flag "0", which the next bind draws as checked, and raises the
                    // count, so 2 becomes 3.
                    answer.setLike("0", answer.getTotalLike() + 1);
                }
                else
                {
                    answer.setLike("1", answer.getTotalLike() - 1);

                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows list_data, so after filtering this is the number of matches.
        return list_data.size();
    }


    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. performFiltering runs on a worker thread and
        // publishResults runs on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();
                ArrayList<QuestionListModel.Datum> filteredQuestions = new ArrayList<QuestionListModel.Datum>();

                // If filter_list is null, a copy of the list currently shown becomes the search
                // source.
                if (filter_list == null) {
                    filter_list = new ArrayList<QuestionListModel.Datum>(list_data);
                }
                // A null or empty query restores the whole source list.
                if(charSequence==null || charSequence.length()==0)
                {
                    results.count = filter_list.size();
                    results.values = filter_list;
                }
                else {

                    // The query is lower-cased once, and each tag and title is lower-cased before
                    // comparing, so matching ignores case.
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0; i < filter_list.size(); i++) {
                        QuestionListModel.Datum datum = filter_list.get(i);
                        // Tags are split on " , ". For example, "java , android" gives "java" and
                        // "android", and the query "and" matches the second one.
                        ArrayList<String> tags = new ArrayList<String>(Arrays.asList(datum.getTags().split(" , ")));
                        String dataName = datum.getQuizTitle();


                        for (String tag : tags) {
                            // The contains check keeps a question from being added twice when
                            // several tags match, or when tags and title both match.
                            if (tag.toLowerCase().contains(charSequence.toString()) && !filteredQuestions.contains(datum)) {
                                filteredQuestions.add(datum);
                            }
                        }
                        if ((dataName.toLowerCase().contains(charSequence.toString()))&&(!filteredQuestions.contains(datum))) {
                            filteredQuestions.add(datum);
                        }

                    }

                    results.count = filteredQuestions.size();
                    results.values = filteredQuestions;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Replaces the shown list with the filter's list; positions seen by listeners from
                // then on refer to this list.
                list_data = (ArrayList<QuestionListModel.Datum>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Finds every row view once, when the row is created, so each bind reuses the references; the
     * two like controls are ToggleButtons whose checked state shows the like flag.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public CardView card_main;
        public LinearLayout linear_modify;
        public TextView txt_all_answer;
        public ImageView img_share;

        public TextView txt_title_question,txt_username_question,txt_date_question,txt_likecount_question;
        public ToggleButton img_like;
        public ImageView img_edit, img_delete;
        CircleImageView img_user_question;

        public TextView txt_username_answer,txt_date_answer,txt_likecount_answer,txt_title_answer;
        CircleImageView img_user_answer;
        public RelativeLayout relative_answer;

        public ToggleButton img_topanswer_like;


        public MyViewHolder(View itemView) {
            super(itemView);

            card_main = (CardView) itemView.findViewById(R.id.card_main);
            linear_modify = (LinearLayout) itemView.findViewById(R.id.linear_modify);
            txt_all_answer = (TextView) itemView.findViewById(R.id.txt_all_answer);
            img_share = (ImageView) itemView.findViewById(R.id.img_share);

            txt_title_question = (TextView) itemView.findViewById(R.id.txt_title_question);
            txt_username_question = (TextView) itemView.findViewById(R.id.txt_username_question);
            txt_date_question = (TextView) itemView.findViewById(R.id.txt_date_question);
            txt_likecount_question = (TextView) itemView.findViewById(R.id.txt_likecount_question);
            // The question's like toggle is found by the toggle_like id, and the answer's by
            // toggle_like_topanswer.
            img_like = (ToggleButton) itemView.findViewById(R.id.toggle_like);
            img_edit = (ImageView) itemView.findViewById(R.id.img_edit);
            img_delete = (ImageView) itemView.findViewById(R.id.img_delete);
            img_user_question = (CircleImageView) itemView.findViewById(R.id.img_user_question);

            txt_username_answer = (TextView) itemView.findViewById(R.id.txt_username_answer);
            txt_date_answer = (TextView) itemView.findViewById(R.id.txt_date_answer);
            txt_likecount_answer = (TextView) itemView.findViewById(R.id.txt_likecount_answer);
            txt_title_answer = (TextView) itemView.findViewById(R.id.txt_title_answer);
            img_user_answer = (CircleImageView) itemView.findViewById(R.id.img_user_answer);
            relative_answer = (RelativeLayout) itemView.findViewById(R.id.relative_answer);
            img_topanswer_like = (ToggleButton) itemView.findViewById(R.id.toggle_like_topanswer);
        }
    }
}
