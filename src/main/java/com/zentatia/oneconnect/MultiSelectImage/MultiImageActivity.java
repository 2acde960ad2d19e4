package com.zentatia.oneconnect.MultiSelectImage;

import android.support.v7.app.AppCompatActivity;

public class MultiImageActivity extends AppCompatActivity {
}
