/*
 * Renders chat messages, each a map holding From_Id, Image, Message and Time. When From_Id matches
 * the stored user id, ignoring case, the row uses the sent half; otherwise it uses the received
 * half. Within that half, the image and text containers appear only when their values are
 * non-empty, and an image loads from CHAT_IMG plus the file name. Tapping an image opens it in a
 * full-screen zoomable dialog.
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.Helpers.TouchImageView;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

@SuppressLint("RecyclerView")
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    Context context;
    /**
     * Shared by reference. Each map needs non-null From_Id, Image and Message values, because
     * equalsIgnoreCase and isEmpty are called on them.
     */
    public List<HashMap<String, String>> list_message;

    public ChatAdapter(Context context, List<HashMap<String, String>> list_message) {
        this.context=context;
        this.list_message=list_message;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_chat, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A new SharedPrefs is created on every bind to read the current user id for this
        // comparison.
        if (list_message.get(position).get("From_Id").equalsIgnoreCase(new SharedPrefs(context).getUserId())){

            // Both halves get their visibility set in each branch, so a recycled holder never
            // shows the side used by its earlier message.
            holder.linear_received.setVisibility(View.GONE);
            holder.linear_sent.setVisibility(View.VISIBLE);

            // An empty Image value means no attachment, so the container is hidden. Otherwise the
            // URL is CHAT_IMG followed by the name, e.g. "a.jpg" appended to CHAT_IMG.
            if (list_message.get(position).get("Image").isEmpty()){

                holder.linear_sent_image_conainer.setVisibility(View.GONE);
            }
            else {

                holder.linear_sent_image_conainer.setVisibility(View.VISIBLE);
                Glide.with(context).load(Services.CHAT_IMG+list_message.get(position).get("Image")).into(holder.img_sent);

                // The click listener is only attached when an image exists. It opens the popup
                // with the same URL that Glide loads.
                holder.img_sent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(Services.CHAT_IMG+list_message.get(position).get("Image"));

                    }
                });
            }

            // An image-only message has an empty text and hides the text bubble; the time below is
            // still set.
            if (list_message.get(position).get("Message").isEmpty()){

                holder.linear_sent_message_container.setVisibility(View.GONE);
            }
            else {

                holder.linear_sent_message_container.setVisibility(View.VISIBLE);
                holder.txt_message_sent.setText(list_message.get(position).get("Message"));

            }

            // The time string is shown exactly as stored, without formatting.
            holder.txt_sent_time.setText(list_message.get(position).get("Time"));


        }

        else {

            // This mirrors the sent branch, using the received views instead.
            holder.linear_received.setVisibility(View.VISIBLE);
            holder.linear_sent.setVisibility(View.GONE);

            // As on the sent side, an empty name hides the image container and any other value
            // loads CHAT_IMG plus that name.
            if (list_message.get(position).get("Image").isEmpty()){

                holder.linear_received_image_container.setVisibility(View.GONE);
            }
            else {

                holder.linear_received_image_container.setVisibility(View.VISIBLE);
                Glide.with(context).load(Services.CHAT_IMG+list_message.get(position).get("Image")).into(holder.img_received);

                holder.img_received.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(Services.CHAT_IMG+list_message.get(position).get("Image"));

                    }
                });
            }

            // An empty message hides the received text bubble.
            if (list_message.get(position).get("Message").isEmpty()){

                holder.linear_received_message_container.setVisibility(View.GONE);
            }
            else {

                holder.linear_received_message_container.setVisibility(View.VISIBLE);
                holder.txt_message_received.setText(list_message.get(position).get("Message"));

            }

            // The received time is also shown exactly as stored.
            holder.txt_received_time.setText(list_message.get(position).get("Time"));



        }

    }

    @Override
    public int getItemCount() {
        return list_message.size();
    }

    /**
     * Holds one sent half and one received half. Each half has its own outer layout, image
     * container, text container, image, text and time views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linear_received;
        LinearLayout linear_received_message_container;
        LinearLayout linear_received_image_container;
        LinearLayout linear_sent;
        LinearLayout linear_sent_message_container;
        LinearLayout linear_sent_image_conainer;

        TextView txt_received_time;
        TextView txt_message_received;
        TextView txt_sent_time;
        TextView txt_message_sent;

        ImageView img_received;
        ImageView img_sent;

        public MyViewHolder(View view) {
            super(view);

            linear_received = view.findViewById(R.id.linear_received);
            linear_received_message_container = view.findViewById(R.id.linear_received_message_container);
            linear_received_image_container = view.findViewById(R.id.linear_received_image_container);
            linear_sent = view.findViewById(R.id.linear_sent);
            linear_sent_message_container = view.findViewById(R.id.linear_sent_message_container);
            linear_sent_image_conainer = view.findViewById(R.id.linear_sent_image_conainer);
            txt_received_time = view.findViewById(R.id.txt_received_time);
            txt_message_received = view.findViewById(R.id.txt_message_received);
            txt_sent_time = view.findViewById(R.id.txt_sent_time);
            txt_message_sent = view.findViewById(R.id.txt_message_sent);
            img_received = view.findViewById(R.id.img_received);
            img_sent = view.findViewById(R.id.img_sent);

        }
    }


    // Image popup
    private void showPopup(String imgUrl){
        // Inflated with a null root; the dialog becomes the view's owner when setContentView runs.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_bill_img,null);

        // Uses a full-screen theme with no title and a transparent window background around the
        // layout.
        final Dialog popupOfferImg = new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popupOfferImg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupOfferImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TouchImageView ivOfferImg = view.findViewById(R.id.ivOfferImg);
        ImageView ivCancel = view.findViewById(R.id.ivCancel);

        popupOfferImg.setContentView(view);

        // Shows the loading drawable as a thumbnail until the chat image arrives.
        Glide.with(context).load(imgUrl).thumbnail(Glide.with(context).load(R.drawable.loading)).into(ivOfferImg);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon both cancels and dismisses the dialog.
                popupOfferImg.cancel();
                popupOfferImg.dismiss();
            }
        });

        popupOfferImg.show();

    }


}
