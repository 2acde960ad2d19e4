/*
 * Image paths are read once at creation into imagePaths, which backs a three-column grid; each
 * tile tap adds or removes its path in selected, and that one list drives every checkbox, the
 * title count and the Done result. Both lists live on the activity and are shared with the inner
 * adapter, so the adapter holds no selection state of its own.
 */
package com.zentatia.oneconnect.MultiSelectImage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zentatia.oneconnect.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick several images of the device's MediaStore in a grid. Done returns their
 * absolute file paths, in the order they were ticked, as the string list extra "ImageList" with
 * RESULT_OK. Back returns RESULT_CANCELED.
 */
public class MultiImageActivity extends AppCompatActivity {
    RecyclerView rvImages;
    TextView tvTitle, tvEmpty;
    /**
     * Filled only by loadImages; adapter positions index straight into it, so its order is the
     * grid order.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Paths in the order they were ticked; because path is a String, remove(path) below removes by
     * value, not by index.
     */
    ArrayList<String> selected = new ArrayList<>();
    ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image);

        tvTitle = findViewById(R.id.tvTitle);
        tvEmpty = findViewById(R.id.tvEmpty);
        rvImages = findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter is attached before loadImages so that its notifyDataSetChanged reaches a
        // grid that is already wired.
        adapter = new ImageAdapter(this);
        rvImages.setAdapter(adapter);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked the screen stays open and no result is set.
                if (selected.isEmpty()) {
                    Toast.makeText(MultiImageActivity.this, "Select at least one image", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent data = new Intent();
                // The extra gets a new list, so it does not share the selected instance.
                data.putStringArrayListExtra("ImageList", new ArrayList<>(selected));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // The MediaStore query runs synchronously here on the main thread, before the activity is
        // first drawn.
        loadImages();
    }

    /**
     * The device's images, newest first. Rows whose file is gone (an aborted camera shot leaves an
     * empty MediaStore row) are skipped.
     */
    private void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves imagePaths empty, which shows tvEmpty below.
        if (cursor != null) {
            try {
                // getColumnIndexOrThrow throws when DATA is missing; the finally still closes the
                // cursor.
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(index);
                    // Null paths and paths that are not regular files are dropped, so the grid
                    // shows only files Glide can open.
                    if (path != null && new File(path).isFile()) {
                        imagePaths.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Empty state is decided after the whole cursor is read.
        tvEmpty.setVisibility(imagePaths.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        // For example, three ticked paths show "3 selected"; none shows "Select images".
        tvTitle.setText(selected.isEmpty() ? "Select images" : selected.size() + " selected");
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
        Context context;

        ImageAdapter(Context context) {
            this.context = context;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivImage;
            CheckBox cbSelect;

            MyViewHolder(View v) {
                super(v);
                ivImage = v.findViewById(R.id.ivImage);
                cbSelect = v.findViewById(R.id.cbSelect);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.multi_image_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            final String path = imagePaths.get(position);
            Glide.with(context).load(new File(path)).into(holder.ivImage);
            // Holders are recycled, so the tick is reset from selected on every bind; otherwise a
            // reused tile would keep the previous row's state.
            holder.cbSelect.setChecked(selected.contains(path));
            // A tap anywhere on the tile toggles it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // A new listener is set on each bind so it captures this row's path, not the one
                // the holder showed before.
                @Override
                public void onClick(View v) {
                    if (selected.contains(path)) {
                        selected.remove(path);
                    } else {
                        selected.add(path);
                    }
                    // The box is set from the list rather than flipped, so it always agrees with
                    // selected.
                    holder.cbSelect.setChecked(selected.contains(path));
                    showCount();
                }
            });
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }
    }
}
