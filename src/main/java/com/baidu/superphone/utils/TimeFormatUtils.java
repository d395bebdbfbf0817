/*
 * Turns a timestamp into a day label relative to a supplied now. It compares calendar days rather
 * than 24-hour spans, then falls back to a date pattern.
 */
package com.baidu.superphone.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.baidu.superphone.R;

import java.util.Calendar;

/**
 * Day-level labels for record lists. The history list compares these labels to find where a new
 * day starts, so they never hold the time of day.
 */
public class TimeFormatUtils {

    /**
     * "今天" or "昨天" relative to now, else the date, with the year only when it is not now's
     * year.
     */
    public static String formatTime(Context context, long time, long now) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        // Takes now from the caller, so every label in a list is measured against the same
        // instant.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        if (isSameDay(day, today)) {
            return context.getString(R.string.time_today);
        }
        // Moves today back one day and reuses it for the yesterday test; Calendar rolls the month
        // and year, so 1 March becomes the last day of February.
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(day, today)) {
            return context.getString(R.string.time_yesterday);
        }
        String pattern = day.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "M月d日" : "yyyy年M月d日";
        return DateFormat.format(pattern, time).toString();
    }

    /**
     * Year plus day-of-year identifies a calendar day in the default time zone; for example, 31
     * December and 1 January differ in both fields.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
