/*
 * Sends a caller-supplied local info string to /api/digitalUnion/check inside a ReqSZLMCheck body
 * and returns the call composed with RxSchedulersHelper.threadOnIOMain().
 */
package com.bribemex.kisslive.net.apis

import com.bribemex.kisslive.net.bean.req.ReqSZLMCheck
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

object   SafeApi:BaseApi() {
    interface SVipService{

        @POST("/api/digitalUnion/check")
        fun getSZLMNetCode(@Body reqSZLMCheck: ReqSZLMCheck): Observable<BaseResponseEntity>
    }

    fun getSZLMNetCode(localInfo : String): Observable<BaseResponseEntity> {
        val req = ReqSZLMCheck()
        req.options.localInfo = localInfo
        // A new service proxy is created from getDefaultRetrofit() on every call and is not
        // cached.
        val service = getDefaultRetrofit().create(SVipService::class.java)
        return service.getSZLMNetCode(req).compose(RxSchedulersHelper.threadOnIOMain())
    }
}
