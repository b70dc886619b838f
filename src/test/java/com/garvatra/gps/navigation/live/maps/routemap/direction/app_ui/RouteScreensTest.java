/*
 * Robolectric tests of the input checks on three route screens and of the intents those screens
 * hand to other apps. Each test opens a screen with an explicit intent and clicks its button with
 * no input to check the toast. It then supplies input and inspects the next started activity. The
 * package manager starts with no handler for the speech, web and navigation intents, so one is
 * registered just before the step that needs it. Without a handler the screens take their
 * not-found path, as the navigation test shows.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatra.gps.navigation.live.maps.routemap.direction.Easy_route;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.Root_Finder_Destination;
import com.garvatra.gps.navigation.live.maps.routemap.direction.Route_Navigation;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport.FakeGeocoder;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {

    private static final String MAPS = "com.google.android.apps.maps";

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * Builds the activity from an explicit intent naming the screen, runs it through create, start
     * and resume, and returns the instance.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(TestSupport.app(), screen)).setup().get();
    }

    /**
     * Registers a handler in the maps package for exactly this intent, so a package-manager query
     * for it returns one match. The handler's class name is only a label.
     */
    private static void resolve(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = MAPS;
        info.activityInfo.name = "Handler";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void routeFinderSourcePassesGeocodedSource() throws Exception {
        Root_Finder_Source screen = open(Root_Finder_Source.class);
        EditText field = screen.findViewById(R.id.source_address);
        screen.findViewById(R.id.source_next).performClick();
        assertEquals("Enter Source address", ShadowToast.getTextOfLatestToast());

        // "Nowhere" has no entry in FakeGeocoder.PLACES, so the lookup started by the click finds
        // no address and the screen toasts instead of moving on.
        field.setText("Nowhere");
        screen.findViewById(R.id.source_next).performClick();
        // The lookup runs in a started service, so the test runs that service by hand before it
        // checks the toast or the next activity.
        TestSupport.runStartedService();
        assertEquals(screen.getString(R.string.no_address_found), ShadowToast.getTextOfLatestToast());

        FakeGeocoder.PLACES.put("Eiffel Tower", new double[]{48.8584, 2.2945});
        field.setText("Eiffel Tower");
        screen.findViewById(R.id.source_next).performClick();
        TestSupport.runStartedService();
        Intent next = TestSupport.nextActivity(screen);
        // The next screen receives the geocoded point as one LatLng under "src_lat", not as
        // separate numbers, together with the typed text under "src_address".
        assertEquals(Root_Finder_Destination.class.getName(), next.getComponent().getClassName());
        assertEquals(new LatLng(48.8584, 2.2945), next.getParcelableExtra("src_lat"));
        assertEquals("Eiffel Tower", next.getStringExtra("src_address"));
    }

    @Test
    public void easyRouteOpensSpokenDestinationInMapsApp() {
        Easy_route screen = open(Easy_route.class);
        screen.findViewById(R.id.easy_show_route).performClick();
        assertEquals("Enter Destination address", ShadowToast.getTextOfLatestToast());

        // Registering a speech recognizer lets the microphone click find a handler, and the
        // request is then started for result with request code 14001.
        resolve(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        screen.findViewById(R.id.easy_microphone).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(14001, asked.requestCode);
        // The first recognized phrase is copied into the destination field.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("Eiffel Tower"))));
        assertEquals("Eiffel Tower", ((TextView) screen.findViewById(R.id.easy_destination)).getText().toString());

        ComponentName maps = new ComponentName(MAPS, "Maps");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registers an activity with an ACTION_VIEW filter for https data, so the route link the
        // screen builds has a target to open.
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(maps, filter);
        screen.findViewById(R.id.easy_show_route).performClick();
        Uri route = TestSupport.nextActivity(screen).getData();
        // No source was entered, so the origin parameter is present but empty, while the
        // destination parameter carries the spoken text.
        assertEquals("", route.getQueryParameter("origin"));
        assertEquals("Eiffel Tower", route.getQueryParameter("destination"));
    }

    @Test
    public void routeNavigationStartsNavigationInMapsApp() {
        Route_Navigation screen = open(Route_Navigation.class);
        screen.findViewById(R.id.start_navigation).performClick();
        assertEquals("Enter Destination address", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.navigation_destination)).setText("Berlin");
        screen.findViewById(R.id.start_navigation).performClick();
        // With no handler for the navigation intent, the click shows a toast and starts nothing.
        assertEquals("Google map app not found", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextActivity(screen));

        // The registered intent must match the screen's intent exactly, package included, for the
        // query to succeed. Its q value is the typed destination.
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=Berlin")).setPackage(MAPS));
        screen.findViewById(R.id.start_navigation).performClick();
        Intent navigate = TestSupport.nextActivity(screen);
        assertEquals("google.navigation:q=Berlin", navigate.getDataString());
        assertEquals(MAPS, navigate.getPackage());
    }
}
