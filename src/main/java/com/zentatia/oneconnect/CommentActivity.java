/*
 * Shows the comments on one feed post and lets the signed-in user add one. onCreate reads the post
 * id and its feed position from the launching intent, wires up the list and the send button, then
 * fetchData pulls the comment list from the server into dataList behind a fresh CommentAdapter.
 * submitComment posts a new message and, once the server answers with Status "1", appends a
 * locally built entry to the same dataList instead of fetching again. On back, the size of
 * dataList and the post's view count go back to the caller together with the position, so the feed
 * row can be updated.
 */
package com.zentatia.oneconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.CommentAdapter;
import com.zentatia.oneconnect.Adapters.FeedAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskNew;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.ConnectionDetection;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity
{
    /**
     * Request body built from scratch before each call; fetchData and submitComment both overwrite
     * it.
     */
    HashMap<String,String> postData;
    MyAsyncInterface myAsyncInterface;
    MyAsyncTaskPost myAsyncTaskPost;
    MyAsyncTaskNew myAsyncTaskNew;
    String Post_Id;
    RecyclerView mRecyclerView;
    CommentAdapter mAdapter;
    /**
     * Starts as an empty list so a comment submitted before any successful fetch can still be
     * appended; fetchData replaces it with a new list.
     */
    ArrayList<DataUtils> dataList = new ArrayList<>();
    DataUtils utils;
    RecyclerView.ItemAnimator itemAnimator;
    ImageView ivSendComment;
    EditText edtMsg;
    /**
     * Index of the post in the feed list; it is handed back unchanged on return and is also used
     * to read that post's view count from FeedAdapter.dataList.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();

            }
        });

        // Both values come from the launching intent; a missing position defaults to 0, which
        // points at the first feed entry.
        Post_Id=getIntent().getStringExtra("Post_Id");
        position =getIntent().getIntExtra("position",0);
        Log.e("Post_Id",""+Post_Id);

        mRecyclerView = (RecyclerView) findViewById(R.id.rvComment);
        ivSendComment=(ImageView)findViewById(R.id.ivSendComment);
        edtMsg=(EditText) findViewById(R.id.edtMsg);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemAnimator = new DefaultItemAnimator();
        // Add and remove animations each run for 1000 ms.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mRecyclerView.setItemAnimator(itemAnimator);

        // Comments load only when a connection is detected at start; no fetch is retried here if
        // it is not.
        if (ConnectionDetection.isConnectingToInternet(this))
        {
            fetchData();
        }
        else
        {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }

        ivSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming means a message made only of spaces counts as empty and is rejected.
                String msg=edtMsg.getText().toString().trim();
                if(msg.equals(""))
                {
                    Toast.makeText(CommentActivity.this, "Please provide text to add your comment...", Toast.LENGTH_LONG).show();
                }
                else
                {

                    // Connectivity is checked again at send time, since it may have changed after
                    // onCreate.
                    if (ConnectionDetection.isConnectingToInternet(CommentActivity.this))
                        submitComment(msg);
                    else
                        Toast.makeText(CommentActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent =new Intent();
        // The count is sent as a String, e.g. 5 loaded comments plus 1 added gives "6".
        int count = dataList == null ? 0 : dataList.size();
        intent.putExtra("Comments_Count",String.valueOf(count));
        // Reads from the static list in FeedAdapter, so position must still index the post that
        // opened this screen.
        intent.putExtra("View_Count", FeedAdapter.dataList.get(position).getPost_Views());
        intent.putExtra("position",position);
        Log.e("pos",position+String.valueOf(count));
        setResult(RESULT_OK,intent);
        // The result has to be set before finishing, otherwise it is not delivered
        super.onBackPressed();

    }

    public void fetchData()
    {
        // The callback receives the raw server response, and every parse step below runs inside it
        // after the request completes.
        myAsyncInterface=new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try
                {
                    Log.e("res_comment",result);
                    JSONObject obj=new JSONObject(result);
                    // The response must hold a "Comment" array; a missing key throws JSONException
                    // and ends in the catch with the error toast.
                    JSONArray jsonArray=obj.getJSONArray("Comment");
                    // A new list replaces any earlier one, so repeated fetches never duplicate
                    // entries.
                    dataList=new ArrayList<>();

                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject object=jsonArray.getJSONObject(i);
                        // Each of these seven keys is required; getString throws if one is absent,
                        // which aborts the whole list rather than skipping that item.
                        String Comment_Id=object.getString("Comment_Id");
                        String User_Id=object.getString("User_Id");
                        String Message=object.getString("Message");
                        String First_Name=object.getString("First_Name");
                        String Last_Name=object.getString("Last_Name");
                        String Image=object.getString("User_Image");
                        String Date=object.getString("Date");
                        utils=new DataUtils();
                        utils.setComment_Id(Comment_Id);
                        utils.setUser_Id(User_Id);
                        utils.setFirst_Name(First_Name);
                        utils.setLast_Name(Last_Name);
                        utils.setMessage(Message);
                        utils.setUser_Image(Image);
                        utils.setComment_Date(Date);

                        dataList.add(utils);
                    }

                    // A new adapter is made per load instead of updating the old one, so the
                    // RecyclerView rebinds every row.
                    mAdapter = new CommentAdapter(CommentActivity.this, dataList);
                    mRecyclerView.setAdapter(mAdapter);
                    // Jumps to the newest comment at the bottom; with 4 comments it scrolls to
                    // index 3.
                    mRecyclerView.scrollToPosition(dataList.size()-1);

                    if(dataList.isEmpty())
                    {
                        Toast.makeText(CommentActivity.this, "No Comments Available", Toast.LENGTH_LONG).show();
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(CommentActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                }
            }
        };

        // The list request carries only the access key and the post id.
        postData=new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Post_Id",Post_Id);
        myAsyncTaskPost=new MyAsyncTaskPost(this,myAsyncInterface,Services.COMMENT_LIST ,postData);
        myAsyncTaskPost.execute();
    }


    public void submitComment(final String msg)
    {
        myAsyncInterface=new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try
                {
                    // The response is expected to carry "Status" and, on success, a numeric
                    // "Comment_Id".
                    JSONObject object=new JSONObject(result);

                    String Status=object.getString("Status");

                    // Only the string "1" counts as success; any other status shows the error
                    // toast and leaves the list unchanged.
                    if(Status.equals("1"))
                    {
                        // Read as an int and stored as a String, e.g. 57 becomes "57", matching
                        // how fetched comments store their id.
                        int Comment_Id=object.getInt("Comment_Id");
                        utils=new DataUtils();
                        utils.setComment_Id(String.valueOf(Comment_Id));
                        // the author is the signed-in user, with the profile MainActivity keeps
                        SharedPrefs profile = new SharedPrefs(CommentActivity.this);
                        utils.setUser_Id(profile.getUserId());
                        utils.setFirst_Name(profile.get("First_Name", ""));
                        utils.setLast_Name(profile.get("Last_Name", ""));
                        utils.setUser_Image(profile.get("User_Image", ""));
                        utils.setMessage(msg);
                        // A display label stands in for a server timestamp, since the new entry is
                        // not fetched back.
                        utils.setComment_Date("just now");
                        // Appending to the existing list keeps the earlier comments and makes the
                        // count returned in onBackPressed include this one.
                        dataList.add(utils);

                        mAdapter = new CommentAdapter(CommentActivity.this, dataList);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        // The input is cleared and the keyboard hidden only after a confirmed
                        // post, so a failed send keeps the typed text.
                        edtMsg.setText("");
                        mRecyclerView.scrollToPosition(dataList.size()-1);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(ivSendComment.getWindowToken(),0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    else
                    {
                        Toast.makeText(CommentActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    // A malformed reply is only logged here; no toast is shown, unlike in
                    // fetchData.
                    e.printStackTrace();
                }
            }
        };

        // The post request adds the signed-in user's id and the trimmed message to the access key
        // and post id.
        postData=new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Post_Id",Post_Id);
        postData.put("User_Id",new SharedPrefs(CommentActivity.this).getUserId());
        postData.put("Message",msg);
        myAsyncTaskNew=new MyAsyncTaskNew(this,myAsyncInterface,Services.COMMENT ,postData);
        myAsyncTaskNew.execute();
    }

}
