/*
 * Presenter for a paged, tag-filtered room list, plus follow actions for one room or for many. The
 * paging state is held in rowStart, rows, currentTimeMillis and tag: refreshData stamps a new time
 * and resets the offset, then loadData requests rows entries from rowStart and advances it by the
 * number of rooms returned. tag must be non-empty before loading, or loadData sends nothing. Each
 * follow call shows loading, and each of its outcomes hides it again and shows a toast.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespHomeAboutRoomList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewAboutRoomList
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import javax.inject.Inject

class PresenterAboutRoomList @Inject constructor(private var view: ViewAboutRoomList?) {

    /**
     * Offset of the next page; starts at 0 and grows by the rooms received.
     */
    var rowStart: Int = 0
    var rows: Int = 20
    /**
     * Sent with every page request; only refreshData sets it, so all pages after a refresh share
     * one timestamp.
     */
    var currentTimeMillis: Long = 0
    var tag: String = ""

    /**
     * position goes back to the view untouched so only that row is updated.
     */
    fun attentionRoom(roomId: String, position: Int) {
        view?.showLoading()
        ChatRoomApi.attentionRoom(roomId, true).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(t: Any?) {
                view?.attentionSuccess(position)
                toastNow(R.string.do_follow)
                view?.hideLoading()
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                toastNow(msg)
                view?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
                view?.hideLoading()
            }
        })
    }

    /**
     * roomIds is passed through as a single string; success carries no position, so the view
     * handles the whole batch.
     */
    fun attentionRooms(roomIds: String) {
        view?.showLoading()
        ChatRoomApi.batchAttentionRoom(roomIds).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(t: Any?) {
                view?.batchAttentionSuccess()
                toastNow(R.string.do_follow)
                view?.hideLoading()
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                toastNow(msg)
                view?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
                view?.hideLoading()
            }
        })
    }

    fun loadData() {
        if (tag.isNotEmpty()) {
            AppApi.getHomeAboutRoomList(rowStart, rows, currentTimeMillis, tag).subscribe(object : DefaultSubscriber<RespHomeAboutRoomList>() {
                override fun onSuccess(data: RespHomeAboutRoomList?) {
                    // The first-page flag is taken before rowStart advances: a first reply of 20
                    // rooms binds with true and sets rowStart to 20, and the next call requests
                    // from 20 and binds with false.
                    view?.bindData(data, rowStart == 0)
                    // A null reply or list adds 0, so calling loadData again requests the same
                    // offset.
                    rowStart += (data?.chatRoomList?.size ?: 0)
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    view?.loadError()
                    toast(msg)
                }

                override fun onNetError(message: String?) {
                    view?.loadError()
                    toast(R.string.net_error)
                }
            })
        }
    }

    fun refreshData() {
        currentTimeMillis = System.currentTimeMillis()
        rowStart = 0
        loadData()
    }

}
