/*
 * Runs a stopwatch screen on a Chronometer with Start/Stop and Reset buttons, a native ad, and a
 * back action that waits for an interstitial. The two button listeners share three fields:
 * running, stoppedTime and the chronometer, whose base fixes the shown time. Stopping records
 * stoppedTime and resuming moves the base, so the count continues where it paused. Reset clears
 * stoppedTime so the next start counts from zero.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

public class Stop_watch extends AppCompatActivity {
    public AdManager adHelper;
    public Chronometer chronometer;
    /**
     * True only while the chronometer ticks; each toggle sets the button text to match.
     */
    public boolean running = false;
    public Button start_stop;
    /**
     * elapsedRealtime at the last Stop, or 0 when there is no pause to carry over.
     */
    public long stoppedTime = 0;

    /**
     * Each click flips the state: stopping records the stop moment, and starting either begins
     * fresh or resumes depending on stoppedTime.
     */
    class StartStopClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (Stop_watch.this.chronometer != null) {
                if (Stop_watch.this.running) {
                    // Recorded before stop() so the resume branch can measure the paused interval
                    // from this moment.
                    Stop_watch.this.stoppedTime = SystemClock.elapsedRealtime();
                    Stop_watch.this.chronometer.stop();
                    Stop_watch.this.start_stop.setText("Start");
                    Stop_watch.this.running = false;
                    return;
                }
                // The display is elapsedRealtime minus base. Example: base 1000, stopped at 6000
                // showing 5 s, resumed at 9000; the new base is 1000 + 9000 - 6000 = 4000, so the
                // display reads 9000 - 4000 = 5 s and goes on.
                if (Stop_watch.this.stoppedTime == 0) {
                    Stop_watch.this.chronometer.setBase(SystemClock.elapsedRealtime());
                } else {
                    // Shift the base forward by the time spent paused
                    Stop_watch.this.chronometer.setBase((Stop_watch.this.chronometer.getBase() + SystemClock.elapsedRealtime()) - Stop_watch.this.stoppedTime);
                }
                Stop_watch.this.chronometer.start();
                Stop_watch.this.start_stop.setText("Stop");
                Stop_watch.this.running = true;
            }
        }
    }

    /**
     * Returns the shown time to zero but keeps the running state: a running stopwatch keeps
     * ticking from the new base, and a stopped one stays stopped.
     */
    class ResetClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (Stop_watch.this.chronometer != null) {
                Stop_watch.this.chronometer.stop();
                // Zeroing this makes the next Start take the fresh-base branch instead of adding a
                // pause measured from an old stop.
                Stop_watch.this.stoppedTime = 0;
                if (Stop_watch.this.running) {
                    Stop_watch.this.chronometer.start();
                }
                Stop_watch.this.chronometer.setBase(SystemClock.elapsedRealtime());
            }
        }
    }

    class ExitAdClosedListener implements InterstitialAds.AdClosedListener {
        @Override
        public void onAdClosed() {
            Stop_watch.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_watch);
        setupToolbar();
        // Both views are stored before the listeners are attached because both listeners read
        // them.
        this.start_stop = (Button) findViewById(R.id.start_stop);
        this.chronometer = (Chronometer) findViewById(R.id.stopwatch);
        RelativeLayout offLineRow = (RelativeLayout) findViewById(R.id.off_line_row);
        LinearLayout adFrame = (LinearLayout) findViewById(R.id.adFrame);
        this.adHelper = new AdManager(this);
        this.adHelper.showNativeAd(15, adFrame, true, offLineRow, (RelativeLayout) findViewById(R.id.adMain1));
        this.start_stop.setOnClickListener(new StartStopClickListener());
        findViewById(R.id.reset).setOnClickListener(new ResetClickListener());
    }

    /**
     * Routes the toolbar back icon to onBackPressed, so it takes the same interstitial path as the
     * system back key; any exception here is ignored.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stop_watch.this.onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // If showing the interstitial throws, the default back behaviour runs so the user can
        // still leave.
        try {
            InterstitialAds.getInstance().showInterstitial(new ExitAdClosedListener());
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adHelper != null) {
            this.adHelper.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adHelper != null) {
            this.adHelper.pauseBanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.chronometer != null) {
            this.chronometer.stop();
        }
        if (this.adHelper != null) {
            this.adHelper.destroyAds();
        }
    }
}
