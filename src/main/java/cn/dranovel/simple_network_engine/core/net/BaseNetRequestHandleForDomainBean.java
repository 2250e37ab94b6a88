/*
 * Base request handle that keeps per-request retry bookkeeping, the destroyed flag of its
 * controller and the request bean's simple class name. The remaining count starts at the maximum
 * given to the constructor. A caller decrements it before each automatic retry and asks
 * isNeedRetry whether another is allowed. getCurrentRetryCount reports the maximum minus the
 * remaining count.
 */
package cn.dranovel.simple_network_engine.core.net;

import cn.dranovel.simple_network_engine.retry.INetRequestRetry;
import cn.dranovel.simple_network_engine.test.ITestHttpEnginePerformance;

/**
 * DomainBean层的 NetRequestHandle*
 */
public abstract class BaseNetRequestHandleForDomainBean
        implements
        INetRequestHandle,
        INetRequestIsCancelled,
        INetRequestHandleDomainLayerAsyncListenerCache,
        INetRequestHandleClear,
        ITestHttpEnginePerformance,
        INetRequestRetry,
        INetRequestIsControllerDestroyed,
        INetRequestHandleForNetRequestBean{

    /**
     * Defaults to the empty string, so the getter never returns null unless a setter passes null.
     */
    private String netRequestBeanSimpleClassName = "";

    private boolean isControllerDestroyed;//对应的Controller是否已经被销毁了.

    private final int AUTO_RETRY_MAX_TIMES;
    private int remainingTimes;


    public BaseNetRequestHandleForDomainBean(int autoRetryMaxTimes){
        AUTO_RETRY_MAX_TIMES = autoRetryMaxTimes;
        remainingTimes = AUTO_RETRY_MAX_TIMES;
    }

    /**
     * 通知减少一次重试次数.
     * 在自动重试前调用!!!
     */
    @Override
    public void decreasingRetryTimes(){
        remainingTimes -- ;
    }

    /**
     * 获取当前重试次数. 重试一次后, 获取到的是1
     * @return 重试次数, 这与失败次数还是有区别的. 如果设置了自动重试3次, 那么可重试3次, 如果网络停留在失败状态, 那么实际上会请求4次接口. 原始一次, 3次自动重试.
     */
    @Override
    public int getCurrentRetryCount(){
        // With a maximum of 3, two decrements leave remaining at 1, so this returns 2 and
        // isNeedRetry is still true; after the third decrement it returns 3 and isNeedRetry turns
        // false.
        return AUTO_RETRY_MAX_TIMES - remainingTimes;
    }

    @Override
    public String getNetRequestBeanSimpleClassName() {
        return netRequestBeanSimpleClassName;
    }
    @Override
    public boolean isControllerDestroyed() {
        return isControllerDestroyed;
    }
    /**
     * 当前是否需要重试
     * @return true需要 false不需要
     */
    @Override
    public boolean isNeedRetry(){
        return remainingTimes > 0;
    }

    @Override
    public void setControllerDestroyed(boolean controllerDestroyed) {
        this.isControllerDestroyed = controllerDestroyed;
    }


    @Override
    public void setNetRequestBeanSimpleClassName(String netRequestBeanSimpleClassName) {
        this.netRequestBeanSimpleClassName = netRequestBeanSimpleClassName;
    }
}
