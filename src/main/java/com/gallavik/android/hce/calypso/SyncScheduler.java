/*
 * Drives the daily synchronization through three paths of schedule. Without now, it sets the
 * alarm. With now outside a running job, it queues the sync job. With now while SyncJobService
 * holds job parameters, it synchronizes and then calls finishJob. finishJob records the success
 * time, ends the job and sets the next alarm, so each run leads to the next.
 */
package com.gallavik.android.hce.calypso;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.surpass.api.ApiListener;
import com.gallavik.surpass.api.HCEManager;
import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;

import org.json.JSONObject;

/**
 * Plans the daily synchronization: an alarm a day after the last successful one, which schedules
 * job 1, which synchronizes.
 */
public class SyncScheduler {
    public static final String LAST_SUCCESSFUL_SYNC = "lastSuccessfulSync";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86 400 000.
     */
    public static final long SYNC_INTERVAL_MS = 24L * 60 * 60 * 1000;
    public static final int SYNC_JOB = 1;

    public static void schedule(Context context, boolean now) {
        final Context appContext = context.getApplicationContext();
        if (now && SyncJobService.jobParameters != null) {
            // If the device is not enrolled or auto-updates are off, the job ends as a failure
            // without synchronizing.
            if (HCEManager.getInstance().isEnrolled(appContext) && MessageUtils.Settings.load(appContext).autoupdatesEnabled) {
                HCEManager.getInstance().synchronize(appContext, new ApiListener() {
                    @Override
                    public void notifyAnswer(int result, int code, JSONObject data) {
                        finishJob(appContext, result == 0);
                    }
                });
            } else {
                finishJob(appContext, false);
            }
        } else if (now) {
            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling the same job id again replaces a pending job rather than adding a second
            // one.
            jobScheduler.schedule(new JobInfo.Builder(SYNC_JOB, new ComponentName(appContext, SyncJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build());
        } else {
            // If this time is already past, AlarmManager fires the alarm at once.
            long at = sPrefs.getInstance(appContext).getPrefLong(LAST_SUCCESSFUL_SYNC) + SYNC_INTERVAL_MS;
            Intent intent = new Intent(appContext, AlarmReceiver.class).putExtra("id_alarm", 1);
            // The fixed request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent each
            // time, so a new alarm replaces the previous one.
            PendingIntent operation = PendingIntent.getBroadcast(appContext, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, operation);
        }
    }

    /**
     * Ends the running job and plans the next alarm.
     */
    private static void finishJob(Context context, boolean success) {
        if (success)
            sPrefs.getInstance(context).putPrefLong(LAST_SUCCESSFUL_SYNC, System.currentTimeMillis());
        SyncJobService service = SyncJobService.instance;
        JobParameters parameters = SyncJobService.jobParameters;
        // The static fields are cleared before jobFinished, so a later schedule(true) queues a new
        // job instead of reusing the ended one.
        SyncJobService.instance = null;
        SyncJobService.jobParameters = null;
        if (service != null)
            service.jobFinished(parameters, false);
        schedule(context, false);
    }
}
