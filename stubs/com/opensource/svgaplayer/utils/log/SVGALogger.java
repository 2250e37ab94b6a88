// Stand-in for SVGAPlayer's SVGALogger: switches the player's log output.
package com.opensource.svgaplayer.utils.log;

import android.util.Log;

public final class SVGALogger {
    private static volatile boolean enabled;

    private SVGALogger() {
    }

    /**
     * Returns nothing here, unlike SVGAPlayer, whose setLogEnabled returns the logger so calls can
     * be chained.
     */
    public static void setLogEnabled(boolean logEnabled) {
        enabled = logEnabled;
    }

    public static void error(String tag, String msg, Throwable error) {
        if (enabled) {
            Log.e(tag, msg, error);
        }
    }
}
