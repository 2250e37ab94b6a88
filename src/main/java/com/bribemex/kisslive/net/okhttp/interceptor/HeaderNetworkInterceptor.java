/*
 * Interceptor that adds a "test" header with value "test" to each outgoing request, then returns
 * the response from the rest of the chain.
 */
package com.bribemex.kisslive.net.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderNetworkInterceptor extends BaseInterceptor {


    private Response dealHeader(Response response){
        if (response != null){
            response.header("test");
        }
        return response;
    }

    private Request getCommonHeaderRequest(Request request){
        if (request != null){
            // addHeader appends rather than replaces, so an existing "test" header is kept
            // alongside this one.
            request = request.newBuilder().addHeader("test","test").build();
        }
        return  request;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return dealHeader(chain.proceed(getCommonHeaderRequest(chain.request())));
    }
}
