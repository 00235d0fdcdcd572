/*
 * Formats and parses HTTP date headers; parseDate's 0 lets callers treat a missing date like an
 * unreadable one.
 */
package com.xy.reportsdk.http.responsebean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP dates (RFC 1123, GMT).
 */
public class DateUtils {

    /**
     * A new formatter per call, because SimpleDateFormat keeps mutable state and must not be
     * shared across threads; Locale.US keeps day and month names English on any device.
     */
    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static String formatDate(Date date) {
        return newFormat().format(date);
    }

    /**
     * Milliseconds since the epoch, 0 for a missing or unreadable date.
     */
    public static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        try {
            return newFormat().parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
