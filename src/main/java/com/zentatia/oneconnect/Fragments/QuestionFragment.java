package com.zentatia.oneconnect.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentatia.oneconnect.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class QuestionFragment extends Fragment {


    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public QuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Only inflates the layout; no views are bound and no data is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

}
