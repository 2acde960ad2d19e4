/*
 * Shows a settings list by inflating settings_layout and filling its RecyclerView with a
 * SettingsAdapter in a vertical LinearLayoutManager. The fragment keeps no fields, loads no data
 * and handles no clicks itself; the adapter supplies the rows.
 */
package com.zentatia.oneconnect.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentatia.oneconnect.Adapters.SettingsAdapter;
import com.zentatia.oneconnect.R;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_layout, container, false);
        RecyclerView rvSettings = (RecyclerView) view.findViewById(R.id.rvSettings);
        rvSettings.setHasFixedSize(true);
        rvSettings.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSettings.setAdapter(new SettingsAdapter(getContext()));
        return view;
    }

}
