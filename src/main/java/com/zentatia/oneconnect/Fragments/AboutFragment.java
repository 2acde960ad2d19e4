/*
 * Shows the about page in a WebView. Links stay inside the WebView and JavaScript is on. The page
 * is built from three string resources (opening markup, the about text and closing markup) and
 * loaded as one in-memory HTML string.
 */
package com.zentatia.oneconnect.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentatia.oneconnect.R;

public class AboutFragment extends Fragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_layout, container, false);

        WebView wvAbout = (WebView) view.findViewById(R.id.wvAbout);
        wvAbout.setWebChromeClient(new WebChromeClient());
        // Returning false lets the WebView load tapped links itself instead of handing them to
        // another app.
        wvAbout.setWebViewClient(new WebViewClient () {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                return false;
            }
        });
        wvAbout.getSettings().setJavaScriptEnabled(true);

        String htmlStart = getResources().getString(R.string.html_s1);
        String about = getResources().getString(R.string.about);
        String htmlEnd = getResources().getString(R.string.html_e);

        // The start markup must come first and the end markup last, wrapping the about text;
        // loadData reads the whole string as UTF-8 HTML.
        wvAbout.loadData(htmlStart+about+htmlEnd, "text/html; charset=utf-8", "utf-8");

        return view;

    }

}
