/*
 * Collects a source address, typed or filled in from speech recognition, and geocodes it through
 * FetchLatLngIntentService. The result opens Root_Finder_Destination with the LatLng and the
 * entered text. The next button checks the input, sets latLngRequestPending and requestedSource,
 * and starts the service with latLngReceiver. The service reports back through
 * LatLngResultReceiver, which clears the pending flag and either moves on or shows the service's
 * message. Only one geocoding request runs at a time.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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

import com.google.android.gms.maps.model.LatLng;
import com.garvatra.gps.navigation.live.maps.routemap.direction.FetchLatLngIntentService;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.Root_Finder_Destination;

import java.util.ArrayList;

/**
 * Source screen of the route finder. The source is typed or spoken; it is geocoded and handed to
 * Root_Finder_Destination.
 */
public class Root_Finder_Source extends AppCompatActivity {

    public AdManager adManager;
    public EditText sourceInput;
    public LatLngResultReceiver latLngReceiver;
    /**
     * True from the moment a request is sent until its result arrives or startService throws; it
     * blocks a second tap on the next button.
     */
    public boolean latLngRequestPending = false;
    /** The text sent for geocoding; passed on as "src_address" with its coordinates. */
    public String requestedSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_finder_source);
        setupToolbar();
        sourceInput = findViewById(R.id.source_address);
        // Created on the main thread, so its Handler delivers onReceiveResult there and the
        // receiver can touch views and start activities.
        latLngReceiver = new LatLngResultReceiver(new Handler());

        adManager = new AdManager(this);
        adManager.showNativeAd(6, (LinearLayout) findViewById(R.id.adFrame), true,
                (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adMain1));

        findViewById(R.id.source_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 13001 must match the request code checked in onActivityResult.
                AppUtils.startVoiceRecognition(Root_Finder_Source.this, 13001);
            }
        });
        findViewById(R.id.source_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(Root_Finder_Source.this, sourceInput);
                // Trimmed, so input made only of spaces counts as empty.
                String source = sourceInput.getText().toString().trim();
                if (TextUtils.isEmpty(source)) {
                    AppUtils.showToast(Root_Finder_Source.this, "Enter Source address");
                } else if (latLngRequestPending) {
                    AppUtils.showToast(Root_Finder_Source.this, "Please wait finding address");
                } else {
                    latLngRequestPending = true;
                    // Kept so the receiver passes on the exact text that was geocoded, even if the
                    // field changes in the meantime.
                    requestedSource = source;
                    startLatLngService(source);
                }
            }
        });
    }

    public final void setupToolbar() {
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

    public void startLatLngService(String address) {
        try {
            Intent intent = new Intent(this, FetchLatLngIntentService.class);
            // The receiver travels as a Parcelable extra, and the service answers through it.
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER", latLngReceiver);
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA", address);
            startService(intent);
        } catch (Exception e) {
            // If the service cannot be started no result will ever come, so the flag is cleared
            // here to let the user try again.
            latLngRequestPending = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty recognition leaves the field untouched.
        if (requestCode == 13001 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                // The first result is taken as the match, and the cursor moves to its end so the
                // user can edit it.
                sourceInput.setText(results.get(0));
                sourceInput.requestFocus();
                sourceInput.setSelection(sourceInput.length());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        super.onDestroy();
        if (adManager != null) {
            adManager.destroyAds();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // finish runs when the interstitial closes; if the ad code throws, the default back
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

    public class LatLngResultReceiver extends ResultReceiver {
        public LatLngResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared before anything else, so both success and failure allow a new request.
            latLngRequestPending = false;
            // Result code 0 means the service found coordinates; any other code carries a message
            // under RESULT_DATA_KEY instead.
            if (resultCode == 0) {
                LatLng sourceLatLng = resultData.getParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_KEY");
                // This screen is not finished, so going back from Root_Finder_Destination returns
                // here.
                startActivity(new Intent(Root_Finder_Source.this, Root_Finder_Destination.class)
                        .putExtra("src_lat", sourceLatLng)
                        .putExtra("src_address", requestedSource));
            } else {
                AppUtils.showToast(Root_Finder_Source.this, resultData.getString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY"));
            }
        }
    }
}
