/*
 * Shows the login form and checks the email and password on the device before posting them to
 * Services.LOGIN through MyAsyncTaskPost. When the reply has Status "1", the eleven User_Data
 * fields are copied into the private "IVY" preferences. MainActivity is then started and the host
 * activity finished. Any other status shows a mismatch toast, and a malformed reply is only
 * printed. A separate link opens ForgetActivity.
 */
package com.zentatia.oneconnect.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.ForgetActivity;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    Button btnLogin;
    EditText edtEmail,edtPassword;
    HashMap<String,String> postData;
    SharedPreferences preferences;
    String email_val = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
    ImageView ivLogo;
    TextView tvForgot;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, container, false);

        btnLogin = view.findViewById(R.id.btnLogin);
        ivLogo = view.findViewById(R.id.ivLogo);
        tvForgot = view.findViewById(R.id.tvForgot);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtPassword = view.findViewById(R.id.edtPassword);
        preferences = getActivity().getSharedPreferences("IVY", Context.MODE_PRIVATE);

        // Hides the keyboard now and sets the window to keep it hidden, so the form opens without
        // it popping up.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(btnLogin.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so leading or trailing spaces in the password are not
                // sent.
                String email = edtEmail.getText().toString().trim();
                String pass = edtPassword.getText().toString().trim();

                // Checks run in order: empty email, empty password, then email format. Only the
                // first failure is shown, and its field gets focus. For example, "abc" with a
                // password fails the format check.
                if (email.equals("")) {
                    edtEmail.requestFocus();
                    Toast.makeText(getActivity(), "Please enter email id", Toast.LENGTH_LONG).show();
                }
                else if (pass.equals("")) {
                    edtPassword.requestFocus();
                    Toast.makeText(getActivity(), "Please enter password", Toast.LENGTH_LONG).show();
                }
                else if (!(email.matches(email_val))) {
                    edtEmail.requestFocus();
                    Toast.makeText(getActivity(), "Please enter proper email id", Toast.LENGTH_LONG).show();
                }
                else {
                    submitData(email, pass);
                }
            }
        });

        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForgetActivity.class);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }


    /**
     * Sends the credentials and handles the reply in the callback defined here. postData is
     * replaced on each call.
     */
    public void submitData(String email,String pass)
    {
        MyAsyncInterface myAsyncInterface =new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String res) {
                String  User_Id,User_Email,First_Name,Last_Name,Gender,User_Image,Mobile_No,Dob,Occupation,Category_Id,Category_Name;
                // If the fragment is no longer attached when the reply arrives, the reply is
                // ignored, since every later step needs the activity.
                if (getActivity() == null) return;
                try {
                    Log.e("res",res);
                    JSONObject object =new JSONObject(res);
                    String status =object.getString("Status");
                    if(status.equals("1"))
                    {
                        // All eleven values are read before anything is written. A missing key
                        // throws JSONException before any preference is stored or any screen
                        // change happens.
                        JSONObject User_Data =object.getJSONObject("User_Data");
                        User_Id =User_Data.getString("User_Id");
                        User_Email =User_Data.getString("User_Email");
                        First_Name =User_Data.getString("First_Name");
                        Last_Name =User_Data.getString("Last_Name");
                        Gender =User_Data.getString("Gender");
                        User_Image =User_Data.getString("User_Image");
                        Mobile_No =User_Data.getString("Mobile_No");
                        Dob =User_Data.getString("Dob");
                        Occupation =User_Data.getString("Occupation");
                        Category_Id =User_Data.getString("Category_Id");
                        Category_Name =User_Data.getString("Category_Name");
                        // Each value is written with its own edit() and apply(), keyed by the same
                        // name the server uses.
                        preferences.edit().putString("User_Id",User_Id).apply();
                        preferences.edit().putString("User_Email",User_Email).apply();
                        preferences.edit().putString("First_Name",First_Name).apply();
                        preferences.edit().putString("Last_Name",Last_Name).apply();
                        preferences.edit().putString("Gender",Gender).apply();
                        preferences.edit().putString("User_Image",User_Image).apply();
                        preferences.edit().putString("Mobile_No",Mobile_No).apply();
                        preferences.edit().putString("Dob",Dob).apply();
                        preferences.edit().putString("Occupation",Occupation).apply();
                        preferences.edit().putString("Category_Id",Category_Id).apply();
                        preferences.edit().putString("Category_Name",Category_Name).apply();

                        Toast.makeText(getActivity(),  "Login Successfully...", Toast.LENGTH_LONG).show();
                        Intent intent =new Intent(getActivity(),MainActivity.class);
                        getActivity().startActivity(intent);
                        // Finishing the host activity removes it from the back stack, so back from
                        // MainActivity does not return to this form.
                        getActivity().finish();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Email Id and Password does not match", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Email", email);
        postData.put("Password", pass);
        new MyAsyncTaskPost(getActivity(), myAsyncInterface , Services.LOGIN,postData).execute();
    }
}
