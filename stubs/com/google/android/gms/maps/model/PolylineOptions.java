// Stand-in for the Google Maps SDK PolylineOptions (the real SDK needs the Play services host and a device).
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions addAll(Iterable<LatLng> points) {
        // Points are dropped; the real options keep them.
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
