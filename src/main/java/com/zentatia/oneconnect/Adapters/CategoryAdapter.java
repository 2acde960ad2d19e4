/*
 * Shows each category as a CheckBox and keeps at most one checked after any toggle. Toggling a box
 * writes its state into dataList, clears the flag on every other entry, refreshes the whole list,
 * and passes the tapped id and name to CategoryFragment.setCategory. On each bind, the box state
 * is restored from the entry's isCategory flag.
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zentatia.oneconnect.Fragments.CategoryFragment;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.R;

import java.util.ArrayList;

@SuppressLint("RecyclerView")
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    Context context;
    /**
     * Public and shared by reference; the isCategory flags in it are the source of truth for every
     * box.
     */
    public ArrayList<DataUtils> dataList;


    public CategoryAdapter(Context context, ArrayList<DataUtils> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.cbCategory.setText(dataList.get(position).getCategoryName());
        // A recycled holder still has the listener of its earlier row; drop it before restoring
        // the flag.
        holder.cbCategory.setOnCheckedChangeListener(null);
        holder.cbCategory.setChecked(dataList.get(position).isCategory());

        // Fires on both checking and unchecking. setCategory receives the row's id and name even
        // when b is false.
        holder.cbCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String categoryName = dataList.get(position).getCategoryName();
                String categoryId = dataList.get(position).getCategoryId();
                // The tapped entry is updated before the others are cleared, so it keeps the new
                // state while the rest become false.
                dataList.get(position).setCategory(b);

                // Only one Checked
                holder.unCheck_Others(position);

                // category sent to CategoryFragment
                CategoryFragment.setCategory(categoryId, categoryName);


            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbCategory;

        public MyViewHolder(View itemView) {
            super(itemView);
            cbCategory = (CheckBox) itemView.findViewById(R.id.cbCategory);
        }

        // Only one checked category
        public void unCheck_Others(int pos) {
            // Clears the flag at every index except pos; e.g. pos 2 in a list of five clears 0, 1,
            // 3 and 4. notifyDataSetChanged then rebinds the visible rows so their boxes match the
            // flags. Because each bind clears the old listener first, those rebinds do not trigger
            // the handler again.
            for (int i = 0; i < dataList.size(); i++) {
                if (i != pos) {
                    dataList.get(i).setCategory(false);
                }
            }
            notifyDataSetChanged();
        }
    }
}
