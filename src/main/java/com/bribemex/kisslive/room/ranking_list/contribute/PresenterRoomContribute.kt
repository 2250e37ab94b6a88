/*
 * Pages through one type of a room's contribution ranking. loadData asks ChatRoomApi for `rows`
 * entries starting at rowStart and hands the response to the view. It then moves rowStart forward
 * by the number of entries received, so each later call fetches the next page. refresh sets the
 * offset back to 0 before loading.
 */
package com.bribemex.kisslive.room.ranking_list.contribute

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRoomContribute
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewRoomContribute
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

class PresenterRoomContribute @Inject constructor(private var mView: ViewRoomContribute?) {

    private var rowStart: Int = 0
    var rows: Int = 20
    var type: String = ""

    fun loadData() {
        val roomId = RoomDataCenter.getInstance().roomId
        ChatRoomApi.getRoomContribute(roomId,type, rowStart, rows).subscribe(object : DefaultSubscriber<RespRoomContribute?>() {

            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.loadError()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.loadError()
                toast(R.string.net_error)
            }

            override fun onSuccess(resp: RespRoomContribute?) {
                // The refresh flag is read before rowStart moves. For example, a first page of 20
                // is bound with true, rowStart becomes 20, and the next call binds with false.
                mView?.bindData(resp, rowStart == 0)
                val contributeList = resp?.costList
                rowStart += (contributeList?.size ?: 0)
            }
        })
    }

    fun refresh() {
        rowStart = 0
        loadData()
    }
}
