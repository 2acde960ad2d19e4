/*
 * Shows web content in a WebView under a toolbar whose title and source depend on the "type"
 * extra. META loads the "url" extra as is. ABOUT and CONTACT wrap text between two HTML string
 * resources. PDF opens the file through an embedded online viewer.
 */
package com.zentatia.oneconnect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentatia.oneconnect.Helpers.Services;

public class PdfActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String url = getIntent().getStringExtra("url");
        String    type=getIntent().getStringExtra("type");
        TextView tvTitle = findViewById(R.id.tvTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        // Returning false keeps every followed link inside this WebView rather than handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Any type other than these four leaves the WebView empty and the title as the layout sets
        // it.
        switch (type) {
            case "META":
                tvTitle.setText(getResources().getString(R.string.app_name));
                webView.loadUrl(url);
                break;
            case "ABOUT":
                tvTitle.setText("About Us");
                // html_s1 and html_e are placed before and after the body text to form one HTML
                // document.
                String aboutHtml = getResources().getString(R.string.html_s1) + getResources().getString(R.string.about) +getResources().getString(R.string.html_e);
                webView.loadData(aboutHtml, "text/html; charset=utf-8", "utf-8");
                break;
            case "CONTACT":
                tvTitle.setText("Contact Us");
                String contact = getResources().getString(R.string.html_s1) + "Email : contact@mail.example" +getResources().getString(R.string.html_e);
                webView.loadData(contact, "text/html; charset=utf-8", "utf-8");
                break;
            case "PDF":
                tvTitle.setText("Post PDF");
                // The viewer receives Services.POST_PDF followed by the url extra as its url
                // parameter, for example a file name appended to that base.
                url="http://drive.google.com/viewerng/viewer?embedded=true&url="+ Services.POST_PDF+url;
                webView.loadUrl(url);
                break;
        }
    }
}
