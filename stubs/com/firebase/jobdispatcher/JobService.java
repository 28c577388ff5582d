// Stand-in for the job dispatcher library (com.firebase:firebase-jobdispatcher), which no registry here serves.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that runs a job. A start by the driver calls onStartJob with the job's tag; when
 * onStartJob returns false the job is done and the service stops.
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!onStartJob(new JobParameters(intent.getStringExtra(GooglePlayDriver.EXTRA_TAG)))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
