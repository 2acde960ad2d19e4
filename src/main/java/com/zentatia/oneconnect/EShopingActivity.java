/*
 * Hosts the e-shop web page for the current category, user and shop in a WebView, and turns the
 * page's own link schemes into native actions: dialing, sharing a shop link, map directions and
 * opening a chat. Location permission is requested at start; once it is granted, a GoogleApiClient
 * connects and fills currentLatitude and currentLongitude from the last known fix or from later
 * updates, and the directions handler reads those fields when it builds the maps link. A bottom
 * bar with the shop tab highlighted switches to other sections, either by replacing the fragment
 * in the frame container or by starting other activities.
 */
package com.zentatia.oneconnect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Fragments.FeedFragment;
import com.zentatia.oneconnect.Fragments.PagesFragment;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class EShopingActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    ImageView ivBack;
    WebView webView;
    /**
     * Shop to open; "0" is used when the launching intent carries no shop_id.
     */
    String shop_id = "0";

    private static final int RC_LOCATION_PERM = 111;
    private static final String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};


    /**
     * 0.0 for both coordinates means no fix yet, and the directions handler treats that pair as
     * unknown.
     */
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    Button valid_button;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eshoping);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        webView = (WebView) findViewById(R.id.webView);
        valid_button = new Button(this);


        // hasExtra is checked first so a missing extra never leaves shop_id null.
        if (getIntent().hasExtra("shop_id")) {
            shop_id = getIntent().getStringExtra("shop_id");
        } else {
            shop_id = "0";
        }

        // The permission check runs before the page loads; location arrives asynchronously and
        // only matters once a directions link is tapped.
        checkLocationPermission();

        setUpBottomView();
        webView.getSettings().setJavaScriptEnabled(true);
        // The path segments are category id, user id and shop id in that order, the first two read
        // from SharedPrefs.
        webView.loadUrl("http://shop-portal.example/eshop/home/" + new SharedPrefs(EShopingActivity.this).getCat_Id() + "/" + new SharedPrefs(EShopingActivity.this).getUserId() + "/" + shop_id);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);

                } else if (url.startsWith("share")) {

                    // The id is the text after the last colon, e.g. "share:42" gives "42"; this
                    // local shop_id shadows the field.
                    String shop_id = url.substring(url.lastIndexOf(":") + 1);

                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "One Connect");
                    i.putExtra(android.content.Intent.EXTRA_TEXT, "I invite you to view this shop  http://shop-portal.example/eshop/share-eshop/" + new SharedPrefs(EShopingActivity.this).getCat_Id() + "/" + shop_id);
                    startActivity(Intent.createChooser(i, "Share Link"));

                } else if (url.startsWith("dir")) {

                    System.out.println(" direction url  " + url);

                    // Everything after the last colon becomes the destination, e.g.
                    // "dir:12.9,77.6" yields daddr=12.9,77.6; a value that holds its own colon
                    // would be cut at it.
                    String lat_long = url.substring(url.lastIndexOf(":") + 1);

                    System.out.println(" direction lat long   " + lat_long);

                    // Without a location fix the maps app starts from the device's own position.
                    String from = currentLatitude == 0.0 && currentLongitude == 0.0 ? "" : "saddr=" + currentLatitude + "," + currentLongitude + "&";
                    String mapsUrl = "http://maps.google.com/maps?" + from + "daddr=" + lat_long;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapsUrl));
                    // The Google Maps app is tried first; if it is not installed the same URL goes
                    // to any app that handles it, and the toast shows only when none exists.
                    intent.setPackage("com.google.android.apps.maps");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {

                        try {
                            Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapsUrl));
                            startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException innerEx) {
                            Toast.makeText(EShopingActivity.this, "Please install a navigation application", Toast.LENGTH_LONG).show();
                        }
                    }


                } else if (url.startsWith("chat")) {

                    Intent intent = new Intent(EShopingActivity.this, ChatActivity.class);
                    // The id after the last colon is passed to ChatActivity as to_id, e.g.
                    // "chat:15" gives "15".
                    intent.putExtra("to_id", url.substring(url.lastIndexOf(":") + 1));
                    startActivity(intent);
                } else {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon and the system back key share this rule: step back through the
                // page history first and close the screen only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed only while the client is connected, as that call needs a connected
        // client; disconnect runs in either case.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * EasyPermissions invokes this annotated method again after RC_LOCATION_PERM is granted, so
     * the connecting branch runs then.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    private void checkLocationPermission() {
        if (hasLocationPermission()) {

            // The client is built once and reused; later calls only connect it again.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            }

            mGoogleApiClient.connect();
            // High-accuracy updates are asked for every 10 s, and no faster than every 2 s.
            mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval((10 * 1000)).setFastestInterval(1 * 2000);


        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Location permission must to Access your Location", RC_LOCATION_PERM, LOCATION_PERMISSION);
        }
    }


    private boolean hasLocationPermission() {

        return EasyPermissions.hasPermissions(this, LOCATION_PERMISSION);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }

        // Same setup as in checkLocationPermission but with a fastest interval of 1 s;
        // mLocationRequest holds whichever request was set last.
        mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval((10 * 1000)).setFastestInterval(1 * 1000);
        mGoogleApiClient.connect();


    }



    /**
     * On denial no client is built, so the coordinates stay 0.0 and directions fall back to a
     * destination-only link.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied
        // and the annotated re-run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Reached only through a client, and a client is built only in the branches where permission
     * is held.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(@Nullable Bundle bundle) {

        // A cached fix is used when there is one; otherwise continuous updates are requested and
        // onLocationChanged fills the fields.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation == null) {

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        } else {

            currentLatitude = mLastLocation.getLatitude();
            currentLongitude = mLastLocation.getLongitude();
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

        // Each update overwrites the last one; updates stop only in onDestroy.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        System.out.println("my lat long change is " + currentLatitude + " " + currentLongitude);
    }



    /*----------------------------------------------bottom bar---------------------------------*/

    public void setUpBottomView() {
        // Looks up the six tab views; only the shop tab gets the highlight colour and icon,
        // because this screen is the shop.
        LinearLayout linear_home = (LinearLayout) findViewById(R.id.linear_home);
        ImageView img_home = (ImageView) findViewById(R.id.img_home);
        TextView txt_home = (TextView) findViewById(R.id.txt_home);

        LinearLayout linear_pages = (LinearLayout) findViewById(R.id.linear_pages);
        ImageView img_page = (ImageView) findViewById(R.id.img_page);
        TextView txt_page = (TextView) findViewById(R.id.txt_page);

        LinearLayout linear_eshop = (LinearLayout) findViewById(R.id.linear_eshop);
        ImageView img_shop = (ImageView) findViewById(R.id.img_shop);
        TextView txt_shop = (TextView) findViewById(R.id.txt_shop);

        LinearLayout linear_qna = (LinearLayout) findViewById(R.id.linear_qna);
        ImageView img_qna = (ImageView) findViewById(R.id.img_qna);
        TextView txt_qna = (TextView) findViewById(R.id.txt_qna);

        LinearLayout linear_offers = (LinearLayout) findViewById(R.id.linear_offer);
        ImageView img_offers = (ImageView) findViewById(R.id.img_offer);
        TextView txt_offers = (TextView) findViewById(R.id.txt_offer);

        LinearLayout linear_bill = (LinearLayout) findViewById(R.id.linear_bill);
        ImageView img_bill = (ImageView) findViewById(R.id.img_bill);
        TextView txt_bill = (TextView) findViewById(R.id.txt_bill);

        txt_shop.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_shop.setImageResource(R.drawable.ic_color_shop);

        // Home and pages swap a fragment into R.id.frame of this activity's layout with a fade,
        // committing even after state is saved so a late click does not throw.
        linear_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedFragment fragment = new FeedFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        linear_pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagesFragment fragment = new PagesFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        // Q&A and offers open on top of this screen, so back returns here.
        linear_qna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(EShopingActivity.this, QuestionActivity.class);
                startActivity(i);
            }
        });

        linear_offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EShopingActivity.this, LocalOffersListActivity.class);
                startActivity(i);
            }
        });

        linear_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EShopingActivity.this, BillBoardActivity.class);
                startActivity(i);
                // The billboard tab also finishes this screen, so back from there does not come
                // back to the shop.
                finish();
            }
        });
    }
}
