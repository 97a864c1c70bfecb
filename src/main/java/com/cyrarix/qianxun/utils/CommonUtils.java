/*
 * Small helpers for random ids, email format checks and calendar-day differences in the device's
 * default time zone.
 */
package com.cyrarix.qianxun.utils;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class CommonUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Requires a local part, an @, a domain with at least one dot, and a final label of two or
     * more letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isEmail(String email) {
        // A null argument throws NullPointerException.
        return EMAIL.matcher(email).matches();
    }

    /**
     * 从 start 的日期到 end 的日期相差的整天数，end 较早时为负数；一天中的时刻不计
     */
    public static long calcDays(Date start, Date end) {
        return localDay(end) - localDay(start);
    }

    private static long localDay(Date date) {
        long millis = date.getTime();
        // Adds the default zone's offset at that instant, daylight saving included, then floorDiv
        // counts whole local days; floor keeps instants before 1970 on the right day. Example in
        // UTC+8: 23:30 and 00:30 the next day get consecutive day numbers, so calcDays between
        // them is 1.
        return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), DAY_MILLIS);
    }
}
