/*
 * Shows each map in dataList as an underlined, clickable category name. A tap rebuilds the label
 * "Category_Name - Category_Code" from that row and asks the owning CategoryFragment for its id
 * through getCategoryId. It then passes the id, label and bare name to submitCategory, and stores
 * the name as the node type in SharedPrefs.
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zentatia.oneconnect.Fragments.CategoryFragment;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.R;

import java.util.HashMap;
import java.util.List;

public class SuggestedNodeAdapter extends RecyclerView.Adapter<SuggestedNodeAdapter.MyViewHolder> {
    /**
     * Each map is read for the keys Category_Name and Category_Code. A missing key gives null,
     * which the label concatenation writes as the text "null".
     */
    List<HashMap<String, String>> dataList;

    private Context context;
    private Animation animShow, animHide;
    CategoryFragment categoryFragment;
    SharedPrefs sharedPrefs;

    public SuggestedNodeAdapter(Context context, List<HashMap<String, String>> dataList, CategoryFragment categoryFragment) {
        this.context = context;
        this.dataList = dataList;
        this.categoryFragment = categoryFragment;
        animShow = AnimationUtils.loadAnimation(context, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(context, R.anim.view_hide);
    }

    @NonNull
    @Override
    public SuggestedNodeAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_suggested_node, parent, false);
        return new SuggestedNodeAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestedNodeAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A new SharedPrefs is made on each bind and kept in the field, so a click uses whichever
        // instance the latest bind made.
        sharedPrefs = new SharedPrefs(context);

        holder.txt_name.setText(dataList.get(position).get("Category_Name"));
        // The underline flag is ORed in, so the existing paint flags are kept; setting it again on
        // a recycled view changes nothing.
        holder.txt_name.setPaintFlags(holder.txt_name.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        holder.txt_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a row with name "Pipe" and code "P01", the label is "Pipe - P01". That same
                // label is used for both the id lookup and the submit call.
                String category_Id = categoryFragment.getCategoryId(dataList.get(position).get("Category_Name") + " - " + dataList.get(position).get("Category_Code"));
                categoryFragment.submitCategory(category_Id,dataList.get(position).get("Category_Name") + " - " + dataList.get(position).get("Category_Code"),dataList.get(position).get("Category_Name"));
                sharedPrefs.setNode_Type(dataList.get(position).get("Category_Name"));
                System.out.println("node type" +dataList.get(position).get("Category_Name"));
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in. The list is held by reference, so the caller's
        // later changes show once the adapter is notified.
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name;

        MyViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }
}
