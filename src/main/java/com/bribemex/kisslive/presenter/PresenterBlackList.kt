/*
 * Presenter that pages through the blocked-user list and unblocks single entries. loadData fetches
 * rows entries from rowStart, and AutoDispose tied to the view's lifecycle stops the reply from
 * being delivered once that lifecycle reaches ON_DESTROY. refreshData resets the offset before
 * loading. remove reports success to the view with the list position, and its failures produce no
 * message.
 */
package com.bribemex.kisslive.presenter

import androidx.lifecycle.Lifecycle
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespBlackList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewBlackList
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import javax.inject.Inject

class PresenterBlackList @Inject constructor(private var view: ViewBlackList?) {

    /**
     * Offset of the next page; page size stays fixed at 20.
     */
    private var rowStart: Int = 0
    private val rows: Int = 20

    fun loadData() {
        // Example: a request for offset 20 is in flight when refreshData sets rowStart to 0; its
        // reply sees 20 != 0 and is ignored.
        val requestStart = rowStart
        UserApi.getBlackList(rowStart, rows).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifecycle(), Lifecycle.Event.ON_DESTROY))).subscribe(object : DefaultSubscriber<RespBlackList>() {
            override fun onSuccess(v: RespBlackList?) {
                // A reply requested before refreshData reset the offset is dropped.
                if (requestStart != rowStart) return
                if (v != null) {
                    // The first-page flag is the request's offset, 0 for the first page.
                    // An empty page leaves rowStart unchanged.
                    view?.bindData(v, requestStart == 0)
                    rowStart += (v.blackList?.size ?: 0)
                } else {
                    // A null body is handled like a network failure: loadError plus the net-error
                    // toast.
                    onNetError(null)
                }
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.loadError()
                toastNow(msg)
            }

            override fun onNetError(message: String?) {
                view?.loadError()
                toastNow(R.string.net_error)
            }
        })
    }

    fun refreshData() {
        rowStart = 0
        loadData()
    }
    
    fun remove(userId: String, position: Int) {
        // false is the flag passed to blackOther for unblocking; no loading indicator is shown for
        // this call.
        UserApi.blackOther(userId, false).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(v: Any?) {
                toastNow(R.string.black_list_remove_success)
                view?.removeSuccess(position)
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {}

            override fun onNetError(message: String?) {}
        })
    }
}
