/*
 * Turns epoch-millisecond times and Dates into display text: fixed patterns through shared
 * formatters, relative "how long ago" labels, and chat timestamps that shorten for today,
 * yesterday and the current year. The day checks go through isToday, which compares calendar year
 * and day of year in the default time zone.
 */
package cn.torsalio.kindergarten.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text for the screens. Times are milliseconds since the epoch.
 */
public class DateUtils {
    public static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Builds a new formatter on each call, so any pattern string works, at the cost of one object
     * per call.
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    /** Minute precision, so two messages in the same minute give the same text; null gives "". */
    public static String formatDate(Date date) {
        return date == null ? "" : FULL_DATE_FORMAT.format(date);
    }

    public static String formatDate(long time) {
        return formatDate(new Date(time));
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDate(long time, SimpleDateFormat format) {
        return format(time, format);
    }

    public static String formatTime(long time, SimpleDateFormat format) {
        return format(time, format);
    }

    /** How long ago: 刚刚, N分钟前, N小时前, 昨天 HH:mm, then the date. */
    public static String formatTime(long time) {
        // A time in the future gives a negative difference and so reads 刚刚.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Whole minutes, rounded down: 150 000 ms ago gives 2分钟前.
            return diff / MINUTE + "分钟前";
        } else if (isToday(time, 0)) {
            return diff / HOUR + "小时前";
        } else if (isToday(time, 1)) {
            return "昨天 " + TIME_FORMAT.format(new Date(time));
        }
        // Two or more calendar days back gets the full minute-precision date.
        return FULL_DATE_FORMAT.format(new Date(time));
    }

    /** Today only the clock time, yesterday 昨天 HH:mm, this year MM-dd HH:mm, else the full date. */
    public static String formatChatTime(Date date) {
        long time = date.getTime();
        if (isToday(time, 0)) {
            return TIME_FORMAT.format(date);
        } else if (isToday(time, 1)) {
            return "昨天 " + TIME_FORMAT.format(date);
        }
        // Reached only for dates before yesterday or after today; the year test then drops the
        // year from dates in the current year.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format(date, "MM-dd HH:mm");
        }
        return FULL_DATE_FORMAT.format(date);
    }

    public static boolean isSameTime(String time1, String time2) {
        return time1 != null && time1.equals(time2);
    }

    public static Date parseDate(long time) {
        return new Date(time);
    }

    /** True when time falls on the day daysAgo days before today. */
    private static boolean isToday(long time, int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls across the year, so on January 1 a daysAgo of 1 gives December 31 of
        // the previous year, which the year check then matches.
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return day.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
