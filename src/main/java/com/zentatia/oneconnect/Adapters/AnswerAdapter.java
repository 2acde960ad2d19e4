package com.zentatia.oneconnect.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.Model.AnswerModel;
import com.zentatia.oneconnect.QuestionDetailActivity;
import com.zentatia.oneconnect.R;
import com.zentatia.oneconnect.TimeAgo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Answers of one question in QuestionDetailActivity: author image and number, time ago, the answer
 * and its likes. Liking goes through LIKE_ANSWER, and only within the question's node (nodeId);
 * in another node the screen's "Change Node" prompt is shown instead.
 */
public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.MyViewHolder> {

    private Context context;
    private List<AnswerModel.Datum> list_data;
    private String quizId, nodeId;

    public AnswerAdapter(Context context, List<AnswerModel.Datum> list, String quizId, String nodeId) {
        this.context = context;
        this.list_data = list;
        this.quizId = quizId;
        this.nodeId = nodeId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_answer, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final AnswerModel.Datum answer = list_data.get(position);

        // Created is the server's 24-hour "yyyy-MM-dd HH:mm:ss"; an unreadable date shows nothing.
        try {
            long date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(answer.getCreated()).getTime();
            holder.txt_date_answer.setText(TimeAgo.getTimeAgo(date));
        } catch (ParseException e) {
            holder.txt_date_answer.setText("");
        }

        holder.txt_username_answer.setText(answer.getMobileNo());
        holder.txt_answer.setText(answer.getQuizAnswer());
        holder.txt_likecount_answer.setText(String.valueOf(answer.getTotalLike()));

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder);
        requestOptions.error(R.drawable.placeholder);
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(Services.USER_IMAGE + answer.getUser().getUserImage()).into(holder.img_user_answer);

        // Like_Status "0" means the user already liked this answer. The listener is attached after
        // the state is restored, so binding sends no request.
        holder.toggle_like_answer.setOnCheckedChangeListener(null);
        holder.toggle_like_answer.setChecked("0".equals(answer.getLikeStatus()));
        holder.toggle_like_answer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!new SharedPrefs(context).getCat_Id().equalsIgnoreCase(nodeId)) {
                    // Undo the tap quietly and ask to switch node first, as adding an answer does.
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(!b);
                    compoundButton.setOnCheckedChangeListener(this);
                    ((QuestionDetailActivity) context).showAlert(nodeId);
                } else if (Services.isConnectingToInternet(context)) {
                    likeAnswer(b ? 1 : 2, answer.getAnswerId(), answer);
                } else {
                    Toast.makeText(context, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends a like (1) or unlike (2) for the answer, then moves its count by one.
     */
    public void likeAnswer(final int status, String answer_id, final AnswerModel.Datum answer) {
        Ion.with(context).load("POST", Services.LIKE_ANSWER)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Quiz_Id", quizId)
                .setMultipartParameter("Answer_Id", answer_id)
                .setMultipartParameter("User_Id", new SharedPrefs(context).getUserId())
                .setMultipartParameter("Status", String.valueOf(status))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                System.out.println("my result like answer " + result);
                // The answer itself keeps the new flag and count, so a rebind shows them.
                answer.setLike(status == 1 ? "0" : "1", answer.getTotalLike() + (status == 1 ? 1 : -1));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list_data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_user_answer;
        TextView txt_username_answer, txt_date_answer, txt_answer, txt_likecount_answer;
        ToggleButton toggle_like_answer;

        MyViewHolder(View itemView) {
            super(itemView);
            img_user_answer = (CircleImageView) itemView.findViewById(R.id.img_user_answer);
            txt_username_answer = (TextView) itemView.findViewById(R.id.txt_username_answer);
            txt_date_answer = (TextView) itemView.findViewById(R.id.txt_date_answer);
            txt_answer = (TextView) itemView.findViewById(R.id.txt_answer);
            txt_likecount_answer = (TextView) itemView.findViewById(R.id.txt_likecount_answer);
            toggle_like_answer = (ToggleButton) itemView.findViewById(R.id.toggle_like_answer);
        }
    }
}
