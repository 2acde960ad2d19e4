/*
 * Adds a new question or edits an existing one, chosen by the intent's "key" extra. With "edit",
 * the text comes prefilled from "text" and the "id" extra is kept for the update. On submit, the
 * text must be non-empty and the device online. Ion then posts a multipart request to ADD_QUESTION
 * when the key is "add", or to MODIFY_QUESTION otherwise. Any response that parses as JSON with a
 * "Message" shows that message, opens QuestionActivity and closes this screen.
 */
package com.zentatia.oneconnect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class AddQuestionActivity extends AppCompatActivity {

    Button btn_submit;
    EditText edt_question;
    /**
     * Kept as a field because the submit handler reads "key" again at click time.
     */
    Bundle extras;
    /**
     * Set only in edit mode and sent as Quiz_Id to MODIFY_QUESTION.
     */
    String quize_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question);

        edt_question = findViewById(R.id.edt_question);
        btn_submit = findViewById(R.id.btn_submit);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        extras=getIntent().getExtras();
        // Compared case-insensitively, so "Edit" or "EDIT" also prefill the form.
        if(extras.getString("key").equalsIgnoreCase("edit"))
        {
            btn_submit.setText("Update Question");
            edt_question.setText(extras.getString("text"));
            quize_id=extras.getString("id");
        }
        else
        {
            btn_submit.setText("Submit Question");
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check uses the untrimmed text, so input of only spaces passes, while the
                // request sends the trimmed text.
                if(TextUtils.isEmpty(edt_question.getText().toString()))
                {
                    Toast.makeText(AddQuestionActivity.this,"Please Enter Your Question",Toast.LENGTH_SHORT).show();
                }

                else
                {
                    if (Services.isConnectingToInternet(AddQuestionActivity.this)) {
                       // Any key other than "add", including "edit", takes the modify branch
                       // below.
                       if(extras.getString("key").equalsIgnoreCase("add"))
                       {
                           // Node_Id carries the category id stored in SharedPrefs, alongside the
                           // user id and the trimmed question text.
                           Ion.with(AddQuestionActivity.this)
                                   .load("POST",Services.ADD_QUESTION)
                                   .setMultipartParameter("Accesskey",Services.Accesskey)
                                   .setMultipartParameter("Node_Id",new SharedPrefs(AddQuestionActivity.this).getCat_Id())
                                   .setMultipartParameter("User_Id",new SharedPrefs(AddQuestionActivity.this).getUserId())
                                   .setMultipartParameter("Quiz_Title",edt_question.getText().toString().trim())
                                   .asString()
                                   .setCallback(new FutureCallback<String>() {
                                       @Override
                                       public void onCompleted(Exception e, String result) {

                                           // Request failed without a response body
                                           if (result == null) {
                                               Toast.makeText(AddQuestionActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                                               return;
                                           }

                                           try {
                                               // Navigation does not depend on a status field; any
                                               // JSON with a "Message" leads to QuestionActivity,
                                               // while a parse failure or a missing "Message"
                                               // leaves the user on this screen.
                                               JSONObject object=new JSONObject(result);
                                               Toast.makeText(AddQuestionActivity.this,object.getString("Message"),Toast.LENGTH_SHORT).show();
                                               startActivity(new Intent(AddQuestionActivity.this,QuestionActivity.class));
                                               finish();

                                           } catch (JSONException jsonException) {
                                               jsonException.printStackTrace();
                                           }

                                       }
                                   });

                       }
                       else
                       {
                           // Updates the question named by quize_id, with the fixed Type value "2"
                           // sent alongside.
                           Ion.with(AddQuestionActivity.this)
                                   .load("POST",Services.MODIFY_QUESTION)
                                   .setMultipartParameter("Accesskey",Services.Accesskey)
                                   .setMultipartParameter("Quiz_Id",quize_id)
                                   .setMultipartParameter("User_Id",new SharedPrefs(AddQuestionActivity.this).getUserId())
                                   .setMultipartParameter("Quiz_Title",edt_question.getText().toString().trim())
                                   .setMultipartParameter("Type","2")
                                   .asString()

                                   .setCallback(new FutureCallback<String>() {
                                       @Override
                                       public void onCompleted(Exception e, String result) {

                                           // Request failed without a response body
                                           if (result == null) {
                                               Toast.makeText(AddQuestionActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                                               return;
                                           }

                                           try {
                                               // Handled the same way as the add response: show the
                                               // message, open QuestionActivity, finish.
                                               JSONObject object=new JSONObject(result);
                                               Toast.makeText(AddQuestionActivity.this,object.getString("Message"),Toast.LENGTH_SHORT).show();
                                               startActivity(new Intent(AddQuestionActivity.this,QuestionActivity.class));
                                               finish();

                                           } catch (JSONException jsonException) {
                                               jsonException.printStackTrace();
                                           }

                                       }
                                   });

                       }
                    } else {

                        // When offline, no request is sent and the input stays as typed.
                        Toast.makeText(AddQuestionActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
