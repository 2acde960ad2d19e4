/*
 * Binds a list of billboard records into cards with an image, a like heart, and view and like
 * counts. A record whose id is "0" is drawn differently: its header and image are hidden and only
 * the email text shows. Tapping the like area animates the heart and posts a request through
 * MyAsyncTaskPost with type "2". The reply's Status then flips the heart and moves the like count
 * up or down, both on screen and in dataList, so a later rebind shows the same values. Tapping the
 * image opens a full-screen dialog that loads the same URL into a zoomable view.
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.Helpers.TouchImageView;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BillBoardsAdapter extends RecyclerView.Adapter<BillBoardsAdapter.MyViewHolder> {

    // All Data from bill board
    Context context;
    /**
     * Held by reference, not copied. The like handler writes new counts and statuses back into
     * these elements, so the caller's list sees the changes.
     */
    ArrayList<DataUtils> dataList;
    /**
     * Shown as text only on rows whose bill id is "0"; every other row hides it.
     */
    private String email;

    // Animation
    private Animation animLike;


    // Constructor
    public BillBoardsAdapter(Context context, ArrayList<DataUtils> dataList,String email) {
        this.context = context;
        this.dataList = dataList;
        this.email = email;
        // Loaded once and shared by every row. It is started on the tap and again when the server
        // reply arrives.
        animLike = AnimationUtils.loadAnimation(context, R.anim.blink);
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.bill_board_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The listener reads dataList at the position captured when this row was bound.
        holder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.ivPostLike.startAnimation(animLike);
                // Type "2" sends the request down the like branch of submitLike's reply handler;
                // type "1" would take the view-count branch instead.
                holder.submitLike(dataList.get(position).getBill_Id(),holder, position, "2");
            }
        });

        // Setting Image
        Glide.with(context).load(dataList.get(position).getBill_Image()).thumbnail(Glide.with(context).load(R.drawable.loading)).into(holder.ivBillBoard);

        // Setting Like
        String bill_Like_Status = dataList.get(position).getBill_Like_Status();
        // Status "0" shows the empty heart; any other value, such as "1", shows the filled heart.
        holder.ivPostLike.setImageResource(bill_Like_Status.equals("0") ? R.drawable.icon_hearts : R.drawable.icon_hearts_fill);

        // Set view Count
        holder.tvViewCount.setText(dataList.get(position).getBill_Views());

        // Set like Count
        holder.tvLikeCount.setText(dataList.get(position).getBill_Likes());

        // Header View
        String bill_Id = dataList.get(position).getBill_Id();
        // Id "0" hides the header, hides the image and shows the email; every other id does the
        // reverse. All three visibilities are set on each bind, so a recycled holder never keeps
        // an earlier row's layout.
        holder.layoutHeader.setVisibility(bill_Id.equals("0") ? View.GONE : View.VISIBLE);

        // Email
        holder.tvBillEmail.setText(email);
        holder.tvBillEmail.setVisibility(bill_Id.equals("0") ? View.VISIBLE : View.GONE);
        holder.ivBillBoard.setVisibility(bill_Id.equals("0") ? View.GONE : View.VISIBLE);

        holder.ivBillBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(dataList.get(position).getBill_Image());
            }
        });
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Inner, not static, so submitLike can use the adapter's context, dataList and animLike.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutLike, layoutHeader;
        ImageView ivPostLike, ivBillBoard;
        TextView tvPrice, tvContact, tvPostTime, tvViewCount, tvLikeCount, tvBillEmail;


        public MyViewHolder(View view) {
            super(view);

            layoutLike = (LinearLayout) view.findViewById(R.id.layoutLike);
            ivPostLike = (ImageView) view.findViewById(R.id.ivPostLike);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvContact = (TextView) view.findViewById(R.id.tvContact);
            tvPostTime = (TextView) view.findViewById(R.id.tvPostTime);
            tvViewCount = (TextView) view.findViewById(R.id.tvViewCount);
            tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
            layoutHeader = (LinearLayout) view.findViewById(R.id.layoutHeader);
            ivBillBoard = (ImageView) view.findViewById(R.id.ivBillBoard);
            tvBillEmail = (TextView) view.findViewById(R.id.tvBillEmail);

        }


        // Submit Like Mechanism
        void submitLike(String billId, final MyViewHolder holder, final int position, final String Type) {

            // The POST body carries the access key, the current user id read from SharedPrefs, the
            // bill id and the type, and is sent to BILL_BOARD_LIKE_VIEW.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Accesskey", Services.Accesskey);
            hashMap.put("User_Id", new SharedPrefs(context).getUserId());
            hashMap.put("Bill_Id", billId);
            hashMap.put("Type", Type);

            // The callback runs once the task hands back the response string. It parses that
            // string as JSON and updates the holder and position that were passed in.
            new MyAsyncTaskPost(context, new MyAsyncInterface() {
                @SuppressLint("SetTextI18n")
                @Override
                public void MyAsyncInterfaceMethod(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Type "1" reads the integer Count and stores it as the view count through
                        // setPost_Views. Every other type reads the string Status instead.
                        if (Type.equals("1")) {

                            // View count
                            int count = jsonObject.getInt("Count");
                            holder.tvViewCount.setText(String.valueOf(count));

                            // Changing data in original Data List
                            dataList.get(position).setPost_Views(String.valueOf(count));

                        } else {

                            // Like count
                            String status = jsonObject.getString("Status");
                            // The heart is animated a second time when the reply arrives.
                            holder.ivPostLike.startAnimation(animLike);
                            switch (status) {
                                // Status "1" means the post is now liked. The new count is the
                                // number shown in the TextView plus one, e.g. "12" becomes "13",
                                // and status "1" is saved so a rebind keeps the filled heart.
                                case "1":

                                    holder.ivPostLike.setImageResource(R.drawable.icon_hearts_fill);
                                    int like = Integer.parseInt(holder.tvLikeCount.getText().toString()) + 1;
                                    holder.tvLikeCount.setText(String.valueOf(like));

                                    // Changing data in original Data List
                                    dataList.get(position).setBill_Likes(String.valueOf(like));
                                    dataList.get(position).setBill_Like_Status("1");

                                    break;

                                // Status "2" means the like was removed. The shown count drops by
                                // one, e.g. "13" becomes "12", and status "0" is saved so a rebind
                                // shows the empty heart.
                                case "2":
                                    holder.ivPostLike.setImageResource(R.drawable.icon_hearts);
                                    int like2 = Integer.parseInt(holder.tvLikeCount.getText().toString()) - 1;
                                    holder.tvLikeCount.setText(String.valueOf(like2));

                                    // Changing data in original Data List
                                    dataList.get(position).setBill_Likes(String.valueOf(like2));
                                    dataList.get(position).setBill_Like_Status("0");

                                    break;

                                // Any other status leaves the icon and count unchanged and only
                                // shows a toast.
                                default:
                                    Toast.makeText(context, "Something wrong try again later", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }

                    } catch (Exception e) {
                        // A malformed response, a missing key or non-numeric count text all land
                        // here. Only the stack trace is printed and the screen stays as it was.
                        e.printStackTrace();
                    }
                }
            }, Services.BILL_BOARD_LIKE_VIEW, hashMap).execute();

        }


    }



    //  Bill Image popup
    private void showPopup(String imgUrl) {
        // Inflated with a null root because the dialog, not a parent view, will hold this layout.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_bill_img, null);

        // Uses a full-screen theme with no title and a transparent window background, so the
        // layout's own background is what shows around the image.
        final Dialog popupOfferImg = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popupOfferImg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupOfferImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TouchImageView ivOfferImg = view.findViewById(R.id.ivOfferImg);
        ImageView ivCancel = view.findViewById(R.id.ivCancel);

        // The content view is set before the image load starts and before show.
        popupOfferImg.setContentView(view);

        // The loading drawable is used as a thumbnail until the image at the URL arrives.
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
