/*
 * Chooses where a launch goes by sending the device's Android ID to a device-check service while a
 * progress dialog is shown. Status "1" saves the returned user id and opens MainActivity, status
 * "2" shows OTPFragment in category mode with that user id, and any other status shows OTPFragment
 * in mobile mode. Before that request, onCreate constructs PermissionCheck on API 23 and later,
 * and afterwards it initialises Firebase and fetches the instance token.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Fragments.OTPFragment;
import com.zentatia.oneconnect.Helpers.PermissionCheck;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runtime permissions exist only above Lollipop MR1, so older devices skip the check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            new PermissionCheck(this);
        }

        checkMac();
        generateFirebase();
    }

    /**
     * Initialises FirebaseApp with the application context and reads the instance token. Only
     * whether a token came back is logged, and any exception is printed and swallowed.
     */
    public void generateFirebase(){
        try
        {

            // Fetch the Firebase instance token
            String newToken = FirebaseInstanceId.getInstance(
                            FirebaseApp.initializeApp(getApplicationContext())
                    ).getToken();
            Log.e("key", newToken != null ? "token received" : "null");
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Only the first result is checked: a denial shows a toast, and a grant needs no further
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(LoginActivity.this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public void checkMac() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Checking Your Device....");
        dialog.show();
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Logout", "No");
        postData.put("Mac_Address", getAndroidId());
        postData.put("Accesskey", Services.Accesskey);
        // The callback runs once the reply arrives and finishes by dismissing the dialog.
        new MyAsyncTaskPost(this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    System.out.println("Otp result"+result);

                    String status = jsonObject.getString("Status");
                    // Status is compared as a string, so a value other than "1" or "2" falls to
                    // the default case.
                    switch (status)
                    {
                        case "1":
                            String uId = jsonObject.getString("User_Id");
                            SharedPrefs sharedPrefs = new SharedPrefs(LoginActivity.this);
                            // The user id is saved before MainActivity starts, and finish removes
                            // login from the back stack.
                            sharedPrefs.setUserId(uId);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "2":
                            String userId = jsonObject.getString("User_Id");
                            Fragment fragment = new OTPFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("type","category");
                            bundle.putString("uId",userId);
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            // commit throws if the activity state was already saved; the retry
                            // uses commitAllowingStateLoss, so the change can be lost if the
                            // activity is later restored.
                            try
                            {
                                fragmentManager.beginTransaction()
                                        .replace(R.id.loginContainer, fragment)
                                        .addToBackStack(fragment.getClass().getName())
                                        .commit();
                            }catch (Exception e){
                                fragmentManager.beginTransaction()
                                        .replace(R.id.loginContainer, fragment)
                                        .addToBackStack(fragment.getClass().getName())
                                        .commitAllowingStateLoss();}
                            break;
                        // Reached for every status other than "1" and "2". The fragment gets no
                        // user id here, only the mobile type.
                        default:
                            fragment = new OTPFragment();
                            bundle = new Bundle();
                            bundle.putString("type","mobile");
                            fragment.setArguments(bundle);
                            fragmentManager = getSupportFragmentManager();
                            try
                            {
                                fragmentManager.beginTransaction()
                                        .replace(R.id.loginContainer, fragment)
                                        .addToBackStack(fragment.getClass().getName())
                                        .commit();
                            }catch (Exception e) {
                                fragmentManager.beginTransaction()
                                        .replace(R.id.loginContainer, fragment)
                                        .addToBackStack(fragment.getClass().getName())
                                        .commitAllowingStateLoss();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                } finally {
                    // The progress dialog is dismissed even when parsing fails. In that case no
                    // screen change happens and a toast says so.
                    dialog.dismiss();
                }
            }
        }, Services.MAC_CHECK, postData).execute();
    }
}
