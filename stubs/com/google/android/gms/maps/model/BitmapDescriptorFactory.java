// Stand-in for the Google Maps SDK BitmapDescriptorFactory (the real SDK needs the Play services host and a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // The bitmap is dropped; the real descriptor wraps it.
        return new BitmapDescriptor();
    }
}
