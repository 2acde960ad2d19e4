/*
 * Stand-in for com.google.firebase.FirebaseApp (firebase-common), which no registry serves in a
 * support-library (pre-AndroidX) form. Only what the app calls: initializeApp(Context), which
 * FirebaseInstanceId.getInstance takes. There is no Firebase project behind it: the app is just
 * bound to its application context.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the default app, creating it on the first call (and again if the process is given a
     * new application object, as a test runner does).
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null || defaultApp.applicationContext != app) {
            defaultApp = new FirebaseApp(app);
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
