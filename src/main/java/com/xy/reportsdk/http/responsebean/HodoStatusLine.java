/*
 * Immutable holder for one HTTP status code, read through getStatusCode.
 */
package com.xy.reportsdk.http.responsebean;

public class HodoStatusLine {

    private final int statusCode;

    public HodoStatusLine(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }


}
