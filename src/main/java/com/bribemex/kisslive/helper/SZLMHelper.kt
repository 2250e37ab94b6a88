/*
 * Asks Main for two values using the application from ApplicationSingleton, and hands each result
 * on through a callback. getQueryId stores the id it gets back in NetInfoProvider. getNetCode
 * passes the code it gets back to getSZLMNetCode, which sends it through SafeApi.
 */
package com.bribemex.kisslive.helper

import cn.shuzilm.core.Main
import cn.dranovel.other.utils.ApplicationSingleton
import com.bribemex.kisslive.net.NetInfoProvider
import com.bribemex.kisslive.net.apis.SafeApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.AppUtil

object SZLMHelper {

    /**
     * The url and the common JSON are joined into one string with "##" between them, and the app
     * channel is sent with them.
     */
    fun getQueryId(url: String, commonJson: String) {
        val instance = ApplicationSingleton.getInstance
        Main.getQueryID(
            instance.application,
            AppUtil.getAppChannel(instance.application),
            "$url##${commonJson}",
            true
        ) { data -> NetInfoProvider.setQueryId(data) }
    }

    private fun getSZLMNetCode(netCode: String) {
        SafeApi.getSZLMNetCode(netCode)
            .subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {

                }

                override fun onNetError(message: String?) {

                }

                override fun onSuccess(entity: BaseResponseEntity?) {
                }
            })
    }



    /**
     * Nothing is returned here, because the result only reaches SafeApi through the callback.
     */
    fun getNetCode() {
        Main.getNetCode(
            ApplicationSingleton.getInstance.application
        ) { data -> getSZLMNetCode(data) }
    }
}
