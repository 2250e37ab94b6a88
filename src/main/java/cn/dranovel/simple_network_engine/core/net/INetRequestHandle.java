package cn.dranovel.simple_network_engine.core.net;

/**
 * 一个网络操作请求类必须实现的控制句柄抽象.
 * 希望此接口不包含 Android 相关 API
 */
public interface INetRequestHandle {

    /**
     * 结束当前请求.
     * 表示 就算当前请求成功了, 也不需要它.
     */
    void cancel();

    /**
     *  force 是否强制结束
     */
    void cancel(boolean force);

    /**
     * 当前 NetRequestHandle 是否空闲
     * @return true表示空闲, 即可以来承接其他 请求和响应监听
     */
    boolean isIdle();
}
