package com.zentatia.oneconnect.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the first-launch flag. It is true until the app stores false, which it does once the
 * first-launch screens hand over to MainActivity.
 */
public class PreferenceManager {
    private static final String PREF_NAME = "OneConnect_Launch";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    private final SharedPreferences preferences;

    public PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        preferences.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public boolean FirstLaunch() {
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
