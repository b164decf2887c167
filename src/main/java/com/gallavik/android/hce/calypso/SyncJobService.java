/*
 * For the job whose id equals SyncScheduler.SYNC_JOB, stores the parameters and the service in
 * static fields and schedules syncing with true. Returning true from onStartJob keeps the job
 * running until jobFinished is called, and true from onStopJob asks for a retry.
 */
package com.gallavik.android.hce.calypso;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class SyncJobService extends JobService {
    public final static int SYNC_JOB_ID = 10;
    public static JobParameters jobParameters;
    public static SyncJobService instance;

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params.getJobId() == SyncScheduler.SYNC_JOB) {
            SyncJobService.jobParameters = params;
            SyncJobService.instance = this;
            SyncScheduler.schedule(getApplicationContext(),true);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

}
