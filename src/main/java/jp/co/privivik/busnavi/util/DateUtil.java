package jp.co.privivik.busnavi.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the bus service. A service day starts at START_HOUR_OF_DAY: earlier hours belong to the
 * day before. Favourites keep their time as an offset from the start of the service day they were
 * saved on, so that they can be run again on any later day.
 */
public class DateUtil {
    public static final int START_HOUR_OF_DAY = 4;
    public static final long MILLI_IN_HOUR = 60 * 60 * 1000L;
    public static final long MILLI_IN_DAY = 24 * MILLI_IN_HOUR;

    public enum FormatType {
        Time("HH:mm"),
        Hour("HH"),
        Minute("mm"),
        Date("yyyy/MM/dd"),
        DateTime("yyyy/MM/dd HH:mm"),
        MonthDay("M/d"),
        DateTimeExcludingYear("MM/dd HH:mm");

        private final String pattern;

        FormatType(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String format(Date date, FormatType type) {
        return date == null ? "" : new SimpleDateFormat(type.pattern, Locale.JAPAN).format(date);
    }

    public static String format(Calendar calendar, FormatType type) {
        return calendar == null ? "" : format(calendar.getTime(), type);
    }

    public static Calendar nowCalendar() {
        return Calendar.getInstance();
    }

    /**
     * A null date gives now.
     */
    public static Calendar toCalendar(Date date) {
        Calendar calendar = nowCalendar();
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    public static Calendar toCalendar(long timeInMillis) {
        Calendar calendar = nowCalendar();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * Today at 00:00.
     */
    public static Calendar getNowStartTime() {
        Calendar calendar = nowCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Today at the given hour and minute.
     */
    public static Calendar getPickedTime(int hour, int minute) {
        Calendar calendar = getNowStartTime();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    /**
     * True when the time lies before START_HOUR_OF_DAY, so that it belongs to the service day of
     * the calendar day before.
     */
    public static boolean last4minute(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) < START_HOUR_OF_DAY;
    }

    /**
     * Rounds up to a whole 5 minutes, e.g. 8:31:10 gives 8:35:00 and 8:35:00 stays.
     */
    public static long ceilBy5min(long timeInMillis) {
        long unit = 5 * 60 * 1000L;
        return (timeInMillis + unit - 1) / unit * unit;
    }

    /**
     * Compares the calendar days of two times: negative, zero or positive as the first day is
     * before, the same as or after the second.
     */
    public static int compareDay(long time1, long time2) {
        Calendar c1 = toCalendar(time1);
        Calendar c2 = toCalendar(time2);
        return Integer.compare(c1.get(Calendar.YEAR) * 10000 + c1.get(Calendar.DAY_OF_YEAR),
                c2.get(Calendar.YEAR) * 10000 + c2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * The start of the service day that the time lies in.
     */
    static Calendar serviceDayStart(Calendar time) {
        Calendar start = (Calendar) time.clone();
        if (last4minute(start)) {
            start.add(Calendar.DATE, -1);
        }
        start.set(Calendar.HOUR_OF_DAY, START_HOUR_OF_DAY);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /**
     * The time as an offset from the start of today's service day; null for no time (right now).
     * For a first or last bus search only the day counts, so the offset is whole days.
     */
    public static Long getTimeOffset(Date time, boolean isFirstLast) {
        return time == null ? null : getTimeOffset(toCalendar(time), isFirstLast);
    }

    public static Long getTimeOffset(Calendar time, boolean isFirstLast) {
        if (time == null) {
            return null;
        }
        Calendar base = serviceDayStart(nowCalendar());
        Calendar day = serviceDayStart(time);
        long days = Math.round((day.getTimeInMillis() - base.getTimeInMillis()) / (double) MILLI_IN_DAY);
        long inDay = isFirstLast ? 0 : time.getTimeInMillis() - day.getTimeInMillis();
        return days * MILLI_IN_DAY + inDay;
    }

    /**
     * The time that an offset of getTimeOffset stands for, counted from the start of today's service
     * day; null for no offset (right now). The day and the time of day come from the offset alone,
     * whether the search is by departure or not.
     */
    public static Date getTimeSince(Long offset, boolean isDeparture) {
        if (offset == null) {
            return null;
        }
        Calendar time = serviceDayStart(nowCalendar());
        time.add(Calendar.DATE, (int) Math.floorDiv(offset, MILLI_IN_DAY));
        time.add(Calendar.MILLISECOND, (int) Math.floorMod(offset, MILLI_IN_DAY));
        return time.getTime();
    }
}
