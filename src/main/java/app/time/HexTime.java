package app.time;

/**
 * Hexadecimal time: the day has 16 hours of 256 minutes, each minute 256 seconds.
 */
public class HexTime extends DayCount {

    public HexTime() {
        // 1048576 units a day, so hours, minutes and seconds are 4, 8 and 8 bits of the count.
        super(16 * 256 * 256);
    }

    public int getHours() {
        return (int) (value >> 16);
    }

    public int getMinutes() {
        return (int) (value >> 8 & 0xFF);
    }

    public int getSeconds() {
        return (int) (value & 0xFF);
    }

    public String getLabel() {
        return String.format("%X:%02X:%02X", getHours(), getMinutes(), getSeconds());
    }

    /**
     * The day's 16-bit value (hours, minutes, then the top four bits of seconds) as 16 characters
     * '0' or '1', the most significant first.
     */
    public String getBinaryPattern() {
        // Bit 16 keeps the leading zeros, and the added 1 is cut off below. For example, 0x24010
        // >> 4 = 0x2401 gives 0010010000000001.
        final String bits = Long.toBinaryString(value >> 4 | 0x10000);
        return bits.substring(1);
    }
}
