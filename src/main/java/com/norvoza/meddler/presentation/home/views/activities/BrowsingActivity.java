package com.norvoza.meddler.presentation.home.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one card's page in the app.
 */
public class BrowsingActivity extends AppCompatActivity {
    private static final String INTENT_URL = "intent_url";

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, BrowsingActivity.class);
        intent.putExtra(INTENT_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Keeps the page's own links and redirects in this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(INTENT_URL));
    }
}
