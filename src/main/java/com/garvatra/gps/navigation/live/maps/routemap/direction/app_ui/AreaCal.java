/*
 * Lets the user tap points on a Google map, draws the polygon they enclose from the third point
 * on, shows its area in square metres, and saves, updates or shares it. Each tap appends to the
 * ordered points list and adds a marker whose tag is that point's index. Undo and marker taps
 * rebuild the whole drawing through removePoint. A new screen first checks location settings and
 * takes one fix to centre the map, then stops location at the first tap. A screen opened with a
 * saved area draws its points instead and never requests location.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.garvatra.gps.navigation.live.maps.routemap.direction.AreaDetail;
import com.garvatra.gps.navigation.live.maps.routemap.direction.AreaModel;
import com.garvatra.gps.navigation.live.maps.routemap.direction.BuildConfig;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AreaCal extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {


    /**
     * Polygon vertices in tap order. The index of each entry equals the tag of its marker, and
     * removePoint relies on that to find which point to drop.
     */
    private final ArrayList<LatLng> points = new ArrayList<>();
    /**
     * Markers kept in the same order as points, so the last marker's tag is always points.size() -
     * 1.
     */
    private final ArrayList<Marker> markers = new ArrayList<>();
    private GoogleMap googleMap;
    private TextView areaText, pinCountText;
    /**
     * Area read from the SavedArea extra. Its id, info and points drive the update path.
     */
    private AreaModel savedArea = null;
    /**
     * Set from the fromHistory extra, and also set to true by the first user tap in addUserPoint.
     * After that tap, onResume skips all location work.
     */
    private boolean fromHistory = false;
    /**
     * Null until three points exist. Save, share and detail treat null as meaning no area has been
     * drawn.
     */
    private Polygon polygon = null;
    private DatabaseHelper areaDatabase;
    private View addAreaView;
    private View shareAreaView;
    private AdManager adManager;
    /**
     * Set only after a successful database update, so that onBackPressed can return RESULT_OK.
     */
    private boolean areaChanged = false;

    /**
     * Newest fix, either received or restored from saved state. It stays null if no fix ever
     * arrives.
     */
    private Location currentLocation;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;

    /**
     * True from startLocationUpdates until updates are removed or the settings request is given up.
     * removeLocationUpdates checks it first, a settings check that succeeds after removal registers
     * nothing, and the location clients are created only when the screen is not opened from history.
     */
    private boolean requestingLocation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_cal);

        setupToolbar();

        areaText = findViewById(R.id.tv_area);
        // Starts with the default label. addPoint replaces it once a polygon exists, and refresh
        // and removePoint reset it.
        areaText.setText(getString(R.string.area) + getString(R.string.area_default));
        pinCountText = findViewById(R.id.tv_pin);

        findViewById(R.id.area_undo_layout).setOnClickListener(this);
        findViewById(R.id.save_layout).setOnClickListener(this);
        findViewById(R.id.area_detail_layout).setOnClickListener(this);
        findViewById(R.id.terrain_layout).setOnClickListener(this);
        findViewById(R.id.hybrid_layout).setOnClickListener(this);
        findViewById(R.id.normal_layout).setOnClickListener(this);
        findViewById(R.id.satellite_layout).setOnClickListener(this);
        findViewById(R.id.refresh_layout).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);

        areaDatabase = new DatabaseHelper(this);

        // Both dialog layouts are inflated once, so the native ads below can be loaded into them
        // before any dialog opens. showSaveDialog and showShareDialog reuse these same views.
        addAreaView = LayoutInflater.from(this).inflate(R.layout.dialog_add_area, null, false);
        shareAreaView = LayoutInflater.from(this).inflate(R.layout.dialog_share_area, null, false);

        RelativeLayout offlineContainerForAddAreaAdShown = addAreaView.findViewById(R.id.off_line_row);
        LinearLayout originalContainerForAddAreaAd = addAreaView.findViewById(R.id.adFrame);
        RelativeLayout offlineContainerForShareAreaAdShown = shareAreaView.findViewById(R.id.off_line_row);
        LinearLayout originalContainerForShareAreaAd = shareAreaView.findViewById(R.id.adFrame);
        adManager = new AdManager(this);
        adManager.loadAdaptiveBanner(findViewById(R.id.head), getString(R.string.admob_banner_area_calculator), findViewById(R.id.fb_offline),findViewById(R.id.banner_container));
        adManager.showNativeAd(5, originalContainerForAddAreaAd, false, offlineContainerForAddAreaAdShown, addAreaView.findViewById(R.id.adLayout));
        adManager.showNativeAdTwo(5, originalContainerForShareAreaAd, false, offlineContainerForShareAreaAdShown, shareAreaView.findViewById(R.id.adLayout));

        // Without extras the screen runs in new-area mode, with fromHistory false and savedArea
        // null.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromHistory = bundle.getBoolean("fromHistory", false);
            savedArea = bundle.getParcelable("SavedArea");
        }
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, and googleMap stays null until then.
        if (null != fragment)
            fragment.getMapAsync(this);

        requestingLocation = false;
        // History mode hides refresh and relabels save as update. It builds no location clients,
        // and removeLocationUpdates still returns early there because requestingLocation is false.
        if (fromHistory) {
            findViewById(R.id.refresh_layout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvSave)).setText(getString(R.string.update));
        } else {
            restoreLocation(savedInstanceState);
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            settingsClient = LocationServices.getSettingsClient(this);
            createLocationCallback();
            // createLocationRequest must run before buildLocationSettingsRequest, which adds the
            // request object to the settings builder.
            createLocationRequest();
            buildLocationSettingsRequest();
        }
    }

    /**
     * Wraps locationRequest for the settings check that startLocationUpdates runs.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * The callback keeps only the newest fix. In new-area mode it clears the map and removes
     * updates on the first result, so each start yields one fix, which is then drawn with the
     * camera at zoom 16.
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                currentLocation = locationResult.getLastLocation();
                if (!fromHistory) {
                    if (null != googleMap)
                        googleMap.clear();
                    removeLocationUpdates();
                }
                showCurrentLocation();
            }
        };
    }

    /**
     * Uses a 10 s interval and a 5 s fastest interval at high accuracy. Because the callback stops
     * updates after the first result, these intervals only matter until that first fix.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * Draws an untagged marker at currentLocation and zooms to 16. It does nothing in history
     * mode, before the map is ready, or without a fix. Clearing the map first removes no user
     * points, because the first user point sets fromHistory.
     */
    private void showCurrentLocation() {
        if (null != currentLocation && null != googleMap && !fromHistory) {
            try {
                googleMap.clear();
                // Either permission is enough. With neither, the map has already been cleared but
                // no marker is drawn.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                LatLng cLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                // No tag is set on this marker, so onMarkerClick ignores it and it can never be
                // removed as a point.
                googleMap.addMarker(new MarkerOptions()
                        .position(cLatLng));

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cLatLng, 16.0F));
            } catch (Exception e) {

            }
        }
    }

    /**
     * The flag is set before the asynchronous settings check, so a pause during the check can
     * cancel it. On success the callback is registered on the calling thread's looper. On failure
     * the system resolution starts under code 3001, or the request is dropped when settings cannot
     * change.
     */
    private void startLocationUpdates() {
        requestingLocation = true;
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(AreaCal.this, response -> {
                    // Updates removed while the check ran, by a pause or the first tap, stay removed.
                    if (!requestingLocation) {
                        return;
                    }
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    // Draws any fix already known, for example a restored one, while the first
                    // update is still pending.
                    showCurrentLocation();
                })
                .addOnFailureListener(this, exception -> {
                    // Only the two listed codes are handled. For any other status,
                    // requestingLocation stays true until the next removeLocationUpdates.
                    int statusCode = ((ApiException) exception).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException rae = (ResolvableApiException) exception;
                                // The answer comes back in onActivityResult with request code
                                // 3001, and only a cancel is acted on there.
                                rae.startResolutionForResult(AreaCal.this, 3001);
                            } catch (IntentSender.SendIntentException sie) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            AppUtils.showToast(AreaCal.this,getString(R.string.setting_change_unavailable));
                            // Clearing the flag means the following onPause or onDestroy makes no
                            // removal call.
                            requestingLocation = false;
                            break;
                    }
                    // Runs for every failure status, so an earlier or restored fix is still shown.
                    showCurrentLocation();
                });
    }

    /**
     * The flag check makes repeated calls harmless. Calls come from onPause, onDestroy, the first
     * callback result and the first tap. It also keeps history mode, which has no client, from
     * reaching the client.
     */
    private void removeLocationUpdates() {
        if (!requestingLocation) {
            return;
        }
        requestingLocation = false;
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * The back arrow goes through onBackPressed, so the result and interstitial handling there
     * also applies to the toolbar. A failure here is swallowed and leaves the screen without that
     * arrow.
     */
    private void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onResume calls this again in new-area mode. The saved-points branch only runs when
        // fromHistory is true, which is never the case on those repeat calls.
        this.googleMap = googleMap;
        if (null != googleMap) {
            // Applies the last stored map type, defaulting to 3 (satellite).
            setMapType(AppUtils.getPreferences().getInt("key-area_calculator", 3));
            if (fromHistory) {
                if (null != savedArea) {
                    // Each saved point goes through addPoint, so markers get tags 0 to n-1 and the
                    // polygon appears at the third point. The camera fits the points into a 400 by
                    // 400 pixel box with no padding.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : savedArea.points) {
                        builder.include(point);
                        addPoint(point);
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 400, 400, 0));
                }
            }
            // Without fine or coarse location permission, the map is still shown, but the two
            // listeners below are registered only when onResume calls this again after a grant.
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setOnMapClickListener(this);
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.setOnMarkerClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        // Dispatches the bottom buttons. Map type and detail buttons are forwarded to
        // handleMenuClick.
        switch (view.getId()) {

            case R.id.save_layout:
                if (null != polygon)
                    showSaveDialog();
                else
                    AppUtils.showToast(AreaCal.this, getString(R.string.draw_area_to_get_detail));
                break;

            case R.id.refresh_layout:
                // Clears the map, both parallel lists and the polygon, so the next tap starts
                // again at index 0.
                if (null != googleMap) googleMap.clear();
                points.clear();
                markers.clear();
                polygon = null;
                areaText.setText(getString(R.string.area) + getString(R.string.area_default));
                break;

            case R.id.share_layout:
                if (null != polygon)
                    showShareDialog();
                else
                    AppUtils.showToast(AreaCal.this, getString(R.string.draw_area_first_to_share));
                break;

            case R.id.area_undo_layout:
                // The last marker's tag is markers.size() - 1. With 4 pins, undo drops index 3 and
                // redraws the remaining 3 points.
                if (markers.size() > 0) removePoint(markers.get(markers.size() - 1));
                else AppUtils.showToast(AreaCal.this, getString(R.string.draw_area_first));
                break;


            case R.id.normal_layout:
            case R.id.terrain_layout:
            case R.id.hybrid_layout:
            case R.id.area_detail_layout:
            case R.id.satellite_layout:
                handleMenuClick(view.getId());
                break;
        }
    }

    /**
     * Maps buttons to stored values: terrain 0, hybrid 1, normal 2, satellite 3, matching
     * setMapType.
     */
    private void handleMenuClick(int itemId) {
        switch (itemId) {

            case R.id.terrain_layout:
                setMapType(0);
                break;
            case R.id.normal_layout:
                setMapType(2);
                break;
            case R.id.hybrid_layout:
                setMapType(1);
                break;
            case R.id.satellite_layout:
                setMapType(3);
                break;

            case R.id.area_detail_layout:
                if (null != polygon) {
                    // Passes the displayed area label text and the polygon's vertex list to
                    // AreaDetail.
                    startActivity(new Intent(AreaCal.this, AreaDetail.class)
                            .putExtra("TotalCalArea", areaText.getText().toString().trim())
                            .putParcelableArrayListExtra("DetailArea", (ArrayList<? extends Parcelable>) polygon.getPoints())
                    );
                } else {
                    AppUtils.showToast(AreaCal.this, getString(R.string.draw_area_to_get_detail));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the view inflated in onCreate. A view can belong to only one parent, so it is
     * detached from the previous dialog's container before setView. The input is cleared each
     * time; in update mode it is refilled with the saved info, with the cursor placed at the end.
     */
    private void showSaveDialog() {
        if (addAreaView == null) {
            addAreaView = LayoutInflater.from(this).inflate(R.layout.dialog_add_area, null, false);
        }
        if (addAreaView.getParent() != null) {
            ((ViewGroup) addAreaView.getParent()).removeAllViews();
        }
        final EditText editText = addAreaView.findViewById(R.id.et_area_info);
        editText.setText("");

        if (fromHistory && savedArea != null) {
            ((TextView) addAreaView.findViewById(R.id.tvAdd)).setText(getString(R.string.update_area));
            editText.setText(savedArea.info);
            editText.requestFocus();
            editText.setSelection(editText.length());
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertBuilder.setView(addAreaView);
        alertBuilder.setCancelable(true);
        final AlertDialog dialog = alertBuilder.create();
        // The listener is set again on every show, so it refers to this dialog instance. Empty
        // input leaves the dialog open and shows a toast.
        addAreaView.findViewById(R.id.btn_add_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = editText.getText().toString().trim();
                if (TextUtils.isEmpty(info)) {
                    AppUtils.showToast(AreaCal.this, getString(R.string.enter_location_info));
                } else {
                    AppUtils.hideKeyboard(AreaCal.this, editText);
                    dialog.dismiss();
                    // The update path replaces the row's info, area text and points by id.
                    // Otherwise a new row is added, so each confirmed save in new-area mode
                    // inserts again. savedArea stays null there even after the first tap sets
                    // fromHistory to true.
                    if (fromHistory && savedArea != null) {
                        if (areaDatabase.updateArea(savedArea.id, info, areaText.getText().toString().trim(), points)) {
                            areaChanged = true;
                            AppUtils.showToast(AreaCal.this, getString(R.string.area_updated));
                        }
                    } else {
                        if (areaDatabase.addArea(info, areaText.getText().toString().trim(), points))
                            AppUtils.showToast(AreaCal.this, getString(R.string.area_saved));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Fits the camera to all points with 100 px padding, so the map frames the area while the
     * share options are shown.
     */
    private void showShareDialog() {
        if (points.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latlng : points) {
                builder.include(latlng);
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
        if (shareAreaView == null) {
            shareAreaView = LayoutInflater.from(this).inflate(R.layout.dialog_share_area, null, false);
        }
        if (shareAreaView.getParent() != null) {
            ((ViewGroup) shareAreaView.getParent()).removeAllViews();
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertBuilder.setView(shareAreaView);
        alertBuilder.setCancelable(true);
        Dialog shareOption = alertBuilder.create();
        shareAreaView.findViewById(R.id.share_area_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission, this only asks for it. A grant reported under code
                // 6001 to onRequestPermissionsResult then takes the snapshot.
                if (AppUtils.hasStoragePermission(AreaCal.this))
                    captureMapSnapshot();
                else
                    AppUtils.requestStoragePermission(AreaCal.this);
            }
        });
        shareAreaView.findViewById(R.id.share_area_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The shared text is the area label, a blank line, then
                    // AppUtils.formatAreaDetails of the polygon's points. onClick opens this
                    // dialog only when polygon is non-null.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, areaText.getText().toString().trim() + "\n\n" + AppUtils.formatAreaDetails(polygon.getPoints()));
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_area_via)));
                } catch (Exception ignored) {

                }
            }
        });
        shareOption.show();
    }

    /**
     * Point markers carry an Integer tag, which never equals the empty string, so any tagged
     * marker is removed on tap. The untagged location marker is skipped. Returning false leaves
     * the event unconsumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (null != marker.getTag() && !marker.getTag().equals(""))
            removePoint(marker);
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps only arrive after onMapReady has registered this listener, which it does only when
        // location permission is held.
        if (null != googleMap) addUserPoint(latLng);

    }

    /**
     * The snapshot is taken asynchronously, and the bitmap is handed to AppUtils.saveBitmap in the
     * callback. Exceptions from starting the snapshot are swallowed.
     */
    private void captureMapSnapshot() {
        try {
            if (null != googleMap) {
                googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        AppUtils.saveBitmap(AreaCal.this, snapshot);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    // Stored choice: 0 terrain, 1 hybrid, 2 normal, 3 satellite
    private void setMapType(int type) {
        // The choice is stored even when the map is not ready, so the next onMapReady applies it.
        // Values outside 0 to 3 are stored but change nothing on the map.
        AppUtils.getPreferences().putInt("key-area_calculator", type);
        switch (type) {
            case 0:
                if (null != googleMap)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case 1:
                if (null != googleMap)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 2:
                if (null != googleMap)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 3:
                if (null != googleMap)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
        }

    }

    /**
     * The first tap of a new area clears the location marker, stops updates and sets fromHistory
     * to true. Later taps skip this block, and onResume stops asking for location.
     */
    private void addUserPoint(LatLng latLng) {
        if (!fromHistory) {
            googleMap.clear();
            removeLocationUpdates();
            fromHistory = true;
        }
        addPoint(latLng);
    }

    /**
     * Appends the point and redraws. From the third point on, the old polygon is replaced by one
     * built from the whole list and the label is recomputed; a value of 1234.5 formats as
     * "1,234.50". Each point also gets a marker tagged with its index, so the third point has tag
     * 2.
     */
    protected void addPoint(LatLng latLng) {
        points.add(latLng);
        int pointSize = points.size();
        if (pointSize > 2) {
            if (polygon != null) {
                polygon.remove();
            }
            PolygonOptions po = new PolygonOptions();
            po.addAll(points);
            po.clickable(true);
            po.strokeColor(ContextCompat.getColor(AreaCal.this, (R.color.colorMapStoke)));
            po.fillColor(ContextCompat.getColor(AreaCal.this, (R.color.colorMapFill)));
            po.strokeWidth(2.0F);
            polygon = googleMap.addPolygon(po);
            DecimalFormat df = new DecimalFormat("#,###.00");
            areaText.setText(getString(R.string.area) + " : " + df.format(AppUtils.computeArea(polygon.getPoints())) + " (m\u00B2)");
        }
        // The pin count view is set to the new count before it is passed to createMarkerIcon.
        pinCountText.setText(String.valueOf(pointSize));
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(AppUtils.createMarkerIcon(pinCountText)));
        marker.setTag(pointSize - 1);
        markers.add(marker);
    }

    /**
     * Brings back a fix after recreation. showCurrentLocation draws it only if the map is already
     * set; otherwise a later call does.
     */
    private void restoreLocation(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore the location
            if (savedInstanceState.keySet().contains("key-location")) {
                currentLocation = savedInstanceState.getParcelable("key-location");
            }
            showCurrentLocation();
        }
    }

    /**
     * Removes one point by rebuilding. The tag gives the point's index, and a copy of the list
     * without that point is re-added through addPoint after the map and lists are cleared. Tags
     * are renumbered from 0: removing tag 1 of 4 points leaves tags 0, 1, 2 and a new polygon.
     * Below three points, no polygon is drawn.
     */
    private void removePoint(Marker marker) {
        if (googleMap != null) {
            // Appending "" turns the Integer tag into a string so it can be parsed back into an
            // index.
            int position = Integer.valueOf(marker.getTag() + "");
            ArrayList<LatLng> tempList = new ArrayList<>(points);
            tempList.remove(position);
            googleMap.clear();
            points.clear();
            markers.clear();
            polygon = null;
            areaText.setText(getString(R.string.area) + getString(R.string.area_default));
            if (tempList.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng point : tempList) {
                    builder.include(point);
                    addPoint(point);
                }
                // Fits the camera to the remaining points with zero padding. This is skipped when
                // no points remain, because an empty bounds builder cannot build.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // May store null when no fix was ever received. restoreLocation reads it back only if the
        // key is present.
        outState.putParcelable("key-location", currentLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is requested only outside history mode. A grant arriving under code 4001 starts
        // updates in onRequestPermissionsResult, and the map gets its listeners here afterwards.
        if (!fromHistory) {
            // Permission decides between starting the settings check and asking for permission.
            if (AppUtils.hasLocationPermission(this))
                startLocationUpdates();
            else AppUtils.requestLocationPermission(this);
            showCurrentLocation();
            if (null != googleMap) onMapReady(googleMap);
        }
        if (null != adManager) {
            adManager.resumeBanner();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled resolution is handled: the request is dropped and any known fix is
        // drawn.
        if (requestCode == 3001) {
            if (resultCode == RESULT_CANCELED) {
                requestingLocation = false;
                showCurrentLocation();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates whenever the screen leaves the foreground. onResume starts them again in
        // new-area mode.
        removeLocationUpdates();
        if (null != adManager) {
            adManager.pauseBanner();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeLocationUpdates();
        if (null != adManager) {
            adManager.destroyAds();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK only when a saved area was actually updated on this screen.
        if (areaChanged && fromHistory && savedArea != null) {
            setResult(RESULT_OK);
        }
        try {
            // Finishing waits for the interstitial to close. If showing it throws, the default
            // back handling runs instead.
            InterstitialAds.getInstance().showInterstitial(new InterstitialAds.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    AreaCal.this.finish();
                }
            });
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read. A denial under either code shows a dialog whose
        // button opens this app's system details page; failures opening that page are swallowed.
        if (requestCode == 4001) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    AppUtils.showPermissionDialog(AreaCal.this, R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }

        } else if (requestCode == 6001) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant under this code completes the image share that
                    // showShareDialog could not start.
                    captureMapSnapshot();
                } else {
                    AppUtils.showPermissionDialog(AreaCal.this, R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }

}
