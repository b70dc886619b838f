/*
 * Shows a map with the traffic layer and the user's location, and moves to a place the user types
 * or speaks. At start-up it asks for location permission, checks device location settings and
 * requests the map asynchronously. The map, the permission grant and the location fix can come in
 * any order, so onMapReady, onRequestPermissionsResult, the settings callbacks and
 * fetchCurrentLocation each re-check what they need. Searches go through searchAddress and
 * startFetchService to FetchLatLngIntentService, and LatLngResultReceiver marks the answer on the
 * map. Request code 1 is for permissions, 2 for the settings dialog and 11001 for voice input.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.route.data.AppUtils;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvatra.gps.navigation.live.maps.routemap.direction.FetchLatLngIntentService;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.util.ArrayList;

public class Traffic_finder extends FragmentActivity implements OnMapReadyCallback, OnClickListener {
    public EditText des_address;
    public AdManager adHelper;
    public FusedLocationProviderClient locationClient;
    public GoogleMap googleMap;
    /**
     * Its selected state records whether the night style is on.
     */
    public ImageView map_mode;
    public MapStyleOptions night_map_style;
    public MapStyleOptions normal_map_style;
    public LatLngResultReceiver resultReceiver;
    /**
     * Set when a search starts and cleared only by the receiver, so at most one search runs at a
     * time.
     */
    public boolean locating = false;

    class ExitAdClosedListener implements InterstitialAds.AdClosedListener {
        @Override
        public void onAdClosed() {
            Traffic_finder.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_finder);
        this.des_address = (EditText) findViewById(R.id.des_address);
        this.resultReceiver = new LatLngResultReceiver(new Handler());
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Both styles are loaded once here so the toggle in onClick only swaps between them.
        this.night_map_style = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_night_style);
        this.normal_map_style = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_normal_style);
        this.adHelper = new AdManager(this);
        // The permission prompt and the settings check start together. If the settings check
        // succeeds before a grant, fetchCurrentLocation asks for permission again instead of
        // fetching, and a later grant repeats the fetch.
        requestLocationPermission();
        requestLocationSettings();
        // The four map-type layouts and the style toggle share this activity's onClick, which
        // tells them apart by view id.
        findViewById(R.id.layout_normal).setOnClickListener(this);
        findViewById(R.id.layout_satellite).setOnClickListener(this);
        findViewById(R.id.layout_hybrid).setOnClickListener(this);
        findViewById(R.id.layout_terrain).setOnClickListener(this);
        this.map_mode = (ImageView) findViewById(R.id.map_mode);
        this.map_mode.setOnClickListener(this);
        // googleMap stays null until onMapReady runs, so every handler that uses it checks for null
        // first.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.traffic_map);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        }
        if (this.adHelper != null) {
            this.adHelper.loadAdaptiveBanner((RelativeLayout) findViewById(R.id.head), getString(R.string.admob_banner_trafic_finder), (RelativeLayout) findViewById(R.id.fb_offline), (LinearLayout) findViewById(R.id.banner_container));
        }
        // Hides the keyboard, rejects an empty or all-space entry, and searches for the trimmed
        // text.
        findViewById(R.id.find_traffic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(Traffic_finder.this, Traffic_finder.this.des_address);
                if (TextUtils.isEmpty(Traffic_finder.this.des_address.getText().toString().trim())) {
                    AppUtils.showToast(Traffic_finder.this, "Enter place name");
                } else {
                    Traffic_finder.this.searchAddress(Traffic_finder.this.des_address.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            int hasFineLocationPermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
            int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
            // Either permission is enough.
            if (!(hasFineLocationPermission == PackageManager.PERMISSION_GRANTED || hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            // Traffic is enabled only on this permitted path too, so a map without permission
            // shows neither the location layer nor traffic.
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.setTrafficEnabled(true);
        }
    }

    /**
     * Asks the settings client whether a default LocationRequest can be met. On success it fetches
     * the location. On a resolvable failure it opens the system dialog under request code 2, which
     * onActivityResult answers. Other failures, or a failure to open the dialog, end here and show
     * nothing.
     */
    public final void requestLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(new LocationRequest());
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Fetches the current location, as an accepted settings dialog and a permission
                // grant also do.
                Traffic_finder.this.fetchCurrentLocation();
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(Traffic_finder.this, 2);
                    } catch (IntentSender.SendIntentException ex) {
                    }
                }
            }
        });
    }

    public final void requestLocationPermission() {
        // Runtime requests apply from API 23. The prompt appears only when neither permission is
        // granted, so holding either permission skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, AppUtils.LOCATION_PERMISSIONS, 1);
        }
    }

    /**
     * Checks run in order. With no Geocoder, it shows a toast. With a search in flight, it shows a
     * wait toast. Otherwise it sets locating and starts the service.
     */
    public final void searchAddress(String locationAddress) {
        if (!Geocoder.isPresent()) {
            AppUtils.showToast(this, getString(R.string.no_geocoder_available));
        } else if (this.locating) {
            AppUtils.showToast(this, "Please wait finding address");
        } else {
            this.locating = true;
            startFetchService(locationAddress);
        }
    }

    public void fetchCurrentLocation() {
        // If permission is missing, this asks again and returns. A grant then repeats this fetch
        // in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, AppUtils.LOCATION_PERMISSIONS, 1);
        } else {
            // The listener is tied to this activity, so the library does not call it after the
            // activity stops.
            this.locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    try {
                        // The location may be null, and it may arrive before onMapReady has stored the
                        // map.
                        if (location != null && Traffic_finder.this.googleMap != null) {
                            Traffic_finder.this.showCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()), "Current Location");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Clears every earlier marker, adds one marker with the given title, and jumps the camera
     * there at zoom 15 without animation. googleMap must already be stored.
     */
    public final void showCurrentLocation(LatLng latlng, String title) {
        this.googleMap.clear();
        this.googleMap.addMarker(new MarkerOptions().position(latlng).title(title));
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f));
    }

    public void startFetchService(String locationAddress) {
        // The receiver goes in the intent so the service's answer reaches this activity's
        // LatLngResultReceiver.
        Intent intent = new Intent(this, FetchLatLngIntentService.class);
        intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER", this.resultReceiver);
        intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA", locationAddress);
        startService(intent);
    }

    /**
     * Starts voice input under request code 11001, which onActivityResult answers.
     */
    public void openrou_microphone(View v) {
        AppUtils.startVoiceRecognition(this, 11001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the location settings resolution dialog
            case 2:
                // On RESULT_OK the location is fetched. A declined dialog shows nothing.
                if (resultCode == RESULT_OK) {
                    AppUtils.showToast(this, "Location  has Enabled");
                    fetchCurrentLocation();
                    return;
                }
                return;
            case 11001:
                // Fills the search field with the first recognition result and moves the caret to
                // the end; the search itself still waits for the find button.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null) {
                        this.des_address.setText(result.get(0));
                        this.des_address.requestFocus();
                        this.des_address.setSelection(this.des_address.length());
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            InterstitialAds.getInstance().showInterstitial(new ExitAdClosedListener());
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adHelper != null) this.adHelper.destroyAds();
    }

    @Override
    public void onClick(View v) {
        // Each map-type layout sets its own map type. Clicks made before the map is stored do
        // nothing.
        switch (v.getId()) {
            case R.id.layout_hybrid:
                if (this.googleMap != null) {
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    return;
                }
                return;
            case R.id.layout_normal:
                if (this.googleMap != null) {
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    return;
                }
                return;
            case R.id.layout_satellite:
                if (this.googleMap != null) {
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    return;
                }
                return;
            case R.id.layout_terrain:
                if (this.googleMap != null) {
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    return;
                }
                return;
            case R.id.map_mode:
                if (this.googleMap != null) {
                    // Selected means the night style is on, so a selected toggle goes back to
                    // normal and an unselected one goes to night. The selected state flips before
                    // setMapStyle, so it changes even if applying the style throws.
                    if (this.map_mode.isSelected()) {
                        this.map_mode.setSelected(false);
                        try {
                            this.googleMap.setMapStyle(this.normal_map_style);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    this.map_mode.setSelected(true);
                    try {
                        this.googleMap.setMapStyle(this.night_map_style);
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant under code 1 fetches the location and turns on the map's location layers.
        if (requestCode == 1 && AppUtils.hasLocationPermission(this)) {
            fetchCurrentLocation();
            if (this.googleMap != null) {
                // onMapReady now passes its permission check and turns on the location and traffic
                // layers.
                onMapReady(this.googleMap);
            }
        }
    }

    /**
     * Handles the service's answer on the main-thread Handler made in onCreate. Result code 0 with
     * a LatLng moves the map there, labelled with the current search text. Any other code shows
     * the service's message.
     */
    public class LatLngResultReceiver extends ResultReceiver {
        public LatLngResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            try {
                Traffic_finder.this.locating = false;
                if (resultData == null) {
                    AppUtils.showToast(Traffic_finder.this, "Try again");
                    return;
                }
                String message = resultData.getString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY");
                if (message == null) {
                    message = "";
                }
                if (resultCode == 0) {
                    LatLng latLng = resultData.getParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_KEY");
                    if (latLng != null) {
                        // Reuses showCurrentLocation, with the searched name as the label.
                        Traffic_finder.this.showCurrentLocation(latLng, Traffic_finder.this.des_address.getText().toString().trim());
                    } else {
                        AppUtils.showToast(Traffic_finder.this, "Try again");
                    }
                } else {
                    AppUtils.showToast(Traffic_finder.this, message);
                }
            } catch (Exception ex) {
            }
        }
    }
}
