/*
 * Loads a paged friend-match list and plays users' voice clips, handing results to a
 * ViewFriendMatch view. Paging state (rowStart, timestamp, sex) is reset by refreshData and moved
 * forward by each successful loadData. Voice clips are played from a local cache, or downloaded
 * first, through one lazily created VoiceRecordEngine. The isPlay flag, set by that engine's
 * callbacks, decides whether a new clip stops the current one first. reply sends a like or pass,
 * reports a match, and may show a dialog when no match attempts are left. onDestroy nulls the
 * view, so every later callback becomes a no-op.
 */
package com.bribemex.kisslive.presenter

import android.annotation.SuppressLint
import androidx.lifecycle.Lifecycle
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.audiomix.VoiceRecordEngine
import com.bribemex.kisslive.model.FriendMatchEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.FriendMatchApi
import com.bribemex.kisslive.net.bean.resp.RespFriendMatchList
import com.bribemex.kisslive.net.bean.resp.RespFriendMatchReply
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewFriendMatch
import com.bribemex.kisslive.ui.view.VoicePlayView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.io.File
import java.lang.ref.SoftReference
import javax.inject.Inject

class PresenterFriendMatch @Inject constructor(var view: ViewFriendMatch?) {
    /**
     * Page size sent with each list request.
     */
    private val rows = 20
    /**
     * Offset of the next page; zero means the next result replaces the list instead of being
     * appended.
     */
    private var rowStart = 0
    var sex: String? = null
    /**
     * Set on each refresh and sent with every page request, so one paging run always uses the same
     * timestamp.
     */
    private var timestamp: Long = 0
    private var voiceEngine: VoiceRecordEngine? = null
    /**
     * Set true in onPlayBegin and false in onPlayStop, so it only reflects what the engine has
     * reported.
     */
    private var isPlay = false


