package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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
import com.google.android.gms.maps.model.LatLng;
import com.garvatra.gps.navigation.live.maps.routemap.direction.FetchAddressIntentService;
import com.garvatra.gps.navigation.live.maps.routemap.direction.FetchLatLngIntentService;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.Root_Finder_Destination;

import java.util.ArrayList;
import java.util.List;

/**
 * Source screen of the route finder. The source is the current address, typed or spoken; it is
 * geocoded and handed to Root_Finder_Destination.
 */
public class Root_Finder_Source extends AppCompatActivity {

    public static final int VOICE_REQUEST = 13001;

    public AdManager adManager;
    public EditText sourceInput;
    public Location currentLocation;
    public AddressResultReceiver addressReceiver;
    public LatLngResultReceiver latLngReceiver;
    public boolean addressRequestPending = false;
    public boolean latLngRequestPending = false;
    /** The text sent for geocoding; passed on as "src_address" with its coordinates. */
    public String requestedSource;

    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    public boolean requestingUpdates = false;
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0 && locations.get(locations.size() - 1) != null) {
                boolean firstFix = currentLocation == null;
                currentLocation = locations.get(locations.size() - 1);
                // The first fix fills the field with the current address unless something was
                // already typed.
                if (firstFix && TextUtils.isEmpty(sourceInput.getText().toString().trim())) {
                    fetchAddress(currentLocation);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_finder_source);
        setupToolbar();
        sourceInput = findViewById(R.id.source_address);
        addressReceiver = new AddressResultReceiver(new Handler());
        latLngReceiver = new LatLngResultReceiver(new Handler());

        adManager = new AdManager(this);
        adManager.showNativeAd(6, (LinearLayout) findViewById(R.id.adFrame), true,
                (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adMain1));

        findViewById(R.id.source_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocation == null) {
                    AppUtils.showToast(Root_Finder_Source.this, "Please wait, finding your location");
                } else {
                    fetchAddress(currentLocation);
                }
            }
        });
        findViewById(R.id.source_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startVoiceRecognition(Root_Finder_Source.this, VOICE_REQUEST);
            }
        });
        findViewById(R.id.source_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(Root_Finder_Source.this, sourceInput);
                String source = sourceInput.getText().toString().trim();
                if (TextUtils.isEmpty(source)) {
                    AppUtils.showToast(Root_Finder_Source.this, "Enter Source address");
                } else if (latLngRequestPending) {
                    AppUtils.showToast(Root_Finder_Source.this, "Please wait finding address");
                } else {
                    latLngRequestPending = true;
                    requestedSource = source;
                    startLatLngService(source);
                }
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

    public void fetchAddress(Location location) {
        if (addressRequestPending) return;
        addressRequestPending = true;
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER", addressReceiver);
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA", location);
            startService(intent);
        } catch (Exception e) {
            addressRequestPending = false;
        }
    }

    public void startLatLngService(String address) {
        try {
            Intent intent = new Intent(this, FetchLatLngIntentService.class);
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER", latLngReceiver);
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA", address);
            startService(intent);
        } catch (Exception e) {
            latLngRequestPending = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VOICE_REQUEST && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                sourceInput.setText(results.get(0));
                sourceInput.requestFocus();
                sourceInput.setSelection(sourceInput.length());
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

    public class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            addressRequestPending = false;
            if (resultData == null) return;
            String address = resultData.getString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY");
            if (address == null) {
                address = "";
            }
            if (resultCode == 0) {
                sourceInput.setText(address);
            } else {
                AppUtils.showToast(Root_Finder_Source.this, address);
            }
        }
    }

    public class LatLngResultReceiver extends ResultReceiver {
        public LatLngResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            latLngRequestPending = false;
            if (resultData == null) {
                AppUtils.showToast(Root_Finder_Source.this, "Try again");
                return;
            }
            String message = resultData.getString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY");
            if (message == null) {
                message = "";
            }
            LatLng sourceLatLng = resultData.getParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_KEY");
            if (resultCode == 0 && sourceLatLng != null) {
                startActivity(new Intent(Root_Finder_Source.this, Root_Finder_Destination.class)
                        .putExtra("src_lat", sourceLatLng)
                        .putExtra("src_address", requestedSource));
            } else if (resultCode == 0) {
                AppUtils.showToast(Root_Finder_Source.this, "Try again");
            } else {
                AppUtils.showToast(Root_Finder_Source.this, message);
            }
        }
    }
}
