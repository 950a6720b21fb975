package app.time;

import java.util.Date;

/**
 * The local day of a date counted in equal units, rounded down; each time system reads its shown
 * parts from the count.
 */
abstract class DayCount {

    private final long unitsPerDay;
    /**
     * Read directly by the subclasses; always 0 to unitsPerDay - 1, since millisOfDay stays below
     * DAY_MILLIS.
     */
    long value;

    /**
     * Starts at the current time.
     */
    DayCount(long unitsPerDay) {
        this.unitsPerDay = unitsPerDay;
        // value is still 0 here, so the result of this first call is not used.
        setTime(new Date());
    }

    /**
     * Keeps the new time; returns true when the count, and so the value shown, changes.
     */
    public boolean setTime(Date date) {
        // Multiplies before dividing so the count rounds down only once. For example, decimal at
        // 12:00 is 43200000 * 100000 / 86400000 = 50000. The product stays below 86400000 *
        // 1296000, well inside a long.
        final long newValue = StandardTime.millisOfDay(date) * unitsPerDay / StandardTime.DAY_MILLIS;
        final boolean changed = newValue != value;
        value = newValue;
        return changed;
    }
}
