package com.xy.reportsdk.http;

public interface RetryPolicy {

    /**
     * Returns when another try is allowed, otherwise rethrows the error.
     */
    void retry(HodoError error) throws HodoError;
}
