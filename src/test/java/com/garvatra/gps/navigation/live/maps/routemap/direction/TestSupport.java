package com.garvatra.gps.navigation.live.maps.routemap.direction;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.PlayStoreStandIn;
import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: what the host (a phone, Play services, the user) does around the app. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Robolectric creates no manifest providers and keeps static stand-in state between tests. */
    public static void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        PlayStoreStandIn.reset();
        RemoteConfigServer.clear();
        FakeGeocoder.reset();
        forgetSingletons();
    }

    /** Robolectric gives each test a new app, but these singletons would keep the old one's preferences. */
    public static void forgetSingletons() {
        try {
            // Each pair names a class in app.ads and a static field on it to set to null. A
            // renamed class or field fails every test through the AssertionError below.
            for (String[] field : new String[][]{{"PurchaseStore", "instance"}, {"PurchaseStore", "preferences"}, {"InterstitialAds", "instance"}}) {
                Field f = Class.forName("app.ads." + field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                // The receiver is null because the fields are static.
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs only what is already due on the main looper; delayed posts wait until idleFor moves
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the main looper clock forward and runs everything that falls due within that span,
        // such as delayed screen changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on real background threads (AsyncTask, HTTP) and runs what it posts back. */
    public static void waitFor(BooleanSupplier done) {
        // Tries at most 400 times, 25 ms apart, for about 10 seconds in total. The main looper is
        // idled after each sleep so callbacks posted from background threads run and can make done
        // true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        // Checked once more after the loop, so a condition that became true on the final idle
        // still passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The GPS device reports a fix. */
    public static Location feedLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling after simulateLocation runs the listener callbacks the fix posted, so the caller
        // sees the updated UI on return.
        idle();
        return location;
    }

    /** Runs the intent service the app asked for, as the host would, and delivers its result. */
    public static Intent runStartedService() throws Exception {
        // Each call consumes one recorded startService intent, so a second call handles the next
        // service, and none left is an error.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) throw new AssertionError("no service was started");
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Method handle = type.getMethod("onHandleIntent", Intent.class);
        // The service's work runs synchronously on the test thread. The idle afterwards runs what
        // its result delivery posted to the main looper, such as text updates.
        handle.invoke(service, intent);
        idle();
        return intent;
    }

    public static Intent nextActivity(Activity activity) {
        // Returns and removes the next recorded startActivity intent, or null when none is left;
        // HomeTest.drain relies on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws the window as the screen shows it and writes it under target/screenshots. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has zero width or height, and Bitmap.createBitmap rejects a zero
        // size, so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots under the working directory if missing; the boolean result is
        // ignored because it is false when the directory already exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** The platform geocoder backend: places by name and one address for any point. */
    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        /**
         * Maps a place name to {latitude, longitude}; the lookup is an exact, case-sensitive key
         * match.
         */
        public static final Map<String, double[]> PLACES = new HashMap<>();
        public static String addressHere;
        public static boolean offline;

        public static void reset() {
            PLACES.clear();
            addressHere = null;
            offline = false;
        }

        @Implementation
        protected static boolean isPresent() {
            // Always reports a backend, so a geocoder availability check in the app passes.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (offline) throw new IOException("offline");
            List<Address> result = new ArrayList<>();
            if (addressHere != null) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, addressHere);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                result.add(address);
            }
            return result;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            if (offline) throw new IOException("offline");
            List<Address> result = new ArrayList<>();
            double[] point = PLACES.get(name);
            if (point != null) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(point[0]);
                address.setLongitude(point[1]);
                result.add(address);
            }
            return result;
        }
    }
}
