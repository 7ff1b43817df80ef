/*
 * Entry point for the app: a process-wide singleton over the application context that records a
 * location as an event through EventManager, plus a static foreground check.
 */
package com.moe.pushlibrary;

import android.app.ActivityManager;
import android.content.Context;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.events.EventManager;

public class MoEHelper {
    private static MoEHelper instance;

    private final Context context;

    private MoEHelper(Context context) {
        // Keeping the application context stops the singleton from holding on to a passed-in
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper(context);
        }
        return instance;
    }

    /**
     * "foreground" while this process is shown to the user, else "background".
     */
    public static String getAppState() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // A lower importance means more visible, so anything up to IMPORTANCE_FOREGROUND counts as
        // foreground.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ? "foreground" : "background";
    }

    public void trackEvent(String name, GeoLocation location) {
        EventManager.getInstance(context).addEvent(name, new EventProperties().addProperty("location", location));
    }
}
