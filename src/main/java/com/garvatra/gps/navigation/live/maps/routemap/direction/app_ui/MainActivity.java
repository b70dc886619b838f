/*
 * Runs the home screen of a route and location app. It tracks the device position, turns each fix
 * into an address through a background service, shows and shares both, and opens feature screens
 * once GPS and permission checks pass. It also runs ads, an auto-sliding promo pager and a
 * remove-ads purchase. onResume starts a settings check that creates the fused client and requests
 * updates; each fix then flows through locationCallback into processLocation, the address service
 * and AddressResultReceiver, which fills addressText. Remote config fills shared AppUtils strings
 * that gate the pager, and the billing callbacks switch the ad views through hideAds and
 * onPurchaseReset.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.route.data.AdAdapter;
import app.route.data.AppUtils;
import com.garvatra.gps.navigation.live.maps.routemap.direction.FetchAddressIntentService;
import com.garvatra.gps.navigation.live.maps.routemap.direction.PrivacyPolicyActivity;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import app.ads.AdManager;
import app.ads.BillingManager;
import app.ads.PurchaseStore;

import java.util.List;
import java.util.Map;

/**
 * Implements BillingManager.BillingListener so the billing helper can report loaded product
 * details, a completed purchase or a purchase reset back to this screen's ad views.
 */
public class MainActivity extends AppCompatActivity implements BillingManager.BillingListener {
    public AdManager adManager;
    public TextView addressText, latLngText;

    public LinearLayout removeAdsLayout;
    public PurchaseStore adConsent;
    public BillingManager billingManager;
    public Map<String, SkuDetails> skuDetailsMap;
    /**
     * pageCount holds the index of the last promo page, not the number of pages, and pageIndex the
     * page now shown; slideRunnable wraps pageIndex to zero once it equals pageCount.
     */
    public int pageIndex, pageCount;
    public Handler handler;
    public ViewPager2 viewPager;
    public Runnable slideRunnable;
    /**
     * Remembers which feature view was tapped so navigateToSelectedFeature can still open it
     * later, when a permission result arrives in onRequestPermissionsResult instead of the click.
     */
    public int clickedViewId;

    public AddressResultReceiver addressResultReceiver;
    public LocationRequest locationRequest;
    public Location currentLocation;
    public SharedPreferences prefs;
    public AlertDialog exitDialog;
    public View exitDialogView;

    public FirebaseRemoteConfig remoteConfig;

