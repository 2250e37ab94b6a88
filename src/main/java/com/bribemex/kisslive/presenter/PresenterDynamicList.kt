/*
 * Drives a paged feed of posts and the actions taken on its items, passing results back through
 * the nullable view. A refresh stamps a new timestamp and zeroes rowStart, and each later loadData
 * call sends that same timestamp with the running offset, so responses from a superseded refresh
 * are ignored while current ones advance the offset. A feed response can also carry a per-language
 * title, which is cached and broadcast on EventBus when it changes. The follow, like, report,
 * delete and filter methods each wrap one API request and report the outcome through view
 * callbacks, toasts or EventBus events.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventDynamicBanId
import com.bribemex.kisslive.eventbus.EventDynamicBanUserId
import com.bribemex.kisslive.eventbus.EventDynamicTitleUpdate
import com.bribemex.kisslive.model.TranslationEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.DynamicApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespDynamicList
import com.bribemex.kisslive.net.bean.resp.RespDynamicRecommendUserList
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewDynamicList
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class PresenterDynamicList @Inject constructor(

    private var view: ViewDynamicList?
) {
    /**
     * Besides selecting the feed, the exact value "1" picks the attention title cache key, and the
     * value is carried in the title update event.
     */
    var type: String = "1"              //1关注，其他为推荐
    private var isInit = true

    val rows = 20                   //请求条数
    var rowStart = 0                //请求起始位置
    /**
     * Incremented only after a non-null recommend-user response, so a failed request asks for the
     * same page again next time.
     */
    var page = 0                //推荐用户请求页码

    /**
     * Stays 0 until refreshData runs, so a loadData call made before any refresh sends 0; each
     * request captures it and its response is checked against it.
     */
    private var timestamp: Long = 0       //请求动态的初始时间

    /**
     * Last localized title applied; caching and the update event happen only when a new title
     * differs from it, so later pages with the same title post nothing.
     */
    var title: String? = null

    fun loadData() {
        // Snapshots are taken before the async call because refreshData can change timestamp and
        // rowStart while the request is in flight.
        val requestTimestamp = timestamp
        val requestStart = rowStart
        DynamicApi.getDynamicList(type, timestamp, rows, rowStart).subscribe(object : DefaultSubscriber<RespDynamicList?>() {
            override fun onSuccess(resp: RespDynamicList?) {
                if (resp != null) {
                    // A response from an earlier paging session is dropped.
                    if (requestTimestamp != timestamp) return
                    // A request offset of 0 tells the view this is the first page of a refresh.
                    view?.bindData(resp, requestStart == 0)
                    isInit = false
                    // The offset grows by what was actually returned, not by rows; for example a
                    // 20-item page then a 7-item page moves it 0 to 20 to 27, and a null list
                    // leaves it unchanged.
                    rowStart += (resp.dynamicList?.size ?: 0)

                    //处理多语言逻辑
                    try {
                        val pair = resp.title
                        pair?.let {
                            // The title is a map keyed by the app language string; if it has no
                            // entry for the current language, nothing is cached or posted.
                            val titleStr = it[AppUtil.getAppLanguageString()]
                            if (titleStr != null && titleStr != title) {
                                title = titleStr

                                // Only the exact type "1" writes the attention cache key; every
                                // other type writes the recommend key, and both store the whole
                                // language map.
                                if (type == "1") {
                                    InfoCacheUtil.infoCacheWrite(TranslationEntity(GsonManager.parseMap2Json(resp.title as Map<String, Any>?)), "dynamic_attention_title")
                                } else {
                                    InfoCacheUtil.infoCacheWrite(TranslationEntity(GsonManager.parseMap2Json(resp.title as Map<String, Any>?)), "dynamic_recommend_title")
                                }

                                // Posted after title is updated, so subscribers receive the new
                                // localized string together with the feed type.
                                EventBus.getDefault().post(EventDynamicTitleUpdate(type, title))
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while reading or caching the title stops here, after the
                        // page is already bound and the offset already advanced.
                        e.printStackTrace()
                    }
                } else {
                    // A null body takes the network-error path, so the view gets loadError and the
                    // generic network toast.
                    onNetError(null)
                }
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                view?.loadError()
                toastNow(message)
            }

            override fun onNetError(message: String?) {
                view?.loadError()
                toastNow(R.string.net_error)
            }
        })
    }

    /**
     * Requests the current page of recommended users; hideLoading runs on every path, and a null
     * body goes through the network-error branch.
     */
    fun loadRecommendUser() {
        view?.showLoading()
        DynamicApi.getDynamicRecommendUserList(page).subscribe(object : DefaultSubscriber<RespDynamicRecommendUserList?>() {
            override fun onSuccess(resp: RespDynamicRecommendUserList?) {
                if (resp != null) {
                    view?.bindRecommend(resp)
                    view?.hideLoading()
                    page++
                } else {
                    onNetError(null)
                }
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toastNow(message)
                view?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
                view?.hideLoading()
            }
        })
    }

    /**
     * On success EventAttentionStatus with status "1" for toUserId goes to EventBus subscribers;
     * API errors go to the view's doAttentionFailed instead of a toast.
     */
    fun doAttention(toUserId: String, position: Int) {
        view?.showLoading()
        UserApi.doAttention(toUserId).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any) {
                EventBus.getDefault().post(EventAttentionStatus(toUserId, "1"))
                // The success text comes from the view's context; if the view or its context is
                // null, str stays null.
                val str = view?.context()?.resources?.getString(R.string.do_follow)
                str.toast()
                view?.hideLoading()
            }

            override fun onApiError(code: Int, message: String, data: Any?) {
                view?.doAttentionFailed(message)
                view?.hideLoading()
            }

            override fun onNetError(message: String) {
                R.string.net_error.toast()
                view?.hideLoading()
            }
        })
    }

    /**
     * Unlike doAttention, no EventBus event is posted; the view is told through
     * batchAttentionSuccess after loading is hidden.
     */
    fun batchAttention(userIds: List<String>) {
        view?.showLoading()
        UserApi.batchAttention(userIds).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {
                view?.hideLoading()
                view?.batchAttentionSuccess()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toastNow(message)
                view?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
                view?.hideLoading()
            }
        })
    }

    /**
     * No loading indicator is shown; the view receives the requested good flag and the item
     * position only after the server accepts the change.
     */
    fun doGood(dynamicId: String, good: Boolean, position: Int) {
        DynamicApi.doDynamicGood(dynamicId, good).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(data: Any?) {
                view?.doGoodSuccess(good, position)
            }

            override fun onApiError(code: Int, message: String, data: Any?) {
                message.toast()
            }

            override fun onNetError(message: String) {
                R.string.net_error.toast()
            }
        })
    }

    /**
     * 重置请求起始位置并重新加载
     */
    fun refreshData() {
        // A fresh timestamp starts a new paging session, so requests sent before this point fail
        // the timestamp check when they return.
        timestamp = System.currentTimeMillis()
        // Zeroing the offset makes the next accepted response bind as the first page.
        rowStart = 0
        loadData()
    }

    /**
     * The type parameter shadows the feed type property; this value goes to the report API and the
     * feed type is untouched.
     */
    fun report(dynamicId: String, type: String) {
        view?.showLoading()
        AppApi.report(dynamicId, type).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {
                toastNow(R.string.successfully)
                view?.hideLoading()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toastNow(message)
                view?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
                view?.hideLoading()
            }
        })
    }

    /**
     * position is handed to deleteSuccess only after the server confirms, and loading is hidden
     * first.
     */
    fun delete(dynamicId: String, position: Int) {
        view?.showLoading()
        DynamicApi.deleteDynamic(dynamicId).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {
                view?.hideLoading()
                view?.deleteSuccess(position)
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toastNow(message)
                view?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
                view?.hideLoading()
            }
        })
    }

    /**
     * Success posts EventDynamicBanUserId carrying userId; no view callback or loading indicator
     * is used on any path.
     */
    fun banUser(userId: String) {
        DynamicApi.filterDynamicUserId(userId).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {
                toastNow(R.string.successfully)
                EventBus.getDefault().post(EventDynamicBanUserId(userId))
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toastNow(message)
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
            }
        })
    }

    /**
     * Same flow as banUser, but keyed by the post id through EventDynamicBanId.
     */
    fun banContent(dynamicId: String) {
        DynamicApi.filterDynamicId(dynamicId).subscribe(object : DefaultSubscriber<Any>() {
            override fun onSuccess(data: Any?) {
                toastNow(R.string.successfully)
                EventBus.getDefault().post(EventDynamicBanId(dynamicId))
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toastNow(message)
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
            }
        })
    }
}
