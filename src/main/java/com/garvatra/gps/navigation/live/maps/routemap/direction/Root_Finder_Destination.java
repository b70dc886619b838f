/*
 * Lets the user type or speak a destination, then open or save a route from a source address
 * passed in by the launching intent. onCreate reads the source extras, starts the map
 * asynchronously, and wires the two buttons. It also asks for location permission and checks the
 * device location settings. Two activity results come back through onActivityResult: request code
 * 2 from the location-settings dialog, and 11001 from voice recognition, which fills
 * destinationField. onMapReady centres on sourceLatLng only when a location permission is already
 * granted.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Root_Finder_Destination extends FragmentActivity implements OnMapReadyCallback {


    /**
     * Read from the "src_lat" extra; stays null without extras, and onMapReady then skips the
     * camera move.
     */
    public LatLng sourceLatLng;
    /**
     * From "src_address" with "" as default, but null if the intent carried no extras; passed as
     * the route origin to both buttons.
     */
    public String sourceAddress;
    public EditText destinationField;
    /**
     * Route storage used only by the save button through addRoute.
     */
    public DatabaseHelper routeStore;



    public void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when fine location is not granted and coarse is not granted either; if
            // coarse alone is held, no request is made. Below API 23 nothing is asked, since
            // permissions are granted at install.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is not handled anywhere, and onRequestPermissionsResult only
                    // calls super, so granting here does not re-run onMapReady.
                    ActivityCompat.requestPermissions(Root_Finder_Destination.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }


        }

    }

    public final void checkLocationSettings() {
        // A default LocationRequest is enough for the settings check, which only tests whether
        // location services can satisfy it.
        LocationRequest locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder settingsRequestBuilder = new LocationSettingsRequest.Builder();
        settingsRequestBuilder.addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequestBuilder.build());           // This method checks with the location service and tells the app if the GPS is turned on or off.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {

            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only a resolvable failure can show the system dialog; other failures, and a
                // failed dialog launch, are ignored with no message.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(Root_Finder_Destination.this, 2);          // if the location service is not started. Automatically Open the location service window to start it.
                    } catch (IntentSender.SendIntentException e1) {

                    }

                }
            }
        });

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }

        // Either permission is enough to enable the my-location layer; without both the map shows
        // no position and no camera move.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            googleMap.setMyLocationEnabled(true);
            if(sourceLatLng != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(sourceLatLng));
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Matches the code used by startResolutionForResult in checkLocationSettings; only
            // RESULT_OK shows a toast, and a declined dialog is silent.
            case 2:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        AppUtils.showToast(Root_Finder_Destination.this,"Location  has Enabled");
                        break;
                }
                break;


            // voice input result
            case 11001:
                // Matches the code given to startVoiceRecognition in openrou_microphone.
                if(resultCode == RESULT_OK && data != null){

                    ArrayList<String> result = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    if(result != null){
                      // Uses the first recognizer result and places the cursor at the end of the
                      // text so the user can keep typing.
                      destinationField.setText(result.get(0));
                        destinationField.requestFocus();
                        destinationField.setSelection(destinationField.length());
                    }
                     }
break;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_finder_destination);
        destinationField = (EditText) findViewById(R.id.des_address);
        routeStore = new DatabaseHelper(this);

        // Extras may be absent, leaving both source fields at their defaults.
        Bundle b = getIntent().getExtras();
        if(b != null){
            sourceLatLng = b.getParcelable("src_lat");
            sourceAddress = b.getString("src_address","");
        }

        // getMapAsync calls onMapReady later, after the extras above are already read, so
        // sourceLatLng is set by then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.dest_map);
        if(mapFragment != null){
            mapFragment.getMapAsync(Root_Finder_Destination.this);
        }

        findViewById(R.id.show_ROUT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle show route
                AppUtils.hideKeyboard(Root_Finder_Destination.this,destinationField);
                // Trimmed text is checked so whitespace-only input counts as empty.
                if(TextUtils.isEmpty(destinationField.getText().toString().trim())){
                    AppUtils.showToast(Root_Finder_Destination.this,"Enter Destination address");
                    return;
                }

                AppUtils.openRouteOnMap(Root_Finder_Destination.this,sourceAddress,destinationField.getText().toString().trim());
            }
        });

        findViewById(R.id.save_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle Save Route
                AppUtils.hideKeyboard(Root_Finder_Destination.this,destinationField);
                if(TextUtils.isEmpty(destinationField.getText().toString().trim())){
                    AppUtils.showToast(Root_Finder_Destination.this,"Enter Destination address");
                } else if(routeStore.addRoute(sourceAddress,destinationField.getText().toString().trim())){
                    AppUtils.showToast(Root_Finder_Destination.this,"Route has been Saved");
                }
            }
        });

        // Both run on every creation, so rotation or re-entry asks again while permission or
        // location is still off.
        requestLocationPermission();
        checkLocationSettings();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Acts only for the microphone view and starts recognition with code 11001, whose result is
     * handled in onActivityResult.
     */
    public void openrou_microphone(View view) {
        if(view.getId() == R.id.rout_dest_microphone) {
             AppUtils.startVoiceRecognition(Root_Finder_Destination.this,11001);
        }
    }
}
