/*
 * Opens one SQLite file, sdk.db, at schema version 1. On first open it creates two tables: the
 * attribute cache, keyed by name, and the event queue, keyed by an autoincrement id.
 */
package com.moengage.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database: the attribute cache and the events waiting to be sent.
 */
public class SdkDatabase extends SQLiteOpenHelper {
    public static final String TABLE_ATTRIBUTES = "attribute_cache";
    public static final String TABLE_EVENTS = "events";

    private static SdkDatabase instance;

    private SdkDatabase(Context context) {
        super(context.getApplicationContext(), "sdk.db", null, 1);
    }

    public static synchronized SdkDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SdkDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ATTRIBUTES
                + " (name TEXT PRIMARY KEY, value TEXT, type TEXT, timestamp INTEGER)");
        // AUTOINCREMENT keeps ids rising and never reuses one, so ordering by _id gives insertion
        // order, which EventManager.getEvents relies on.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, details TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
