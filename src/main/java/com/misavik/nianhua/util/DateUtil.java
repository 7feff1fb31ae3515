package com.misavik.nianhua.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's times (Unix seconds).
 */
public class DateUtil {

    /**
     * Styles by index: 0 "yyyy-MM-dd HH:mm:ss", 1 "yyyy-MM-dd", 2 "MM-dd HH:mm",
     * 3 "yyyy-MM-dd HH:mm", 4 "yyyy年MM月dd日". Other values use style 0.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "MM-dd HH:mm",
            "yyyy-MM-dd HH:mm",
            "yyyy年MM月dd日"
    };

    private DateUtil() {
    }

    public static String formatTime(long unixSeconds, int style) {
        String pattern = style >= 0 && style < PATTERNS.length ? PATTERNS[style] : PATTERNS[0];
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(unixSeconds * 1000L));
    }
}
