package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation screen: a map on the current fix and a typed or spoken destination handed to the
 * Maps app for turn-by-turn navigation.
 */
public class Route_Navigation extends AppCompatActivity implements OnMapReadyCallback {

    public static final int VOICE_REQUEST = 15001;

    public AdManager adManager;
    public EditText destinationInput;
    public GoogleMap googleMap;
    public LatLng currentLatLng;
    /** True once the map has been moved to the current fix and marked; done only once. */
    public boolean locationShown = false;

    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    public boolean requestingUpdates = false;
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0 && locations.get(locations.size() - 1) != null) {
                Location location = locations.get(locations.size() - 1);
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                showCurrentLocation();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_navigation);
        setupToolbar();
        destinationInput = findViewById(R.id.navigation_destination);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        adManager = new AdManager(this);
        adManager.showNativeAd(5, (LinearLayout) findViewById(R.id.adFrame), true,
                (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adMain1));

        findViewById(R.id.navigation_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startVoiceRecognition(Route_Navigation.this, VOICE_REQUEST);
            }
        });
        findViewById(R.id.start_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(Route_Navigation.this, destinationInput);
                String destination = destinationInput.getText().toString().trim();
                if (TextUtils.isEmpty(destination)) {
                    AppUtils.showToast(Route_Navigation.this, "Enter Destination address");
                    return;
                }
                startNavigation(destination);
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

    public void startNavigation(String destination) {
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destination);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            AppUtils.showToast(this, "Google map app not found");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (map == null) return;
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        showCurrentLocation();
    }

    /**
     * Runs when either the map or the first fix arrives; acts once both are there.
     */
    public final void showCurrentLocation() {
        if (googleMap == null || currentLatLng == null || locationShown) return;
        locationShown = true;
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(currentLatLng).title("You are here"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15f));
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
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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
