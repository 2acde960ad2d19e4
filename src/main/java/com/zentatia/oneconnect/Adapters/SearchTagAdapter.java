/*
 * Supplies tag suggestions to a filterable list view. The filter takes the part of the typed text
 * after its last comma and matches it, ignoring case, against a fixed tag list. performFiltering
 * builds a new result list off the UI thread. publishResults swaps that list into suggestions and
 * notifies a change when anything matched, or invalidates the data set when nothing did.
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

import com.zentatia.oneconnect.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTagAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * originalList is the full tag list; suggestions is the list shown, replaced on the UI thread
     * after each filter pass.
     */
    private ArrayList<String> originalList,suggestions = new ArrayList();
    /**
     * One filter instance is created and returned on every getFilter call.
     */
    private Filter filter = new CustomFilter();

    public SearchTagAdapter(Context context, ArrayList<String> customizedItems) {
        super();
        this.context = context;
        // The tag list is kept as given; suggestions starts empty, so getCount is 0 until the
        // first filter pass.
        this.originalList = customizedItems;

    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater=LayoutInflater.from(context);
        ViewHolder holder;
        // A recycled view already carries its holder as a tag, so the layout is inflated only for
        // new views.
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.sp_item, parent, false);
            holder=new ViewHolder();

            holder.autoText = (TextView)convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder) convertView.getTag();
        }

        holder.autoText.setText(suggestions.get(position).toString());


        return convertView;
    }

    private static class ViewHolder {

        TextView autoText;
    }


    @Override
    public Filter getFilter() {

        return filter;
    }

    /**
    * Custom Filter implementation for custom suggestions we provide.
    * */

    private class CustomFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Each pass fills a new list off the UI thread; a null constraint or null list leaves no
            // suggestions.
            ArrayList<String> found = new ArrayList<>();
            if(originalList!= null && constraint != null) {
                for (int i = 0; i < originalList.size(); i++) {
                    String searchTerm = constraint.toString();
                    // With a comma, only the text after the last comma and any spaces counts,
                    // because the leading .* is greedy; for example, "java,  android, ki" searches
                    // for "ki".
                    if(searchTerm.contains(",")){
                        Matcher matcher = Pattern.compile(".*,\\s*(.*)").matcher(constraint.toString());
                        if(matcher.find()){
                            searchTerm = matcher.group(1);
                        }
                        else
                            searchTerm = constraint.toString();
                    }
                    // Substring match ignoring case, so "ki" matches "Kotlin" and "kiwi" alike.
                    if (originalList.get(i).toLowerCase().contains(searchTerm.toLowerCase()))
                        found.add(originalList.get(i));
                }
            }
            Filter.FilterResults results = new Filter.FilterResults();
            results.values = found;
            results.count = found.size();

            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            suggestions = (ArrayList<String>) results.values;
            // A non-empty result refreshes the view; an empty one invalidates the data set
            // instead.
            if (results.count > 0) {
                notifyDataSetChanged();

            } else {
                notifyDataSetInvalidated();
            }




        }
    }
}
