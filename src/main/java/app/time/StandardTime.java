package app.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Standard 24-hour time of the local day; the other time systems divide the same day.
 */
public class StandardTime {

    static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Formats the date's local time as HH:mm:ss.
     */
    public static String format(Date date) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("HH:mm:ss").format(date);
    }

    /**
     * Milliseconds since local midnight, 0 to DAY_MILLIS - 1.
     */
    static long millisOfDay(Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Built from the calendar's local fields, so the default time zone and its daylight saving
        // apply.
        return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000
                + c.get(Calendar.MILLISECOND);
    }
}
