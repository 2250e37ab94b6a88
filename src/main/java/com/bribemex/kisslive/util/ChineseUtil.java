package com.bribemex.kisslive.util;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese text, for grouping lists by letter.
 */
public class ChineseUtil {

    /**
     * Section-position codes (GB2312 section * 100 + position) where each initial's run of
     * level-1 characters starts; the last entry ends the level-1 characters.
     */
    private static final int[] BLOCK_STARTS = {
            1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
            3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    /**
     * The initial of each Chinese character (level-1 GB2312 characters); other characters are
     * kept as they are. "中国 China" -> "zg China".
     */
    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(initialOf(text.charAt(i)));
        }
        return sb.toString();
    }

    private static char initialOf(char c) {
        if (c < 0x80) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length < 2) {
            return c;
        }
        int code = ((bytes[0] & 0xFF) - 160) * 100 + ((bytes[1] & 0xFF) - 160);
        if (code < BLOCK_STARTS[0] || code >= BLOCK_STARTS[BLOCK_STARTS.length - 1]) {
            return c;
        }
        for (int i = INITIALS.length - 1; i >= 0; i--) {
            if (code >= BLOCK_STARTS[i]) {
                return INITIALS[i];
            }
        }
        return c;
    }
}
