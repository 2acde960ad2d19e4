/*
 * Lists comments, each showing the author's first and last name, the comment date and the comment
 * text. The same message string goes into a short text view and a full text view. Every row starts
 * collapsed, with the short view and a read-more link visible and the full view gone. Tapping
 * read-more animates the short view and link out and the full view in, and this stays until the
 * row is rebound.
 */
package com.zentatia.oneconnect.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.R;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<DataUtils> dataList;


    // Animation to show/hide text
    private Animation animShow, animHide;


    public CommentAdapter(Context context, ArrayList<DataUtils> dataList) {
        this.context = context;
        this.dataList = dataList;
        animShow = AnimationUtils.loadAnimation(context, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(context, R.anim.view_hide);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_feed_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // Set User Name
        holder.tvCommentName.setText(dataList.get(position).getFirst_Name() + " " +dataList.get(position).getLast_Name());

        // Set Comment
        holder.tvComment.setText(dataList.get(position).getMessage());

        // Set full comment
        holder.tvFullComment.setText(dataList.get(position).getMessage());
        // A recycled holder may still show an earlier row's expanded text.
        holder.tvReadMore.setVisibility(View.VISIBLE);
        holder.tvComment.setVisibility(View.VISIBLE);
        holder.tvFullComment.setVisibility(View.GONE);

        // Set Comment Date
        holder.tvCommentTime.setText(dataList.get(position).getComment_Date());

        // Set image background
        holder.ivCommentImage.setBackgroundColor(context.getResources().getColor(R.color.trans));

        // Onclick showMore
        holder.tvReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animations start, and then the visibility changes are applied right away in
                // the same click. The expanded state lasts until the bind reset above collapses
                // the row again.
                holder.tvReadMore.startAnimation(animHide);
                holder.tvComment.startAnimation(animHide);
                holder.tvFullComment.startAnimation(animShow);
                holder.tvReadMore.setVisibility(View.GONE);
                holder.tvComment.setVisibility(View.GONE);
                holder.tvFullComment.setVisibility(View.VISIBLE);


            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvCommentName, tvComment, tvCommentTime, tvReadMore,tvFullComment;
        ImageView ivCommentImage;

        MyViewHolder(View view) {
            super(view);
            tvCommentName = (TextView) view.findViewById(R.id.tvCommentName);
            tvComment = (TextView) view.findViewById(R.id.tvComment);
            tvFullComment = (TextView) view.findViewById(R.id.tvFullComment);
            tvCommentTime = (TextView) view.findViewById(R.id.tvCommentTime);
            tvReadMore = (TextView) view.findViewById(R.id.tvReadMore);
            ivCommentImage = (ImageView) view.findViewById(R.id.ivCommentImage);
        }
    }
}
