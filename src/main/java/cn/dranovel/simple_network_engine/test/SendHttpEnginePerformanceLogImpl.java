/*
 * Enum singleton that forwards each performance log to the implementation set by init; until init
 * receives a non-null implementation, logs are dropped.
 */
package cn.dranovel.simple_network_engine.test;

public enum SendHttpEnginePerformanceLogImpl implements ISendHttpEnginePerformanceLog {
    getInstance;
    private ISendHttpEnginePerformanceLog impl;

    @Override
    public void sendLog(HttpRequestLog log) {
        if(impl != null) {
            impl.sendLog(log);
        }
    }

    public void init(ISendHttpEnginePerformanceLog impl) {
        this.impl = impl;
    }
}
