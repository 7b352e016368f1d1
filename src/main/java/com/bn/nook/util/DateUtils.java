/*
 * Static helpers that count days by ceiling division and build date text from a SimpleDateFormat
 * pattern assembled on each call.
 */
package com.bn.nook.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Day counts and date texts.
 */
public final class DateUtils {

    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    private DateUtils() {
    }

    /**
     * The number of days a span of time reaches into: any part of a day counts as a day, so one
     * millisecond gives 1 and a day and an hour give 2. A span of zero or less gives zero or less
     * (whole days gone, rounded towards zero).
     */
    public static int getDayCount(long millis) {
        // Positive spans round up by adding one day less one millisecond before dividing:
        // 90,000,000 ms (25 hours) gives 176,399,999 / 86,400,000 = 2. Other spans divide
        // directly, so -90,000,000 gives -1.
        return (int) (millis > 0 ? (millis + MILLIS_PER_DAY - 1) / MILLIS_PER_DAY : millis / MILLIS_PER_DAY);
    }

    /**
     * The date of the given time in the default locale, such as "March 5, 2012", with the weekday
     * in front ("Monday, March 5, 2012"), the time of day after it ("March 5, 2012 4:05 PM"), or
     * the month and weekday abbreviated ("Mar 5, 2012") when asked.
     */
    public static String getFormattedDateString(long millis, boolean withWeekday, boolean withTime,
            boolean abbreviated) {
        StringBuilder pattern = new StringBuilder();
        if (withWeekday) {
            pattern.append(abbreviated ? "EEE, " : "EEEE, ");
        }
        pattern.append(abbreviated ? "MMM d, yyyy" : "MMMM d, yyyy");
        if (withTime) {
            pattern.append(" h:mm a");
        }
        // A new SimpleDateFormat on each call means no instance is shared across threads, as the
        // class is not thread-safe; it formats in the default time zone.
        return new SimpleDateFormat(pattern.toString()).format(new Date(millis));
    }
}
