package com.om.mxs.client;

import com.om.mxs.client.exec.ExecutorsUtils;

/**
 * Runs the background jobs of the streams (the asynchronous read jobs) on the client's daemon threads.
 */
class ExecutorHelper {

    private ExecutorHelper() {
    }

    /** Starts the job at once on a daemon thread of the shared pool. */
    static void executeNow(Runnable job) {
        ExecutorsUtils.executeNowOnDaemon(job);
    }
}
