/*
 * Checks the e-mail locally and then posts it once. Empty input and a malformed address are both
 * stopped before any request is made.
 */
package com.zentatia.oneconnect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.Services;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password of an e-mail account (opened from LoginFragment's tvForgot): the e-mail goes to
 * FORGOT_PASSWORD and the server's Message is shown; on Status "1" the screen closes.
 */
public class ForgetActivity extends AppCompatActivity {

    EditText edtEmail;
    Button btnSubmit;
    ImageView ivBack;
    /**
     * A local part of letters, digits, _, + and - in dot-separated runs, then @ and dot-separated
     * domain labels, ending in a dot and at least two letters. A domain without a dot fails.
     */
    String email_val = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edtEmail.getText().toString().trim();
                // Only the first problem is reported, and focus goes back to the field.
                if (email.equals("")) {
                    edtEmail.requestFocus();
                    Toast.makeText(ForgetActivity.this, "Please enter email id", Toast.LENGTH_LONG).show();
                } else if (!(email.matches(email_val))) {
                    edtEmail.requestFocus();
                    Toast.makeText(ForgetActivity.this, "Please enter proper email id", Toast.LENGTH_LONG).show();
                } else {
                    submitData(email);
                }
            }
        });
    }

    public void submitData(String email) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Email", email);
        new MyAsyncTaskPost(ForgetActivity.this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    Toast.makeText(ForgetActivity.this, object.getString("Message"), Toast.LENGTH_LONG).show();
                    // Any other status shows the message and keeps the screen open for another
                    // try. If the reply isn't valid JSON, nothing is shown.
                    if (object.getString("Status").equals("1")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Services.FORGOT_PASSWORD, postData).execute();
    }
}