    /**
     * True while an address lookup is in flight; processLocation starts no new lookup until
     * AddressResultReceiver clears it or startFetchAddressService fails, so fixes arriving every
     * one to two seconds do not each start the service.
     */
    public boolean fetchingAddress = false;
    public FusedLocationProviderClient locationClient;
    /**
     * Receives fused location updates; one result can batch several fixes, and only the newest,
     * the last in the list, is displayed and geocoded.
     */
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0) {
                currentLocation = locations.get(locations.size() - 1);
                if (currentLocation != null) {
                    latLngText.setText(String.format("%s\n%s",
                            String.format("Latitide =%s", currentLocation.getLatitude()),
                            String.format("Longitude =%s", currentLocation.getLongitude())));
                    // Hands the fix on for geocoding; the coordinate text above updates even when
                    // that lookup is skipped because an earlier one is pending.
                    processLocation(currentLocation);
                }
            }
        }
    };

    /**
     * Click handler shared by the home screen views, dispatched by view id; unlisted ids do
     * nothing.
     */
    public void Click_method(View view) {

        // Stored before any check because the GPS or permission prompts below answer later, and
        // the deferred navigation reads this field rather than the view.
        clickedViewId = view.getId();

        switch (view.getId()) {
            case R.id.Qibbla:
            case R.id.area_cal:
            case R.id.area_cal_his:
            case R.id.compass:
            case R.id.emergency:
            case R.id.favourite_places:
            case R.id.navigation:
            case R.id.nearby_places:
            case R.id.park_reminder:
            case R.id.route_finder:
            case R.id.saved_location:
            case R.id.speedo_meter:
            case R.id.stop_watch:
            case R.id.street_view:
            case R.id.traffic_finder:
            case R.id.travel_dist:
                // Location features open only when GPS is on and permission is held; otherwise
                // this asks for whichever is missing, and a granted permission later continues
                // into navigateToSelectedFeature via the stored id.
                if (AppUtils.isGpsEnabled(this)) {
                    if (AppUtils.hasLocationPermission(this)) {
                        navigateToSelectedFeature();
                    } else {
                        AppUtils.requestLocationPermission(MainActivity.this);
                    }
                } else {
                    AppUtils.enableGps(this);
                }
                break;

            case R.id.layout_translate:
                AppUtils.logEvent(this, "TRANSLATION");
                startActivity(new Intent(MainActivity.this, Translation.class));
                break;
            case R.id.more_apps:
                try {
                    // Opens the more-apps page in any app that can view it; resolveActivity avoids
                    // an ActivityNotFoundException when none exists, and any other failure is
                    // swallowed.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
                break;
            case R.id.privacy_back:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
        }
    }
    /**
     * Checks that device location settings satisfy locationRequest before listening: on success it
     * creates the fused client and starts updates, and on a resolvable failure it shows the system
     * dialog whose outcome returns to onActivityResult.
     */
    public final void requestLocationSettings() {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build());
        result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // The client is created only here, so locationClient stays null until the first
                // successful check, which is why removeLocationCallback tests it for null.
                locationClient = LocationServices.getFusedLocationProviderClient(MainActivity.this);
                requestLocationUpdates();
            }
        });
        result.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Request code 2 must match the check in onActivityResult.
                        resolvable.startResolutionForResult(MainActivity.this, 2);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Subscribes locationCallback to locationRequest and must run after locationClient is set, as
     * it is in the success listener; the null looper makes callbacks arrive on the calling thread,
     * the main thread here, so the callback can update views directly.
     */
    public final void requestLocationUpdates() {
        // A SecurityException, raised if permission is missing at the moment of the call, is
        // swallowed, leaving no updates until the next onResume check.
        try {
            if (locationCallback != null && locationRequest != null) {
                locationClient.requestLocationUpdates(locationRequest,
                        locationCallback, null);
            }
        } catch (SecurityException ignored) {
        }
    }
    /**
     * Joins the displayed address and the coordinate text with a newline so the clipboard gets
     * both.
     */
    public void copy_text(View view) {
        String address = addressText.getText().toString() + "\n" + latLngText.getText().toString();
        if (!address.equals("")) {
            copyToClipboard(this, address);
        }
    }
    /**
     * Applies a completed purchase: stores the flag in PurchaseStore, sets the shared
     * AppUtils.adsDisabled switch, and hides the promo pager, the buy button, the main native ad
     * and the ad area of the exit dialog view.
     */
    public final void hideAds() {
        adConsent.setPurchased(true);
        AppUtils.adsDisabled = true;
        viewPager.setVisibility(View.GONE);
        removeAdsLayout.setVisibility(View.GONE);
        findViewById(R.id.adMain2).setVisibility(View.GONE);
        // exitDialogView is inflated in onCreate; the guard keeps this from throwing if it is ever
        // absent.
        if (exitDialogView != null) {
            exitDialogView.findViewById(R.id.adLayout).setVisibility(View.GONE);
        }
    }
    /**
     * A null clipboard service skips the copy but still reaches the success toast; only a thrown
     * exception shows the failure message.
     */
    public final void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            AppUtils.showToast(MainActivity.this, "Address copy to clipboard");
        } catch (Exception e) {
            AppUtils.showToast(MainActivity.this, "can not copy text");
        }
    }

    /**
     * Shows the remove-ads button again and clears the shared ad switch; the pager and ad views
     * hidden by hideAds are not shown again here.
     */
    @Override
    public void onPurchaseReset() {
        removeAdsLayout.setVisibility(View.VISIBLE);
        AppUtils.adsDisabled = false;
    }

    /**
     * Opens the screen for clickedViewId, logging an event name for most features; reached either
     * straight from Click_method or after a permission grant, and an id with no case does nothing.
     */
    public final void navigateToSelectedFeature() {
        switch (clickedViewId) {
            case R.id.Qibbla:
                AppUtils.logEvent(this, "QIBBLA");
                startActivity(new Intent(this, Qibbla.class));
                break;
            case R.id.area_cal:
                AppUtils.logEvent(this, "AREA");
                startActivity(new Intent(this, AreaCal.class));
                break;
            case R.id.area_cal_his:
                AppUtils.logEvent(this, "SAVED_AREA");
                startActivity(new Intent(this, SavedArea.class));
                break;
            case R.id.compass:
                AppUtils.logEvent(this, "COMPASS");
                startActivity(new Intent(this, Compass.class));
                break;
            case R.id.emergency:
                AppUtils.logEvent(this, "EMERGENCY");
                // Emergency reuses the nearby places screen, told apart by a boolean extra.
                startActivity(new Intent(this, Nearby_Places.class).putExtra("emergency",true));
                break;
            case R.id.favourite_places:
                AppUtils.logEvent(this, "FAVOURITE_PLACES");
                startActivity(new Intent(this, MyFavouritePlaces.class));
                break;
            case R.id.navigation:
                // Navigation and route finder both open MenuActivity, told apart by the type
                // extra, 2 here and 1 for route finder, and neither logs an event.
                startActivity(new Intent(MainActivity.this, MenuActivity.class).putExtra("type", 2));
                break;
            case R.id.nearby_places:
                AppUtils.logEvent(this, "NEAR_PLACES");
                startActivity(new Intent(this, Nearby_Places.class));
                break;
            case R.id.park_reminder:
                AppUtils.logEvent(this, "PARK_REMINDER");
                // With neither parking coordinate saved in prefs the reminder screen opens so one
                // can be set; if either value is stored the navigate screen opens instead.
                if (prefs.getString("park_lat", "").equals("") && prefs.getString("park_lng", "").equals("")) {
                    startActivity(new Intent(this, ParkReminder.class));
                } else {
                    startActivity(new Intent(this, ParkNavigate.class));
                }
                break;
            case R.id.route_finder:
                startActivity(new Intent(MainActivity.this, MenuActivity.class).putExtra("type", 1));
                break;
            case R.id.saved_location:
                AppUtils.logEvent(this, "SAVED_ROUTES");
                startActivity(new Intent(this, Saved_routes.class));
                break;
            case R.id.speedo_meter:
                AppUtils.logEvent(this, "SPEEDOMETER");
                startActivity(new Intent(this, speedo_meter.class));
                break;
            case R.id.stop_watch:
                AppUtils.logEvent(this, "STOP_WATCH");
                startActivity(new Intent(MainActivity.this, Stop_watch.class));
                break;
            case R.id.street_view:
                AppUtils.logEvent(this, "STREET_VIEW");
                startActivity(new Intent(this, StreetViewActivity.class));
                break;
            case R.id.traffic_finder:
                AppUtils.logEvent(this, "TRAFFIC_FINDER");
                startActivity(new Intent(this, Traffic_finder.class));
                break;
            case R.id.travel_dist:
                AppUtils.logEvent(this, "DISTANCE_CALCULATOR");
                startActivity(new Intent(MainActivity.this, Start_Travel.class).putExtra("distance_calculator",true));
                break;
        }
    }
    /**
     * Loads remote config with defaults from default_remote_config, then on completion, successful
     * or not, copies four ad strings into AppUtils and calls applyRemoteConfig; any exception
     * while setting up is swallowed and the pager stays off.
     */
    public final void initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.default_remote_config);
            remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    AppUtils.adTitles = remoteConfig.getString("route_map_dir_custom_native_title");
                    AppUtils.adDescriptions = remoteConfig.getString("route_map_dir_custom_native_desc");
                    AppUtils.adLinkUrls = remoteConfig.getString("route_map_dir_custom_native_link");
                    AppUtils.adImageUrls = remoteConfig.getString("route_map_dir_custom_native_icon");
                    applyRemoteConfig();
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Stores the product details read by the remove-ads click handler, which does nothing until
     * this map holds the product key.
     */
    @Override
    public void onSkuDetailsLoaded(Map<String, SkuDetails> skuDetails) {
        skuDetailsMap = skuDetails;
    }

    /**
     * Gate between a new fix and the address service: without a Geocoder backend it only shows a
     * toast, and while fetchingAddress is set the fix is dropped.
     */
    public final void processLocation(Location location) {
        if (!Geocoder.isPresent()) {
            AppUtils.showToast(this, getString(R.string.no_geocoder_available));
            return;
        }
        if (!fetchingAddress) {
            fetchingAddress = true;
            startFetchAddressService(location);
        }
    }

    /**
     * A finished purchase hides every ad view via hideAds.
     */
    @Override
    public void onPurchased(Purchase purchase) {
        hideAds();
    }

    public final void applyRemoteConfig() {
        if (!AppUtils.adTitles.equals("") && !AppUtils.adDescriptions.equals("")
                && !AppUtils.adLinkUrls.equals("") && !AppUtils.adImageUrls.equals("")) {
            pageCount = AppUtils.adTitles.split("@@@").length - 1;
            viewPager.setAdapter(new AdAdapter(this));
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Keeps pageIndex in step with the page shown, so the slider continues from
                    // wherever the pager is.
                    pageIndex = position;
                }
            });

            // Swiping is disabled so only slideRunnable moves the pager.
            viewPager.setUserInputEnabled(false);

            // Sliding starts two seconds after the adapter is set, unless a late fetch finds the
            // screen already destroyed.
            if (handler != null && slideRunnable != null && !isDestroyed()) {
                handler.postDelayed(slideRunnable, 2000);
            }
        }
    }

    /**
     * Handles only the settings resolution started with request code 2; updates are requested
     * again by the settings check in onResume, which runs after this on return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                AppUtils.showToast(this, "Location has Enabled");
            }
        }
    }
    /**
     * Back never closes the screen directly; only the yes option of the exit dialog calls finish.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Wires views, the purchase button, the promo slider, ads, prefs and the location request;
     * location updates themselves start in onResume, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adConsent = PurchaseStore.getInstance(this);
        removeAdsLayout = findViewById(R.id.remove_layout);

        // Inflated once here so the exit native ad can load into it before the dialog is first
        // shown; showExitDialog reuses this same view.
        exitDialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialog_view, null);
        RelativeLayout exitRow = exitDialogView.findViewById(R.id.off_line_row);
        LinearLayout exitAdFrame = exitDialogView.findViewById(R.id.adFrame);

        RelativeLayout mainRow = findViewById(R.id.off_line_row2);
        LinearLayout mainAdFrame = findViewById(R.id.adFrame2);

        startPulseAnimation(removeAdsLayout);

        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A purchase starts only when billing exists, is connected and the details map
                // already holds the remove-ads product; any missing piece makes the tap do
                // nothing.
                if (billingManager == null) {
                    return;
                }
                if (billingManager.isConnected()) {
                    if (skuDetailsMap == null || skuDetailsMap.size() <= 0) return;
                    SkuDetails skuDetails = skuDetailsMap.get(
                            "com.garvatra.gps.navigation.live");
                    if (skuDetails == null) {
                        return;
                    }
                    billingManager.launchPurchaseFlow(skuDetails);
                }
            }
        });

        // pageCount stays zero until applyRemoteConfig sets it, so the slider has no page to move
        // to before then.
        pageIndex = pageCount = 0;
        handler = new Handler();
        viewPager = findViewById(R.id.viewpager);
        // Advances the promo pager every two seconds, wrapping back to the first page
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // Equality with pageCount, the last page index, triggers the wrap back to page
                // zero.
                if (pageIndex == pageCount) {
                    pageIndex = 0;
                } else {
                    pageIndex++;
                }

                viewPager.setCurrentItem(pageIndex, true);

                // Reposts itself, so the loop runs until onDestroy removes it from handler.
                handler.postDelayed(this, 2000);
            }
        };

        // Called after handler, viewPager and slideRunnable exist, because its completion callback
        // uses all three in applyRemoteConfig.
        initRemoteConfig();

        adManager = new AdManager(this);
        // Loads one native ad into the main screen frame and another into the exit dialog view
        // inflated above.
        adManager.showNativeAdTwo(3, mainAdFrame,true,mainRow,findViewById(R.id.adMain2));
        adManager.showNativeAdThree(3, exitAdFrame,false,
                exitRow,false,exitDialogView.findViewById(R.id.adLayout));

        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        startPulseAnimation(findViewById(R.id.translation));

        addressText = findViewById(R.id.show_address);
        latLngText = findViewById(R.id.show_latlan);
        // Asks for high-accuracy fixes about every 2000 ms, accepting them as often as every 1000
        // ms; the same request is passed to the settings check.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The Handler is created on the main thread, so address results are delivered there and
        // can update addressText.
        addressResultReceiver = new AddressResultReceiver(new Handler());

        // In-app purchase
        billingManager = new BillingManager(this, this);
    }
    /**
     * Stops location updates, the slider loop and the ads, and closes billing; billingManager is
     * nulled so the remove-ads click returns early afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLocationCallback();
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
        }
        if (adManager != null) {
            adManager.destroyAds();
        }
        if(billingManager != null) {
            billingManager.endConnection();
            billingManager = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.pauseBanner();
        }
    }

    /**
     * Continues a deferred feature opening: a grant reaches navigateToSelectedFeature with the id
     * stored by Click_method, and a denial shows a dialog whose button opens this app's system
     * settings page. Under 5001 location permission is checked again before opening and requested
     * if still missing. Empty results, as from a cancelled request, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 4001
                && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppUtils.showPermissionDialog(MainActivity.this,
                        R.string.permission_denied_explanation,
                        R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package name is written out here rather than read from
                                // getPackageName.
                                String packageName = "com.garvatra.gps.navigation.live.maps.routemap.direction";
                                Uri uri = Uri.fromParts("package", packageName, null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            } else {
                navigateToSelectedFeature();
            }
        } else if (requestCode == 5001
                && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (AppUtils.hasLocationPermission(this)) {
                    navigateToSelectedFeature();
                } else {
                    AppUtils.requestLocationPermission(MainActivity.this);
                }
            } else {
                AppUtils.showPermissionDialog(MainActivity.this,
                        R.string.permission_denied_explanation,
                        R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                String packageName = "com.garvatra.gps.navigation.live.maps.routemap.direction";
                                Uri uri = Uri.fromParts("package", packageName, null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }
    /**
     * Each return to the screen rechecks GPS and permission and then runs the settings check that
     * starts updates, pairing with onStop, which removes them.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isGpsEnabled(this)) {
            if (AppUtils.hasLocationPermission(this)) {
                requestLocationSettings();
            } else {
                AppUtils.requestLocationPermission(MainActivity.this);
            }
        } else {
            AppUtils.enableGps(this);
        }
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    /**
     * Stops location updates while the screen is not visible; onResume requests them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        removeLocationCallback();
    }

    /**
     * Pulses the view by animating both scale axes to 0.8 and back, one second each way, repeating
     * forever; both animators start together so the axes stay in phase.
     */
    public final void startPulseAnimation(View view) {
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(view, "scaleX", 0.8f);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setDuration(1000);

        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f);
        scaleDownY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDownY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownY.setDuration(1000);

        scaleDown.start();
        scaleDownY.start();
    }

    /**
     * Passes the receiver and the fix to FetchAddressIntentService as extras under
     * package-prefixed keys; if starting the service throws, fetchingAddress is reset so the next
     * fix can try again.
     */
    public void startFetchAddressService(Location location) {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER",
                    addressResultReceiver);
            intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA",
                    location);
            startService(intent);
        } catch (Exception ignored) {
            fetchingAddress = false;
        }
    }

    /**
     * Receives the service's reply through the main-thread handler given in onCreate.
     */
    public class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle data) {
            try {
                // Cleared first, even for a null bundle, so a failed reply never blocks later
                // lookups.
                fetchingAddress = false;
                if (data == null) return;
                // Display the address string
                // or an error message sent from the intent service.
                String mAddressOutput = data.getString(
                        "com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY");
                // A missing message becomes empty so neither the display nor the toast shows
                // "null".
                if (mAddressOutput == null) {
                    mAddressOutput = "";
                }
                // Show the address on success, otherwise show the message as a toast.
                if (resultCode == 0) {
                    addressText.setText(mAddressOutput);
                } else {
                    AppUtils.showToast(MainActivity.this, "" + mAddressOutput);
                }
            } catch (Exception ignore) {
            }
        }
    }
    /**
     * Does nothing before the first successful settings check, since locationClient is still null
     * then; called from both onStop and onDestroy.
     */
    public final void removeLocationCallback() {
        if (locationCallback != null && locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Builds a new dialog on each back press around the same exitDialogView, so the ad loaded into
     * it in onCreate is kept; any exception is swallowed and no dialog shows.
     */
    public void showExitDialog() {
        try {
            if (exitDialogView == null) {
                exitDialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialog_view, null);
            }
            // A view can have only one parent and the previous dialog may still hold it, so it is
            // detached before setView; otherwise showing would throw and the catch would hide the
            // dialog.
            if (exitDialogView.getParent() != null) {
                ((ViewGroup) exitDialogView.getParent()).removeAllViews();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(exitDialogView);
            builder.setCancelable(true);
            exitDialog = builder.create();
            exitDialog.show();
            // Listeners are bound again on each show because they must dismiss the newest
            // exitDialog.
            exitDialogView.findViewById(R.id.ll_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                }
            });
            exitDialogView.findViewById(R.id.ll_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    finish();
                }
            });
            exitDialogView.findViewById(R.id.ll_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    // Opens this app's store page by its own package name, only if some app can
                    // handle it.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Shares the address plus the coordinate text as plain text; until an address has been shown
     * the user is asked to wait.
     */
    public void share_address(View view) {
        try {
            if (TextUtils.isEmpty(addressText.getText().toString().trim())) {
                AppUtils.showToast(MainActivity.this, "Please wait...");
            } else {
                String address = addressText.getText().toString() + "\n" + latLngText.getText().toString();
                Intent shareAddressIntent = new Intent(Intent.ACTION_SEND);
                shareAddressIntent.setType("text/plain");
                shareAddressIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)
                        + "\nMy Address is ");
                shareAddressIntent.putExtra(Intent.EXTRA_TEXT, address);
                startActivity(Intent.createChooser(shareAddressIntent, "Share Address via"));
            }
        } catch (Exception e) {
            AppUtils.showToast(MainActivity.this, "can not share text");
        }
    }

    /**
     * Shares a maps query link built from the latest fix's latitude and longitude; before any fix
     * it asks the user to wait, and with no app to handle the share nothing happens.
     */
    public void share_location(View view) {
        try {
            if (currentLocation == null) {
                AppUtils.showToast(MainActivity.this, "Please wait...");
            } else {
                Intent shareLocIntent = new Intent(Intent.ACTION_SEND);
                shareLocIntent.setType("text/plain");
                shareLocIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String textMessage = "Hi, My location is \nhttps://maps.google.com/maps?q=loc:"
                        + currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                shareLocIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
                if (shareLocIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(shareLocIntent, "Share Location via"));
                }
            }
        } catch (Exception ignored) {
        }
    }
}
