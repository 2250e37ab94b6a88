package com.bribemex.kisslive.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background executors: one thread for work that must run in order, a small pool for
 * short independent tasks.
 */
public class ThreadManager {

    private static ExecutorService singlePool;
    private static ExecutorService shortPool;

    public static synchronized ExecutorService getSinglePool() {
        if (singlePool == null) {
            singlePool = Executors.newSingleThreadExecutor();
        }
        return singlePool;
    }

    public static synchronized ExecutorService getShortPool() {
        if (shortPool == null) {
            shortPool = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        return shortPool;
    }
}
