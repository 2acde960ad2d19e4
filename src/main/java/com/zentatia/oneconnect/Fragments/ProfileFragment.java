/*
 * Lets the signed-in user view and edit their profile. onCreateView binds the form and calls
 * fetchUser, which posts to SHOW_PROFILE with Ion and writes User_Data into the fields and the
 * picture. The picture and its caption open selectImage; the camera or gallery result arrives in
 * onActivityResult and sets imageFile. The Dob text opens showDatePicker. Save checks the email,
 * then saveProfile posts the fields through AsyncTaskImage and attaches imageFile only when it is
 * set. A successful reply calls fetchUser here, which clears imageFile, and
 * MainActivity.fetchUser.
 */
package com.zentatia.oneconnect.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.Helpers.FilePath;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The user's own profile (drawer header layoutProfile, drawer "Edit Profile"): SHOW_PROFILE fills the
 * form, Save sends it to EDIT_PROFILE with a newly picked picture as the file User_Image. After a
 * saved profile the form and MainActivity's header are loaded again from the server.
 */
public class ProfileFragment extends Fragment {

    ImageView ivUserImage;
    TextView tvChangeImage, tvDob;
    EditText edtFirstName, edtLastName, edtEmail, edtOccupation;
    RadioGroup rgGender;
    RadioButton rbMale, rbFemale;
    Button btnSave;
    /**
     * Request codes that tell the two picture sources apart in onActivityResult.
     */
    int REQUEST_CAMERA = 0, PICK_IMAGE = 1;
    /**
     * Content URI created before the camera starts. The camera's result intent is not read for it.
     */
    Uri imageUri;
    // The newly picked picture; null keeps the one on the server.
    File imageFile;
    String email_val = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
    // Dob is kept and sent as yyyy-MM-dd.
    SimpleDateFormat dobFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        getActivity().setTitle("Edit Profile");

