package com.pelrivex.waktusolatindonesia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Below API 26, ServiceReceiver starts this service; each start runs the azan checker. */
public class NotificationService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AzanChecker(getApplicationContext()).onStart();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
