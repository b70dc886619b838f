// Stand-in for the fused location provider's LocationSettingsStatusCodes (the real one needs the Play services host and a device).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
