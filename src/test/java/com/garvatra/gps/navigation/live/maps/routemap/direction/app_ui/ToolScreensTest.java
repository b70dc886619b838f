/*
 * Robolectric tests of the sensor and location tools: the Qibla bearing and needle, the compass
 * heading, the speedometer, and the park reminder with its navigate, share and delete actions.
 * setUp grants location permission. Sensors are added to the shadow SensorManager before the
 * activity opens, so the activity can find them when it starts. Readings are then pushed to every
 * registered listener with sense, and location fixes go through the shadow LocationManager or
 * TestSupport.feedLocation. Each test then reads the texts and rotations the screen derived from
 * those inputs.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.TextView;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    private static final String MAPS = "com.google.android.apps.maps";

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.grantLocation();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(TestSupport.app(), screen)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Creates a sensor of the given type and adds it to the shadow SensorManager. The tests always
     * call this before open.
     */
    private static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(TestSupport.app().getSystemService(SensorManager.class)).addSensor(sensor);
        return sensor;
    }

    /**
     * Sends one event with these values to every listener on the manager. The timestamp is fixed
     * at 1.
     */
    private static void sense(Sensor sensor, float... values) {
        shadowOf(TestSupport.app().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /** Earth's field as a flat device whose top points the given degrees east of north reads it. */
    private static float[] fieldAt(double heading) {
        // For 90° this gives x = -30, y = 0, z = -40. For 350° it gives about x = 5.2, y = 29.5.
        // At heading 0 the horizontal part lies along the device's y axis and turns with the
        // heading, while z stays at -40.
        double h = Math.toRadians(heading);
        return new float[]{(float) (-30 * Math.sin(h)), (float) (30 * Math.cos(h)), -40f};
    }

    private static void resolve(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = MAPS;
        info.activityInfo.name = "Handler";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void qiblaShowsBearingFromFixAndTurnsNeedleAgainstHeading() {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        Qibbla qibbla = open(Qibbla.class);
        TestSupport.feedLocation(48.8566, 2.3522);
        // Initial bearing of the geodesic on the WGS84 ellipsoid from Paris to the Kaaba: 119.04°.
        assertEquals("119.0°", text(qibbla, R.id.qibla_degree));
        assertTrue(qibbla.findViewById(R.id.qibla_degree).getHeight() > 0);

        // A flat device turned 90° east: rotation of -90° about the z axis.
        sense(rotation, 0f, 0f, (float) Math.sin(Math.toRadians(-45)));
        // The needle turns by the bearing minus the device heading: 119.04 - 90 = 29.04, checked
        // to within 0.1°.
        assertEquals(29.04, qibbla.findViewById(R.id.qibla_needle).getRotation(), 0.1);
    }

    @Test
    public void compassShowsHeadingAndDirectionFromAccelerometerAndMagnetometer() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Compass compass = open(Compass.class);
        // A 9.81 reading along z describes a flat device. With no magnetometer reading yet, the
        // screen still shows 0°.
        sense(accelerometer, 0f, 0f, 9.81f);
        assertEquals("0°", text(compass, R.id.compass_degree));
        assertTrue(compass.findViewById(R.id.compass_direction).getHeight() > 0);

        sense(magnetometer, fieldAt(90));
        // The field from fieldAt(90) gives a heading of 90°, labelled E, and the dial turns the
        // opposite way, to -90°.
        assertEquals("90°", text(compass, R.id.compass_degree));
        assertEquals("E", text(compass, R.id.compass_direction));
        assertEquals(-90, compass.findViewById(R.id.compass_dial).getRotation(), 0.1);

        sense(magnetometer, fieldAt(350));
        assertEquals("350°", text(compass, R.id.compass_degree));
        // Near north the heading is shown as 350° rather than wrapped to a negative value, and the
        // label is N.
        assertEquals("N", text(compass, R.id.compass_direction));
    }

    @Test
    public void speedometerShowsFixSpeedInKmh() {
        speedo_meter screen = open(speedo_meter.class);
        long start = System.currentTimeMillis();
        fix(48.8566, 2.3522, start, null);
        // The first fix carries no speed, so Location reports 0 and the screen shows 0.0 km/h.
        assertEquals("0.0 km/h", text(screen, R.id.speed_text));
        fix(48.8567, 2.3522, start + 1000, 10f);
        // 10 m/s times 3.6 gives 36.0 km/h, shown with one decimal, which matches the speed
        // reported in the fix.
        assertEquals("36.0 km/h", text(screen, R.id.speed_text));
    }

    /**
     * Pushes the fix through the shadow LocationManager to its listeners, then advances the main
     * looper by one second so the screen has handled the fix before the test reads it.
     */
    private static Location fix(double lat, double lng, long time, Float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (speed != null) location.setSpeed(speed);
        shadowOf(TestSupport.app().getSystemService(LocationManager.class)).simulateLocation(location);
        TestSupport.idleFor(1000);
        return location;
    }

    @Test
    public void parkReminderSavesFixThenNavigateSharesAndDeletesIt() {
        ParkReminder reminder = open(ParkReminder.class);
        SharedPreferences prefs = reminder.getSharedPreferences(reminder.getString(R.string.app_name), 0);
        reminder.findViewById(R.id.save_park).performClick();
        // Before any fix arrives, saving only shows a toast and writes nothing to the preferences.
        assertEquals("Please wait, finding your location", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("park_lat"));

        TestSupport.feedLocation(48.8566, 2.3522);
        reminder.findViewById(R.id.save_park).performClick();
        // The coordinates are saved as strings in the preferences file named after the app, opened
        // with mode 0.
        assertEquals("48.8566", prefs.getString("park_lat", null));
        assertEquals("2.3522", prefs.getString("park_lng", null));
        Intent next = TestSupport.nextActivity(reminder);
        assertEquals(ParkNavigate.class.getName(), next.getComponent().getClassName());
        assertTrue(reminder.isFinishing());

        // ParkNavigate is built from the same intent that ParkReminder started.
        ParkNavigate park = Robolectric.buildActivity(ParkNavigate.class, next).setup().get();
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=48.8566,2.3522")).setPackage(MAPS));
        park.findViewById(R.id.layout_navigate).performClick();
        Intent navigate = TestSupport.nextActivity(park);
        assertEquals("google.navigation:q=48.8566,2.3522", navigate.getDataString());
        assertEquals(MAPS, navigate.getPackage());

        resolve(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        park.findViewById(R.id.layout_share).performClick();
        Intent chooser = TestSupport.nextActivity(park);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is wrapped in a chooser and contains a maps query link for the saved
        // coordinates.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://maps.google.com/maps?q=loc:48.8566,2.3522"));

        park.findViewById(R.id.layout_delete).performClick();
        // Deleting stores empty strings under both keys instead of removing them, then finishes
        // the screen.
        assertEquals("", prefs.getString("park_lat", null));
        assertEquals("", prefs.getString("park_lng", null));
        assertTrue(park.isFinishing());
    }
}
