/*
 * Lists the emergency contacts for the user's current category. onCreate titles the screen with
 * the category name from SharedPrefs, runs PermissionCheck2 on devices above API 22, sets up the
 * list and calls getData, which posts the category id and fills a ContactAdapter with the returned
 * names and numbers.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentatia.oneconnect.Adapters.ContactAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.PermissionCheck2;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmContactActivity extends AppCompatActivity
{
    RecyclerView rvContect;
    ImageView ivBack;

    TextView tvTitle;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_em_contect);

        rvContect=(RecyclerView) findViewById(R.id.rvContect);
        ivBack=(ImageView)findViewById(R.id.ivBack);
        tvTitle=(TextView)findViewById(R.id.tvTitle);

        tvTitle.setText("Emergency Contacts of "+new SharedPrefs(EmContactActivity.this).getCat_Name());

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only devices newer than Lollipop MR1, that is API 23 and up where permissions are
        // granted at runtime, run the check.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            new PermissionCheck2(EmContactActivity.this);
        }

        rvContect.setHasFixedSize(true);
        rvContect.setLayoutManager(new LinearLayoutManager(this));
        rvContect.setNestedScrollingEnabled(false);
        getData();
    }

    public void getData()
    {
        // The request carries the access key and the category id saved in SharedPrefs.
        HashMap<String,String> postData=new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Category_Id",new SharedPrefs(EmContactActivity.this).getCat_Id());
        MyAsyncInterface myInterface=new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String output) {

                Log.e("msg",output+"_");
                try
                {
                    JSONObject json=new JSONObject(output);
                    // Expects a "ContactNo" array; a missing key or field throws JSONException,
                    // which is only logged, and the list is left without an adapter.
                    JSONArray jsonArray=json.getJSONArray("ContactNo");
                    ArrayList<String> contact_name=new ArrayList<>();
                    ArrayList<String> contact_no=new ArrayList<>();
                    // Names and numbers go into two parallel lists, so index i in each belongs to
                    // the same contact; an empty array gives an empty adapter.
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object=jsonArray.getJSONObject(i);
                        String name=object.getString("Contact_Name");
                        String no=object.getString("Contact_Number");
                        contact_name.add(name);
                        contact_no.add(no);
                    }
                   ContactAdapter adapter= new   ContactAdapter(EmContactActivity.this, contact_name,contact_no);
                    rvContect.setAdapter(adapter);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        // Sent to Services.MSG; the result is handled in the callback above once the request
        // completes.
        new MyAsyncTaskPost(this, myInterface, Services.MSG, postData, true).execute();


    }
}
