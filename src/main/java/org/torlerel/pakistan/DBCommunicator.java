/*
 * Opens the app's SQLite file through a private SQLiteOpenHelper and keeps a writable handle in
 * database for subclasses to query. The helper's onCreate builds the consumer, consumption, events
 * and instantaneous tables the first time the file is opened, and nothing else here touches the
 * schema afterwards.
 */
package org.torlerel.pakistan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the DAOs: holds the app's database, open once the constructor returns. Each table has
 * _id first, then its columns in the order in which its DAO reads them by index.
 */
public class DBCommunicator {

    /**
     * Changing the name makes the helper open a different, new file, and the old file's rows are
     * left behind.
     */
    private static final String DATABASE_NAME = "pakistan.db";
    /**
     * SQLiteOpenHelper calls onCreate only for a new file and onUpgrade only when this number
     * exceeds the stored one, so edits to onCreate alone reach fresh installs only.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Protected so DAO subclasses run their queries on it; it can be used right after the
     * constructor returns because the constructor calls open.
     */
    protected SQLiteDatabase database;
    private final DBHelper dbHelper;

    public DBCommunicator(Context context) {
        dbHelper = new DBHelper(context);
        open();
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on first use, may do disk work, and
     * throws if the file cannot be opened for writing.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here must match the index order in which the consumer DAO reads, so
            // a column inserted mid-list shifts every later read by one. Dates are TEXT, which is
            // why ConsumerDTO keeps them as strings, while REMEMBER_ME and BILLING_DATE are
            // INTEGER, matching the DTO's int fields.
            db.execSQL("CREATE TABLE " + ConsumerColumnEnteries.TABLE_NAME + " ("
                    + ConsumerColumnEnteries._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ConsumerColumnEnteries.CONSUMER_ID + " INTEGER, "
                    + ConsumerColumnEnteries.USER_NAME + " TEXT, "
                    + ConsumerColumnEnteries.PASSWORD + " TEXT, "
                    + ConsumerColumnEnteries.CONTACT_NO + " TEXT, "
                    + ConsumerColumnEnteries.MSN + " TEXT, "
                    + ConsumerColumnEnteries.NAME + " TEXT, "
                    + ConsumerColumnEnteries.REFERENCE_NO + " TEXT, "
                    + ConsumerColumnEnteries.SOWO + " TEXT, "
                    + ConsumerColumnEnteries.TARIFF + " TEXT, "
                    + ConsumerColumnEnteries.BREAKER + " TEXT, "
                    + ConsumerColumnEnteries.ADDRESS + " TEXT, "
                    + ConsumerColumnEnteries.EMAIL + " TEXT, "
                    + ConsumerColumnEnteries.LOAD_TYPE + " TEXT, "
                    + ConsumerColumnEnteries.SIM_NO + " TEXT, "
                    + ConsumerColumnEnteries.METER_TYPE + " TEXT, "
                    + ConsumerColumnEnteries.MF + " TEXT, "
                    + ConsumerColumnEnteries.INSTALLATION_DATE + " TEXT, "
                    + ConsumerColumnEnteries.LAST_LOGIN + " TEXT, "
                    + ConsumerColumnEnteries.REMEMBER_ME + " INTEGER, "
                    + ConsumerColumnEnteries.BILLING_DATE + " INTEGER, "
                    + ConsumerColumnEnteries.IMPLEMENTATION_DATE + " TEXT)");
            db.execSQL("CREATE TABLE " + ConsumptionColumnEntries.TABLE_NAME + " ("
                    + ConsumptionColumnEntries._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ConsumptionColumnEntries.CONSUMER_ID + " INTEGER, "
                    + ConsumptionColumnEntries.KWH + " REAL, "
                    + ConsumptionColumnEntries.KWH_DATETIME + " TEXT, "
                    + ConsumptionColumnEntries.FROM_DATETIME + " TEXT, "
                    + ConsumptionColumnEntries.STATUS + " INTEGER, "
                    + ConsumptionColumnEntries.LAST_UPDATED + " TEXT, "
                    + ConsumptionColumnEntries.BILL_PRICE + " TEXT)");
            db.execSQL("CREATE TABLE " + EventsColumnEnteries.TABLE_NAME + " ("
                    + EventsColumnEnteries._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + EventsColumnEnteries.CONSUMER_ID + " INTEGER, "
                    + EventsColumnEnteries.EVENT_DETAILS + " TEXT, "
                    + EventsColumnEnteries.ARRIVAL_TIME + " TEXT, "
                    + EventsColumnEnteries.LAST_UPDATED + " TEXT)");
            // This table spells its column names out literally, without a columns class, so any
            // code reading it must use these exact names.
            db.execSQL("CREATE TABLE instantaneous (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "consumer_id INTEGER, power REAL, v1 REAL, v2 REAL, v3 REAL, vt REAL, "
                    + "c1 REAL, c2 REAL, c3 REAL, ct REAL, last_updated TEXT, reading_time TEXT)");
        }

        /**
         * Empty; with DATABASE_VERSION at 1 there is no older version for it to be called from.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
