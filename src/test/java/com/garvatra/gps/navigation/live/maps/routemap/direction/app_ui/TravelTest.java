/*
 * Robolectric tests that drive the route screens (the travel form, the menu and the saved-routes
 * list) and then check views, toasts, started intents and database rows. They click views, type
 * text, feed a location fix, run the service a click started and return recognizer results.
 * TestSupport.setUp runs before each test; the distance test also starts a local HTTP server and
 * sets the app.directions.url property, and tearDown undoes both. Where a test expects an external
 * app to open, it first registers a handler for that exact intent with installHandler or view. It
 * then compares the next started intent using filterEquals, which ignores extras.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import app.route.data.RouteData;

import com.garvatra.gps.navigation.live.maps.routemap.direction.Easy_route;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.Route_Navigation;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport.FakeGeocoder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
public class TravelTest {
    /**
     * Set only by the distance test; the other tests leave it null, which tearDown checks before
     * stopping it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges, and clearing the property
        // keeps later tests from being pointed at a port that is no longer served.
        if (server != null) server.stop(0);
        System.clearProperty("app.directions.url");
    }

    /** Registers an app that handles exactly this intent, as the Maps app or a recognizer would. */
    static Intent installHandler(Intent intent) {
        // A ResolveInfo needs an activityInfo with a package and class name before the shadow
        // package manager can list it as an activity that resolves this intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler.app";
        info.activityInfo.name = "Handler";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(intent, info);
        // The same intent is returned so the caller can keep it as the expected value for
        // assertStarted.
        return intent;
    }

    static Intent view(String uri) {
        // Registers a handler for ACTION_VIEW on the parsed URI and returns that intent, the form
        // the map buttons are expected to fire.
        return installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    static Intent spoken(String text) {
        // Builds the result data a speech recognizer returns: EXTRA_RESULTS holding a single
        // candidate, the given text.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text)));
    }

    private static String text(Activity a, int id) {
        // Reads a view's text as a String, so an unset field compares equal to the empty string.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static void assertStarted(Intent expected, Activity a) {
        // nextActivity takes the next intent started from the activity; the failure message prints
        // it, so a mismatch shows what was actually launched.
        Intent started = TestSupport.nextActivity(a);
        assertTrue(String.valueOf(started), expected.filterEquals(started));
    }

    private static void assertOpens(Activity menu, int id, Class<?> screen) {
        menu.findViewById(id).performClick();
        // Only the target class name is compared, so extras the menu adds to the intent do not
        // matter.
        assertEquals(screen.getName(), TestSupport.nextActivity(menu).getComponent().getClassName());
    }

    @Test
    public void distanceCalculatorShowsDistanceAndHoursThenRouteOnMap() throws Exception {
        server = DirectionsServer.start();
        // The property is set to the local server's directions path, built from the port the
        // server was bound to.
        System.setProperty("app.directions.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/");
        TestSupport.grantLocation();
        FakeGeocoder.addressHere = "Here";
        // Both typed place names get coordinates in the fake geocoder, so the expected distance
        // can be computed from the same points with haversineKm.
        FakeGeocoder.PLACES.put("London", new double[]{51.5074, -0.1278});
        FakeGeocoder.PLACES.put("Rome", new double[]{41.9028, 12.4964});
        // The distance_calculator extra opens the form in calculator mode, which the next
        // assertions recognise by the hidden go and save buttons and the empty start field.
        Start_Travel travel = Robolectric.buildActivity(Start_Travel.class,
                new Intent(TestSupport.app(), Start_Travel.class).putExtra("distance_calculator", true)).setup().get();
        TestSupport.feedLocation(48.0, 2.0);
        // Even after a location fix, calculator mode starts no service and leaves the start
        // address blank for the user to type.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        assertEquals("", text(travel, R.id.start_address));
        assertEquals(View.GONE, travel.findViewById(R.id.travelgo_btn).getVisibility());
        assertEquals(View.GONE, travel.findViewById(R.id.save_route).getVisibility());

        type(travel, R.id.start_address, "London");
        type(travel, R.id.destination_address, "Rome");
        type(travel, R.id.avg_speed, "80");
        travel.findViewById(R.id.calculate_btn).performClick();
        // The calculate click starts a service; runStartedService runs it, and waitFor polls until
        // the reach time no longer reads '-'.
        TestSupport.runStartedService();
        TestSupport.waitFor(() -> !text(travel, R.id.reach_time).equals("-"));
        // London to Rome comes to about 1434 km by this formula, expected as '1,434 km' with US
        // grouping. Dividing by 80 km/h gives about 17.9 hours, expected with two decimals and an
        // ' H' suffix.
        long km = Math.round(haversineKm(51.5074, -0.1278, 41.9028, 12.4964));
        assertEquals(String.format(Locale.US, "%,d km", km), text(travel, R.id.dist_total));
        assertEquals(String.format("%.2f H", (float) km / 80), text(travel, R.id.reach_time));
        // shorter routes come with a decimal part or in metres
        travel.new DistanceTimeTask().onPostExecute("12.5 km@@@15 mins");
        // 12.5 km at 80 km/h gives 0.15625 hours, which %.2f rounds to 0.16 H; the duration after
        // '@@@' plays no part in it.
        assertEquals(String.format("%.2f H", 12.5f / 80), text(travel, R.id.reach_time));
        travel.new DistanceTimeTask().onPostExecute("850 m@@@1 min");
        // 850 m counts as 0.85 km: 0.85 / 80 = 0.010625, shown as 0.01 H.
        assertEquals(String.format("%.2f H", 0.85f / 80), text(travel, R.id.reach_time));

        Intent route = view("https://www.google.com/maps/dir/?api=1&origin=London&destination=Rome");
        // By now the see-on-map button is visible, and clicking it must open the Google Maps
        // directions URL with the typed origin and destination.
        assertEquals(View.VISIBLE, travel.findViewById(R.id.route_see_on_map).getVisibility());
        travel.findViewById(R.id.route_see_on_map).performClick();
        assertStarted(route, travel);
    }

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of mean radius 6371 km: h is the haversine of the central
        // angle and the distance is 2R·asin(√h). The test rounds the result to whole km before
        // comparing.
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    @Test
    public void startTravelFromMenuFillsCurrentAddressThenGoesAndSaves() throws Exception {
        TestSupport.grantLocation();
        FakeGeocoder.addressHere = "Paris";
        // Menu type 1 shows the route section. The travel screen is then built from the very
        // intent the menu started, so it opens without the calculator extra.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(TestSupport.app(), MenuActivity.class).putExtra("type", 1)).setup().get();
        menu.findViewById(R.id.start_travel).performClick();
        Start_Travel travel = Robolectric.buildActivity(Start_Travel.class, TestSupport.nextActivity(menu)).setup().get();
        // In this mode a location fix leads to a started service, and running it fills the start
        // field with the geocoder's address for here, 'Paris'.
        TestSupport.feedLocation(48.85, 2.35);
        TestSupport.runStartedService();
        assertEquals("Paris", text(travel, R.id.start_address));
        // Saving with an empty destination only shows a toast and writes no row.
        travel.findViewById(R.id.save_route).performClick();
        assertEquals("Please Enter Start & Destination Address", ShadowToast.getTextOfLatestToast());
        assertTrue(new DatabaseHelper(travel).getRoutes().isEmpty());
        // Clearing the field and tapping current location refills it through another service run.
        type(travel, R.id.start_address, "");
        travel.findViewById(R.id.current_location).performClick();
        TestSupport.runStartedService();
        assertEquals("Paris", text(travel, R.id.start_address));

        type(travel, R.id.destination_address, "Lyon");
        // The go button must open the maps.google.com URL with saddr and daddr, not the directions
        // URL the calculator uses.
        Intent maps = view("http://maps.google.com/maps?saddr=Paris&daddr=Lyon");
        travel.findViewById(R.id.travelgo_btn).performClick();
        assertStarted(maps, travel);

        // With both fields set, saving stores one row whose source and destination are the field
        // values.
        travel.findViewById(R.id.save_route).performClick();
        assertEquals("Route has been Saved", ShadowToast.getTextOfLatestToast());
        RouteData saved = new DatabaseHelper(travel).getRoutes().get(0);
        assertEquals("Paris", saved.source);
        assertEquals("Lyon", saved.destination);
    }

    @Test
    public void refusedLocationPromptsAreNotShownAgainOnResume() {
        // No location permission is granted here, so setup asks for it.
        ActivityController<Start_Travel> denied = Robolectric.buildActivity(Start_Travel.class).setup();
        TestSupport.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied.get()).getLastRequestedPermission();
        // The denial is delivered while paused, as when the system dialog covers the activity.
        // Resuming afterwards must not ask again, which assertSame proves by finding the same
        // request object still recorded as the last one.
        denied.pause().get().onRequestPermissionsResult(asked.requestCode, AppUtils.LOCATION_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        denied.resume();
        TestSupport.idle();
        assertSame(asked, shadowOf(denied.get()).getLastRequestedPermission());

        TestSupport.grantLocation();
        // With permission granted but the GPS provider off, setup starts an intent-sender request
        // with code 2 instead. Cancelling it must, like the denial above, not bring it back on
        // resume.
        shadowOf(TestSupport.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<Start_Travel> gpsOff = Robolectric.buildActivity(Start_Travel.class).setup();
        TestSupport.idle();
        ShadowActivity.IntentSenderRequest dialog = shadowOf(gpsOff.get()).getLastIntentSenderRequest();
        assertEquals(2, dialog.requestCode);
        gpsOff.pause().get().onActivityResult(2, Activity.RESULT_CANCELED, null);
        gpsOff.resume();
        TestSupport.idle();
        assertSame(dialog, shadowOf(gpsOff.get()).getLastIntentSenderRequest());
    }

    @Test
    public void calculateAsksForBothAddressesAndASpeed() {
        Start_Travel travel = Robolectric.buildActivity(Start_Travel.class).setup().get();
        // The checks run in order: both addresses first, then a positive speed. A speed of 0 is
        // refused like a missing one, and neither refusal starts the service.
        type(travel, R.id.destination_address, "Rome");
        travel.findViewById(R.id.calculate_btn).performClick();
        assertEquals("Please Enter Start & Destination Address", ShadowToast.getTextOfLatestToast());
        type(travel, R.id.start_address, "London");
        type(travel, R.id.avg_speed, "0");
        travel.findViewById(R.id.calculate_btn).performClick();
        assertEquals("Please Enter Your Avg speed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
    }

    @Test
    public void spokenAddressFillsTheFieldWhoseMicrophoneWasTapped() {
        // The recognizer handler is registered so the microphone taps find an activity to start
        // for a result.
        installHandler(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        Start_Travel travel = Robolectric.buildActivity(Start_Travel.class).setup().get();
        travel.findViewById(R.id.routedest_microphone).performClick();
        // A cancelled result for the destination microphone leaves that field untouched.
        shadowOf(travel).receiveResult(shadowOf(travel).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        travel.findViewById(R.id.source_microphone).performClick();
        shadowOf(travel).receiveResult(shadowOf(travel).getNextStartedActivityForResult().intent, Activity.RESULT_OK, spoken("London"));
        // The source tap came after the cancelled destination tap, so 'London' reaches only the
        // start field.
        assertEquals("", text(travel, R.id.destination_address));
        travel.findViewById(R.id.routedest_microphone).performClick();
        shadowOf(travel).receiveResult(shadowOf(travel).getNextStartedActivityForResult().intent, Activity.RESULT_OK, spoken("Rome"));
        // A later destination result does not overwrite the earlier start address.
        assertEquals("London", text(travel, R.id.start_address));
        assertEquals("Rome", text(travel, R.id.destination_address));
    }

    @Test
    public void menuTypeOneShowsRouteSectionsAndOpensThem() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(TestSupport.app(), MenuActivity.class).putExtra("type", 1)).setup().get();
        // Type 1 shows both route layouts and hides navigation, and each route button opens its
        // own screen.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_route1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_route2).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_navigation).getVisibility());
        assertOpens(menu, R.id.route_finder, Root_Finder_Source.class);
        assertOpens(menu, R.id.easy_route, Easy_route.class);
        assertOpens(menu, R.id.start_travel, Start_Travel.class);
    }

    @Test
    public void menuTypeTwoShowsNavigationAndOpensIt() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(TestSupport.app(), MenuActivity.class).putExtra("type", 2)).setup().get();
        // Type 2 is the reverse: navigation shown, route layouts hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_navigation).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_route1).getVisibility());
        assertOpens(menu, R.id.navigation, Route_Navigation.class);
        assertOpens(menu, R.id.voice_nav, VoiceNavActivity.class);
    }

    @Test
    public void drivingRouteDialogTakesSpokenDestinationAndSearchesMaps() {
        installHandler(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(TestSupport.app(), MenuActivity.class).putExtra("type", 1)).setup().get();
        menu.findViewById(R.id.driving_route).performClick();
        // dialogView is the menu's field holding the view of the dialog the driving-route tap
        // opened; the test reaches the dialog's buttons through it.
        View dialog = menu.dialogView;
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Go-to-map with an empty destination only shows a toast.
        dialog.findViewById(R.id.gotomap).performClick();
        assertEquals("Please enter destination address.", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.d_microphone).performClick();
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK, spoken("Eiffel Tower"));
        assertEquals("Eiffel Tower", ((TextView) dialog.findViewById(R.id.destination_)).getText().toString());
        // The query is encoded, so the space becomes %20: geo:0,0?q=Eiffel%20Tower. After
        // launching it the dialog is dismissed.
        Intent search = view("geo:0,0?q=" + Uri.encode("Eiffel Tower"));
        dialog.findViewById(R.id.gotomap).performClick();
        assertStarted(search, menu);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedRoutesListCopyShareMapDeleteAndAdd() {
        DatabaseHelper db = new DatabaseHelper(TestSupport.app());
        // Three routes are saved in the order A-B, C-D, E-F.
        db.addRoute("A", "B");
        db.addRoute("C", "D");
        db.addRoute("E", "F");
        Saved_routes saved = Robolectric.buildActivity(Saved_routes.class).setup().get();
        RecyclerView list = saved.findViewById(R.id.saved_recycler);
        // The list shows them newest first with one extra row of view type 1 at position 2. So E-F
        // and C-D sit at 0 and 1, A-B moves to 3, and the count is 4.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(2));
        assertEquals("E", rowText(list, 0, R.id.database_source));
        // Each row shows the date it was saved, here today's, in dd/MM/yyyy.
        assertEquals(AppUtils.formatCurrentDate("dd/MM/yyyy"), rowText(list, 0, R.id.tv_date));
        assertEquals("D", rowText(list, 1, R.id.database_destination));
        assertEquals("A", rowText(list, 3, R.id.database_source));

        Intent route = view("https://www.google.com/maps/dir/?api=1&origin=E&destination=F");
        // The map button of row 0 opens directions from E to F.
        row(list, 0).findViewById(R.id.map).performClick();
        assertStarted(route, saved);
        // Copy and share use the same text: 'Source Address', the source, 'Destination Address'
        // and the destination, joined by newlines. Share wraps it in a chooser intent.
        row(list, 1).findViewById(R.id.copy_database).performClick();
        ClipboardManager clipboard = saved.getSystemService(ClipboardManager.class);
        assertEquals("Source Address\nC\nDestination Address\nD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row(list, 3).findViewById(R.id.share_database).performClick();
        Intent chooser = TestSupport.nextActivity(saved);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Source Address\nA\nDestination Address\nB",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // a second tap before the list has laid out again does nothing
        View delete = row(list, 0).findViewById(R.id.delete_database);
        // Both taps hit the same row view, but only one route is removed. That leaves C and A,
        // with C, now the newest, first, and the list counts 3 including its extra row.
        delete.performClick();
        delete.performClick();
        TestSupport.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        List<RouteData> left = db.getRoutes();
        assertEquals(2, left.size());
        assertEquals("C", left.get(0).source);

        // The add-route menu item opens the travel form and finishes the list screen.
        shadowOf(saved).clickMenuItem(R.id.add_route);
        assertEquals(Start_Travel.class.getName(), TestSupport.nextActivity(saved).getComponent().getClassName());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void savedRoutesWithoutRoutesShowsMessage() {
        // With no saved routes the message view is shown and a toast says so.
        Saved_routes saved = Robolectric.buildActivity(Saved_routes.class).setup().get();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.message).getVisibility());
        assertEquals("No save Map found", ShadowToast.getTextOfLatestToast());
    }

    static View row(RecyclerView list, int position) {
        // The list gets an exact 480 by 4000 size and a layout pass, so its adapter binds view
        // holders; without it findViewHolderForAdapterPosition has no holder to return. Each call
        // lays out again, so rows reflect the latest adapter changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
