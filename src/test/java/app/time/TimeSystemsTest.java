/*
 * Pins the five day-count clocks against standard times by rendering each as one line, so a single
 * string comparison checks every getter and label for an instant. Instants are built for today in
 * local time, the same local day the counts read. Further tests cover the double-hour boundaries
 * of Chinese time, the change flag setTime returns, and the hex binary pattern.
 */
package app.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class TimeSystemsTest {

	/**
	 * Today at the given local time.
	 */
	private static Date at(int hour, int minute, int second, int millis) {
		// Calendar.getInstance starts at the current date, so only the time of day is set, which
		// is the only part the counts read.
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, millis);
		return c.getTime();
	}

	private static String show(Date date) {
		final DecimalTime decimal = new DecimalTime();
		final DozenalTime dozenal = new DozenalTime();
		final HexTime hex = new HexTime();
		final DegreeTime degree = new DegreeTime();
		final ChineseTime chinese = new ChineseTime();
		decimal.setTime(date);
		dozenal.setTime(date);
		hex.setTime(date);
		degree.setTime(date);
		chinese.setTime(date);
		return StandardTime.format(date)
				+ " dec " + decimal.getHours() + " " + decimal.getMinutes() + " " + decimal.getSeconds() + " " + decimal.getLabel()
				+ " doz " + dozenal.getHours() + " " + dozenal.getMinutes() + " " + dozenal.getLabel()
				+ " hex " + hex.getHours() + " " + hex.getMinutes() + " " + hex.getSeconds() + " " + hex.getLabel()
				+ " deg " + degree.getHours() + " " + degree.getMinutes() + " " + degree.getSeconds() + " " + degree.getLabel()
				+ " chn " + chinese.getHourName() + " " + chinese.getKe() + " " + chinese.getMinute();
	}

	@Test
	public void eachSystemCountsTheLocalDay() {
		// At midnight Chinese time is 子 quarter 4: 子 began 60 minutes earlier at 23:00, and 60 /
		// 15 = 4.
		assertEquals("00:00:00 dec 0 0 0 0:00:00 doz 0 0 0:0000 hex 0 0 0 0:00:00 deg 0 0 0 0\u00b000' chn 子 4 0",
				show(at(0, 0, 0, 0)));
		assertEquals("12:00:00 dec 5 0 0 5:00:00 doz 6 0 6:0000 hex 8 0 0 8:00:00 deg 180 0 0 180\u00b000' chn 午 4 0",
				show(at(12, 0, 0, 0)));
		// 18:45 is three quarters of the day and 19:12 four fifths (0.7249... in dozenal).
		assertEquals("18:45:00 dec 7 81 25 7:81:25 doz 9 7776 9:4600 hex 12 128 0 C:80:00 deg 281 15 0 281\u00b015' chn 酉 7 0",
				show(at(18, 45, 0, 0)));
		// Worked through: of 248832 dozenal parts, 0.8 gives 199065, hour 9 with 12441 left; of
		// 1048576 hex units, 838860 = 0xCCCCC; Chinese (1152 + 60) mod 1440 = 1212, 1212 / 120 =
		// 10 (戌), 1212 mod 120 = 12.
		assertEquals("19:12:00 dec 8 0 0 8:00:00 doz 9 12441 9:7249 hex 12 204 204 C:CC:CC deg 288 0 0 288\u00b000' chn 戌 0 12",
				show(at(19, 12, 0, 0)));
	}

	@Test
	public void theLastSecondOfTheDayDoesNotRollOver() {
		// The last millisecond stays in the day: millisOfDay is at most DAY_MILLIS - 1, so
		// 86399999 × 100000 / 86400000 floors to 99999, and each system shows its top value.
		assertEquals("23:59:59 dec 9 99 99 9:99:99 doz 11 20735 E:EEEE hex 15 255 255 F:FF:FF deg 359 59 59 359\u00b059' chn 子 3 14",
				show(at(23, 59, 59, 999)));
	}

	@Test
	public void chineseDoubleHoursStartAtTheOddHour() {
		final ChineseTime chinese = new ChineseTime();
		// 23:30 is 30 minutes into 子, quarter 2; 0:30 below is 90 minutes in, quarter 6 of the
		// same double hour.
		chinese.setTime(at(23, 30, 0, 0));
		assertEquals("子 2 0", chinese.getHourName() + " " + chinese.getKe() + " " + chinese.getMinute());
		chinese.setTime(at(0, 30, 0, 0));
		assertEquals("子 6 0", chinese.getHourName() + " " + chinese.getKe() + " " + chinese.getMinute());
		chinese.setTime(at(1, 0, 0, 0));
		assertEquals("丑 0 0", chinese.getHourName() + " " + chinese.getKe() + " " + chinese.getMinute());
		// 11:14 is minute 674; (674 + 60) mod 1440 = 734, 734 / 120 = 6 (午), 734 mod 120 = 14, so
		// quarter 0, minute 14.
		chinese.setTime(at(11, 14, 0, 0));
		assertEquals("午 0 14", chinese.getHourName() + " " + chinese.getKe() + " " + chinese.getMinute());
		// Floors to minute 1379; 1379 + 60 = 1439 is the last minute of 亥: quarter 119 / 15 = 7,
		// minute 119 mod 15 = 14.
		chinese.setTime(at(22, 59, 59, 999));
		assertEquals("亥 7 14", chinese.getHourName() + " " + chinese.getKe() + " " + chinese.getMinute());
	}

	@Test
	public void setTimeTellsWhetherTheShownValueChanged() {
		final DecimalTime decimal = new DecimalTime();
		// 10:48 is 0.45 of the day, decimal 45000 exactly, so +863 ms still floors to 45000 and
		// +864 ms reaches 45001.
		assertTrue(decimal.setTime(at(10, 48, 0, 0)));
		// A decimal second is 864 ms.
		assertFalse(decimal.setTime(at(10, 48, 0, 863)));
		assertTrue(decimal.setTime(at(10, 48, 0, 864)));
		final ChineseTime chinese = new ChineseTime();
		assertTrue(chinese.setTime(at(10, 0, 0, 0)));
		// Chinese time counts whole minutes (1440 per day), so up to 59.999 s past 10:00 the count
		// stays at 600.
		assertFalse(chinese.setTime(at(10, 0, 59, 999)));
		assertTrue(chinese.setTime(at(10, 1, 0, 0)));
	}

	@Test
	public void binaryPatternHoldsHoursMinutesAndTheTopOfSeconds() {
		final HexTime hex = new HexTime();
		// Hex 2:40:10 is 3:22:31.319 standard.
		hex.setTime(at(3, 22, 31, 319));
		assertEquals("2:40:10", hex.getLabel());
		assertEquals("0010010000000001", hex.getBinaryPattern());
		hex.setTime(at(23, 59, 59, 999));
		// The last millisecond gives 0xFFFFF; shifted by four that is 0xFFFF, sixteen ones.
		assertEquals("1111111111111111", hex.getBinaryPattern());
	}
}
