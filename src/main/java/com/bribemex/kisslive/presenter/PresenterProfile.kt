/*
 * Drives a user profile screen: it fetches the profile, plays the user's voice clip, and sends
 * follow, friend, block, delete and report requests, passing results to the view and showing
 * toasts. Each network method subscribes to an API call through a DefaultSubscriber and hides the
 * loading state on success, API error and network error alike. Voice playback runs from playAudio,
 * through a cache check or a download, into doPlayAudio, and these share isPlay and the lazily
 * created engine. After onDestroy clears the view and engine, late callbacks reach no view through
 * the safe calls, though their toasts still appear.
 */
package com.bribemex.kisslive.presenter

import android.annotation.SuppressLint
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.audiomix.VoiceRecordEngine
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventBlackSuccess
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.RecentManager
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespProfile
import com.bribemex.kisslive.net.bean.resp.RespReportReason
import com.bribemex.kisslive.net.bean.resp.RespToast
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewProfile
import com.bribemex.kisslive.ui.widget.RoomReportDialog
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.io.File
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * The view is nullable and mutable so onDestroy can drop it; every callback reaches it only
 * through safe calls.
 */
class PresenterProfile @Inject constructor(var mView: ViewProfile?) {
    /**
     * Created on first playback in doPlayAudio and released in onDestroy, so a later playback asks
     * getInstance again.
     */
    private var mVoiceEngine: VoiceRecordEngine? = null
    /**
     * Set only by the engine's play callbacks, true on onPlayBegin and false on onPlayStop, and
     * read by playAudio to decide between stopping and starting.
     */
    private var isPlay: Boolean = false

    fun onDestroy() {
        mView = null
        mVoiceEngine?.onDestroy(null)
        mVoiceEngine = null
    }

    fun loadData(userId: String) {
        mView?.showLoading()
        UserApi.getProfileInfo(userId).subscribe(object : DefaultSubscriber<RespProfile>() {
            override fun onSuccess(t: RespProfile?) {

                DebugLog.e("UWKINFCLNQIS","_")
                DebugLog.e("UWKINFCLNQIS", "调用 [user/getProfileUserInfo] 接口 --> success")
                // The extra label logging runs only when DebugLog logging is switched on and a
                // body arrived.
                if (DebugLog.logIsOpen && t != null) {
                    DebugLog.e("UWKINFCLNQIS", "userLabelImageUrl: "+t.userInfo?.userLabelImageUrl)
                    DebugLog.e("UWKINFCLNQIS","_")
                    DebugLog.e("UWKINFCLNQIS","_")
                }

                // A null body is handled as a network failure: onNetError hides loading and shows
                // the network toast, and hideLoading below then runs a second time.
                if (null != t) {
                    mView?.bindData(t)
                    // Only when the shown profile belongs to the signed-in user is the cached
                    // account head image updated; a null or blank image leaves the stored value
                    // unchanged.
                    if (userId == UserAccountProvider.instance().userId) {
                        t.userInfo?.headImg?.let {
                            if (!it.isNullOrBlank()) {
                                UserAccountProvider.instance().headImg = it
                            }
                        }
                    }
                } else {
                    onNetError(null)
                }
                mView?.hideLoading()
            }

            override fun onNetError(message: String?) {
                mView?.hideLoading()
                toastNow(R.string.net_error)
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()
                // An API error shows the server's message instead of the generic network string.
                toastNow(message)
            }
        });
    }

