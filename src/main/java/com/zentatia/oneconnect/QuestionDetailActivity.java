/*
 * Shows one question with its answers and lets the user add an answer. It is also the entry point
 * for app links, which it routes to pages, nodes, posts or shops. onCreate first tries to read the
 * link. A link whose first path segment names another screen starts that screen, asking first
 * through confirmNodeChange when the link's category differs from the saved node. Without link
 * data, the question id comes from the "id" extra. getData loads the question and its answers, and
 * submitAnswer posts an answer and then reloads through getData. Answering is allowed only in the
 * question's node; otherwise changeNode switches the node on the server and fetchUser then
 * refreshes the stored profile.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.AnswerAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.Model.AnswerModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailActivity extends AppCompatActivity {

    TextView txt_add_answer,txt_date,txt_title,txt_detail,txt_username_question;
    RecyclerView rv_answer;

    Bundle extras;
    /**
     * The question id that getData and submitAnswer send as Quiz_Id. It comes from the link's
     * question_id query or from the "id" extra.
     */
    String quize_id;

    /**
     * Parses the question's Created text in the "yyyy-MM-dd HH:mm:ss" form, using the device's
     * default time zone, before TimeAgo turns its millis into relative text.
     */
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    AnswerModel posts;
    CircleImageView img_user_question;
    /**
     * One Dialog, reused each time the answer form opens.
     */
    Dialog dialog;

    /**
     * server_catid is the node the question belongs to: the link's category_id, or the saved node
     * for in-app launches. Tapping add answer compares it with the saved node.
     */
    String question_id,answer_id,server_catid,category_name,shop_id,local_catid;
    /**
     * False when the link was read, true when reading it threw and the intent extras are used
     * instead.
     */
    boolean open_flag;

    MyAsyncInterface myAsyncInterface;
    MyAsyncTaskPost myAsyncTaskPost;
    HashMap<String, String> postData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        // Opened from a deep link; without link data the exception path falls back to the intent extras
        try {
            Uri data = this.getIntent().getData();
            String scheme = data.getScheme();
            String host = data.getHost();
            List<String> params = data.getPathSegments();
            System.out.println();

            // Each query value is null when the link lacks it. answer_id is later sent by getData
            // as Answer_Id.
            question_id = data.getQueryParameter("question_id");
            answer_id = data.getQueryParameter("answer_id");
            server_catid = data.getQueryParameter("category_id");
            category_name = data.getQueryParameter("category_name");
            shop_id = data.getQueryParameter("shop_id");

            // Only the first path segment picks the route; for example, a first segment of "posts"
            // opens DetailsActivity with the post_id query. Any other segment keeps this screen
            // showing the question.
            if (params.get(0).equalsIgnoreCase("pages")){
                Intent intent = new Intent(this,PageActivity.class);
                System.out.println("my page id param " + data.getQueryParameter("page_id"));
                intent.putExtra("Page_Id",data.getQueryParameter("page_id"));
                intent.putExtra("server_catid",server_catid);
                startActivity(intent);
                finish();
            }else if (params.get(0).equalsIgnoreCase("nodes")){

                // If the link's node is already the saved node, MainActivity opens at once;
                // otherwise the user has to confirm a node change first.
                if (server_catid.equalsIgnoreCase(new SharedPrefs(QuestionDetailActivity.this).getCat_Id())){

                    Intent intent = new Intent(QuestionDetailActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();

                }else {
                    Intent intent = new Intent(QuestionDetailActivity.this,MainActivity.class);
                    confirmNodeChange(server_catid, intent);
                }


            }else if (params.get(0).equalsIgnoreCase("posts")){

                Intent intent = new Intent(this,DetailsActivity.class);
                intent.putExtra("Post_Id",data.getQueryParameter("post_id"));
                intent.putExtra("position",0);
                startActivity(intent);
                finish();

            }else if (params.get(0).equalsIgnoreCase("shop")){

                if (server_catid.equalsIgnoreCase(new SharedPrefs(QuestionDetailActivity.this).getCat_Id())){

                    Intent intent = new Intent(QuestionDetailActivity.this, EShopingActivity.class);
                    intent.putExtra("shop_id",shop_id);
                    startActivity(intent);
                    finish();

                }else {
                    Intent intent = new Intent(QuestionDetailActivity.this, EShopingActivity.class);
                    intent.putExtra("shop_id",shop_id);
                    confirmNodeChange(server_catid, intent);
                }


            }

            System.out.println(question_id + answer_id + server_catid + category_name);

            open_flag = false;
            // Links routed to another screen also reach this line, so quize_id takes whatever
            // question_id the link carried, or null.
            quize_id = question_id;
        }catch (Exception e){

            Log.d("EXCEPTION ", "question exception " + e);
            // In-app launches treat the question as belonging to the saved node, so add answer
            // opens the dialog directly.
            server_catid = new SharedPrefs(QuestionDetailActivity.this).getCat_Id();
            open_flag = true;
        }


        // Launched from inside the app: the question comes from the "id" extra, and answer_id is
        // set to "" so the request sends a value rather than null. Without extras there is no id.
        if (open_flag==true){
            extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            quize_id = extras.getString("id");
            answer_id = "";

        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionDetailActivity.this.onBackPressed();
            }
        });


        txt_add_answer = findViewById(R.id.txt_add_answer);
        txt_date = findViewById(R.id.txt_date);
        txt_title = findViewById(R.id.txt_title);
        txt_detail = findViewById(R.id.txt_detail);
        rv_answer = findViewById(R.id.rv_answer);
        txt_username_question = findViewById(R.id.txt_username_question);
        img_user_question = findViewById(R.id.img_user_question);

        dialog = new Dialog(QuestionDetailActivity.this);
        txt_add_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("my server cat id " + server_catid);
                System.out.println("local cat id " + local_catid);

                // Answers can be added only within the question's node. From another node, the
                // user is first asked to switch.
                if (server_catid.equalsIgnoreCase(new SharedPrefs(QuestionDetailActivity.this).getCat_Id())){
                    showDialog();
                }else {
                    showAlert(server_catid);

                }


            }
        });

        getData();

    }

    /**
     * Cancelable confirmation used when answering from another node. Yes runs changeNode and stays
     * on this screen; once the saved id is updated, the next tap on add answer passes the node
     * check. No only closes the alert.
     */
    public void showAlert(final String server_catid) {

        AlertDialog.Builder builder;

        // Uses the Material alert theme on Lollipop and later, and the default dialog theme below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(QuestionDetailActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(QuestionDetailActivity.this);
        }
        builder.setTitle("Change Node")
                .setMessage("You have to Change Your Node. Are You Sure?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        changeNode(server_catid);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Non-cancelable confirmation for node and shop links, so the user must choose. Yes sends the
     * node change and starts next without waiting for the server's reply. No closes this activity.
     */
    private void confirmNodeChange(final String categoryId, final Intent next) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(QuestionDetailActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(QuestionDetailActivity.this);
        }
        builder.setTitle("Change Node")
                .setMessage("You have to Change Your Node. Are You Sure?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        changeNode(categoryId);
                        startActivity(next);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    public void showDialog(){

        // setContentView inflates a fresh layout each time, so the answer field starts empty and
        // the listeners below bind to the new views.
        dialog.setContentView(R.layout.dialog_answer);

        // The dialog spans the full width, and its height fits its content.
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);


        final EditText edt_answer = dialog.findViewById(R.id.edt_answer);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text made only of whitespace is rejected, but accepted text is sent untrimmed.
                if (TextUtils.isEmpty(edt_answer.getText().toString().trim())){
                    Toast.makeText(QuestionDetailActivity.this, "Please Enter Your Answer", Toast.LENGTH_SHORT).show();
                }else {
                    submitAnswer(edt_answer.getText().toString());
                }

            }
        });

        dialog.show();

    }

    /**
     * The dialog closes and the answers reload only when the server takes the answer; otherwise the
     * dialog stays open with the typed text.
     */
    public void submitAnswer(String data){
        Ion.with(QuestionDetailActivity.this)
                .load("POST", Services.SUBMIT_ANSWER)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Quiz_Id", quize_id)
                .setMultipartParameter("User_Id", new SharedPrefs(QuestionDetailActivity.this).getUserId())
                .setMultipartParameter("Quiz_Answer", data)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        System.out.println("my result  answer " + result);
                        boolean taken = false;
                        try {
                            // A transport error, a body without Status, or a Status other than "1"
                            // all count as not taken.
                            taken = e == null && new JSONObject(result).getString("Status").equals("1");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!taken) {
                            Toast.makeText(QuestionDetailActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        dialog.dismiss();
                        getData();

                    }
                });
    }

    public void getData(){
        // Answer_Id carries the link's answer_id, or "" for in-app launches.
        Ion.with(QuestionDetailActivity.this)
                .load("POST", Services.GET_ANSWER)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Quiz_Id", quize_id)
                .setMultipartParameter("User_Id", new SharedPrefs(QuestionDetailActivity.this).getUserId())
                .setMultipartParameter("Answer_Id", answer_id)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        System.out.println("my result  answer " + result);
                        // On a transport error the screen keeps whatever it showed before.
                        if (e != null) {
                            Toast.makeText(QuestionDetailActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                            return;
                        }

                        Gson gson = new Gson();
                        Type modelType = new TypeToken<AnswerModel>(){}.getType();
                        try {
                            posts = gson.fromJson(result,modelType);
                        } catch (JsonSyntaxException e1) {
                            Toast.makeText(QuestionDetailActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // No reply body or no Quiz (unknown question, or a node/shop link waiting on
                        // "Change Node"): nothing to show
                        if (posts == null || posts.getQuiz() == null) return;
                        RequestOptions options = new RequestOptions();
                        // The same image is used while loading and on failure, so a missing or
                        // broken user image shows the placeholder.
                        options.placeholder(R.drawable.placeholder);
                        options.error(R.drawable.placeholder);

                        Glide.with(QuestionDetailActivity.this).setDefaultRequestOptions(options)
                                .load(Services.USER_IMAGE+posts.getQuiz().getUser().getUserImage()).into(img_user_question);

                        Date date = null;
                        try {
                            date = sdf1.parse(posts.getQuiz().getCreated());
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        long millis = date.getTime();
                        txt_date.setText(TimeAgo.getTimeAgo(millis));
                        // For example, a total of 4 answers shows "4 Answers".
                        txt_detail.setText(posts.getQuiz().getTotalAnswer() + " Answers");
                        txt_title.setText(posts.getQuiz().getQuizTitle());

                        // The asker is shown by mobile number.
                        txt_username_question.setText(posts.getQuiz().getMobileNo());

                        // The adapter also receives the quiz id and the question's node,
                        // server_catid.
                        AnswerAdapter adapter = new AnswerAdapter(QuestionDetailActivity.this,posts.getData(),posts.getQuiz().getQuizId(),server_catid);
                        rv_answer.setLayoutManager(new LinearLayoutManager(QuestionDetailActivity.this));
                        rv_answer.setAdapter(adapter);

                    }
                });
    }


    public void changeNode(final String Category_Id) {

        // Runs when MyAsyncTaskPost delivers the EDIT_CATEGORY reply. A body that is not valid
        // JSON, or one without Status, ends in the catch with no toast.
        myAsyncInterface = new MyAsyncInterface() {
            @SuppressLint("SetTextI18n")
            @Override
            public void MyAsyncInterfaceMethod(String json) {
                try {
                    JSONObject jobj = null;


                    jobj = new JSONObject(json);
                    String Status = jobj.getString("Status");

                    if(Status.equals("1")) {

                        // getString throws if either key is missing, which skips the success
                        // toast, the saved-node update and fetchUser.
                        String Parent_Category_Name	 = jobj.getString("Parent_Category_Name");
                        String nodeType	 = jobj.getString("Type");


                        Toast.makeText(QuestionDetailActivity.this, "Node updated successfully...", Toast.LENGTH_LONG).show();

                        // Saves the requested node right away; fetchUser then overwrites it with
                        // the Category_Id from the server's profile.
                        new SharedPrefs(QuestionDetailActivity.this).setCat_Id(Category_Id);

                        fetchUser();

                    }else{
                        Toast.makeText(QuestionDetailActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        };
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Id", new SharedPrefs(QuestionDetailActivity.this).getUserId());
        // Category_Id is the node to switch to; User_Id is the signed-in user from SharedPrefs.
        postData.put("Category_Id", Category_Id);

        myAsyncTaskPost = new MyAsyncTaskPost(QuestionDetailActivity.this, myAsyncInterface, Services.EDIT_CATEGORY, postData);
        myAsyncTaskPost.execute();

    }

    public void fetchUser(){
        Ion.with(QuestionDetailActivity.this)
                .load("POST", Services.SHOW_PROFILE)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Device_Key", generateFireBase())
                .setMultipartParameter("User_Id", new SharedPrefs(QuestionDetailActivity.this).getUserId())

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {

                            // Any failure here, such as a null result or a missing field, lands in
                            // the catch and leaves the stored profile unchanged.
                            JSONObject jobj = new JSONObject(result);
                            String Status = jobj.getString("Status");

                            if (Status.equals("1")) {

                                JSONObject User_Data = jobj.getJSONObject("User_Data");
                                String Category_Id = User_Data.getString("Category_Id");
                                String Category_Name = User_Data.getString("Category_Name");
                                String Parent_Category_Name = User_Data.getString("Parent_Category_Name");
                                String Type = User_Data.getString("Type");
                                String Page_Id= User_Data.getString("Page_Id");

                                // Saves the page id and node from the profile, replacing the value
                                // changeNode stored.
                                new SharedPrefs(QuestionDetailActivity.this).setPG_ID(Page_Id);
                                new SharedPrefs(QuestionDetailActivity.this).setCat_Id(Category_Id);

                                // For Type "Node" the node's own name is stored; for any other
                                // type the parent category's name is stored.
                                if (Type.equals("Node")) {
                                    new SharedPrefs(QuestionDetailActivity.this).setCat_Name(Category_Name);
                                } else {
                                    new SharedPrefs(QuestionDetailActivity.this).setCat_Name(Parent_Category_Name);
                                }

                            }
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }

                    }
                });
    }

    public String generateFireBase() {
        String token="";
        try {

            // Initializes FirebaseApp with the application context before asking for the token.
            // Any exception leaves the token as "".
            token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(getApplicationContext())).getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }
}
