// Stand-in for the job dispatcher library (com.firebase:firebase-jobdispatcher), which no registry here serves.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_UNMETERED_NETWORK = 1;

    private Constraint() {
    }
}
