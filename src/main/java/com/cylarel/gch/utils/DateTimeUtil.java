/*
 * Formats and parses dates with SimpleDateFormat in the device's default time zone, and derives
 * today's and tomorrow's dates and whole-year age differences through Calendar.
 */
package com.cylarel.gch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

    public static String format(Date date, String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and must not
        // be shared.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /**
     * 毫秒时间显示为 "yyyy-MM-dd HH:mm"
     */
    public static String convert(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * 不能解析时返回 null
     */
    public static Date parse(String text, String pattern) {
        try {
            // The parser is lenient by default, so "2021-02-30" rolls over to 2 March rather than
            // failing.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * month 从 0 开始，与 DatePickerDialog 一致
     */
    public static Date parse(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets the time fields so the result is midnight, not the current time of day.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    public static String getDateTimeOfNow() {
        return format(new Date(), "yyyy-MM-dd");
    }

    public static String getDateTimeOfTomorrow() {
        Calendar calendar = Calendar.getInstance();
        // add rolls over month and year boundaries: 31 December gives 1 January of the next year.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format(calendar.getTime(), "yyyy-MM-dd");
    }

    /**
     * 相差的整年数(周岁)
     */
    public static int diffentYear(Date from, Date to) {
        Calendar a = Calendar.getInstance();
        a.setTime(from);
        Calendar b = Calendar.getInstance();
        b.setTime(to);
        int years = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        // One year is taken off when the later date's month and day come before the earlier one's.
        // Example: from 1990-06-15 to 2020-06-14 gives 30 - 1 = 29, and to 2020-06-15 gives 30.
        if (b.get(Calendar.MONTH) < a.get(Calendar.MONTH)
                || b.get(Calendar.MONTH) == a.get(Calendar.MONTH) && b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        return years;
    }
}
