package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This service is the one which recieves the latitude and longitude values and processes it and if successful provided with the correct address.
 */

public class FetchAddressIntentService extends IntentService {

    /**
     * Filled from each incoming intent before any reply is sent; a result always goes to the
     * receiver carried by the request being handled.
     */
    public ResultReceiver receiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * function to send the result to the receiver
     * @param resultCode 0 on success, 1 on failure
     * @param message the address or the error message
     */
    public final void sendAddressResult(int resultCode, String message) {
        try {
            Bundle addrBundle = new Bundle();
            addrBundle.putString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY", message);
            receiver.send(resultCode, addrBundle);
        } catch (Exception e) {

        }


    }

    @Override
    public void onHandleIntent(Intent intent) {
        // If the intent, receiver or location is missing, the method returns without sending
        // anything, so the caller gets no reply at all.
        if (intent == null)
            return;

        try {
            receiver = intent.getParcelableExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER");
            if (receiver == null)
                return;
            // Get the location passed to this service through an extra.
            Location location = intent.getParcelableExtra(
                    "com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA");

            if (location == null)
                return;

            Geocoder geocoder = new Geocoder(this, Locale.getDefault());  // Geocoder turns the latitude and longitude into addresses

            // This starts empty so the check below can tell a caught exception apart from a lookup
            // that simply found nothing.
            String errorMessage = "";
            List<Address> addresses = null;

            try {
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        // Get just a single address.
                        1);
            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                errorMessage = getString(R.string.service_not_available);

            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch invalid latitude or longitude values.
                errorMessage = getString(R.string.invalid_lat_long_used);
             }

             if (addresses == null || addresses.size() == 0) {        // No address was found, so the error message is sent.
           // A message set by a caught exception takes precedence over the generic "no address
           // found" text.
           if (errorMessage.isEmpty()) {
                    errorMessage = getString(R.string.no_address_found);
                }
                sendAddressResult(1, errorMessage);
            } else {
                Address address = addresses.get(0);
                ArrayList<String> addressFragments = new ArrayList<String>();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));         // The app gets the address fragments in the list
                }
                sendAddressResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));  // Result send and the result code confirms the success
            }
        } catch (Exception e) {

        }
    }
}
