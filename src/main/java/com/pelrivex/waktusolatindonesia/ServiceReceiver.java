/*
 * Starts the reminder and azan checking when a broadcast arrives, then calls the next-alarm and
 * next-reminder routines. On Android O and later it creates the shared ReminderChecker and
 * AzanChecker held in WaktuSolatApp if they are absent, and calls onStart on each. On older
 * releases it starts NotificationService and ReminderService, then starts the in-process checker
 * for any service that isServiceRunning reports as not running. Each stage catches and prints its
 * own exceptions, so a failure in one stage does not stop the later ones.
 */
package com.pelrivex.waktusolatindonesia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceReceiver extends BroadcastReceiver{




    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // The application context is used so the checkers and services created below get it rather
        // than the receiver's context.
        final Context context = receiverContext.getApplicationContext();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The checker is created lazily and reused across broadcasts, but onStart is
                // called on every broadcast, whether the checker is new or existing.
                if (WaktuSolatApp.getReminderChecker() == null) {
                    WaktuSolatApp.setReminderChecker(new ReminderChecker(context));
                }
                WaktuSolatApp.getReminderChecker().onStart();
                if (WaktuSolatApp.getAzanChecker() == null) {
                    WaktuSolatApp.setAzanChecker(new AzanChecker(context));
                }
                WaktuSolatApp.getAzanChecker().onStart();
            }else{
                Intent startServiceAzanIntent = new Intent(context, NotificationService.class);
                context.startService(startServiceAzanIntent);

                Intent startServiceIntent = new Intent(context, ReminderService.class);
                context.startService(startServiceIntent);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }catch (final Exception e){
            e.printStackTrace();
        }

        // This check runs right after the startService calls above, so the in-process fallback
        // applies only when isServiceRunning reports the service absent at that moment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            if(!CariMasjidConstants.isServiceRunning(context, ReminderService.class)) {

                try {
                    if (WaktuSolatApp.getReminderChecker() == null) {
                        WaktuSolatApp.setReminderChecker(new ReminderChecker(context));
                    }
                    WaktuSolatApp.getReminderChecker().onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(!CariMasjidConstants.isServiceRunning(context, NotificationService.class)) {

                try {
                    if (WaktuSolatApp.getAzanChecker() == null) {
                        WaktuSolatApp.setAzanChecker(new AzanChecker(context));
                    }
                    WaktuSolatApp.getAzanChecker().onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        try {
            CariMasjidConstants.getNextAlarmInfo(context);
            CariMasjidConstants.getNextReminderInfo(context);
        }catch(Exception e){
            e.printStackTrace();
        }





    }

}
