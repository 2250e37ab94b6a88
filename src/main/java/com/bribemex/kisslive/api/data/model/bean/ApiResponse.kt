/*
 * Adapts a server reply, made of a common status block and a typed options payload, to the
 * BaseResponse contract used by the network layer.
 */
package com.bribemex.kisslive.api.data.model.bean

import com.bribemex.kisslive.util.StringUtil
import me.hgj.jetpackmvvm.network.BaseResponse

data class ApiResponse<out T>(val common: ResponseCommon?, val options: T) :
    BaseResponse<T>() {
    override fun getResponseCode(): Int {
        // With no common block the code falls back to -1, so isSucces reports failure.
        return StringUtil.getIntFromObject(common?.status ?: -1)
    }

    override fun getResponseData(): T {
        return options;
    }

    fun getResponseErrorCode(): String {
        return StringUtil.getStringFromObject(common?.reset ?: "-1");
    }

    override fun getResponseMsg(): String {
        return common?.desc ?: "Net Error"
    }

    override fun isSucces(): Boolean {
        return getResponseCode() == 0;
    }
}
