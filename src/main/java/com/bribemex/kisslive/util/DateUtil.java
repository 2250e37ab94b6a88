package com.bribemex.kisslive.util;

import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;

import java.util.Locale;

/**
 * Date and duration texts.
 */
public class DateUtil {

    public static String formatTime(long millis, String pattern) {
        return TimeUtil.getDateTimeString(millis, pattern);
    }

    /** Playback position in ms as "mm:ss", e.g. 83000 -> "01:23". */
    public static String getBGMTime(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A remaining time in ms as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String stringForTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }
}
