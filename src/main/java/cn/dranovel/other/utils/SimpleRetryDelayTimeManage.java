package cn.dranovel.other.utils;

/**
 * Counts the failures of a request that is retried, and gives the delay before the next try.
 */
public class SimpleRetryDelayTimeManage {

    private final long retryDelayMillis;
    private int failedTimes;

    public SimpleRetryDelayTimeManage(long retryDelayMillis) {
        this.retryDelayMillis = retryDelayMillis;
    }

    public void increaseFailedTimes() {
        failedTimes++;
    }

    public void resetFailedTimes() {
        failedTimes = 0;
    }

    public int getFailedTimes() {
        return failedTimes;
    }

    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }
}
