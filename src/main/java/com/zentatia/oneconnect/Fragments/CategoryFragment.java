/*
 * Lets a signed-in user pick a new category ("node") and sends the choice to the server. When the
 * view is created it starts four independent background requests: the profile for the header and
 * current node label, a suggested-node list, the full category list behind the autocomplete field,
 * and an admin message. The full list is kept in dataList, which getCategoryId and getCategoryName
 * search to turn the typed "Name - Code" text back into an id. submitCategory posts that id and,
 * on success, updates MainActivity's static views and drawer, saves the choice to SharedPrefs and
 * leaves the screen.
 */
package com.zentatia.oneconnect.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.DrawerAdapter;
import com.zentatia.oneconnect.Adapters.ObjectAdapter;
import com.zentatia.oneconnect.Adapters.SuggestedNodeAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.ConnectionDetection;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous async callbacks below hold references to this fragment and its views; the
 * annotation only silences the lint warning about that.
 */
@SuppressLint("StaticFieldLeak")
public class CategoryFragment extends Fragment {

    AutoCompleteTextView tvCategory;
    TextView tvCategoryName;
    Button btnUpdate;
    MyAsyncInterface myAsyncInterface;
    HashMap<String, String> postData;
    MyAsyncTaskPost myAsyncTaskPost;
    DataUtils utils;
    /**
     * Filled by the category reply in fetchData and null until that reply arrives, so lookups
     * before then return empty strings.
     */
    ArrayList<DataUtils> dataList;

    RecyclerView rv_suggested_node;

