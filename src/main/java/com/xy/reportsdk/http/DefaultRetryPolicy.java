/*
 * Gives every request a fixed 10 s timeout, and keeps a per-instance count that allows two
 * retries.
 */
package com.xy.reportsdk.http;

public class DefaultRetryPolicy implements RetryPolicy {

    private static final int DEFAULT_TIMEOUT_MS = 10000;
    private static final int DEFAULT_MAX_RETRIES = 2;
    private int mRetryCount;

    public int getTimeoutMs() {
        return DEFAULT_TIMEOUT_MS;
    }

    @Override
    public void retry(HodoError error) throws HodoError {
        mRetryCount++;
        // Calls one and two return; the third exceeds 2 and rethrows.
        if (mRetryCount > DEFAULT_MAX_RETRIES) {
            throw error;
        }
    }
}
