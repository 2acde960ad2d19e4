/*
 * Lets the user compose a new post or edit an existing one, with a title, a description and one
 * attachment kind: none, a video id, images or a PDF. onCreate reads Page_Id and Post_Id from the
 * launching intent and wires four radio buttons that keep Post_Type and the visible attachment
 * panel in step. The save handler validates the form, then calls createPost or updatePost, or
 * calls checkID first for video posts. Camera and picker results come back through
 * onActivityResult and fill the parallel files and ids lists that the image adapter shows. For an
 * existing post id, getPost fills the form from the server and puts URL strings into files next to
 * local File objects, and updatePost tells the two apart by type.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.UploadImageAdapter_1;
import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTask;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.ButtonView;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.FilePath;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MultiSelectImage.MultiImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPostActivity extends AppCompatActivity {
    EditText etPostName, etDisc, etVideoID;
    TextView tvPostCategory, tvTitle, tvPostMsg;
    /**
     * Post_Title, Description, VideoURL and PDFName are filled from the form in the save handler.
     * Page_Id "0" means the category forum rather than a page. POST_ID "" or "0" means a new post,
     * and any other value is the id of the post being edited.
     */
    String Post_Title, Description, VideoURL, Page_Id, PDFName, POST_ID;
    ImageView ivBack, ivCancelPDF;

    RecyclerView rcImgPost;
    LinearLayout layoutUploadImg, layoutUploadPDF, layoutUploadVideo;
    LinearLayout layoutImgPost, layoutPDFPost, layoutVideoPost;

    TextView tvPDFFileName;

    RadioGroup rdGroup;
    RadioButton rbNone, rbVideo, rbImage, rbPDF;
    /**
     * One of "None", "Image", "PDF" or "Video". It is set by the radio listeners and by getPost,
     * and sent as the Post_Type field.
     */
    String Post_Type = "None";
    boolean isvalid = false;
    HashMap<String, String> postData;
    ButtonView btnSave;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    int REQUEST_CAMERA = 0, PICK_IMAGE_MULTIPLE = 2, PICK_PDF = 1212;
    /**
     * MediaStore row that the camera writes the photo into. It is kept across recreation through
     * onSaveInstanceState.
     */
    Uri imageUri;

    /**
     * Holds a File for each locally picked image and a String URL for each image loaded by
     * getPost. ids runs in parallel: "0" for a new local image and the server Image_Id for an
     * existing one, so index i of both lists describes the same image.
     */
    ArrayList<Object> files;
    ArrayList<String> ids;
    /**
     * Multipart file parts for createPost, keyed "Post_Image[n]" or "Pdf_File".
     */
    HashMap<String, File> map;
    /**
     * The chosen PDF, set in onActivityResult and uploaded by createPost or updatePost.
     */
    File myFile;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        // the camera result may reach a recreated screen
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }


        Log.e("cat_id", new SharedPrefs(this).getCat_Id());
        // Both extras are later compared with equals without a null check, so callers must supply
        // Page_Id and Post_Id.
        Page_Id = getIntent().getStringExtra("Page_Id");
        POST_ID = getIntent().getStringExtra("Post_Id");

        etPostName = (EditText) findViewById(R.id.etPostName);
        etDisc = (EditText) findViewById(R.id.etDisc);
        etVideoID = (EditText) findViewById(R.id.etVideoID);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvPostCategory = (TextView) findViewById(R.id.tvPostCategory);
        tvPDFFileName = findViewById(R.id.tvPDFFileName);
        ivCancelPDF = findViewById(R.id.ivCancelPDF);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rdGroup = (RadioGroup) findViewById(R.id.rdGroup);
        rbNone = (RadioButton) findViewById(R.id.rbNone);
        rbVideo = (RadioButton) findViewById(R.id.rbVideo);
        rbImage = (RadioButton) findViewById(R.id.rbImage);
        rbPDF = (RadioButton) findViewById(R.id.rbPDF);
        layoutImgPost = (LinearLayout) findViewById(R.id.layoutImgPost);
        layoutPDFPost = (LinearLayout) findViewById(R.id.layoutPDFPost);
        layoutVideoPost = (LinearLayout) findViewById(R.id.layoutVideoPost);
        layoutUploadImg = (LinearLayout) findViewById(R.id.layoutUploadImg);
        layoutUploadPDF = findViewById(R.id.layoutUploadPDF);
        layoutUploadVideo = findViewById(R.id.layoutUploadVideo);
        btnSave = (ButtonView) findViewById(R.id.btnSave);
        tvPostMsg = (TextView) findViewById(R.id.tvPostMsg);

        // Category-forum posts take their title from the stored category name and show the message
        // card that getData fills. Page posts use the Page_Name extra instead.
        if (Page_Id.equals("0")) {
            tvTitle.setText("Create post in " + new SharedPrefs(this).getCat_Name() + " forum");
            findViewById(R.id.cardMsg).setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText("Create post in " + getIntent().getStringExtra("Page_Name"));
            findViewById(R.id.cardMsg).setVisibility(View.GONE);
        }
        tvPostCategory.setText(new SharedPrefs(this).getCat_Name());

        rcImgPost = (RecyclerView) findViewById(R.id.rcImgPost);
        rcImgPost.setHasFixedSize(true);
        rcImgPost.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        files = new ArrayList<>();
        ids = new ArrayList<>();

        // All three attachment panels start hidden, and a radio listener reveals one of them.
        layoutImgPost.setVisibility(View.GONE);
        layoutPDFPost.setVisibility(View.GONE);
        layoutVideoPost.setVisibility(View.GONE);
        // PDFName is refreshed only here and in the save handler, and the label-tap download
        // builds its URL from it.
        PDFName = tvPDFFileName.getText().toString().trim();


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each radio listener acts only when its button becomes checked. It unchecks the other
        // three, shows its own panel and sets Post_Type. The unchecks fire the other listeners
        // with isChecked false, which do nothing, so the calls cannot recurse.
        rbNone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbImage.setChecked(false);
                    rbPDF.setChecked(false);
                    rbVideo.setChecked(false);
                    layoutImgPost.setVisibility(View.GONE);
                    layoutPDFPost.setVisibility(View.GONE);
                    layoutVideoPost.setVisibility(View.GONE);
                    Post_Type = "None";
                }
            }
        });

        rbImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbNone.setChecked(false);
                    rbPDF.setChecked(false);
                    rbVideo.setChecked(false);
                    layoutImgPost.setVisibility(View.VISIBLE);
                    layoutPDFPost.setVisibility(View.GONE);
                    layoutVideoPost.setVisibility(View.GONE);
                    Post_Type = "Image";
                }
            }
        });

        rbPDF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbImage.setChecked(false);
                    rbNone.setChecked(false);
                    rbVideo.setChecked(false);
                    layoutImgPost.setVisibility(View.GONE);
                    layoutPDFPost.setVisibility(View.VISIBLE);
                    layoutVideoPost.setVisibility(View.GONE);
                    Post_Type = "PDF";
                }
            }
        });

        rbVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbImage.setChecked(false);
                    rbPDF.setChecked(false);
                    rbNone.setChecked(false);
                    layoutImgPost.setVisibility(View.GONE);
                    layoutPDFPost.setVisibility(View.GONE);
                    layoutVideoPost.setVisibility(View.VISIBLE);
                    Post_Type = "Video";
                }
            }
        });
        // Opens the camera-or-gallery dialog; results arrive as REQUEST_CAMERA or
        // PICK_IMAGE_MULTIPLE.
        layoutUploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        layoutUploadPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pick a PDF document
                Intent intent = new Intent();
                // GET_CONTENT filtered to the PDF MIME type; the chosen document returns under
                // PICK_PDF.
                intent.setType("application/pdf");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Pdf"), PICK_PDF);
            }
        });
        layoutUploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        ivCancelPDF.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Resetting the label to "PDF Viewer" is what makes the save check treat the PDF
                // as unselected, because that check compares the label text and not myFile.
                myFile = new File("");
                tvPDFFileName.setText("PDF Viewer");
            }
        });

        tvPDFFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                file_download(Services.POST_PDF + PDFName.replaceAll(" ", "%20"));
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every input is re-read and trimmed at tap time, so edits made after getPost
                // filled the form are picked up.
                Post_Title = etPostName.getText().toString().trim();
                Description = etDisc.getText().toString().trim();
                VideoURL = etVideoID.getText().toString().trim();
                PDFName = tvPDFFileName.getText().toString().trim();

                // Title and description are both required. Per-type checks then run in order:
                // Video needs an id, PDF needs a label other than the placeholder, and Image needs
                // at least one entry in files. For example, Post_Type "Image" with an empty files
                // list stops at the image toast.
                if (!Post_Title.equals("") && !Description.equals("")) {
                    if (Post_Type.equals("Video") && VideoURL.isEmpty()) {
                        Toast.makeText(NewPostActivity.this, "Add Video ID or change Type to None ", Toast.LENGTH_LONG).show();
                    } else if (Post_Type.equals("PDF") && PDFName.equals("PDF Viewer")) {
                        Toast.makeText(NewPostActivity.this, "Select PDF file or change Type to None ", Toast.LENGTH_LONG).show();
                    } else if (Post_Type.equals("Image") && files.size() == 0) {
                        Toast.makeText(NewPostActivity.this, "Select Image or change Type to None ", Toast.LENGTH_LONG).show();
                    } else if (Post_Type.equals("Video")) {
                        checkID(Post_Type, Post_Title, Description, VideoURL);
                    } else {
                        // Same create-or-update rule as checkID: "" or "0" creates a post, and any
                        // other id updates that post.
                        if (POST_ID.equals("") || POST_ID.equals("0")) {
                            createPost(Post_Type, Post_Title, Description, VideoURL);
                        } else {
                            updatePost();
                        }
                    }
                } else {
                    Toast.makeText(NewPostActivity.this, getResources().getString(R.string.RegBlankFields), Toast.LENGTH_LONG).show();
                }
            }
        });

        closeKeyboard();

        // The forum message is fetched only for category-forum posts, the only case where its card
        // is visible.
        if (Page_Id.equals("0")) {
            getData();
        }
        // A Post_Id other than "0" switches the screen to edit mode and loads the post into the
        // form.
        if (!POST_ID.equals("0")) {
            tvTitle.setText("Edit Post");
            getPost();
        }
    }


    /**
     * Hides the keyboard that is showing now through the window token of any attached view. The
     * soft-input mode also keeps it hidden when the window regains focus.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tvPDFFileName.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Parses the string as a Uri and queries the content resolver. If no cursor comes back, it
     * returns the Uri's path. Otherwise it returns the DATA column of the first row.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Shrinks the photo to fit within 612x816 while keeping its aspect ratio, applies the EXIF
     * rotation to the pixels, and overwrites the file at imagePath as a quality-80 JPEG. It
     * returns imagePath unchanged.
     */
    public String compressImage(String imagePath) {

        String filePath = getRealPathFromURI(imagePath);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so bmp is
        // null at this point.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        Log.e("actual height_width", actualHeight + ":" + actualWidth);

        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        // Comparing the width/height ratio with 612/816 = 0.75 decides which side limits the
        // result.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Taller than 3:4: the height is clamped to 816 and the width scales with it. For
            // example, 1000x2000 has ratio 0.5, the factor is 816/2000 = 0.408, and the result is
            // 408x816.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        // options still hold the original bounds here, which is what calculateInSampleSize needs
        // in order to compare them with the target size.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the real decode, outWidth and outHeight report the subsampled size, so these
        // ratios stretch the decoded bitmap onto the exact target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // The bitmap is drawn centred on the target's midpoint and scaled about that same point.
        // Its left edge therefore lands at middleX - ratioX*w/2 = 0, and the image fills
        // scaledBitmap edge to edge.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // Orientation is read from the original file before it is overwritten below. Any value
            // other than 90, 180 or 270 leaves the identity matrix, so no rotation is applied.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // The rotated copy swaps width and height for 90 and 270, e.g. 612x459 becomes
            // 459x612. The saved image therefore displays upright without depending on EXIF.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;

        try {
            // Writes back to the same path, so the original capture is replaced by the compressed
            // version.
            out = new FileOutputStream(imagePath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until the
     * subsampled pixel count is at most twice the target's. For 4000x3000 onto 612x459 both ratios
     * round to 7. 12,000,000/49 ≈ 244,898 is under the cap of 561,816, so 7 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Keeps imageUri so a camera result delivered to a recreated activity can still find the
     * photo; onCreate restores it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only RESULT_OK is handled, so a cancelled pick leaves files, ids and myFile as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {

                // The camera photo is resolved to its file path and compressed in place. If
                // compression throws, the uncompressed file is still added.
                String path = getRealPathFromURI_1(imageUri);

                File file = new File(path);
                try {
                    String compressedImagePath = compressImage(path);
                    file = new File(compressedImagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("imageURI__path____", "" + imageUri);

                Log.e("G_list", "" + files);
                // The lists are rebuilt only when ids is null; otherwise new images are appended
                // after the existing ones.
                if (ids == null) {
                    ids = new ArrayList<>();
                    files = new ArrayList<>();
                }
                // The new image gets id "0", marking it as a local file. A fresh adapter over the
                // whole list replaces the old one each time.
                files.add(file);
                ids.add("0");
                UploadImageAdapter_1 adapter = new UploadImageAdapter_1(this, files, ids);
                rcImgPost.setAdapter(adapter);
                Log.e("file_size", Integer.parseInt(String.valueOf(file.length() / 1024L)) + "_");
            } else if (requestCode == PICK_IMAGE_MULTIPLE) {
                // The multi-picker returns file paths under "ImageList". Each path becomes a File
                // with id "0" and is added without compression.
                ArrayList<String> imagesPathList = data.getStringArrayListExtra("ImageList");
                if (ids == null) {
                    ids = new ArrayList<>();
                    files = new ArrayList<>();
                }
                for (String path : imagesPathList) {
                    files.add(new File(path));
                    ids.add("0");
                }

                UploadImageAdapter_1 adapter = new UploadImageAdapter_1(this, files, ids);
                rcImgPost.setAdapter(adapter);
            } else if (requestCode == PICK_PDF) {
                Uri uri = data.getData();
                String uriString = uri.toString();
                String path = FilePath.getPath(this, uri);

                // The path from FilePath.getPath becomes myFile, the file uploaded as Pdf_File.
                myFile = new File(path);
                String displayName = null;
                // Content URIs take their display name from the provider's DISPLAY_NAME column,
                // and file URIs take the file's own name. Any other scheme leaves displayName null
                // and the label empty.
                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = this.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (uriString.startsWith("file://")) {
                    displayName = myFile.getName();
                }
                tvPDFFileName.setText(displayName);
                // Switches the side icon to the cancel image and enables it so the user can clear
                // the choice.
                ivCancelPDF.setImageResource(R.drawable.cancel);
                ivCancelPDF.setEnabled(true);
            }
        }
    }

    /**
     * Uses an activity-managed cursor to read the DATA column for the camera's MediaStore URI.
     * getColumnIndexOrThrow throws if the provider lacks that column.
     */
    public String getRealPathFromURI_1(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    /**
     * Text fields go into postData and files go into map. Both are sent as one multipart request
     * to ADD_POST.
     */
    public void createPost(String Post_Type, String Post_Title, String Description, String VideoURL) {
        postData = new HashMap<>();
        map = new HashMap<>();

        postData.put("Accesskey", Services.Accesskey);
        postData.put("Category_Id", new SharedPrefs(this).getCat_Id());
        postData.put("Post_Type", Post_Type);
        postData.put("Editor_Id", new SharedPrefs(this).getUserId());
        postData.put("Post_Title", Post_Title);
        postData.put("Description", Description);
        // Category-forum posts (Page_Id "0") are sent with Post_Status "2", and page posts with
        // "1".
        postData.put("Post_Status", Page_Id.equals("0") ? "2" : "1");
        postData.put("Page_Id", Page_Id);

        // Each branch supplies Video_Url, Pdf_File and Post_Image, as text or as a file part, so
        // the server receives every key in one form or the other.
        switch (Post_Type) {
            case "Image":
                postData.put("Video_Url", VideoURL);
                postData.put("Pdf_File", "");

                Log.e("size", files.size() + "_");
                for (int in = 0; in < files.size(); in++) {
                    // The cast expects each entry to be a local File, the form added by
                    // onActivityResult. Parts are numbered from 0 in list order.
                    map.put("Post_Image[" + in + "]", (File) files.get(in));
                }
                break;

            case "PDF":
                postData.put("Video_Url", VideoURL);
                map.put("Pdf_File", myFile);
                postData.put("Post_Image", "");
                break;

            case "Video":
                postData.put("Video_Url", VideoURL);
                postData.put("Pdf_File", "");
                postData.put("Post_Image", "");
                break;

            default:
                postData.put("Video_Url", "");
                postData.put("Pdf_File", "");
                postData.put("Post_Image", "");
                break;
        }

        Log.e("postdata", postData.toString() + map.toString());
        new AsyncTaskImage(NewPostActivity.this, Services.ADD_POST, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("resp", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("Status");
                    String Message = jsonObject.getString("Message");
                    Toast.makeText(NewPostActivity.this, Message, Toast.LENGTH_LONG).show();
                    // Status "1" means success: MainActivity restarts in a cleared task, so Back
                    // cannot return to the form. Any other status leaves the form open with the
                    // server's message shown.
                    if (Status.equals("1")) {
                        Intent intent = new Intent(NewPostActivity.this, MainActivity.class);
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map, postData);
    }

    /**
     * Fetches the message text for the current category and shows it in the card that onCreate
     * made visible for forum posts.
     */
    public void getData() {

        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Category_Id", new SharedPrefs(this).getCat_Id());

        new MyAsyncTaskPost(NewPostActivity.this, new MyAsyncInterface() {

            @Override
            public void MyAsyncInterfaceMethod(String response) {
                Log.e("msg", response + "_");
                Log.e("msg", response + "_");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Message = jsonObject.getString("Message");

                    tvPostMsg.setText(Message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Services.MSG, map, false).execute();
    }

    /**
     * Sends VideoURL to the YOUTUBE_ID service. Only the literal response "Not Found" rejects the
     * id; any other response counts as valid and continues to create or update. The parameters are
     * final because the callback uses them.
     */
    public void checkID(final String Post_Type, final String Post_Title, final String Description, final String VideoURL) {
        new MyAsyncTask(this, new MyAsyncInterface() {

            @Override
            public void MyAsyncInterfaceMethod(String response) {


                if (response.equals("Not Found")) {
                    Toast.makeText(NewPostActivity.this, "Your Youtube Id Is Incorrect", Toast.LENGTH_LONG).show();
                    isvalid = false;
                } else {
                    isvalid = true;
                    if (POST_ID.equals("") || POST_ID.equals("0")) {
                        createPost(Post_Type, Post_Title, Description, VideoURL);
                    } else {
                        updatePost();
                    }
                }

            }
        }, Services.YOUTUBE_ID + VideoURL).execute();
    }

    private void file_download(String url) {
        if (url.startsWith("http://")) {
            File direct = new File(Environment.getExternalStorageDirectory() + "/IVYAdmin");

            if (!direct.exists()) {
                direct.mkdirs();
            }
            // Queues the download over Wi-Fi or mobile data but not while roaming. It saves under
            // the public /IVYAdmin folder, named after the last path segment of the URL, e.g.
            // "My%20Notes.pdf".
            DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(
                    downloadUri);
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("IVYAdmin")
                    .setDescription("PDF Downloading....")
                    .setDestinationInExternalPublicDir("/IVYAdmin", new File(url).getName());

            mgr.enqueue(request);
            // The icon changes once the request is queued, not when the download completes.
            ivCancelPDF.setImageResource(R.drawable.ic_cmplt);
            Toast.makeText(NewPostActivity.this, "Pdf Downloading...", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(NewPostActivity.this, "Unable to download", Toast.LENGTH_LONG).show();
        }

    }

    private void selectImage() {
        final CharSequence[] items =
                {"Take Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(NewPostActivity.this);
        builder.setTitle("Select Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice 0 inserts an empty MediaStore image row and passes its URI as
                // EXTRA_OUTPUT, so the camera writes the full-size photo there for
                // onActivityResult to read. Choice 1 opens the in-app multi-picker.
                if (which == 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, REQUEST_CAMERA);

                } else if (which == 1) {
                    Intent intent = new Intent(NewPostActivity.this, MultiImageActivity.class);
                    startActivityForResult(intent, PICK_IMAGE_MULTIPLE);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Loads the post for POST_ID, sending the current user id, and fills the form. Many fields are
     * parsed into DataUtils, but only the title, description, video id, type and images reach the
     * screen. Any missing key throws inside the try, which leaves the form unfilled.
     */
    private void getPost() {
        final String MY_ID = new SharedPrefs(this).getUserId();

        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Post_Id", POST_ID);
        map.put("User_Id", MY_ID);

        new AsyncTaskImage(NewPostActivity.this, Services.POST_SINGLE, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res", response);

                try {
                    DataUtils dataUtils;
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject postObject = jsonObject.getJSONObject("Post");

                    // Overwrites the activity's Post_Type, which the radio click below then sets
                    // again to the same value.
                    Post_Type = postObject.getString("Post_Type");
                    String Post_Id = postObject.getString("Post_Id");
                    String Page_Title = postObject.getString("Page_Title");
                    String Page_Image = postObject.getString("Page_Image");
                    String Post_User_Id = postObject.getString("Post_User_Id");
                    String Category_Name = postObject.getString("Category_Name");
                    String Title = postObject.getString("Title");
                    String Description = postObject.getString("Description");
                    String Date = postObject.getString("Date");
                    String Likes = postObject.getString("Likes");
                    String Comments = postObject.getString("Comments");
                    String Like_Status = postObject.getString("Like_Status");
                    String Video_Url = postObject.getString("Video_Url");
                    String Views = postObject.getString("Views");
                    String Pdf_File = postObject.getString("Pdf_File");
                    String Pdf_Image = postObject.getString("Pdf_Image");
                    JSONArray Post_Image = postObject.getJSONArray("Post_Image");
                    String Meta_Title = postObject.getString("Meta_Title");
                    String Meta_Image = postObject.getString("Meta_Image");
                    String Meta_Des = postObject.getString("Meta_Des");
                    String Meta_Url = postObject.getString("Meta_Url");

                    ArrayList<String> postImage = new ArrayList<>();
                    ArrayList<String> imageIds = new ArrayList<>();

                    for (int i = 0; i < Post_Image.length(); i++) {
                        JSONObject image = Post_Image.getJSONObject(i);
                        String image_url = image.getString("Post_Image");
                        String ImageID = image.getString("Image_Id");

                        // Empty image URLs are skipped, and URL and id are added together so their
                        // indices stay matched.
                        if (!image_url.equals("")) {
                            postImage.add(image_url);
                            imageIds.add(ImageID);
                        }
                    }

                    dataUtils = new DataUtils();
                    // Poll data is read only when poll_result is a JSON object. Only the first
                    // four options are stored, and Poll_Status "N" sets giveAns to true.
                    if (postObject.get("poll_result") instanceof JSONObject) {
                        dataUtils.setPoll(true);
                        JSONObject poll_result = postObject.getJSONObject("poll_result");

                        String Poll_Status = poll_result.getString("Poll_Status");
                        String Choice_Id = poll_result.getString("Choice_Id");
                        JSONArray poll_option = poll_result.getJSONArray("Main");

                        dataUtils.setGiveAns(Poll_Status.equals("N"));
                        dataUtils.setPoll_Ans(Choice_Id);
                        dataUtils.setPoll_Size(poll_option.length());
                        for (int i = 0; i < poll_option.length(); i++) {
                            JSONObject option = poll_option.getJSONObject(i);

                            String Choice_Option = option.getString("Choice");
                            Integer total = option.getInt("Total_Choice");

                            if (i == 0) {
                                dataUtils.setPoll_Option1(Choice_Option);
                                dataUtils.setTotal_Option1(total);
                            }
                            if (i == 1) {
                                dataUtils.setPoll_Option2(Choice_Option);
                                dataUtils.setTotal_Option2(total);
                            }
                            if (i == 2) {
                                dataUtils.setPoll_Option3(Choice_Option);
                                dataUtils.setTotal_Option3(total);
                            }
                            if (i == 3) {
                                dataUtils.setPoll_Option4(Choice_Option);
                                dataUtils.setTotal_Option4(total);
                            }
                        }
                    } else {
                        dataUtils.setPoll(false);
                        dataUtils.setPoll_Size(0);
                        dataUtils.setGiveAns(false);
                        dataUtils.setPoll_Ans("0");
                    }

                    dataUtils.setPost_Id(Post_Id);
                    dataUtils.setPost_Video(Video_Url);
                    dataUtils.setPage_Title(Page_Title);
                    dataUtils.setPost_User_Id(Post_User_Id);
                    dataUtils.setPage_Images(Services.PAGE_IMAGE_IMG + Page_Image);

                    // The literal string "null" from the server is shown as "User".
                    dataUtils.setPost_Category_Name(Category_Name.equals("null") ? "User" : Category_Name);

                    dataUtils.setPost_Title(Title);
                    dataUtils.setPostImages(postImage);
                    dataUtils.setPost_Description((Description));
                    dataUtils.setPost_Date(Date);
                    dataUtils.setPost_Likes(Likes);
                    dataUtils.setPost_Comments(Comments);
                    dataUtils.setPost_Like_Status(Like_Status);
                    dataUtils.setPost_Views(Views);
                    dataUtils.setPost_PDF(Pdf_File);
                    dataUtils.setPost_PDF_IMG(Pdf_Image);
                    dataUtils.setPageInfoShow(false);
                    dataUtils.setPostEdit(Post_User_Id.equals(MY_ID));

                    HashMap<String, String> map = new HashMap<>();
                    // Meta fields are stored only when a meta title exists; otherwise the post
                    // keeps an empty map.
                    if (!Meta_Title.equals("")) {
                        map.put("title", Meta_Title);
                        map.put("desc", Meta_Des);
                        map.put("img", Meta_Image);
                        map.put("url", Meta_Url);
                    }
                    dataUtils.setPost_Meta(map);


                    // performClick checks the matching button, so its listener shows the right
                    // panel. An unrecognised type leaves the current selection unchanged.
                    switch (Post_Type) {
                        case "Image":
                            rbImage.performClick();
                            break;

                        case "PDF":
                            rbPDF.performClick();
                            break;

                        case "Video":
                            rbVideo.performClick();
                            break;

                        case "None":
                            rbNone.performClick();
                            break;
                    }

                    etPostName.setText(dataUtils.getPost_Title());
                    etDisc.setText(dataUtils.getPost_Description());
                    etVideoID.setText(dataUtils.getPost_Video());

                    // Existing images are appended as URL strings with their server ids, so the
                    // adapter shows them next to any images picked earlier.
                    if (Post_Type.equals("Image")) {
                        files.addAll(postImage);
                        ids.addAll(imageIds);

                        UploadImageAdapter_1 adapter = new UploadImageAdapter_1(NewPostActivity.this, files, ids);
                        rcImgPost.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Sends the raw edit-text values, not the trimmed ones, together with attachments for the
     * current type only, to POST_USER_UPDATE. Status "1" returns to the previous screen.
     */
    private void updatePost() {

        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Post_Id", POST_ID);
        map.put("Post_Type", Post_Type);
        map.put("Post_Title", etPostName.getText().toString());
        map.put("Description", etDisc.getText().toString());

        ArrayList<File> newFiles;
        HashMap<String, File> map_img;
        newFiles = new ArrayList<>();
        map_img = new HashMap<>();

        switch (Post_Type) {
            case "Image":
                // Only newly picked local files are uploaded; existing server images are kept as URLs
                if (files != null && files.size() != 0) {
                    for (int i = 0; i < files.size(); i++) {
                        Object item = files.get(i);
                        if (item instanceof File) {
                            newFiles.add((File) item);
                        }
                    }
                }


                // Local files are renumbered from 0 in list order. For example, files [urlA,
                // File1, urlB, File2] give Post_Image[0]=File1 and Post_Image[1]=File2.
                if (newFiles.size() != 0) {
                    for (int in = 0; in < newFiles.size(); in++) {
                        map_img.put("Post_Image[" + in + "]", newFiles.get(in));
                    }
                }
                break;

            case "PDF":
                // When no PDF was picked in this session, myFile is still null and no Pdf_File
                // part is sent.
                if (myFile != null) {
                    map_img.put("Pdf_File", myFile);
                }
                break;

            case "Video":
                // Only video posts send Video_Url on update.
                map.put("Video_Url", etVideoID.getText().toString());
                break;

            case "None":
                break;
        }


        new AsyncTaskImage(NewPostActivity.this, Services.POST_USER_UPDATE, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("resp", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("Status");
                    String Message = jsonObject.getString("Message");
                    Toast.makeText(NewPostActivity.this, Message, Toast.LENGTH_LONG).show();
                    if (Status.equals("1")) {
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map_img, map);
    }
}
