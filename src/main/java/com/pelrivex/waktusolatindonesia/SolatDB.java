/*
 * Manages the app's SQLite file, which holds the prayer-time table plus the tazkirah,
 * waktusolatlog and gpsmapping tables. getInstance hands out one shared helper built on the
 * application context. Each open turns journaling off, and a fresh install creates all four
 * tables. An upgrade rebuilds the prayer-time table through a temporary copy, so existing rows
 * move into the schema that has the dhuha column.
 */
package com.pelrivex.waktusolatindonesia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SolatDB extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "infosolatIndonesia.db";// this is the name of the database
    private static final int DATABASE_VERSION = 5;
    public static final String TABLE_NAME = "waktusolatindonesia";
    /**
     * Copies every column back except dhuha, so rebuilt rows have a NULL dhuha; the temporary
     * table must have a direction column for this to run.
     */
    private static final String TABLE_INSERT = "INSERT INTO waktusolatindonesia ( _id,kawasan,tarikh,imsak,subuh,syuruk,zohor,asar,maghrib,isya,direction) SELECT _id, kawasan,tarikh,imsak,subuh,syuruk,zohor,asar,maghrib,isya,direction FROM waktusolattemp";
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, "
                    + " kawasan Text, tarikh Text, "
                    + " imsak Text, subuh Text, syuruk Text, zohor Text, asar Text, maghrib Text, isya Text"
                    + " ) direction Text )";
    private static final String TABLE_CREATE_LOG =
            "CREATE TABLE IF NOT EXISTS " + "waktusolatlog " + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + " masa Text, location Text"
                    + " )";
    private static final String TABLE_CREATE_GPS_MAPPING =
            "CREATE TABLE IF NOT EXISTS " + " gpsmapping " + " ( _id INTEGER PRIMARY KEY NOT NULL, "
                    + "  location Text, maplocation Text"
                    + " )";
    /**
     * Current prayer-time schema, with dhuha between syuruk and zohor; onCreate and every upgrade
     * branch build the table from it.
     */
    private static final String TABLE_CREATE_NEW =
            "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, "
                    + " kawasan Text, tarikh Text, "
                    + " imsak Text, subuh Text, syuruk Text, dhuha Text, zohor Text, asar Text, maghrib Text, isya Text"
                    + " ,  "+  "direction Text )";
    /**
     * CREATE TABLE AS SELECT copies the rows and columns but not the primary key constraint.
     */
    private static final String TABLE_CREATE_TEMP =
            "CREATE TABLE " + "waktusolattemp" + " as SELECT * FROM " + TABLE_NAME;
    private static final String TABLE_CREATE_TAZKIRAH =
            "CREATE TABLE IF NOT EXISTS tazkirah ( id INTEGER PRIMARY KEY, "
                    + " title text, "
                    + " description text, tarikh text )";

    private static SolatDB mInstance = null;
    boolean walModeEnabled;


    /**
     * Synchronized so that concurrent first calls create only one helper, which is built on the
     * application context rather than the caller's.
     */
    public static synchronized SolatDB getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new SolatDB(context.getApplicationContext());
        }
        return mInstance;
    }



    public SolatDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        Cursor c = sqLiteDatabase.rawQuery("PRAGMA journal_mode=OFF", null);
        c.close();
        super.onOpen(sqLiteDatabase);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // A fresh install goes straight to the current schema, so no upgrade branch runs for it.
        sqLiteDatabase.execSQL(TABLE_CREATE_NEW);
        sqLiteDatabase.execSQL(TABLE_CREATE_TAZKIRAH);
        sqLiteDatabase.execSQL(TABLE_CREATE_LOG);
        sqLiteDatabase.execSQL(TABLE_CREATE_GPS_MAPPING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


        // Only one branch can match, because each tests an exact oldVersion and the branches are
        // not chained. Each rebuild copies to the temp table, drops, recreates, copies back and
        // drops the temp table. With DATABASE_VERSION 5, an install at version 1 takes this
        // branch.
        if (oldVersion == 1 && (newVersion == 2 || newVersion == 3|| newVersion == 4|| newVersion == 5|| newVersion == 6)) {

            sqLiteDatabase.execSQL(TABLE_CREATE_TEMP);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            sqLiteDatabase.execSQL(TABLE_CREATE_NEW);

            sqLiteDatabase.execSQL(TABLE_INSERT);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "waktusolattemp");

            // The IF NOT EXISTS forms leave these tables and their rows untouched when they
            // already exist.
            sqLiteDatabase.execSQL(TABLE_CREATE_TAZKIRAH);

            sqLiteDatabase.execSQL(TABLE_CREATE_LOG);

            sqLiteDatabase.execSQL(TABLE_CREATE_GPS_MAPPING);

            // Only for version-1 installs, rows whose kawasan is not '1' are removed after the
            // copy.
            String deleteCustomZone = "delete from " + TABLE_NAME + " where kawasan != '1'";
            sqLiteDatabase.execSQL(deleteCustomZone);

        }

        // Same rebuild as the version-1 branch, without the kawasan clean-up.
        if (oldVersion == 2 && (newVersion == 3 || newVersion == 4|| newVersion == 5|| newVersion == 6)) {

            sqLiteDatabase.execSQL(TABLE_CREATE_TEMP);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            sqLiteDatabase.execSQL(TABLE_CREATE_NEW);

            sqLiteDatabase.execSQL(TABLE_INSERT);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "waktusolattemp");

            sqLiteDatabase.execSQL(TABLE_CREATE_TAZKIRAH);

            sqLiteDatabase.execSQL(TABLE_CREATE_LOG);

            sqLiteDatabase.execSQL(TABLE_CREATE_GPS_MAPPING);

        }

        if (oldVersion == 3 && (newVersion == 4|| newVersion == 5|| newVersion == 6)) {

            sqLiteDatabase.execSQL(TABLE_CREATE_TEMP);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            sqLiteDatabase.execSQL(TABLE_CREATE_NEW);

            sqLiteDatabase.execSQL(TABLE_INSERT);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "waktusolattemp");

            sqLiteDatabase.execSQL(TABLE_CREATE_TAZKIRAH);

            sqLiteDatabase.execSQL(TABLE_CREATE_LOG);

            sqLiteDatabase.execSQL(TABLE_CREATE_GPS_MAPPING);

        }

        if (oldVersion == 4 && (newVersion == 5|| newVersion == 6)) {

            sqLiteDatabase.execSQL(TABLE_CREATE_TEMP);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            sqLiteDatabase.execSQL(TABLE_CREATE_NEW);

            sqLiteDatabase.execSQL(TABLE_INSERT);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "waktusolattemp");

            sqLiteDatabase.execSQL(TABLE_CREATE_TAZKIRAH);

            sqLiteDatabase.execSQL(TABLE_CREATE_LOG);

            sqLiteDatabase.execSQL(TABLE_CREATE_GPS_MAPPING);

        }

        // Reached only once DATABASE_VERSION is raised to 6.
        if (oldVersion == 5 && newVersion == 6) {

            sqLiteDatabase.execSQL(TABLE_CREATE_TEMP);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            sqLiteDatabase.execSQL(TABLE_CREATE_NEW);

            sqLiteDatabase.execSQL(TABLE_INSERT);

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "waktusolattemp");

            sqLiteDatabase.execSQL(TABLE_CREATE_TAZKIRAH);

            sqLiteDatabase.execSQL(TABLE_CREATE_LOG);

            sqLiteDatabase.execSQL(TABLE_CREATE_GPS_MAPPING);

        }




    }




}
