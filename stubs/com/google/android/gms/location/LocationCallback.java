// Stand-in for the fused location provider's LocationCallback (the real one needs the Play services host and a device).
package com.google.android.gms.location;

public abstract class LocationCallback {

    /**
     * No onLocationAvailability here, unlike the real callback.
     */
    public void onLocationResult(LocationResult result) {
    }
}
