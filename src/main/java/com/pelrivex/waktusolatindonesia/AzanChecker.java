package com.pelrivex.waktusolatindonesia;

import android.content.Context;

/** Posts the azan notification when the current minute is one of today's five prayer times. */
public class AzanChecker {
    private final Context context;

    public AzanChecker(Context context) {
        this.context = context;
    }

    public void onStart() {
        CariMasjidConstants.notifyIfDue(context, 0, R.string.azan_title);
    }
}
