/*
 * Lets the user pick a category ("node") from an autocomplete list loaded from the server, and
 * saves that choice as the user's category. onCreate binds the views and may hand off to
 * MainActivity. It then starts three independent POST requests: the category list, a message
 * request and a suggested list. The category list fills both the autocomplete field and dataList,
 * which is used for lookups. The suggested list is shown in a RecyclerView. The update button
 * matches the typed text against dataList and, when online, posts the matching id; a reply status
 * of "1" opens WelcomeScreenActivity. postData and myAsyncInterface are shared fields that each
 * request replaces.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.ObjectAdapter;
import com.zentatia.oneconnect.Adapters.SuggestedNodeAdapter1;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.ConnectionDetection;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.PreferenceManager;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeActivity extends AppCompatActivity {

    Button btnUpdate;

    AutoCompleteTextView tvCategory;

    /**
     * Filled by the category reply and null until that reply arrives, which is why the click
     * handler checks it before any lookup.
     */
    ArrayList<DataUtils> dataList;
    /**
     * Scratch reference that gets a new object for each parsed category, so every entry in
     * dataList is a distinct object.
     */
    DataUtils utils;
    SharedPrefs sharedPrefs;
    TextView tvCategoryName,tvPostMsg;

    /**
     * Static, so values written through setCategory are shared by every instance and outlive this
     * activity. The click handler uses local variables with the same names instead of these
     * fields.
     */
    public static String cat_id,cat_name;

    /**
     * Rebuilt by fetchData and by submitCategory before each request, so it only ever holds the
     * latest request's parameters.
     */
    HashMap<String, String> postData;
    MyAsyncInterface myAsyncInterface;
    MyAsyncTaskPost myAsyncTaskPost;

    RecyclerView rv_suggested_node;

    List<HashMap<String,String>> list_suggestde_node;

    PreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node);
        sharedPrefs = new SharedPrefs(this);
        btnUpdate = findViewById(R.id.btnUpdate);
        tvCategory = findViewById(R.id.tvCategory);
        tvCategoryName = findViewById(R.id.tvCategoryName);
        tvPostMsg=findViewById(R.id.tvPostMsg);
        preferenceManager=new PreferenceManager(this);
        // When FirstLaunch reports false, launchMain clears the flag and opens MainActivity. Both
        // launchMain and this block then call finish.
        if(!preferenceManager.FirstLaunch())
        {
            launchMain();
            finish();
        }
        rv_suggested_node=findViewById(R.id.rv_suggested_node);
        // These requests start back to back and their replies can arrive in any order. Each reply
        // fills only its own view or list.
        generateFirebase();
        getSuggestedNote();
        fetchData();
        // closeKeyboard reads btnUpdate's window token, so this call must stay after btnUpdate is
        // bound.
        closeKeyboard();
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // These locals shadow the static fields. Here cat_name is the full typed text,
                // while catName is only the name part of the matching entry.
                String cat_name=tvCategory.getText().toString();
                // The lookup is skipped while dataList is null. That gives an empty id and the
                // toast below, and getCategoryId's redirect is never reached.
                String cat_id=dataList == null ? "" : getCategoryId(cat_name);
                String catName=getCategoryName(cat_name);
                // Fails for empty text and for text that does not exactly match an entry's label,
                // for example a partial name typed by hand.
                if(cat_name.equals("") || cat_id.equals("")) {
                    Toast.makeText(NodeActivity.this, "Please Select Proper Node", Toast.LENGTH_LONG).show();
                }else  {
                    if(ConnectionDetection.isConnectingToInternet(NodeActivity.this))
                        submitCategory(cat_id, cat_name, catName);
                    else
                        Toast.makeText(NodeActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Called only from the launch check. It sets the first-launch flag to false before opening
     * MainActivity and closing this screen.
     */
    private void launchMain() {
        preferenceManager.setFirstTimeLaunch(false);
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }


    /**
     * Posts the access key to the category endpoint. The callback rebuilds dataList from the
     * Category array, one entry per element holding id, name and code, and attaches it to the
     * autocomplete field. A JSONException on any element leaves dataList partly filled and no
     * adapter set. This method also starts getData.
     */
    public void fetchData() {
        myAsyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String jsonString) {

                try {
                    JSONObject json = new JSONObject(jsonString);
                    JSONArray array = json.getJSONArray("Category");

                    // A new list is built for each reply, so a later reply replaces the earlier
                    // one instead of appending to it.
                    dataList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject jsonObject = array.getJSONObject(i);
                        String cat_id=jsonObject.getString("Category_Id");
                        String cat_name=jsonObject.getString("Category_Name");
                        String cat_code=jsonObject.getString("Category_Code");

                        utils=new DataUtils();
                        utils.setCategoryId(cat_id);
                        utils.setCategoryName(cat_name);
                        utils.setCategoryCodes(cat_code);

                        dataList.add(utils);

                    }

                    tvCategory.setAdapter(new ObjectAdapter(NodeActivity.this,dataList));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        myAsyncTaskPost = new MyAsyncTaskPost(NodeActivity.this, myAsyncInterface, Services.CATEGORY, postData);
        myAsyncTaskPost.execute();

        getData();
    }

    /**
     * Posts the access key with Admin_Message set to "Yes". The reply is logged and parsed; a
     * malformed body or a missing Message key only prints a stack trace.
     */
    public void getData() {

        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Admin_Message","Yes");
        new MyAsyncTaskPost(this,new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                Log.e("msg",response+"_");

                Log.e("msg",response+"_");
                try {
                    JSONObject json = new JSONObject(response);

                    json.getString("Message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },Services.MSG,map,false).execute();
    }

    /**
     * Posts the access key to the suggested-node endpoint and turns each Category element into a
     * map with the same three keys. The list is then shown in rv_suggested_node with a vertical
     * layout. If parsing fails, the RecyclerView gets no layout manager or adapter.
     */
    public void getSuggestedNote() {

        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        new MyAsyncTaskPost(this,new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                Log.e("msg",response+"_");

                Log.e("msg",response+"_");
                try {
                    JSONObject json = new JSONObject(response);

                    list_suggestde_node=new ArrayList<>();
                    for (int i=0;i<json.getJSONArray("Category").length();i++){

                        JSONObject jsonObject = json.getJSONArray("Category").getJSONObject(i);
                        // This map shadows the request map of the enclosing method and holds one
                        // category.
                        HashMap<String,String> map = new HashMap<>();

                        map.put("Category_Id",jsonObject.getString("Category_Id"));
                        map.put("Category_Name",jsonObject.getString("Category_Name"));
                        map.put("Category_Code",jsonObject.getString("Category_Code"));
                        list_suggestde_node.add(map);
                    }

                    rv_suggested_node.setLayoutManager(new LinearLayoutManager(NodeActivity.this));
                    rv_suggested_node.setAdapter(new SuggestedNodeAdapter1(NodeActivity.this,list_suggestde_node,NodeActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },Services.SUGGESTED_NODE,map,false).execute();
    }


    /**
     * Returns the id of the entry whose label "name - code" equals the text. For example, name
     * Alpha with code 7 matches "Alpha - 7". If several entries match, the last one wins; no match
     * gives "". A null dataList opens WelcomeScreenActivity and also returns "".
     */
    public String getCategoryId(String category) {

        String cat="";
        if (dataList != null) {

            for (int i = 0; i < dataList.size(); i++) {
                if ((dataList.get(i).getCategoryName()+" - "+dataList.get(i).getCategoryCodes()).equals(category)) {


                    cat = dataList.get(i).getCategoryId();

                }

            }

        }
        else
            startActivity(new Intent(this,WelcomeScreenActivity.class));


        return cat;
    }



    /**
     * Posts the id with the access key and the stored user id. name and cat_name are only printed,
     * never posted. On Status "1" the reply must also contain Parent_Category_Name and Type; a
     * missing key throws, which skips both the navigation and the toast. Any other status shows a
     * retry toast.
     */
    public void submitCategory(String id,String name,String cat_name) {
        System.out.println(" id  name cat_name "+id+" "+name+" "+cat_name);
        myAsyncInterface = new MyAsyncInterface() {
            @Override
            @SuppressLint("SetTextI18n")
            public void MyAsyncInterfaceMethod(String jsonString) {

                try {
                    JSONObject json = new JSONObject(jsonString);

                    String status=json.getString("Status");
                    if (status.equals("1")) {
                        json.getString("Parent_Category_Name");
                        json.getString("Type");

                        Intent intent=new Intent(NodeActivity.this,WelcomeScreenActivity.class);
                        startActivity(intent);
                        Toast.makeText(NodeActivity.this,"Node updated successfully...",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(NodeActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        postData.put("Category_Id", id);
        myAsyncTaskPost = new MyAsyncTaskPost(NodeActivity.this, myAsyncInterface, Services.EDIT_CATEGORY, postData);
        myAsyncTaskPost.execute();
    }

    /**
     * Uses the same exact label match as getCategoryId but returns the name part. When dataList is
     * null it simply returns "" with no redirect.
     */
    public String getCategoryName(String category) {

        String cat="";
        if (dataList != null) {

            for (int i = 0; i < dataList.size(); i++) {
                if ((dataList.get(i).getCategoryName()+" - "+dataList.get(i).getCategoryCodes()).equals(category)) {


                    cat = dataList.get(i).getCategoryName();

                }

            }

        }


        return cat;
    }

    /**
     * Writes the shared static fields, so any caller later sees the last values set.
     */
    public static void setCategory(String id, String name) {

        cat_id=id;
        cat_name=name;
    }
    /**
     * Hides the keyboard for btnUpdate's window and sets the window to keep it hidden, so
     * btnUpdate must be bound before this is called.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btnUpdate.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Initialises Firebase with this activity and returns the instance ID token. Any exception is
     * printed and the result stays "".
     */
    public String generateFirebase() {

        String token="";
        try {
            FirebaseInstanceId instance = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(NodeActivity.this));
            token=instance.getToken();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return token;
    }
}
