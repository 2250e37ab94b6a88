package com.bribemex.kisslive.util;

/**
 * Colours as the server sends them.
 */
public class ColorUtils {

    /** An RGB value without alpha (e.g. 16777215 for white) becomes an opaque colour int. */
    public static int parseColorHex(int color) {
        if ((color & 0xFF000000) == 0) {
            return 0xFF000000 | color;
        }
        return color;
    }
}
