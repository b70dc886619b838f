/*
 * Screen where the user types or dictates a destination and hands it to a maps app as a route with
 * no fixed start. The microphone button launches speech recognition, and onActivityResult copies
 * the first result into the input field. The show-route button checks the trimmed text before
 * opening the route. Back, from the toolbar or the system, shows an interstitial and finishes only
 * once the ad closes.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.InterstitialAds;
import app.route.data.AppUtils;

import java.util.ArrayList;

/**
 * Easy route: a typed or spoken destination, opened as a route in the Maps app, which starts it
 * from the phone's own location.
 */
public class Easy_route extends AppCompatActivity {

    public EditText destinationInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_route);
        setupToolbar();
        // Kept as a field because the voice result arrives later in onActivityResult and is
        // written into it.
        destinationInput = findViewById(R.id.easy_destination);

        findViewById(R.id.easy_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 14001 must match the request code checked in onActivityResult.
                AppUtils.startVoiceRecognition(Easy_route.this, 14001);
            }
        });
        findViewById(R.id.easy_show_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(Easy_route.this, destinationInput);
                // Trimming makes an entry of only spaces count as empty, so it gets the toast
                // instead of an empty route.
                String destination = destinationInput.getText().toString().trim();
                if (TextUtils.isEmpty(destination)) {
                    AppUtils.showToast(Easy_route.this, "Enter Destination address");
                    return;
                }
                // An empty origin lets the Maps app start the route from the phone's own location.
                AppUtils.openRouteOnMap(Easy_route.this, "", destination);
            }
        });
    }

    public final void setupToolbar() {
        // A layout without the toolbar id throws here. The catch swallows it, and the screen runs
        // without an action bar.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed recognition, or a different request code, leaves the field
        // untouched.
        if (requestCode == 14001 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                // The recognizer lists candidates best first, so only the top match is used, and
                // it replaces any typed text.
                destinationInput.setText(results.get(0));
                destinationInput.requestFocus();
                // Moves the cursor after the dictated text so the user can keep typing.
                destinationInput.setSelection(destinationInput.length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // finish waits for the ad-closed callback. If the interstitial singleton throws, the
            // default back handling runs instead.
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
