/*
 * Robolectric tests of the place lists and the stopwatch. The nearby and emergency grids mix
 * category rows with full-width ad rows, and tapping a category opens a geo search. Favourites
 * move between DatabaseHelper and a list whose dialog takes typed or spoken places. The stopwatch
 * is checked against SystemClock to show that pauses and resets shift the chronometer base. Rows
 * are fetched through TravelTest.row, and search intents are compared with filterEquals.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) TravelTest.row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * filterEquals compares action, data, type, class and categories but not extras. A match
     * therefore means a geo search for exactly the URI-encoded query.
     */
    private static void assertSearches(android.app.Activity a, View tapped, String query) {
        Intent search = TravelTest.view("geo:0,0?q=" + Uri.encode(query));
        tapped.performClick();
        assertTrue(search.filterEquals(TestSupport.nextActivity(a)));
    }

    @Test
    public void nearbyGridShowsCategoriesWithFullRowAdsAndSearchesMaps() {
        Nearby_Places places = Robolectric.buildActivity(Nearby_Places.class).setup().get();
        RecyclerView grid = places.findViewById(R.id.near_resturants);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // The 59 items include an ad every ninth position starting at 6, with view type 1 spanning
        // all 3 columns. The last item, at 58, has view type 2.
        assertEquals(59, grid.getAdapter().getItemCount());
        for (int ad : new int[]{6, 15, 24, 33, 42, 51}) {
            assertEquals(1, grid.getAdapter().getItemViewType(ad));
            assertEquals(3, spans.getSpanSize(ad));
        }
        assertEquals(2, grid.getAdapter().getItemViewType(58));
        assertEquals("Airport", rowText(grid, 1, R.id.place_to_search));
        ImageView icon = TravelTest.row(grid, 1).findViewById(R.id.place_img);
        // Picasso hands decoded images over in batches after a delay, on the test's clock.
        TestSupport.waitFor(() -> {
            TestSupport.idleFor(200);
            return icon.getDrawable() != null;
        });
        // The check compares the decoded bitmap's source resource with the airport drawable,
        // rather than only checking that some image loaded.
        assertEquals(R.drawable.airport, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        assertSearches(places, TravelTest.row(grid, 1).findViewById(R.id.layout), "Airport");
    }

    @Test
    public void emergencyGridShowsSixEmergencyCategories() {
        // The emergency extra changes the title and yields six categories plus one type-1 item at
        // position 6, which makes 7 items.
        Nearby_Places places = Robolectric.buildActivity(Nearby_Places.class,
                new Intent(TestSupport.app(), Nearby_Places.class).putExtra("emergency", true)).setup().get();
        assertEquals("Emergency", ((TextView) places.findViewById(R.id.tv)).getText().toString());
        RecyclerView grid = places.findViewById(R.id.near_resturants);
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals("Police", rowText(grid, 0, R.id.place_to_search));
        assertEquals("Gas Station", rowText(grid, 5, R.id.place_to_search));
        assertEquals(1, grid.getAdapter().getItemViewType(6));
        assertSearches(places, TravelTest.row(grid, 1).findViewById(R.id.layout), "Hospital");
    }

    @Test
    public void favouritesAddListOpenAndClear() {
        DatabaseHelper db = new DatabaseHelper(TestSupport.app());
        // Four favourites with fixed date and time give five items: newest first, so P4 is at 0,
        // and an ad item of type 1 at position 3.
        for (String place : new String[]{"P1", "P2", "P3", "P4"}) db.addFavorite(place, "01/02/2024", "10:00 AM");
        TravelTest.installHandler(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        MyFavouritePlaces fav = Robolectric.buildActivity(MyFavouritePlaces.class).setup().get();
        RecyclerView list = fav.findViewById(R.id.rv_fav);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("P4", rowText(list, 0, R.id.tv_address));
        assertEquals("Date:01/02/2024 Time:10:00 AM", rowText(list, 0, R.id.tv_date_time));
        assertEquals(1, list.getAdapter().getItemViewType(3));

        // The FAB opens a dialog whose content is reached through dialogView. An empty destination
        // only toasts, while a spoken one closes the dialog and inserts the place at the top.
        fav.findViewById(R.id.fab).performClick();
        View dialog = fav.dialogView;
        dialog.findViewById(R.id.gotomap).performClick();
        assertEquals("Please enter destination address.", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.d_microphone).performClick();
        shadowOf(fav).receiveResult(shadowOf(fav).getNextStartedActivityForResult().intent, Activity.RESULT_OK, TravelTest.spoken("Louvre"));
        dialog.findViewById(R.id.gotomap).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Louvre", rowText(list, 0, R.id.tv_address));
        // The new row's date and time come from the current clock with the same patterns, so the
        // expected text is rebuilt the same way instead of hard-coded.
        assertEquals("Date:" + AppUtils.formatCurrentDate("dd/MM/yyyy") + " Time:" + AppUtils.formatCurrentDate("hh:mm a"),
                rowText(list, 0, R.id.tv_date_time));
        assertEquals("Louvre", db.getFavorites().get(0).source);
        // After the insert, P4 moves to row 1, and tapping the whole row searches for it.
        assertSearches(fav, TravelTest.row(list, 1), "P4");

        // Clearing shows the empty message and removes the adapter. getFavorites then returns
        // null, not an empty list.
        shadowOf(fav).clickMenuItem(R.id.clear_action);
        assertEquals(View.VISIBLE, fav.findViewById(R.id.message).getVisibility());
        assertNull(list.getAdapter());
        assertNull(db.getFavorites());
    }

    @Test
    public void firstFavouriteFromMenuReplacesEmptyMessage() {
        MyFavouritePlaces fav = Robolectric.buildActivity(MyFavouritePlaces.class).setup().get();
        assertEquals(View.VISIBLE, fav.findViewById(R.id.message).getVisibility());
        // The menu's add item opens the same dialog. The first entry hides the empty message and
        // becomes row 0.
        shadowOf(fav).clickMenuItem(R.id.add_fav);
        ((TextView) fav.dialogView.findViewById(R.id.destination_)).setText("Eiffel Tower");
        fav.dialogView.findViewById(R.id.gotomap).performClick();
        assertEquals(View.GONE, fav.findViewById(R.id.message).getVisibility());
        assertEquals("Eiffel Tower", rowText(fav.findViewById(R.id.rv_fav), 0, R.id.tv_address));
    }

    @Test
    public void stopwatchStartsStopsResumesAndResets() {
        Stop_watch watch = Robolectric.buildActivity(Stop_watch.class).setup().get();
        Button button = watch.findViewById(R.id.start_stop);
        Chronometer chronometer = watch.findViewById(R.id.stopwatch);
        // Starting sets the base to the current time; the base is later moved forward by each
        // pause.
        button.performClick();
        long base = SystemClock.elapsedRealtime();
        assertEquals("Stop", button.getText().toString());
        assertEquals(base, chronometer.getBase());
        TestSupport.idleFor(5000);
        button.performClick();
        assertEquals("Start", button.getText().toString());
        TestSupport.idleFor(3000);
        button.performClick();
        // The pause lasted 3000 ms, so on resume the base moves from base to base + 3000. The
        // shown time is then 8000 - 3000 = 5000 ms, the time actually run.
        assertEquals(base + 3000, chronometer.getBase());
        // Resetting while running sets the base to now and keeps counting, so the label stays
        // Stop.
        watch.findViewById(R.id.reset).performClick();
        assertEquals(SystemClock.elapsedRealtime(), chronometer.getBase());
        assertEquals("Stop", button.getText().toString());

        TestSupport.idleFor(4000);
        button.performClick();
        TestSupport.idleFor(2000);
        // Resetting while stopped leaves the label at Start. The next start must then begin from
        // zero, with the base at now, rather than carrying the 4 s from before the reset.
        watch.findViewById(R.id.reset).performClick();
        TestSupport.idleFor(2000);
        assertEquals("Start", button.getText().toString());
        button.performClick();
        assertEquals(SystemClock.elapsedRealtime(), chronometer.getBase());
    }
}
