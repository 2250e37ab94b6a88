/*
 * Loads medal lists for the user or for another user by id, and sends wear, replace and remove
 * actions to the medal API. On success the actions update the MedalEntity objects in place before
 * telling the view. Each call needs the view to be an AppCompatActivity, which serves as the
 * AutoDispose lifecycle scope; otherwise the method returns before showing loading. API errors
 * toast the server message and network errors toast a fixed string, and both hide loading. The
 * three actions also log a behavior event right after subscribing, whatever the request's outcome.
 */
package com.bribemex.kisslive.presenter

import androidx.appcompat.app.AppCompatActivity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.net.apis.MedalApi
import com.bribemex.kisslive.net.bean.resp.RespMyMedalList
import com.bribemex.kisslive.net.bean.resp.RespOtherMedalList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewMedal
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import javax.inject.Inject

class PresenterMedal @Inject constructor(medal: ViewMedal?) : BasePresenter<ViewMedal>(medal) {
    fun loadData(userId: String) {
        // Returning here also skips showLoading, so no loading state is left open when the view is
        // not an activity.
        val lifecycle = this.activity ?: return
        view?.showLoading()
        MedalApi.getOtherMedalList(userId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespOtherMedalList>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    view?.hideLoading()
                }

                override fun onSuccess(t: RespOtherMedalList?) {
                    // A null body is routed to onNetError, so the user sees the same network-error
                    // toast and loading is hidden.
                    if (t == null) onNetError("data exception")
                    else {
                        view?.bindOtherData(t)
                        view?.hideLoading()
                    }
                }
            })
    }

    /**
     * Mirrors loadData without a user id: it fetches getMyMedalList and hands the result to
     * bindMyData.
     */
    fun loadMyData() {
        val lifecycle = this.activity ?: return
        view?.showLoading()
        MedalApi.getMyMedalList().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespMyMedalList>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    view?.hideLoading()
                }

                override fun onSuccess(t: RespMyMedalList?) {
                    if (t == null) onNetError("data exception")
                    else {
                        view?.bindMyData(t)
                        view?.hideLoading()
                    }
                }
            })
    }

    /**
     * 发送数据---摘下勋章
     *
     * @param medal MedalEntity
     */
    fun remove(medal: MedalEntity) {
        val lifecycle = this.activity ?: return
        view?.showLoading()
        MedalApi.medalRemove(medal.medalId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    view?.hideLoading()
                }

                override fun onSuccess(t: Any?) {
                    // The passed entity itself is changed, so any list holding it sees the unworn
                    // state, and removeSuccess receives that same object.
                    medal.apply {
                        useLevel = 0
                        inUse = null
                    }
                    view?.removeSuccess(medal)
                }
            })
        // The label is read from medalName at the current useLevel. An out-of-range level, or any
        // other exception in the lookup, logs an empty string instead of failing the call.
        behavior("勋章墙", true, "已解锁勋章", "摘下勋章", try {
            medal.medalName[medal.useLevel]
        } catch (e: Exception) {
            ""
        })
    }

    /**
     * Swaps replaceMedal out and puts medal in at the given level with a single request that names
     * both medal ids.
     */
    fun replace(medal: MedalEntity, level: Int, replaceMedal: MedalEntity) {
        val lifecycle = this.activity ?: return
        view?.showLoading()
        MedalApi.medalReplace(medal.medalId, level, replaceMedal.medalId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    view?.hideLoading()
                }

                override fun onSuccess(t: Any?) {
                    //取消之前设置的等级,完成替换
                    replaceMedal.apply {
                        useLevel = 0
                        inUse = null
                    }
                    medal.apply {
                        // Both entities are updated before replaceSuccess runs, so the view gets
                        // the outgoing medal cleared and the incoming one at its new level.
                        useLevel = level
                        inUse = "1"
                    }
                    view?.replaceSuccess(medal, replaceMedal)
                }
            })
        // The event records both names: the outgoing medal at its current useLevel and the
        // incoming one at the requested level. Each falls back to an empty string if its lookup
        // throws.
        behavior("勋章墙", true, "已解锁勋章", "更换勋章", try {
            replaceMedal.medalName[replaceMedal.useLevel]
        } catch (e: Exception) {
            ""
        }, try {
            medal.medalName[level]
        } catch (e: Exception) {
            ""
        })
    }

    /**
     * 发送数据---佩戴勋章\更改佩戴等级
     *
     * @param medal
     * @param level
     */
    fun wear(medal: MedalEntity, level: Int) {
        val lifecycle = this.activity ?: return
        view?.showLoading()
        MedalApi.medalWear(medal.medalId, level).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    view?.hideLoading()
                }

                override fun onSuccess(t: Any?) {
                    // inUse holds the string "1" while a medal is worn and null otherwise,
                    // matching what remove and replace set.
                    medal.apply {
                        useLevel = level
                        inUse = "1"
                    }
                    view?.wearSuccess(medal)
                }
            })
        behavior("勋章墙", true, "已解锁勋章", "佩戴勋章", try {
            medal.medalName[level]
        } catch (e: Exception) {
            ""
        })
    }

    /**
     * Recomputed on each access by casting view. It is null for any view that is not an
     * AppCompatActivity, which makes the calling method do nothing.
     */
    private val activity: AppCompatActivity?
        get() = view as? AppCompatActivity
}
