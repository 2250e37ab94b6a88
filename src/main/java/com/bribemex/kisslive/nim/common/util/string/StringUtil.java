/*
 * Formats a fraction as a whole percent, truncating: 0.257 gives "25%".
 */
package com.bribemex.kisslive.nim.common.util.string;

public class StringUtil {

    /**
     * 0.25 gives "25%".
     */
    public static String getPercentString(float percent) {
        return (int) (percent * 100) + "%";
    }
}
