package cn.dranovel.simple_network_engine.core.net;

/**
 * 具体的 NetRequestHandle 对象
 */
public interface INetRequestHandleForNetRequestBean {

    /**
     * 获取 NetRequestBean 简单类名.
     * @return NetRequestBean 类名
     */
    String getNetRequestBeanSimpleClassName();

    /**
     * Stores the value that getNetRequestBeanSimpleClassName returns.
     */
    void setNetRequestBeanSimpleClassName(String netRequestBeanSimpleClassName);
}
