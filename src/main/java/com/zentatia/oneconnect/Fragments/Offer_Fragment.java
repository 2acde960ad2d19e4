/*
 * Shows the local offers of one category in a two-column grid and lets the user narrow them by
 * tags. onCreateView reads the category id once from SharedPrefs, wires the buttons and starts
 * getTags. The first grid load comes from onResume, not from onCreateView. getTags fills the
 * parallel tagList and tagIdList; the search box's Search action uses them to turn typed names
 * into ids, stores the result in TagIds and passes it to getLocalOffers. Both requests go through
 * MyAsyncTaskPost with the shared Accesskey, and each callback replaces the lists it owns instead
 * of appending to them.
 */
package com.zentatia.oneconnect.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zentatia.oneconnect.Adapters.LocalOffersAdapter;
import com.zentatia.oneconnect.Adapters.SearchTagAdapter;
import com.zentatia.oneconnect.AddLocalOffersActivity;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local offers of the saved category inside MainActivity: the same grid, tag search and adapter as
 * LocalOffersListActivity, without its bottom bar. The grid reloads on every resume, so an offer
 * added or edited in AddLocalOffersActivity shows on return.
 */
public class Offer_Fragment extends Fragment {

    View view;
    TextView tvCancel, tvAlert;
    AutoCompleteTextView etSearch;
    RecyclerView rcLocalOffers;
    /**
     * Rows of the last successful offer load, replaced whole on each load and handed to a new
     * LocalOffersAdapter.
     */
    ArrayList<DataUtils> offerList;
    /**
     * tagList and tagIdList are parallel: index j of one matches index j of the other, so they are
     * always filled together. searchResults holds the suggestions picked since the box was last
     * empty, in pick order.
     */
    ArrayList<String> tagList, tagIdList, searchResults;
    /**
     * Comma-joined tag ids of the last search. A search naming no known tag keeps the previous
     * filter; Cancel sends an empty filter.
     */
    String TagIds = "", Category_Id;

