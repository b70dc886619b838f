/*
 * Lets the user enter a start and a destination by typing, by voice or from the device's position,
 * and then work out road distance and travel time, open the route in an external maps app, show it
 * on a map screen or save it. Location runs from checkLocationSettings on each resume to
 * requestLastLocation, which falls back to one-shot updates through locationCallback. The fix is
 * reverse-geocoded by an intent service that answers in AddressResultReceiver. A distance request
 * goes from calculate_dist through validateAndRequestRoute to a geocoding service, whose
 * coordinates LatLngResultReceiver turns into a Directions URL; DirectionsDownloadTask fetches it
 * and passes the JSON to PolylineParseTask and DistanceTimeTask. The two pending flags stop a
 * second request of each kind while one is under way, and the progress dialog stays up until a
 * task dismisses it.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import app.route.data.DirectionsParser;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garvatra.gps.navigation.live.maps.routemap.direction.FetchAddressIntentService;
import com.garvatra.gps.navigation.live.maps.routemap.direction.FetchDoubleLatLngIntentService;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields are public and shared by the activity, its two receivers and its AsyncTask inner classes.
 * Every read and write happens on the main thread, apart from the download and parsing work in
 * doInBackground.
 */
public class Start_Travel extends AppCompatActivity {

    /**
     * Set by open_microphone so that the next voice result goes to the start field, and cleared
     * once that result has been applied.
     */
    public boolean sourceVoiceRequested = false;
    /**
     * Does the same for the destination field. onActivityResult clears it after any accepted voice
     * result.
     */
    public boolean destVoiceRequested = false;
    public AdManager adManager;
    public boolean distanceCalculatorMode = false; // true when only distance calculator UI is needed
    public TextView distTotalView; // TextView for total distance
    public EditText avgSpeedInput; // EditText for Average Speed
    public TextView reachTimeView; // TextView for reaching time
    public EditText startInput; // EditText for Start point
    public EditText destinationInput; // EditText for Destination point
    public DatabaseHelper savedRouteHelper;
    public ProgressDialog progressDialog;
    /**
     * Created in onCreate with a main-thread Handler, so reverse-geocoding answers arrive on the
     * UI thread.
     */
    public AddressResultReceiver addressReceiver;
    public LatLngResultReceiver latLngReceiver;
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Holds the first fix from locationCallback, or the newest cached location from
     * requestLastLocation. It stays null until one arrives, and Set_current_Location does nothing
     * while it is null.
     */
    public LatLng currentLatLng;
    /**
     * True from the moment a reverse-geocoding request is sent until AddressResultReceiver answers
     * or the service fails to start. While it is true, fetchAddress and fetchAddressFromLatLng
     * ignore new requests.
     */
    public boolean addressRequestPending = false;
    /**
     * Acts as a one-shot listener: it keeps only the first usable fix and then unregisters itself.
     */
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0) {
                // The batch runs from oldest to newest, so the last entry is the freshest fix.
                Location location = locations.get(locations.size() - 1);
                // Because of the currentLatLng check, a batch that arrives after the first fix,
                // before removal takes effect, changes nothing.
                if (location != null && currentLatLng == null) {
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (!distanceCalculatorMode) {
                        fetchAddress(location);
                    }
                    // Updates stop after the first fix, so this callback never tracks the user
                    // continuously.
                    removeLocationUpdates();
                }
            }
        }
    };
    public LocationRequest locationRequest;
    /**
     * True while the geocoding service resolves both addresses. It is cleared first thing in
     * LatLngResultReceiver.onReceiveResult, so repeated taps on calculate do not start duplicate
     * services.
     */
    public boolean latLngRequestPending = false;
    /**
     * Read by LatLngResultReceiver before it shows the dialog and starts the download.
     * calculate_dist sets it to true before each request.
     */
    public boolean progressEnabled = true;
    // Set when the user refuses the location permission or the enable-location dialog, so that
    // neither prompt is shown again on resume.
    public boolean locationDeclined = false;

    /**
     * Asks the settings client whether the device meets locationRequest. That request must already
     * be built, which onCreate does before the first onResume calls this method.
     */
    public final void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        // A satisfied check goes straight to the cached-location lookup, which can in turn start
        // live updates.
        result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. Start requesting location.
                requestLastLocation();
            }
        });
        // A resolvable failure shows the system enable-location dialog with request code 2, whose
        // answer arrives in onActivityResult. Other errors, and any failure after the user has
        // declined, leave location off without a prompt.
        result.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException && !locationDeclined) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        // Show the dialog by calling startResolutionForResult()
                        resolvable.startResolutionForResult(Start_Travel.this, 2);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Registers locationCallback when either location permission is held. Otherwise it asks for
     * both with request code 12; that answer only updates locationDeclined, so no updates start
     * until a later call.
     */
    public final void startLocationUpdates() {
        try {
            if (locationCallback != null) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, AppUtils.LOCATION_PERMISSIONS, 12);
                } else {
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }
            }
        } catch (SecurityException ignored) {
        }
    }

    // Request runtime permission for location
    public void requestLocationPermission() {

        // Below Android 6.0 location permissions are granted at install, so no runtime prompt is
        // needed. This prompt uses request code 1 and is made once, from onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request Permission
                ActivityCompat.requestPermissions(this, AppUtils.LOCATION_PERMISSIONS,
                        1);
            }
        }
    }

    // method for Set Current Location
    public void Set_current_Location(View view) {
        // Nothing happens until a fix exists. The address found later overwrites the start field
        // in AddressResultReceiver.
        if (currentLatLng != null) {
            fetchAddressFromLatLng(currentLatLng);
        }
    }

    // method for calculate distance/time
    public void calculate_dist(View view) {
        try {
            // Hide keyboard
            AppUtils.hideKeyboard(this, startInput);
            AppUtils.hideKeyboard(this, destinationInput);

            // Both trimmed address fields must be non-empty to pass this test. The speed must then
            // be non-empty and not exactly "0" before a request is sent; any exception from the
            // views is swallowed.
            if (!TextUtils.isEmpty(startInput.getText().toString().trim()) && !TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
                if (TextUtils.isEmpty(startInput.getText().toString().trim())) {
                    AppUtils.showToast(this, "Please Enter Start Address");
                } else if (TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
                    AppUtils.showToast(this, "Please Enter Destination Address");
                } else if (TextUtils.isEmpty
                        (avgSpeedInput.getText()) || "0".equals(avgSpeedInput.getText().toString())) {
                    // The cursor goes to the end of the speed text so the user can correct it
                    // directly.
                    avgSpeedInput.requestFocus();
                    avgSpeedInput.setSelection(avgSpeedInput.length());
                    AppUtils.showToast(this, "Please Enter Your Avg speed");
                } else {
                    // Hide keyboard
                    AppUtils.hideKeyboard(this, avgSpeedInput);
                    // API calling
                    progressEnabled = true;
                    // The trimmed texts go to the geocoding service. The answer comes back later
                    // through LatLngResultReceiver, so this returns at once.
                    validateAndRequestRoute(startInput.getText().toString().trim(), destinationInput.getText().toString().trim());
                }
            } else {
                AppUtils.showToast(this, "Please Enter Start & Destination Address");
            }


        } catch (Exception ignored) {
        }
    }

    // method for navigation to goole map
    public void go_btn(View view) {
        // Returns early with a toast when either field is empty; otherwise it hands both addresses
        // to an external maps app. Exceptions are swallowed.
        try {
            // Hide keyboard
            AppUtils.hideKeyboard(this, startInput);
            AppUtils.hideKeyboard(this, destinationInput);

            if (!TextUtils.isEmpty(startInput.getText().toString().trim()) && !TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
                if (TextUtils.isEmpty(startInput.getText().toString().trim())) {
                    AppUtils.showToast(this, "Please Enter Start Address");
                }
            } else {
                AppUtils.showToast(this, "Please Enter Start & Destination Address");
                return;
            }
            if (TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
                AppUtils.showToast(this, "Please Enter Destination Address");
            } else {

                // Both addresses are percent-encoded with Uri.encode, so spaces and '&' inside an
                // address do not break the query. For example, start "A St" and destination "B&C"
                // give saddr=A%20St&daddr=B%26C.
                String locationUri = "http://maps.google.com/maps?saddr="
                        + Uri.encode(startInput.getText().toString().trim()) + "&daddr=" + Uri.encode(destinationInput.getText().toString().trim());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(locationUri));
                // If no installed app can handle the URI the tap does nothing, and startActivity
                // is never called with an unresolvable intent.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }

        } catch (Exception ignored) {
        }
    }

    // method for navigation to preview activity
    public void go_to_see_on_map(View view) {
        // Hide keyboard
        AppUtils.hideKeyboard(this, startInput);
        AppUtils.hideKeyboard(this, destinationInput);

        // Unlike calculate_dist, this path needs no speed and no geocoding.
        // AppUtils.openRouteOnMap receives the raw trimmed addresses.
        if (!TextUtils.isEmpty(startInput.getText().toString().trim()) && !TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
            if (TextUtils.isEmpty(startInput.getText().toString().trim())) {
                AppUtils.showToast(this, "Please Enter Start Address");
            } else if (TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
                AppUtils.showToast(this, "Please Enter Destination Address");
            } else {
                AppUtils.openRouteOnMap(this, startInput.getText().toString().trim(), destinationInput.getText().toString().trim());
            }
        } else {
            AppUtils.showToast(this, "Please Enter Start & Destination Address");
        }

    }

    // Download URL Function
    public final String downloadUrl(String strUrl) {
        // Starts empty, so any failure returns "" instead of throwing. That covers a malformed
        // URL, a connection error, or an error status that makes getInputStream throw, and
        // DirectionsDownloadTask treats "" as failure.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators. JSON needs line breaks only as whitespace, so
            // the document still parses.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception ignored) {
        } finally {
            // Closing the stream and disconnecting run on success and failure alike; a failed
            // close is ignored.
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (Exception ignored) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    // Build the URL string.
    public final String buildDirectionsUrl(LatLng start, LatLng end) {
        // Origin of route
        String str_origin = "origin=" + start.latitude + "," + start.longitude;
        // Destination of route
        String str_dest = "destination=" + end.latitude + "," + end.longitude;
        // Sensor parameter
        String sensor = "sensor=false";
        // For example, start (12.5, 77.6) and end (13.0, 80.25) give
        // origin=12.5,77.6&destination=13.0,80.25&sensor=false. The coordinates use Double's
        // default text form.
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        return AppUtils.directionsBaseUrl() + output + "?" + parameters + "&key=" + getString(R.string.google_maps_key);

    }

    /**
     * Shows a toast and stops when the platform has no Geocoder backend, before any service is
     * started.
     */
    public final void validateAndRequestRoute(String startAddress, String destinationAddress) {
        if (!Geocoder.isPresent()) {
            AppUtils.showToast(this, getString(R.string.no_geocoder_available));
            return;
        }
        // A second call while a lookup is pending is dropped, not queued.
        if (!latLngRequestPending) {
            latLngRequestPending = true;
            startLatLngService(startAddress, destinationAddress);
        }
    }

    // Geocode both addresses to LatLng in the service
    public void startLatLngService(String start_address, String dest_address) {

        // The receiver travels in the intent so the service can post its result back. The extra
        // keys below must match the ones FetchDoubleLatLngIntentService reads.
        Intent intent = new Intent(this, FetchDoubleLatLngIntentService.class);

        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER", latLngReceiver);

        // Pass the location data as an extra to the service.
        intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA", start_address);
        // Pass the location data as an extra to the service.
        intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA_TWO", dest_address);

        // startService queues the work. The answer arrives on the main thread through
        // latLngReceiver, because its Handler was created in onCreate.
        startService(intent);
    }

    // Fetch Current Location
    public void requestLastLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The permission result reaches onRequestPermissionsResult, which notes a refusal.
                // Location is tried again when onResume runs checkLocationSettings, which leads
                // back here, and asks again only if the user has not refused.
                if (!locationDeclined) {
                    // Request code 8001 is handled in onRequestPermissionsResult like every other
                    // code. A grant does not resume this method directly; the next onResume does.
                    ActivityCompat.requestPermissions(this, AppUtils.LOCATION_PERMISSIONS, 8001);
                }
                return;
            }
        }
        // getLastLocation can return null when the device has no cached fix. In that case live
        // updates start and locationCallback records the first fix.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(final Location location) {
                        if (location != null) {
                            AppUtils.showToast(Start_Travel.this, "location found");
                            // Unlike locationCallback, this overwrites any earlier fix, so each
                            // resume refreshes currentLatLng when a cached location exists.
                            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            // In distance-calculator mode the fix is kept, but the start field is
                            // not filled in automatically.
                            if (!distanceCalculatorMode) {
                                fetchAddress(location);
                            }
                        } else {
                            startLocationUpdates();
                        }
                    }
                });
    }


    /**
     * Called by both parse tasks and on a failed download. Because of the isShowing check, the
     * second of two calls does nothing, and exceptions such as a detached window are ignored.
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }


    // Method for call GeoCode Service
    public final void fetchAddress(Location loc) {
        if (!Geocoder.isPresent()) {
            AppUtils.showToast(this, getString(R.string.no_geocoder_available));
            return;
        }
        // Only one reverse-geocoding request runs at a time; the flag is released in
        // AddressResultReceiver or when startAddressService fails.
        if (!addressRequestPending) {
            addressRequestPending = true;
            startAddressService(loc);
        }

    }

    /**
     * Wraps the LatLng in a Location because the address service takes a Location extra. The
     * provider name is only a label.
     */
    public final void fetchAddressFromLatLng(LatLng latLng) {
        if (!Geocoder.isPresent()) {
            AppUtils.showToast(this, getString(R.string.no_geocoder_available));
            return;
        }
        if (!addressRequestPending) {
            addressRequestPending = true;

            Location location = new Location("myLocation");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            startAddressService(location);
        }

    }

    // onActivity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the enable-location dialog opened by checkLocationSettings.
        if (requestCode == 2) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                // GPS Turned on.
                AppUtils.showToast(this, "Location has Enabled");
            } else {
                // Records the refusal so that checkLocationSettings and requestLastLocation stop
                // prompting on later resumes.
                locationDeclined = true;
            }
        } else if (requestCode == 10001 && resultCode ==
                AppCompatActivity.RESULT_OK
                && data != null) {
            // Only the first recognition result is used.
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result != null) {
                // Both flags are checked separately, but open_microphone sets at most one, so the
                // text lands in a single field.
                if (sourceVoiceRequested) {
                    startInput.setText(result.get(0));
                    startInput.requestFocus();
                    startInput.setSelection(startInput.length());
                    sourceVoiceRequested = false;
                }
                if (destVoiceRequested) {
                    destinationInput.setText(result.get(0));
                    destinationInput.requestFocus();
                    destinationInput.setSelection(destinationInput.length());
                }
                // The destination flag is cleared even when the source field was filled, so a
                // stale flag cannot send the next result to the wrong field.
                destVoiceRequested = false;
            }
        }
    }

    // AsyncTask For Fetching Route
    @SuppressLint("StaticFieldLeak")
    public class DirectionsDownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in background and processed url on JSON
        @Override
        public String doInBackground(String... url) {

            String data;
            try {
                // downloadUrl already returns "" on its own failures. This catch covers what
                // remains, such as an empty argument array.
                data = downloadUrl(url[0]);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                data = "";
            }
            return data;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both tasks parse the same JSON string. AsyncTask.execute runs them one after the
            // other on the shared serial executor, and each dismisses the dialog when done, so the
            // first to finish hides it.
            if (!result.equals("")) {
                // parsing data in background
                new PolylineParseTask().execute(result);
                // For Distance & Time
                new DistanceTimeTask().execute(result);
            } else {
                // A failed download only hides the dialog. The distance and reach-time views keep
                // their old text.
                dismissProgressDialog();
            }
        }
    }

    // Parsing LatLng in background process
    @SuppressLint("StaticFieldLeak")
    public class PolylineParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in background
        @Override
        public List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            // Stays null if the JSON is malformed or parsing throws; onPostExecute then goes
            // straight to dismissing the dialog.
            List<List<HashMap<String, String>>> routesData = null;
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();

                // Parse json result and get route points
                routesData = parser.parseRoutePoints(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routesData;
        }

        // MainThread Menthod
        @Override
        public void onPostExecute(List<List<HashMap<String, String>>> result) {
            try {
                System.gc();
            } catch (Exception ignored) {
            }

            try {
                // Each route is a list of point maps with "lat" and "lng" held as strings. A point
                // without "lat", or one whose text fails to parse, is skipped, so one bad point
                // does not drop the route.
                if (result != null && result.size() > 0) {
                    ArrayList<LatLng> points;
                    PolylineOptions polyLineOptions;

                    // Traversing through all the routes
                    for (int i = 0; i < result.size(); i++) {
                        points = new ArrayList<>();
                        polyLineOptions = new PolylineOptions();

                        // Fetching i-th route
                        List<HashMap<String, String>> path = result.get(i);

                        // Fetching all the points in i-th route
                        if (path != null && path.size() > 0) {
                            for (int j = 0; j < path.size(); j++) {
                                HashMap<String, String> point = path.get(j);

                                if (point != null && point.containsKey("lat")) {
                                    try {
                                        double lat = Double.parseDouble(point.get("lat"));
                                        double lng = Double.parseDouble(point.get("lng"));
                                        LatLng position = new LatLng(lat, lng);
                                        points.add(position);
                                    } catch (Exception ignored) {
                                    }
                                }

                            }
                        }

                        // Adding all the points in the route to LineOptions
                        if (points.size() > 0) {
                            // A route with no usable points gets no points, width or colour.
                            polyLineOptions.addAll(points);
                            polyLineOptions.width(5.0F);
                            polyLineOptions.color(Color.RED);
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // Runs even when parsing failed, so the dialog never stays up after this task ends.
            dismissProgressDialog();

        }
    }

    // AsyncTask for calculating distance and Time
    @SuppressLint("StaticFieldLeak")
    public class DistanceTimeTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... jsonData) {

            // Stays empty when parsing fails, and onPostExecute then shows nothing.
            String distance = "";
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);

                DirectionsParser parser = new DirectionsParser();
                distance = parser.parseDistanceAndDuration(jObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return distance;
        }

        //MainThread Menthod
        @Override
        public void onPostExecute(String result) {

            try {
                System.gc();
                if (!result.equals("")) {
                    // The parser result is expected as "<distance and duration>@@@<rest>".
                    // Everything before "@@@" is shown as the total, and the distance number is
                    // the text before its first space with commas removed. For example, "1,250 km
                    // 20 hours@@@…" shows "1,250 km 20 hours", parses 1250, and at speed 50 gives
                    // "25.00 H". The number may have a decimal part, as in "12.3 km", and a
                    // distance in metres, as in "850 m", is turned into kilometres. If "@@@" or
                    // the space is missing, an exception is swallowed and the reach time keeps its
                    // old text.
                    int endIndex = result.indexOf("@@@");
                    String total_Distance_Time = result.substring(0, endIndex);
                    distTotalView.setText(total_Distance_Time);

                    String distance = total_Distance_Time
                            .substring(0, total_Distance_Time.indexOf(" "));
                    distance = distance.replace(",", "");
                    String avgSpeed = String.valueOf(avgSpeedInput.getText());
                    float distanceKm = Float.valueOf(distance);
                    if (total_Distance_Time.endsWith(" m")) {
                        distanceKm = distanceKm / 1000;
                    }
                    // Integer.valueOf rejects a decimal speed such as "50.5". That throws into the
                    // catch and leaves the reach time unchanged. A speed of "00" passes the
                    // earlier check and divides to Infinity, shown as "Infinity H".
                    int speed = Integer.valueOf(avgSpeed);
                    // The distance is a float, so the hours keep their fraction. 1250 / 60 gives
                    // 20.83, not 20.
                    float reachTime = distanceKm / speed;
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma, as in "25,00 H".
                    String time = String.format("%.2f H", (reachTime));
                    reachTimeView.setText(time);
                }
            } catch (Exception ignored) {
            }

            dismissProgressDialog(); // dismiss progress
        }
    }

    // Called when activity is created and starts the creating process of the activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start__travel);

        savedRouteHelper = new DatabaseHelper(this);
        // initialize progress dialog
        progressDialog = new ProgressDialog(this);
        // Back presses and outside taps cannot cancel the dialog, so it disappears only through
        // dismissProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Calculating distance please wait...");

        // initialize receivers
        addressReceiver = new AddressResultReceiver(new Handler());
        // These Handlers bind to the main looper, so both receivers run on the UI thread and may
        // touch views directly.
        latLngReceiver = new LatLngResultReceiver(new Handler());

        // initialize views
        distTotalView = (TextView) findViewById(R.id.dist_total);
        avgSpeedInput = (EditText) findViewById(R.id.avg_speed);
        reachTimeView = (TextView) findViewById(R.id.reach_time);
        startInput = (EditText) findViewById(R.id.start_address);
        destinationInput = (EditText) findViewById(R.id.destination_address);

        // find the root layout of the distance calculator
        RelativeLayout rootDistanceCalculat = (RelativeLayout) findViewById(R.id.distance_calculat);
        // get the intent bundle
        Bundle extras = getIntent().getExtras();
        // if the bundle is not null
        if (extras != null) {
            // assign the boolean value to the distanceCalculatorMode
            distanceCalculatorMode = extras.getBoolean("distance_calculator", false);
        }
        adManager = new AdManager(this);

        RelativeLayout bannerContainer = findViewById(R.id.fb_head);
        LinearLayout admobContainer = findViewById(R.id.container);
        RelativeLayout placeholderContainer = findViewById(R.id.off_line_row);
        adManager.loadBannerAd(
                bannerContainer,
                getString(R.string.admob_med_rec_distance_cal),
                admobContainer,
                placeholderContainer
        );
        // if the distance calculator mode is on
        if (distanceCalculatorMode) {
            // set the visibility of the root distance calculator layout as visible
            rootDistanceCalculat.setVisibility(View.VISIBLE);
            // set the visibility of the button as gone
            findViewById(R.id.travelgo_btn).setVisibility(View.GONE);
            // set the visibility of save route layout as gone
            findViewById(R.id.save_route).setVisibility(View.GONE);
        } else {
            // Outside calculator mode the distance block is hidden, and the go and save buttons
            // keep their layout visibility.
            rootDistanceCalculat.setVisibility(View.GONE);
        }

        // The client and the request must exist before onResume, whose checkLocationSettings reads
        // locationRequest and may reach requestLastLocation.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        // A 1 s interval, a 0.5 s fastest interval and high accuracy favour a quick first fix, and
        // locationCallback stops updates after that fix.
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Prompts at creation with request code 1, and the answer is handled like every other code
        // in onRequestPermissionsResult.
        requestLocationPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        distanceCalculatorMode = false;
        removeLocationUpdates();

        // The ad manager exists only after onCreate reaches it, hence the null check.
        if (adManager != null) {
            adManager.destroyAds();
        }
    }

    // Receives the geocoded start and destination and starts the Directions API request
    public class LatLngResultReceiver extends ResultReceiver {
        //Constructor of class
        public LatLngResultReceiver(Handler handler) {
            super(handler);
        }

        // Method for receive Location Callback
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            try {
                // Cleared before anything else, including the null check, so a failed lookup never
                // blocks the next calculate tap.
                latLngRequestPending = false;
                if (resultData == null) {
                    return;
                }

                // Display the address string or an error message sent from the intent service.
                String addressOutput = resultData.getString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY");
                if (addressOutput == null) {
                    addressOutput = "";
                }
                // Any non-empty message from the service is shown as a toast, even when it comes
                // with a success code.
                if (!addressOutput.equals("")) {
                    AppUtils.showToast(Start_Travel.this, addressOutput);
                }

                // Result code 0 means success. For other codes only the message above is shown.
                if (resultCode == 0) {
                    // Get Location for direction service for Distance & Route
                    LatLng start = resultData.getParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_KEY");
                    LatLng end = resultData.getParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_TWO_KEY");
                    // Check Response
                    if (start == null || end == null) {
                        AppUtils.showToast(Start_Travel.this, "Try again");
                    } else {
                        // Together with the isShowing check below, this stops a second download
                        // while one runs, because an open dialog means a request is still in
                        // progress.
                        if (!progressEnabled) {
                            return;
                        }
                        if (isFinishing() || progressDialog == null || progressDialog.isShowing()) {
                            return;
                        }
                        progressDialog.show(); // show progress
                        // Getting URL to the Directions API
                        String url = buildDirectionsUrl(start, end);
                        // The download runs off the main thread. DistanceTimeTask fills the result
                        // views later.
                        new DirectionsDownloadTask().execute(url);


                        // The route actions appear as soon as both coordinates are known, before
                        // the download finishes.
                        findViewById(R.id.llbt).setVisibility(View.VISIBLE);
                        findViewById(R.id.route_see_on_map).setVisibility(View.VISIBLE);
                        findViewById(R.id.saved_route).setVisibility(View.VISIBLE);
                    }

                }

            } catch (Exception ignored) {
            }
        }
    }

    // Method for GeoCode  Service
    public class AddressResultReceiver extends ResultReceiver {
        //Constructor of class
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        // Method for receive Location Callback
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            try {
                // Released before any other check, so a failed reverse lookup never blocks the
                // next one.
                addressRequestPending = false;
                if (resultData == null) {
                    return;
                }

                // Display the address string or an error message sent from the intent service.
                String addressOutput = resultData.getString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY");
                if (addressOutput == null) {
                    addressOutput = "";
                }
                // Set the address if one was found, otherwise show the message.
                if (resultCode == 0) {
                    // SET ADDRESS
                    startInput.setText(addressOutput);
                } else {
                    // On failure the start field keeps what the user typed.
                    AppUtils.showToast(Start_Travel.this, addressOutput);
                }

            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any pending updates while the activity is not visible. onResume restarts the
        // location flow through checkLocationSettings.
        removeLocationUpdates();
    }

    //Bydefault OnRequest PermissionResult
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        // Request codes 1, 8001 and 12 all end here. Empty results, which Android delivers when a
        // prompt is interrupted, do not count as a refusal.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An answered prompt that leaves both permissions refused is not shown again.
        if (grantResults.length > 0 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationDeclined = true;
        }
    }

    // On Resume of Activity
    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            // The banner is resumed here and paused in onPause, matching the activity's visible
            // period.
            adManager.resumeBanner();
        }
        // Runs on every resume. After the settings dialog or a permission prompt closes, this
        // restarts the location flow, without prompting again once the user has refused.
        checkLocationSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.pauseBanner();
        }
    }


    // Finish Activity on pressing back button
    @Override
    public void onBackPressed() {

            // finish runs from the listener, so the activity closes when InterstitialAds calls
            // onAdClosed, not at the moment back is pressed.
            InterstitialAds.getInstance().showInterstitial(new InterstitialAds.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });

    }

    // start voice input for the tapped address field
    public void open_microphone(View view) {
        // Both flags are cleared first so that at most one field is targeted. A tap from any other
        // view leaves both false, and the result is then dropped.
        sourceVoiceRequested = destVoiceRequested = false;
        if (view.getId() == R.id.source_microphone) {
            sourceVoiceRequested = true;
        } else if (view.getId() == R.id.routedest_microphone) {
            destVoiceRequested = true;
        }
        // Request code 10001 is the one onActivityResult checks for voice results.
        AppUtils.startVoiceRecognition(this, 10001);
    }

    public void startAddressService(Location loc) {
        //Create an intent for passing to the intent service responsible for fetching the address.
        try {
            // The receiver and the Location travel as extras, and the service answers through
            // addressReceiver on the main thread.
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            // Pass the result receiver as an extra to the service.
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER", addressReceiver);
            // Pass the location data as an extra to the service.
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA", loc);
            // Start the service.
            startService(intent);
        } catch (Exception e) {
            // If the service cannot start, the pending flag is released so the next fetch is not
            // blocked for good.
            addressRequestPending = false;
        }
    }

    public final void removeLocationUpdates() {
        try {
            // Runs after the first fix, in onStop and in onDestroy, so it may run when no updates
            // are registered; any error is ignored.
            if (locationCallback != null && fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        } catch (Exception ignored) {
        }
    }

    public void save_route(View view) {
        // Hide keyboard
        AppUtils.hideKeyboard(this, startInput);
        AppUtils.hideKeyboard(this, destinationInput);

        // Stores only the trimmed start and destination texts; distance, speed and coordinates are
        // not part of a saved route.
        if (!TextUtils.isEmpty(startInput.getText().toString().trim()) && !TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
            if (TextUtils.isEmpty(startInput.getText().toString().trim())) {
                AppUtils.showToast(this, "Please Enter Start Address");
            } else if (TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
                AppUtils.showToast(this, "Please Enter Destination Address");
            } else {
                boolean response = savedRouteHelper.addRoute(startInput.getText().toString().trim(), destinationInput.getText().toString().trim());
                // A false return from addRoute shows no message, so a save that does not go
                // through stays silent.
                if (response) {
                    AppUtils.showToast(this, "Route has been Saved");
                }

            }
        } else {
            AppUtils.showToast(this, "Please Enter Start & Destination Address");
        }
    }


}
