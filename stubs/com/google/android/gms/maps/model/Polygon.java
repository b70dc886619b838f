// Stand-in for the Google Maps SDK Polygon (the real SDK needs the Play services host and a device).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<LatLng> points;
    private final List<Polygon> shownOn;

    /** shownOn is the map's list of polygons; remove() takes this polygon out of it. */
    public Polygon(PolygonOptions options, List<Polygon> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.shownOn = shownOn;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        shownOn.remove(this);
    }
}
