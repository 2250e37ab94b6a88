/*
 * Loads pages of the world room list for the room list chosen by id and isCountry. refreshData
 * stamps the current time and resets the offset before loading. Each request keeps the offset and
 * time it was sent with, and a success that no longer matches them is dropped.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespWorldRoomList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewWorldRoomList
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

class PresenterWorldRoomList @Inject constructor(var view: ViewWorldRoomList?) {
    var rowStart: Int = 0
    var rows: Int = 20    //每页的条数
    var id: String = ""
    var isCountry:Boolean  = false
    var currentTimeMillis: Long = 0L

    fun loadData() {
        // The offset and time are captured when the request is sent, for the check in onSuccess.
        val requestStart = rowStart
        val requestTime = currentTimeMillis
        AppApi.getWorldRoomList(rowStart, rows, currentTimeMillis, id, isCountry).subscribe(object : DefaultSubscriber<RespWorldRoomList>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.loadError()
                msg.toast()
            }

            override fun onNetError(errorMsg: String?) {
                view?.loadError()
                R.string.net_error.toast()
            }

            override fun onSuccess(list: RespWorldRoomList?) {
                // Drops a stale reply. E.g. a page requested at offset 20 that arrives after a
                // refresh has reset the offset to 0 is discarded. Error callbacks make no such
                // check.
                if (requestStart != rowStart || requestTime != currentTimeMillis) return
                view?.bindData(list, rowStart == 0)
                rowStart += list?.roomList?.size ?: 0

            }

        })
    }

    fun refreshData() {
        currentTimeMillis = System.currentTimeMillis()
        rowStart = 0
        loadData()
    }
}
