/*
 * On launch this screen shows a native ad and requests location permission if neither fine nor
 * coarse is held. It then asks Google Play services whether the device's location settings meet a
 * default location request, and offers the system resolution dialog when they do not. Permission
 * request code 1 leads back into the settings check through onRequestPermissionsResult, and
 * resolution code 2 ends in onActivityResult. The start button records that the first launch is
 * over and hands off to MainActivity. The ad manager is paused, resumed and destroyed with the
 * activity.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.route.data.AppUtils;
import app.ads.AdManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garvatra.gps.navigation.live.maps.routemap.direction.PrivacyPolicyActivity;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

public class StartScreen extends AppCompatActivity {

    public AdManager adManager;
    /**
     * Opened in onCreate under the app name; the start button writes first_launch into it.
     */
    public SharedPreferences preferences;

    public void checkLocationPermission() {
        // Below API 23, permissions are granted at install time, so only the settings check
        // remains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when neither permission is held. If either is already granted on API 23+,
            // this goes straight to the settings check.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Code 1 is matched in onRequestPermissionsResult, which goes on to the settings
                // check.
                ActivityCompat.requestPermissions(this, AppUtils.LOCATION_PERMISSIONS, 1);
            } else {
                requestLocationSettings();
            }
        } else {
            requestLocationSettings();
        }
    }

    public final void requestLocationSettings() {
        // A LocationRequest with default values, which the settings client compares against the
        // device's current state.
        LocationRequest locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        // Listeners registered with the activity are removed when it stops, so a result that
        // arrives after that is dropped.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // Location settings are already satisfied.
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exc) {
                // Only a resolvable failure leads anywhere: it starts the system dialog with code
                // 2. Other failures and a failed intent send are ignored.
                if (exc instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) exc).startResolutionForResult(StartScreen.this, 2);
                    } catch (IntentSender.SendIntentException e) {
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 with RESULT_OK means the user accepted the resolution dialog; a refusal gets no
        // feedback.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            AppUtils.showToast(this, "Location  has Enabled");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash_screen);
        // Preferences file named after the app_name string.
        this.preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        this.adManager = new AdManager(this);
        this.adManager.showNativeAd(2, (LinearLayout) findViewById(R.id.adFrame), true, (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adMain1));
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes the flag asynchronously, and finishing after starting MainActivity
                // removes this screen from the back stack.
                preferences.edit().putBoolean("first_launch", false).apply();
                StartScreen.this.startActivity(new Intent(StartScreen.this, MainActivity.class));
                StartScreen.this.finish();
            }
        });
        // Runs on every creation, including recreation after a configuration change such as
        // rotation.
        checkLocationPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroyAds();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The settings check runs whatever the user chose, so a denied permission still leads
            // to it.
            requestLocationSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    /**
     * Takes the clicked View, which is the signature a layout onClick attribute needs, and opens
     * the privacy policy without finishing this screen.
     */
    public void privacy_back(View view) {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }
}
