/*
 * Declares a single callback for classes that react to a back press.
 */
package com.zentatia.oneconnect;

public interface OnBackPressedListener {
    void onBackPressed();
}
