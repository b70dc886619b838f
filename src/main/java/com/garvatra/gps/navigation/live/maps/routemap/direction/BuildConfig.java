package com.garvatra.gps.navigation.live.maps.routemap.direction;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.garvatra.gps.navigation.live.maps.routemap.direction";
}
