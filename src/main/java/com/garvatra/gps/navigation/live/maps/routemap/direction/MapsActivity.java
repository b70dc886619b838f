package com.garvatra.gps.navigation.live.maps.routemap.direction;

import b.l.d.c_2;

import c.d.b.b.j.e_2;

public class MapsActivity extends c_2 implements e_2 {

    /**
     * The callback is left empty; this activity adds nothing here.
     */
    @Override
    public void m(c.d.b.b.j.c_2 googleMap) {

    }


}
