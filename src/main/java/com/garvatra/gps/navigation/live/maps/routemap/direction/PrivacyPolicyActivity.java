/*
 * Screen that shows the privacy policy text under a toolbar with a back arrow. Back, from the
 * arrow or the system, first shows an interstitial and finishes only when it closes, falling back
 * to normal back handling if that throws.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.InterstitialAds;

/**
 * Shows the privacy policy text from the privacy_policy_body string.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar();
        ((TextView) findViewById(R.id.privacy_text)).setText(R.string.privacy_policy_body);
    }

    public final void setupToolbar() {
        // A layout without the toolbar id throws here, and the screen then runs without an action
        // bar.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The screen closes only from the ad-closed callback, so it stays open while the ad is
            // showing.
            InterstitialAds.getInstance().showInterstitial(new InterstitialAds.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } catch (Exception e) {
            super.onBackPressed();
        }
    }
}
