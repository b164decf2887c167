/*
 * On any received broadcast, stores the current time as "lastSuccessfulSync" and then schedules
 * through SyncScheduler with false, so the timestamp is already written when scheduling starts.
 */
package com.gallavik.android.hce.calypso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        sPrefs prefs = sPrefs.getInstance(context.getApplicationContext());
        prefs.putPrefLong("lastSuccessfulSync", System.currentTimeMillis());

        SyncScheduler.schedule(context, false);
    }

}
