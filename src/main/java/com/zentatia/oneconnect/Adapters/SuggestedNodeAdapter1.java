/*
 * Lists each suggested category map as an underlined name that the owning NodeActivity acts on. A
 * tap builds the label "Category_Name - Category_Code", resolves it to an id with
 * nodeActivity.getCategoryId, then hands the id, label and name to submitCategory. It also records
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

import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.NodeActivity;
import com.zentatia.oneconnect.R;

import java.util.HashMap;
import java.util.List;

public class SuggestedNodeAdapter1 extends RecyclerView.Adapter<SuggestedNodeAdapter1.MyViewHolder> {
    /**
     * Rows read the keys Category_Name and Category_Code. A key that is absent comes back null and
     * appears as "null" inside the label.
     */
    List<HashMap<String, String>> dataList;

    private Context context;
    private Animation animShow, animHide;
    NodeActivity nodeActivity;
    SharedPrefs sharedPrefs;

    public SuggestedNodeAdapter1(Context context, List<HashMap<String, String>> dataList, NodeActivity nodeActivity) {
        this.context = context;
        this.dataList = dataList;
        this.nodeActivity = nodeActivity;
        animShow = AnimationUtils.loadAnimation(context, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(context, R.anim.view_hide);
    }

    @NonNull
    @Override
    public SuggestedNodeAdapter1.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_suggested_node, parent, false);
        return new SuggestedNodeAdapter1.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestedNodeAdapter1.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The field is replaced on every bind, and the click handler reads it at click time, not
        // at bind time.
        sharedPrefs = new SharedPrefs(context);

        holder.txt_name.setText(dataList.get(position).get("Category_Name"));
        // ORing keeps any flags the layout set and adds only the underline, so rebinding a
        // recycled row leaves it as it was.
        holder.txt_name.setPaintFlags(holder.txt_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.txt_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For name "Valve" and code "V2", the lookup key is "Valve - V2", and
                // submitCategory receives the id, "Valve - V2" and "Valve".
                String category_Id = nodeActivity.getCategoryId(dataList.get(position).get("Category_Name") + " - " + dataList.get(position).get("Category_Code"));
                nodeActivity.submitCategory(category_Id,dataList.get(position).get("Category_Name") + " - " + dataList.get(position).get("Category_Code"), dataList.get(position).get("Category_Name"));
                sharedPrefs.setNode_Type(dataList.get(position).get("Category_Name"));
                System.out.println("node type" + dataList.get(position).get("Category_Name"));
            }
        });

    }

    @Override
    public int getItemCount() {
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
