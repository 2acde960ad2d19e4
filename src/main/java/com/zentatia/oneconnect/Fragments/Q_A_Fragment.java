/*
 * Shows neighborhood questions in two tabs, all questions and the user's own, with a search box
 * that filters the list. A button opens AddQuestionActivity to add a question. onResume loads the
 * list and attaches the tab listener, which sets the type field and loads again. getData posts the
 * node id, user id, type and empty tags to the question list service with Ion. It parses the reply
 * with Gson into QuestionListModel, then either installs a new QuestionAdapter wired to the search
 * box or shows the empty message.
 */
package com.zentatia.oneconnect.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.QuestionAdapter;
import com.zentatia.oneconnect.AddQuestionActivity;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.Model.QuestionListModel;
import com.zentatia.oneconnect.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class Q_A_Fragment extends Fragment {


    View view;
    TextView tvTitle ,tvInfo;

    EditText edtSearch;
    TextWatcher searchWatcher;

    TabLayout tabLayout;
    RecyclerView rv_question;
    FloatingActionButton fab_add_question;

    QuestionAdapter adapter;
    List<QuestionListModel.Datum> list_data;

    /**
     * Sent as Type with each request: "3" for the first tab and for the first load, "1" for the
     * second tab. It keeps its value across resumes, so a reload uses the tab chosen last.
     */
    String type="3";

    ProgressDialog progressDialog;
    public Q_A_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_q__a_, container, false);
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        getActivity().setTitle("Neighborhood’s QnA");

        tvTitle=(TextView) view.findViewById(R.id.tvTitle);
        tabLayout=(TabLayout)view.findViewById(R.id.tabLayout);
        rv_question=(RecyclerView) view.findViewById(R.id.rv_question);
        edtSearch=(EditText)view.findViewById(R.id.edtSearch);
        tvInfo=(TextView)view.findViewById(R.id.tvInfo);
        fab_add_question = (FloatingActionButton) view.findViewById(R.id.fab_add_question);
        tvTitle.setText("Neighborhood’s QnA");

        // One dialog is shown by every getData call and dismissed when its reply arrives.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please Wait..");

        rv_question.setHasFixedSize(true);
        rv_question.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tab order fixes the mapping in onResume: index 0 sends type "3" and index 1 sends "1".
        tabLayout.addTab(tabLayout.newTab().setText("All Questions"));
        tabLayout.addTab(tabLayout.newTab().setText("My Questions"));

        fab_add_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user comes back from this screen, onResume runs getData again, so the
                // list is reloaded.
                Intent intent = new Intent(getActivity(), AddQuestionActivity.class);
                intent.putExtra("key","add");
                startActivity(intent);
            }
        });

        closeKeyboard();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();

        // This replaces the listener from an earlier resume, so one tab change triggers one load.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition()==1){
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

    /**
     * Posts the current type and stored ids, then builds the list view inside the Ion callback.
     */
    private void getData() {
        System.out.println("my params : node id " + new SharedPrefs(getActivity()).getCat_Id() + " user id " + new SharedPrefs(getActivity()).getUserId()
                + " type" + type + "key " + Services.Accesskey);
        progressDialog.show();
        // Parameters go as multipart form fields. The ids are read from SharedPrefs at call time,
        // and Tags is always sent empty.
        Ion.with(getActivity()).load("POST", Services.LIST_QUESTION).setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Node_Id", new SharedPrefs(getActivity()).getCat_Id())
                .setMultipartParameter("User_Id", new SharedPrefs(getActivity()).getUserId())
                .setMultipartParameter("Type", type)
                .setMultipartParameter("Tags", "")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // The same dialog is shown again by the next getData call.
                progressDialog.dismiss();
                // If the fragment was detached while the request ran, stop here, because the rest
                // needs the activity for the adapter and the toast.
                if (getActivity() == null) return;
                System.out.println(" my result is " + result);
                QuestionListModel model = null;
                try {
                    // A JsonSyntaxException is caught and leaves model null, which leads to the
                    // empty state below.
                    model = new Gson().fromJson(result, new TypeToken<QuestionListModel>() {
                    }.getType());
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                }

                // A null result, or a reply without a question list, shows the same empty state
                // and toast as an empty list.
                if (model != null && model.getData() != null) {
                    if (model.getData().size() != 0) {
                        rv_question.setVisibility(View.VISIBLE);
                        adapter = new QuestionAdapter(getActivity(), model.getData());
                        rv_question.setLayoutManager(new LinearLayoutManager(getActivity()));
                        rv_question.setAdapter(adapter);
                        tvInfo.setVisibility(View.GONE);

                        // The watcher reads the adapter field, so it always filters the newest
                        // adapter. Removing the old watcher keeps one watcher. Otherwise each
                        // reload would run the filter one extra time per keystroke.
                        edtSearch.removeTextChangedListener(searchWatcher);
                        searchWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                adapter.getFilter().filter(s.toString());
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        };
                        edtSearch.addTextChangedListener(searchWatcher);
                    }
                    else{
                        // An empty list hides the RecyclerView and shows tvInfo. The watcher from
                        // an earlier load stays attached.
                        tvInfo.setVisibility(View.VISIBLE);
                        rv_question.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    tvInfo.setVisibility(View.VISIBLE);
                    rv_question.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Needs edtSearch bound, because its window token hides the keyboard. It also sets the
     * activity window to keep the keyboard hidden when the window gains focus.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }


}
