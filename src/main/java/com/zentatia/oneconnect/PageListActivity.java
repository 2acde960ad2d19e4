/*
 * Lists pages for the stored category in two tabs, one for all pages and one for the user's
 * subscribed pages, with a search box that filters the shown list. onCreate binds the views, wires
 * the bottom bar and adds the tabs. onResume loads the pages and attaches the tab listener, which
 * switches Subscribe_Pages between "N" and "Y" and reloads. getPages posts the category, the user
 * and that flag, parses the Page array into DataUtils items, and replaces the adapter, the counts
 * and the search watcher. Subscribe_Pages starts from the intent extra and is the state that every
 * request and every reply check reads.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.PageAdapter;
import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class PageListActivity extends AppCompatActivity {

    RecyclerView rvHomeFeed;
    TextView tvTitle,tvInfo,tvTotal;
    TabLayout tabLayout;
    EditText edtSearch;
    /**
     * Kept so the next load can remove the watcher tied to the previous adapter before adding a
     * new one.
     */
    TextWatcher searchWatcher;

    /**
     * Sent as the Subscribe_Pages parameter. It starts from the intent extra, then becomes "N" for
     * the first tab and "Y" for the second.
     */
    String Subscribe_Pages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_list);
        Subscribe_Pages=getIntent().getStringExtra("Subscribe_Pages");
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvTitle=findViewById(R.id.tvTitle);
        tabLayout=findViewById(R.id.tabLayout);
        rvHomeFeed=findViewById(R.id.rvHomeFeed);
        edtSearch=findViewById(R.id.edtSearch);
        tvInfo=findViewById(R.id.tvInfo);
        tvTotal=findViewById(R.id.tvTotal);
        setUpBottomView();
        // Declares that adapter changes do not alter the RecyclerView's own size, so it need not
        // re-measure itself for them.
        rvHomeFeed.setHasFixedSize(true);
        rvHomeFeed.setLayoutManager(new LinearLayoutManager(this));

        // Tab order matters here. The listener maps position 0 to "N" and any other position to
        // "Y", and getPages renames the tab at index 1 to include the count.
        tabLayout.addTab(tabLayout.newTab().setText("Pages"));
        tabLayout.addTab(tabLayout.newTab().setText("Your\nSubscribed Pages"));

        closeKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list and counts refresh using the current
        // flag.
        getPages();
        // setOnTabSelectedListener replaces the listener set by the previous onResume, so only one
        // listener stays attached.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
     * Uses edtSearch's window token, so it must run after edtSearch is bound.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sends the request through AsyncTaskImage with a MultiPartRequest callback. The category and
     * user ids are read from SharedPrefs at call time, so they reflect the latest stored values.
     */
    private void getPages() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Category_Id", new SharedPrefs(this).getCat_Id());
        map.put("User_Id", new SharedPrefs(this).getUserId());
        map.put("Subscribe_Pages", Subscribe_Pages);
        // Captured at send time; the final copy is readable inside the anonymous callback.
        final String flag = Subscribe_Pages;
        new AsyncTaskImage(this, Services.PAGE_LIST, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res",response);
                // A reply for a tab that is no longer selected is dropped; the newer load fills the list.
                if (!TextUtils.equals(flag, Subscribe_Pages)) return;
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("Status");
                    String message = json.getString("Message");
                    // Only status "1" updates the screen. Otherwise the server's Message is shown
                    // as a toast and the previous list stays.
                    if (status.equals("1")) {
                        String total_page = json.getString("Total_Pages");
                        String total_subscribe = json.getString("Total_Subscribe_Pages");
                        // The subscribed tab gets a fixed title. The other tab uses the stored
                        // category name and the total, for example "X's local Pages (12)".
                        tvTitle.setText(Subscribe_Pages.equals("Y")?"Subscribed Pages":new SharedPrefs(PageListActivity.this).getCat_Name()+"'s local Pages ("+total_page+")");
                        // Renaming tab 1 is guarded, so a missing tab cannot stop the list from
                        // loading.
                        try {
                            tabLayout.getTabAt(1).setText("Your\nSubscribed Pages ("+total_subscribe+")");
                        }
                        catch (Exception e)
                        {e.printStackTrace();}
                        tvTotal.setText("Pages : "+ total_page);
                        ArrayList<DataUtils> list = new ArrayList<>();
                        // Every listed key must be present in each page. One missing key throws to
                        // the outer catch and drops the rest of the reply, which keeps the
                        // previous adapter but leaves the new title and total.
                        JSONArray array = json.getJSONArray("Page");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            String Page_Id = jsonObject.getString("Page_Id");
                            String Page_Title = jsonObject.getString("Page_Title");
                            String Subscribe = jsonObject.getString("Subscribe");
                            String Page_About = jsonObject.getString("Page_About");
                            String Subscribe_Count = jsonObject.getString("Subscribe_Count");
                            String Page_User_Id = jsonObject.getString("Page_User_Id");
                            String Page_IsVerified = jsonObject.getString("Page_IsVerified");
                            String IsShow = jsonObject.getString("IsShow");
                            JSONArray keywords_array = jsonObject.getJSONArray("Keywords");
                            JSONArray Page_Images_array = jsonObject.getJSONArray("Page_Images");
                            ArrayList<String> Page_Imgs=new ArrayList<>();
                            for (int j= 0; j<Page_Images_array.length(); j++) {
                                JSONObject object = Page_Images_array.getJSONObject(j);
                                String Page_Image = object.getString("Page_Image");
                                // Each image name is prefixed with the image base URL to form a
                                // full address.
                                Page_Imgs.add(Services.PAGE_IMAGE_IMG+Page_Image);
                            }
                            ArrayList<String> Page_Keywords=new ArrayList<>();
                            for (int j= 0; j<keywords_array.length(); j++) {
                                // Keywords are stored in lower case.
                                String keyword = keywords_array.getString(j).toLowerCase();
                                Page_Keywords.add(keyword);
                            }
                            DataUtils utils = new DataUtils();
                            utils.setPage_Id(Page_Id);
                            utils.setPage_Title(Page_Title);
                            utils.setPage_Subscribe(Subscribe);
                            utils.setPage_About(Page_About);
                            utils.setPage_Sub_Count(Subscribe_Count);
                            utils.setPage_Imgs(Page_Imgs);
                            // When a page has images, the first one also becomes its single cover
                            // image; pages with none leave the cover unset.
                            if (Page_Imgs.size() != 0) utils.setPage_Images(Page_Imgs.get(0));
                            utils.setPage_Keywords(Page_Keywords);
                            utils.setPage_User_Id(Page_User_Id);
                            utils.setPage_IsShow(IsShow);
                            utils.setPage_IsVerified(Page_IsVerified);
                            list.add(utils);
                        }
                        // The empty message is shown only when no page was parsed, and its wording
                        // follows the current tab.
                        tvInfo.setVisibility(list.size()==0?View.VISIBLE:View.GONE);
                        tvInfo.setText(Subscribe_Pages.equals("Y")?"Subscribe Pages not Available":"Pages not Available");
                        // A new adapter is built for each reply; this local is the one the watcher
                        // below captures.
                        PageAdapter adapter = new PageAdapter(PageListActivity.this, list);
                        rvHomeFeed.setAdapter(adapter);

                        // The filter runs on the adapter built from this response. Each keystroke
                        // filters by the full current text. The watcher of an earlier load is replaced.
                        edtSearch.removeTextChangedListener(searchWatcher);
                        edtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // The filter is given the whole current text on each change, not
                                // just the changed characters.
                                adapter.getFilter().filter(charSequence.toString());
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                    } else {
                        Toast.makeText(PageListActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Marks Pages as the current item with the primary colour and a coloured icon, and gives that
     * item no click listener. Home, shop, Q&A and offers open their screen on top of this one. The
     * bill item also finishes this activity after starting its screen.
     */
    public void setUpBottomView() {
        LinearLayout llHome = findViewById(R.id.linear_home);
        ImageView imgHome = findViewById(R.id.img_home);
        TextView txtHome = findViewById(R.id.txt_home);

        LinearLayout llPages = findViewById(R.id.linear_pages);
        ImageView imgPages = findViewById(R.id.img_page);
        TextView txtPages = findViewById(R.id.txt_page);

        LinearLayout llShop = findViewById(R.id.linear_eshop);
        ImageView imgShop = findViewById(R.id.img_shop);
        TextView txtShop = findViewById(R.id.txt_shop);

        LinearLayout llQna = findViewById(R.id.linear_qna);
        ImageView imgQna = findViewById(R.id.img_qna);
        TextView txtQna = findViewById(R.id.txt_qna);

        LinearLayout llOffer = findViewById(R.id.linear_offer);
        ImageView imgOffer = findViewById(R.id.img_offer);
        TextView txtOffer = findViewById(R.id.txt_offer);

        LinearLayout llBill = findViewById(R.id.linear_bill);
        ImageView imgBill = findViewById(R.id.img_bill);
        TextView txtBill = findViewById(R.id.txt_bill);

        txtPages.setTextColor(getResources().getColor(R.color.colorPrimary));
        imgPages.setImageResource(R.drawable.ic_color_page);

        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PageListActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        llShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PageListActivity.this,EShopingActivity.class);
                startActivity(intent);
            }
        });

        llQna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PageListActivity.this,QuestionActivity.class);
                startActivity(intent);
            }
        });

        llOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PageListActivity.this,LocalOffersListActivity.class);
                startActivity(intent);
            }
        });

        llBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PageListActivity.this,BillBoardActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

}
