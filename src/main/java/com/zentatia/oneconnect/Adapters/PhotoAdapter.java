/*
 * A ViewPager adapter that shows a post's images, each file name resolved under
 * Services.POST_IMAGE. Tapping an image opens the popup of the hosting DetailsActivity, or
 * otherwise starts DetailsActivity for the post with Post_Id and pos as extras. pos is only passed
 * on and plays no part in paging. Each page view is created in instantiateItem and removed in
 * destroyItem.
 */
package com.zentatia.oneconnect.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentatia.oneconnect.DetailsActivity;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> dataList;
    private String Post_Id;
    /**
     * Forwarded as the "position" extra; it is not the pager page index.
     */
    private int pos = 0;

    public PhotoAdapter(Context context, ArrayList<String> dataList, String str_postId,int pos) {
        this.pos = pos;
        this.Post_Id = str_postId;
        this.context = context;
        this.dataList = dataList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {

        return dataList.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {

        // The page key is the view itself, because instantiateItem returns the inflated view.
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.post_slider_layout1, container, false);

        // Locate the ImageView in the slider layout
        final ImageView ivPost = itemView.findViewById(R.id.ivPost);

        // Only spaces are encoded. For example, "my pic.jpg" becomes POST_IMAGE + "my%20pic.jpg".
        final String str_url = Services.POST_IMAGE + dataList.get(position).replaceAll(" ","%20");
        Glide.with(context).load(str_url)
                .thumbnail(Glide.with(context).load(R.drawable.loading)).into(ivPost);

        ivPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inside DetailsActivity this opens its popup. From any other context the cast
                // throws, and the catch opens DetailsActivity for a result with request code
                // DETAILS. That path needs context to be an Activity.
                try {
                    ((DetailsActivity) context).initiatePopupWindow();
                }catch (Exception e){
                    e.printStackTrace();
                    Intent intent = new Intent(context,DetailsActivity.class);
                    intent.putExtra("Post_Id",Post_Id);
                    intent.putExtra("position",pos);
                    ((Activity)context).startActivityForResult(intent, MainActivity.DETAILS);
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast needs post_slider_layout1's root to be a LinearLayout; any other root type
        // throws a ClassCastException.
        container.removeView((LinearLayout) object);
    }
}
