/*
 * Runs KiblatActivity and the boot broadcast once, driven by system properties, and prints the
 * results instead of asserting. It loads the SQL file named by 'sql' into SolatDB, adds shadow
 * sensors, feeds the 'accelerometer' and 'magnetometer' vectors, sends BOOT_COMPLETED, then prints
 * the heading text, each posted notification and each scheduled alarm.
 */
package com.pelrivex.waktusolatindonesia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

/** The start command's host, not a test: the README tells what it does. */
@RunWith(RobolectricTestRunner.class)
public class KiblatHost {
    /**
     * Parses a property such as "0,0,9.81" into {0, 0, 9.81f}; it needs at least three
     * comma-separated numbers, ignores any after the third, and throws if the property is unset or
     * a part is not a float.
     */
    private static float[] vector(String property) {
        String[] parts = System.getProperty(property).split(",");
        return new float[]{Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2])};
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SolatDB.getInstance(app).getWritableDatabase();
        // Splits on every ';', so the file must hold none inside a statement; the blank piece
        // after the last ';' is skipped below. Bytes are decoded with the platform's default
        // charset.
        for (String statement : new String(Files.readAllBytes(Paths.get(System.getProperty("sql")))).split(";")) {
            if (!statement.isBlank()) {
                db.execSQL(statement);
            }
        }
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        // setup() runs through onResume, so the compass is listening before the readings below are
        // sent.
        KiblatActivity screen = Robolectric.buildActivity(KiblatActivity.class).setup().get();
        SensorEvent gravity = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(vector("accelerometer")).build();
        SensorEvent field = SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(vector("magnetometer")).build();
        // The compass low-passes each sensor, so the one reading is fed until the heading settles.
        for (int i = 0; i < 200; i++) {
            sensors.sendSensorEventToListeners(gravity);
            sensors.sendSensorEventToListeners(field);
        }
        // Boots as a device would, so ServiceReceiver posts any due notifications and sets the
        // alarms; idling the main looper delivers the broadcast before anything is printed.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + ((TextView) screen.findViewById(R.id.heading)).getText());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Printed with Date.toString, in the JVM's default time zone.
            System.out.println("Alarm: " + new Date(alarm.getTriggerAtMs()));
        }
    }
}
