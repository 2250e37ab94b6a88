/*
 * Application interceptor that rewrites each request's cache control from the policy in its cache
 * header before passing it down the chain. FORCE_NETWORK always goes to the network, and
 * FORCE_CACHE requires a stored response or fails with NoCacheException. DEFAULT and
 * NETWORK_ELSE_CACHE use the cache only when NetworkUtils reports no network. CACHE_ELSE_NETWORK
 * uses the cache only when BaseInterceptor finds a stored response. The OkType selects which
 * OkHttpManager client, and so which cache, is inspected.
 */
package com.bribemex.kisslive.net.okhttp.interceptor;

import android.content.Context;

import com.bribemex.kisslive.net.exception.NoCacheException;
import com.bribemex.kisslive.net.okhttp.CacheType;
import com.bribemex.kisslive.net.okhttp.OkHttpManager;
import com.bribemex.kisslive.net.okhttp.OkType;
import com.bribemex.kisslive.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * CacheInterceptor 缓存拦截器
 * <p>
 * CacheElseNetWork ：有缓存用缓存，没有缓存用网络。
 * NetWorkElseCache : 有网络用网络，没有网络用缓存。
 * ForceCache : 即使过期缓存也可以用。
 * ForceNetWork : 强制网络
 *
 * <p>
 *
 */
public class CacheInterceptor extends BaseInterceptor {

    private OkType type;
    /**
     * Used only to check whether a network is available.
     */
    private Context context;

    public CacheInterceptor(OkType type, Context context) {
        this.type = type;
        this.context = context;
    }



    private Request getApplicationRequest(Request request, OkType type) throws NoCacheException{
        CacheType cacheType = getRequestCacheType(request);
        OkHttpClient okHttpClient = OkHttpManager.getOkhttpClient(type);
        switch (cacheType) {
            case FORCE_NETWORK:
                request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                break;
            case FORCE_CACHE:
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                // 只走缓存 就设置 onlyIfCached

                if (okHttpClient != null && getResponseByCache(okHttpClient.cache(), request) == null){
                    throw new NoCacheException("NO CACHE!");
                }
                break;
            case DEFAULT:
                // For example, offline the request is forced to the cache, and online it bypasses
                // the cache entirely.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                } else {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                }
                break;
            case CACHE_ELSE_NETWORK:
                // With no client for this type, the request keeps whatever cache control it
                // already had.
                if (okHttpClient != null) {
                    if (getResponseByCache(okHttpClient.cache(), request) != null) {
                        request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                    } else {
                        request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                    }
                }
                break;
            case NETWORK_ELSE_CACHE:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                } else {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                }
                break;
            default:
                break;
        }
        return request;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request applicationRequest = getApplicationRequest(request,type);
        // The rewritten request, not the original, goes down the chain and to the response
        // handler.
        return getApplicationResponse(chain.proceed(applicationRequest),type,applicationRequest);
    }

    /**
     * 处理applicationResponse,常规只能使用addInterceptor(不能从网络OKhttp获取到信息)
     * @param response
     * @return
     */
    private Response getApplicationResponse(Response response,OkType okType,Request request) {
        // Passes the response through unchanged.
        return response;
    }

}
