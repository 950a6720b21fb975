package app.time;

/**
 * Dozenal time: the day has 12 hours, each split into four dozenal places (12^4 parts).
 */
public class DozenalTime extends DayCount {

    /**
     * 20736 parts an hour, so the day count runs 0 to 248831.
     */
    private static final int PARTS_PER_HOUR = 12 * 12 * 12 * 12;
    /**
     * Dozenal digits as on the dial, with X and E for ten and eleven.
     */
    private static final String DIGITS = "0123456789XE";

    public DozenalTime() {
        super(12L * PARTS_PER_HOUR);
    }

    public int getHours() {
        return (int) (value / PARTS_PER_HOUR);
    }

    /**
     * The four dozenal places below the hour, 0 to 20735.
     */
    public int getMinutes() {
        return (int) (value % PARTS_PER_HOUR);
    }

    /**
     * The hour digit, then the four places below it, for example 6:0000 at noon.
     */
    public String getLabel() {
        final StringBuilder b = new StringBuilder();
        // Four passes, lowest place first. Each digit goes to the front, so the label reads
        // highest first and keeps its leading zeros.
        for (int n = getMinutes(), i = 0; i < 4; i++, n /= 12) {
            b.insert(0, DIGITS.charAt(n % 12));
        }
        // getHours is 0 to 11, so one digit always suffices.
        return b.insert(0, DIGITS.charAt(getHours()) + ":").toString();
    }
}
