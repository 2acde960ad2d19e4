/*
 * A RecyclerView adapter that renders page cards from DataUtils entries: title, about text, main
 * image, a swipeable image pager with indicator, a verified badge and a subscribe button. Tapping
 * view opens PageActivity for that page, and tapping subscribe runs makeSubscribe. makeSubscribe
 * posts to PAGE_SUBSCRIBE and updates that page's subscriber flag and count from the reply. The
 * filter narrows the shown dataList to pages whose keywords or title contain the search text,
 * drawing from dataUtils, which keeps the list given to the constructor.
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.Helpers.CircleIndicator;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.PageActivity;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private String User_Id;
    /**
     * dataList is what is bound and counted; dataUtils is the unfiltered source for filtering.
     * Both start as the same list object.
     */
    private ArrayList<DataUtils> dataList,dataUtils;

    public PageAdapter(Context context, ArrayList<DataUtils> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.dataUtils = dataList;
        SharedPrefs prefs = new SharedPrefs(context);
        // Read once here and compared with each page's owner id during binding.
        User_Id = prefs.getUserId();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.page_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.tvTitle.setText(dataList.get(position).getPage_Title());
        holder.tvAbout.setText(dataList.get(position).getPage_About());
        // The app drawable shows as a thumbnail while the page image loads.
        Glide.with(context).load(dataList.get(position).getPage_Images())
                .thumbnail(Glide.with(context).load(R.drawable.one_connect)).into(holder.ivPage);

        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed at bind time, so the click reads whatever entry sits at that
                // index in dataList when tapped.
                String str_page_id = dataList.get(position).getPage_Id();

                Intent intent = new Intent(context, PageActivity.class);
                intent.putExtra("Page_Id", str_page_id);
                intent.putExtra("server_catid","");
                context.startActivity(intent);
            }
        });

        String str_subscribe = dataList.get(position).getPage_Subscribe();
        String str_count = dataList.get(position).getPage_Sub_Count();

        // When IsShow is "Y" the count is appended. For example, subscribe "0" with count "12"
        // shows "Subscribe (12)". Any subscribe value other than "0" reads as subscribed.
        if(dataList.get(position).getPage_IsShow().equals("Y")){
            holder.btnSubscribe.setText(str_subscribe.equals("0")?"Subscribe ("+str_count+")":"Unsubscribe ("+str_count+")");
        }else{
            holder.btnSubscribe.setText(str_subscribe.equals("0")?"Subscribe":"Unsubscribe");
        }

        holder.btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeSubscribe(position);
            }
        });

        // The nonzero mode (10) makes PhotoPagerAdapter load these strings as full URLs and open a
        // zoom popup on tap.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(context,dataList.get(position).getPage_Imgs(),10);
        holder.viewPager.setAdapter(adapter);
        holder.indicator.setViewPager(holder.viewPager);

        String str_userId = dataList.get(position).getPage_User_Id();
        holder.btnSubscribe.setVisibility(User_Id.equals(str_userId) ? View.INVISIBLE : View.VISIBLE);
        holder.btnSubscribe.setVisibility(View.VISIBLE);

        String str_verify = dataList.get(position).getPage_IsVerified();
        // The badge shows only for exactly "Y"; any other value removes it from the layout.
        holder.ivVerify1.setVisibility(str_verify.equals("Y")?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null dataList counts as zero items.
        int count = 0;
        if (dataList != null){
            count = dataList.size();
        }
        return count;
    }

    public Filter getFilter() {
        return new Filter() {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<DataUtils> filteredList = new ArrayList<>();

                if (dataUtils == null) {
                    dataUtils = new ArrayList<>(dataList);
                }

                // An empty or null constraint restores the whole source list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = dataUtils.size();
                    results.values = dataUtils;
                } else {
                    String searchStr = constraint.toString().toLowerCase();

                    for (int i = 0;i<dataUtils.size();i++) {
                        DataUtils data = dataUtils.get(i);

                        ArrayList<String> keywords = data.getPage_Keywords();
                        String str_title = data.getPage_Title();

                        // A page matches if any keyword or its title contains the search text. The
                        // contains check adds it once even when several match; for example, "yoga"
                        // against keywords "Yoga class" and "yoga mat" and title "Yoga Studio"
                        // still adds one entry.
                        for (String keyword : keywords) {
                            if (keyword.toLowerCase().contains(searchStr.toString()) && !filteredList.contains(data)) {
                                filteredList.add(data);
                            }
                        }

                        if (str_title.toLowerCase().contains(searchStr.toString()) && !filteredList.contains(data)) {
                            filteredList.add(data);
                        }
                    }
                    results.count = filteredList.size();
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces dataList, so positions bound afterwards index
                // the filtered list.
                dataList = (ArrayList<DataUtils>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout layoutPage;
        Button btnSubscribe,btnView;
        TextView tvTitle,tvAbout;
        ImageView ivPage,ivVerify,ivVerify1;
        ViewPager viewPager;
        CircleIndicator indicator;

        public MyViewHolder(View itemView) {
            super(itemView);

            layoutPage = itemView.findViewById(R.id.layoutPage);
            btnSubscribe = itemView.findViewById(R.id.btnSubscribe);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivPage = itemView.findViewById(R.id.ivPage);
            tvAbout = itemView.findViewById(R.id.tvAbout);
            btnView = itemView.findViewById(R.id.btnView);
            viewPager = itemView.findViewById(R.id.viewPager);
            indicator = itemView.findViewById(R.id.indicator);
            ivVerify1 = itemView.findViewById(R.id.ivVerify1);
        }
    }

    private void makeSubscribe(final int pos){
        // Form fields for the request; the user id is read from SharedPrefs again here rather than
        // taken from the field.
        HashMap<String,String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Page_Id",dataList.get(pos).getPage_Id());
        map.put("User_Id",new SharedPrefs(context).getUserId());
        // Held from the request, as a filter may change the list before the reply.
        final DataUtils page = dataList.get(pos);

        new AsyncTaskImage(context, Services.PAGE_SUBSCRIBE, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String res) {
                Log.e("res",res);
                try{
                    // The reply is JSON with Status and Message, and Message is toasted whatever
                    // the status.
                    JSONObject object = new JSONObject(res);
                    String str_status = object.getString("Status");
                    String message = object.getString("Message");
                    Toast.makeText(context,message,Toast.LENGTH_LONG).show();

                    // Status "1" sets the flag to "1" and adds one; "2" sets "0" and subtracts
                    // one; any other status sets "0" and keeps the count. For example, count "12"
                    // with status "1" becomes "13". A missing key or a non-numeric count throws
                    // into the catch, leaving flag and count unchanged.
                    int count = Integer.parseInt(page.getPage_Sub_Count());
                    String str_sub = "0";
                    if (str_status.equals("1")){
                        str_sub = "1";
                        count++;
                    }else if (str_status.equals("2")){
                        str_sub = "0";
                        count--;
                    }
                    page.setPage_Sub_Count(String.valueOf(count));
                    page.setPage_Subscribe(str_sub);
                    // A full rebind refreshes the button text from the updated page object.
                    notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },map);
    }
}
