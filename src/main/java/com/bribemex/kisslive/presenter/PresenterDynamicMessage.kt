/*
 * Pages through a message list for the view: refreshData stamps the current time and zeroes the
 * offset, then loadData sends that time with the running offset and binds each response. Responses
 * whose captured time no longer matches are discarded, and onDestroy clears the view so later
 * callbacks no longer reach it.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.DynamicApi
import com.bribemex.kisslive.net.bean.resp.RespDynamicMessage
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewDynamicMessage
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

class PresenterDynamicMessage @Inject constructor(private var mView: ViewDynamicMessage?) {

    var rowStart = 0

    val rows = 20

    private var currentTimeMills: Long = 0

    fun loadData() {
        val requestTime = currentTimeMills
        DynamicApi.getDynamicMessageList(currentTimeMills, rows, rowStart).subscribe(object : DefaultSubscriber<RespDynamicMessage>() {

            override fun onApiError(code: Int, message: String?, data: Any?) {

                mView?.loadError()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.loadError()
                toast(R.string.net_error)
            }

            override fun onSuccess(data: RespDynamicMessage?) {
                // A response from an earlier paging session is dropped.
                if (requestTime != currentTimeMills) return
                // First-page detection reads rowStart when the response arrives; after a refresh
                // it is 0 until the first accepted page adds its count, for example 20 messages
                // move it to 20.
                mView?.bindData(data, rowStart == 0)
                rowStart += (data?.msgList?.size ?: 0)
            }
        })
    }

    fun refreshData() {

        currentTimeMills = System.currentTimeMillis()
        rowStart = 0
        loadData()
    }

    /**
     * Errors are toasted; success reaches the view with no callback.
     */
    fun delete(msgId: String) {
        DynamicApi.deleteDynamicMessage(msgId).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {

            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toast(message)
            }

            override fun onNetError(message: String?) {
                toast(R.string.net_error)
            }
        })
    }

    fun onDestroy() {
        mView = null
    }
}
