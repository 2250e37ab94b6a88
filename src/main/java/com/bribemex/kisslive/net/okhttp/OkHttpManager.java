/*
 * Builds OkHttpClient instances lazily, one for each OkType, and keeps each one in a static field
 * to reuse on later calls. getOkhttpClient maps the requested type to a builder method and passes
 * it a timeout. The COMMON, NO_CER and long-connection clients share one disk Cache in the HTTP
 * cache directory. The NO_CACHE client has no cache, and it adds an offline interceptor ahead of
 * the encryption interceptor. The timeout only takes effect on the first call, the one that
 * creates each client.
 */
package com.bribemex.kisslive.net.okhttp;

import com.bribemex.kisslive.net.okhttp.cookie.CommonCookieJar;
import com.bribemex.kisslive.net.okhttp.interceptor.HttpEncryptInterceptor;
import com.bribemex.kisslive.net.okhttp.interceptor.OfflineInterceptor;
import com.bribemex.kisslive.net.util.NetConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 单例模式实现的OkHttpClient管理
 */
public class OkHttpManager {
    // 超时时间，单位为秒
    public static final long HTTP_TIME_OUT = 20;
    public static final long DOWNLOAD_TIME_OUT = 60;
    private static OkHttpClient commonOkHttpClient;       // 普通请求实例
    private static OkHttpClient noCerOkHttpClient;       // 无证书请求实例
    private static OkHttpClient uploadOkHttpClient;      // 上传文件实例
    private static OkHttpClient noCacheOkHttpClient;     // 无缓存okHttpClient
    // 最大存储空间
    public static final long MAX_SIZE_COMMON_CACHE = 100 * 1024 * 1024;
    private static Cache commonCache;                   // 共用磁盘缓存

    /**
     * Synchronized so that first calls made at the same moment build one Cache; once the cache
     * exists, dir is ignored.
     */
    private static synchronized Cache getCommonCache(File dir) {
        if (commonCache == null) {
            // Size limit is 100 * 1024 * 1024 = 104,857,600 bytes.
            commonCache = new Cache(dir, MAX_SIZE_COMMON_CACHE);
        }
        return commonCache;
    }

    /**
     * 获取普通okHttpClient （有拦截器且有缓存）
     */
    private static OkHttpClient getCommonOkHttpClient(long timeOut) {
        if (commonOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Takes the socket factory and trust manager from NetConfig; the NO_CER and upload
            // clients skip this and keep OkHttp's defaults.
            builder.sslSocketFactory(NetConfig.getSocketFactory2(), NetConfig.getX509TrustManager());
            builder.connectTimeout(timeOut, TimeUnit.SECONDS);
            // The same value sets both the connect and read timeouts; no write timeout is set, so
            // OkHttp's default applies.
            builder.readTimeout(timeOut, TimeUnit.SECONDS);
            builder.cookieJar(new CommonCookieJar());

            File sdFileDir = DirectorManager.getCommonHttpCacheDir();
            builder.cache(getCommonCache(sdFileDir));
            // Added as an application interceptor, so it sees each call before the cache does.
            builder.addInterceptor(new HttpEncryptInterceptor());
            commonOkHttpClient = builder.build();
        }
        return commonOkHttpClient;
    }

    /**
     * 获取无网络证书okHttpClient
     *
     * @param timeOut 超时时间
     */
    private static OkHttpClient getNoCerOkHttpClient(long timeOut) {
        if (noCerOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(timeOut, TimeUnit.SECONDS);
            builder.readTimeout(timeOut, TimeUnit.SECONDS);
            builder.cookieJar(new CommonCookieJar());

            File sdFileDir = DirectorManager.getCommonHttpCacheDir();
            builder.cache(getCommonCache(sdFileDir));

            noCerOkHttpClient = builder.build();
        }
        return noCerOkHttpClient;
    }

    public static OkHttpClient getOkhttpClient(OkType type) {
        OkHttpClient reqClient = null;
        // Every OkType constant has a case here, and a null type makes this switch throw
        // NullPointerException.
        switch (type) {
            case COMMON:
                reqClient = getCommonOkHttpClient(HTTP_TIME_OUT);
                break;
            case NO_CER:
                reqClient = getNoCerOkHttpClient(HTTP_TIME_OUT);
                break;
            case COMMON_LONE_CONNECT:
                // The long-connection type gets the 60-second client that shares the common cache.
                reqClient = getUploadOkHttpClient(DOWNLOAD_TIME_OUT);
                break;
            case NO_CACHE:
                reqClient = getNoCacheOkHttpClient(HTTP_TIME_OUT);
                break;
        }

        return reqClient;
    }


    /**
     * 获取上传文件okHttpClient
     */
    private static OkHttpClient getUploadOkHttpClient(long timeOut) {
        if (uploadOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(timeOut, TimeUnit.SECONDS);
            builder.readTimeout(timeOut, TimeUnit.SECONDS);
            builder.cookieJar(new CommonCookieJar());

            File sdFileDir = DirectorManager.getCommonHttpCacheDir();
            builder.cache(getCommonCache(sdFileDir));
            uploadOkHttpClient = builder.build();
        }
        return uploadOkHttpClient;

    }

    /**
     * 获取无缓存okHttpClient
     */
    private static OkHttpClient getNoCacheOkHttpClient(long timeOut) {
        if (noCacheOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(NetConfig.getSocketFactory2(), NetConfig.getX509TrustManager());
            builder.connectTimeout(timeOut, TimeUnit.SECONDS);
            builder.readTimeout(timeOut, TimeUnit.SECONDS);
            builder.cookieJar(new CommonCookieJar());
            // Interceptors run in the order they are added, so OfflineInterceptor sees each
            // request before HttpEncryptInterceptor.
            builder.addInterceptor(new OfflineInterceptor());
            builder.addInterceptor(new HttpEncryptInterceptor());
            noCacheOkHttpClient = builder.build();
        }
        return noCacheOkHttpClient;
    }
}
