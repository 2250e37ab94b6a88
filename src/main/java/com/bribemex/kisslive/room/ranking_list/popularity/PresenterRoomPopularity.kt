/*
 * Fetches one page at a time of the current room's popularity ranking for the set type and passes
 * it to the view. The offset rowStart is kept between calls: refresh rewinds it to zero so the
 * next result counts as a first page, and each success moves it past the records received.
 */
package com.bribemex.kisslive.room.ranking_list.popularity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRoomPopularity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewRoomPopularity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

//人气榜 (数据仓库)
class PresenterRoomPopularity  @Inject constructor(
    private var mView: ViewRoomPopularity?
) {
    //分页 (first index)
    private var rowStart = 0
    //分页 (records of page)
    var rows = 20

    var type = ""

    fun loadData(){
        ChatRoomApi.getRoomPopularity(RoomDataCenter.getInstance().roomId, type, rowStart, rows).subscribe(object : DefaultSubscriber<RespRoomPopularity?>() {
            override fun onSuccess(t: RespRoomPopularity?) {
                // The first-page flag is read before the offset moves, so it is true only for a
                // request made at offset 0.
                mView?.bindData(t, rowStart == 0)
                // Advances by the count actually returned, e.g. 0 then 20 after a full page; a
                // null response or null list leaves the offset unchanged.
                rowStart += t?.popularityList?.size ?: 0
            }

            override fun onApiError(code: Int, message: String?, obj: Any?) {
                mView?.loadError()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.loadError()
                toast(R.string.net_error)
            }
        })
    }

    fun refresh(){
        rowStart = 0
        loadData()
    }
}
