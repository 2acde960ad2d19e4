/*
 * Stand-in for com.google.firebase.FirebaseApp (firebase-common), which no registry serves in a
 * support-library (pre-AndroidX) form. Only what the app calls: initializeApp(Context), which
 * FirebaseInstanceId.getInstance takes. There is no Firebase project behind it: the app is just
 * bound to its application context.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new FirebaseApp(app);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
