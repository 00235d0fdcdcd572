/*
 * Checked exception for request failures, optionally wrapping the underlying cause.
 */
package com.xy.reportsdk.http;

public class HodoError extends Exception {

    public HodoError() {
    }

    public HodoError(Throwable cause) {
        super(cause);
    }
}
