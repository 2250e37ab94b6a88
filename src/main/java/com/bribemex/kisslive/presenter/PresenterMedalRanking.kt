/*
 * Pages through the medal ranking twenty rows at a time with RxJava and AutoDispose, using the
 * view cast to AppCompatActivity as the lifecycle scope; if the view is not an activity, loadData
 * does nothing. Both error paths show the same network-error toast and call loadError. A null body
 * is handled as a network error.
 */
package com.bribemex.kisslive.presenter

import androidx.appcompat.app.AppCompatActivity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.MedalApi
import com.bribemex.kisslive.net.bean.resp.RespMedalRanking
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewMedalRanking
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import javax.inject.Inject

class PresenterMedalRanking @Inject constructor(view: ViewMedalRanking) :
        BasePresenter<ViewMedalRanking>(view) {
    /**
     * Offset of the next page. refreshData resets it to 0, and each received list advances it by
     * its size: 0, then 20 after a full page, then 40. A null list adds 0.
     */
    var rowStart = 0
    val rows = 20

    fun refreshData() {
        rowStart = 0
        loadData()
    }

    fun loadData() {
        val lifecycle = this.activity ?: return
        MedalApi.medalRanking(rowStart, rows).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespMedalRanking>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    R.string.net_error.toastNow()
                    view?.loadError()
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    view?.loadError()
                    view?.hideLoading()
                }

                override fun onSuccess(t: RespMedalRanking?) {
                    if (t == null) onNetError("data exception")
                    else {
                        view?.bindData(t, rowStart == 0)
                        rowStart += t.rankingList?.size ?: 0
                        view?.hideLoading()
                    }
                }
            })
    }

    private val activity: AppCompatActivity?
        get() = view as? AppCompatActivity
}
