/*
 * Keeps one row per attribute name in the SDK database's attribute table, and mirrors the unique
 * id into shared preferences. Reads return the stored row as an AttributeData, or null. Writes
 * replace any row with the same name, because name is the table's primary key. clearData empties
 * both stores. A process-wide singleton holds the application context, and every call reaches the
 * database through SdkDatabase.
 */
package com.moengage.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.moengage.core.model.AttributeData;

/**
 * The attribute cache: the last tracked form of each attribute, by name.
 */
public class AttributeStorage {
    private static AttributeStorage instance;

    private final Context context;

    private AttributeStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AttributeStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AttributeStorage(context);
        }
        return instance;
    }

    public AttributeData getSavedAttribute(String name) {
        try (Cursor cursor = SdkDatabase.getInstance(context).getReadableDatabase().query(
                SdkDatabase.TABLE_ATTRIBUTES, new String[]{"name", "value", "type", "timestamp"},
                "name = ?", new String[]{name}, null, null, null)) {
            // No row for the name gives null, so a caller sees an attribute that was never saved
            // as null rather than as an empty value.
            if (!cursor.moveToFirst()) return null;
            return new AttributeData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getLong(3));
        }
    }

    public void saveAttribute(AttributeData attribute) {
        ContentValues values = new ContentValues();
        values.put("name", attribute.getName());
        values.put("value", attribute.getValue());
        values.put("type", attribute.getType());
        values.put("timestamp", attribute.getTimestamp());
        // With name as the primary key, CONFLICT_REPLACE means saving "email" twice leaves one row
        // holding the second value and timestamp.
        SdkDatabase.getInstance(context).getWritableDatabase().insertWithOnConflict(
                SdkDatabase.TABLE_ATTRIBUTES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Caches the unique id and keeps it in the SDK's shared preferences, where
     * Utils.getStoredUniqueId reads it.
     */
    public void saveUniqueAttribute(AttributeData attribute) {
        saveAttribute(attribute);
        Utils.getSharedPreferences(context).edit().putString(Utils.PREF_UNIQUE_ID, attribute.getValue()).apply();
    }

    /**
     * Forgets the user: the attribute cache and the stored unique id.
     */
    public void clearData() {
        SdkDatabase.getInstance(context).getWritableDatabase().delete(SdkDatabase.TABLE_ATTRIBUTES, null, null);
        Utils.getSharedPreferences(context).edit().remove(Utils.PREF_UNIQUE_ID).apply();
    }
}
