package app.time;

/**
 * Decimal time: the day has 10 hours of 100 minutes of 100 seconds.
 */
public class DecimalTime extends DayCount {

    public DecimalTime() {
        // One unit is a decimal second, 864 ms, so the count runs 0 to 99999.
        super(100000);
    }

    public int getHours() {
        return (int) (value / 10000);
    }

    public int getMinutes() {
        return (int) (value / 100 % 100);
    }

    public int getSeconds() {
        return (int) (value % 100);
    }

    public String getLabel() {
        return String.format("%d:%02d:%02d", getHours(), getMinutes(), getSeconds());
    }
}
