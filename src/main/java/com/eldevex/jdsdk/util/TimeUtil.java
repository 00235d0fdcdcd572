package com.eldevex.jdsdk.util;

public class TimeUtil {

    /**
     * The current time in seconds, as a String.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
