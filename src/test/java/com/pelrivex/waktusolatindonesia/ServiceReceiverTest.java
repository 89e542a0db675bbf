/*
 * Checks what ServiceReceiver does on boot against a row in which zohor is now, asar 10 minutes
 * away and maghrib an hour away: the notifications it posts, the alarms it sets, that a fired
 * alarm reuses the checkers kept in WaktuSolatApp, and that below API 26 it starts both services
 * and runs in-process only the checker whose service is not running. Each test starts with a fresh
 * database, no stored checkers and a default zone in which it is noon.
 */
package com.pelrivex.waktusolatindonesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverTest {
    private static final long MINUTE = 60000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final TimeZone zone = TimeZone.getDefault();
    private long noon;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(SolatDB.class, "mInstance", null);
        // Cleared so each test sees whether the receiver stores the checkers itself.
        WaktuSolatApp.setAzanChecker(null);
        WaktuSolatApp.setReminderChecker(null);
        // A zone in which it is now exactly noon, so that every time below is today and far from a minute's end.
        noon = System.currentTimeMillis();
        // noon % 86400000 is the time since UTC midnight, so this offset puts local time at
        // 12:00:00.000; at 03:00:30 UTC the offset is 8 h 59 min 30 s. It stays within 12 hours
        // either way, so it fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000 - noon % 86400000), "noon"));
        // time was built before the default zone changed, so it needs the new zone set by hand.
        time.setTimeZone(TimeZone.getDefault());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Puts SDK_INT back after the test that lowers it to 25.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /** Today's row of zone '1': zohor now, asar in 10 minutes, maghrib in an hour. */
    private void storeToday() {
        ContentValues row = new ContentValues();
        row.put("kawasan", "1");
        row.put("tarikh", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(noon));
        // Subuh is before noon and isya after maghrib, so neither is the next prayer or due now.
        row.put("subuh", "04:30");
        row.put("zohor", time.format(noon));
        row.put("asar", time.format(noon + 10 * MINUTE));
        row.put("maghrib", time.format(noon + 60 * MINUTE));
        row.put("isya", "19:00");
        SolatDB.getInstance(app).getWritableDatabase().insert(SolatDB.TABLE_NAME, null, row);
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The posted notifications as "title: text", azan first. */
    private List<String> notifications() {
        // Sorted, so the assertions do not depend on the order in which notifications were posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT))
                .sorted().collect(Collectors.toList());
    }

    @Test
    public void bootPostsDueNotificationsAndSetsBothAlarms() {
        storeToday();
        boot();

        // In the minute of noon, zohor less 0 minutes and asar less 10 minutes both match, so both
        // titles are posted.
        assertEquals(List.of("10 menit lagi: Asar " + time.format(noon + 10 * MINUTE),
                "Waktu solat: Zohor " + time.format(noon)), notifications());
        // The next azan is asar's; the next reminder is 10 minutes before maghrib.
        assertEquals(List.of(noon + 10 * MINUTE, noon + 50 * MINUTE), alarms.getScheduledAlarms().stream()
                .map(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs).sorted().collect(Collectors.toList()));

        AzanChecker azan = WaktuSolatApp.getAzanChecker();
        ReminderChecker reminder = WaktuSolatApp.getReminderChecker();
        app.getSystemService(NotificationManager.class).cancelAll();
        // Firing either alarm broadcasts to the receiver again within the same minute, so the same
        // two notifications come back.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notifications().size());
        assertSame(azan, WaktuSolatApp.getAzanChecker());
        assertSame(reminder, WaktuSolatApp.getReminderChecker());
    }

    @Test
    public void bootWithNoRowsPostsNothingAndSetsNoAlarm() {
        boot();

        assertEquals(List.of(), notifications());
        assertEquals(List.of(), alarms.getScheduledAlarms());
    }

    @Test
    public void belowApi26StartsBothServicesAndFallsBackWhileOneIsNotRunning() {
        storeToday();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Only ReminderService is reported running, so the azan checker is the one that falls back
        // to running in-process.
        running.service = new ComponentName(app, ReminderService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));

        boot();

        // Started services are recorded, not run, so the one notification below comes from the
        // in-process azan checker.
        assertEquals(new ComponentName(app, NotificationService.class), shadowOf(app).getNextStartedService().getComponent());
        assertEquals(new ComponentName(app, ReminderService.class), shadowOf(app).getNextStartedService().getComponent());
        // The reminder service runs, so only the azan checker runs in-process.
        assertNull(WaktuSolatApp.getReminderChecker());
        assertEquals(List.of("Waktu solat: Zohor " + time.format(noon)), notifications());

        // Running the reminder service's start command posts the asar reminder beside the azan.
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        assertEquals(2, notifications().size());
    }
}
