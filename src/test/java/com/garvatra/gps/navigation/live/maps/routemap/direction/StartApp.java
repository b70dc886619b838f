package com.garvatra.gps.navigation.live.maps.routemap.direction;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui.MainActivity;
import com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui.MainSplash;
import com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui.StartScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.DirectionsServer;
import standin.TranslationServer;

/** The start command (see README): launches the app as a phone would and screenshots each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.setUp();
        HttpServer directions = DirectionsServer.start();
        HttpServer translation = TranslationServer.start();
        System.setProperty("app.directions.url", "http://127.0.0.1:" + directions.getAddress().getPort() + "/maps/api/directions/");
        System.setProperty("app.translate.url", "http://127.0.0.1:" + translation.getAddress().getPort() + "/translate_a/single");
        try {
            Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
            Activity splash = Robolectric.buildActivity(MainSplash.class, launch).setup().get();
            TestSupport.idle();
            show(splash, "1-splash");

            // Moves the main looper clock forward 5 seconds so the splash's delayed start of the
            // next screen falls due and runs.
            TestSupport.idleFor(5000);
            Intent next = TestSupport.nextActivity(splash);
            assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());
            Activity start = Robolectric.buildActivity(StartScreen.class, next).setup().get();
            TestSupport.idle();
            show(start, "2-start-screen");

            // Location is granted and the address configured just before tapping start, so home
            // opens with permission and the geocoder has an answer.
            TestSupport.grantLocation();
            TestSupport.FakeGeocoder.addressHere = "221 Main Street, Springfield";
            start.findViewById(R.id.start).performClick();
            next = TestSupport.nextActivity(start);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            TestSupport.idle();
            TestSupport.feedLocation(48.8584, 2.2945);
            // The fix leads home to start an intent service; running it delivers the address
            // before the screenshot is taken.
            TestSupport.runStartedService();
            show(home, "3-home");
        } finally {
            directions.stop(0);
            translation.stop(0);
        }
    }

    /**
     * Prints the screen's class name and the absolute path of its PNG so the run's output lists
     * every capture.
     */
    private static void show(Activity activity, String name) throws Exception {
        System.out.println("screen " + activity.getClass().getSimpleName() + " -> " + TestSupport.screenshot(activity, name).getAbsolutePath());
    }
}
