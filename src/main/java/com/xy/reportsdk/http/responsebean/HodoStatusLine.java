package com.xy.reportsdk.http.responsebean;

/**
 * Holds only the numeric status code; it is immutable once built.
 */
public class HodoStatusLine {

    private final int statesCode;

    public HodoStatusLine(int statesCode) {
        this.statesCode = statesCode;
    }

    public int getStatesCode() {
        return this.statesCode;
    }


}
