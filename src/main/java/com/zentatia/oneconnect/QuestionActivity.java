/*
 * Shows the question list for the user's current node and lets the user switch between all
 * questions and their own, filter the loaded list by typing, add a question, and move to the app's
 * other sections. onCreate wires the views, tabs and bottom bar once. onResume reloads through
 * getData and reattaches the tab listener, so returning from the add screen shows fresh data.
 * getData posts the current tab's type with the node and user ids from SharedPrefs. Its callback
 * either installs a new QuestionAdapter and search watcher or shows the empty state.
 */
package com.zentatia.oneconnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.QuestionAdapter;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.Model.QuestionListModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.List;

public class QuestionActivity extends AppCompatActivity {

    TextView tvTitle;
    TabLayout tabLayout;
    EditText edtSearch;

    /**
     * Server code for the kind of list: "3" for the All Questions tab and "1" for My Questions. It
     * starts at "3" because the first tab added is the one selected at start, and getData reads it
     * on every request.
     */
    String type = "3";
    ProgressDialog progressDialog;
    RecyclerView rv_question;

    QuestionAdapter adapter;
    List<QuestionListModel.Datum> list_data;
    FloatingActionButton fab_add_question;
    TextView tvInfo;
    /**
     * The watcher currently attached to edtSearch, kept so a reload can remove it before attaching
     * its own.
     */
    TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionActivity.this.onBackPressed();
            }
        });

        tvTitle = findViewById(R.id.tvTitle);
        tabLayout = findViewById(R.id.tabLayout);
        rv_question = findViewById(R.id.rv_question);
        edtSearch = findViewById(R.id.edtSearch);
        tvInfo = findViewById(R.id.tvInfo);
        fab_add_question = findViewById(R.id.fab_add_question);

        tvTitle.setText("Neighborhood’s QnA");

        progressDialog = new ProgressDialog(QuestionActivity.this);
        progressDialog.setMessage("Please Wait..");

        rv_question.setHasFixedSize(true);
        rv_question.setLayoutManager(new LinearLayoutManager(QuestionActivity.this));

        // Tab order matters: onTabSelected maps position 1 to type "1" and every other position to
        // "3".
        tabLayout.addTab(tabLayout.newTab().setText("All Questions"));
        tabLayout.addTab(tabLayout.newTab().setText("My Questions"));

        setUpBottomView();

        fab_add_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuestionActivity.this, AddQuestionActivity.class);
                // Opens AddQuestionActivity in add mode; the new question shows up because
                // onResume reloads the list on return.
                intent.putExtra("key","add");
                startActivity(intent);
            }
        });

        // Keeps the soft keyboard from opening on edtSearch when the screen first appears.
        closeKeyboard();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // into view, for example after adding a question.
        getData();

        // setOnTabSelectedListener replaces any earlier listener, so running this on each resume
        // leaves a single listener.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 (All Questions) gives "3" and position 1 (My Questions) gives "1".
                // Tapping the tab that is already selected goes to onTabReselected, which does not
                // reload.
                if (tab.getPosition() == 1){
                    type = "1";
                }else {
                    type = "3";
                }
                getData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    public void getData(){

        System.out.println("my params : node id " + new SharedPrefs(QuestionActivity.this).getCat_Id() + " user id " + new SharedPrefs(QuestionActivity.this).getUserId() + " type" + type);

        // Shown before the request; the callback dismisses it whether the request succeeds or fails.
        progressDialog.show();
        // Multipart POST. Node_Id and User_Id are read from SharedPrefs at call time, so a node
        // changed elsewhere is used on the next load. Tags is sent empty.
        Ion.with(QuestionActivity.this)
                .load("POST", Services.LIST_QUESTION)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Node_Id", new SharedPrefs(QuestionActivity.this).getCat_Id())
                .setMultipartParameter("User_Id", new SharedPrefs(QuestionActivity.this).getUserId())
                .setMultipartParameter("Type", type)
                .setMultipartParameter("Tags", "")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Dismissed before parsing, so the dialog goes away even when the result is
                        // null or empty.
                        progressDialog.dismiss();

                        System.out.println(" my result is " + result);
                        Gson gson = new Gson();
                        Type modelType = new TypeToken<QuestionListModel>() {
                        }.getType();
                        QuestionListModel questionListModel = null;
                        try {
                            // A body that is not valid JSON leaves questionListModel null, which
                            // falls into the empty-state branch below.
                            questionListModel = gson.fromJson(result, modelType);
                        } catch (JsonSyntaxException e1) {
                            e1.printStackTrace();
                        }
                        // A null result means the request failed; it, and a reply without a question
                        // list, get the same empty state as an empty list.
                        if (questionListModel != null && questionListModel.getData() != null) {
                            if (questionListModel.getData().size() != 0) {
                                rv_question.setVisibility(View.VISIBLE);
                                // A new adapter is built on each successful load, so the list
                                // always holds the latest reply.
                                adapter = new QuestionAdapter(QuestionActivity.this, questionListModel.getData());
                                rv_question.setLayoutManager(new LinearLayoutManager(QuestionActivity.this));
                                rv_question.setAdapter(adapter);
                                tvInfo.setVisibility(View.GONE);

                                // Replaces the watcher of an earlier load instead of adding another.
                                edtSearch.removeTextChangedListener(searchWatcher);
                                edtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        // Reads the adapter field when the text changes, so after
                                        // a reload the watcher filters the newest adapter. Each
                                        // change refilters on the whole text, so typing "wa"
                                        // filters by "w" and then by "wa".
                                        adapter.getFilter().filter(charSequence.toString());
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });

                            } else {
                                // A reply with an empty list gets the same hidden list, tvInfo
                                // message and toast as a failed one.
                                tvInfo.setVisibility(View.VISIBLE);
                                rv_question.setVisibility(View.GONE);
                                Toast.makeText(QuestionActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            tvInfo.setVisibility(View.VISIBLE);
                            rv_question.setVisibility(View.GONE);
                            Toast.makeText(QuestionActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }



    public void closeKeyboard(){
        // Hides the keyboard if it is already showing. SOFT_INPUT_STATE_ALWAYS_HIDDEN also keeps
        // it closed when the window gains focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        QuestionActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    public void setUpBottomView(){


        LinearLayout linear_home = (LinearLayout)findViewById(R.id.linear_home);
        ImageView img_home = (ImageView)findViewById(R.id.img_home);
        TextView txt_home = (TextView)findViewById(R.id.txt_home);

        LinearLayout linear_pages = (LinearLayout)findViewById(R.id.linear_pages);
        ImageView img_page = (ImageView)findViewById(R.id.img_page);
        TextView txt_page = (TextView)findViewById(R.id.txt_page);

        LinearLayout linear_eshop = (LinearLayout)findViewById(R.id.linear_eshop);
        ImageView img_shop = (ImageView)findViewById(R.id.img_shop);
        TextView txt_shop = (TextView)findViewById(R.id.txt_shop);

        LinearLayout linear_qna = (LinearLayout)findViewById(R.id.linear_qna);
        ImageView img_qna = (ImageView)findViewById(R.id.img_qna);
        TextView txt_qna = (TextView)findViewById(R.id.txt_qna);

        LinearLayout linear_offer = (LinearLayout)findViewById(R.id.linear_offer);
        ImageView img_offer = (ImageView)findViewById(R.id.img_offer);
        TextView txt_offer = (TextView)findViewById(R.id.txt_offer);

        LinearLayout linear_bill = (LinearLayout)findViewById(R.id.linear_bill);
        ImageView img_bill = (ImageView)findViewById(R.id.img_bill);
        TextView txt_bill = (TextView)findViewById(R.id.txt_bill);




        // Marks QnA as the current section. linear_qna gets no click listener, so tapping it here
        // does nothing.
        txt_qna.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_qna.setImageResource(R.drawable.ic_color_qna);


        linear_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuestionActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        linear_pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuestionActivity.this, PageListActivity.class);
                // Passes "N" as Subscribe_Pages; how it is read is up to PageListActivity.
                intent.putExtra("Subscribe_Pages","N");
                startActivity(intent);

            }
        });


        linear_eshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(QuestionActivity.this, EShopingActivity.class);
                startActivity(intent);
            }
        });

        linear_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(QuestionActivity.this, LocalOffersListActivity.class);
                startActivity(intent);

            }
        });


        linear_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionActivity.this, BillBoardActivity.class);
                startActivity(intent);
                // Only the bill item finishes this screen after starting the next one, so Back
                // from BillBoardActivity does not return here. The other items leave this screen
                // on the back stack.
                finish();

            }
        });



    }
}
