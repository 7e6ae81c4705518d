/*
 * Turns a server timestamp of the form yyyy-MM-dd'T'HH:mm:ss into day.month.year for display,
 * dropping the time of day.
 */
package com.qualara.mobilesdk.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Xu ly ve thoi gian trong He thong SDK
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * Convert yyyy-MM-dd'T'HH:mm:ss to dd.MM.yyyy
     */
    public static String formatTransactionTime(String time) {
        DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat displayFormat = new SimpleDateFormat("dd.MM.yyyy");
        String displayTime = "";
        try {
            // parse ignores any text after the seconds, such as a fraction or zone suffix. Input
            // that does not match the pattern gives an empty string.
            Date timeDate = serverFormat.parse(time);
            displayTime = displayFormat.format(timeDate);
        } catch (ParseException e) {
            displayTime = "";
        }
        return displayTime;
    }
}
