/*
 * Shows a row of images taken from files, each loaded by Glide, while idList holds the matching id
 * at the same index. When ivPage is given, tapping a thumbnail loads that same item into it. The
 * clear button removes a File entry from both lists at once. Any other entry is first deleted on
 * the server, through PAGE_IMG_DEL when ivPage is set or DEL_POST_IMG when not, and is removed
 * locally only when the JSON reply has Status "1".
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentatia.oneconnect.AsyncTask.AsyncTaskImage;
import com.zentatia.oneconnect.AsyncTask.MultiPartRequest;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadImageAdapter_1 extends RecyclerView.Adapter<UploadImageAdapter_1.MyViewHolder> {

    Context context;
    /**
     * Holds File objects or other values Glide can load; idList must stay the same length and
     * order, because removals index both lists.
     */
    ArrayList<Object> files;
    ArrayList<String> idList;
    ImageView ivPage;

    public UploadImageAdapter_1(Context context, ArrayList<Object> files, ArrayList<String> idList, ImageView ivPage) {
        this.context = context;
        this.files = files;
        this.idList = idList;
        this.ivPage = ivPage;
    }

    /**
     * Without ivPage, thumbnails get no click preview and server deletes use the post-image
     * endpoint.
     */
    public UploadImageAdapter_1(Context context, ArrayList<Object> files, ArrayList<String> idList) {
        this.context = context;
        this.files = files;
        this.idList = idList;
        this.ivPage = null;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivExtra;
        FrameLayout layoutImage;
        LinearLayout layoutClearImg;


        public MyViewHolder(View v) {
            super(v);
            ivExtra = v.findViewById(R.id.ivExtra);
            layoutImage = v.findViewById(R.id.layoutImage);
            layoutClearImg = v.findViewById(R.id.layoutClearImg);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.image_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        // Glide.with(context) ties the load to that context's lifecycle, and each entry is passed
        // as-is, whether it is a File or another model.
        Glide.with(context).load(files.get(position)).into(holder.ivExtra);

        if (ivPage != null) {
            holder.ivExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Glide.with(context).load(files.get(position)).into(ivPage);
                }
            });

        }

        holder.layoutClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Local files are dropped directly; already uploaded images are deleted on the server first
                if (files.get(position) instanceof File){
                    // Removing the same index from both lists keeps them paired;
                    // notifyDataSetChanged rebinds every row, so each listener picks up its row's
                    // new position.
                    files.remove(position);
                    idList.remove(position);
                    notifyDataSetChanged();
                }else {
                    if (ivPage != null) {
                        delPageImg(position);

                    }else {
                        delPostImg(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    private void delPageImg(final int pos) {

        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        // pos is read only here, to take the id before the request is sent.
        map.put("Page_Image_Id", idList.get(pos));
        map.put("User_Id", new SharedPrefs(context).getUserId());

        new AsyncTaskImage(context, Services.PAGE_IMG_DEL, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res", response);

                try {

                    JSONObject obj = new JSONObject(response);
                    // A reply that is not JSON, or that has no Status, throws and is caught below,
                    // so the image stays in the lists.
                    if (obj.getString("Status").equals("1")) {

                        // Looked up again by id, as rows may have gone since the request was sent.
                        int index = idList.indexOf(map.get("Page_Image_Id"));
                        // If the id is no longer in idList, indexOf returns -1 and remove throws.
                        // The catch below absorbs it and leaves both lists as they were.
                        idList.remove(index);
                        files.remove(index);
                        notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    // Failures are only printed; the lists and the view are left unchanged.
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Same flow as delPageImg, but it sends the id under Image_Id to DEL_POST_IMG; it is used when
     * the adapter has no ivPage.
     */
    private void delPostImg(final int pos) {

        HashMap<String, String> map = new HashMap<>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Image_Id", idList.get(pos));
        map.put("User_Id", new SharedPrefs(context).getUserId());

        new AsyncTaskImage(context, Services.DEL_POST_IMG, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                Log.e("res", response);

                try {

                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("Status").equals("1")) {

                        // Both lists drop the image's current index so they stay paired.
                        int index = idList.indexOf(map.get("Image_Id"));
                        idList.remove(index);
                        files.remove(index);
                        notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }
}
