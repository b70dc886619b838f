// Stand-in for the Google Maps SDK UiSettings (the real SDK needs the Play services host and a device).
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * Ignored, unlike the real setting.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
