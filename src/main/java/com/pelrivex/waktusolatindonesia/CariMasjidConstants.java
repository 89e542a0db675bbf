package com.pelrivex.waktusolatindonesia;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CariMasjidConstants {
    static final int REMINDER_MINUTES = 10;
    /** The five prayers; each one's column in SolatDB is its name in lower case. */
    private static final String[] PRAYERS = {"Subuh", "Zohor", "Asar", "Maghrib", "Isya"};

    /** A prayer as "Zohor 11:50", and the moment (its time less the minutes before) in milliseconds. */
    private static final class Prayer {
        final String info;
        final long at;

        Prayer(String info, long at) {
            this.info = info;
            this.at = at;
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Sets the alarm for the next prayer time and returns that prayer, or null when none is stored ahead. */
    public static String getNextAlarmInfo(Context context) {
        return setNextAlarm(context, 0, 0);
    }

    /** Sets the alarm for the next moment 10 minutes before a prayer time and returns that prayer, or null. */
    public static String getNextReminderInfo(Context context) {
        return setNextAlarm(context, REMINDER_MINUTES, 1);
    }

    private static String setNextAlarm(Context context, int minutesBefore, int requestCode) {
        Prayer prayer = findPrayer(context, minutesBefore, System.currentTimeMillis() + 1);
        if (prayer == null) {
            return null;
        }
        PendingIntent operation = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, ServiceReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, prayer.at, operation);
        return prayer.info;
    }

    /** Posts a notification titled by the given string when a prayer, less minutesBefore, is the current minute. */
    static void notifyIfDue(Context context, int minutesBefore, int title) {
        Calendar minute = Calendar.getInstance();
        minute.set(Calendar.SECOND, 0);
        minute.set(Calendar.MILLISECOND, 0);
        Prayer prayer = findPrayer(context, minutesBefore, minute.getTimeInMillis());
        if (prayer == null || prayer.at != minute.getTimeInMillis()) {
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, WaktuSolatApp.CHANNEL_ID) : new Notification.Builder(context);
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(title)).setContentText(prayer.info).build();
        // The title's id is the notification's, so an azan and a reminder stand side by side.
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(title, notification);
    }

    /**
     * The first prayer of zone '1' whose moment, its time less minutesBefore, is not before 'from':
     * today's row first, then the next dates stored. Null when none is stored ahead.
     */
    private static Prayer findPrayer(Context context, int minutesBefore, long from) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String today = format.format(new Date(from)).substring(0, 10);
        Cursor cursor = SolatDB.getInstance(context).getReadableDatabase().query(SolatDB.TABLE_NAME, null,
                "kawasan = ? AND tarikh >= ?", new String[]{"1", today}, null, null, "tarikh");
        try {
            while (cursor.moveToNext()) {
                String tarikh = cursor.getString(cursor.getColumnIndexOrThrow("tarikh"));
                for (String name : PRAYERS) {
                    String time = cursor.getString(cursor.getColumnIndexOrThrow(name.toLowerCase(Locale.ROOT)));
                    Date date = format.parse(tarikh + " " + time, new ParsePosition(0));
                    long at = date == null ? Long.MIN_VALUE : date.getTime() - minutesBefore * 60000L;
                    if (at >= from) {
                        return new Prayer(name + " " + time, at);
                    }
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
