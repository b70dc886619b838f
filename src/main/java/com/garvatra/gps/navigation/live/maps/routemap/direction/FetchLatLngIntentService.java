/*
 * Turns one place-name string into the coordinates of its first geocoded match on the
 * IntentService worker thread. onHandleIntent takes the ResultReceiver and the name from the
 * intent, runs the lookup, and calls sendLatLngResult once. That call sends code 0 with the point,
 * or code 1 with an error message and a (0,0) point.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchLatLngIntentService extends IntentService {

    /**
     * Set per intent in onHandleIntent before sendLatLngResult reads it.
     */
    public ResultReceiver receiver;


    public FetchLatLngIntentService() {
        super("FetchLatLngIntentService");
    }

    /**
     * Bundles the point and message under fixed keys the caller must read with the same strings.
     */
    public final void sendLatLngResult(int resultCode, String message, LatLng latLng) {
        try {
            Bundle latLngBundle = new Bundle();
            latLngBundle.putParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_KEY", latLng);
            latLngBundle.putString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY", message);
            receiver.send(resultCode, latLngBundle);
        } catch (Exception e) {

        }

    }


    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        try {
            receiver = intent.getParcelableExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER");
            // With no receiver the result could not be delivered, so geocoding is skipped.
            if (receiver == null)
                return;

            LatLng latLng;
            String location = intent.getStringExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA");

            // A missing name ends the request without sending any result.
            if (location == null)
                return;
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            String errorMessage = "";
            List<Address> addresses = null;

            try {
                // Asks for a single match only; the first address is the one used below.
                addresses = geocoder.getFromLocationName(location, 1);
            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                errorMessage = getString(R.string.service_not_available);

            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch an invalid location name.
                errorMessage = getString(R.string.invalid_lat_long_used);


            }

            // An empty errorMessage means the lookup returned normally but found nothing, so the
            // "no address found" text is chosen.
            if (addresses == null || addresses.size() == 0) {
                if (errorMessage.isEmpty()) {
                    errorMessage = getString(R.string.no_address_found);
                }
                // The (0,0) point only fills the slot; result code 1 marks the failure.
                sendLatLngResult(1, errorMessage, new LatLng(0, 0));
            } else {
                Address address = addresses.get(0);
                latLng = new LatLng(address.getLatitude(), address.getLongitude());
                sendLatLngResult(0, "success", latLng);
            }
        } catch (Exception e) {

        }

    }


}
