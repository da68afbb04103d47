package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers.
 */
public class DateUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Today as yyyy-MM-dd, e.g. "2024-03-05".
     */
    public static String getDate() {
        return getDate(System.currentTimeMillis());
    }

    /**
     * The given time in milliseconds as yyyy-MM-dd. A negative time gives "".
     */
    public static String getDate(long timeMillis) {
        if (timeMillis < 0) {
            return "";
        }
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Day of the week with Monday = 1 ... Sunday = 7. LogManager keeps one log file per value, so
     * each file holds one day and is reused a week later.
     */
    public static int getWeek() {
        return getCurrentWeek();
    }

    /**
     * Day of the week with Monday = 1 ... Sunday = 7, the numbering of the ad timing table.
     */
    public static int getCurrentWeek() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday = 1 ... Saturday = 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /**
     * Hour of the day, 0..23.
     */
    public static int getHours() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Milliseconds since the epoch, which is counted in GMT whatever the time zone.
     */
    public static long getSystemCurrentGMTTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getOnDayMillis() {
        return ONE_DAY_MILLIS;
    }

    /**
     * expireTime is a server timestamp in seconds (millisecond values are accepted too). True when
     * it lies in the past. An empty or unreadable value counts as expired.
     */
    public static boolean exceedExpireDate(String expireTime) {
        if (TextUtils.isEmpty(expireTime)) {
            return true;
        }
        long expire;
        try {
            expire = Long.parseLong(expireTime.trim());
        } catch (NumberFormatException e) {
            return true;
        }
        // Anything below 10^11 is read as seconds (10^11 seconds is far in the future).
        if (expire < 100000000000L) {
            expire = expire * 1000L;
        }
        return getSystemCurrentGMTTimeMillis() > expire;
    }
}
