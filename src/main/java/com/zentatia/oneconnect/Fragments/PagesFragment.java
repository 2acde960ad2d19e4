/*
 * Shows a searchable list of pages for the category and user stored in SharedPrefs. One tab lists
 * all pages and the other lists subscribed pages. onCreateView binds the views and adds both tabs.
 * onResume loads the list, then attaches the tab listener, which sets Subscribe_Pages to "N" or
 * "Y" and loads again. getPages posts that flag with the access key, category id and user id to
 * the page list service. It turns the JSON reply into DataUtils items, fills the titles and
 * counts, and gives the items to a new PageAdapter that the search box then filters.
 */
package com.zentatia.oneconnect.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.PageAdapter;
import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PagesFragment extends Fragment {

    View view;
    EditText edtSearch;
    TextWatcher searchWatcher;
    LinearLayout layout;
    TextView tvInfo,tvTitle,tvTotal;
    TabLayout tabLayout;
    SharedPrefs sharedPrefs;
    RecyclerView rvHomeFeed;
    ProgressDialog progressDialog;
    /**
     * Subscribe_Pages is sent with every request. It is empty until a tab is selected, then "N"
     * for tab 0 and "Y" for tab 1. The reply handler reads it again when the reply arrives, so
     * titles follow the tab chosen last. The other strings hold values from the latest successful
     * reply, and Page_Title ends up holding the last page's title.
     */
    String Subscribe_Pages="",Total_Pages,Total_Subscribe_Pages,Page_Title;

    public PagesFragment() {
        // Required empty public constructor
    }

    /**
     * Only binds views and builds the tabs. No data is loaded here, because onResume loads every
     * time the screen is shown, including the first time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pages, container, false);
        sharedPrefs=new SharedPrefs(getActivity());
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        layout=(LinearLayout)view.findViewById(R.id.layout);
        tvTitle=(TextView) view.findViewById(R.id.tvTitle);
        tabLayout=(TabLayout)view.findViewById(R.id.tabLayout);
        rvHomeFeed=(RecyclerView) view.findViewById(R.id.rvHomeFeed);
        edtSearch=(EditText)view.findViewById(R.id.edtSearch);
        tvInfo=(TextView)view.findViewById(R.id.tvInfo);
        tvTotal=(TextView)view.findViewById(R.id.tvTotal);

        // One dialog is reused for every load. getPages shows it, and the success, error-status
        // and parse-failure paths each dismiss it.
        progressDialog=new ProgressDialog(getActivity());
        rvHomeFeed.setHasFixedSize(true);
        rvHomeFeed.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tab order fixes the flag mapping in onResume: index 0 is all pages and index 1 is
        // subscribed pages, whose label getPages later rewrites with a count. The listener is
        // attached only in onResume, so adding these tabs starts no load.
        tabLayout.addTab(tabLayout.newTab().setText("Pages"));
        tabLayout.addTab(tabLayout.newTab().setText("Your\nSubscribed Pages"));

        // edtSearch must already be bound here, because its window token is used to hide the
        // keyboard.
        closeKeyboard();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPages();

        // setOnTabSelectedListener replaces the listener set on an earlier resume instead of
        // adding another one, so one tab change triggers one load.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping the second tab gives position 1, so "Y" is sent; the first tab gives
                // "N". Reselecting the current tab does not reload, because onTabReselected is
                // empty.
                Subscribe_Pages=tab.getPosition()==0?"N":"Y";
                getPages();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Hides the keyboard now and sets the activity window to keep it hidden when the window gains
     * focus. This mode stays on the activity after the fragment is left.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    /**
     * Builds the request and posts it through AsyncTaskImage. All parsing and view updates happen
     * in the MultiPartRequest callback. Each successful load replaces the adapter and the search
     * watcher.
     */
    private void getPages() {

        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Category_Id", new SharedPrefs(getActivity()).getCat_Id());
        map.put("User_Id", new SharedPrefs(getActivity()).getUserId());
        map.put("Subscribe_Pages",Subscribe_Pages);

        new AsyncTaskImage(getActivity(), Services.PAGE_LIST, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String myResponse) {
                Log.e("res", myResponse);
                // A missing key in the response or in any single page throws here. The whole
                // response is then dropped and only the loading dialog closes.
                try {
                    JSONObject object = new JSONObject(myResponse);
                    String status = object.getString("Status");
                    String message = object.getString("Message");
                    // Only a Status of "1" counts as success. Any other value shows the server's
                    // Message in a toast and leaves the current list untouched.
                    if (status.equals("1")) {
                        layout.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        Total_Pages = object.getString("Total_Pages");
                        Total_Subscribe_Pages = object.getString("Total_Subscribe_Pages");
                        // On the subscribed tab the title is "Subscribed Pages". Otherwise, with
                        // category name "Central" and Total_Pages "12", it reads "Central's local
                        // Pages (12)". The empty initial flag also gives this local form.
                        tvTitle.setText(Subscribe_Pages.equals("Y") ?
                                "Subscribed Pages":
                                new SharedPrefs(getActivity()).getCat_Name() + "'s local Pages (" + Total_Pages + ")");

                        try {
                            // The subscribed count is written to tab 1 after every successful
                            // reply, whichever tab is active, for example "Your\nSubscribed Pages
                            // (3)". A failure here is only logged, so the rest of the reply is
                            // still shown.
                            tabLayout.getTabAt(1).setText("Your\nSubscribed Pages (" + Total_Subscribe_Pages + ")");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        tvTotal.setText("Pages : "+Total_Pages);
                        // An empty node type gives " Pages (12)" with a leading space. "North"
                        // gives "North's Pages (12)".
                        if(sharedPrefs.getNode_Type().equalsIgnoreCase("")){
                            getActivity().setTitle(sharedPrefs.getNode_Type()+" Pages (" + Total_Pages+")");
                        }else{
                            getActivity().setTitle(sharedPrefs.getNode_Type()+"'s Pages (" + Total_Pages+")");
                        }
                        System.out.println("Total pages"+Total_Pages);
                        ArrayList<DataUtils> Page_Data=new ArrayList<>();
                        JSONArray jsonArray = object.getJSONArray("Page");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String Page_Id = jsonObject.getString("Page_Id");
                            Page_Title = jsonObject.getString("Page_Title");
                            String subscribe = jsonObject.getString("Subscribe");
                            String Page_About = jsonObject.getString("Page_About");
                            String Page_Sub_Count = jsonObject.getString("Subscribe_Count");
                            String Page_User_Id = jsonObject.getString("Page_User_Id");
                            String Page_IsVerified = jsonObject.getString("Page_IsVerified");
                            String Page_IsShow = jsonObject.getString("IsShow");

                            JSONArray keywordArray = jsonObject.getJSONArray("Keywords");
                            JSONArray j_img_array = jsonObject.getJSONArray("Page_Images");
                            ArrayList<String> page_img = new ArrayList<>();
                            for(int x=0;x<j_img_array.length();x++){
                                JSONObject obj = j_img_array.getJSONObject(x);
                                String img = obj.getString("Page_Image");
                                // Each image name becomes a full address by prefixing
                                // Services.PAGE_IMAGE_IMG. An empty array gives an empty list.
                                page_img.add(Services.PAGE_IMAGE_IMG + img);
                            }
                            System.out.println("SubscribePage"+ Page_Title);
                            System.out.println("Subscribetitle"+ subscribe);

                            ArrayList<String> pagekeywords = new ArrayList<String>();
                            for (int j = 0; j < keywordArray.length(); j++) {
                                pagekeywords.add(keywordArray.getString(j).toLowerCase());
                            }

                            DataUtils dataUtils=new DataUtils();
                            dataUtils.setPage_Id(Page_Id);
                            dataUtils.setPage_Title(Page_Title);
                            dataUtils.setPage_Subscribe(subscribe);
                            dataUtils.setPage_About(Page_About);
                            dataUtils.setPage_Sub_Count(Page_Sub_Count);
                            dataUtils.setPage_Imgs(page_img);
                            // Only the first image becomes the single page image. With no images,
                            // this setter is not called.
                            if (page_img.size() != 0) dataUtils.setPage_Images(page_img.get(0));
                            dataUtils.setPage_Keywords(pagekeywords);
                            dataUtils.setPage_User_Id(Page_User_Id);
                            dataUtils.setPage_IsShow(Page_IsShow);
                            dataUtils.setPage_IsVerified(Page_IsVerified);
                            Page_Data.add(dataUtils);
                        }
                        // The message text is set on every load but shown only when the reply held
                        // no pages.
                        tvInfo.setVisibility(Page_Data.size() == 0 ? View.VISIBLE : View.GONE);
                        tvInfo.setText(Subscribe_Pages.equals("Y") ? "Subscribe Pages not Available" : "Pages not Available");
                        // The new adapter starts unfiltered. Text already in the search box is not
                        // applied to it until that text changes.
                        PageAdapter pageAdapter=new PageAdapter(getActivity(),Page_Data);
                        rvHomeFeed.setAdapter(pageAdapter);

                        // The previous watcher is removed first, so a single watcher filters the
                        // adapter just created. Without this, each reload would add another
                        // watcher still tied to an older adapter.
                        edtSearch.removeTextChangedListener(searchWatcher);
                        searchWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                pageAdapter.getFilter().filter(s.toString());
                                pageAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        };
                        edtSearch.addTextChangedListener(searchWatcher);

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, map);
    }

}
