package com.pelrivex.waktusolatindonesia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The launcher screen: the qibla compass of zone '1'. */
public class KiblatActivity extends Activity {
    private SolatCompass compass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiblat);
        TextView heading = findViewById(R.id.heading);
        compass = new SolatCompass(this, 0, 360 - todayDirection(), heading);
        compass.arrowView = findViewById(R.id.compass_needle);
        compass.arrowKiblatView = findViewById(R.id.kiblat_arrow);
        if (!compass.isSensorAvailable()) {
            heading.setText(R.string.compass_not_available);
        }
        // Sets the azan and reminder alarms now rather than at the next boot.
        sendBroadcast(new Intent(this, ServiceReceiver.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        compass.start();
    }

    @Override
    protected void onPause() {
        compass.stop();
        super.onPause();
    }

    /** The qibla bearing of today's row of zone '1', or 0 when none is stored. */
    private float todayDirection() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Cursor cursor = SolatDB.getInstance(this).getReadableDatabase().query(SolatDB.TABLE_NAME,
                new String[]{"direction"}, "kawasan = ? AND tarikh = ?", new String[]{"1", today}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getFloat(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
