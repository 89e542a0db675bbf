/*
 * Checks SolatDB's schema handling: a first open builds version 5 with its tables and a dhuha
 * column, and an upgrade from a file with version 1's columns keeps the stored times, adds dhuha
 * as null and creates tazkirah. From version 1 only zone '1' survives; from version 4 both rows
 * do.
 */
package com.pelrivex.waktusolatindonesia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SolatDBTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Renders each row as "name=value" pairs joined by spaces, dropping the leading space; a null
     * value appends as "null", as in dhuha=null below.
     */
    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                }
                rows.add(row.substring(1));
            }
        }
        return rows;
    }

    @Test
    public void firstOpenCreatesTheCurrentSchema() {
        // Drops the cached instance so this open creates the database rather than reusing one.
        ReflectionHelpers.setStaticField(SolatDB.class, "mInstance", null);
        SQLiteDatabase db = SolatDB.getInstance(app).getWritableDatabase();

        assertEquals(5, db.getVersion());
        assertEquals(List.of("name=android_metadata", "name=gpsmapping", "name=sqlite_sequence", "name=tazkirah",
                "name=waktusolatindonesia", "name=waktusolatlog"), rows(db, "SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name"));
        // Fails with an SQL error if dhuha is missing, which is what proves the column exists.
        db.execSQL("INSERT INTO waktusolatindonesia (kawasan, tarikh, dhuha) VALUES ('1', '2026-12-17', '07:00')");
    }

    /** A database at the given version, with the columns of version 1, holding a row of zone '1' and one of zone '7'. */
    private SQLiteDatabase upgradeFrom(int version) {
        // Seeds infosolatIndonesia.db in the app's database folder, the file the upgrade below
        // opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("infosolatIndonesia.db"), null);
        old.execSQL("CREATE TABLE waktusolatindonesia ( _id INTEGER PRIMARY KEY, kawasan Text, tarikh Text, imsak Text,"
                + " subuh Text, syuruk Text, zohor Text, asar Text, maghrib Text, isya Text, direction Text )");
        old.execSQL("INSERT INTO waktusolatindonesia VALUES (1, '1', '2026-12-17', '04:10', '04:20', '05:35', '11:50', '15:15', '18:05', '19:20', '295.2')");
        // Copies row 1 as _id 2 under zone '7', so only the id and zone differ.
        old.execSQL("INSERT INTO waktusolatindonesia SELECT 2, '7', tarikh, imsak, subuh, syuruk, zohor, asar, maghrib, isya,"
                + " direction FROM waktusolatindonesia");
        // A user_version below 5 makes the next open upgrade the file.
        old.setVersion(version);
        old.close();
        // A new SolatDB rather than getInstance, so the open reads the seeded file instead of a
        // database held by a cached instance.
        return new SolatDB(app).getWritableDatabase();
    }

    @Test
    public void upgradeKeepsTheStoredTimes() {
        String zone1 = "_id=1 kawasan=1 tarikh=2026-12-17 imsak=04:10 subuh=04:20 syuruk=05:35 dhuha=null zohor=11:50"
                + " asar=15:15 maghrib=18:05 isya=19:20 direction=295.2";
        String select = "SELECT * FROM waktusolatindonesia ORDER BY _id";

        SQLiteDatabase fromVersion1 = upgradeFrom(1);
        assertEquals(5, fromVersion1.getVersion());
        // Upgrades from version 1 keep zone '1' alone.
        assertEquals(List.of(zone1), rows(fromVersion1, select));
        assertEquals(List.of("name=tazkirah"), rows(fromVersion1, "SELECT name FROM sqlite_master WHERE name = 'tazkirah'"));
        fromVersion1.close();
        // Removes the upgraded file so the next upgradeFrom can create the table again.
        app.deleteDatabase("infosolatIndonesia.db");

        // From version 4 the zone '7' row stays, matching zone 1's apart from _id and kawasan.
        assertEquals(List.of(zone1, zone1.replace("_id=1 kawasan=1", "_id=2 kawasan=7")), rows(upgradeFrom(4), select));
    }
}
