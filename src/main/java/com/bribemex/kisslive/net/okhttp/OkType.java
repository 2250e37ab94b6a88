/*
 * Picks which preset OkHttpClient OkHttpManager.getOkhttpClient returns.
 */
package com.bribemex.kisslive.net.okhttp;

public enum OkType {
    /**
     * 有缓存有拦截器的okhttp 默认该
     */
    COMMON,
    /**
     * 无网络证书验证的okhttp
     */
    NO_CER,
    /**
     * 独立的长连接okhttp
     */
    COMMON_LONE_CONNECT,
    /**
     * 无缓存有拦截器有超时时间的okhttp
     */
    NO_CACHE;
}
