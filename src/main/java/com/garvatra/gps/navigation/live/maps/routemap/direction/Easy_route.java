package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Easy route: a typed or spoken destination, opened as a route from the current fix in the Maps
 * app.
 */
public class Easy_route extends AppCompatActivity {

    public static final int VOICE_REQUEST = 14001;

    public EditText destinationInput;
    public Location currentLocation;

    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    public boolean requestingUpdates = false;
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0 && locations.get(locations.size() - 1) != null) {
                currentLocation = locations.get(locations.size() - 1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_route);
        setupToolbar();
        destinationInput = findViewById(R.id.easy_destination);

        findViewById(R.id.easy_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startVoiceRecognition(Easy_route.this, VOICE_REQUEST);
            }
        });
        findViewById(R.id.easy_show_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(Easy_route.this, destinationInput);
                String destination = destinationInput.getText().toString().trim();
                if (TextUtils.isEmpty(destination)) {
                    AppUtils.showToast(Easy_route.this, "Enter Destination address");
                    return;
                }
                // The source is "lat,lng" of the current fix, or empty while none is known.
                String source = currentLocation == null ? ""
                        : currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                AppUtils.openRouteOnMap(Easy_route.this, source, destination);
            }
        });

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VOICE_REQUEST && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                destinationInput.setText(results.get(0));
                destinationInput.requestFocus();
                destinationInput.setSelection(destinationInput.length());
            }
        }
    }

    public final void startLocationUpdates() {
        try {
            if (!requestingUpdates && AppUtils.hasLocationPermission(this)) {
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
        requestingUpdates = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        removeLocationUpdates();
    }

    @Override
    public void onBackPressed() {
        try {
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
