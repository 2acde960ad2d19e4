/*
 * Sends string fields to a URL with Ion, can show a progress dialog while the request runs, and
 * passes the response string to a MyAsyncInterface callback. The constructors create the dialog
 * and show it when asked. execute then checks connectivity and either calls sendData, or closes
 * the dialog and shows a non-cancelable popup that retries on a tap. sendData sends a multipart
 * POST when the map has entries and a GET otherwise. Each request callback closes the dialog in
 * finally.
 */
package com.zentatia.oneconnect.AsyncTask;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.async.http.body.StringPart;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAsyncTaskPost {
    Context context;
    String url;
    HashMap<String, String> postData;
    MyAsyncInterface myAsyncInterface;
    ProgressDialog progressDialog ;

    /**
     * Same as the full constructor with isPrgDialog true, so the progress dialog is shown.
     */
    public MyAsyncTaskPost(Context context, MyAsyncInterface myAsyncInterface, String url, HashMap<String, String> postData) {
       this(context , myAsyncInterface , url , postData , true) ;
    }

    /**
     * The dialog is created even when isPrgDialog is false, so the later dismiss calls always have
     * an object to act on.
     */
    public MyAsyncTaskPost(Context context, MyAsyncInterface myAsyncInterface, String url, HashMap<String, String> postData, boolean isPrgDialog) {

        this.context = context;
        this.myAsyncInterface = myAsyncInterface;
        this.url = url;
        this.postData = postData;
        this.progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading.....");
        // The if has no braces and governs the whole try/catch. An exception from show is printed,
        // and the object is still built and can be executed.
        if(isPrgDialog)
        try {
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @SuppressLint("SetTextI18n")
    private void showPopup() {
        // Closes the progress dialog while no request runs. A retry from the popup does not show
        // it again.
        progressDialog.dismiss();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popup = inflater.inflate(R.layout.popup_not_network, null);
        // Creating the dialog
        final Dialog networkDialog = new Dialog(context) ;

        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so it closes only when a tap on ivRef finds a connection.
        networkDialog.setCancelable(false);
        networkDialog.setContentView(popup);

        TextView head = (TextView) popup.findViewById(R.id.tvHead);
        head.setText("Notwork connectivity issue...");

        View ivRef = popup.findViewById(R.id.ivRef);
        ivRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Services.isConnectingToInternet(context)) {
                    networkDialog.dismiss();
                    sendData();

                }
                else{
                    Toast.makeText(context , "Please check your internet connection" ,  Toast.LENGTH_LONG).show();
                }


            }
        });

        networkDialog.show();

    }

    public void execute() {
        if (Services.isConnectingToInternet(context)) {
            sendData();
        } else {
            // Internet is not connecting
            showPopup();
        }
    }

    /**
     * Private, so it runs only from execute or the popup's tap handler, and both check
     * connectivity first.
     */
    private void sendData() {
        List<Part> partList = new ArrayList<Part>();
        if (postData.size() != 0) {
            for (String key : postData.keySet()) {
                // Every entry becomes a string part, null values included. For example, {"a":"1"}
                // gives one part named a.
                partList.add(new StringPart(key, postData.get(key)));
            }
        }
        if(partList.size() != 0){
            Ion.with(context)
                    .load("POST", url)
                    .addMultipartParts(partList)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // If the callback throws, it is called again with an empty string.
                            // finally closes the dialog after either call, even if the second call
                            // throws.
                            try {

                                myAsyncInterface.MyAsyncInterfaceMethod(result);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                myAsyncInterface.MyAsyncInterfaceMethod("");

                            }finally {
                                progressDialog.dismiss();
                            }

                        }
                    });
        }
        else {
            Ion.with(context)
                    .load("GET" , url)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            try {

                                myAsyncInterface.MyAsyncInterfaceMethod(result);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                myAsyncInterface.MyAsyncInterfaceMethod("");

                            }finally {
                                progressDialog.dismiss();
                            }

                        }
                    });
        }
    }
}
