/*
 * Runs the three geocoding intent services directly against FakeGeocoder and checks what each
 * sends back through a ResultReceiver. Success is result code 0 with an address or one or two
 * points; failure is code 1 with a message string saying why. Every check goes through ask, which
 * builds the request intent, runs the service and leaves the reply in code and data. FakeGeocoder
 * state is changed between calls, so the order of steps within a test decides each expected
 * result.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import static org.junit.Assert.assertEquals;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocodingServicesTest {
    /**
     * Prefix of every extra and result key; it must match the keys the services read and write, or
     * lookups come back null.
     */
    private static final String KEY = "com.garvatra.gps.navigation.live.maps.routemap.direction.";

    private int code;
    private Bundle data;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void addressServiceReportsAddressOrWhyNot() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(12.5);
        here.setLongitude(-3.25);
        ask(FetchAddressIntentService.class, here, null);
        // No address is configured here, so the fake returns an empty list, which the service
        // reports as code 1 with no_address_found.
        assertResult(1, R.string.no_address_found);
        TestSupport.FakeGeocoder.offline = true;
        ask(FetchAddressIntentService.class, here, null);
        // Offline makes the fake throw IOException, which is reported with service_not_available
        // rather than no_address_found.
        assertResult(1, R.string.service_not_available);
        TestSupport.FakeGeocoder.offline = false;
        TestSupport.FakeGeocoder.addressHere = "1 Main St";
        ask(FetchAddressIntentService.class, here, null);
        assertEquals(0, code);
        assertEquals("1 Main St", data.getString(KEY + "RESULT_DATA_KEY"));
    }

    @Test
    public void nameServicesReportPointsOrWhyNot() throws Exception {
        TestSupport.FakeGeocoder.PLACES.put("Paris", new double[]{48.85, 2.35});
        TestSupport.FakeGeocoder.PLACES.put("Rome", new double[]{41.9, 12.5});
        ask(FetchLatLngIntentService.class, "Atlantis", null);
        assertResult(1, R.string.no_address_found);
        ask(FetchLatLngIntentService.class, "Paris", null);
        assertEquals(0, code);
        assertEquals(new LatLng(48.85, 2.35), data.getParcelable(KEY + "RESULT_LAT_LNG_KEY"));

        // The two-name service fails as a whole if either name has no match, even though "Paris"
        // alone resolves.
        ask(FetchDoubleLatLngIntentService.class, "Paris", "Atlantis");
        assertResult(1, R.string.no_address_found);
        ask(FetchDoubleLatLngIntentService.class, "Paris", "Rome");
        assertEquals(0, code);
        assertEquals(new LatLng(48.85, 2.35), data.getParcelable(KEY + "RESULT_LAT_LNG_KEY"));
        assertEquals(new LatLng(41.9, 12.5), data.getParcelable(KEY + "RESULT_LAT_LNG_TWO_KEY"));
        TestSupport.FakeGeocoder.offline = true;
        ask(FetchDoubleLatLngIntentService.class, "Paris", "Rome");
        assertResult(1, R.string.service_not_available);
    }

    private void ask(Class<? extends IntentService> type, Object place, String second) throws Exception {
        // Cleared before each call so an assertion can never pass on the reply left by an earlier
        // call.
        code = -1;
        data = null;
        // The receiver has no handler, so send calls onReceiveResult on the calling thread, and
        // code and data are already set when invoke returns.
        Intent intent = new Intent(TestSupport.app(), type).putExtra(KEY + "RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code = resultCode;
                data = resultData;
            }
        });
        // An address lookup passes a Location as a Parcelable. A name lookup passes the name as a
        // string plus a second name, which is null for the one-name service.
        if (place instanceof Location) intent.putExtra(KEY + "LOCATION_DATA_EXTRA", (Parcelable) place);
        else intent.putExtra(KEY + "LOCATION_DATA_EXTRA", (String) place).putExtra(KEY + "LOCATION_DATA_EXTRA_TWO", second);
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        // onHandleIntent is invoked by reflection on the created service, so the lookup runs
        // synchronously on the test thread.
        type.getMethod("onHandleIntent", Intent.class).invoke(service, intent);
    }

    private void assertResult(int expectedCode, int message) {
        assertEquals(expectedCode, code);
        assertEquals(TestSupport.app().getString(message), data.getString(KEY + "RESULT_DATA_KEY"));
    }
}
