/*
 * Drives the home search screen: it sends a search by identity id and passes the response to the
 * view, and it keeps a most-recent-first search history in the key-value cache. saveHistory
 * reorders the caller's list in place and writes it through InfoCacheUtil. It then calls
 * loadHistory, so the view's history panel is refreshed from what was just stored rather than from
 * the in-memory list.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.util.toast
import android.annotation.SuppressLint

import com.bribemex.kisslive.model.HomeSearchCache
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespHomeSearch
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewHomeSearch
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import javax.inject.Inject

class PresenterHomeSearch @Inject constructor(private var mView: ViewHomeSearch?) {

    fun doHomeSearchByUseId(identityId: String) {
        mView?.showLoading()
        val appSearch = AppApi.appSearch(identityId)
        // The request runs on the IO thread and delivers its results on main. It is bound to the
        // view's lifecycle owner through AutoDispose, so callbacks stop once that lifecycle ends.
        appSearch.compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable<RespHomeSearch>(AndroidLifecycleScopeProvider.from(mView?.lifecycleOwner)))
            .subscribe(object : DefaultSubscriber<RespHomeSearch>() {

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.hideLoading()
                    message.toast()
                }

                override fun onNetError(message: String) {
                    mView?.hideLoading()
                    message.toast()
                }

                override fun onSuccess(t: RespHomeSearch) {
                    mView?.searchResults(t)
                    mView?.hideLoading()
                }
            })
    }

    fun loadHistory() {
        val infoCacheRead = InfoCacheUtil.infoCacheRead(HomeSearchCache::class.java) as HomeSearchCache?
        if (infoCacheRead == null || infoCacheRead.cache.isNullOrEmpty()) {
            mView?.hideSearchHistory()
        } else {
            mView?.showSearchHistory(infoCacheRead.cache)
        }
    }

    @SuppressLint("CheckResult")
    fun saveHistory(serchContent: String, historySearchList: ArrayList<String>) {
        if (historySearchList.isEmpty()) {
            historySearchList.add(serchContent)
        } else {
            // A repeated query is moved to the front instead of being stored twice: for [a, b, c]
            // and "b" the list becomes [a, c], then [b, a, c].
            if (historySearchList.contains(serchContent)) {
                historySearchList.remove(serchContent)
            }
            historySearchList.add(0, serchContent)
        }

        InfoCacheUtil.infoCacheWrite(HomeSearchCache(historySearchList))
        loadHistory()
    }
}
