/*
 * Builds one form and one multipart save request in either add or edit mode. onCreate wires the
 * views and starts the loads: getTags always, then readLocation for a new offer or getOffer for an
 * edit. The pickers (selectTags, selectDate, onActivityResult) each write one shared field:
 * selectedIds, Expired_Date or imageFile. validAll reads those fields, together with the two text
 * boxes and Latitude/Longitude, and passes the finished maps to saveOffer. The tag dialog works
 * only after the TAG_LIST reply has arrived, because tagList stays null until then.
 */
package com.zentatia.oneconnect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.FilePath;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a local offer (extra "OfferId" "") or edits the offer with that Local_Ad_Id: title,
 * address, tags from TAG_LIST, an expiry date and an image, saved through MANAGE_ADS with Status
 * "1" (add) or "2" (update). In edit mode the form is filled from the LOCAL_ADS_LIST item whose
 * Local_Ad_Id is OfferId, and the image is sent only when a new one was picked.
 */
@SuppressLint("SetTextI18n")
public class AddLocalOffersActivity extends AppCompatActivity {

    TextView tvTitle, tvTags, tvDate;
    EditText etTitle, etAddress;
    ImageView ivOffer;
    /**
     * OfferId "" marks add mode. Expired_Date is kept as yyyy-MM-dd. Latitude and Longitude stay
     * "" when no position is known and are sent that way.
     */
    String OfferId, Expired_Date = "", Latitude = "", Longitude = "";

