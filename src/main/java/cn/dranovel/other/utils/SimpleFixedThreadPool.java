package cn.dranovel.other.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of a fixed number of threads for small background jobs.
 */
public enum SimpleFixedThreadPool {
    getInstance;

    private final ExecutorService executorService =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
