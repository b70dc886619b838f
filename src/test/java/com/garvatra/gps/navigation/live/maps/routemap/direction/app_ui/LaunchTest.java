/*
 * Robolectric tests of the launch path: the splash waits about five seconds on the test's clock
 * before forwarding, first to StartScreen and, once its start button has stored the first-launch
 * flag, straight to MainActivity. A second test checks that StartScreen sends the user to the
 * location settings screen when permission is held but GPS is off.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void splashOpensStartScreenFirstThenHomeOnLaterLaunches() {
        MainSplash splash = Robolectric.buildActivity(MainSplash.class).setup().get();
        // Advancing 4900 ms and then another 200 ms brackets the splash delay: nothing has started
        // at 4.9 s, but StartScreen has by 5.1 s.
        TestSupport.idleFor(4900);
        assertNull(TestSupport.nextActivity(splash));
        TestSupport.idleFor(200);
        Intent next = TestSupport.nextActivity(splash);
        assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        StartScreen start = Robolectric.buildActivity(StartScreen.class, next).setup().get();
        start.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextActivity(start).getComponent().getClassName());
        // The preference file is named by the app_name string and the flag defaults to true, so
        // reading false proves the click wrote it.
        assertFalse(start.getSharedPreferences(start.getString(R.string.app_name), 0).getBoolean("first_launch", true));

        // A splash built after the flag is stored must skip StartScreen and open MainActivity
        // after the same five-second wait.
        MainSplash again = Robolectric.buildActivity(MainSplash.class).setup().get();
        TestSupport.idleFor(5000);
        assertEquals(MainActivity.class.getName(), TestSupport.nextActivity(again).getComponent().getClassName());
    }

    @Test
    public void startScreenWithPermissionOffersLocationSettingsWhenLocationIsOff() {
        TestSupport.grantLocation();
        // Permission is granted but the GPS provider is disabled, so StartScreen's setup alone,
        // with no click, must start the location-source settings screen.
        shadowOf(TestSupport.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, TestSupport.nextActivity(start).getAction());
    }
}
