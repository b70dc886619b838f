/*
 * Shows a map with a microphone button, and a tap starts speech recognition through AppUtils with
 * request code 10001. The first recognised phrase comes back in onActivityResult, where it is
 * shown as a toast and passed to the Google Maps app as a navigation destination. The map loads
 * asynchronously and is set to normal type once ready. A banner ad is loaded in onCreate and
 * destroyed with the activity.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import app.route.data.AppUtils;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import app.ads.AdManager;

import java.util.ArrayList;

public class VoiceNavActivity extends AppCompatActivity implements OnMapReadyCallback {

    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_nav);
        setupToolbar();
        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Without a map fragment in the layout, onMapReady is never called, but the mic button
        // still works.
        if (mapFrag != null) {
            mapFrag.getMapAsync(this);
        }
        findViewById(R.id.mic_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startVoiceRecognition(VoiceNavActivity.this, 10001);
            }
        });

        adManager = new AdManager(VoiceNavActivity.this);
        adManager.loadAdaptiveBanner((RelativeLayout) findViewById(R.id.head), getString(R.string.admob_banner_voice_navigation), (RelativeLayout) findViewById(R.id.fb_offline), (LinearLayout) findViewById(R.id.banner_container));

    }

    public final void setupToolbar() {
        try {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) adManager.destroyAds();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this screen's request code with data is handled; a
        // cancelled recognition does nothing.
        if (requestCode == 10001 && resultCode == RESULT_OK && data != null) {
            final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                AppUtils.showToast(VoiceNavActivity.this, "" + matches.get(0));
                // The first phrase is used as the navigation query, and the intent is limited to
                // the Maps app package; if that app is not installed, resolveActivity returns null
                // and a toast is shown instead.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + matches.get(0));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    AppUtils.showToast(VoiceNavActivity.this, "Google map app not found");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Unlike the translation screen, back here finishes right away with no interstitial.
            finish();
        } catch (Exception e) {
            super.onBackPressed();
        }
    }
}
