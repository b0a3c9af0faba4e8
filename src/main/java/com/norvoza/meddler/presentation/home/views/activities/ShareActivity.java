/*
 * Handles shared text without showing a screen of its own. Each URL that NetworkHelper extracts
 * from EXTRA_TEXT starts a separate CardService run, and a toast reports when none is found. The
 * activity finishes in onCreate whatever the outcome.
 */
package com.norvoza.meddler.presentation.home.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvoza.meddler.R;
import com.norvoza.meddler.services.CardService;
import com.norvoza.meddler.utils.NetworkHelper;

import java.util.List;

public class ShareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        String botName = getString(R.string.meddler_bot);
        // Missing or empty text gets the same toast as text that contains no links.
        if (!TextUtils.isEmpty(sharedText)) {
            List<String> urls = NetworkHelper.extractUrls(sharedText);
            if (urls == null || urls.isEmpty()) {
                Toast.makeText(this, "Didn't find any links :(", Toast.LENGTH_SHORT).show();
            } else {
                // Duplicate URLs are not merged, so a link that appears twice starts two runs and
                // posts two notifications.
                for (String urlSharing : urls) {
                    CardService.launchCardService(this, urlSharing, botName, false, -1);
                }
            }
        } else {
            Toast.makeText(this, "Didn't find any links :(", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
