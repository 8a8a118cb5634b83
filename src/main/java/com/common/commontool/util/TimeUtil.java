/*
 * Turns durations into clock strings and a "yyyy-MM-dd" birth date into an age string.
 * millisecondToTimeFormat cuts the value to whole seconds and hands it to secondToTimeFormat. No
 * method keeps state.
 */
package com.common.commontool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time formatting helpers.
 */
public class TimeUtil {

    /**
     * Formats milliseconds as "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String millisecondToTimeFormat(int millisecond) {
        // Integer division drops the remainder, so 1999 ms shows as "00:01".
        return secondToTimeFormat(millisecond / 1000);
    }

    /**
     * Formats seconds as "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String secondToTimeFormat(long second) {
        // Example: 3725 s gives hour 1, minute 125 / 60 = 2 and sec 5, so "01:02:05", while 125 s
        // gives "02:05". Hours are not capped, so 100 hours prints "100:00:00".
        long hour = second / 3600;
        long minute = second % 3600 / 60;
        long sec = second % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, sec);
        }
        return String.format(Locale.US, "%02d:%02d", minute, sec);
    }

    /**
     * Returns the age in full years of someone born on the given date ("yyyy-MM-dd"),
     * or "0" when the date cannot be read or lies in the future.
     */
    public static String getAgeFromBirthTime(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
        } catch (ParseException e) {
            return "0";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // MONTH is zero-based on both sides, so comparing the two values directly still works. A
        // birthday later in the year than today lowers the year difference by one.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(Math.max(age, 0));
    }
}
