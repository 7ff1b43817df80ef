/*
 * Stores each event as a row holding its JSON details and the insert time. The sync uses two calls
 * as a pair: getEvents reads every queued row by id, and deleteEvents drops just those ids after a
 * send. Every call goes through SdkDatabase's writable connection.
 */
package com.moengage.core.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.moe.pushlibrary.EventProperties;
import com.moe.pushlibrary.models.Event;
import com.moengage.core.SdkDatabase;
import com.moengage.core.Utils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps tracked events in the SDK's database until the sync sends them.
 */
public class EventManager {
    private static EventManager instance;

    private final Context context;

    private EventManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager(context);
        }
        return instance;
    }

    public void addEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("details", event.details);
        values.put("time", Utils.getCurrentTime());
        database().insert(SdkDatabase.TABLE_EVENTS, null, values);
    }

    public void addEvent(String name, EventProperties properties) {
        addEvent(new Event(name, properties.build()));
    }

    /**
     * The stored events' details by row id, oldest first.
     */
    public Map<Long, String> getEvents() {
        // A LinkedHashMap keeps the cursor's order, ascending _id and so insertion order, for when
        // the sync iterates the values.
        Map<Long, String> events = new LinkedHashMap<>();
        try (Cursor cursor = database().query(SdkDatabase.TABLE_EVENTS, new String[]{"_id", "details"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                events.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return events;
    }

    public void deleteEvents(Collection<Long> ids) {
        // One delete per id: three sent events make three statements, each matching a single row
        // by its id. An id that is already gone matches nothing.
        for (Long id : ids) {
            database().delete(SdkDatabase.TABLE_EVENTS, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    private SQLiteDatabase database() {
        return SdkDatabase.getInstance(context).getWritableDatabase();
    }
}
