package com.zentatia.oneconnect.Fragments;

import android.support.v4.app.Fragment;

public class Offer_Fragment extends Fragment {
}
