package app.time;

/**
 * Traditional Chinese time: twelve double hours named by the earthly branches, 子 from 23:00 to
 * 01:00, each split into eight quarters (刻) of 15 minutes.
 */
public class ChineseTime extends DayCount {

    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";

    public ChineseTime() {
        // One unit per minute, so seconds never change the count.
        super(24 * 60);
    }

    /**
     * Minutes since the start of the double hour 子, at 23:00 of the day before.
     */
    private int sinceZi() {
        // Adding 60 moves the start to 23:00. For example, 23:30 is count 1410, and (1410 + 60) %
        // 1440 = 30, which is 子, quarter 2.
        return (int) ((value + 60) % (24 * 60));
    }

    /**
     * The earthly branch of the double hour.
     */
    public String getHourName() {
        // The shifted count is below 1440, so the index is 0 to 11.
        return String.valueOf(BRANCHES.charAt(sinceZi() / 120));
    }

    /**
     * The quarter within the double hour, 0 to 7.
     */
    public int getKe() {
        return sinceZi() % 120 / 15;
    }

    /**
     * The minute within the quarter, 0 to 14.
     */
    public int getMinute() {
        return sinceZi() % 15;
    }
}
