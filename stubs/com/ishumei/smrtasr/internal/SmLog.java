// Stand-in for the Shumei real-time speech moderation SDK's logger: Android log at or above its level, and the debug log file while one is open.
package com.ishumei.smrtasr.internal;

import android.util.Log;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class SmLog {
    public static final SmLog LOG = new SmLog();

    /** Lowest Android log priority written. */
    public volatile int level = Log.INFO;
    /** Writes to the log file in order; null while no file is kept. */
    public volatile ExecutorService executor;

    public void debug(String message) {
        write(Log.DEBUG, message);
    }

    public void error(String message) {
        write(Log.ERROR, message);
    }

    private void write(int priority, final String message) {
        if (priority < level) {
            return;
        }
        Log.println(priority, "Smlog", message);
        ExecutorService fileExecutor = executor;
        final Writer writer = LogFile.writer;
        if (fileExecutor != null && writer != null) {
            final String line = LogFile.dateFormat.format(new Date()) + " " + message + "\n";
            fileExecutor.execute(() -> {
                try {
                    writer.write(line);
                    writer.flush();
                } catch (IOException ignored) {
                }
            });
        }
    }
}
