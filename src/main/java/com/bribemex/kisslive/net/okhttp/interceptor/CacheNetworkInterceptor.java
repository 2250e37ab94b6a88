/*
 * Network interceptor that rewrites the Cache-Control header of network responses, which is what
 * OkHttp's cache reads when deciding whether to store them. It also falls back to a stored
 * response when the network result fails. For a 200 response, every policy gets "public" with
 * max-age and max-stale of Integer.MAX_VALUE, except DEFAULT POST requests, which get "no-cache".
 * For any other status, DEFAULT and NETWORK_ELSE_CACHE look the request up in the cache of the
 * OkType's client and return that entry instead when one exists.
 */
package com.bribemex.kisslive.net.okhttp.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.bribemex.kisslive.net.okhttp.CacheType;
import com.bribemex.kisslive.net.okhttp.OkHttpManager;
import com.bribemex.kisslive.net.okhttp.OkType;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * CacheNetworkInterceptor 缓存拦截器
 * <p>
 *
 * networkInterceptor 定制网络缓存策略
 *
 * 1.针对request 策略
 *
 * 2.针对response 策略
 *
 */
public class CacheNetworkInterceptor extends BaseInterceptor {

    private static final String TAG = "CacheNetworkInterceptor";

    /**
     * Chooses the client whose cache is searched in the fallback branch.
     */
    private OkType type;

    public CacheNetworkInterceptor(OkType type) {
        this.type = type;
    }


    /**
     * 处理network Response,只能使用addNetworkInterceptor(才能从网络OKhttp获取到信息)
     *
     * @return
     */
    private Response getNetworkResponse(Response response, OkType type,Request request) {

        CacheType cacheType = getRequestCacheType(request);

        Log.w(TAG, "network cache interceptor,response, cache control '" + cacheType.toString() + "'");
        String method = request.method();

        if (!TextUtils.isEmpty(request.method())) {
            method.equalsIgnoreCase("POST");
        }

        // Only 200 counts as success; for example, a 304 or 500 takes the fallback branch below.
        if (response != null && response.code() == 200) {
            switch (cacheType) {
                case FORCE_CACHE:
                case CACHE_ELSE_NETWORK:
                    // Overwrites whatever the server sent, so the stored response counts as fresh
                    // for Integer.MAX_VALUE (2147483647) seconds.
                    response = response.newBuilder().header("Cache-Control", "public,max-age=" + Integer.MAX_VALUE + ",max-stale=" + Integer.MAX_VALUE).build();
                    break;
                case DEFAULT:
                    // A missing method is treated as non-POST and made cacheable.
                    if (TextUtils.isEmpty(method) || !"POST".equalsIgnoreCase(method)) {
                        response = response.newBuilder().header("Cache-Control", "public,max-age=" + Integer.MAX_VALUE + ",max-stale=" + Integer.MAX_VALUE).build();
                    } else {
                        // 禁止POST请求的接口使用缓存
                        response = response.newBuilder().header("Cache-Control", "no-cache").build();
                    }
                    break;
                case FORCE_NETWORK:
                case NETWORK_ELSE_CACHE:
                default:
                    response = response.newBuilder().header("Cache-Control", "public,max-age=" + Integer.MAX_VALUE + ",max-stale=" + Integer.MAX_VALUE).build();
                    break;
            }
        } else {
            switch (cacheType) {
                case DEFAULT:
                case NETWORK_ELSE_CACHE:
                    Cache cache = OkHttpManager.getOkhttpClient(type).cache();
                    Response responseCache = getResponseByCache(cache, request);
                    if (responseCache == null) {
                        Log.w(TAG, "network cache interceptor,response, no cache result");
                    } else {
                        Log.w(TAG, "network cache interceptor,response, has cache result");
                        // The network response is closed before being replaced, releasing its body
                        // and connection.
                        if (response != null) {
                            response.close();
                        }
                        response = responseCache;
                    }
                    break;
                case FORCE_CACHE:
                case CACHE_ELSE_NETWORK:
                case FORCE_NETWORK:
                default:
                    break;
            }
        }
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request requestNetwork = getNetworkRequest(chain.request(), type);
        return getNetworkResponse(chain.proceed(requestNetwork), type, requestNetwork);
    }

    private Request getNetworkRequest(Request request, OkType type) {
        // Passes the request through unchanged.
        return request;
    }
}
