/*
 * Implements a press-and-hold voice message button. Pressing the image checks permissions and
 * starts recording, dragging outside the button switches the tip to a delete state, and releasing
 * ends the recording, cancelling it if the finger is outside. setContainer must be called first,
 * because the permission, start and end steps all return early while mContainer is null. A single
 * AudioRecorder is created lazily and reports back to this view, and onRecordSuccess sends the
 * file through the container's proxy. While recording, the window keeps the screen on and a mute
 * event is posted; both are reverted when recording ends.
 */
package com.bribemex.kisslive.ui.view

import com.bribemex.kisslive.util.toast
import android.Manifest
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventMuteChatRoom
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.IMMessageBuilder
import com.bribemex.kisslive.nim.session.module.Container
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.EasyAlertDialogHelper
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.BluetoothUtils
import com.netease.nimlib.sdk.media.record.AudioRecorder
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import java.io.File
import org.greenrobot.eventbus.EventBus

class AudioRecordView : FrameLayout, View.OnTouchListener, IAudioRecordCallback {

    /**
     * Every constructor inflates the layout and attaches the touch listener, so views built in
     * code and from XML behave the same.
     */
    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout()
    }

    /**
     * Created once on the first granted press and reused after that; onPause uses its non-null
     * state to tell whether a recording session was ever set up.
     */
    private var audioMessageHelper: AudioRecorder? = null
    private var mContainer: Container? = null
    /**
     * Last cancel state applied to the UI, used so that repeated move events only redraw when the
     * state flips.
     */
    private var cancelled = false
    /**
     * Set once startRecord has been issued; move events are ignored for cancel tracking until
     * then.
     */
    private var started = false
    /**
     * Cleared by any move or release, so a permission grant that arrives after the finger has
     * moved or lifted does not start recording.
     */
    private var touched = false

    override fun onFinishInflate() {
        super.onFinishInflate()

    }

    /**
     * Ends with cancel set to true, so pausing discards the current clip instead of sending it.
     */
    fun onPause() {
        if (audioMessageHelper != null) {
            onEndAudioRecord(true)
        }
    }

    private fun initLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_msg_record, this)
        // The selector drawable is set inside a guard that also catches OutOfMemoryError, so a
        // failed image decode does not stop the touch listener from being attached below.
        try {
            val ivRecordVoice = findViewById<ImageView>(R.id.iv_msg_panel_record_voice)
            ivRecordVoice?.setImageResource(R.drawable.selector_audio_record)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        findViewById<ImageView>(R.id.iv_msg_panel_record_voice)?.setOnTouchListener(this)
    }

    /**
     * Returns false on every event, so the view's own touch handling still runs alongside this
     * recording logic.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> checkPermission()
            MotionEvent.ACTION_MOVE -> {
                touched = false
                var cancel = false
                // Recomputed on each move so the tip follows the finger in and out of the cancel
                // zone.
                cancel = isCancelled(v, event)
                cancelAudioRecord(cancel)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                touched = false
                var cancel = false
                // The release position decides the outcome: outside the zone the clip is
                // cancelled, inside it is completed and sent.
                cancel = isCancelled(v, event)
                onEndAudioRecord(cancel)
            }
        }
        return false
    }

    private fun checkPermission() {
        // The activity must be a BaseActivity, because each branch below casts it to call
        // checkPermissions.
        val activity = mContainer?.activity ?: return
        val rxPermissions = RxPermissions(activity)
        val permission: Observable<Boolean>?
        val permissionFlag: Boolean
        // The permission set depends on Bluetooth audio and SDK level. On Android 13 and above
        // READ_MEDIA_AUDIO replaces WRITE_EXTERNAL_STORAGE. With a Bluetooth device, Android 12
        // and above add the three Bluetooth runtime permissions, while older versions add the two
        // location permissions instead.
        if (BluetoothUtils.hasBluetoothAudioDevice(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //android 13
                permissionFlag = (activity as BaseActivity).checkPermissions(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                );
                permission = rxPermissions.request(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //android 12
                permissionFlag = (activity as BaseActivity).checkPermissions(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                );
                permission = rxPermissions.request(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            } else {
                permissionFlag = (activity as BaseActivity).checkPermissions(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                );
                permission = rxPermissions.request(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //android 13
                permissionFlag = (activity as BaseActivity).checkPermissions(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_AUDIO
                );
                permission = rxPermissions.request(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_AUDIO
                )
            } else {
                permissionFlag = (activity as BaseActivity).checkPermissions(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
                permission = rxPermissions.request(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
        // If everything is already granted, recording starts at once on the down event. Otherwise
        // the request dialog appears, and recording starts only if permission is granted while
        // touched is still true.
        if (permissionFlag) {
            touched = true
            initAudioRecord()
            onStartAudioRecord()
        } else {
            touched = true
            permission?.subscribe { granted ->
                if (granted) {
                    if (!touched) return@subscribe
                    touched = true
                    initAudioRecord()
                    onStartAudioRecord()
                } else {
                    // Any denied permission only shows a toast; nothing is started and no state is
                    // rolled back.
                    R.string.recording_permission.toast()
                }
            }
        }
    }

    private fun initAudioRecord() {
        if (audioMessageHelper == null) {
            // Registers this view as the callback, so success and max-time events from the
            // recorder arrive in the overrides below.
            audioMessageHelper = AudioRecorder(context, RecordType.AAC, 120, this)
        }
    }

    private fun onStartAudioRecord() {
        if (mContainer == null)
            return

        mContainer?.activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        audioMessageHelper?.startRecord()
        started = true
        // startRecord has already run at this point, so when touched is false only the UI updates
        // and the mute event are skipped.
        if (!touched) {
            return
        }
        findViewById<TextView>(R.id.tv_record_action)?.text = context?.getString(R.string.audio_send)
        updateTimerTip(false)

        playAudioRecordAnim()
        // Tells other components that recording has begun; onEndAudioRecord posts the matching
        // false event.
        EventBus.getDefault().post(EventMuteChatRoom().apply { this.muteChatRoom = true })
    }

    private fun onEndAudioRecord(cancel: Boolean) {
        if (mContainer == null)
            return
        // If the activity is destroyed, the recording is completed and the rest is skipped. If it
        // has no window, this returns before completeRecord.
        if (AppUtil.checkActivityDestroy(mContainer?.activity)) {
            audioMessageHelper?.completeRecord(cancel)
            return
        }
        if (mContainer?.activity?.window == null)
            return

        // Passing 0 as the value with FLAG_KEEP_SCREEN_ON as the mask clears the flag that
        // onStartAudioRecord set.
        mContainer?.activity?.window?.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        audioMessageHelper?.completeRecord(cancel)
        findViewById<TextView>(R.id.tv_record_action)?.text = context?.getString(R.string.audio_touch)
        // Restores the idle image, because updateTimerTip may have left the recording or deleted
        // icon in place.
        findViewById<ImageView>(R.id.iv_msg_panel_record_voice)?.setImageResource(R.drawable.selector_audio_record)

        stopAudioRecordAnim()

        EventBus.getDefault().post(EventMuteChatRoom().apply { this.muteChatRoom = false })
    }

    private fun cancelAudioRecord(cancel: Boolean) {
        // not recording
        if (!started) {
            return
        }

        // no change
        if (cancelled == cancel) {
            return
        }

        cancelled = cancel
        updateTimerTip(cancel)
    }

    /**
     * Swaps the action text and icon between the delete tip and the send/recording tip.
     */
    private fun updateTimerTip(cancel: Boolean) {
        // 显示
        if (cancel) {
            findViewById<TextView>(R.id.tv_record_action)?.text = context?.getString(R.string.audio_delete)
            findViewById<ImageView>(R.id.iv_msg_panel_record_voice)?.setImageResource(R.mipmap.ic_msg_panel_record_voice_deleted)
        } else {
            findViewById<TextView>(R.id.tv_record_action)?.text = context?.getString(R.string.audio_send)
            findViewById<ImageView>(R.id.iv_msg_panel_record_voice)?.setImageResource(R.mipmap.ic_audio_recording)
        }
    }

    private fun playAudioRecordAnim() {
        // Resetting the base to the current time makes the chronometer count from zero for each
        // new recording.
        findViewById<Chronometer>(R.id.tv_time)?.base = SystemClock.elapsedRealtime()
        findViewById<Chronometer>(R.id.tv_time)?.start()
    }

    private fun stopAudioRecordAnim() {
        findViewById<Chronometer>(R.id.tv_time)?.stop()
        // Resetting the base after stopping makes the stopped display show zero instead of the
        // last duration.
        findViewById<Chronometer>(R.id.tv_time)?.base = SystemClock.elapsedRealtime()
    }

    private fun isCancelled(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Cancel zone: outside the view horizontally, or more than 40px above its top. For a view
        // at x=100 with width 200 and top y=500, rawX 350 or rawY 455 counts as cancelled.
        // Dragging below the view never cancels.
        if (event.rawX < location[0] || event.rawX > location[0] + view.width || event.rawY < location[1] - 40) {
            return true
        }
        return false
    }

    fun setContainer(container: Container) {
        this.mContainer = container
    }

    override fun onRecordReady() {
    }

    override fun onRecordStart(file: File, recordType: RecordType) {
    }

    /**
     * Picks the message format from IMManager.isTIM(); the NIM variant also needs the container's
     * account and session type. If the container or proxy is null, nothing is sent.
     */
    override fun onRecordSuccess(audioFile: File, audioLength: Long, recordType: RecordType) {
        if(IMManager.isTIM()){
            mContainer?.proxy?.sendMessage(IMMessageBuilder.createAudioMessageTim(audioFile, audioLength))
        }else{
            mContainer?.proxy?.sendMessage(IMMessageBuilder.createAudioMessageNim(audioFile, audioLength, mContainer?.account, mContainer?.sessionType))
        }
    }

    override fun onRecordFail() {
    }

    override fun onRecordCancel() {
    }

    /**
     * Stops the timer right away, but the recording is only ended when OK is pressed, through
     * handleEndRecord(true, maxTime); Cancel does nothing.
     */
    override fun onRecordReachedMaxTime(maxTime: Int) {
        stopAudioRecordAnim()
        try {
            // Called with an empty title; any exception while building or showing the dialog is
            // swallowed, leaving the recording unhandled.
            EasyAlertDialogHelper.createOkCancelDiolag(
                mContainer?.activity,
                "",
                mContainer?.activity?.getString(R.string.recording_max_time),
                false,
                object : EasyAlertDialogHelper.OnDialogActionListener {
                    override fun doCancelAction() {
                    }

                    override fun doOkAction() {
                        audioMessageHelper?.handleEndRecord(true, maxTime)
                    }
                }).show()

        } catch (e: Exception) {}
    }
}
