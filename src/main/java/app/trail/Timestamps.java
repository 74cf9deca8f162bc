package app.trail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO-8601 timestamps in UTC, such as 2024-03-01T12:30:05.250Z.
 */
final class Timestamps {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own.
     */
    private static final ThreadLocal<DateFormat> isoFormat = new SuppliedThreadLocal<>(() -> {
        var format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    });

    private Timestamps() {
    }

    static String format(long millis) {
        return isoFormat.get().format(new Date(millis));
    }
}
