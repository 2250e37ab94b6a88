// Stand-in for the Shumei real-time speech moderation SDK's log file: its writer and the time stamp format.
package com.ishumei.smrtasr.internal;

import java.io.Writer;
import java.text.SimpleDateFormat;

public class LogFile {
    public static volatile SimpleDateFormat dateFormat;
    public static volatile Writer writer;
}
