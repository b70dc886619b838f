/*
 * Robolectric tests of the saved-areas list. Areas written through DatabaseHelper are shown newest
 * first, with rows of a second view type between them. They can be deleted one at a time, deleted
 * all at once through a dialog, or opened in AreaCal. Each test stores its rows before it opens
 * the activity, because the list is read when the activity is created and later writes show only
 * after a reload. row lays the list out at a fixed size, so view holders exist before their
 * children are read or clicked.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvatra.gps.navigation.live.maps.routemap.direction.AreaModel;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.route.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SavedAreaTest {

    private DatabaseHelper database;
    private SavedArea activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.setUp();
        database = new DatabaseHelper(TestSupport.app());
    }

    /**
     * Each area gets the given name as its info, the same area text and a three-point polygon. The
     * AreaCal test checks that polygon by its point count.
     */
    private void store(String... names) {
        for (String name : names) {
            database.addArea(name, "Area : 1.00 (m²)", new ArrayList<>(Arrays.asList(new LatLng(0, 0), new LatLng(0, 1), new LatLng(1, 1))));
        }
    }

    private void open() {
        activity = Robolectric.buildActivity(SavedArea.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition returns holders only for laid-out rows, so the list is
     * measured and laid out at 480 by 4000 pixels, which is tall enough for every position these
     * tests use.
     */
    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String info(int position) {
        return ((TextView) row(position).findViewById(R.id.tvAreaInfo)).getText().toString();
    }

    private int notFound() {
        return activity.findViewById(R.id.tv_not_found).getVisibility();
    }

    @Test
    public void listsAreasNewestFirstWithAdRows() {
        store("A", "B", "C");
        open();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Three areas give five items. Their view types at positions 0 to 4 are 1, 2, 1, 1, 2, so
        // the areas C, B and A sit at positions 0, 2 and 3.
        assertEquals(5, adapter.getItemCount());
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) types[i] = adapter.getItemViewType(i);
        assertTrue(Arrays.toString(types), Arrays.equals(new int[]{1, 2, 1, 1, 2}, types));
        assertEquals("C", info(0));
        assertEquals("B", info(2));
        assertEquals("A", info(3));
        assertEquals("Area : 1.00 (m²)", ((TextView) row(0).findViewById(R.id.tvArea)).getText().toString());
        assertEquals(View.GONE, notFound());
    }

    @Test
    public void deleteOneRowAndDeleteAll() {
        store("A", "B");
        open();
        // Position 2 is A, the older area. After the deletion the adapter holds B and one type-2
        // row.
        row(2).findViewById(R.id.delete_layout).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("B", database.getAreas().get(0).info);
        assertEquals(2, database.getAreas().size());

        activity.findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_all).performClick();
        // Once no area is left, the helper returns null rather than an empty list. The activity
        // then drops its adapter and shows the not-found text.
        assertNull(database.getAreas());
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, notFound());
    }

    @Test
    public void emptyStoreShowsNotFoundAndNothingToDelete() {
        open();
        assertEquals(View.VISIBLE, notFound());
        // With nothing stored, the delete button only shows a toast and creates no confirmation
        // dialog.
        activity.findViewById(R.id.delete_layout).performClick();
        assertEquals("No data to delete", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void openingAnAreaStartsAreaCalAndReloadsOnOk() {
        store("A", "B");
        open();
        // Both the area view and the map button start AreaCal for result, with fromHistory set and
        // the clicked AreaModel passed as a parcel.
        row(0).findViewById(R.id.area_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AreaCal.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromHistory", false));
        AreaModel area = intent.getParcelableExtra("SavedArea");
        assertEquals("B", area.info);
        assertEquals(3, area.points.size());

        row(2).findViewById(R.id.map_layout).performClick();
        Intent second = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("A", ((AreaModel) second.getParcelableExtra("SavedArea")).info);

        // C is stored while AreaCal is open. A cancelled result leaves the list at three items.
        // Only RESULT_OK rereads the database, which gives five items with C first.
        store("C");
        shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null);
        assertEquals(3, list.getAdapter().getItemCount());
        shadowOf(activity).receiveResult(second, Activity.RESULT_OK, null);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("C", info(0));
    }
}
