/*
 * Runs a phone-number login through one fragment class that is reused for three screens, chosen by
 * the "type" argument. The "mobile" screen generates a four-digit pin and posts it with the number
 * to the send-OTP service. On success it replaces itself in loginContainer with an "otp" instance
 * that carries the pin and phone. The "otp" screen compares the typed code with that pin and calls
 * loginUser, whose response status decides whether to open NodeActivity, submit an already-known
 * category, or push a "category" instance. Each instance loads the category list and then the
 * admin message when created, and results are kept in the "IVY" shared preferences.
 */
package com.zentatia.oneconnect.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.ObjectAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.NodeActivity;
import com.zentatia.oneconnect.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPFragment extends Fragment {

    Button btnSubmit, btnSubmitOtp, btnSubmitCat;
    EditText edtMobile, edtOtp;
    AutoCompleteTextView tvCategory;
    /**
     * Filled only by fetchCategory's callback and replaced on each response. It stays null until
     * that response arrives, so getCategoryId returns "" for any text before then.
     */
    ArrayList<DataUtils> dataList;
    /**
     * Assigned in onCreateView after the click listeners are wired. The network callbacks that
     * write User_Id and the category keys only run later, by which time it is set.
     */
    SharedPreferences preferences;
    String type;
    /**
     * Set from the login response before it is passed to submitCategory or put into the next
     * fragment's arguments.
     */
    String uId = "";
    /**
     * Shared by fetchCategory, loginUser1 and submitCategory1. Each call creates a new dialog and
     * overwrites the previous reference.
     */
    ProgressDialog dialog;
    CardView cardMsg;
    TextView tvPostMsg;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.otp, container, false);
        // Arguments are required here, because getArguments() must be non-null and a null "type"
        // would make the switch below throw. Each OTPFragment built inside this class sets "type"
        // to "otp" or "category".
        type = getArguments().getString("type");
        // Initializes Firebase for the activity and fetches the token, but the returned value is
        // discarded here; loginUser fetches the token again when it builds its request.
        generateFirebase();
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmitOtp = view.findViewById(R.id.btnSubmitOtp);
        btnSubmitCat = view.findViewById(R.id.btnSubmitCat);
        edtMobile = view.findViewById(R.id.edtMobile);
        edtOtp = view.findViewById(R.id.edtOtp);
        tvCategory = view.findViewById(R.id.tvCategory);
        cardMsg = view.findViewById(R.id.cardMsg);
        tvPostMsg = view.findViewById(R.id.tvPostMsg);
        // The "type" argument selects which login step this screen shows
        switch (type) {
            case "otp":
                // These values come from the Bundle that sendSms builds on its success path, so
                // the expected pin never leaves this fragment chain.
                final String pin = getArguments().getString("pin");
                final String phone = getArguments().getString("phone");
                edtMobile.setVisibility(View.GONE);
                edtOtp.setVisibility(View.VISIBLE);
                btnSubmitOtp.setVisibility(View.VISIBLE);
                btnSubmitCat.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                cardMsg.setVisibility(View.GONE);
                btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeKeyboard();
                        String otp = edtOtp.getText().toString();
                        if (otp.equals("")) {
                            Toast.makeText(getActivity(), "Please Provide Otp", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The check is a plain string comparison against the zero-padded pin. For
                        // example, a generated pin of 42 is stored as "0042", and typing "42" is
                        // rejected as a wrong OTP.
                        if (otp.equals(pin)) {
                            loginUser(phone);
                        } else
                            Toast.makeText(getActivity(), "Wrong Otp", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            // No listener is attached in this case, because the btnSubmit listener below is
            // attached for every type.
            case "mobile":
                edtMobile.setVisibility(View.VISIBLE);
                edtOtp.setVisibility(View.GONE);
                btnSubmitOtp.setVisibility(View.GONE);
                btnSubmitCat.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                tvCategory.setVisibility(View.GONE);
                cardMsg.setVisibility(View.GONE);
                break;
            case "category":
                // Supplied by loginUser's status "2" and "3" branches, which build the category
                // screen.
                final String uid = getArguments().getString("uId");
                edtMobile.setVisibility(View.GONE);
                edtOtp.setVisibility(View.GONE);
                btnSubmitOtp.setVisibility(View.GONE);
                btnSubmitCat.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
                tvCategory.setVisibility(View.VISIBLE);
                cardMsg.setVisibility(View.VISIBLE);
                btnSubmitCat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeKeyboard();
                        String catgName = tvCategory.getText().toString();
                        // The typed or picked text must match "name - code" exactly as
                        // getCategoryId assembles it. Free text that matches nothing yields "" and
                        // shows the toast.
                        String cId = getCategoryId(catgName);
                        if (cId.equals(""))
                            Toast.makeText(getActivity(), "Please Select Proper Category", Toast.LENGTH_LONG).show();
                        else
                            submitCategory(cId, catgName, uid);
                    }
                });
                break;
        }
        preferences = getActivity().getSharedPreferences("IVY", Context.MODE_PRIVATE);

        // The listener is attached whatever the type is, but the button is visible only on the
        // "mobile" screen.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                final String mobile = edtMobile.getText().toString();
                if (mobile.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Mobile Number", Toast.LENGTH_LONG).show();
                } else {
                    // Hiding the button blocks a second send while the request is in flight. Only
                    // sendSms's failure branches make it visible again.
                    btnSubmit.setVisibility(View.GONE);
                    Random r = new SecureRandom();
                    // nextInt(10000) yields 0 to 9999, and "%04d" pads the result to four digits,
                    // so 7 becomes "0007". Locale.ENGLISH keeps the digits ASCII, so they match
                    // what the user types.
                    final String pin = String.format(Locale.ENGLISH, "%04d", r.nextInt(10000));
                    sendSms(pin, mobile);
                }
            }
        });
        closeKeyboard();
        // Runs for every screen type and shows a progress dialog. Its callback then chains
        // getData, so the admin message loads only after the category request has finished.
        fetchCategory();
        return view;
    }

    /**
     * Scans the whole list without breaking early. If two entries produce the same "name - code"
     * text, the id of the last one wins.
     */
    public String getCategoryId(String catg) {
        String id = "";
        if (dataList != null)
            for (int i = 0; i < dataList.size(); i++) {
                String cat = dataList.get(i).getCategoryName() + " - " + dataList.get(i).getCategoryCodes();
                if (cat.equals(catg)) {
                    id = dataList.get(i).getCategoryId();
                }
            }
        return id;
    }

    /**
     * GETs an arbitrary URL with Ion and treats any body containing "SMS-SHOOT-ID/" as success,
     * then navigates exactly as the service-based overload does. A failed request leaves data
     * null, and the resulting exception is caught by the outer catch and printed, with no change
     * to the UI.
     */
    public void sendSms(String link, final String pin, final String mobile) {
        Ion.with(getActivity()).load("GET", link).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String data) {
                try {
                    if (data.contains("SMS-SHOOT-ID/")) {
                        Fragment fragment = new OTPFragment();
                        Bundle b = new Bundle();
                        b.putString("type", "otp");
                        b.putString("pin", pin);
                        b.putString("phone", mobile);
                        fragment.setArguments(b);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        try {
                            // commit() throws IllegalStateException once the activity has saved
                            // its state, for example when a response arrives while the app is in
                            // the background. The fallback then commits anyway, at the risk of
                            // losing the transaction.
                            fm.beginTransaction().replace(R.id.loginContainer, fragment).addToBackStack(fragment.getClass().getName()).commit();
                        } catch (Exception e1) {
                            fm.beginTransaction().replace(R.id.loginContainer, fragment).addToBackStack(fragment.getClass().getName())
                                    .commitAllowingStateLoss();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the access key, the locally generated pin and the mobile number, so the server is told
     * which code to deliver. The same pin is kept in this closure and forwarded to the "otp"
     * screen.
     */
    public void sendSms(final String pin, final String mobile) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("Accesskey", Services.Accesskey);
        data.put("OTP_Number", pin);
        data.put("Mobile_No", mobile);
        MyAsyncInterface asyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                // The response can arrive after the fragment has been detached. Returning early
                // avoids the null activity that the toasts and the fragment manager would
                // otherwise hit.
                if (getActivity() == null) return;
                Log.e("data_otp", response + "_");
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("Status");
                    // Only status "1" counts as sent. Any other status, or a response that fails
                    // to parse as JSON with a Status key, restores btnSubmit so the user can
                    // retry.
                    if (status.equals("1")) {
                        Fragment fragment = new OTPFragment();
                        Bundle b = new Bundle();
                        b.putString("type", "otp");
                        b.putString("pin", pin);
                        b.putString("phone", mobile);
                        fragment.setArguments(b);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        try {
                            fm.beginTransaction().replace(R.id.loginContainer, fragment).addToBackStack(fragment.getClass().getName()).commit();
                        } catch (Exception e1) {
                            fm.beginTransaction().replace(R.id.loginContainer, fragment).addToBackStack(fragment.getClass().getName())
                                    .commitAllowingStateLoss();
                        }
                    } else {
                        btnSubmit.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "Something Error Try Again Later", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    btnSubmit.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Something Error Try Again Later", Toast.LENGTH_LONG).show();
                }
            }
        };
        new MyAsyncTaskPost(getContext(), asyncInterface, Services.SEND_OTP, data, false).execute();
    }

    /**
     * Hides the keyboard using btnSubmit's window token; any view attached to the same window
     * would work. It also sets ALWAYS_HIDDEN on the activity window, and that setting persists for
     * the whole activity, not just this fragment.
     */
    public void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The dialog is shown before the request, and the finally block dismisses it and chains
     * getData whether parsing succeeded or not.
     */
    public void fetchCategory() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading....");
        dialog.show();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("Accesskey", Services.Accesskey);
        MyAsyncInterface asyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.getJSONArray("Category");
                    // Replaced before the loop, so a missing Category_Id, Category_Name or
                    // Category_Code key stops parsing. In that case the list keeps only the
                    // entries read so far, and no adapter is set.
                    dataList = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jobj = arr.getJSONObject(i);
                        String id = jobj.getString("Category_Id");
                        String cName = jobj.getString("Category_Name");
                        String code = jobj.getString("Category_Code");
                        DataUtils item = new DataUtils();
                        item.setCategoryName(cName);
                        item.setCategoryCodes(code);
                        item.setCategoryId(id);
                        dataList.add(item);
                    }
                    // The adapter receives the same list that getCategoryId later searches, so
                    // what the user picks can be mapped back to an id.
                    tvCategory.setAdapter(new ObjectAdapter(getActivity(), dataList));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                    getData();
                }
            }
        };
        new MyAsyncTaskPost(getContext(), asyncInterface, Services.CATEGORY, data).execute();
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        // The secure Android ID is what loginUser sends as Mac_Address.
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Posts the mobile number, the Android ID and the current push token. Status "1" stores
     * User_Id and opens NodeActivity, finishing the host activity. Status "2" either resubmits a
     * category or asks for one, depending on Node_Status. Status "3" always asks for one. Any
     * other status only shows a toast, and a JSON error is just printed.
     */
    public void loginUser(String mobile) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("Accesskey", Services.Accesskey);
        data.put("Mobile_No", mobile);
        data.put("Mac_Address", getAndroidId());
        data.put("Device_Key", generateFirebase());

        MyAsyncInterface asyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    System.out.println(" login response " + response);
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("Status");

                    switch (status) {
                        case "1":
                            uId = obj.getString("User_Id");
                            preferences.edit().putString("User_Id", uId).apply();
                            Toast.makeText(getActivity(), "Login Successfully...", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(), NodeActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                            break;
                        case "2":
                            // This branch reads User_Id with getInt, which needs a value that
                            // converts to an int, and then turns it back into a string. The "1"
                            // and "3" branches read it as a string.
                            uId = String.valueOf(obj.getInt("User_Id"));
                            String nodeStatus = obj.getString("Node_Status");
                            if (nodeStatus.equalsIgnoreCase("On")) {
                                String catId = obj.getString("Category_Id");
                                String catName = obj.getString("Category_Name");
                                // The display name is built from the name and the id, not the
                                // code. For example, Category_Name "Food" with Category_Id "4" is
                                // saved as "Food - 4", whereas the category screen saves the
                                // picked "name - code" text.
                                submitCategory(catId, catName + " - " + catId, uId);
                            } else {
                                Fragment fragment = new OTPFragment();
                                Bundle b = new Bundle();
                                b.putString("type", "category");
                                b.putString("uId", uId);
                                fragment.setArguments(b);
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                try {
                                    fm.beginTransaction().replace(R.id.loginContainer, fragment).addToBackStack(fragment.getClass().getName()).commit();
                                } catch (Exception e) {
                                    fm.beginTransaction().replace(R.id.loginContainer, fragment).addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
                                }
                            }
                            break;
                        case "3":
                            uId = obj.getString("User_Id");
                            Fragment fragment = new OTPFragment();
                            Bundle b = new Bundle();
                            b.putString("type", "category");
                            b.putString("uId", uId);
                            fragment.setArguments(b);
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            try {
                                fm.beginTransaction().replace(R.id.loginContainer, fragment).addToBackStack(fragment.getClass().getName()).commit();
                            } catch (Exception e1) {
                                fm.beginTransaction().replace(R.id.loginContainer, fragment).addToBackStack(fragment.getClass().getName())
                                        .commitAllowingStateLoss();
                            }
                            break;
                        default:
                            Toast.makeText(getActivity(), "Something Error Try Again Later", Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        new MyAsyncTaskPost(getContext(), asyncInterface, Services.LOGIN, data, true).execute();
    }

    /**
     * Sends only the user and category ids; catName is kept in the closure purely for storage. On
     * status "1" the three preference keys are written, each with its own edit and apply, before
     * NodeActivity opens and the host activity finishes.
     */
    public void submitCategory(final String catId, final String catName, final String uid) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("Accesskey", Services.Accesskey);
        data.put("User_Id", uid);
        data.put("Category_Id", catId);
        MyAsyncInterface asyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("Status");
                    switch (status) {
                        case "1":
                            preferences.edit().putString("User_Id", uid).apply();
                            preferences.edit().putString("Category_Name", catName).apply();
                            preferences.edit().putString("Category_Id", catId).apply();
                            Toast.makeText(getActivity(), "Login Successfully...", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(), NodeActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                            break;
                        default:
                            Toast.makeText(getActivity(), "Something Error Try Again Later", Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        new MyAsyncTaskPost(getContext(), asyncInterface, Services.EDIT_CATEGORY, data, true).execute();
    }

    /**
     * Sends the same four fields as loginUser, but as a multipart POST through Ion. The result is
     * only logged, and the dialog shown here is not dismissed in this callback.
     */
    public void loginUser1(String mobile) {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading....");
        dialog.show();
        Ion.with(getActivity())
                .load("POST", Services.LOGIN)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Mobile_No", mobile)
                .setMultipartParameter("Mac_Address", getAndroidId())
                .setMultipartParameter("Device_Key", generateFirebase())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.e("res", result);
                    }
                });
    }

    /**
     * A multipart POST of the same fields that submitCategory sends. The callback is empty, so the
     * response is dropped and the dialog stays on screen.
     */
    public void submitCategory1(String catId, final String catName, final String uid) {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading....");
        dialog.show();
        Ion.with(getActivity())
                .load("POST", Services.EDIT_CATEGORY)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("User_Id", uid)
                .setMultipartParameter("Category_Id", catId)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                    }
                });
    }

    /**
     * Initializes the default Firebase app with the activity before asking for its instance-ID
     * token. Any exception is printed and turned into "". A token that does not exist yet comes
     * back from getToken as null and is returned as is.
     */
    public String generateFirebase() {
        try {
            String token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(getActivity())).getToken();
            Log.e("key", token + "");
            return token;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Requests the admin message with Admin_Message set to "Yes" and puts the Message field into
     * tvPostMsg. The text is set on every screen type, but its card is visible only on the
     * category screen.
     */
    public void getData() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("Accesskey", Services.Accesskey);
        data.put("Admin_Message", "Yes");

        MyAsyncInterface asyncInterface = new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                Log.e("msg", response + "_");
                Log.e("msg", response + "_");
                try {
                    JSONObject obj = new JSONObject(response);
                    String msg = obj.getString("Message");
                    tvPostMsg.setText(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        new MyAsyncTaskPost(getContext(), asyncInterface, Services.MSG, data, false).execute();
    }

}