    /** Tag names and ids from TAG_LIST, filled in step; selectedIds holds the chosen ids. */
    ArrayList<String> tagList, tagIdList, selectedIds = new ArrayList<>();

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    int REQUEST_CAMERA = 0, PICK_IMAGE = 1;
    /**
     * The MediaStore entry created before the camera starts; onActivityResult reads the photo back
     * from it.
     */
    Uri imageUri;
    /** The newly picked image, copied into the cache; null until one is picked. */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_local_offers);

        OfferId = getIntent().getStringExtra("OfferId");
        // A missing extra becomes "", so every later OfferId.equals("") test treats it as add mode
        // instead of failing on null.
        if (OfferId == null) {
            OfferId = "";
        }

        tvTitle = findViewById(R.id.tvTitle);
        tvTags = findViewById(R.id.tvTags);
        tvDate = findViewById(R.id.tvDate);
        etTitle = findViewById(R.id.etTitle);
        etAddress = findViewById(R.id.etAddress);
        ivOffer = findViewById(R.id.ivOffer);

        tvTitle.setText(OfferId.equals("") ? "Add Offer" : "Edit Offer");

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        tvTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTags();
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validAll();
            }
        });

        // Tags load in both modes. Only a new offer reads the device position; an edit keeps the
        // coordinates that getOffer loads from the server.
        getTags();
        if (OfferId.equals("")) {
            readLocation();
        } else {
            getOffer();
        }
    }

    public void getTags() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        new MyAsyncTaskPost(this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("Tags");
                    // tagList is assigned only when this reply is parsed, so until then selectTags
                    // sees null and only shows its wait message.
                    tagList = new ArrayList<>();
                    tagIdList = new ArrayList<>();
                    // The two lists share an index: the tag name at position i has its id at the
                    // same position in tagIdList.
                    for (int i = 0; i < array.length(); i++) {
                        tagIdList.add(array.getJSONObject(i).getString("Tag_Id"));
                        tagList.add(array.getJSONObject(i).getString("Tag_Name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Services.TAG_LIST, postData).execute();
    }

    /** Edit mode: fills the form from the list item whose Local_Ad_Id is OfferId. */
    public void getOffer() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        // The search covers only the ads list for the stored Category_Id and this User_Id, with an
        // empty Tag_Id filter.
        postData.put("Category_Id", new SharedPrefs(this).getCat_Id());
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        postData.put("Tag_Id", "");
        new MyAsyncTaskPost(this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("Ads_List");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        if (item.getString("Local_Ad_Id").equals(OfferId)) {
                            etTitle.setText(item.getString("Title"));
                            etAddress.setText(item.getString("Address"));
                            Expired_Date = item.getString("Expired_Date");
                            tvDate.setText(Expired_Date);
                            Latitude = item.getString("Latitude");
                            Longitude = item.getString("Longitude");
                            selectedIds = new ArrayList<>();
                            // An empty Tag_Id is skipped because splitting "" on commas yields one
                            // empty element, which would then count as a selected id. A value
                            // "3,7" gives the ids 3 and 7.
                            if (!item.getString("Tag_Id").equals("")) {
                                selectedIds.addAll(Arrays.asList(item.getString("Tag_Id").split(",")));
                            }
                            tvTags.setText(item.getString("Tags"));
                            // Spaces in the stored file name become %20 so the URL loads. The
                            // loading drawable shows as a thumbnail until the image arrives.
                            Glide.with(AddLocalOffersActivity.this)
                                    .load(Services.LOCAL_ADS_IMG + item.getString("Image").replaceAll(" ", "%20"))
                                    .thumbnail(Glide.with(AddLocalOffersActivity.this).load(R.drawable.loading))
                                    .into(ivOffer);
                            // Returning at the first match means the not-found toast below appears
                            // only when no item matched, including when the list is empty.
                            return;
                        }
                    }
                    Toast.makeText(AddLocalOffersActivity.this, "Offer not found", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Services.LOCAL_ADS_LIST, postData).execute();
    }

    /** A new offer carries the last known position, when location is permitted. */
    private void readLocation() {
        // Without the fine location permission, Latitude and Longitude stay "" and the offer is
        // saved without a position.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // The last GPS fix is tried first, then the network one. If neither exists, the fields
            // keep their values.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                Latitude = String.valueOf(location.getLatitude());
                Longitude = String.valueOf(location.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Multi-choice list of the tags; OK keeps the checked ones in tag list order. */
    private void selectTags() {
        // Tapping before the TAG_LIST reply arrives only shows a wait message.
        if (tagList == null) {
            Toast.makeText(this, "Please wait, loading tags", Toast.LENGTH_SHORT).show();
            return;
        }
        // Boxes are pre-ticked from selectedIds, so an earlier choice, or the tags loaded in edit
        // mode, shows as checked.
        final boolean[] checked = new boolean[tagList.size()];
        for (int i = 0; i < tagIdList.size(); i++) {
            checked[i] = selectedIds.contains(tagIdList.get(i));
        }
        new AlertDialog.Builder(this)
                .setTitle("Select Tags")
                .setMultiChoiceItems(tagList.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only this working array changes while the dialog is open. selectedIds is
                        // left alone until OK, so Cancel discards the changes.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> names = new ArrayList<>();
                        // The choice is rebuilt from scratch in tag list order. With tags A (id
                        // 4), B (id 9) and C (id 2), ticking C and then A gives ids 4 and 2 and
                        // the text "A, C".
                        selectedIds = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                selectedIds.add(tagIdList.get(i));
                                names.add(tagList.get(i));
                            }
                        }
                        tvTags.setText(TextUtils.join(", ", names));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Expiry date from today on, kept and shown as yyyy-MM-dd. */
    private void selectDate() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the stored date only when it has the full yyyy-MM-dd shape;
        // otherwise it opens on today.
        if (Expired_Date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            String[] parts = Expired_Date.split("-");
            // Calendar months are zero-based, so the stored month is lowered by one.
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month is raised by one again, and the zero padding with Locale.US digits
                // keeps the pattern that selectDate checks when it reopens.
                Expired_Date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                tvDate.setText(Expired_Date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Setting the minimum one second before now keeps today selectable while earlier days are
        // disabled.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery"};
        new AlertDialog.Builder(this)
                .setTitle("Select Photo!")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            // The camera writes the full image to a MediaStore entry made first (imageUri).
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(cameraIntent, REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, PICK_IMAGE);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery result leaves the earlier pick and imageFile as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = null;
        if (requestCode == REQUEST_CAMERA) {
            // A camera result is read from imageUri, the entry the camera was told to write to,
            // not from data.
            uri = imageUri;
        } else if (requestCode == PICK_IMAGE && data != null) {
            uri = data.getData();
        }
        if (uri != null) {
            String path = FilePath.getPath(this, uri);
            // When the path can't be resolved, a message is shown and imageFile keeps any earlier
            // pick.
            if (path != null) {
                imageFile = new File(path);
                Glide.with(this).load(imageFile).into(ivOffer);
            } else {
                Toast.makeText(this, "Could not read the image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Title and expiry date are needed, and an image for a new offer; the first missing one is told. */
    private void validAll() {
        String title = etTitle.getText().toString().trim();
        String address = etAddress.getText().toString().trim();

        // The checks run in order and only the first missing value is reported. The address is
        // optional.
        if (title.equals("")) {
            Toast.makeText(this, "Please Enter Offer Title", Toast.LENGTH_LONG).show();
        } else if (Expired_Date.equals("")) {
            Toast.makeText(this, "Please Select Expiry Date", Toast.LENGTH_LONG).show();
        } else if (OfferId.equals("") && imageFile == null) {
            Toast.makeText(this, "Please Select Offer Image", Toast.LENGTH_LONG).show();
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Accesskey", Services.Accesskey);
            hashMap.put("Status", OfferId.equals("") ? "1" : "2");
            hashMap.put("User_Id", new SharedPrefs(this).getUserId());
            hashMap.put("Category_Id", new SharedPrefs(this).getCat_Id());
            hashMap.put("Title", title);
            hashMap.put("Address", address);
            // Ids are sent comma-joined in the order chosen, for example "4,2"; with no tags
            // chosen the value is "".
            hashMap.put("Tag_Id", TextUtils.join(",", selectedIds));
            hashMap.put("Expired_Date", Expired_Date);
            hashMap.put("Latitude", Latitude);
            hashMap.put("Longitude", Longitude);
            if (!OfferId.equals("")) {
                hashMap.put("Local_Ad_Id", OfferId);
            }

            HashMap<String, File> files = new HashMap<>();
            // The Image part is added only for a newly picked file, so an update without one sends
            // no image.
            if (imageFile != null) {
                files.put("Image", imageFile);
            }
            saveOffer(hashMap, files);
        }
    }

    /** The reply's Message is shown whatever the status; Status "1" closes the screen. */
    private void saveOffer(HashMap<String, String> hashMap, HashMap<String, File> files) {
        new AsyncTaskImage(this, Services.MANAGE_ADS, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(AddLocalOffersActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    // Any other status shows the message and keeps the form for correction. If the
                    // reply isn't valid JSON, nothing is shown.
                    if (jsonObject.getString("Status").equals("1")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, files, hashMap);
    }
}
