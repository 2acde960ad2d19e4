package com.zentatia.oneconnect;

import android.support.v7.app.AppCompatActivity;

public class ForgetActivity extends AppCompatActivity {
}