    fun loadData() {
        // The subscription is disposed when the view's fragment reaches ON_DESTROY, so a late
        // response does not reach a torn-down fragment.
        FriendMatchApi.getFriendMatchList(rows, rowStart, timestamp, sex)
            .`as`<ObservableSubscribeProxy<RespFriendMatchList>>(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        view?.fragment(),
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            ).subscribe(object : DefaultSubscriber<RespFriendMatchList>(RespFriendMatchList::class.java.name) {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    view?.loadError()
                    toastNow(msg)
                }

                override fun onNetError(msg: String?) {
                    view?.loadError()
                    toastNow(R.string.net_error)
                }

                override fun onSuccess(data: RespFriendMatchList?) {
                    if (data != null) {
                        // The page counts as first only while rowStart is still zero, for example
                        // right after refreshData; a null body changes nothing and does not report
                        // an error.
                        view?.bindData(data, rowStart == 0)
                        // Moves the offset by the number of items actually returned, so two full
                        // pages of 20 leave rowStart at 40 and a short last page adds only its own
                        // size.
                        rowStart += data.thumbList?.size ?: 0
                    }
                }

            })
    }

    fun onDestroy() {
        view = null
        // The view is cleared before the engine is released, so engine callbacks fired during
        // release find no view to update.
        voiceEngine?.onDestroy(null)
        voiceEngine = null
    }

    /**
     * 播放语音，本地无缓存时先下载
     */
    @SuppressLint("CheckResult")
    fun playAudio(audioUrl: String, reference: SoftReference<VoicePlayView>?) {
        // Stops any clip that is already playing before the new one starts, so two clips never
        // play over each other.
        if (isPlay) {
            voiceEngine?.stopPlayVoice(audioUrl)
        }
        val file = File(FileUtil.getAudioCachePath(), audioUrl)
        // An empty file counts as not cached, so a file left at zero bytes is downloaded again.
        if (file.exists() && file.length() > 0) {
            doPlayAudio(audioUrl, file, reference)
        } else {
            view?.showLoading()
            // The download is written to a ".temp" file next to the cache entry, and playback uses
            // that temp path.
            val cacheFile = File(FileUtil.getAudioCachePath(), "$audioUrl.temp")
            FileDownloader.getImpl().create(StringUtil.getAudioUrl(audioUrl))
                .setPath(cacheFile.absolutePath)
                .setListener(object : FileDownloadListener() {

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    // Loading is hidden on both branches; playback starts only if the downloaded
                    // file is really on disk.
                    override fun completed(task: BaseDownloadTask?) {
                        if (cacheFile.exists()) {
                            view?.hideLoading()
                            doPlayAudio(audioUrl, cacheFile, reference)
                        } else {
                            view?.hideLoading()
                            toast(R.string.net_error)
                        }
                    }

                    override fun warn(task: BaseDownloadTask?) {

                    }

                    // A failed download only hides loading and shows the network error; nothing is
                    // retried.
                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        view?.hideLoading()
                        toast(R.string.net_error)
                    }

                })
                .start()
        }
    }

    private fun doPlayAudio(audio: String, file: File?, reference: SoftReference<VoicePlayView>?) {
        // The view may already be gone because it is only softly held; every later step checks for
        // null before using it.
        val voicePlayView = reference?.get()
        // Tagging the view with the clip lets the callbacks below touch it only while it still
        // shows this clip, for example after the list recycles it for another row.
        voicePlayView?.tag = audio
        if (file == null) {
            toast(R.string.net_error)
        } else {
            // The engine is created on first playback and then reused until onDestroy releases it.
            if (voiceEngine == null) {
                voiceEngine = VoiceRecordEngine.getInstance(view?.context())
            }
            voiceEngine?.setPlayListener(audio, object : VoiceRecordEngine.OnPlayListener {
                override fun onRecordStop(second: Int) {

                }

                override fun onRecordBegin() {

                }

                override fun onPlayStop() {
                    isPlay = false
                    val currentView = reference?.get()
                    if (currentView != null && currentView.tag == audio) {
                        currentView.reset()
                    }
                }

                override fun onPlayBegin() {
                    isPlay = true
                    val currentView = reference?.get()
                    if (currentView != null && currentView.tag == audio) {
                        currentView.start()
                    }
                }

            })
            // Playback is posted to the main handler because this method can run from the
            // download's completed callback.
            ViewUtil.getMainHandler().post {
                voiceEngine?.playVoice(file.absolutePath, audio)
            }
        }
    }

    fun onPause() {
        // Passes the pause straight to the engine and does nothing if no clip has been played yet.
        voiceEngine?.onPause(null)
    }

    fun stopAudio() {
        voiceEngine?.stopPlayVoice(null)
    }

    fun refreshData() {
        // Clears the sex filter, since it passes null into the one-argument version.
        refreshData(null)
    }

    /**
     * Stores the filter, takes a new timestamp and resets the offset before loading, so the result
     * replaces the list.
     */
    fun refreshData(sex: String?) {
        this.sex = sex
        timestamp = System.currentTimeMillis()
        rowStart = 0
        loadData()
    }

    fun reply(user: FriendMatchEntity, isLike: Boolean) {
        // Nothing is sent when the user has no id.
        user.userId?.run {
            val observable = FriendMatchApi.replayFriendMatch(this, isLike)
            observable.`as`<ObservableSubscribeProxy<RespFriendMatchReply>>(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(view?.fragment(), Lifecycle.Event.ON_DESTROY)
                )
            ).subscribe(object : DefaultSubscriber<RespFriendMatchReply>() {
                override fun onSuccess(data: RespFriendMatchReply?) {
                    if (isLike) {
                        toastNow(R.string.friend_reply_toast)
                    }
                    data?.run {
                        if (isMatch == "1") {
                            view?.matchSuccess(user)
                        }

                        // The dialog shows only for a like when the server reports zero remaining
                        // matches and the stored maximum was already zero. If the stored value was
                        // 1 and the server now says 0, no dialog appears this time, the stored
                        // value becomes 0 on the next line, and the next like that hits zero shows
                        // the dialog.
                        if (isLike && remainmatchTimes == 0 && CommonInfoProvider.getMatchMax() == 0) {
                            // Any exception while showing the dialog, for example when there is no
                            // current activity, is caught and ignored, so the stored value below
                            // is still updated.
                            try {
                                AppApi.uploadBehavior("交友广场", null, "浏览", "匹配交友", "开通爵位弹窗")
                                DialogProvider.showCommonDialog(
                                    AppApplication.mContext.getString(R.string.friend_match_zero_tip1) + "\n" +
                                            AppApplication.mContext.getString(R.string.friend_match_zero_tip2),
                                    AppApplication.mContext.getString(R.string.nobility_open),
                                    AppApplication.mContext.getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
                                        override fun onConfirm() {
                                            // Navigation happens only while the view's activity is
                                            // still alive; the click is reported to AppApi either
                                            // way.
                                            if (!AppUtil.checkActivityDestroy(view?.context())) {
                                                CommonInfoProvider.nobilitySkip?.run {
                                                    NavUtil.nav(view?.context(), this)
                                                }
                                            }
                                            AppApi.uploadBehavior("交友广场", null, "点击", "匹配交友", "开通爵位")
                                        }
                                    }, null
                                ).show(
                                    ActivityCollector.getCurrentActivity().supportFragmentManager,
                                    "friend_match_zero",
                                    ActivityCollector.getCurrentActivity()
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // Runs after the check above, so the check always compares against the
                        // value stored by the previous reply.
                        CommonInfoProvider.setMatchMax(remainmatchTimes)
                    } ?: onNetError(null)
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toastNow(msg)
                }

                override fun onNetError(msg: String?) {
                    toastNow(R.string.net_error)
                }

            })
        }
    }
}
