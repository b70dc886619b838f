/*
 * Declares a fragment activity registered as a map callback that does nothing when the map
 * arrives.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }


}
