/*
 * Sends a cache-only request when NetworkUtils reports no network, so offline calls are answered
 * from OkHttp's cache or fail with OkHttp's 504; online requests pass unchanged.
 */
package com.bribemex.kisslive.net.okhttp.interceptor;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.util.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OfflineInterceptor extends BaseInterceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(!NetworkUtils.isNetworkAvailable(AppApplication.mContext) ?
                request.newBuilder().header("Cache-Control", "public, only-if-cached").build() : request);
    }
}
