package com.moengage.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm that refreshes the location and the fences on devices without JobScheduler.
 */
public class CampaignSyncAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, so this call must return quickly.
        GeofenceManager.getInstance(context.getApplicationContext()).refreshLocation();
    }
}
