/*
 * Drives KiblatActivity with shadow sensors and a stored zone '1' row whose qibla is 270, feeding
 * fake accelerometer and magnetometer readings to turn the phone. It checks the heading text, the
 * rotate animations, the focused state of the qibla arrow, the vibration on meeting the qibla and
 * that pausing unregisters the compass; a second test starts the screen with no sensors added.
 */
package com.pelrivex.waktusolatindonesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KiblatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Before
    public void setUp() {
        // Drops SolatDB's cached instance so getInstance opens the database of this test's
        // application.
        ReflectionHelpers.setStaticField(SolatDB.class, "mInstance", null);
    }

    /** The phone lies flat, with the magnetic field along (x, y): enough readings for the heading to settle. */
    private void read(float x, float y) {
        // Gravity straight along z, so the phone reads as lying flat and face up.
        SensorEvent gravity = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build();
        SensorEvent field = SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{x, y, -20}).build();
        // Each pair is sent 200 times so the heading ends on this reading rather than somewhere
        // between it and the last one.
        for (int i = 0; i < 200; i++) {
            sensors.sendSensorEventToListeners(gravity);
            sensors.sendSensorEventToListeners(field);
        }
    }

    @Test
    public void compassTurnsWithTheHeadingAndMeetsTheQibla() {
        ContentValues row = new ContentValues();
        row.put("kawasan", "1");
        row.put("tarikh", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // KiblatActivity passes 360 - 270 = 90 to SolatCompass, and the qibla arrow is expected to
        // be focused at a heading of 270.
        row.put("direction", "270");
        SolatDB.getInstance(app).getWritableDatabase().insert(SolatDB.TABLE_NAME, null, row);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        ActivityController<KiblatActivity> screen = Robolectric.buildActivity(KiblatActivity.class).setup();
        // setup() has already run onResume, so the compass is registered; it is taken as the first
        // listener.
        SensorEventListener compass = sensors.getListeners().get(0);
        assertTrue(sensors.hasListener(compass, accelerometer) && sensors.hasListener(compass, magnetometer));
        // onCreate's broadcast to ServiceReceiver is the first one sent.
        assertEquals(new ComponentName(app, ServiceReceiver.class), shadowOf(app).getBroadcastIntents().get(0).getComponent());
        TextView heading = screen.get().findViewById(R.id.heading);
        ImageView kiblat = screen.get().findViewById(R.id.kiblat_arrow);
        Vibrator vibrator = app.getSystemService(Vibrator.class);

        // Field along the phone's y axis: its top points to magnetic north, heading 0.
        read(0, 30);
        assertEquals("0\u00B0", heading.getText().toString());
        assertTrue(screen.get().findViewById(R.id.compass_needle).getAnimation() instanceof RotateAnimation);
        assertTrue(kiblat.getAnimation() instanceof RotateAnimation);
        assertFalse(focused(kiblat));

        // Field along x gives 270, the stored qibla, so the arrow's drawable turns focused.
        read(30, 0);
        assertEquals("270\u00B0", heading.getText().toString());
        assertTrue(focused(kiblat));
        // Clears the vibration from meeting the qibla, so the next checks see only a new one.
        vibrator.cancel();
        read(0, 30);
        assertFalse(focused(kiblat));
        // Turning away does not vibrate; turning back onto the qibla vibrates again for 30 ms.
        assertFalse(shadowOf(vibrator).isVibrating());
        read(30, 0);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(30, shadowOf(vibrator).getMilliseconds());

        screen.pause();
        assertFalse(sensors.hasListener(compass));
    }

    private static boolean focused(ImageView view) {
        return Arrays.stream(view.getDrawable().getState()).anyMatch(state -> state == android.R.attr.state_focused);
    }

    @Test
    public void withoutSensorsTheScreenSaysSo() {
        // No sensors are added, so isSensorAvailable() reports false and onCreate writes the
        // fallback text.
        TextView heading = Robolectric.buildActivity(KiblatActivity.class).setup().get().findViewById(R.id.heading);
        assertEquals(app.getString(R.string.compass_not_available), heading.getText().toString());
    }
}