    TextView tvPostMsg;
    /**
     * Rebuilt on each suggested-node reply and handed to SuggestedNodeAdapter.
     */
    List<HashMap<String, String>> list_suggestde_node;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_category, container, false);

        getActivity().setTitle("Change Node");

        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        tvCategory = (AutoCompleteTextView) view.findViewById(R.id.tvCategory);
        tvCategoryName = (TextView) view.findViewById(R.id.tvCategoryName);
        tvPostMsg = (TextView) view.findViewById(R.id.tvPostMsg);

        // All views are looked up before the requests below start, because their callbacks write
        // into these fields.
        rv_suggested_node=(RecyclerView) view.findViewById(R.id.rv_suggested_node);

        // Asks for the messaging token here; fetchUser asks again and sends that second value as
        // Device_Key.
        generateFirebase();
        getSuggestedNote();
        fetchUser();
        fetchData();

        // closeKeyboard uses btnUpdate's window token, so it must run after the view lookups
        // above.
        closeKeyboard();

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                String id,name,cat_name;
                // An id is found only when the text exactly equals an entry's "Name - Code", as
                // the autocomplete list produces; free-typed or partial text yields "" and the
                // toast below.
                id = getCategoryId(tvCategory.getText().toString());
                name = tvCategory.getText().toString();
                cat_name = getCategoryName(name);
                if(name.equals("") || id.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Proper Node", Toast.LENGTH_LONG).show();
                } else {
                    // Connectivity is checked only on submit; the loading requests in onCreateView
                    // run without this check.
                    if(ConnectionDetection.isConnectingToInternet(getActivity())) {
                        submitCategory(id, name, cat_name);
                    } else {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;

    }

    /**
     * Posts the access key to the category endpoint. On reply, each element of "Category" becomes
     * a DataUtils holding id, name and code, and dataList and the autocomplete adapter are
     * replaced. If parsing fails partway, dataList keeps the entries read so far but the adapter
     * is not replaced. getData starts right after, without waiting for this reply.
     */
    public void fetchData () {
        myAsyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String str) {
                try {
                    JSONObject jObjMain = new JSONObject(str);
                    JSONArray jArray = jObjMain.getJSONArray("Category");
                    dataList = new ArrayList<DataUtils>();
                    for(int i=0; i<jArray.length();i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        String id = json.getString("Category_Id");
                        String name = json.getString("Category_Name");
                        String codes = json.getString("Category_Code");
                        utils = new DataUtils();
                        utils.setCategoryId(id);
                        utils.setCategoryName(name);
                        utils.setCategoryCodes(codes);
                        dataList.add(utils);
                    }

                    ObjectAdapter objectAdapter = new ObjectAdapter(getActivity(), dataList);
                    tvCategory.setAdapter(objectAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);

        myAsyncTaskPost = new MyAsyncTaskPost(getActivity(), myAsyncInterface, Services.CATEGORY, postData);
        myAsyncTaskPost.execute();
        getData();
    }

    /**
     * Sends the stored user id and the chosen category id to the edit endpoint. On Status "1" the
     * reply must also carry "Parent_Category_Name" and "Type". The labels then show the parent
     * with the name, the id is saved and the drawer is rebuilt. The parameter cat_name hides the
     * static field of the same name.
     */
    public void submitCategory(final String id, final String name, final String cat_name) {
        System.out.println(" id  name cat_name "+id+" "+name+" "+cat_name);
        myAsyncInterface = new MyAsyncInterface() {
            @SuppressLint("SetTextI18n")
            @Override
            public void MyAsyncInterfaceMethod(String str) {
                try {
                    JSONObject jObjMain = new JSONObject(str);
                    if(jObjMain.getString("Status").equals("1")) {
                        String parent_category_name = jObjMain.getString("Parent_Category_Name");
                        String type= jObjMain.getString("Type");
                        Toast.makeText(getActivity(),"Node updated successfully...", Toast.LENGTH_LONG).show();
                        // name is the full autocomplete text, so with parent "Sales" and entry
                        // "North - N1" the header reads "Sales -> North - N1", the same form
                        // fetchUser writes.
                        MainActivity.tvCategory.setText(parent_category_name+" -> "+ name );
                        tvCategoryName.setText("Your Selected Node/SubNode : "+parent_category_name+ "/"+name);
                        new SharedPrefs(getActivity()).setCat_Id(id);

                        DrawerAdapter adapter;
                        // For a top-level "Node" the drawer and saved name use the chosen entry's
                        // own name; for any other type they use the parent's name.
                        if(type.equals("Node")){
                             adapter = new DrawerAdapter(getContext(), cat_name);
                            new SharedPrefs(getContext()).setCat_Name(cat_name);
                        }
                        else {
                             adapter = new DrawerAdapter(getContext(), parent_category_name);
                            new SharedPrefs(getContext()).setCat_Name(parent_category_name);
                        }

                        MainActivity.mRecyclerView.setAdapter(adapter);
                        // Pops back from this screen once everything above is updated; any other
                        // status keeps the user here with a toast.
                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(getActivity(),"Something wrong try again ...",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Id", new SharedPrefs(getActivity()).getUserId());
        postData.put("Category_Id", id);
        myAsyncTaskPost = new MyAsyncTaskPost(getActivity(), myAsyncInterface, Services.EDIT_CATEGORY, postData);
        myAsyncTaskPost.execute();
    }

    /**
     * Scans the list comparing each entry's "Name - Code" with the given text. There is no break,
     * so if two entries share name and code the last one wins. Example: an entry with name "North"
     * and code "N1" matches "North - N1" and returns its id.
     */
    public String getCategoryId(String name) {
        String id = "";
        if(dataList != null)
            for (int k = 0; k < dataList.size(); k++)
                if ((dataList.get(k).getCategoryName()+" - "+dataList.get(k).getCategoryCodes()).equals(name))
                    id = dataList.get(k).getCategoryId();
        return id;
    }

    /**
     * Uses the same match rule as getCategoryId but returns only the plain name, e.g. "North" for
     * "North - N1". Returns "" when nothing matches or dataList is still null.
     */
    public String getCategoryName(String name) {
        String category_name = "";
        if(dataList != null)
            for (int k = 0; k < dataList.size(); k++)
                if ((dataList.get(k).getCategoryName()+" - "+dataList.get(k).getCategoryCodes()).equals(name))
                    category_name = dataList.get(k).getCategoryName();
        return category_name;

    }

    /**
     * Writes the two static fields, so the values are shared by every instance and outlive this
     * fragment.
     */
    public static void setCategory(String cFragId, String cFragName) {
        cat_id = cFragId;
        cat_name = cFragName;

    }

    /**
     * Hides any open keyboard using the button's window token, then sets the activity window's
     * soft input mode so it stays hidden. That mode stays on the window after this fragment is
     * gone.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btnUpdate.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static String cat_id, cat_name;

    @SuppressLint("SetTextI18n")
    public void fetchUser() {
        // Posts a multipart profile request with the messaging token and the stored user id. On
        // Status "1" it fills the shared header in MainActivity (name, photo, node label) and this
        // screen's node label. Spaces in the image file name become %20 before it is appended to
        // USER_IMAGE. Any exception while reading the reply is printed, and the views are left
        // unchanged.
        Ion.with(this.getActivity())
                .load("POST", Services.SHOW_PROFILE)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Device_Key", generateFirebase())
                .setMultipartParameter("User_Id", new SharedPrefs(getActivity()).getUserId())
                .asString().setCallback(new FutureCallback<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCompleted(Exception e, String s) {
                try {
                    JSONObject jsonObjectMain = new JSONObject(s);
                    if(jsonObjectMain.getString("Status").equals("1")) {
                        JSONObject jObj = jsonObjectMain.getJSONObject("User_Data");
                        String first_name = jObj.getString("First_Name");
                        String last_name = jObj.getString("Last_Name");
                        String user_image = jObj.getString("User_Image");
                        String category_name = jObj.getString("Category_Name");
                        String category_code = jObj.getString("Category_Code");
                        String p_cat_name = jObj.getString("Parent_Category_Name");

                        MainActivity.tvName.setText(first_name+" "+last_name);
                        // The bundled drawable is the thumbnail, so it shows until the remote
                        // photo arrives.
                        Glide.with(getActivity())
                                .load(Services.USER_IMAGE+user_image.replaceAll(" ", "%20"))
                                .thumbnail(
                                        Glide.with(getActivity())
                                                .load(R.drawable.one_connect_1)
                                ).into(MainActivity.ivProfile);

                        tvCategoryName.setText("Your Selected Node/SubNode : "+p_cat_name+"/"+category_name);
                        MainActivity.tvCategory.setText(p_cat_name+" -> "+category_name+" - "+category_code);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the current messaging token, or "" if getting it throws; the value is logged under
     * "key".
     */
    public String generateFirebase() {
        try {
            String refreshTokken = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(getActivity())).getToken();
            Log.e("key",""+refreshTokken);
            return refreshTokken;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Requests the admin message and puts the reply's "Message" text into tvPostMsg. A reply
     * without that key leaves the label as it was.
     */
    public void getData() {

        HashMap<String,String> hashMap = new HashMap<String, String>();
        hashMap.put("Accesskey",Services.Accesskey);
        hashMap.put("Admin_Message","Yes");


        new MyAsyncTaskPost(getContext(), new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String str) {

                Log.e("msg",str+"_");


                Log.e("msg",str+"_");

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    tvPostMsg.setText(jsonObject.getString("Message"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },Services.MSG,hashMap,false).execute();
    }

    /**
     * Fetches the suggested nodes and stores each as a map with the keys "Category_Id",
     * "Category_Name" and "Category_Code". They are shown in a vertical list, and the fragment
     * itself is passed to SuggestedNodeAdapter along with the list.
     */
    public void getSuggestedNote(){

        HashMap<String,String> hashMap = new HashMap<String, String>();
        hashMap.put("Accesskey",Services.Accesskey);

        new MyAsyncTaskPost(getContext(), new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String str) {

                Log.e("msg",str+"_");


                Log.e("msg",str+"_");

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    list_suggestde_node = new ArrayList<HashMap<String, String>>();

                    for(int i=0;i<jsonObject.getJSONArray("Category").length();i++){

                        JSONObject object = jsonObject.getJSONArray("Category").getJSONObject(i);

                        HashMap<String,String> node = new HashMap<String, String>();
                        node.put("Category_Id",object.getString("Category_Id"));
                        node.put("Category_Name",object.getString("Category_Name"));
                        node.put("Category_Code",object.getString("Category_Code"));

                        list_suggestde_node.add(node);

                    }

                    rv_suggested_node.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_suggested_node.setAdapter(new SuggestedNodeAdapter(getActivity(), list_suggestde_node,CategoryFragment.this));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },Services.SUGGESTED_NODE,hashMap,false).execute();
    }

}
