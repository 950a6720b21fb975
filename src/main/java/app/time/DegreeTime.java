package app.time;

/**
 * Degree time: the day is 360 degrees of 60 arc minutes of 60 arc seconds.
 */
public class DegreeTime extends DayCount {

    public DegreeTime() {
        // 1296000 units a day, so one arc second is about 66.7 ms.
        super(360 * 60 * 60);
    }

    /**
     * The degrees, 0 to 359.
     */
    public int getHours() {
        // Fifteen degrees make one standard hour, so 12:00 is 180°.
        return (int) (value / 3600);
    }

    /**
     * The arc minutes, 0 to 59.
     */
    public int getMinutes() {
        return (int) (value / 60 % 60);
    }

    /**
     * The arc seconds, 0 to 59.
     */
    public int getSeconds() {
        return (int) (value % 60);
    }

    /**
     * The degrees and arc minutes, e.g. 344°44'; the arc seconds show on the dial alone.
     */
    public String getLabel() {
        return String.format("%d\u00b0%02d'", getHours(), getMinutes());
    }
}
