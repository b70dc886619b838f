/*
 * Shows a three-column grid of place categories, with native ad rows mixed in, and opens a map
 * search for the category the user taps. The "emergency" intent extra picks a short emergency
 * list, otherwise a long general list is used. onCreate builds places, sets span sizes so ad cells
 * fill a whole row, and attaches PlacesAdapter, which reads places directly.
 * requestLocationSettings runs alongside: on success it creates locationClient and calls
 * fetchLastLocation, which stores the last known position in currentLatLng. Every AdManager made
 * for an ad row is collected in rowAdManagers so onDestroy can release them.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.data.AppUtils;
import app.route.data.IdText;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Nearby_Places extends AppCompatActivity {

    /**
     * Grid data read by the adapter by position; an entry with id 0 and text "ad" marks an ad
     * cell, anything else is a category with a drawable id.
     */
    public List<IdText> places;
    /**
     * Gains one AdManager per AdViewHolder constructed, not per bind, since recycled holders keep
     * their manager.
     */
    public List<AdManager> rowAdManagers = new ArrayList<>();
    /**
     * Written only by the success callback in fetchLastLocation, so it stays null until a location
     * arrives and if none is cached.
     */
    public LatLng currentLatLng;
    /**
     * Chooses the placement number that loadAd passes to showNativeAd: 11 in emergency mode, 10
     * otherwise.
     */
    public boolean emergencyMode = false;

    /**
     * Null until the settings check in requestLocationSettings succeeds; fetchLastLocation
     * dereferences it, so it must not run earlier.
     */
    public FusedLocationProviderClient locationClient;


    /**
     * Without a location permission, it requests both with code 8001 and returns with nothing
     * fetched; otherwise it asks the fused client for its cached last location asynchronously.
     */
    @SuppressLint("MissingPermission")
    public void fetchLastLocation() {

        // Both permissions must be denied to trigger the request, so either one alone is enough to
        // continue; below API 23 the check is skipped because permissions are granted at install.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(Nearby_Places.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Nearby_Places.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(Nearby_Places.this, AppUtils.LOCATION_PERMISSIONS,
                    8001);
            return;
        } else {


            // getLastLocation can deliver null when no fix is cached, hence the else branch; the
            // listener is scoped to this activity.
            locationClient.getLastLocation()
                    .addOnSuccessListener(Nearby_Places.this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                            } else {
                                AppUtils.showToast(Nearby_Places.this, "location Not found");

                            }
                        }
                    });

        }


    }


    /**
     * Any exception from finding or configuring the toolbar is swallowed, so the screen still
     * opens.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            // The back arrow goes through onBackPressed so it gets the same interstitial handling
            // as the system back key.
            toolbar.setNavigationOnClickListener(v -> onBackPressed());

        } catch (Exception e) {

        }
    }

    /**
     * Checks whether device settings satisfy a default LocationRequest. If they do, the client is
     * created and the last location fetched. A resolvable failure shows the system dialog with
     * request code 2.
     */
    public final void requestLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(new LocationRequest());

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                //All location settings are satisfied.

                // Create the location client

                locationClient = LocationServices.getFusedLocationProviderClient(Nearby_Places.this);
                fetchLastLocation();//update the location


            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Other failure types are dropped, leaving locationClient null and no location
                // fetched.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Show the dialog by calling startResolutionForResult().
                        resolvable.startResolutionForResult(Nearby_Places.this, 2);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });

    }

    /**
     * The activity finishes only when the interstitial reports it closed; if showInterstitial
     * throws, the default back handling runs instead.
     */
    @Override
    public void onBackPressed() {
        try {
            InterstitialAds.getInstance().showInterstitial(new InterstitialAds.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases each ad row's manager; this is the only reason rowAdManagers is kept.
        for (AdManager rowAdManager : rowAdManagers) rowAdManager.destroyAds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby__places);

        setupToolbar();

        // Started before the list is built; its callbacks arrive later and do not touch the grid.
        requestLocationSettings();
        AdManager adLoader = new AdManager(this);
        RecyclerView recyclerView = findViewById(R.id.near_resturants);
        // Three spans per row, so a cell whose span size is 3 takes a full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        Bundle bundle = getIntent().getExtras();
        places = new ArrayList<>();

        // A missing bundle, or the extra absent or false, selects the general list.
        if (bundle != null && bundle.getBoolean("emergency", false)) {

            emergencyMode = true;

            ((TextView)findViewById(R.id.tv)).setText("Emergency");

            places.add(new IdText(R.drawable.police, "Police"));
            places.add(new IdText(R.drawable.hospital, "Hospital"));
            places.add(new IdText(R.drawable.pharmacy, "Pharmacy"));
            places.add(new IdText(R.drawable.fire_station, "Fire Station"));
            places.add(new IdText(R.drawable.car_repair, "Car Repair"));
            places.add(new IdText(R.drawable.gas_station, "Gas Station"));

            // With six categories before it, the ad marker lands at index 6, the seventh cell.
            places.add(new IdText(0, "ad"));


            // Every seventh cell is an ad that spans the full row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: position 6 gives (6+1)%7 == 0, so span 3; positions 0–5 give span 1
                    // and fill two rows. With seven items, index 6 is the only full-width cell.
                    if ((position + 1) % 7 == 0)
                        return 3;
                    else
                        return 1;
                }
            });
        } else {
            // In this mode ads are inserted after the categories are added, at fixed indices that
            // the span lookup must match.
            emergencyMode = false;
            places.add(new IdText(R.drawable.accountant, "Accountant"));
            places.add(new IdText(R.drawable.airport, "Airport"));
            places.add(new IdText(R.drawable.car_rental, "Car Rental"));
            places.add(new IdText(R.drawable.bank, "Bank"));

            places.add(new IdText(R.drawable.atm, "Atm"));
            places.add(new IdText(R.drawable.bakery, "Bakery"));
            places.add(new IdText(R.drawable.artgallery, "Art gallery"));
            places.add(new IdText(R.drawable.beauty_salon, "Beauty Salon"));
            places.add(new IdText(R.drawable.bicycle, "Bicycle"));
            places.add(new IdText(R.drawable.bookstore, "Book Store"));
            places.add(new IdText(R.drawable.bowlingalley, "Sports"));
            places.add(new IdText(R.drawable.bus_station, "Bus Station"));

            places.add(new IdText(R.drawable.cafe, "Cafe"));
            places.add(new IdText(R.drawable.car_wash, "Car Wash"));
            places.add(new IdText(R.drawable.casino, "Casino"));
            places.add(new IdText(R.drawable.cemetery, "Cemetery"));
            places.add(new IdText(R.drawable.church, "Church"));
            places.add(new IdText(R.drawable.city_hall, "City Hall"));

            places.add(new IdText(R.drawable.clothing_store, "Clothing Store"));
            places.add(new IdText(R.drawable.convenience_store, "Convenience Store"));

            places.add(new IdText(R.drawable.doctor, "Doctor"));
            places.add(new IdText(R.drawable.dentist, "Dentist"));
            places.add(new IdText(R.drawable.department_store, "Department Store"));
            places.add(new IdText(R.drawable.courthouse, " Court House"));

            places.add(new IdText(R.drawable.electrician, "Electrician"));
            places.add(new IdText(R.drawable.florist, "Florist"));

            places.add(new IdText(R.drawable.embassy, "Embassy"));
            places.add(new IdText(R.drawable.finance, "Finance"));

            places.add(new IdText(R.drawable.grockry, "Grockry"));
            places.add(new IdText(R.drawable.food, "Food"));
            places.add(new IdText(R.drawable.funeral_home, "Funeral Home"));
            places.add(new IdText(R.drawable.furniture_store, "Furniture Store"));
            places.add(new IdText(R.drawable.gas_station, "Gas Station"));
            places.add(new IdText(R.drawable.general_contractor, "General Contractor"));
            places.add(new IdText(R.drawable.gym, "Gym"));

            places.add(new IdText(R.drawable.hair_caree, "Hair Care"));
            places.add(new IdText(R.drawable.car_repair, "Car Repair"));
            places.add(new IdText(R.drawable.amusementpark, "Amusementpark"));
            places.add(new IdText(R.drawable.hardware_store, "Hardware Store"));
            places.add(new IdText(R.drawable.health, "Health"));
            places.add(new IdText(R.drawable.hindu_temple, "Temple"));
            places.add(new IdText(R.drawable.hospital, "Hospital"));
            places.add(new IdText(R.drawable.hotel, "Hotel"));

            places.add(new IdText(R.drawable.insurance_agency, "Insurance Agency"));
            places.add(new IdText(R.drawable.jewelry_store, "Jewelry Store"));
            places.add(new IdText(R.drawable.laundry, "laundry"));
            places.add(new IdText(R.drawable.lawyer, "Lawyer"));
            places.add(new IdText(R.drawable.library, "Library"));
            places.add(new IdText(R.drawable.local_government_office, "Government Office"));
            places.add(new IdText(R.drawable.locksmith, "Locksmith"));
            places.add(new IdText(R.drawable.lodging, "Lodging"));

            places.add(new IdText(R.drawable.market, "Market"));
            places.add(new IdText(R.drawable.meal_delivery, "Meal Delivery"));


            // Ad cells inserted below span the full row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // These positions must equal the insertion indices below, or an ad would
                    // render one column wide and a category full width.
                    switch (position) {
                        case 6:
                        case 15:
                        case 24:
                        case 33:
                        case 42:
                        case 51: {
                            return 3;
                        }
                    }
                    return 1;
                }
            });

            // Inserts run in ascending order and each shifts later items right, so the indices are
            // final positions. Example: 53 categories plus 6 ads give 59 items, with ads at 6, 15,
            // …, 51 and 8 categories between ads. Those 8 fill two rows plus two cells, and the
            // next ad starts a new row because it needs all three spans.
            if (places != null && places.size() > 0) {
                places.add(6, new IdText(0, "ad"));
                places.add(15, new IdText(0, "ad"));
                places.add(24, new IdText(0, "ad"));
                places.add(33, new IdText(0, "ad"));
                places.add(42, new IdText(0, "ad"));
                places.add(51, new IdText(0, "ad"));
            }
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        // Set after places is complete because the adapter reads the list directly and has no
        // change notifications.
        recyclerView.setAdapter(new PlacesAdapter());
    }

    /**
     * View type 1 is an ad row and 2 is a category cell; the type comes from the entry's marker,
     * not its position.
     */
    public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 2 gets the ad layout.
            if (viewType == 2)
                return new PlaceViewHolder(LayoutInflater.from(Nearby_Places.this).inflate(R.layout.nearby, parent, false));
            else
                return new AdViewHolder(LayoutInflater.from(Nearby_Places.this).inflate(R.layout.histor_ad_item3, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            // Needs both the "ad" text and id 0, so a category entry that has a real drawable id
            // is never treated as an ad.
            return (places.get(position).text.equals("ad") && places.get(position).id == 0) ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 2) {
                PlaceViewHolder placeViewHolder = (PlaceViewHolder) holder;
                placeViewHolder.name.setText(places.get(position).text);
                // Picasso is given the drawable resource id stored in the entry, not a URL.
                Picasso.get().load(places.get(position).id).into(placeViewHolder.image);
            } else {

                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // The offline row is made visible on every bind, including a recycled holder,
                // before the ad request is made.
                adViewHolder.showOfflineRow();
                adViewHolder.loadAd();


            }
        }

        @Override
        public int getItemCount() {
            return places.size();
        }

        /**
         * Passes the category text as is, with any leading space, to AppUtils.openGoogleMaps as
         * the search term.
         */
        public final void searchPlace(int pos) {
            AppUtils.openGoogleMaps(Nearby_Places.this, places.get(pos).text);
        }

        public class PlaceViewHolder extends RecyclerView.ViewHolder {

            public ImageView image;
            public TextView name;

            public PlaceViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.place_img);
                name = itemView.findViewById(R.id.place_to_search);

                itemView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so a recycled holder searches for
                        // the item it currently shows.
                        searchPlace(getAdapterPosition());
                    }
                });
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {

            public AdManager adLoader;

            public LinearLayout adFrame;
            public RelativeLayout offLineRow, adMain;


            /**
             * Registers its AdManager at construction so onDestroy can release it even after the
             * holder scrolls off screen.
             */
            public AdViewHolder(View itemView) {
                super(itemView);
                adLoader = new AdManager(Nearby_Places.this);
                rowAdManagers.add(adLoader);
                adFrame = itemView.findViewById(R.id.adFrame);
                offLineRow = itemView.findViewById(R.id.off_line_row);
                adMain = itemView.findViewById(R.id.adMain1);
            }

            public void loadAd() {

                int pos = emergencyMode ? 11 : 10;

                adLoader.showNativeAd(pos, adFrame, true, offLineRow, adMain);
            }

            public void showOfflineRow() {
                offLineRow.setVisibility(View.VISIBLE);
            }
        }

    }


}
