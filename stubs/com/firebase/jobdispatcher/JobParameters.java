// Stand-in for the job dispatcher library (com.firebase:firebase-jobdispatcher), which no registry here serves.
package com.firebase.jobdispatcher;

/**
 * What a running job is told about itself: its tag.
 */
public final class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