    public Offer_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_offer, container, false);
        getActivity().setTitle("Local Offers");
        // Read only here, so a category saved in SharedPrefs while this view exists is not seen
        // until the view is created again.
        Category_Id = new SharedPrefs(getActivity()).getCat_Id();

        etSearch = (AutoCompleteTextView) view.findViewById(R.id.etSearch);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvAlert = (TextView) view.findViewById(R.id.tvAlert);
        rcLocalOffers = (RecyclerView) view.findViewById(R.id.rcLocalOffers);

        rcLocalOffers.setHasFixedSize(true);
        // Two offers per row. setHasFixedSize tells RecyclerView that adapter changes do not
        // resize the list view itself.
        rcLocalOffers.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also resets searchResults through the text watcher added in
                // getTags. The grid then reloads with no tag filter, while the TagIds field keeps
                // its last value.
                etSearch.setText("");
                getLocalOffers(Category_Id, "");
            }
        });

        view.findViewById(R.id.tvAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AddLocalOffersActivity.class);
                i.putExtra("OfferId", "");
                // No result is awaited; the reload in onResume picks up whatever the add screen
                // changed.
                startActivity(i);
            }
        });

        // Hides the keyboard before the search box can raise it, and keeps it hidden whenever the
        // window regains focus.
        closeKeyboard();
        // Tags are fetched once per created view. Until this reply is parsed, the search box has
        // no suggestions and no Search handling.
        getTags();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Always sends an empty tag filter. Coming back to this screen shows the whole category,
        // even if the search box still holds names.
        getLocalOffers(Category_Id, "");
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        // Besides hiding the keyboard now, this sets the host activity's window mode, which stays
        // in force for that window after this fragment is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Loads the tag names and ids (filled in step, so a name and its id share an index), then wires
     * the search box: picked suggestions are joined by ", ", and the Search action sends the ids
     * of the names typed.
     */
    public void getTags() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        new MyAsyncTaskPost(getActivity(), new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    // A missing key throws JSONException, which is caught below; the box then
                    // stays without an adapter or listeners.
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("Tags");
                    tagList = new ArrayList<String>();
                    tagIdList = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        tagIdList.add(object.getString("Tag_Id"));
                        tagList.add(object.getString("Tag_Name"));
                    }

                    searchResults = new ArrayList<String>();
                    etSearch.setAdapter(new SearchTagAdapter(getActivity(), tagList));

                    etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picks accumulate. After picking Food and then Shoes, the box reads
                            // Food, Shoes, replacing any partly typed text. The cursor then moves
                            // to the end so typing continues after the last name.
                            searchResults.add(parent.getItemAtPosition(position).toString());
                            etSearch.setText(TextUtils.join(", ", searchResults));
                            etSearch.setSelection(etSearch.getText().length());
                        }
                    });

                    etSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // An emptied box starts a fresh list of picks.
                            if (etSearch.getText().toString().equals("")) {
                                searchResults = new ArrayList<String>();
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                            // Runs for every editor action, not only Search.
                            closeKeyboard();
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                ArrayList<String> Ids = new ArrayList<String>();
                                // Trims, then splits on commas with any spaces around them, so
                                // Food ,  Shoes gives Food and Shoes. Matching is exact and
                                // case-sensitive, so food matches nothing.
                                for (String name : etSearch.getText().toString().trim().split("\\s*,\\s*")) {
                                    // Every index whose name matches adds its id, so a name typed
                                    // twice sends its id twice.
                                    for (int j = 0; j < tagList.size(); j++) {
                                        if (name.equals(tagList.get(j))) {
                                            Ids.add(tagIdList.get(j));
                                        }
                                    }
                                }
                                if (Ids.size() != 0) {
                                    TagIds = TextUtils.join(",", Ids);
                                }
                                // When nothing matched, the earlier filter is sent again: typing
                                // Unknown after a search for Food still filters by Food's id.
                                getLocalOffers(Category_Id, TagIds);
                                // true consumes the Search action. Other actions return false and
                                // keep their default behaviour.
                                return true;
                            }
                            return false;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Services.TAG_LIST, postData).execute();
    }

    /**
     * Posts the category, tag ids and user id. The grid is rebuilt only when Status is "1"; an
     * empty Ads_List shows tvAlert instead.
     */
    public void getLocalOffers(String Category_Id, String TagIds) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        // Uses the parameters, which hide the fields of the same names, so Cancel and onResume can
        // send an empty filter without touching TagIds.
        postData.put("Category_Id", Category_Id);
        postData.put("Tag_Id", TagIds);
        postData.put("User_Id", new SharedPrefs(getActivity()).getUserId());
        new MyAsyncTaskPost(getActivity(), new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Any other Status leaves the grid and tvAlert exactly as they were.
                    if (object.getString("Status").equals("1")) {
                        JSONArray array = object.getJSONArray("Ads_List");
                        // A JSONException in any row skips setAdapter, so the grid keeps its
                        // previous adapter.
                        offerList = new ArrayList<DataUtils>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);
                            DataUtils utils = new DataUtils();
                            utils.setLocal_Ad_Id(jsonObj.getString("Local_Ad_Id"));
                            utils.setCategory_Id(jsonObj.getString("Category_Id"));
                            utils.setTitle(jsonObj.getString("Title"));
                            // Only spaces are escaped: a stored name my offer.jpg becomes
                            // LOCAL_ADS_IMG followed by my%20offer.jpg.
                            utils.setImage(Services.LOCAL_ADS_IMG + jsonObj.getString("Image").replaceAll(" ", "%20"));
                            utils.setAddress(jsonObj.getString("Address"));
                            utils.setTags(jsonObj.getString("Tags"));
                            utils.setExpired_Date(jsonObj.getString("Expired_Date"));
                            utils.setLatitude(jsonObj.getString("Latitude"));
                            utils.setLongitude(jsonObj.getString("Longitude"));
                            utils.setOfferUser_Id(jsonObj.getString("User_Id"));
                            // isEdit is kept as the server's string, not turned into a boolean.
                            utils.setOffer_Edit(jsonObj.getString("isEdit"));
                            offerList.add(utils);
                        }
                        if (offerList.size() != 0) {
                            rcLocalOffers.setVisibility(View.VISIBLE);
                            tvAlert.setVisibility(View.GONE);
                            // A new adapter on each load, instead of a data change on the old one.
                            rcLocalOffers.setAdapter(new LocalOffersAdapter(getActivity(), offerList));
                        } else {
                            tvAlert.setVisibility(View.VISIBLE);
                            rcLocalOffers.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Services.LOCAL_ADS_LIST, postData).execute();
    }
}
