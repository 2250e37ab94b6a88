/*
 * Backs a profile-editing screen in two ways: it plays a voice introduction and it saves edited
 * profile fields. Playback uses the local audio cache when it holds a non-empty file. Otherwise it
 * downloads through FileDownloader to a temp file and hands that to a lazily created
 * VoiceRecordEngine, whose start and stop events are relayed to the view. Saving first screens
 * nickname and signature with SensitiveFilter, then calls UserApi.updateSelfInfo bound to the
 * view's lifecycle, and on success spreads the response into CommonInfoProvider, MMKV and
 * UserAccountProvider. The view is nullable and cleared by onDestroy, so every callback reaches it
 * through safe calls.
 */
package com.bribemex.kisslive.presenter

import android.annotation.SuppressLint
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.engine.audiomix.VoiceRecordEngine
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewProfileSetting
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.io.File
import javax.inject.Inject

/**
 * The view is a nullable var so onDestroy can drop it; network, download and playback callbacks
 * that arrive afterwards then reach no view.
 */
class PresenterProfileSetting @Inject constructor(
    private var mView: ViewProfileSetting?
) {

    private var mVoiceEngine: VoiceRecordEngine? = null

    private fun doPlayAudio(
        audio: String,
        file: File?
    ) {
        // A null file means there is nothing to play, so the user gets the network error toast and
        // no engine is created.
        if (file == null) {
            toast(R.string.net_error)
            return
        }

        // The engine is created on first playback and then reused. onDestroy resets it to null, so
        // a later play creates a new one while the view is still set.
        if (mVoiceEngine == null) {
            // Without a view there is no context to build the engine from, so the request is
            // dropped silently.
            val context = mView?.context() ?: return
            mVoiceEngine = VoiceRecordEngine.getInstance(context)
        }

        // The listener is set on every call together with the audio key, so begin and stop events
        // for this clip go to the current view.
        mVoiceEngine?.setPlayListener(audio, object : VoiceRecordEngine.OnPlayListener {
            override fun onRecordBegin() {}

            override fun onPlayBegin() {
                mView?.onPlayBegin()
            }

            override fun onRecordStop(duration: Int) {}

            override fun onPlayStop() {
                mView?.onPlayStop()
            }
        })

        // Playback is posted to the main handler, so the engine is driven from the main looper
        // whichever thread called doPlayAudio.
        ViewUtil.getMainHandler().post {
            mVoiceEngine?.playVoice(file.absolutePath, audio)
        }
    }

    fun onDestroy() {
        // This key is the same flag that a successful save with a voice introduction writes.
        MMKVUtil.getInstance().encodePrimitive("need_show_audio_record","")
        mView = null

        // The engine is released before its reference is cleared, so a later doPlayAudio builds a
        // fresh instance instead of reusing a destroyed one.
        mVoiceEngine?.onDestroy(null)
        mVoiceEngine = null
    }

    @SuppressLint("CheckResult")
    fun playAudio(audioUrl: String) {
        val audioFile = File(FileUtil.getAudioCachePath(), audioUrl)
        // Only an existing file with a length above zero counts as cached; a zero-length leftover
        // triggers a new download.
        if (audioFile.exists() && audioFile.length() > 0) {
            doPlayAudio(audioUrl, audioFile)
        } else {
            mView?.showLoading()

            // The download target is a sibling file named audioUrl plus ".temp", and the completed
            // callback plays that temp file itself.
            val tempFile = File(FileUtil.getAudioCachePath(), audioUrl + ".temp")

            // StringUtil.getAudioUrl turns the stored key into the download address. Of the
            // listener callbacks, only completed and error change anything.
            FileDownloader.getImpl().create(StringUtil.getAudioUrl(audioUrl))
                .setPath(tempFile.absolutePath).setListener(object : FileDownloadListener() {
                    override fun pending(
                        task: BaseDownloadTask?,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                    }

                    override fun progress(
                        task: BaseDownloadTask?,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                    }

                    // Completion is trusted only if the temp file exists; otherwise it is handled
                    // like a network failure, and loading is hidden in both branches.
                    override fun completed(task: BaseDownloadTask?) {
                        if (tempFile.exists()) {
                            mView?.hideLoading()
                            doPlayAudio(audioUrl, tempFile)
                        } else {
                            mView?.hideLoading()
                            toast(R.string.net_error)
                        }
                    }

                    override fun paused(
                        task: BaseDownloadTask?,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                    }

                    override fun error(
                        task: BaseDownloadTask?,
                        e: Throwable?
                    ) {
                        mView?.hideLoading()
                        toast(R.string.net_error)
                    }

                    override fun warn(task: BaseDownloadTask?) {}

                }).start()
        }
    }

    /**
     * Returns before showing loading when a text check fails; otherwise it submits every field in
     * one request and reports through hideLoading and saveSuccess.
     */
    fun saveInfo(
        headImg: String?,
        nickname: String?,
        sex: String?,
        birthday: String?,
        constellation: String?,
        signature: String?,
        voiceIntroduction: String?,
        duration: Int,
        photoWall: List<PhotoWallEntity>,
        label: List<String>?,
        interest: List<String>?,
        followMe: Boolean,
        wechat: String?
    ) {

        DebugLog.e("UWKINFCLNQIS", "_")
        DebugLog.e("UWKINFCLNQIS","saveInfo --> avatar = $headImg")
        // Nickname is checked before signature and each failure returns at once, so at most one
        // violation toast appears.
        if (SensitiveFilter.getInstance().isContainSensitiveWord(nickname, "2")) {
            toastNow(R.string.content_in_violation)
            return
        }
        if (SensitiveFilter.getInstance().isContainSensitiveWord(signature, "2")) {
            toastNow(R.string.content_in_violation)
            return
        }
        mView?.showLoading()

        val req = UserApi.updateSelfInfo(
            headImg, nickname, sex, birthday, constellation, signature, voiceIntroduction,
            duration, label, interest, photoWall, followMe, wechat, ""
        )
        // AutoDispose ties the subscription to the view's lifecycle so it is disposed together
        // with the screen.
        req.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView?.lifeCycle()))).subscribe(object :
            DefaultSubscriber<RespLogin>() {


            override fun onSuccess(data: RespLogin?) {
                // Relation and family data are stored only when the returned user is the logged-in
                // account. Keys append the user id, e.g. "familyName" with id 123 gives
                // "familyName123", and missing values are stored as empty strings.
                if (data?.user != null && data.user.userId == UserAccountProvider.instance().userId) {
                    data.relationInfo?.let {
                        CommonInfoProvider.saveRelationInfo(it)
                    }

                    MMKVUtil.getInstance().encodePrimitive("familyName"+(data.user?.userId?:""), data.bhAchName ?:"")
                    MMKVUtil.getInstance().encodePrimitive("familyLevel"+(data.user?.userId?:""), data.bhLevel?:"")
                    MMKVUtil.getInstance().encodePrimitive("familyImgUrl"+(data.user?.userId?:""), data.bhAchUrl ?:"")
                }
                // Mount parameters are saved whenever present, even when the user id check above
                // failed.
                data?.let { login ->
                    login.mountParam?.let { mountParam ->
                        CommonInfoProvider.saveMountParam(mountParam)
                    }
                }
                data?.cpActivityTop?.let {
                    MMKVUtil.getInstance().encodePrimitive("cpActivityTop_userId"+UserAccountProvider.instance().userId, it.userId)
                    MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_headImg"+UserAccountProvider.instance().userId, it.headImg)
                }

                // These two keys are written on every success, as empty strings when absent, so
                // values from an earlier response are overwritten.
                MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_url"+UserAccountProvider.instance().userId, data?.cpActivityTopUrl?:"")
                MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_img"+UserAccountProvider.instance().userId, data?.cpActivityIconUrl?:"")

                // The account is updated whenever a user is returned, independent of the id match
                // above.
                data?.user?.let {
                    UserAccountProvider.instance().updateUser(it)
                }

                track("complete_material")

                // The flag is written only when a non-blank voice introduction with a positive
                // duration was submitted.
                if (!voiceIntroduction.isNullOrBlank() && duration > 0) {
                    MMKVUtil.getInstance().encodePrimitive("need_show_audio_record", "")
                }

                mView?.hideLoading()
                mView?.saveSuccess()
            }

            override fun onNetError(exceptionMessage: String?) {
                toast(R.string.net_error)
                mView?.hideLoading()
            }

            // API errors show the server's message rather than a fixed string.
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                toast(msg)
                mView?.hideLoading()
            }

        })


    }

    fun onPause() {
        // Does nothing when no clip has been played yet, because the engine is only created on
        // first playback.
        mVoiceEngine?.onPause(null)
    }
}
