/*
 * Navigation screen that takes a typed or dictated destination and starts turn-by-turn guidance in
 * the Google Maps app. A native ad from AdManager is loaded in onCreate, and the lifecycle methods
 * pause, resume and destroy it in step with the activity. Voice input comes back through
 * onActivityResult under its own request code and fills the input field. The start button checks
 * the trimmed text, then startNavigation fires the intent or shows a toast when the maps app is
 * missing. Back waits for an interstitial to close before finishing.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdManager;
import app.ads.InterstitialAds;
import app.route.data.AppUtils;

import java.util.ArrayList;

/**
 * Navigation screen: a typed or spoken destination handed to the Maps app for turn-by-turn
 * navigation.
 */
public class Route_Navigation extends AppCompatActivity {

    public AdManager adManager;
    public EditText destinationInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_navigation);
        setupToolbar();
        destinationInput = findViewById(R.id.navigation_destination);

        // Kept in a field so onResume, onPause and onDestroy can reach the same ads. The ad frame
        // and the two layouts passed here come from this screen's layout.
        adManager = new AdManager(this);
        adManager.showNativeAd(5, (LinearLayout) findViewById(R.id.adFrame), true,
                (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adMain1));

        findViewById(R.id.navigation_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 15001 must match the request code checked in onActivityResult.
                AppUtils.startVoiceRecognition(Route_Navigation.this, 15001);
            }
        });
        findViewById(R.id.start_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(Route_Navigation.this, destinationInput);
                // Trimming makes an entry of only spaces count as empty, so it gets the toast
                // instead of a navigation request.
                String destination = destinationInput.getText().toString().trim();
                if (TextUtils.isEmpty(destination)) {
                    AppUtils.showToast(Route_Navigation.this, "Enter Destination address");
                    return;
                }
                startNavigation(destination);
            }
        });
    }

    public final void setupToolbar() {
        // A missing toolbar id or any other failure is swallowed, and the screen then runs without
        // an action bar.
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

    public void startNavigation(String destination) {
        // google.navigation:q starts guidance straight to the query. The destination is appended
        // exactly as typed, without encoding.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destination);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limiting the intent to the Google Maps package means resolveActivity returns null when
        // that app is absent, which leads to the toast.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            AppUtils.showToast(this, "Google map app not found");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed recognition, or any other request code, leaves the field
        // untouched.
        if (requestCode == 15001 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                // The top recognizer candidate replaces any typed text, and the cursor is then
                // moved to its end.
                destinationInput.setText(results.get(0));
                destinationInput.requestFocus();
                destinationInput.setSelection(destinationInput.length());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adManager is set in onCreate, and the null checks guard the lifecycle calls in case
        // onCreate failed before assigning it.
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.pauseBanner();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ads once the activity is destroyed, so they do not outlive the screen.
        super.onDestroy();
        if (adManager != null) {
            adManager.destroyAds();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // finish runs only after the ad closes. If showing the ad throws, the default back
            // handling runs instead.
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
