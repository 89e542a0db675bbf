package com.pelrivex.waktusolatindonesia;

import android.content.Context;

/** Posts a reminder notification when one of today's five prayer times is 10 minutes away. */
public class ReminderChecker {
    private final Context context;

    public ReminderChecker(Context context) {
        this.context = context;
    }

    public void onStart() {
        CariMasjidConstants.notifyIfDue(context, CariMasjidConstants.REMINDER_MINUTES, R.string.reminder_title);
    }
}
