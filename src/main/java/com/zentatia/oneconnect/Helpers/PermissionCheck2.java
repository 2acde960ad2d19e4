package com.zentatia.oneconnect.Helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for CALL_PHONE on the screens that place calls (emergency contacts, a page's call icon),
 * unless it is granted already. No caller handles the answer; a denied permission only means the
 * call is not placed.
 */
public class PermissionCheck2 {
    public static final int PERMISSION_REQUEST_CODE = 2;

    public PermissionCheck2(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
        }
    }
}
