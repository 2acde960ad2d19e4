/*
 * Fetches a URL with a plain GET through Ion and passes the response string to a MyAsyncInterface
 * callback. Nothing is sent at construction. execute checks connectivity and either calls sendData
 * or shows a non-cancelable popup whose refresh view retries once the connection is back. No
 * progress dialog is used.
 */
package com.zentatia.oneconnect.AsyncTask;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.koushikdutta.ion.Ion;

public class MyAsyncTask {
    private Context context;
    private String url;
    private MyAsyncInterface myAsyncInterface;

    /**
     * Only stores its arguments; the request starts when execute or sendData is called.
     */
    public MyAsyncTask(Context context, MyAsyncInterface myAsyncInterface, String url) {
        this.context = context;
        this.myAsyncInterface = myAsyncInterface;
        this.url = url;
    }

    /**
     * Public and has no connectivity check of its own; execute adds that check. The result is
     * forwarded as delivered, and if the callback throws, it is called again with an empty string.
     */
    public void sendData() {
        Ion.with(context)
                .load("GET", url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            myAsyncInterface.MyAsyncInterfaceMethod(result);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            myAsyncInterface.MyAsyncInterfaceMethod("");

                        }

                    }
                });
    }

    public void execute() {
        if (Services.isConnectingToInternet(context)) {
            sendData();
        } else {
            // Internet is not connecting
            showPopup();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPopup() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popup = inflater.inflate(R.layout.popup_not_network, null);
        // Creating the dialog
        final Dialog networkDialog = new Dialog(context) ;

        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the popup closes only through a tap on ivRef that finds a connection.
        networkDialog.setCancelable(false);
        networkDialog.setContentView(popup);

        TextView head = (TextView) popup.findViewById(R.id.tvHead);
        head.setText("Notwork connectivity issue...");

        View ivRef = popup.findViewById(R.id.ivRef);
        ivRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on each tap. On success sendData is called directly; otherwise a
                // toast asks the user to check the connection and the popup stays open.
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

}
