// Stand-in for the job dispatcher library (com.firebase:firebase-jobdispatcher), which no registry here serves.
package com.firebase.jobdispatcher;

/**
 * A job: the service that runs it and its tag. Constraints, lifetime, replacement and the window
 * are accepted by the builder; the stand-in driver runs every job at once.
 */
public final class Job {
    private final String tag;
    private final Class<? extends JobService> service;

    private Job(String tag, Class<? extends JobService> service) {
        this.tag = tag;
        this.service = service;
    }

    public String getTag() {
        return tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public static final class Builder {
        private String tag;
        private Class<? extends JobService> service;

        Builder() {
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Job build() {
            if (tag == null || service == null) {
                throw new IllegalStateException("A job needs a tag and a service");
            }
            return new Job(tag, service);
        }
    }
}
