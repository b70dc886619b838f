// Stand-in for the fused location provider's LocationSettingsResponse (the real one needs the Play services host and a device).
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
