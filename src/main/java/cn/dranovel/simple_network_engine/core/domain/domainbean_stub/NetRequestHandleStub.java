/*
 * A request handle that does no network work itself. It only holds a cancel flag, an idle flag and
 * the request bean's simple class name.
 */
package cn.dranovel.simple_network_engine.core.domain.domainbean_stub;

import cn.dranovel.simple_network_engine.core.net.INetRequestHandle;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandleForNetRequestBean;
import cn.dranovel.simple_network_engine.core.net.INetRequestIsCancelled;

public class NetRequestHandleStub implements INetRequestHandle, INetRequestIsCancelled, INetRequestHandleForNetRequestBean {
    private String netRequestBeanSimpleClassName = "";
    @Override
    public void setNetRequestBeanSimpleClassName(String simpleClassName){
        this.netRequestBeanSimpleClassName = simpleClassName;
    }
    @Override
    public String getNetRequestBeanSimpleClassName(){
        return netRequestBeanSimpleClassName;
    }

    /**
     * Both flags are volatile, so a change made by cancel or setIdle on one thread is seen by
     * other threads reading them.
     */
    private volatile boolean isCancelled = false;
    private volatile boolean idle = false;

    @Override
    public void cancel(){
        cancel(true);
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning){
        isCancelled = true;
    }

    @Override
    public boolean isCancelled(){
        return isCancelled;
    }

    /**
     * A cancelled handle reports idle even after setIdle(false), since the two flags are ORed.
     */
    @Override
    public boolean isIdle(){
        return idle || isCancelled;
    }

    public void setIdle(boolean idle){
        this.idle = idle;
    }

    public NetRequestHandleStub(String netRequestBeanSimpleClassName){
        this.netRequestBeanSimpleClassName = netRequestBeanSimpleClassName;
    }
}
