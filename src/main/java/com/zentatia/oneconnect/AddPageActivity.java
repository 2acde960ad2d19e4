/*
 * Lets a user create a new page or edit an existing one, where an intent extra "Page_Id" of "0"
 * means create and any other value makes onCreate call getPage to fill the form and the image
 * strip. Images come from the camera or from a multi-image picker. Both paths land in
 * onActivityResult, which appends to the shared files and ids lists and rebuilds the horizontal
 * adapter. On submit, validAll checks the title and description and gathers the text fields and
 * only the File entries of files. It then posts them as a multipart request to the add or update
 * service, and a successful answer shows the server message and goes back.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.UploadImageAdapter_1;
import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.Helpers.EditTag;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MultiSelectImage.MultiImageActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class AddPageActivity extends AppCompatActivity {

    TextView tvTitle;
    ImageView ivPage;
    EditText etName, etDisc, etWeb, etEmail, etMobile, etPostName;
    EditTag etTags;
    RecyclerView rcImgPost;
    /**
     * Read from the intent in onCreate and tested in onCreate and validAll; "0" selects create
     * mode everywhere.
     */
    String Page_Id;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the camera result from the picker result.
     */
    int REQUEST_CAMERA = 0, PICK_IMAGE_MULTIPLE = 2;
    /**
     * MediaStore row created just before the camera starts; the camera writes the photo there, and
     * onActivityResult resolves it to a file path, so the field must keep its value between those
     * two calls.
     */
    Uri imageUri;

    // Local File objects for newly picked images, URL strings for images already on the server
    ArrayList<Object> files;
    /**
     * Kept parallel to files, one entry per image: "0" for an image picked on this device, the
     * server's Page_Image_Id for one loaded by getPage. The adapter receives both lists together.
     */
    ArrayList<String> ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_page);

        Page_Id = getIntent().getStringExtra("Page_Id");

        tvTitle = findViewById(R.id.tvTitle);
        rcImgPost = findViewById(R.id.rcImgPost);

        etPostName = findViewById(R.id.etPostName);
        etDisc = findViewById(R.id.etDisc);
        etTags = findViewById(R.id.etTags);
        etWeb = findViewById(R.id.etWeb);
        etEmail = findViewById(R.id.etEmail);
        etName = findViewById(R.id.etName);
        ivPage = findViewById(R.id.ivPage);
        etMobile = findViewById(R.id.etMobile);

        etTags.setHint(AddPageActivity.this, "Keywords");

        if (Page_Id.equals("0")) {
            tvTitle.setText("Create Page");
        } else {
            tvTitle.setText("Manage Page");
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ivSel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validAll();
            }
        });

        rcImgPost.setHasFixedSize(true);
        rcImgPost.setLayoutManager(new LinearLayoutManager(AddPageActivity.this, LinearLayoutManager.HORIZONTAL, false));

        // Only an existing page is loaded. The answer arrives asynchronously, so any image picked
        // before it arrives stays ahead of the loaded ones in files.
        if (!Page_Id.equals("0")) {
            getPage();
        }
    }

    /**
     * Reads every field, with tags joined by commas, e.g. tags food and cafe give "food,cafe".
     * Title and description are required, and only the first missing one is reported. Name, web,
     * email and mobile may be empty and are still sent as empty strings.
     */
    private void validAll() {
        String title = etPostName.getText().toString().trim();
        String descrip = etDisc.getText().toString().trim();
        String keywords = TextUtils.join(",", etTags.getTagList());
        String conta_name = etName.getText().toString().trim();
        String web = etWeb.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();

        if (title.equals("")) {
            Toast.makeText(AddPageActivity.this, "Please provide page title", Toast.LENGTH_LONG).show();
        } else if (descrip.equals("")) {
            Toast.makeText(AddPageActivity.this, "Please provide page about", Toast.LENGTH_LONG).show();
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Accesskey", Services.Accesskey);
            hashMap.put("User_Id", new SharedPrefs(AddPageActivity.this).getUserId());
            hashMap.put("Category_Id", new SharedPrefs(AddPageActivity.this).getCat_Id());
            hashMap.put("Page_Title", title);
            hashMap.put("Page_About", descrip);
            hashMap.put("Keywords", keywords);
            hashMap.put("Page_C_Name", conta_name);
            hashMap.put("Page_C_Email", email);
            hashMap.put("Page_C_Web", web);
            hashMap.put("Page_C_Mobile", mobile);

            // Page_Id is sent only for an existing page; both "0" and "" count as a new page here
            // and at the add/update choice below.
            if (!Page_Id.equals("0") && !Page_Id.equals("")) {
                hashMap.put("Page_Id", Page_Id);
            }

            HashMap<String, File> hashList = new HashMap<>();

            ArrayList<File> fileArrayList = new ArrayList<>();

            // Only newly picked local files are uploaded
            if (files != null && files.size() != 0) {
                for (int i = 0; i < files.size(); i++) {
                    Object o = files.get(i);
                    if (o instanceof File) {
                        fileArrayList.add((File)o);
                    }
                }
            }


            // Part names count only the File entries, not positions in files. For example, files =
            // [URL, File a, File b] gives Page_Image[0]=a and Page_Image[1]=b.
            if (fileArrayList.size() != 0) {
                for (int i = 0; i < fileArrayList.size(); i++) {
                    hashList.put("Page_Image["+i+"]", fileArrayList.get(i));
                }
            }

            if (!Page_Id.equals("0") && !Page_Id.equals("")) {
                updatePage(hashMap, hashList);
            } else {
                addPage(hashMap, hashList);
            }
        }
    }

    /**
     * Shows a two-item dialog: index 0 launches the camera, index 1 opens MultiImageActivity.
     * Cancel just dismisses it and changes nothing.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(AddPageActivity.this);
        builder.setTitle("Select Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Inserting an empty MediaStore row first yields a URI that the camera can
                    // write the full-size photo to.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else if (item == 1) {
                    Intent i = new Intent(AddPageActivity.this, MultiImageActivity.class);
                    startActivityForResult(i, PICK_IMAGE_MULTIPLE);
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

    /**
     * Only delegates to the default behaviour. It is reached from the back arrow and after a
     * successful save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled camera or picker, leave files and ids
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                String imagePath = getRealPathFromURI_1(imageUri);
                final File file = new File(imagePath);
                Log.e("imageURI__path____", imageUri + "");
                Log.e("G_list", files + "");

                // The first image ever added creates both lists and is shown in ivPage; later
                // photos go only to the strip.
                if (files == null) {
                    files = new ArrayList<>();
                    ids = new ArrayList<>();
                    Glide.with(AddPageActivity.this)
                            .load(file)
                            .into(ivPage);
                }

                files.add(file);
                ids.add("0");

                // A new adapter is built over the same list objects each time, so the strip shows
                // every entry, including loaded URLs.
                UploadImageAdapter_1 adapter = new UploadImageAdapter_1(AddPageActivity.this, files, ids, ivPage);
                rcImgPost.setAdapter(adapter);

                // Size is computed only for the log, using integer division, so 1536 bytes becomes
                // 1.
                long siz = file.length()/1024;
                String size = String.valueOf(siz);
                int sizeKb = Integer.parseInt(size);
                Log.e("file_size", sizeKb + "_");
            } else if (requestCode == PICK_IMAGE_MULTIPLE) {
                // The picker returns plain path strings under the "ImageList" extra.
                ArrayList<String> imagesPathList = data.getStringArrayListExtra("ImageList");

                if (files == null) {
                    files = new ArrayList<>();
                    ids = new ArrayList<>();
                    // ivPage shows the first picked path only when the lists are new and the
                    // picker returned at least one path.
                    if (imagesPathList.size() != 0) {
                        Glide.with(AddPageActivity.this)
                                .load(imagesPathList.get(0))
                                .into(ivPage);
                    }
                }

                for (String s : imagesPathList) {
                    final File file = new File(s);
                    files.add(file);
                    ids.add("0");
                }

                UploadImageAdapter_1 adapter = new UploadImageAdapter_1(AddPageActivity.this, files, ids, ivPage);
                rcImgPost.setAdapter(adapter);
            }
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI, moves to the first row and returns that
     * column as a filesystem path. The cursor comes from managedQuery, so the activity manages it.
     */
    public String getRealPathFromURI_1(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Posts the text map and image files to PAGE_ADD. The server message is shown whatever the
     * status. Only status "1" stores the returned Page_Id through SharedPrefs and leaves the
     * screen. Parse errors are only printed, and the screen stays open.
     */
    private void addPage(final HashMap<String, String> hashMap, final HashMap<String, File> fileHashMap) {

        new AsyncTaskImage(AddPageActivity.this, Services.PAGE_ADD, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("Status");
                    String message = jsonObject.getString("Message");

                    Toast.makeText(AddPageActivity.this, message, Toast.LENGTH_LONG).show();

                    if (status.equals("1")) {
                        String page_id = jsonObject.getString("Page_Id");
                        new SharedPrefs(AddPageActivity.this).setPG_ID(page_id);
                        onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, fileHashMap, hashMap);
    }

    /**
     * Same flow as addPage, but against PAGE_UPDATE, and nothing is stored on success.
     */
    private void updatePage(final HashMap<String, String> hashMap, final HashMap<String, File> fileHashMap) {

        new AsyncTaskImage(AddPageActivity.this, Services.PAGE_UPDATE, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("Status");
                    String message = jsonObject.getString("Message");

                    Toast.makeText(AddPageActivity.this, message, Toast.LENGTH_LONG).show();

                    if (status.equals("1")) {
                        onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, fileHashMap, hashMap);
    }

    /**
     * Sends Accesskey, Page_Id and User_Id with no files, using the AsyncTaskImage form that takes
     * only the text map. Status "1" fills the form, and any other status shows the server message.
     */
    private void getPage() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accesskey", Services.Accesskey);
        hashMap.put("Page_Id", Page_Id);
        hashMap.put("User_Id", new SharedPrefs(AddPageActivity.this).getUserId());

        new AsyncTaskImage(AddPageActivity.this, Services.PAGE, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("Status");
                    String message = jsonObject.getString("Message");

                    if (status.equals("1")) {
                        JSONObject page = jsonObject.getJSONObject("Page");

                        String title = page.getString("Page_Title");
                        String about = page.getString("Page_About");
                        String c_name = page.getString("Page_C_Name");
                        String email = page.getString("Page_C_Email");
                        String web = page.getString("Page_C_Web");
                        String mobile = page.getString("Page_C_Mobile");

                        // The keywords array becomes a list of strings for etTags.setTagList.
                        JSONArray Keywords = page.getJSONArray("Keywords");
                        ArrayList<String> strings = new ArrayList<>();
                        for (int i = 0; i < Keywords.length(); i++) {
                            strings.add(Keywords.getString(i));
                        }

                        // Keeps images picked before this answer. Every entry added here is a full
                        // image URL string, so validAll uploads none of them again.
                        if (files == null) {
                            files = new ArrayList<>();
                            ids = new ArrayList<>();
                        }

                        JSONArray Page_Images = page.getJSONArray("Page_Images");
                        for (int k = 0; k < Page_Images.length(); k++) {
                            JSONObject obj_img = Page_Images.getJSONObject(k);

                            String Page_Image_Id = obj_img.getString("Page_Image_Id");
                            String Page_Image = obj_img.getString("Page_Image");

                            // Full URL = PAGE_IMAGE_IMG prefix + the stored image name. The
                            // matching id is added at the same time so ids stays aligned with
                            // files.
                            files.add(Services.PAGE_IMAGE_IMG + Page_Image);
                            ids.add(Page_Image_Id);
                        }

                        // files.get(0) may be a File picked earlier rather than a loaded URL,
                        // because loaded images are appended after it; Glide is given whichever
                        // comes first.
                        if (files.size() != 0) {
                            Glide.with(AddPageActivity.this)
                                    .load(files.get(0))
                                    .into(ivPage);
                        }

                        UploadImageAdapter_1 adapter = new UploadImageAdapter_1(AddPageActivity.this, files, ids, ivPage);
                        rcImgPost.setAdapter(adapter);

                        etTags.setTagList(strings);
                        etDisc.setText(about);
                        etEmail.setText(email);
                        etName.setText(c_name);
                        etPostName.setText(title);
                        etWeb.setText(web);
                        etMobile.setText(mobile);
                    } else {
                        Toast.makeText(AddPageActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, hashMap);
    }
}
