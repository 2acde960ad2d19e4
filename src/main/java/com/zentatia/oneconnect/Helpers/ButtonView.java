package com.zentatia.oneconnect.Helpers;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button, used in layouts as com.zentatia.oneconnect.Helpers.ButtonView. It behaves as
 * the AppCompat button a plain Button tag would give in an AppCompatActivity.
 */
public class ButtonView extends AppCompatButton {

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
