/*
 * Checks DateUtil's conversion between times and offsets counted from the start of the current
 * service day, which begins at START_HOUR_OF_DAY. serviceDay builds the expected calendars on the
 * same rule, so the tests hold whatever the time of day they run.
 */
package jp.co.privivik.busnavi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {
    /** Today's service day starts at START_HOUR_OF_DAY, or yesterday's if it has not begun yet. */
    private static Calendar serviceDay(int addDays, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.HOUR_OF_DAY) < DateUtil.START_HOUR_OF_DAY) {
            c.add(Calendar.DATE, -1);
        }
        c.add(Calendar.DATE, addDays);
        c.set(Calendar.HOUR_OF_DAY, DateUtil.START_HOUR_OF_DAY);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Hours can go past 23: for 25:30 the calendar moves (25 − START_HOUR_OF_DAY) × 60 + 30
        // minutes past the start of the day, which crosses midnight.
        c.add(Calendar.MINUTE, (hour - DateUtil.START_HOUR_OF_DAY) * 60 + minute);
        return c;
    }

    @Test
    public void anHourAfterMidnightBelongsToTheServiceDayBefore() {
        // 01:30 after tomorrow's midnight still lies in today's service day: no day label
        long offset = DateUtil.getTimeOffset(serviceDay(0, 25, 30), false);
        assertEquals(21 * DateUtil.MILLI_IN_HOUR + 30 * 60000L, offset);
        // Turning the offset back gives the same moment.
        assertEquals(serviceDay(0, 25, 30).getTime(), DateUtil.getTimeSince(offset, true));

        // the service day after starts at START_HOUR_OF_DAY: "tomorrow"
        long tomorrow = DateUtil.getTimeOffset(serviceDay(1, DateUtil.START_HOUR_OF_DAY, 0), false);
        assertEquals(DateUtil.MILLI_IN_DAY, tomorrow);
    }

    @Test
    public void firstAndLastBusKeepOnlyTheDay() {
        // With the first/last flag set, 25:10 on the day after tomorrow keeps only its whole days,
        // which is two.
        long offset = DateUtil.getTimeOffset(serviceDay(2, 25, 10).getTime(), true);
        assertEquals(2 * DateUtil.MILLI_IN_DAY, offset);
        // The time comes back as the start of that service day.
        assertEquals(serviceDay(2, DateUtil.START_HOUR_OF_DAY, 0).getTime(), DateUtil.getTimeSince(offset, false));
    }

    @Test
    public void noTimeMeansRightNow() {
        // A null time gives a null offset and a null time back.
        assertNull(DateUtil.getTimeOffset((Date) null, false));
        assertNull(DateUtil.getTimeSince(null, true));
        // The Date constructor counts years from 1900 and months from 0, so 124, 2, 5 is 5 March
        // 2024.
        assertEquals("2024/03/05 07:08", DateUtil.format(new Date(124, 2, 5, 7, 8), DateUtil.FormatType.DateTime));
    }
}
