/*
 * Pages through the ludo ranking twenty rows at a time with a coroutine request. refreshData
 * resets the offset to 0, and each success advances rowStart by the rows received, so a later
 * loadData fetches the next page.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.api.request.httpRequestCoroutine
import com.bribemex.kisslive.presenter.view.ViewLudoRanking
import com.bribemex.kisslive.util.request
import com.bribemex.kisslive.util.toastNow

import javax.inject.Inject

class PresenterLudoRanking @Inject constructor(view: ViewLudoRanking) :
        BasePresenter<ViewLudoRanking>(view) {
    var rowStart = 0
    val rows = 20

    fun refreshData() {
        rowStart = 0
        loadData()
    }

    fun loadData() {
        // The second bindData argument is true only for the first page, which tells the view
        // whether this is a fresh list.
        this.request({ httpRequestCoroutine.ludoRanking(rowStart, rows) }, success = {
            view?.bindData(it, rowStart == 0)
            rowStart += it.rankingList?.size ?: 0
            view?.hideLoading()
        }, error = {
            R.string.net_error.toastNow()
            view?.loadError()
            view?.hideLoading()
        }, key = "ludoRanking")
    }
}
