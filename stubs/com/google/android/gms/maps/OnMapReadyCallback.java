// Stand-in for the Google Maps SDK OnMapReadyCallback (the real SDK needs the Play services host and a device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
