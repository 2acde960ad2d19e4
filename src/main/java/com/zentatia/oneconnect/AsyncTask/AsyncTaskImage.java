/*
 * Sends form fields and files to a URL with Ion and hands the response string to a
 * MultiPartRequest callback. Building the object shows a progress dialog and starts the work at
 * once. addMultipart checks connectivity, then either calls sendData or shows a blocking retry
 * popup. sendData builds string parts and file parts from the two maps and sends a multipart POST
 * with files, a multipart POST with fields only, or a GET. Each request callback forwards the
 * result and closes the shared progress dialog, which only the constructors show.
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
import com.koushikdutta.async.http.body.FilePart;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.async.http.body.StringPart;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AsyncTaskImage {
    private Context context ;
    private MultiPartRequest request ;
    private String url ;
    /**
     * Field names mapped to values. sendData calls size() on this map, so it must not be null.
     */
    private HashMap<String, String> postData ;
    /**
     * Part names mapped to files. Entries with a null file are left out, and sendData calls size()
     * on this map, so it must not be null.
     */
    private HashMap<String, File> postFiles ;
    /**
     * Closed by the request callback that finishes, or by showPopup when there is no connection.
     */
    private ProgressDialog progressDialog ;


    /**
     * The request is sent, or the retry popup shown, before the constructor returns, so the caller
     * needs no further call after new.
     */
    public AsyncTaskImage(Context context, String url , MultiPartRequest request , HashMap<String, File> postFiles , HashMap<String, String> postData) {
        this.context = context ;
        this.url = url ;
        this.postFiles = postFiles ;
        this.postData = postData ;
        this.request = request ;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading....");
        progressDialog.show();
        addMultipart();
    }
    // without files, only the post data is sent
    public AsyncTaskImage(Context context, String url , MultiPartRequest request , HashMap<String, String> postData){
        this.context = context ;
        this.url = url ;
        // An empty map rather than null, so sendData can call size() on it and always skips the
        // file branch.
        this.postFiles = new HashMap<>() ;
        this.postData = postData ;
        this.request = request ;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading....");
        progressDialog.show();
        addMultipart();
    }


    /**
     * Picks the request from what is present. Files, with any fields, are sent as a multipart POST,
     * fields alone as a POST, and anything else as a bodyless GET.
     */
    private void sendData() {
        List<Part> partList = new ArrayList<Part>();
        //============================ POST DATA ======================================
        if (postData.size() != 0){
            for (String key : postData.keySet()) {
                String val = postData.get(key);
                if (val != null) {
                    partList.add(new StringPart(key, val));
                }
            }
        }
        // ============================= POST Files ===================================

        List<Part> partFileList = new ArrayList<Part>();
        if (postFiles.size() != 0) {
            for (String fileName : postFiles.keySet()) {
                File filePath = postFiles.get(fileName);
                // A null file is skipped. A map like {"img": null} therefore leaves the file list
                // empty, and the request falls to the fields-only or GET branch.
                if (filePath != null)
                    partFileList.add(new FilePart(fileName, filePath));
            }
        }


        // Files take priority: any file part makes this a multipart POST, with the field parts
        // added after the file parts in the same body.
        if (partFileList.size() != 0){
            Ion.with(context)
                    .load("POST",  url)
                    .addMultipartParts(partFileList)
                    .addMultipartParts(partList)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // The result is passed on as the library delivers it, and e is not
                            // examined. If the callback throws, it is called a second time with an
                            // empty string. finally closes the progress dialog even if that second
                            // call throws too.
                            try {
                                request.myResponseMethod(result);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                request.myResponseMethod("");
                            }
                            finally {
                                progressDialog.dismiss();
                                progressDialog.cancel();

                            }
                        }
                    });

        }
        else if (partList.size() != 0) {
            Ion.with(context)
                    .load("POST",  url)
                    .addMultipartParts(partList)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            try {
                                request.myResponseMethod(result);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                request.myResponseMethod("");
                            }finally {
                                progressDialog.dismiss();
                                progressDialog.cancel();

                            }
                        }
                    });
        }else {
            // No files and no usable fields reach this branch, and the URL is fetched with GET.
            Ion.with(context)
                    .load("GET",  url)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            try {
                                request.myResponseMethod(result);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                request.myResponseMethod("");
                            }
                            finally {
                                progressDialog.dismiss();
                                progressDialog.cancel();
                            }
                        }
                    });
        }

    }

    /**
     * Public, so calling it again resends the same maps. A repeat call does not show the progress
     * dialog again.
     */
    public void addMultipart() {
        if(Services.isConnectingToInternet(context)) {
            sendData();
        }else{
            // Internet is not connecting
            showPopup();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPopup() {
        // Closes the progress dialog so it does not stay over the popup while no request is
        // running.
        progressDialog.dismiss();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popup = inflater.inflate(R.layout.popup_not_network, null);
        // Creating the dialog
        final Dialog networkDialog = new Dialog(context) ;

        // requestWindowFeature has to be called before setContentView, so the title is removed
        // first.
        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches cannot close it. The only way out is a tap on ivRef
        // once connectivity is back.
        networkDialog.setCancelable(false);
        networkDialog.setContentView(popup);

        TextView head = (TextView) popup.findViewById(R.id.tvHead);
        head.setText("Notwork connectivity issue...");

        View ivRef = popup.findViewById(R.id.ivRef);
        ivRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap. On success the popup closes and
                // sendData runs directly, without going through addMultipart. On failure the popup
                // stays open and a toast is shown.
                if(Services.isConnectingToInternet(context)) {
                    networkDialog.dismiss();
                    sendData();                }
                else{
                    Toast.makeText(context , "Please check your internet connection" ,  Toast.LENGTH_LONG).show();
                }


            }
        });

        networkDialog.show();

    }



}
