/*
 * Reads the accelerometer and magnetometer while the screen is in the foreground. It combines the
 * latest reading of each into a rotation matrix and turns its azimuth into a heading from 0 up to
 * 360 degrees. onSensorChanged feeds updateHeading, which writes the rounded degrees and an
 * eight-way direction and counter-rotates the dial. Sensors are registered in onResume and dropped
 * in onPause. Leaving the screen goes through an interstitial ad before the activity finishes.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

/**
 * Compass screen: the device heading from the sensors as degrees and a direction, and a dial
 * turned against it.
 */
public class Compass extends AppCompatActivity implements SensorEventListener {

    /**
     * Ordered clockwise from north in 45-degree steps, because directionOf indexes it by the
     * heading divided by 45.
     */
    public static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public AdManager adManager;
    public TextView degreeText, directionText;
    public ImageView dial;
    public SensorManager sensorManager;
    /**
     * Latest accelerometer reading, with geomagnetic below holding the latest magnetometer
     * reading; each stays null until its sensor has reported once, and no heading is computed
     * before both are set.
     */
    public float[] gravity;
    public float[] geomagnetic;
    public float heading = 0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        setupToolbar();
        degreeText = findViewById(R.id.compass_degree);
        directionText = findViewById(R.id.compass_direction);
        dial = findViewById(R.id.compass_dial);

        adManager = new AdManager(this);
        adManager.showNativeAd(16, (LinearLayout) findViewById(R.id.adFrame), true,
                (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adMain1));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    public final void setupToolbar() {
        // Any exception here is swallowed, so the screen opens without the back arrow instead of
        // failing in onCreate.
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

    /**
     * Each direction covers 45 degrees centred on it, so 337.5-22.5 is "N".
     */
    public static String directionOf(float degrees) {
        // Example: 350 / 45 = 7.78 rounds to 8, and 8 % 8 = 0 gives N; 100 / 45 = 2.22 rounds to
        // 2, giving E. The modulo folds the top index 8 back onto N.
        return DIRECTIONS[Math.round(degrees / 45f) % 8];
    }

    public void updateHeading(float degrees) {
        heading = degrees;
        // The modulo catches a heading such as 359.6 that rounds up to 360, so it is shown as 0°.
        degreeText.setText(String.format("%d°", Math.round(heading) % 360));
        directionText.setText(directionOf(heading));
        // The dial is turned by the negative heading, so it moves opposite to the device's
        // rotation.
        dial.setRotation(-heading);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // A copy is kept because the framework can reuse the event's values array for later
            // events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        float[] rotation = new float[9];
        // Nothing is drawn until both sensors have reported and getRotationMatrix has built a
        // matrix; it returns false when it cannot, for instance in free fall.
        if (gravity == null || geomagnetic == null
                || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians, from -π to π; adding 360 before the modulo
        // maps it into 0 up to 360, so -90° becomes 270°.
        updateHeading(((float) Math.toDegrees(orientation[0]) + 360f) % 360f);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void registerSensors() {
        if (sensorManager == null) return;
        // Both sensors are needed because onSensorChanged combines them; SENSOR_DELAY_UI keeps the
        // rate at one suited to updating views.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerSensors();
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // Removes both sensor registrations at once, so no readings arrive while the screen is
            // hidden.
            sensorManager.unregisterListener(this);
        }
        if (adManager != null) {
            adManager.pauseBanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroyAds();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The activity finishes only when the ad reports that it closed; any exception from
            // the ad code falls back to the default back behaviour.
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
