/*
 * Loads a warm-up activity's ranking page by page, keeping the offset of the next page in
 * rowStart. refresh restarts from offset 0, and loadMore continues only after a page with entries
 * has moved the offset. Each successful result is bound to the view, marked as either a first page
 * or an appended one.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.WarmUpActivityApi
import com.bribemex.kisslive.net.bean.resp.RespWarmUpRanking
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewWarmUpRanking
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

class PresenterWarmUpRanking @Inject constructor(var view: ViewWarmUpRanking?) {
    private var rowStart: Int = 0

    fun loadMore(activityId: String) {
        // Stays at 0 until a page with entries has loaded, so loadMore does nothing before the
        // first refresh or after an empty first page.
        if(rowStart != 0) {
            loadData(activityId)
        }
    }

    fun refresh(activityId: String) {
        rowStart = 0
        loadData(activityId)
    }

    private fun loadData(activityId: String) {
        // No page size is passed here, and when the call returns null no request is made.
        WarmUpActivityApi.getWarmUpRanking(rowStart, activityId)?.subscribe(object : DefaultSubscriber<RespWarmUpRanking>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.hideLoading()
                msg.toast()
            }

            override fun onNetError(errorMsg: String?) {
                view?.hideLoading()
                R.string.net_error.toast()
            }

            override fun onSuccess(list: RespWarmUpRanking?) {
                view?.hideLoading()
                view?.bindData(list?.rankingInfo, rowStart == 0)
                // Counts entries in userBoardCastRankList; e.g. 15 entries move the offset from 0
                // to 15.
                rowStart += list?.rankingInfo?.userBoardCastRankList?.size ?: 0
            }
        })
    }
}
