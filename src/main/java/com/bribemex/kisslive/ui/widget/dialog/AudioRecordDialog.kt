/*
 * Runs a dialog that records one AAC clip of up to maxAudioTime seconds, then lets the user play
 * it back, record again or send it. The CircleProgressView countdown drives the recorder: its
 * start callback starts AudioMediaRecorderImpl, and its end or pause callback stops it, stores the
 * returned length and turns the single button into a play/stop toggle. init calls resetStartRecord
 * before initAudio sets audioPath, which works because the path is only read once the countdown
 * starts. isUseful decides whether onDestroy deletes the recorded file.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.media.AudioManager
import android.util.Log
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.audiomix.AudioMediaRecorderImpl
import com.bribemex.kisslive.engine.AudioPlayer
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.view.AudioButtonView
import com.bribemex.kisslive.ui.view.CircleProgressView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.toast
import com.netease.nimlib.sdk.media.player.OnPlayListener
import java.io.File

@Layout(R.layout.dialog_audio_record)
class AudioRecordDialog : BaseDialog() {

    private var audioRecorder: AudioMediaRecorderImpl? = null     //录制工具
    private var audioPlayer: AudioPlayer? = null                  //音频播放器
    /**
     * Set once per dialog in initAudio from the cache path and the current time, so recording
     * again writes to this same path.
     */
    private var audioPath: String = ""
    private var isRecording=false
    private var isPlaying=false
    /**
     * Longest recording, passed both to the recorder and to the countdown view so they stop at the
     * same limit.
     */
    private val maxAudioTime = 15

    // 当前音频录制时长
    private var currentAudioTime = 0
    //默认是不可用
    private var isUseful=false

    private var callback: RecordCallback? = null

    fun setCallback(callback: RecordCallback?) {
        this.callback = callback
    }

    /**
     * The play listener keeps isPlaying, the button icon and the reset/finish buttons in step, so
     * reset and finish are disabled while a clip plays.
     */
    private fun initAudio() {
        audioPath = FileUtil.getAudioCachePath() + System.currentTimeMillis() + ".aac"
        audioRecorder = AudioMediaRecorderImpl(context)
        audioRecorder?.initRecordFiles(audioPath, maxAudioTime)
        audioPlayer = AudioPlayer(activity)
        audioPlayer?.setOnPlayListener(object : OnPlayListener {
            override fun onPrepared() {
                Log.e("SKY","onPrepared")
                isPlaying = true
                requireView().findViewById<AudioButtonView>(R.id.button)?.show(AudioButtonView.State.PAUSE)
                setButtonEnable(false)
            }

            override fun onCompletion() {
                Log.e("SKY","onCompletion")
                isPlaying = false
                requireView().findViewById<AudioButtonView>(R.id.button)?.show(AudioButtonView.State.PLAY)
                setButtonEnable(true)
            }

            override fun onInterrupt() {
                Log.e("SKY","onInterrupt")
                isPlaying = false
                requireView().findViewById<AudioButtonView>(R.id.button)?.show(AudioButtonView.State.PLAY)
                setButtonEnable(true)
            }

            // Errors are only logged, so isPlaying and the button icon keep whatever state they
            // had.
            override fun onError(error: String?) {
                Log.e("SKY","onError $error")
            }

            override fun onPlaying(time: Long) {
                Log.e("SKY","onPlaying $time")
            }
        })
    }

    /**
     * Called from both countdown stop callbacks; removing the timer listener stops later countdown
     * events from reaching the recorder, and the button's click handler is replaced with playback
     * of audioPath.
     */
    private fun resetRecordFinish() {
        //录制完成 此时拥有 重新录制 试听 完成功能
        setButtonEnable(true)
        requireView().findViewById<CircleProgressView>(R.id.circleProgressView)?.setTimerChangeListener(null)
        requireView().findViewById<AudioButtonView>(R.id.button)?.setOnClickListener {
            if (TouchUtil.isFastClick()) return@setOnClickListener
            // isPlaying only changes in the play listener, so a tap between start and onPrepared
            // still takes the start branch.
            if (!isPlaying) {
                //播放
                audioPlayer?.setDataSource(audioPath)
                audioPlayer?.start(AudioManager.STREAM_MUSIC)
            } else {
                if (audioPlayer?.isPlaying == true) {
                    audioPlayer?.stop()
                }
            }
        }
    }

    /**
     * Used on first show and by reset; it reattaches the timer listener that resetRecordFinish
     * removed and replaces the playback click handler with the record/stop one.
     */
    private fun resetStartRecord() {
        //未录制 此时仅能开始
        setButtonEnable(false)
        requireView().findViewById<AudioButtonView>(R.id.button)?.show(AudioButtonView.State.RECORD)
        requireView().findViewById<CircleProgressView>(R.id.circleProgressView)?.setAudioMaxTime(maxAudioTime)
        requireView().findViewById<CircleProgressView>(R.id.circleProgressView)?.setTimerChangeListener(object : CircleProgressView.OnTimerChangeListener {
            override fun onTimerStart() {
                requireView().findViewById<AudioButtonView>(R.id.button)?.show(AudioButtonView.State.FINISH)
                isRecording = true
                audioRecorder?.startRecord(audioPath)
                Log.e("SKY","onTimerStart")
            }

            override fun onTimerEnd() {
                requireView().findViewById<AudioButtonView>(R.id.button)?.show(AudioButtonView.State.PLAY)
                // currentAudioTime falls back to 0 if the recorder is gone, and sendRecord rejects
                // that as too short.
                currentAudioTime = audioRecorder?.stopRecord() ?: 0
                isRecording = false
                resetRecordFinish()
                Log.e("SKY","onTimerEnd")
            }

            // A manual stop through pauseCountDown is handled the same as reaching the limit;
            // currentTime is not used.
            override fun onTimerPaused(currentTime: Int) {
                requireView().findViewById<AudioButtonView>(R.id.button)?.show(AudioButtonView.State.PLAY)
                currentAudioTime = audioRecorder?.stopRecord() ?: 0
                isRecording = false
                resetRecordFinish()
                Log.e("SKY","onTimerPaused")
            }
        })
        requireView().findViewById<AudioButtonView>(R.id.button)?.setOnClickListener {
            // isRecording is set only in the timer callbacks, so this branch follows what the
            // countdown view last reported.
            if (TouchUtil.isFastClick()) return@setOnClickListener
            if (!isRecording) {
                //开始录制
                requireView().findViewById<CircleProgressView>(R.id.circleProgressView)?.startCountDown()
            } else {
                requireView().findViewById<CircleProgressView>(R.id.circleProgressView)?.pauseCountDown()
            }
        }

    }

    /**
     * Clips shorter than 2 are refused: a length of 1 clears isUseful again so onDestroy will
     * delete the file, and the dialog stays open for another attempt.
     */
    private fun sendRecord(){
        if (currentAudioTime < 2) {
            isUseful = false
            toast(R.string.audio_record_too_short)
            return
        }
        callback?.recordComplete(audioPath, currentAudioTime)
        dismissAllowingStateLoss()
    }

    /**
     * Receives the file path and the length that stopRecord returned.
     */
    interface RecordCallback {
        fun recordComplete(path: String, time: Int)
    }

    private fun setButtonEnable(boolean: Boolean) {
        requireView().findViewById<TouchDownTextView>(R.id.resetTv)?.isEnabled = boolean
        requireView().findViewById<TouchDownTextView>(R.id.carryOutTv)?.isEnabled = boolean
    }

    override fun init() {
        requireView().findViewById<CircleProgressView>(R.id.circleProgressView)?.setSecondView(requireView().findViewById(R.id.timeTv))

        requireView().findViewById<TouchDownTextView>(R.id.resetTv)?.setOnClickListener {
            // The countdown is released before the dialog goes back to the initial record state.
            requireView().findViewById<CircleProgressView>(R.id.circleProgressView)?.releaseCountDown()
            resetStartRecord()
        }

        requireView().findViewById<TouchDownTextView>(R.id.carryOutTv)?.setOnClickListener {
            // isUseful is set first so that a successful send keeps the file when onDestroy runs.
            isUseful = true
            sendRecord()
        }

        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        //初始默认状态
        resetStartRecord()
        //初始化音频组件
        initAudio()
    }

    /**
     * Fragment lifecycle calls onDestroyView first, which releases and nulls the recorder and
     * player, so here the file cleanup is what matters; any exception while deleting is ignored.
     */
    override fun onDestroy() {
        audioRecorder?.release()
        audioPlayer?.setOnPlayListener(null)
        audioPlayer?.stop()
        //未发送则删除录音文件
        if (!isUseful){
            try {
                File(audioPath).run {
                    if (exists()){
                        delete()
                    }
                }
            }catch (e:Exception){
            }
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        audioRecorder?.release()
        audioPlayer?.setOnPlayListener(null)
        audioPlayer?.stop()
        super.onDestroyView()
        // The references are cleared so the released recorder and player are not used again.
        callback=null
        audioRecorder=null
        audioPlayer = null
    }

    override fun onStart() {
        super.onStart()
        // Back press and outside taps cannot close the dialog, leaving the close icon and a
        // successful send as the ways out.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
