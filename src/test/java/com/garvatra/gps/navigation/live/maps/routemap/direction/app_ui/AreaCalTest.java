/*
 * Drives the area calculator screen through its map. Taps add pins tagged with their index, three
 * or more pins form one polygon, and the area text, undo, refresh, save, share and detail buttons
 * act on that shape. Every test opens AreaCal through open, which also captures the GoogleMap, so
 * listeners are fired directly rather than by touch. setUp grants location; the permission tests
 * deny it first, and the location tests feed GPS fixes to check how the first fix and the first
 * tap interact.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.garvatra.gps.navigation.live.maps.routemap.direction.AreaDetail;
import com.garvatra.gps.navigation.live.maps.routemap.direction.AreaModel;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AreaCalTest {

    private AreaCal activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.grantLocation();
    }

    /**
     * Asks the fragment for its map and idles so the getMapAsync callback runs. The one-element
     * array lets the lambda store the map, and the result stays null if the callback never ran.
     */
    static GoogleMap mapOf(FragmentActivity activity, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        TestSupport.idle();
        return map[0];
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(AreaCal.class, intent).setup().get();
        map = mapOf(activity, R.id.map);
    }

    /** A square of about 111 m a side at the equator, tapped corner by corner. */
    private void drawSquare() {
        // Corners in tap order. On a sphere of radius 6371009 m, 0.001 degrees is about 111.195 m,
        // so the square covers about 12364 m².
        for (double[] p : new double[][]{{0, 0}, {0, 0.001}, {0.001, 0.001}, {0.001, 0}}) {
            map.getOnMapClickListener().onMapClick(new LatLng(p[0], p[1]));
        }
    }

    private String areaText() {
        return ((TextView) activity.findViewById(R.id.tv_area)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private List<Object> tags() {
        List<Object> tags = new ArrayList<>();
        // Tags listed in marker order, used to check pin numbering after adds and removals.
        for (Marker marker : map.getMarkers()) tags.add(marker.getTag());
        return tags;
    }

    @Test
    public void tapsMakeNumberedPinsPolygonAndArea_undoAndRefresh() {
        open(null);
        map.getOnMapClickListener().onMapClick(new LatLng(0, 0));
        map.getOnMapClickListener().onMapClick(new LatLng(0, 0.001));
        // Two pins make no polygon, so the area text still shows zero.
        assertTrue(map.getPolygons().isEmpty());
        assertEquals("Area : 0.00 (m²)", areaText());
        map.getOnMapClickListener().onMapClick(new LatLng(0.001, 0.001));
        // The third tap closes a triangle; pins are numbered 0, 1, 2 in tap order.
        assertEquals(Arrays.asList(0, 1, 2), tags());
        assertEquals(1, map.getPolygons().size());
        map.getOnMapClickListener().onMapClick(new LatLng(0.001, 0));
        // The fourth pin redraws the single polygon instead of adding a second one.
        assertEquals(1, map.getPolygons().size());
        assertTrue(areaText(), areaText().matches("Area : [0-9,.]+ \\(m²\\)"));
        // Stripping everything but digits and dots removes thousands separators, so "12,364.35"
        // reads as 12364.35, which is within 100 of 12364.
        double area = Double.parseDouble(areaText().replaceAll("[^0-9.]", ""));
        assertEquals(12364, area, 100);

        // Undo removes only the last pin, (0.001, 0). This leaves the triangle, with (0.001,
        // 0.001) as pin 2 and a pin count of 3.
        click(R.id.area_undo_layout);
        assertEquals(Arrays.asList(0, 1, 2), tags());
        assertEquals(new LatLng(0.001, 0.001), map.getMarkers().get(2).getPosition());
        assertEquals(1, map.getPolygons().size());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_pin)).getText().toString());

        // Refresh clears pins, polygon and area. A later undo has nothing to remove and only shows
        // a toast.
        click(R.id.refresh_layout);
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolygons().isEmpty());
        assertEquals("Area : 0.00 (m²)", areaText());
        click(R.id.area_undo_layout);
        assertEquals("Please draw an area first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapTypeButtonsSetTypeAndAreRemembered() {
        open(null);
        // A fresh screen starts on satellite.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Each pair is a button and the GoogleMap type constant it sets: 3 terrain, 1 normal, 2
        // satellite, 4 hybrid.
        int[][] buttons = {{R.id.terrain_layout, 3}, {R.id.normal_layout, 1}, {R.id.satellite_layout, 2}, {R.id.hybrid_layout, 4}};
        for (int[] button : buttons) {
            click(button[0]);
            assertEquals(button[1], map.getMapType());
        }
        // A new activity in the same test starts on hybrid, the last type chosen, rather than the
        // satellite default.
        open(null);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    @Test
    public void saveAsksForPolygonThenInfoAndStoresArea() {
        open(null);
        // Without a polygon, save shows a toast and opens no dialog.
        click(R.id.save_layout);
        assertEquals("Please draw an area to get its details", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        drawSquare();
        click(R.id.save_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Empty info keeps the dialog open with a toast.
        dialog.findViewById(R.id.btn_add_area).performClick();
        assertEquals("Please enter location info", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_area_info)).setText(" Garden ");
        dialog.findViewById(R.id.btn_add_area).performClick();
        assertEquals("Area saved", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        // The stored area text equals the screen's, and the points keep tap order, so the fourth
        // point is (0.001, 0).
        List<AreaModel> areas = new DatabaseHelper(activity).getAreas();
        assertEquals("Garden", areas.get(0).info);
        assertEquals(areaText(), areas.get(0).area);
        assertEquals(4, areas.get(0).points.size());
        assertEquals(new LatLng(0.001, 0), areas.get(0).points.get(3));
    }

    @Test
    public void shareTextSendsAreaAndDetails() {
        open(null);
        click(R.id.share_layout);
        assertEquals("Please draw an area first to share it", ShadowToast.getTextOfLatestToast());
        drawSquare();
        click(R.id.share_layout);
        // Picks the text option of the share dialog; the send intent arrives wrapped in a chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_area_text).performClick();
        Intent chooser = TestSupport.nextActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the area line, a blank line, then details. "Square Meters : 123" and
        // "Perimeter : 44" match the leading digits of 12364.35 and 444.78.
        assertTrue(text, text.startsWith(areaText() + "\n\n"));
        assertTrue(text, text.contains("Square Meters : 123"));
        assertTrue(text, text.contains("Perimeter : 44"));
    }

    @Test
    public void shareImageSharesSnapshotWithoutAskingForStorage() {
        open(null);
        drawSquare();
        click(R.id.share_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_area_image).performClick();
        // No permission request is recorded, so the image share needs no storage permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Intent send = TestSupport.nextActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void detailOpensAreaDetailWithAreaAndPoints() {
        open(null);
        click(R.id.area_detail_layout);
        assertEquals("Please draw an area to get its details", ShadowToast.getTextOfLatestToast());
        drawSquare();
        click(R.id.area_detail_layout);
        Intent intent = TestSupport.nextActivity(activity);
        assertEquals(AreaDetail.class.getName(), intent.getComponent().getClassName());
        // The area text and point list reach AreaDetail through the TotalCalArea and DetailArea
        // extras.
        assertEquals(areaText(), intent.getStringExtra("TotalCalArea"));
        ArrayList<LatLng> points = intent.getParcelableArrayListExtra("DetailArea");
        assertEquals(4, points.size());

        // A side of 0.001 × π/180 × 6371009 ≈ 111.195 m gives 12364.35 m² and a perimeter of 4 ×
        // 111.195 ≈ 444.78 m. The other units follow: 12364.35 × 10.7639 ≈ 133088.72 ft², ÷
        // 4046.86 ≈ 3.06 acres, ÷ 10000 ≈ 1.24 ha.
        AreaDetail detail = Robolectric.buildActivity(AreaDetail.class, intent).setup().get();
        assertEquals(areaText(), ((TextView) detail.findViewById(R.id.total_area)).getText().toString());
        // a square of 0.001 degrees at the equator, on a sphere of radius 6371009 m
        assertEquals("Square Meters : 12364.35\nSquare Kilometers : 0.01\nSquare Feet : 133088.72\nAcres : 3.06\n"
                + "Hectares : 1.24\nSquare Miles : 0.00\nPerimeter : 444.78 m (0.44 km)",
                ((TextView) detail.findViewById(R.id.area_details)).getText().toString());
    }

    @Test
    public void savedAreaComesBackAndSaveUpdatesIt() {
        // Saves a triangle first, then opens the screen with that model under SavedArea and
        // fromHistory set to true.
        DatabaseHelper database = new DatabaseHelper(TestSupport.app());
        ArrayList<LatLng> points = new ArrayList<>(Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.001), new LatLng(0.001, 0.001)));
        database.addArea("Field", "Area : 1.00 (m²)", points);
        AreaModel saved = database.getAreas().get(0);
        open(new Intent(TestSupport.app(), AreaCal.class).putExtra("SavedArea", saved).putExtra("fromHistory", true));

        // The saved pins and polygon come back in their stored order, and the save button reads
        // "Update".
        assertEquals(Arrays.asList(0, 1, 2), tags());
        assertEquals(points, map.getPolygons().get(0).getPoints());
        assertEquals("Update", ((TextView) activity.findViewById(R.id.tvSave)).getText().toString());
        // After a fourth tap, the save dialog is prefilled with the saved info "Field".
        map.getOnMapClickListener().onMapClick(new LatLng(0.001, 0));
        click(R.id.save_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText info = dialog.findViewById(R.id.et_area_info);
        assertEquals("Field", info.getText().toString());
        info.setText("Field 2");
        dialog.findViewById(R.id.btn_add_area).performClick();
        assertEquals("Area updated", ShadowToast.getTextOfLatestToast());

        List<AreaModel> areas = database.getAreas();
        assertEquals(2, areas.size());
        // The first stored entry keeps the saved id and carries the new info and all four points.
        assertEquals(saved.id, areas.get(0).id);
        assertEquals("Field 2", areas.get(0).info);
        assertEquals(4, areas.get(0).points.size());
        // Going back sets RESULT_OK and finishes the screen.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstFixIsShownUntilTheFirstTapEndsLocationMode() {
        open(null);
        // The first fix shows a marker there and moves the camera to it at zoom 16.
        TestSupport.feedLocation(10, 20);
        assertEquals(new LatLng(10, 20), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(10, 20), map.getCameraTarget());
        assertEquals(16f, map.getCameraZoom(), 0);
        // The first tap replaces the location marker with pin 0. Later fixes, including one after
        // pause and resume, add no markers.
        map.getOnMapClickListener().onMapClick(new LatLng(0, 0));
        assertEquals(Arrays.asList(0), tags());
        TestSupport.feedLocation(11, 21);
        activity.onPause();
        activity.onResume();
        TestSupport.feedLocation(12, 22);
        assertEquals(Arrays.asList(0), tags());
        assertEquals(new LatLng(0, 0), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void tapWhileSettingsAreCheckedLeavesNoUpdatesAfterPause() {
        // The tap comes right after resume and before the looper idles, so it lands while work
        // begun by resume is still pending. The later pause must still leave no location listener
        // registered.
        open(null);
        activity.onPause();
        activity.onResume();
        map.getOnMapClickListener().onMapClick(new LatLng(0, 0));
        TestSupport.idle();
        activity.onPause();
        assertTrue(shadowOf(TestSupport.app().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void tapWhileLocationIsOffKeepsThePins() {
        open(null);
        TestSupport.feedLocation(10, 20);
        activity.onPause();
        // Location is switched off while paused, so resume finds it off; a tap must still add a
        // pin at the tapped point.
        shadowOf(TestSupport.app().getSystemService(LocationManager.class)).setLocationEnabled(false);
        activity.onResume();
        map.getOnMapClickListener().onMapClick(new LatLng(0, 0));
        TestSupport.idle();
        assertEquals(Arrays.asList(0), tags());
        assertEquals(new LatLng(0, 0), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void grantAfterMapIsReadyMakesMapTappable() {
        // Permission is denied when the screen opens and granted later through the result
        // callback; after pause and resume the map takes taps.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(null);
        TestSupport.grantLocation();
        activity.onRequestPermissionsResult(4001, AppUtils.LOCATION_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        activity.onPause();
        activity.onResume();
        map.getOnMapClickListener().onMapClick(new LatLng(0, 0));
        assertEquals(Arrays.asList(0), tags());
    }

    @Test
    public void deniedLocationLeavesMapUntappableAndOffersAppSettings() {
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(null);
        // No click listener is set, so taps cannot add pins.
        assertNull(map.getOnMapClickListener());
        assertEquals(4001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(4001, AppUtils.LOCATION_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent settings = TestSupport.nextActivity(activity);
        while (settings.getAction().endsWith("REQUEST_PERMISSIONS")) settings = TestSupport.nextActivity(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garvatra.gps.navigation.live.maps.routemap.direction", settings.getDataString());
    }

    @Test
    public void markerClickRemovesThatPinAndRenumbers() {
        open(null);
        drawSquare();
        // Removing pin 1 renumbers the rest 0, 1, 2, so (0.001, 0.001) becomes pin 1, and the
        // polygon keeps three points.
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(1));
        assertEquals(Arrays.asList(0, 1, 2), tags());
        assertEquals(new LatLng(0.001, 0.001), map.getMarkers().get(1).getPosition());
        assertEquals(3, map.getPolygons().get(0).getPoints().size());
        // With two pins left, the polygon is removed and the area is back to zero.
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
        assertEquals(Arrays.asList(0, 1), tags());
        assertTrue(map.getPolygons().isEmpty());
        assertEquals("Area : 0.00 (m²)", areaText());
    }
}
