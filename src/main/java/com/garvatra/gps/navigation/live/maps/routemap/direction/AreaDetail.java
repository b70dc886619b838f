/*
 * Screen that shows a precomputed total-area string beside a per-unit breakdown, which
 * AppUtils.formatAreaDetails computes from the polygon points passed in the intent. Back, from the
 * toolbar or the system, first tries an interstitial ad and finishes only when it closes. If that
 * attempt throws, normal back handling runs instead.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.InterstitialAds;
import app.route.data.AppUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Shows the area text passed as "TotalCalArea" and the details of the "DetailArea" points.
 */
public class AreaDetail extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_detail);
        setupToolbar();
        String totalArea = getIntent().getStringExtra("TotalCalArea");
        // The caller must put this extra, since formatAreaDetails needs a non-null list.
        ArrayList<LatLng> points = getIntent().getParcelableArrayListExtra("DetailArea");
        ((TextView) findViewById(R.id.total_area)).setText(totalArea);
        ((TextView) findViewById(R.id.area_details)).setText(AppUtils.formatAreaDetails(points));
    }

    public final void setupToolbar() {
        // A missing toolbar id or any other setup failure is swallowed, and the screen then runs
        // without an action bar.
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
    public void onBackPressed() {
        try {
            // finish runs only from the ad-closed callback. If getInstance or showInterstitial
            // throws, the default back behaviour runs instead.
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
}
