package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvatra.gps.navigation.live.maps.routemap.direction.PrivacyPolicyActivity;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;
import com.google.firebase.remoteconfig.RemoteConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.route.data.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // These static fields outlive the test's app, so they are cleared after every test.
        AppUtils.adTitles = AppUtils.adDescriptions = AppUtils.adLinkUrls = AppUtils.adImageUrls = "";
    }

    @Test
    public void startScreenAsksForLocation() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // The start screen asks with request code 1, and fine location comes first in the request.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void privacyLinkShowsPolicy() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        byText(start, "Privacy Policy").performClick();
        Intent next = TestSupport.nextActivity(start);
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertEquals(policy.getText(R.string.privacy_policy_body).toString(),
                ((TextView) policy.findViewById(R.id.privacy_text)).getText().toString());
    }

    @Test
    public void homeShowsCopiesAndSharesTheAddress() throws Exception {
        TestSupport.grantLocation();
        // A handler for plain-text sends is registered up front, so when sharing starts nothing
        // below, that comes from the missing fix, not from a missing app.
        handle(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        byText(main, "Share Address").performClick();
        // Before any fix, both shares only show "Please wait...". Resetting the toasts makes the
        // second check see the second click's toast.
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        byText(main, "Share Location").performClick();
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextActivity(main));

        TestSupport.FakeGeocoder.addressHere = "1 Main St";
        // The fix updates the coordinate text at once; the address appears only after the started
        // address service runs.
        TestSupport.feedLocation(12.5, -3.25);
        String latLng = "Latitide =12.5\nLongitude =-3.25";
        assertEquals(latLng, ((TextView) main.findViewById(R.id.show_latlan)).getText().toString());
        TestSupport.runStartedService();
        assertEquals("1 Main St", ((TextView) main.findViewById(R.id.show_address)).getText().toString());

        byText(main, "Copy").performClick();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // Copy puts the address, a newline and the coordinate text on the clipboard; Share Address
        // sends the same text through a chooser.
        assertEquals("1 Main St\n" + latLng, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        byText(main, "Share Address").performClick();
        assertEquals("1 Main St\n" + latLng, sharedText(TestSupport.nextActivity(main)));
        byText(main, "Share Location").performClick();
        assertTrue(sharedText(TestSupport.nextActivity(main)).endsWith("maps?q=loc:12.5,-3.25"));
    }

    /**
     * Native graphics give real layout, so the tile positions and line counts below are measured
     * values.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tilesOpenTheirScreens() {
        TestSupport.grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Equal tops put the two tiles on one row, and the speedometer label must fit on one line.
        assertEquals(main.findViewById(R.id.nearby_places).getTop(), main.findViewById(R.id.navigation).getTop());
        assertEquals(1, ((TextView) main.findViewById(R.id.speedo_meter)).getLineCount());
        // The type extra is 1 for the route finder and 2 for navigation.
        assertEquals(1, tap(main, R.id.route_finder, MenuActivity.class).getIntExtra("type", 0));
        assertEquals(2, tap(main, R.id.navigation, MenuActivity.class).getIntExtra("type", 0));
        assertTrue(tap(main, R.id.emergency, Nearby_Places.class).getBooleanExtra("emergency", false));
        assertTrue(tap(main, R.id.travel_dist, Start_Travel.class).getBooleanExtra("distance_calculator", false));
        // With no saved park position the tile opens ParkReminder; once park_lat and park_lng are
        // in the activity's prefs, it opens ParkNavigate.
        tap(main, R.id.park_reminder, ParkReminder.class);
        main.prefs.edit().putString("park_lat", "1.5").putString("park_lng", "2.5").commit();
        tap(main, R.id.park_reminder, ParkNavigate.class);
        tap(main, R.id.layout_translate, Translation.class);

        // With no app to show the developer page, the more-apps tile starts nothing; after handle
        // registers one, it opens that page.
        main.findViewById(R.id.more_apps).performClick();
        assertNull(TestSupport.nextActivity(main));
        Intent developerPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
        handle(developerPage);
        main.findViewById(R.id.more_apps).performClick();
        assertEquals(developerPage.getData(), TestSupport.nextActivity(main).getData());
    }

    @Test
    public void tileWithoutPermissionAsksAndDenialOffersSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without permission, the tile asks with code 4001 instead of opening its screen.
        main.findViewById(R.id.route_finder).performClick();
        assertEquals(4001, shadowOf(main).getLastRequestedPermission().requestCode);
        // Draining discards the recorded starts, including the permission request, so the next
        // intent after the dialog is the settings one.
        drain(main);
        main.onRequestPermissionsResult(4001, AppUtils.LOCATION_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent settings = TestSupport.nextActivity(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's data is a package URI naming this app.
        assertEquals(main.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void tileWithGpsOffOpensLocationSettings() {
        TestSupport.grantLocation();
        // GPS is off while permission is granted; drain clears starts recorded during setup before
        // the tile is tapped.
        shadowOf(TestSupport.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain(main);
        main.findViewById(R.id.navigation).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, TestSupport.nextActivity(main).getAction());
    }

    @Test
    public void promoPagerShowsPublishedCards() {
        MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // With nothing published, the pager gets no adapter.
        assertNull(plain.viewPager.getAdapter());

        String[] links = {"https://a.example/", "https://b.example/"};
        Map<String, String> values = new HashMap<>();
        // Each key holds two values separated by "@@@", which gives two cards.
        values.put("route_map_dir_custom_native_title", "A@@@B");
        values.put("route_map_dir_custom_native_desc", "a@@@b");
        values.put("route_map_dir_custom_native_link", links[0] + "@@@" + links[1]);
        values.put("route_map_dir_custom_native_icon", "i@@@j");
        RemoteConfigServer.publish(values);
        // Both links get a handler so that clicking a card can start them.
        for (String link : links) handle(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.idle();
        assertEquals(2, main.viewPager.getAdapter().getItemCount());
        RecyclerView list = (RecyclerView) main.viewPager.getChildAt(0);
        View card = list.getChildAt(0);
        // Either card may be the first child, so its adapter position picks the expected title and
        // link.
        int position = list.getChildViewHolder(card).getAdapterPosition();
        assertEquals(new String[]{"A", "B"}[position], ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
        card.findViewById(R.id.nativeGetOnGooglePlayStore).performClick();
        assertEquals(links[position], TestSupport.nextActivity(main).getDataString());
        // After destroy, no slide callback is left queued on the handler.
        controller.pause().stop().destroy();
        assertFalse(main.handler.hasCallbacks(main.slideRunnable));
    }

    @Test
    public void backShowsExitDialog() {
        // The store details page gets a handler so that rate can start it.
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + TestSupport.app().getPackageName())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "No" closes the dialog and leaves the activity running.
        dialog.findViewById(R.id.ll_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                TestSupport.nextActivity(main).getDataString());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_yes).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Taps a tile, checks that it started the given screen, and returns the intent so its extras
     * can be checked.
     */
    private static Intent tap(MainActivity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        Intent next = TestSupport.nextActivity(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Empties the recorded starts; the loop body is empty because nextActivity consumes one intent
     * per call until it returns null.
     */
    private static void drain(MainActivity main) {
        while (TestSupport.nextActivity(main) != null) ;
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Lets an app on the device answer the intent. */
    private static void handle(Intent intent) {
        // A made-up activity in another package, registered so that intents matching this one
        // resolve to it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static View byText(android.app.Activity activity, String text) {
        // Fails with the sought text as the message when no view shows it.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        return view;
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text still matches; the search is
        // depth-first and returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
