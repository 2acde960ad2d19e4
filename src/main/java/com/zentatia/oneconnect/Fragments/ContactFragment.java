/*
 * Shows contact details in a WebView, set up the same way as the about screen. Tapped links load
 * inside the WebView with JavaScript on. The page is the shared opening and closing markup from
 * string resources around a fixed contact line.
 */
package com.zentatia.oneconnect.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentatia.oneconnect.R;

public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_layout, container, false);

        WebView wvAbout = (WebView) view.findViewById(R.id.wvAbout);
        wvAbout.setWebChromeClient(new WebChromeClient());
        // Returning false makes the WebView load tapped links itself rather than passing them to
        // another app.
        wvAbout.setWebViewClient(new WebViewClient () {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                return false;
            }
        });
        final WebSettings webSettings = wvAbout.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String htmlStart = getResources().getString(R.string.html_s1);
        String htmlEnd = getResources().getString(R.string.html_e);

        // Unlike the about text, this line is set in code rather than read from resources.
        String contactText = "Email : support@mail.example";

        wvAbout.loadData(htmlStart+contactText+htmlEnd, "text/html; charset=utf-8", "utf-8");

        return view;

    }

}
