/*
 * Lets the user change their password and refreshes the shared profile header. The submit handler
 * checks the fields in order (old, new, confirm, then new equals confirm) and shows only the first
 * failing message. Only when all checks pass does submitData post the old and new password with
 * the stored user id. Separately, fetchUser loads the profile on creation and writes the name,
 * photo and node label into MainActivity's static views.
 */
package com.zentatia.oneconnect.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFragment extends Fragment {

    EditText edtOldPassword, edtNewPassword, edtConPassword;
    Button btnSubmit;

    HashMap<String, String> postData;

    ImageView ivProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_pass, container, false);

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        ivProfile = (ImageView) view.findViewById(R.id.ivProfile);


        edtConPassword = (EditText) view.findViewById(R.id.edtConPassword);
        edtOldPassword = (EditText) view.findViewById(R.id.edtOldPassword);
        edtNewPassword = (EditText) view.findViewById(R.id.edtNewPassword);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inputs are trimmed, so leading or trailing spaces are never part of a password,
                // and a field of only spaces counts as empty.
                String old_pass = edtOldPassword.getText().toString().trim();
                String new_pass = edtNewPassword.getText().toString().trim();
                String con_pass = edtConPassword.getText().toString().trim();

                if(old_pass.equals("")) {
                    Toast.makeText(getActivity(), "Please Fill Up Old Password", Toast.LENGTH_LONG).show();
                } else if(new_pass.equals("")) {
                    Toast.makeText(getActivity(), "Please Fill Up New Password", Toast.LENGTH_LONG).show();
                } else if(con_pass.equals("")) {
                    Toast.makeText(getActivity(), "Please Fill Up Confirm Password", Toast.LENGTH_LONG).show();
                } else if (!new_pass.equals(con_pass)) {
                    Toast.makeText(getActivity(), "New Password And Confirm Password Must Be Same", Toast.LENGTH_LONG).show();
                } else {
                    submitData(old_pass, new_pass);
                }

            }
        });

        // Runs on every view creation, so reopening this screen sends a new profile request.
        fetchUser();
        // Fetches the token again after fetchUser has already used one; the returned value is
        // discarded.
        generateFirebase();

        return view;

    }

    /**
     * Status "1" clears all three fields, "-1" means the old password was rejected, and any other
     * status and unparsable JSON get a generic toast.
     */
    public void submitData (String old_pass, String new_pass) {

        MyAsyncInterface asyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String str) {
                // The reply can arrive after the fragment is detached; without this check the
                // toasts would get a null context.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    switch(jsonObject.getString("Status")) {
                        case "1":
                            Toast.makeText(getActivity(), "Password is Change Successfully", Toast.LENGTH_LONG).show();
                            edtNewPassword.setText("");
                            edtOldPassword.setText("");
                            edtConPassword.setText("");
                            break;
                        case "-1":
                            Toast.makeText(getActivity(), "Old Password is Incorrect", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), "Something Error", Toast.LENGTH_LONG).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed or non-JSON replies get the same generic message as an unknown
                    // status.
                    Toast.makeText(getActivity(), "Something Error", Toast.LENGTH_LONG).show();
                }
            }
        };

        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Old_Password", old_pass);
        postData.put("New_Password", new_pass);
        // The user id comes from SharedPrefs, so it must have been saved there earlier; the
        // confirm field is not sent.
        postData.put("User_Id", new SharedPrefs(getActivity()).getUserId());

        new MyAsyncTaskPost(getActivity(), asyncInterface, Services.CHANGE_PASS, postData).execute();

    }

    /**
     * Returns the messaging token, or "" when getting it throws; the value is also logged under
     * "key".
     */
    public String generateFirebase() {
        try{
            String refresh_token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(getActivity())).getToken();
            Log.e("key",""+refresh_token);
            return refresh_token;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return "";
    }

    @SuppressLint("SetTextI18n")
    public void fetchUser() {
        // Sends the same profile request as CategoryFragment. On Status "1" it sets the name,
        // photo and node label in MainActivity. The photo goes into MainActivity.ivProfile, not
        // into this layout's ivProfile field. Exceptions while reading the reply are printed and
        // ignored.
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
                        String p_category_name = jObj.getString("Parent_Category_Name");
                        String category_code = jObj.getString("Category_Code");

                        MainActivity.tvName.setText(first_name+" "+last_name);

                        Glide.with(getActivity())
                                .load(Services.USER_IMAGE+user_image.replaceAll(" ", "%20"))
                                .thumbnail(
                                        Glide.with(getActivity())
                                                .load(R.drawable.one_connect_1)
                                ).into(MainActivity.ivProfile);

                        // E.g. parent "Sales", name "North" and code "N1" give "Sales -> North -
                        // N1".
                        MainActivity.tvCategory.setText(p_category_name+" -> "+category_name+" - "+category_code);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

}
