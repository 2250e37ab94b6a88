// Stand-in for the Shumei real-time speech moderation SDK's log thread factory: one daemon thread whose failures go to the logger.
package com.ishumei.smrtasr.internal;

import java.util.concurrent.ThreadFactory;

public class LogThreadFactory implements ThreadFactory {
    private final SmLog log;

    public LogThreadFactory(SmLog log) {
        this.log = log;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "sm-log-thread");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((t, e) -> log.error("log thread failed: " + e));
        return thread;
    }
}
