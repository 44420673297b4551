/*
 * Formats instants as year-month-day hour:minute:second on a 24-hour clock in the default locale
 * and time zone, building a new formatter on every call.
 */
package com.welrozo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getCurrentTimeStamp(long currentTimeMs) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(new Date(currentTimeMs));
    }

    public static String getCurrentTimeStamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(new Date());
    }
}
