package com.pelrivex.waktusolatindonesia;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The application. Keeps the one reminder checker and the one azan checker that ServiceReceiver
 * reuses from API 26, and creates the channel that their notifications are posted on.
 */
public class WaktuSolatApp extends Application {
    public static final String CHANNEL_ID = "waktusolat";

    private static ReminderChecker reminderChecker;
    private static AzanChecker azanChecker;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static ReminderChecker getReminderChecker() {
        return reminderChecker;
    }

    public static void setReminderChecker(ReminderChecker checker) {
        reminderChecker = checker;
    }

    public static AzanChecker getAzanChecker() {
        return azanChecker;
    }

    public static void setAzanChecker(AzanChecker checker) {
        azanChecker = checker;
    }
}
