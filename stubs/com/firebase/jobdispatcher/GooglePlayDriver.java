// Stand-in for the job dispatcher library (com.firebase:firebase-jobdispatcher), which no registry here serves.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the scheduler of Google Play services: a job's window opens at once here, so
 * scheduling starts the job's service, which runs the job under its tag.
 */
public class GooglePlayDriver {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    boolean schedule(Job job) {
        Intent intent = new Intent(context, job.getService()).putExtra(EXTRA_TAG, job.getTag());
        return context.startService(intent) != null;
    }
}
