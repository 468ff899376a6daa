/*
 * Date helpers for the form: formatting in fixed patterns, and reading or building single calendar
 * fields, all in the device's default locale and time zone.
 */
package co.quarevio.imc.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formatting and field access for dates shown in the form. Months are zero-based, as in
 * DatePickerDialog.
 */
public class DateTimeUtils {

    public static final String DATE_FORMAT = "MM/dd/yyyy";
    public static final String TIME_FORMAT = "HH:mm";

    public static String formatDate(Date date) {
        return formatDate(date, DATE_FORMAT);
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter on each call; the pattern letters follow SimpleDateFormat, e.g. "HH" is
        // the hour from 00 to 23.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatTime(Date date) {
        return formatDate(date, TIME_FORMAT);
    }

    private static int getField(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static int getYear(Date date) {
        return getField(date, Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        // Zero-based: January gives 0 and December 11.
        return getField(date, Calendar.MONTH);
    }

    public static int getDay(Date date) {
        return getField(date, Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date date) {
        // 24-hour clock, from 0 to 23.
        return getField(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return getField(date, Calendar.MINUTE);
    }

    /**
     * Midnight of the given day.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Resets every field, so hour, minute, second and millisecond are zero rather than the
        // current time of day.
        calendar.clear();
        // month is zero-based here as well, e.g. 0 for January.
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Today at the given time.
     */
    public static Date getDate(int hour, int minute) {
        // Starts from now, so the date part is today's; seconds and milliseconds are zeroed below
        // so two calls with the same time give equal dates.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
