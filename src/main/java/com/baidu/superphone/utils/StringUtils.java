/*
 * Provides two string helpers: an empty check, and a phone-number grouping built on that check.
 */
package com.baidu.superphone.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null or "" is empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 号码显示格式：a number of exactly len digits (11 for a mobile number) is shown in 3-4-4 groups,
     * e.g. "138 0013 8000". Any other number is returned as it is.
     */
    public static String formatNumber(String number, int len) {
        // Lengths below 8 are left alone because the grouping cuts at 3 and 7. For example, len 8
        // with "12345678" gives "123 4567 8".
        if (isEmpty(number) || number.length() != len || len < 8) {
            return number;
        }
        return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
    }
}
