// Stand-in for the Google Maps SDK BitmapDescriptor (the real SDK needs the Play services host and a device).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