        ivUserImage = (ImageView) view.findViewById(R.id.ivUserImage);
        tvChangeImage = (TextView) view.findViewById(R.id.tvChangeImage);
        tvDob = (TextView) view.findViewById(R.id.tvDob);
        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtOccupation = (EditText) view.findViewById(R.id.edtOccupation);
        rgGender = (RadioGroup) view.findViewById(R.id.rgGender);
        rbMale = (RadioButton) view.findViewById(R.id.rbMale);
        rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);
        btnSave = (Button) view.findViewById(R.id.btnSave);

        // One listener shared by the picture and its caption.
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        };
        ivUserImage.setOnClickListener(pick);
        tvChangeImage.setOnClickListener(pick);

        tvDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edtEmail.getText().toString().trim();
                // An empty email is allowed and saved as empty; only a non-empty one must match
                // email_val. The value is trimmed first, so surrounding spaces do not fail it.
                if (!email.equals("") && !email.matches(email_val)) {
                    edtEmail.requestFocus();
                    Toast.makeText(getActivity(), "Please enter proper email id", Toast.LENGTH_LONG).show();
                } else {
                    saveProfile();
                }
            }
        });

        // Runs asynchronously, so the fields stay empty until the reply arrives.
        fetchUser();
        return view;
    }

    /**
     * Fills the form from User_Data. A failed request or a Status other than "1" leaves it as it is.
     */
    public void fetchUser() {
        Ion.with(this.getActivity())
                .load("POST", Services.SHOW_PROFILE)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Device_Key", generateFirebase())
                .setMultipartParameter("User_Id", new SharedPrefs(getActivity()).getUserId())
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {
                try {
                    // Catches Exception, not only JSONException, so a missing key or a reply that
                    // is not JSON leaves the form as it was.
                    JSONObject jsonObjectMain = new JSONObject(s);
                    if (jsonObjectMain.getString("Status").equals("1")) {
                        JSONObject jObj = jsonObjectMain.getJSONObject("User_Data");
                        edtFirstName.setText(jObj.getString("First_Name"));
                        edtLastName.setText(jObj.getString("Last_Name"));
                        edtEmail.setText(jObj.getString("User_Email"));
                        edtOccupation.setText(jObj.getString("Occupation"));
                        tvDob.setText(jObj.getString("Dob"));
                        String gender = jObj.getString("Gender");
                        // Case is ignored, so male and MALE both check rbMale. Any other value
                        // clears both buttons.
                        if (gender.equalsIgnoreCase("Male")) {
                            rbMale.setChecked(true);
                        } else if (gender.equalsIgnoreCase("Female")) {
                            rbFemale.setChecked(true);
                        } else {
                            rgGender.clearCheck();
                        }
                        String user_image = jObj.getString("User_Image");
                        // Drops any picked file, so the next save sends a picture only if one is
                        // picked after this load.
                        imageFile = null;
                        // An empty User_Image shows the app drawable. Otherwise spaces in the name
                        // become %20 before it is appended to USER_IMAGE. The same drawable shows
                        // as the thumbnail while the real picture loads.
                        Glide.with(getActivity())
                                .load(user_image.equals("") ? R.drawable.one_connect_1 : Services.USER_IMAGE + user_image.replaceAll(" ", "%20"))
                                .thumbnail(Glide.with(getActivity()).load(R.drawable.one_connect_1))
                                .into(ivUserImage);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens at the shown date of birth, or today when there is none.
     */
    public void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        try {
            // Parses the shown text with dobFormat. A blank or differently formatted value throws,
            // and the calendar stays at today.
            calendar.setTime(dobFormat.parse(tvDob.getText().toString()));
        } catch (Exception e) {
            // no date yet
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // Month is zero-based in both DatePicker and Calendar, so it passes straight
                // through: picking 5 March 1990 gives month 2 and the text 1990-03-05.
                chosen.set(year, month, dayOfMonth);
                tvDob.setText(dobFormat.format(chosen.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // The camera writes the full picture to imageUri, read back in onActivityResult.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    // Inserting an empty MediaStore entry gives the camera a target URI before the
                    // photo exists.
                    imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else if (item == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_IMAGE);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks keep the current picture.
        if (resultCode != Activity.RESULT_OK) return;
        Uri uri = null;
        if (requestCode == REQUEST_CAMERA) {
            uri = imageUri;
        } else if (requestCode == PICK_IMAGE && data != null) {
            uri = data.getData();
        }
        // FilePath turns the content URI into a file path. When that gives null, the picture and
        // imageFile stay unchanged.
        String path = FilePath.getPath(getActivity(), uri);
        if (path != null) {
            imageFile = new File(path);
            // Shown at once from the local file; it reaches the server only on Save.
            Glide.with(getActivity()).load(imageFile).into(ivUserImage);
        }
    }

    /**
     * The server's Message is shown whatever the status. On "1" the form and the header are loaded
     * again.
     */
    public void saveProfile() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accesskey", Services.Accesskey);
        hashMap.put("User_Id", new SharedPrefs(getActivity()).getUserId());
        hashMap.put("First_Name", edtFirstName.getText().toString().trim());
        hashMap.put("Last_Name", edtLastName.getText().toString().trim());
        // With neither button checked, Gender is sent empty.
        hashMap.put("Gender", rbMale.isChecked() ? "Male" : rbFemale.isChecked() ? "Female" : "");
        // Sent as shown, so a Dob never changed here goes back in the server's own text.
        hashMap.put("Dob", tvDob.getText().toString());
        // Trimmed here as it was for validation, so the saved email is the one that was checked.
        hashMap.put("User_Email", edtEmail.getText().toString().trim());
        hashMap.put("Occupation", edtOccupation.getText().toString().trim());

        MultiPartRequest request = new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res", response + "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getActivity(), jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    if (jsonObject.getString("Status").equals("1")) {
                        // Reloading clears imageFile, so the same picture is not sent again.
                        // MainActivity's header is refreshed only when this fragment is hosted
                        // there.
                        fetchUser();
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).fetchUser();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // User_Image is the multipart field name for the file. Without a new file, the other
        // constructor is given only the text fields.
        if (imageFile != null) {
            HashMap<String, File> fileHashMap = new HashMap<>();
            fileHashMap.put("User_Image", imageFile);
            new AsyncTaskImage(getActivity(), Services.EDIT_PROFILE, request, fileHashMap, hashMap);
        } else {
            new AsyncTaskImage(getActivity(), Services.EDIT_PROFILE, request, hashMap);
        }
    }

    /**
     * The current Firebase token, null before one exists, or "" when it cannot be read.
     */
    public String generateFirebase() {
        try {
            return FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(getActivity())).getToken();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when getting the token threw.
        return "";
    }
}
