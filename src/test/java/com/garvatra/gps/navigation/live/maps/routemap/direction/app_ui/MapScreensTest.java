/*
 * Robolectric tests of the map screens: traffic finder, route destination, saved routes, street
 * view and voice navigation. Place lookups go through FakeGeocoder.PLACES, run by
 * TestSupport.runStartedService. Speech input is simulated by registering a recognizer handler
 * with installHandler, clicking a microphone, then answering the pending request with speak.
 * External screens are checked by the intent data each screen starts. The map state is checked
 * through AreaCalTest.mapOf.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.Root_Finder_Destination;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport.FakeGeocoder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import app.route.data.RouteData;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    private static final String RECOGNIZE = RecognizerIntent.ACTION_RECOGNIZE_SPEECH;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** Something on the phone (the Maps app, a recognizer) answers this intent. */
    private static void installHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "Handler";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The recognizer answers the request the activity made with the spoken phrase. */
    private static void speak(Activity activity, int requestCode, String phrase) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RECOGNIZE, request.intent.getAction());
        assertEquals(requestCode, request.requestCode);
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase, "other")));
        // The recognizer launch also sits in the plain started-activity queue; draining it here
        // means later nextActivity checks see only what the screen starts afterwards.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asserting exactly one marker shows that each new fix or search replaces the previous marker
     * rather than adding another.
     */
    private static Marker onlyMarker(GoogleMap map) {
        assertEquals(1, map.getMarkers().size());
        return map.getMarkers().get(0);
    }

    @Test
    public void trafficFinderShowsCurrentFixThenSearchedPlace() throws Exception {
        TestSupport.grantLocation();
        TestSupport.feedLocation(48.85, 2.35);
        Traffic_finder activity = Robolectric.buildActivity(Traffic_finder.class).setup().get();
        GoogleMap map = AreaCalTest.mapOf(activity, R.id.traffic_map);
        // With permission and a fix fed before setup, the map must already show one "Current
        // Location" marker at that fix, centred at zoom 15 with traffic on.
        assertEquals("Current Location", onlyMarker(map).getTitle());
        assertEquals(new LatLng(48.85, 2.35), onlyMarker(map).getPosition());
        assertEquals(new LatLng(48.85, 2.35), map.getCameraTarget());
        assertEquals(15f, map.getCameraZoom(), 0);
        assertTrue(map.isTrafficEnabled());

        // An empty place field gives a toast and starts no lookup.
        activity.findViewById(R.id.find_traffic).performClick();
        assertEquals("Enter place name", ShadowToast.getTextOfLatestToast());
        // Lyon is registered with the fake geocoder so the lookup service resolves the spoken name
        // to 45.76, 4.83.
        FakeGeocoder.PLACES.put("Lyon", new double[]{45.76, 4.83});
        installHandler(new Intent(RECOGNIZE));
        activity.findViewById(R.id.traffic_microphone).performClick();
        speak(activity, 11001, "Lyon");
        activity.findViewById(R.id.find_traffic).performClick();
        // The click starts a service carrying the place name as an extra. Running that service
        // moves the single marker and the camera to Lyon's coordinates.
        assertEquals("Lyon", TestSupport.runStartedService().getStringExtra(
                "com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA"));
        assertEquals(new LatLng(45.76, 4.83), onlyMarker(map).getPosition());
        assertEquals(new LatLng(45.76, 4.83), map.getCameraTarget());

        ((EditText) activity.findViewById(R.id.des_address)).setText("Nowhere");
        activity.findViewById(R.id.find_traffic).performClick();
        TestSupport.runStartedService();
        assertEquals("Sorry, no address found", ShadowToast.getTextOfLatestToast());
        assertEquals(new LatLng(45.76, 4.83), onlyMarker(map).getPosition());
    }

    @Test
    public void trafficFinderCentresOnDeviceOnceLocationIsGrantedOrTurnedOn() {
        // The fix exists but permission is not yet granted, so setup draws no marker. Granting it
        // and replaying request code 1 with both results 0 (granted) must then fetch and show the
        // fix once posted work runs.
        TestSupport.feedLocation(48.85, 2.35);
        Traffic_finder activity = Robolectric.buildActivity(Traffic_finder.class).setup().get();
        GoogleMap map = AreaCalTest.mapOf(activity, R.id.traffic_map);
        assertTrue(map.getMarkers().isEmpty());
        TestSupport.grantLocation();
        activity.onRequestPermissionsResult(1, AppUtils.LOCATION_PERMISSIONS, new int[]{0, 0});
        TestSupport.idle();
        assertEquals(new LatLng(48.85, 2.35), onlyMarker(map).getPosition());
        assertTrue(map.isTrafficEnabled());

        // The second half covers location being switched off. The new screen has no marker until
        // location is turned on and request code 2 returns RESULT_OK, as from the settings screen.
        ShadowLocationManager locationManager = shadowOf(TestSupport.app().getSystemService(LocationManager.class));
        locationManager.setLocationEnabled(false);
        activity = Robolectric.buildActivity(Traffic_finder.class).setup().get();
        map = AreaCalTest.mapOf(activity, R.id.traffic_map);
        assertTrue(map.getMarkers().isEmpty());
        locationManager.setLocationEnabled(true);
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals(new LatLng(48.85, 2.35), onlyMarker(map).getPosition());
    }

    @Test
    public void trafficFinderMapTypesNightModeAndBack() {
        Traffic_finder activity = Robolectric.buildActivity(Traffic_finder.class).setup().get();
        GoogleMap map = AreaCalTest.mapOf(activity, R.id.traffic_map);
        // Each pair is a button id and the GoogleMap map-type constant it must set (satellite 2,
        // hybrid 4, terrain 3, normal 1). Normal comes last, which leaves the map on its default
        // type.
        int[][] buttons = {{R.id.layout_satellite, 2}, {R.id.layout_hybrid, 4}, {R.id.layout_terrain, 3}, {R.id.layout_normal, 1}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            assertEquals(button[1], map.getMapType());
        }
        // Expected styles are read from the same raw resources, so the toggle is checked by JSON
        // equality: the first click selects the button and applies night, the second deselects it
        // and restores day.
        String night = MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_night_style).getJson();
        String day = MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_normal_style).getJson();
        activity.findViewById(R.id.map_mode).performClick();
        assertTrue(activity.findViewById(R.id.map_mode).isSelected());
        assertEquals(night, map.getMapStyle().getJson());
        activity.findViewById(R.id.map_mode).performClick();
        assertFalse(activity.findViewById(R.id.map_mode).isSelected());
        assertEquals(day, map.getMapStyle().getJson());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destinationShowsAndSavesRouteAndTakesSpokenPlace() {
        // The starting intent carries the source point and address; the map must open centred on
        // that point.
        Intent start = new Intent(TestSupport.app(), Root_Finder_Destination.class)
                .putExtra("src_lat", new LatLng(48.85, 2.35)).putExtra("src_address", "Paris");
        TestSupport.grantLocation();
        Root_Finder_Destination activity = Robolectric.buildActivity(Root_Finder_Destination.class, start).setup().get();
        assertEquals(new LatLng(48.85, 2.35), AreaCalTest.mapOf(activity, R.id.dest_map).getCameraTarget());
        activity.findViewById(R.id.show_ROUT).performClick();
        assertEquals("Enter Destination address", ShadowToast.getTextOfLatestToast());

        installHandler(new Intent(RECOGNIZE));
        activity.findViewById(R.id.rout_dest_microphone).performClick();
        speak(activity, 11001, "Lyon");
        assertEquals("Lyon", text(activity, R.id.des_address));

        // The expected directions URL joins origin Paris and the spoken destination Lyon. A
        // handler is registered so the screen can start it.
        Intent route = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&origin=Paris&destination=Lyon"));
        installHandler(route);
        activity.findViewById(R.id.show_ROUT).performClick();
        assertEquals(route.getData(), TestSupport.nextActivity(activity).getData());

        // Saving writes the Paris to Lyon pair to DatabaseHelper. A freshly built Saved_routes
        // must then list exactly that one route.
        activity.findViewById(R.id.save_route).performClick();
        assertEquals("Route has been Saved", ShadowToast.getTextOfLatestToast());
        RouteData saved = new DatabaseHelper(activity).getRoutes().get(0);
        assertEquals("Paris", saved.source);
        assertEquals("Lyon", saved.destination);
        Saved_routes routes = Robolectric.buildActivity(Saved_routes.class).setup().get();
        RecyclerView list = routes.findViewById(R.id.saved_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lyon", routes.routes.get(0).destination);
    }

    @Test
    public void streetViewOpensAtGeocodedPlace() throws Exception {
        StreetViewActivity activity = Robolectric.buildActivity(StreetViewActivity.class).setup().get();
        activity.findViewById(R.id.street_view_go).performClick();
        assertEquals("Enter Place Name", ShadowToast.getTextOfLatestToast());

        installHandler(new Intent(RECOGNIZE));
        activity.findViewById(R.id.d_microphone).performClick();
        speak(activity, 12001, "Big Ben");
        assertEquals("Big Ben", text(activity, R.id.place_name));

        // Clicking twice while the first lookup is pending gives the wait toast. The assertion
        // after running the service shows that the second click starts no further service.
        FakeGeocoder.PLACES.put("Big Ben", new double[]{51.5007, -0.1246});
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=51.5007,-0.1246"));
        installHandler(view);
        activity.findViewById(R.id.street_view_go).performClick();
        activity.findViewById(R.id.street_view_go).performClick();
        assertEquals("Please wait finding address", ShadowToast.getTextOfLatestToast());
        TestSupport.runStartedService();
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        // The resolved coordinates 51.5007, -0.1246 become the cbll value of the street-view
        // intent.
        assertEquals(view.getData(), TestSupport.nextActivity(activity).getData());
    }

    @Test
    public void voiceNavigationStartsMapsNavigationOrSaysMapsMissing() {
        // No navigation handler is registered yet, so the spoken place yields the Maps-missing
        // toast and nothing is started.
        VoiceNavActivity activity = Robolectric.buildActivity(VoiceNavActivity.class).setup().get();
        installHandler(new Intent(RECOGNIZE));
        activity.findViewById(R.id.mic_view).performClick();
        speak(activity, 10001, "Eiffel Tower");
        assertEquals("Google map app not found", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextActivity(activity));

        // The navigation intent is bound to the Maps package. The started intent must carry both
        // the unencoded spoken phrase in its URI and that package.
        Intent navigate = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=Eiffel Tower")).setPackage("com.google.android.apps.maps");
        installHandler(navigate);
        activity.findViewById(R.id.mic_view).performClick();
        speak(activity, 10001, "Eiffel Tower");
        Intent started = TestSupport.nextActivity(activity);
        assertEquals(navigate.getData(), started.getData());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }
}
