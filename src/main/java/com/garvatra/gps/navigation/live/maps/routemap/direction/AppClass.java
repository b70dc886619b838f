/*
 * Stores the running Application in a static field during onCreate and starts Firebase, so static
 * helpers such as AppUtils.getPreferences have a context to use.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Application class. Keeps the running instance so code without a context can reach one.
 */
public class AppClass extends Application {

    private static AppClass instance;

    public static AppClass getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
    }
}
