package com.zentatia.oneconnect.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows images loaded by Glide from the strings in imageUrls, each with a clear button. imageUrls and
 * Image_Ids are parallel and must have equal length. Both are the caller's lists, stored without
 * copying, so removals here change them for the caller too.
 */
public class ExistingImageAdapter extends RecyclerView.Adapter<ExistingImageAdapter.MyViewHolder> {
    Context context;
    ArrayList<String> imageUrls;
    ArrayList<String> Image_Ids;

    HashMap<String, String> postData;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivExtra;
        FrameLayout layoutImage;
        LinearLayout layoutClearImg;

        public MyViewHolder(View view) {
            super(view);
            ivExtra = view.findViewById(R.id.ivExtra);
            layoutImage = view.findViewById(R.id.layoutImage);
            layoutClearImg = view.findViewById(R.id.layoutClearImg);
        }
    }


    public ExistingImageAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> Image_Ids) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.Image_Ids = Image_Ids;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Glide.with(context)
                .load(imageUrls.get(position))
                .into(holder.ivExtra);

        holder.layoutClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImage(Image_Ids.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    /**
     * The server deletes first; the local lists change only when the reply Status is "1". The
     * image's current index is removed from both lists to keep them aligned. notifyDataSetChanged
     * then rebinds every row so click listeners capture the shifted positions. A JSON parse
     * failure is printed and shows no toast.
     */
    public void deleteImage(String Image_Id, final int position) {
        postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Image_Id", Image_Id);

        new MyAsyncTaskPost(context, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("Status").equals("1")) {
                        // Looked up again by id, as an earlier removal may have shifted the lists.
                        imageUrls.remove(Image_Ids.indexOf(Image_Id));
                        Image_Ids.remove(Image_Id);
                        notifyDataSetChanged();
                        Toast.makeText(context, "Image removed", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.AsynError), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Services.DELETE_POST_IMAGE, postData).execute();
    }
}
