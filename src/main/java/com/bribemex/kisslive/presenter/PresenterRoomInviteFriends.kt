/*
 * Pages through a friend list for a room invite screen. loadData requests rows entries starting at
 * rowStart and advances rowStart by the count received. refresh resets the offset to zero first,
 * so the view replaces its data instead of appending.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespFriendsList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewRoomInviteFriends
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

class PresenterRoomInviteFriends @Inject constructor(private var mView: ViewRoomInviteFriends?) {

    /**
     * Page size sent with each request; it is public, so callers may change it between loads.
     */
    var rows = 20
    private var rowStart = 0

    var type = ""

    fun loadData() {

        UserApi.getFriendsList(type, rowStart, rows, true).subscribe(object : DefaultSubscriber<RespFriendsList>() {
            override fun onSuccess(data: RespFriendsList?) {
                // rowStart equal to zero tells the view to replace rather than append. The offset
                // moves only after binding, e.g. 20 received means the next page starts at 20.
                mView?.bindData(data, rowStart == 0)
                rowStart += data?.friendList?.size ?: 0
            }

            override fun onNetError(exceptionMessage: String?) {
                mView?.loadError()
                toast(R.string.net_error)
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                mView?.loadError()
                toast(msg)
            }

        })
    }

    fun refresh() {
        rowStart = 0
        loadData()
    }

}
