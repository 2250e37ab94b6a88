/*
 * Placeholder request handle that does no work: it starts idle, and both cancel forms, forced or
 * not, just mark it idle again.
 */
package cn.dranovel.simple_network_engine.core.net;

import java.io.Serializable;

public class NetRequestHandleNilObject implements INetRequestHandle, Serializable{
    private boolean isIdle = true;

    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    public void cancel(boolean force) {
        setIdle(true);
    }

    @Override
    public boolean isIdle() {
        return isIdle;
    }

    public void setIdle(boolean idle) {
        isIdle = idle;
    }
}
