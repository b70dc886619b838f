/*
 * Combines two inputs to point a needle at the Kaaba. Location fixes give the true bearing from
 * the user to fixed coordinates, and the rotation-vector sensor gives the device heading. Both
 * paths end in rotateNeedle, which sets the needle to bearing minus heading and does nothing until
 * a fix has produced a bearing. Sensors and location updates are registered in onResume and
 * released in onPause, and location updates also start once permission is granted.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import java.util.List;

/**
 * Shows the Qibla bearing from the current fix and turns a needle towards it using the device
 * heading.
 */
public class Qibbla extends AppCompatActivity implements SensorEventListener {

    /**
     * Latitude, and below it longitude, in decimal degrees, used as the fixed target for
     * bearingTo.
     */
    public static final double KAABA_LAT = 21.4225;
    public static final double KAABA_LNG = 39.8262;

    public AdManager adManager;
    public TextView qiblaDegreeText;
    public ImageView needle;
    public SensorManager sensorManager;
    /**
     * Device heading in degrees, from 0 up to 360, updated by onSensorChanged; it stays 0 until
     * the first sensor event.
     */
    public float heading = 0f;
    /**
     * Bearing from the current fix to the Kaaba in degrees (0-360), or -1 until a fix is known.
     */
    public float qiblaBearing = -1f;

    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    /**
     * Guards against registering locationCallback twice; startLocationUpdates sets it and
     * removeLocationUpdates clears it.
     */
    public boolean requestingUpdates = false;
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            List<Location> locations = locationResult.getLocations();
            // Only the newest fix of a batch is used to compute the bearing.
            if (locations.size() > 0 && locations.get(locations.size() - 1) != null) {
                updateQibla(locations.get(locations.size() - 1));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibbla);
        setupToolbar();
        qiblaDegreeText = findViewById(R.id.qibla_degree);
        needle = findViewById(R.id.qibla_needle);

        adManager = new AdManager(this);
        adManager.showNativeAd(4, (LinearLayout) findViewById(R.id.adFrame), true,
                (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adMain1));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        // Requests a fix about every 2 seconds, at most once a second, at high accuracy.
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

    public void updateQibla(Location location) {
        // This Location exists only as the target for bearingTo; its provider name plays no part.
        Location kaaba = new Location("");
        kaaba.setLatitude(KAABA_LAT);
        kaaba.setLongitude(KAABA_LNG);
        // bearingTo gives -180..180 east of true north; shown as 0..360.
        qiblaBearing = (location.bearingTo(kaaba) + 360f) % 360f;
        // Shown with one decimal; for example, a bearingTo of -60.0 is stored and shown as 300.0°.
        qiblaDegreeText.setText(String.format("%.1f°", qiblaBearing));
        // Redraws at once, so the needle follows a new fix without waiting for a sensor event.
        rotateNeedle();
    }

    public void rotateNeedle() {
        // The -1 sentinel fails this test, so the needle keeps its layout angle until the first
        // fix.
        if (qiblaBearing >= 0) {
            // Bearing is measured from true north and heading gives the device's direction, so
            // their difference places the target on screen; for example, bearing 300 with heading
            // 250 turns the needle 50 degrees. Results can be negative, such as 10 - 350 = -340,
            // which draws the same as 20.
            needle.setRotation(qiblaBearing - heading);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        // Only the rotation-vector sensor is registered, so event.values holds a rotation vector
        // that converts straight into a matrix with no separate magnetometer reading.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // The azimuth in radians, from -π to π, is converted to degrees and shifted into 0 up to
        // 360.
        heading = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        rotateNeedle();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void registerSensors() {
        if (sensorManager == null) return;
        // A single fused sensor replaces the accelerometer and magnetometer pair used elsewhere.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
    }

    public final void startLocationUpdates() {
        try {
            if (!requestingUpdates && AppUtils.hasLocationPermission(this)) {
                // A SecurityException, if permission is lost after the check, is caught and leaves
                // requestingUpdates false.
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
            // Request code 4001 with the first result granted starts fixes now; until a fix
            // arrives, qiblaBearing stays -1.
            startLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerSensors();
        startLocationUpdates();
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // Unregisters the rotation-vector listener; location updates are stopped separately
            // just below.
            sensorManager.unregisterListener(this);
        }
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
