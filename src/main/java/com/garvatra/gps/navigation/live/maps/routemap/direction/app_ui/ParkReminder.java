/*
 * Streams high-accuracy location fixes while the screen is visible and shows the newest one as
 * latitude and longitude. On the save button it stores that fix in the app's private preferences,
 * then opens ParkNavigate and closes. locationCallback sets currentLocation, which saveParking
 * reads, and saving is refused until a fix has arrived. Location updates start in onResume or
 * after the permission is granted and stop in onPause, and requestingUpdates keeps them from being
 * requested twice.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.InterstitialAds;
import app.route.data.AppUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.util.List;

/**
 * Shows the current fix and saves it as the parked location under "park_lat" and "park_lng",
 * which ParkNavigate reads.
 */
public class ParkReminder extends AppCompatActivity {

    public TextView locationText;
    /**
     * Newest fix from locationCallback; it is null until the first one arrives, which is what
     * makes saveParking ask the user to wait.
     */
    public Location currentLocation;

    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    /**
     * True while updates are registered; startLocationUpdates sets it and removeLocationUpdates
     * clears it.
     */
    public boolean requestingUpdates = false;
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            List<Location> locations = locationResult.getLocations();
            // A result may batch several fixes; only the last, the most recent, is kept and shown.
            if (locations.size() > 0 && locations.get(locations.size() - 1) != null) {
                currentLocation = locations.get(locations.size() - 1);
                locationText.setText(String.format("%s\n%s",
                        String.format("Latitude = %s", currentLocation.getLatitude()),
                        String.format("Longitude = %s", currentLocation.getLongitude())));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_reminder);
        setupToolbar();
        locationText = findViewById(R.id.park_location);

        findViewById(R.id.save_park).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveParking();
            }
        });

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        // Asks for a fix about every 2 seconds but accepts them as often as once a second.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // If permission is missing the system dialog is shown, and updates then start from
        // onRequestPermissionsResult.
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

    public void saveParking() {
        if (currentLocation == null) {
            AppUtils.showToast(this, "Please wait, finding your location");
            return;
        }
        // Same preference file and keys that MainActivity and ParkNavigate read.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Coordinates are stored as strings from String.valueOf, so readers must parse them back
        // into doubles; apply writes in the background.
        prefs.edit()
                .putString("park_lat", String.valueOf(currentLocation.getLatitude()))
                .putString("park_lng", String.valueOf(currentLocation.getLongitude()))
                .apply();
        // This activity finishes after starting ParkNavigate, so going back from ParkNavigate does
        // not return here.
        startActivity(new Intent(this, ParkNavigate.class));
        finish();
    }

    public final void startLocationUpdates() {
        try {
            // The flag stops a second registration when both onResume and a permission result call
            // this.
            if (!requestingUpdates && AppUtils.hasLocationPermission(this)) {
                // A SecurityException, such as when permission is withdrawn between the check and
                // the request, is caught and leaves the flag false.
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
        // Cleared even when there is no client, so the next onResume requests updates again.
        requestingUpdates = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Updates start here only for request code 4001 with the first permission granted; a
        // denial leaves the screen without fixes.
        if (requestCode == 4001 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With updates stopped, currentLocation stays at the last fix received before the pause.
        removeLocationUpdates();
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
}
