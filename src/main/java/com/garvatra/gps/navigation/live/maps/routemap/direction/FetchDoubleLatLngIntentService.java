/*
 * Turns two place-name strings into coordinates on the IntentService worker thread and reports
 * both through the ResultReceiver that arrives in the same intent. onHandleIntent reads the
 * receiver and both names and stops silently if any is missing. It then geocodes each name to its
 * first matching address and calls sendDoubleLatLngResult once. That call carries code 0 with both
 * points, or code 1 with an error message and two (0,0) points. The receiver field is set per
 * intent and is what the send method writes to.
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

public class FetchDoubleLatLngIntentService extends IntentService {

    /**
     * Assigned at the start of each onHandleIntent; sendDoubleLatLngResult relies on it being set
     * first, otherwise the send throws inside its try and nothing reaches the caller.
     */
    public ResultReceiver receiver;


    public FetchDoubleLatLngIntentService() {
        super("FetchDoubleLatLngIntentService");
    }

    /**
     * Packs both points and the message under three fixed keys, which the caller must read back
     * with the same strings; the result code is 0 on success and 1 on failure as used by
     * onHandleIntent.
     */
    public final void sendDoubleLatLngResult(int resultCode, String message, LatLng latLng, LatLng latLngTwo) {
        try {
                Bundle latLngBundle = new Bundle();
                latLngBundle.putParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_KEY", latLng);
                latLngBundle.putParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_TWO_KEY", latLngTwo);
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
            // Without a receiver there is nowhere to report, so the request ends before any
            // geocoding.
            receiver = intent.getParcelableExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER");
            if (receiver == null)
                return;

            LatLng latLng;
            String location = intent.getStringExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA");
            String locationSecond = intent.getStringExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA_TWO");

            // Both names are required; if either extra is absent the request ends with no result
            // sent at all.
            if ((location == null || locationSecond == null) )
                return;
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            String errorMessage = "";
            List<Address> addresses = null;
            List<Address> addressesSecond = null;

            // If the first lookup throws, the second is never attempted. addressesSecond stays
            // null, so the failure branch below runs.
            try {
                // maxResults of 1 keeps only the best match for each name.
                addresses = geocoder.getFromLocationName(location, 1);
                addressesSecond = geocoder.getFromLocationName(locationSecond, 1);
            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                errorMessage = getString(R.string.service_not_available);

            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch an invalid location name.
                errorMessage = getString(R.string.invalid_lat_long_used);


            }

            // Both lookups must yield an address, so one good point is never reported alone. An
            // empty errorMessage means neither call threw, so "no address found" is used; an
            // IOException on the second lookup keeps the service_not_available text instead.
            if (addresses == null || addresses.size() == 0 || addressesSecond == null || addressesSecond.size() == 0) {
                if (errorMessage.isEmpty()) {
                    errorMessage = getString(R.string.no_address_found);
                }
                // Placeholder (0,0) points keep the same keys in the Bundle on both paths; only
                // the result code 1 marks the failure.
                sendDoubleLatLngResult(1, errorMessage, new LatLng(0,0), new LatLng(0,0));
            } else {
                Address address = addresses.get(0);
                Address addressSecond = addressesSecond.get(0);

                latLng = new LatLng(address.getLatitude(), address.getLongitude());
                LatLng latLngSecond = new LatLng(addressSecond.getLatitude(), addressSecond.getLongitude());

                // The message is the literal "success" rather than an address text.
                sendDoubleLatLngResult(0, "success", latLng, latLngSecond);
            }
        } catch (Exception e) {

        }

    }


}
