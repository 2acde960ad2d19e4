/*
 * Loads the conversation on open and again after every accepted send, and replaces the whole list
 * each time instead of appending. The attach button, the preview tap and a successful send are the
 * only places that set or clear imageFile, which sendMessage reads. A rejected or unreadable send
 * leaves the typed text and the picked image in place.
 */
package com.zentatia.oneconnect;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.ChatAdapter;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversation between the user and the e-shop user in the extra "to_id" (from a chat:<id> link).
 * CHAT_LIST fills ChatAdapter, oldest first; a message (text, an optional image, or both) goes
 * through CHAT_SEND and the conversation is loaded again, so it shows on the sent side.
 */
public class ChatActivity extends AppCompatActivity {

    RecyclerView rvChat;
    EditText edtMessage;
    ImageView ivPreview;
    String to_id;

    /**
     * Request code that onActivityResult uses to recognise the gallery result.
     */
    int PICK_IMAGE = 1;
    /** The picked image to send with the next message; null when none. */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        to_id = getIntent().getStringExtra("to_id");
        // A missing extra becomes "", and the requests are still sent with that To_Id.
        if (to_id == null) {
            to_id = "";
        }

        rvChat = findViewById(R.id.rvChat);
        edtMessage = findViewById(R.id.edtMessage);
        ivPreview = findViewById(R.id.ivPreview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        rvChat.setLayoutManager(layoutManager);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ivAttach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        // A tap on the preview drops the picked image.
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageFile = null;
                ivPreview.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.ivSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // The first load. Later loads happen only after a successful send.
        getChat();
    }

    public void getChat() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        postData.put("To_Id", to_id);
        new MyAsyncTaskPost(this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Any other status leaves whatever adapter is already showing.
                    if (object.getString("Status").equals("1")) {
                        JSONArray array = object.getJSONArray("Chat");
                        List<HashMap<String, String>> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // Each message is copied into a map with these four keys, and the list
                            // passed to ChatAdapter keeps the server's order.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("From_Id", item.getString("From_Id"));
                            map.put("Message", item.getString("Message"));
                            map.put("Image", item.getString("Image"));
                            map.put("Time", item.getString("Time"));
                            list.add(map);
                        }
                        // A fresh adapter on every load replaces the list shown before.
                        rvChat.setAdapter(new ChatAdapter(ChatActivity.this, list));
                        // An empty conversation has no last position, so the scroll is skipped.
                        if (list.size() != 0) {
                            rvChat.scrollToPosition(list.size() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Services.CHAT_LIST, postData, false).execute();
    }

    /** Text, an image or both; with neither nothing is sent. */
    private void sendMessage() {
        String message = edtMessage.getText().toString().trim();
        // A message with only an image is still sent, with Message "".
        if (message.equals("") && imageFile == null) {
            Toast.makeText(this, "Please type a message", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("User_Id", new SharedPrefs(this).getUserId());
        postData.put("To_Id", to_id);
        postData.put("Message", message);
        HashMap<String, File> files = new HashMap<>();
        if (imageFile != null) {
            files.put("Image", imageFile);
        }
        new AsyncTaskImage(this, Services.CHAT_SEND, new MultiPartRequest() {
            @Override
            public void myResponseMethod(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("Status").equals("1")) {
                        // The input and the image are cleared only after the server accepts the
                        // message, so a failed send can be retried as it is.
                        edtMessage.setText("");
                        imageFile = null;
                        ivPreview.setVisibility(View.GONE);
                        getChat();
                    } else {
                        Toast.makeText(ChatActivity.this, object.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, files, postData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new pick replaces any earlier one. Results without a content Uri are ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = FilePath.getPath(this, data.getData());
            // A Uri that can't be turned into a path is dropped without a message, and the earlier
            // image stays.
            if (path != null) {
                imageFile = new File(path);
                ivPreview.setVisibility(View.VISIBLE);
                Glide.with(this).load(imageFile).into(ivPreview);
            }
        }
    }
}
