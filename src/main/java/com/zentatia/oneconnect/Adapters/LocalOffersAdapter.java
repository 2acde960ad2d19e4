/*
 * Lists local offers from the caller's DataUtils list, showing each offer's image, title and
 * address, and lets the user enlarge the image, edit the offer or delete it. Edit and delete
 * controls appear only on offers whose Offer_Edit is Y. A delete passes through a confirmation
 * popup and then a MANAGE_ADS request, and the row leaves the list only after the server replies
 * with Status 1. The list is stored without copying, so removals here change it for the caller
 * too.
 */
package com.zentatia.oneconnect.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentatia.oneconnect.AddLocalOffersActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LocalOffersAdapter extends RecyclerView.Adapter<LocalOffersAdapter.MyViewHolder> {
    Context context;
    ArrayList<DataUtils> offerList;
    HashMap<String, String> postData;

    /**
     * Kept in fields so the close and confirm listeners can dismiss the window they belong to;
     * each new popup replaces the previous reference.
     */
    private Dialog popupOfferImg;
    private PopupWindow PopupCallWindow;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLocalOffer, ivEdit, ivDelete;
        TextView tvLocalOfferName, tvLocalOfferLocation;
        FrameLayout layoutUser;

        public MyViewHolder(View view) {
            super(view);
            ivLocalOffer = view.findViewById(R.id.ivLocalOffer);
            ivEdit = view.findViewById(R.id.ivEdit);
            ivDelete = view.findViewById(R.id.ivDelete);
            tvLocalOfferName = view.findViewById(R.id.tvLocalOfferName);
            tvLocalOfferLocation = view.findViewById(R.id.tvLocalOfferLocation);
            layoutUser = view.findViewById(R.id.layoutUser);
        }
    }

    public LocalOffersAdapter(Context context, ArrayList<DataUtils> offerList) {
        this.context = context;
        this.offerList = offerList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_local_offers_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Any value other than exactly Y hides the controls. INVISIBLE rather than GONE keeps
        // their space in the row layout.
        if (offerList.get(position).getOffer_Edit().equals("Y")) {
            holder.layoutUser.setVisibility(View.VISIBLE);
        } else {
            holder.layoutUser.setVisibility(View.INVISIBLE);
        }

        // The loading drawable shows as a thumbnail until the offer image arrives.
        Glide.with(context)
                .load(offerList.get(position).getImage())
                .thumbnail(Glide.with(context).load(R.drawable.loading))
                .into(holder.ivLocalOffer);

        holder.tvLocalOfferName.setText(offerList.get(position).getTitle());
        holder.tvLocalOfferLocation.setText(offerList.get(position).getAddress());

        // The bound position is captured, so taps use the index the row had when it was last
        // bound.
        holder.ivLocalOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(offerList.get(position).getImage());
            }
        });

        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddLocalOffersActivity.class);
                intent.putExtra("OfferId", offerList.get(position).getLocal_Ad_Id());
                context.startActivity(intent);
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePopupCall(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offerList.size();
    }

    /**
     * Shows the image full screen in a title-less dialog with a transparent background, using a
     * TouchImageView for the image and a cancel icon that closes the dialog.
     */
    private void showPopup(String Image) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view becomes the dialog's content.
        View view = layoutInflater.inflate(R.layout.popup_offer_img, null);
        popupOfferImg = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popupOfferImg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupOfferImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TouchImageView ivOfferImg = view.findViewById(R.id.ivOfferImg);
        ImageView ivCancel = view.findViewById(R.id.ivCancel);
        popupOfferImg.setContentView(view);

        Glide.with(context)
                .load(Image)
                .thumbnail(Glide.with(context).load(R.drawable.loading))
                .into(ivOfferImg);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupOfferImg.cancel();
                popupOfferImg.dismiss();
            }
        });
        popupOfferImg.show();
    }

    /**
     * Sends Status 3, the ad id and the stored user id to MANAGE_ADS. The position is used here
     * only to look up the offer object before the request starts.
     */
    public void deleteAds(String Local_Ad_Id, final Integer position) {
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Status", "3");
        postData.put("Local_Ad_Id", Local_Ad_Id);
        postData.put("User_Id", new SharedPrefs(context).getUserId());
        // Held from the request, as earlier removals may shift the list before the reply.
        final DataUtils offer = offerList.get(position);

        new MyAsyncTaskPost(context, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On Status 1 the held offer is removed as an object, not by index, and every
                    // row rebinds so captured positions match the shorter list. Any other status,
                    // or a reply that fails to parse, leaves the list unchanged and shows nothing.
                    if (jsonObject.getString("Status").equals("1")) {
                        offerList.remove(offer);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Services.MANAGE_ADS, postData).execute();
    }

    /**
     * Covers the screen with a confirmation popup. OK deletes the offer at the captured position
     * and Cancel only dismisses. Any failure while building or showing the popup is printed, and
     * nothing appears.
     */
    private void initiatePopupCall(final int position, View anchor) {
        try {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = mInflater.inflate(R.layout.layout_confirm_delete_ads, null);
            // Focusable, so the popup takes key and touch input while it is shown.
            PopupCallWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Anchored on the tapped icon, which is attached to the window.
            PopupCallWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

            TextView tvSubmitOk = customView.findViewById(R.id.tvSubmitOk);
            TextView tvCancel = customView.findViewById(R.id.tvCancel);

            tvSubmitOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before the request starts, so the popup does not stay up while the
                    // reply is pending.
                    PopupCallWindow.dismiss();
                    deleteAds(offerList.get(position).getLocal_Ad_Id(), position);
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupCallWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
