/*
 * Loads the user's shield list from the server into the view, and removes a user from the list by
 * calling the shield endpoint and then pruning the locally cached copy. loadData binds the request
 * to the view's lifecycle, and refreshData just runs it again. The remove request is not tied to
 * any lifecycle. When it succeeds, the view drops the row at the given position first. The
 * presenter then walks UserAccountProvider's cached list, deletes every matching entry, clears
 * each match's audio shield and writes the list back.
 */
package com.bribemex.kisslive.presenter

import androidx.lifecycle.Lifecycle
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespShieldList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewShieldList
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import javax.inject.Inject

class PresenterShieldList @Inject constructor(view: ViewShieldList?) {
    private var view: ViewShieldList? = null

    init {
        this.view = view
    }

    fun loadData() {
        // The request is disposed automatically when the view's lifecycle reaches ON_DESTROY, so
        // no callbacks arrive after the screen is destroyed.
        UserApi.getShieldList().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifecycle(), Lifecycle.Event.ON_DESTROY))).subscribe(object : DefaultSubscriber<RespShieldList>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                view?.loadError()
                message.toastNow()
            }

            override fun onNetError(message: String?) {
                view?.loadError()
                R.string.net_error.toastNow()
            }

            override fun onSuccess(t: RespShieldList?) {
                // A null body is handled as a network failure: loadError plus the generic
                // net-error toast.
                if (null == t) {
                    onNetError(null)
                } else {
                    // A null or empty list also goes to loadError, and the cached shield list in
                    // UserAccountProvider is left as it was.
                    if (t.userShieldList.isNullOrEmpty()) {
                        view?.loadError()
                    } else {
                        view?.bindData(t.userShieldList!!)
                        // Keeps the account-wide cache in step with what the screen now shows.
                        UserAccountProvider.instance().updateShieldList(t.userShieldList)
                    }
                }
            }
        })
    }

    fun remove(userId: String, position: Int) {
        UserApi.shieldUser(userId).subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                message.toastNow()
            }

            override fun onNetError(message: String?) {
                message.toastNow()
            }

            override fun onSuccess(t: BaseResponseEntity?) {
                // The position is the row index the caller passed in, and the view drops that row
                // before the cache is touched.
                view?.removeSuccess(position)
                if (!UserAccountProvider.instance().shieldList.isNullOrEmpty()) {
                    val shieldList = UserAccountProvider.instance().shieldList
                    // Entries are removed through the iterator so that deleting can happen during
                    // the traversal itself.
                    val iterator = shieldList.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        // An entry matches on either id, so it is dropped whether the caller
                        // passed a user id or an identity id, and every match is removed, not only
                        // the first.
                        if (item.toUserId == userId || item.identityId == userId) {
                            iterator.remove()

                            // Each removed entry is also cleared from the room controller's audio
                            // shield, and a null identityId is passed as an empty string.
                            RoomDataCenter.getInstance().controller.removeAudioShield(item.identityId?: "")
                        }
                    }
                    UserAccountProvider.instance().updateShieldList(shieldList)
                }
            }
        })
    }

    fun refreshData() {
        loadData()
    }
}
