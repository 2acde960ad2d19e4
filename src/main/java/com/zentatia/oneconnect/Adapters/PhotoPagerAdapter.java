/*
 * A ViewPager adapter that loads a list of image strings with Glide and shows a loading drawable
 * until each arrives. Each page inflates post_slider_layout, and mode decides which of its two
 * image views is shown and how the string becomes a URL. In nonzero mode a tap passes the same
 * string to showPopup. showPopup builds a new fullscreen dialog around a TouchImageView with a
 * cancel button.
 */
package com.zentatia.oneconnect.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.TouchImageView;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * mode chooses the behaviour. With 0, entries are names under Services.POST_IMAGE shown in ivPost, and
 * tapping does nothing. With any other value, entries are full URLs shown in ivPost1, and a tap
 * opens a fullscreen zoom popup.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> dataList;
    /**
     * The initializer and the two-argument constructor both leave mode at 0.
     */
    private int mode = 0;

    public PhotoPagerAdapter(Context context, ArrayList<String> dataList) {
        this.context = context;
        this.dataList = dataList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mode = 0;
    }

    public PhotoPagerAdapter(Context context, ArrayList<String> dataList,int mode) {
        this.context = context;
        this.dataList = dataList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
    }

    @Override
    public int getCount() {

        // dataList must be non-null; its size is the page count.
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.post_slider_layout, container, false);

        // Locate the ImageViews in the slider layout
        ImageView ivPost = itemView.findViewById(R.id.ivPost);
        ImageView ivPost1 = itemView.findViewById(R.id.ivPost1);

        if (mode == 0){
            // Spaces become %20 before the prefix is joined. For example, "a b.png" becomes
            // POST_IMAGE + "a%20b.png".
            String imageUrl = Services.POST_IMAGE + dataList.get(position).replaceAll(" ","%20");
            Glide.with(context).load(imageUrl)
                    .thumbnail(Glide.with(context).load(R.drawable.loading)).into(ivPost);

            ivPost1.setVisibility(View.GONE);
            ivPost.setVisibility(View.VISIBLE);
        }else {
            // Used exactly as given, with no prefix or encoding.
            String str_page = dataList.get(position);
            Glide.with(context).load(str_page)
                    .thumbnail(Glide.with(context).load(R.drawable.loading)).into(ivPost1);

            ivPost.setVisibility(View.GONE);
            ivPost1.setVisibility(View.VISIBLE);
        }

        // The listener is attached in both modes, so the mode check inside is what decides.
        ivPost1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ivPost1 is hidden when mode is 0, and this check also keeps the popup off in that
                // mode.
                if (mode != 0){
                    showPopup(dataList.get(position));
                }
            }
        });

        // The pager expects the page to be added here, and the returned view is the key that
        // isViewFromObject compares.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // The cast needs post_slider_layout's root to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    private void showPopup(String url) {

        LayoutInflater layoutInflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog takes it as its content view below.
        View popupView = layoutInflater.inflate(R.layout.popup_offer_img, null);
        // Fullscreen theme with no title; the window background is then made transparent.
        final Dialog popupWindow = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TouchImageView ivOfferImg = popupView.findViewById(R.id.ivOfferImg);
        ImageView ivCancel = popupView.findViewById(R.id.ivCancel);
        popupWindow.setContentView(popupView);

        Glide.with(context).load(url).thumbnail(Glide.with(context).load(R.drawable.loading)).into(ivOfferImg);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.cancel();
                popupWindow.dismiss();
            }
        });

        // Each tap builds and shows a new dialog.
        popupWindow.show();
    }
}
