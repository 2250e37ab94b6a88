/*
 * Loads pages of the home room list, filtered by tag. refreshData records the current time and
 * resets the offset, and every later page request sends that same time. In random-join mode a page
 * is fetched only to choose a room, so nothing is bound and the offset stays where it was.
 */
package com.bribemex.kisslive.presenter

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.HttpUrlProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespHomeWholeRoomList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewWholeRoomList
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

class PresenterWholeRoomList @Inject constructor(private var view: ViewWholeRoomList?) {
    var rowStart: Int = 0
    var rows: Int = 20    //每页的条数
    var tag: String = ""
    /**
     * Set only by refreshData and sent unchanged with each page that follows; it stays 0 until the
     * first refresh.
     */
    var currentTimeMillis: Long = 0L

    fun loadData(randomJoin:Boolean = false) {
        AppApi.getHomeWholeRoomList(rowStart, rows, currentTimeMillis, tag).subscribe(object : DefaultSubscriber<RespHomeWholeRoomList>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.loadError()
                msg.toast()
            }

            override fun onNetError(errorMsg: String?) {
                view?.loadError()
                R.string.net_error.toast()
            }

            override fun onSuccess(list: RespHomeWholeRoomList?) {
                // Shows a debug toast naming the domain that the HttpUrlProvider flag selects.
                DebugLog.showDebugToast(if(HttpUrlProvider.USE_DEFAULT_DOMAIN) { "当前域名 (main-host.example)" } else { "当前域名 (alt-host.example)" })

                // Normal mode binds the page and advances the offset by the rooms received, e.g.
                // 20 rooms at offset 0 give 20.
                if(!randomJoin) {
                    view?.bindData(list, rowStart == 0)
                    rowStart += list?.chatRoomList?.size ?: 0
                } else {
                    // Only a non-empty list is passed on, so an empty or null result in
                    // random-join mode gives no call to the view.
                    if(list?.chatRoomList?.isNotEmpty() == true) {
                        view?.randomJoinRoom(list.chatRoomList ?: ArrayList())
                    }
                }
            }

        })
    }

    fun refreshData(randomJoin:Boolean = false) {
        currentTimeMillis = System.currentTimeMillis()
        rowStart = 0
        loadData(randomJoin)
    }
}
