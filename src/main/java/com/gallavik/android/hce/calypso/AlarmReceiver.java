/*
 * Reacts to an alarm broadcast by reading the "id_alarm" extra. Only a value of 1 asks
 * SyncScheduler to schedule with true, and any exception is logged through D.x rather than thrown.
 */
package com.gallavik.android.hce.calypso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gallavik.toolbox.spirtechmodule.utils.D;

public class AlarmReceiver extends BroadcastReceiver {
    public final static int ALARM_ID_VALUE = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            // A missing key yields 0, which schedules nothing.
            int alarmId = extras.getInt("id_alarm");

            if (alarmId == 1) {
                SyncScheduler.schedule(context, true);
            }

        } catch (Exception e) {
            D.x("onReceive", AlarmReceiver.class, e);
        }
    }
}