    @SuppressLint("CheckResult")
    fun playAudio(audioUrl: String) {
        // A tap while playing stops the clip instead of starting it again, which makes the same
        // call a play/stop toggle.
        if (isPlay) {
            mVoiceEngine?.stopPlayVoice(audioUrl)
            return
        }
        // The cached clip is the file named by audioUrl under the audio cache directory; it counts
        // as cached only if it exists and is non-empty, so a zero-length file is fetched again.
        val audioFile = File(FileUtil.getAudioCachePath(), audioUrl)
        if (audioFile.exists() && audioFile.length() > 0) {
            //hasCache->播放
            doPlayAudio(audioUrl, audioFile)
        } else {
            mView?.showLoading()
            // The remote address is built from audioUrl by StringUtil, and the download is written
            // to a separate ".temp" file.
            val audioRemoteUrl = StringUtil.getAudioUrl(audioUrl)
            val cacheAudioTempFile = File(FileUtil.getAudioCachePath(), audioUrl + ".temp")
            FileDownloader.getImpl()
                    .create(audioRemoteUrl)
                    .setPath(cacheAudioTempFile.absolutePath)
                    .setListener(object : FileDownloadListener() {
                        // Pending, progress, paused and warn events are ignored; the spinner stays
                        // up until error or completed.
                        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }

                        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }

                        // A failed download hides loading and shows the network error with toast
                        // rather than toastNow.
                        override fun error(task: BaseDownloadTask?, e: Throwable?) {
                            mView?.hideLoading()
                            toast(R.string.net_error)
                        }

                        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }

                        override fun warn(task: BaseDownloadTask?) {
                        }

                        override fun completed(task: BaseDownloadTask?) {
                            // Playback starts from the ".temp" file itself, and only if it exists
                            // after completion; otherwise the network error is shown.
                            if (cacheAudioTempFile.exists()) {
                                //completed->播放
                                mView?.hideLoading()
                                doPlayAudio(audioUrl, cacheAudioTempFile)
                            } else {
                                mView?.hideLoading()
                                toast(R.string.net_error)
                            }
                        }
                    })
                    .start()
        }
    }

    internal fun doPlayAudio(audioUrl: String, audioFile: File?) {
        // Nothing happens at all if the view is gone or gives no context, not even the null-file
        // toast.
        mView?.context()?.let {
            if (audioFile == null) {
                toastNow(R.string.net_error)
                return
            }
            if (mVoiceEngine == null) {
                mVoiceEngine = VoiceRecordEngine.getInstance(it)
            }
            // The listener is registered again on every call and is keyed by audioUrl, the same
            // key passed to playVoice.
            mVoiceEngine?.setPlayListener(audioUrl, object : VoiceRecordEngine.OnPlayListener {
                override fun onRecordBegin() {

                }

                override fun onPlayBegin() {
                    isPlay = true
                    // View updates are posted to the main handler so they run on the main thread
                    // whichever thread the engine reports from.
                    ViewUtil.getMainHandler().post {
                        mView?.onPlayBegin()
                    }
                }

                override fun onRecordStop(seconds: Int) {

                }

                override fun onPlayStop() {
                    isPlay = false
                    ViewUtil.getMainHandler().post {
                        mView?.onPlayStop()
                    }
                }
            })
            // Playback is posted after the listener is set, so onPlayBegin and onPlayStop already
            // have a receiver.
            ViewUtil.getMainHandler().post {
                mVoiceEngine?.playVoice(audioFile.absolutePath, audioUrl)
            }
        }
    }

    fun doAttention(toUserId: String) {
        mView?.showLoading()
        UserApi.doAttention(toUserId)
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(t: Any) {
                        // Success broadcasts EventAttentionStatus with status "1" for this user;
                        // cancelAttention sends "2".
                        EventBus.getDefault().post(EventAttentionStatus(toUserId, "1"))
                        toastNow(R.string.do_follow)
                        mView?.hideLoading()
                    }

                    // An API failure is passed to the view's doAttentionFailed instead of being
                    // toasted here.
                    override fun onApiError(code: Int, message: String, data: Any?) {
                        mView?.doAttentionFailed(message)
                        mView?.hideLoading()
                    }

                    override fun onNetError(message: String) {
                        toastNow(R.string.net_error)
                        mView?.hideLoading()
                    }
                })
    }

    fun cancelAttention(toUserId: String) {
        mView?.showLoading()
        UserApi.cancelAttention(toUserId)
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(t: Any) {
                        EventBus.getDefault().post(EventAttentionStatus(toUserId, "2"))
                        toastNow(R.string.cancel_follow)
                        mView?.hideLoading()
                    }

                    override fun onApiError(code: Int, message: String, data: Any?) {
                        toastNow(message)
                        mView?.hideLoading()
                    }

                    override fun onNetError(message: String) {
                        toastNow(R.string.net_error)
                        mView?.hideLoading()
                    }
                })
    }

    fun addFriend(userId: String) {
        mView?.showLoading()
        // An empty string is sent as the second argument, and AutoDispose ties the subscription to
        // the view's lifecycle.
        UserApi.applyFriend(userId, "")
                .`as`(AutoDispose.autoDisposable<RespToast>(AndroidLifecycleScopeProvider.from(mView?.lifeCycle())))
                .subscribe(object : DefaultSubscriber<RespToast>() {
                    override fun onSuccess(toast: RespToast?) {
                        // A null response is routed to onNetError, which shows the network toast
                        // and hides loading.
                        toast?.let {
                            toastNow(it.toast)
                            mView?.hideLoading()
                        } ?: onNetError(null)
                    }

                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        toastNow(message)
                        mView?.hideLoading()
                    }

                    override fun onNetError(message: String?) {
                        toastNow(R.string.net_error)
                        mView?.hideLoading()
                    }
                })
    }

    /**
     * Unlike the other requests this one calls no showLoading, but every outcome still calls
     * hideLoading; it is bound to the view lifecycle through AutoDispose.
     */
    fun black(userId: String, isBlack: Boolean) {
        UserApi.blackOther(userId, isBlack)
                .`as`<ObservableSubscribeProxy<Any?>>(
                        AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(mView?.lifeCycle()))
                )
                .subscribe(object : DefaultSubscriber<Any?>() {
                    override fun onSuccess(data: Any?) {
                        mView?.hideLoading()
                        // The block or unblock event is posted before any local cleanup.
                        EventBus.getDefault().post(EventBlackSuccess(userId, isBlack))
                        if (isBlack) {
                            // Blocking also clears the one-to-one chat history and removes the
                            // recent-conversation entry for this user; unblocking leaves both
                            // untouched.
                            IMManager.clearC2CHistoryMessage(userId)
                            RecentManager.deleteRecent(userId)
                            toastNow(R.string.black_list_add_success)
                        } else {
                            toastNow(R.string.black_list_remove_success)
                        }
                    }

                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        toastNow(message)
                        mView?.hideLoading()
                    }

                    override fun onNetError(message: String?) {
                        toastNow(R.string.net_error)
                        mView?.hideLoading()
                    }
                })
    }

    fun onPause() {
        // Only the voice engine is paused; a download in progress is not affected.
        mVoiceEngine?.onPause(null)
    }

    fun delete(userId: String?) {
        mView?.showLoading()
        // A null user id is sent as an empty string rather than rejected.
        UserApi.deleteFriend(userId ?: "").subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(t: Any?) {
                mView?.deleteFriendSuccess()
                mView?.hideLoading()
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toastNow(message)
                mView?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toastNow(R.string.net_error)
                mView?.hideLoading()
            }
        })
    }

    fun reportUser(toUserId: String) {
        mView?.showLoading()
        AppApi.getReportReasonList().subscribe(object : DefaultSubscriber<RespReportReason?>() {
            override fun onSuccess(reason: RespReportReason?) {
                mView?.hideLoading()
                // The dialog opens only for a non-null response with a non-empty reason list;
                // otherwise loading is hidden and no message is shown.
                if (null != reason && !reason.activityList.isNullOrEmpty()) {
                    // The reason list as JSON and the target user id are stored in MMKV under
                    // RoomReportDialog's tag keys before the view is told to show the dialog.
                    MMKVUtil.getInstance().encodePrimitive(RoomReportDialog.listDataTag, reason.activityList.toJson())
                    MMKVUtil.getInstance().encodePrimitive(RoomReportDialog.toUserIdTag, toUserId)
                    mView?.showReportDialog()
                }
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                // Errors here use toast rather than the toastNow used by the other requests.
                toast(message)
                mView?.hideLoading()
            }

            override fun onNetError(message: String?) {
                toast(R.string.net_error)
                mView?.hideLoading()
            }
        })
    }
}
