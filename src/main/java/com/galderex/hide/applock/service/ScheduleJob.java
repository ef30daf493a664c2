package com.galderex.hide.applock.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.galderex.hide.utils.Singlton;

/**
 * Scheduled by AppLockUtils.scheduleJob: starts the lock service again when the job runs.
 */
public class ScheduleJob extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Singlton.getInstance().startNotificationService(getApplicationContext());
        // The service is started at once, so no work is left running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
