/*
 * Shows entries from the supplied list whose category name or code contains the typed text,
 * ignoring case, as rows of "name - codes". The visible rows come only from suggestions, which
 * starts empty, so the adapter shows nothing until a filter pass publishes results. CustomFilter
 * builds each match list on a worker thread, and publishResults swaps it in. After that, getCount,
 * getItem and getView all read the new list.
 */
package com.zentatia.oneconnect.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.R;

import java.util.ArrayList;

public class ObjectAdapter extends BaseAdapter implements Filterable {

    private ArrayList<DataUtils> originalList;
    /**
     * Replaced wholesale by publishResults rather than edited in place, so the list the UI thread
     * reads is never half built.
     */
    private ArrayList<DataUtils> suggestions = new ArrayList<>();
    private Context context;
    private Filter filter = new CustomFilter();

    private static class ViewHolder {
        TextView autoText;
    }

    public ObjectAdapter(Context context, ArrayList<DataUtils> list) {
        this.context = context;
        originalList = list;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the same text the row shows. For example, name "Plumbing" with codes "PL1" gives
        // "Plumbing - PL1".
        return suggestions.get(i).getCategoryName() + " - " + suggestions.get(i).getCategoryCodes();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate and look up the TextView only for a new row; a recycled row gets its cached
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sp_item, viewGroup, false);
            holder = new ViewHolder();
            holder.autoText = convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.autoText.setText(suggestions.get(i).getCategoryName() + " - " + suggestions.get(i).getCategoryCodes());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the UI thread, so the matches go into a new list that publishResults swaps
            // in; getCount and getView read the suggestions list on the UI thread.
            ArrayList<DataUtils> found = new ArrayList<>();
            // A null constraint or a null source list yields an empty result, not the full list.
            if (originalList != null && constraint != null) {
                String text = constraint.toString().toLowerCase();
                for (int i = 0; i < originalList.size(); i++) {
                    // Substring match on either field, lowercased with the default locale. For
                    // example, "pl" matches name "Apple" or code "PL1". The || stops at the first
                    // hit, so an entry is added once.
                    if (originalList.get(i).getCategoryName().toLowerCase().contains(text) || originalList.get(i).getCategoryCodes().toLowerCase().contains(text)) {
                        found.add(originalList.get(i));
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            suggestions = (ArrayList<DataUtils>) results.values;
            // Zero matches invalidates the data set instead of signalling a plain change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
