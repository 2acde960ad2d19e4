/*
 * Wraps the "IVY" preferences in string getters and setters, and each named accessor goes through
 * get and set with a fixed key.
 */
package com.zentatia.oneconnect.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's values, kept in the "IVY" preferences that OTPFragment and LoginFragment
 * write directly; MainActivity keeps the profile's names and image there. Getters never return null.
 */
public class SharedPrefs {
    private final SharedPreferences preferences;

    public SharedPrefs(Context context) {
        preferences = context.getSharedPreferences("IVY", Context.MODE_PRIVATE);
    }

    /**
     * Returns the fallback when the key is absent. A key that holds a non-string value makes
     * getString throw ClassCastException.
     */
    public String get(String key, String fallback) {
        return preferences.getString(key, fallback);
    }

    public void set(String key, String value) {
        // apply writes to disk in the background, but get sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public String getUserId() { return get("User_Id", ""); }

    public void setUserId(String userId) { set("User_Id", userId); }

    public String getCat_Id() { return get("Category_Id", ""); }

    public void setCat_Id(String catId) { set("Category_Id", catId); }

    public String getCat_Name() { return get("Category_Name", ""); }

    public void setCat_Name(String catName) { set("Category_Name", catName); }

    public String getNode_Type() { return get("Node_Type", ""); }

    public void setNode_Type(String nodeType) { set("Node_Type", nodeType); }

    /**
     * Unlike the other getters, this one defaults to "0", so a caller testing for "" never sees a
     * missing page id as empty.
     */
    public String getPG_ID() { return get("PG_ID", "0"); }

    public void setPG_ID(String pageId) { set("PG_ID", pageId); }

    public void clearSharedPreferences() {
        // Removes every key in "IVY", including the values other classes write there directly.
        preferences.edit().clear().apply();
    }
}
