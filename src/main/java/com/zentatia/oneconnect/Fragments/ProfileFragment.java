package com.zentatia.oneconnect.Fragments;

import android.support.v4.app.Fragment;

public class ProfileFragment extends Fragment {
}
