/*
 * Shows a parking spot saved in SharedPreferences under park_lat and park_lng, and offers three
 * actions through one click handler: Google Maps navigation to it, sharing a Maps link as text,
 * and clearing the saved coordinates. onCreate loads one native ad, and onDestroy releases its
 * AdManager. Back navigation, including the one after clearing, goes through an interstitial
 * before finishing.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.route.data.AppUtils;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.google.android.gms.maps.model.LatLng;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

public class ParkNavigate extends AppCompatActivity implements View.OnClickListener {

    public LatLng parkedLocation;
    public SharedPreferences prefs;
    public AdManager adLoader;

    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());

        } catch (Exception e) {

        }
    }


    /**
     * The activity finishes only from the interstitial's close callback; if showInterstitial
     * throws, the default back handling runs.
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
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layout_navigate:
                try {
                    if (parkedLocation == null) {
                        AppUtils.showToast(this, "Try Again");
                        return;
                    }

                    // A google.navigation URI with the package set to Google Maps starts
                    // turn-by-turn navigation. When no activity resolves, for example without Maps
                    // installed, nothing happens.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + parkedLocation.latitude + "," + parkedLocation.longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }

                } catch (Exception e) {

                }
                break;
            case R.id.layout_delete:
                // Both coordinates are overwritten with empty strings; apply saves them
                // asynchronously, then the screen leaves through onBackPressed.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("park_lat", "");
                editor.putString("park_lng", "");
                editor.apply();
                onBackPressed();
                break;
            case R.id.layout_share:
                if (parkedLocation == null) {
                    AppUtils.showToast(this, "Try Again");
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The text carries a maps.google.com link with a q=loc: lat,lng query, so the
                // recipient does not need the app.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "\nHi, I parked my car here.\n" + "https://maps.google.com/maps?q=loc:" + parkedLocation.latitude + "," + parkedLocation.longitude);
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(shareIntent, "Share Parked Location via"));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_navigate);

        setupToolbar();

        RelativeLayout offLineRow = (RelativeLayout) findViewById(R.id.off_line_row);
        LinearLayout adContainerFrame = (LinearLayout) findViewById(R.id.adFrame);
        adLoader = new AdManager(this);

        // Placement number 6 and the offline row are handed to AdManager together with the ad
        // containers.
        adLoader.showNativeAd(6, adContainerFrame, true, offLineRow, (RelativeLayout) findViewById(R.id.adMain1));

        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Both keys must hold numeric strings before this screen opens: parseDouble throws
        // NumberFormatException on the empty default.
        parkedLocation = new LatLng(Double.parseDouble(prefs.getString("park_lat", "")), Double.parseDouble(prefs.getString("park_lng", "")));
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_navigate).setOnClickListener(this);
        findViewById(R.id.layout_delete).setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onCreate can throw before adLoader is assigned.
        if (adLoader != null) adLoader.destroyAds();
    }


}
