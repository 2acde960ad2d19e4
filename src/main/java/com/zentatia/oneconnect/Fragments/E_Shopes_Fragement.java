/*
 * Shows the neighbourhood e-shop web pages in a WebView and turns the page's custom links into
 * native actions: dialling, sharing, map directions and opening a chat. The start URL carries the
 * saved category id, the user id and an optional shop id from the host activity's intent. Location
 * comes from a GoogleApiClient with the fused location API. It connects only once EasyPermissions
 * reports that both location permissions are granted. The latest fix is kept in currentLatitude
 * and currentLongitude, and it becomes the start point for directions. onDestroyView stops the
 * updates and disconnects the client.
 */
package com.zentatia.oneconnect.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentatia.oneconnect.ChatActivity;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class E_Shopes_Fragement extends Fragment implements EasyPermissions.PermissionCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

        View view;
        WebView webView;
        ImageView ivBack;
        ProgressDialog progressDialog;
        Button valid_button;
        /**
         * Stays "0" when the host intent has no shop_id extra, and that value is then used as the
         * last path segment of the start URL.
         */
        String shop_id = "0" ;
        private static final int RC_LOCATION_PERM = 111;
        private static final String[] LOCATION_PERMISSION = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

        //location update
        private GoogleApiClient mGoogleApiClient;
        /**
         * Both at 0.0 means no fix has arrived yet. The dir branch checks for this pair and then
         * leaves the start point out.
         */
        private double currentLatitude = 0.0, currentLongitude = 0.0;
        private LocationRequest mLocationRequest;
        String web_visible = "0";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

            view = inflater.inflate(R.layout.fragment_e__shopes__fragement, container, false);
            getActivity().setTitle("Neighborhood E-Shops");

            ivBack = (ImageView) view.findViewById(R.id.ivBack);
            webView =(WebView) view.findViewById(R.id.webView);
            valid_button = new Button(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            // The shop id is read from the activity's intent, not from fragment arguments.
            if (getActivity().getIntent().hasExtra("shop_id")) {
                shop_id = getActivity().getIntent().getStringExtra("shop_id");
            } else {
                shop_id="0";
            }

            // Location setup starts before the page loads, so a fix may already be in place when
            // the user taps a directions link.
            checkLocationPermission();
            webView.getSettings().setJavaScriptEnabled(true);
            // The URL ends in category id, user id and shop id. For example, category 3, user 42
            // and no extra give a path ending in /3/42/0.
            webView.loadUrl("http://shops.example/eshop/home/" +new SharedPrefs(getActivity()).getCat_Id() + "/" + new SharedPrefs(getActivity()).getUserId() + "/" + shop_id);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // The dialog is shown at each page start and dismissed at each page finish, so
                    // it covers every navigation inside the WebView, not only the first load.
                    progressDialog.setMessage("Loading");
                    progressDialog.setTitle("Please wait...");
                    progressDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressDialog.dismiss();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // ACTION_DIAL opens the dialer with the number filled in, so the user still
                    // has to place the call.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                    } else if (url.startsWith("share")) {
                        Log.e("URL==",url);
                        // The id is the text between the first colon and the first '&'. For
                        // example, "share:17&x=1" splits into "share:17", and then into "share"
                        // and "17", giving id 17. The URL must have a colon before any '&' so that
                        // index 1 exists.
                        String spilttedstr[]=url.split("&");
                        Log.e("url=",spilttedstr[0]);
                        String spilttedstrs[]=spilttedstr[0].split(":");
                        Log.e("id=",spilttedstrs[1]);

                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "One Connect");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,"I invite you to view this shop  http://shops.example/eshop/share-eshop/"+new SharedPrefs(getActivity()).getCat_Id()+"/"+spilttedstrs[1]);
                        Log.e("urlid",spilttedstrs[1]);

                        startActivity(Intent.createChooser(shareIntent, "Share Link"));

                    } else if (url.startsWith("dir")) {
                        // The URL is the word dir, a colon and then the destination lat-long point
                        System.out.println(" direction url  " + url);
                        // The destination is everything after the last colon. For example,
                        // "dir:12.97,77.59" gives "12.97,77.59".
                        String endPointLatlong = url.substring(url.lastIndexOf(":") + 1);
                        System.out.println(" direction lat long   " + endPointLatlong);
                        // Without a location fix the maps app starts from the device's own position.
                        String nUrl = "http://maps.google.com/maps?" +
                                (currentLatitude == 0.0 && currentLongitude == 0.0 ? "" : "saddr=" + currentLatitude + "," + currentLongitude + "&")
                                + "daddr=" + endPointLatlong;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(nUrl));
                        // The intent is first limited to the Google Maps app. If that app is
                        // missing, the same URL is sent to any handler, and a toast appears if
                        // nothing can take it.
                        intent.setPackage("com.google.android.apps.maps");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            try {
                                Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(nUrl));
                                startActivity(unrestrictedIntent);
                            } catch (ActivityNotFoundException innerEx) {
                                Toast.makeText(getActivity(), "Please install a navigation application", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (url.startsWith("chat")) {
                        Intent i = new Intent(getActivity(), ChatActivity.class);
                        // The chat partner id is the text after the last colon, sent to
                        // ChatActivity as "to_id".
                        i.putExtra("to_id", url.substring(url.lastIndexOf(":") + 1));
                        startActivity(i);
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Web links load inside this same WebView, so they join its back history.
                        view.loadUrl(url);
                    }
                    // True is returned for every URL, so the WebView never handles navigation
                    // itself. Any scheme not matched above, such as mailto:, is silently dropped.
                    return true;
                }
            });

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back first walks the WebView history. Only when there is none does it start
                    // MainActivity with a "Data1" extra.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        Intent intent =new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("Data1","data1");
                        startActivity(intent);
                    }
                }
            });

            return  view;
        }

        /**
         * EasyPermissions runs this again once RC_LOCATION_PERM is granted. The null check means a
         * repeat call reuses the existing client and only connects again.
         */
        @AfterPermissionGranted(RC_LOCATION_PERM)
        private void checkLocationPermission() {
            if (hasLocationPermission()) {
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();
                }
                mGoogleApiClient.connect();
                // connect() returns before onConnected is called back, so this request is set by
                // the time onConnected may need it. It asks for an update every 10 s and accepts
                // updates as often as every 2 s.
                mLocationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(10 * 1000)
                        .setFastestInterval(2 * 1000);
            } else {
                // Ask for both permissions
                EasyPermissions.requestPermissions(this, "Location permission must to Access your Location", RC_LOCATION_PERM, LOCATION_PERMISSION);
            }
        }

        /**
         * True only when both fine and coarse location are granted.
         */
        private boolean hasLocationPermission() {
            return EasyPermissions.hasPermissions(getActivity(), LOCATION_PERMISSION);
        }

        /**
         * Builds the client if needed and connects. The request made here allows updates as often
         * as every 1 s, while checkLocationPermission allows every 2 s.
         */
        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000)
                    .setFastestInterval(1 * 1000);
            mGoogleApiClient.connect();
        }
        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        }
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }



        @SuppressLint("MissingPermission")
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // If a last known location exists, it is used once and no updates are requested. Live
            // updates start only when it is null, and then they feed onLocationChanged.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location == null)
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            else {
                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();
                System.out.println("my lat long is " + currentLatitude + " " + currentLongitude);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            System.out.println("connection fFailed");
        }

        @Override
        public void onLocationChanged(Location location) {
            // Each update overwrites the stored fix, and the next directions link uses it.
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
            System.out.println("my lat long change is " + currentLatitude + " " + currentLongitude);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // onCreateView connects again when the view comes back.
            if (mGoogleApiClient != null) {
                // Updates are removed only while connected, because the fused API needs a
                // connected client for that call. Disconnecting then ends the connection either
                // way.
                if (mGoogleApiClient.isConnected())
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
        }
}
