/*
 * Shows the speed reported with each location fix, converted from metres per second to km/h with
 * one decimal. locationCallback passes every fix to updateSpeed, which rewrites the single text
 * view, so the last fix of a batch is what stays on screen. Location updates run only while the
 * screen is in the foreground and permission is held. They start in onResume or after the
 * permission result, and ads are paused, resumed and destroyed along with the activity.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdManager;
import app.ads.InterstitialAds;
import app.route.data.AppUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

/**
 * Speedometer: the speed of the location updates in km/h.
 */
public class speedo_meter extends AppCompatActivity {

    public AdManager adManager;
    public TextView speedText;

    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    public boolean requestingUpdates = false;
    /**
     * Walks the whole batch; each fix overwrites the text, so the newest one remains.
     */
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            for (Location location : locationResult.getLocations()) {
                if (location != null) {
                    updateSpeed(location);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedo_meter);
        setupToolbar();
        speedText = findViewById(R.id.speed_text);
        // Shows 0.0 km/h until the first fix arrives.
        speedText.setText(String.format("%.1f km/h", 0f));

        adManager = new AdManager(this);
        adManager.showNativeAd(14, (LinearLayout) findViewById(R.id.adFrame), true,
                (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adMain1));

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        // Asks for a fix every second and accepts them as often as every 500 ms, so the reading
        // keeps up with changes in speed.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (!AppUtils.hasLocationPermission(this)) {
            AppUtils.requestLocationPermission(this);
        }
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

    // The fix's speed is in m/s.
    public void updateSpeed(Location location) {
        // Multiplying by 3.6 converts m/s to km/h, so 10 m/s shows as 36.0 km/h; a fix without a
        // speed reports 0 and shows 0.0 km/h.
        speedText.setText(String.format("%.1f km/h", location.getSpeed() * 3.6f));
    }

    public final void startLocationUpdates() {
        try {
            // The flag stops onResume and the permission callback from both registering the
            // callback.
            if (!requestingUpdates && AppUtils.hasLocationPermission(this)) {
                // A SecurityException thrown here is caught and leaves requestingUpdates false.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                requestingUpdates = true;
            }
        } catch (SecurityException ignored) {
        }
    }

    public final void removeLocationUpdates() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        // Reset even without a client, so that onResume can start updates again.
        requestingUpdates = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Updates start here only for request code 4001 with the first permission granted; after a
        // denial the display keeps its last value.
        if (requestCode == 4001 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationUpdates();
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With updates stopped, the shown speed is frozen at its last value while the screen is
        // hidden.
        removeLocationUpdates();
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
            // finish runs when the interstitial closes; an exception from the ad code falls back
            // to the default back handling.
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
