/*
 * Shows a splash screen with a native ad and preloads an interstitial, then opens StartScreen or
 * MainActivity once the screen has stayed visible for five seconds. The choice depends on the
 * "first_launch" preference, which defaults to true when it is absent. The timer is armed in
 * onResume and cancelled in onStop and onDestroy, so time spent in the background does not count
 * toward the delay.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads.InterstitialAds;
import app.ads.PurchaseStore;
import app.route.data.AppUtils;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

public class MainSplash extends AppCompatActivity {
    public SharedPreferences prefs;

    // Handler and runnable for the 5-second launch timer
    public Handler handler;
    public Runnable launchRunnable;
    public AdManager adManager;

    /**
     * Removing any pending callback before posting keeps at most one launch queued, so each resume
     * restarts the full 5000 ms instead of continuing from the remaining time. Before onCreate
     * builds the handler and runnable, this does nothing.
     */
    public final void startLaunchTimer() {
        if (handler != null && launchRunnable != null) {
            handler.removeCallbacks(launchRunnable);
            handler.postDelayed(launchRunnable, 5000); // 5 seconds
        }
    }

    public final void cancelLaunchTimer() {
        if (handler != null && launchRunnable != null) {
            handler.removeCallbacks(launchRunnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_splash);

        // The preferences file is named after the app_name string, and only "first_launch" is read
        // from it here.
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        // Copies the purchase state into a static flag that other code can read.
        AppUtils.adsDisabled = PurchaseStore.getInstance(this).isPurchased();

        RelativeLayout offLIndicator = findViewById(R.id.off_line_row);

        LinearLayout adcontainer = findViewById(R.id.adFrame);
        InterstitialAds.getInstance().preloadInterstitial(this);

        // init
        adManager = new AdManager(this);
        adManager.showNativeAdThree(1,
                adcontainer, true, offLIndicator, true,
                findViewById(R.id.adMain1));

        // init handler and runnable
        handler = new Handler();
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                // decide target activity based on first_launch
                if (prefs.getBoolean("first_launch", true)) {
                    // first launch → go to StartScreen
                    startActivity(new Intent(MainSplash.this, StartScreen.class));
                } else {
                    // not first launch → go to MainActivity
                    startActivity(new Intent(MainSplash.this, MainActivity.class));
                }
                // Finishing the splash removes it from the back stack, so pressing back in the
                // target screen does not come back here.
                finish();
            }
        };

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling again here means the queued runnable cannot start a screen after this
        // activity is gone.
        cancelLaunchTimer();
        if (adManager != null) {
            adManager.destroyAds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.pauseBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startLaunchTimer(); // start when activity visible
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the countdown when the screen is hidden means a user who leaves within five
        // seconds is not sent onward until they return and wait another full delay.
        cancelLaunchTimer();
    }
}
