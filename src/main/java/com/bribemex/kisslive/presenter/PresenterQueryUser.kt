/*
 * Drives a user-search screen: it searches by an id, sends a prop to a chosen user, and keeps a
 * search history. Both network calls show loading, are bound to the view's lifecycle owner through
 * AutoDispose, and hide loading on every outcome. History is stored through InfoCacheUtil as a
 * QueryUserSearchCache. saveHistory rewrites it and then calls loadHistory, so the view always
 * shows what was just stored.
 */
package com.bribemex.kisslive.presenter

import android.annotation.SuppressLint
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRefreshMyBag
import com.bribemex.kisslive.model.QueryUserSearchCache
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.req.ReqExParam
import com.bribemex.kisslive.net.bean.resp.RespHomeSearch
import com.bribemex.kisslive.net.bean.resp.RespUseProp
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewQueryUser
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

class PresenterQueryUser(private var mView: ViewQueryUser?) {

    fun doHomeSearchByUseId(identityId: String) {
        mView?.showLoading()
        AppApi.appSearch(identityId).compose(RxSchedulersHelper.threadOnIOMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView?.lifecycleOwner)))
            .subscribe(object : DefaultSubscriber<RespHomeSearch>() {
                // Network errors here show the raw message text, unlike giveAway, which shows a
                // fixed resource string.
                override fun onNetError(message: String) {
                    mView?.hideLoading()
                    message.toast()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    mView?.hideLoading()
                    msg.toast()
                }

                override fun onSuccess(value: RespHomeSearch) {
                    // Results are passed to the view before loading is hidden.
                    mView?.searchResults(value)
                    mView?.hideLoading()
                }
            })

    }

    fun giveAway(targetId: String?, propId: String?, num: Int) {
        // A blank target or prop ends the call silently, before any loading is shown.
        if (targetId.isNullOrBlank() || propId.isNullOrBlank()) {
            return
        }
        mView?.showLoading()
        UserApi.useProp(targetId, propId, num, ReqExParam())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView?.lifecycleOwner)))
            .subscribe(object : DefaultSubscriber<RespUseProp>() {

                override fun onSuccess(data: RespUseProp?) {
                    // Posts EventRefreshMyBag so screens listing the user's bag reload after a
                    // prop is used.
                    EventBus.getDefault().post(EventRefreshMyBag())

                    toast(R.string.successfully)
                    mView?.hideLoading()
                }

                override fun onNetError(exceptionMessage: String?) {
                    toast(R.string.net_error)
                    mView?.hideLoading()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    mView?.hideLoading()
                }

            })
    }


    fun loadHistory() {
        // A missing cache and an empty list both lead to the history section being hidden.
        val searchCache = InfoCacheUtil.infoCacheRead(QueryUserSearchCache::class.java) as QueryUserSearchCache?
        if (searchCache != null && !searchCache.cache.isNullOrEmpty()){
            mView?.showSearchHistory(searchCache.cache)
        }else{
            mView?.hideSearchHistory()
        }
    }


    @SuppressLint("CheckResult")
    fun saveHistory(serchContent: String, historySearchList: ArrayList<String>) {
        if (historySearchList.isEmpty()) {
            historySearchList.add(serchContent)
        } else {
            if (historySearchList.contains(serchContent)) {
                historySearchList.remove(serchContent)
            }
            historySearchList.add(0, serchContent)
        }
        val cache = QueryUserSearchCache(historySearchList)
        InfoCacheUtil.infoCacheWrite(cache)
        // Reloads from storage so the view shows the list exactly as written.
        loadHistory()
    }
}
