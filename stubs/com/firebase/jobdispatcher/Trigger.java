// Stand-in for the job dispatcher library (com.firebase:firebase-jobdispatcher), which no registry here serves.
package com.firebase.jobdispatcher;

/**
 * When a job may run: a window in seconds from now. The stand-in driver runs every job at once,
 * so the window is accepted and not kept.
 */
public final class Trigger {

    private Trigger() {
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger();
    }
}
