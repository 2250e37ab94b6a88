/*
 * Provides a popup volume slider for the room's background music that closes itself after three
 * seconds without a touch. Each call to shouldDismiss cancels the pending job and starts a new
 * 3000 ms one on the room activity's lifecycle scope. initView and every seek-bar touch call it,
 * and dismissal cancels the job. The seek bar maps 0 to 100 directly onto the player volume,
 * starting from the player's current volume. Touches on the surrounding layout are rewritten into
 * events for the seek bar, so the whole area acts as the slider.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.VerticalSeekBar
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import kotlinx.coroutines.Job

class RoomBgmVolumePop(context: Context):CommonPopupWindow(context, R.layout.dialog_room_bgm_volume),
    VerticalSeekBar.TouchListener {

    var bgmVolumeSeekbar: VerticalSeekBar? = null
    var bgmVolumeLayout: ConstraintLayout ?= null
    /**
     * Holds the pending auto-dismiss job; it is null when nothing is scheduled or no room context
     * was available.
     */
    var lazyDismissJob: Job?= null

    private fun releaseDismissJob(){
        lazyDismissJob?.cancel()
        lazyDismissJob = null
    }

    private fun shouldDismiss(){
        try {
            releaseDismissJob()

            // When the controller has no context, the job stays null and the popup never closes on
            // its own; exceptions from scheduling or dismissing are swallowed.
            lazyDismissJob = RoomDataCenter.getInstance().controller.mContext?.get()
                ?.let {
                    CoroutinesUtil.launchMainDelay(it.lifecycleScope, {
                        try {
                            if (!AppUtil.checkActivityDestroy(context)) {
                                if(mInstance?.isShowing == true)
                                    mInstance?.dismiss()
                            }
                        }catch (e:Exception){

                        }
                    }, 3000)
                }
        }catch (e: Exception){

        }
    }

    override fun initView() {
        shouldDismiss()

        bgmVolumeSeekbar = contentView.findViewById(R.id.volumeSeekbar)
        bgmVolumeLayout = contentView.findViewById(R.id.volumeLayout)
        setProgressLayout()
        bgmVolumeSeekbar?.apply {
            touchListener = this@RoomBgmVolumePop
            max = 100
            val player = ChatRoomBGMPlayer.getPlayer(context)
            // If there is no player, the bar starts at 0.
            progress = player?.getVolume() ?: 0
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Runs for user drags and programmatic changes alike, and fetches the player
                    // again on each change.
                    ChatRoomBGMPlayer.getPlayer(context)?.setVolume(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }

            })
        }
    }

    override fun initWindow() {
        super.initWindow()
        popupWindow?.setOnDismissListener {
            releaseDismissJob()
        }
    }

    fun setProgressLayout(){
        bgmVolumeLayout?.apply {
            setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    val rect = Rect()
                    bgmVolumeSeekbar?.getHitRect(rect)
                    if (event?.x!! < rect.top - 200 || event.x > rect.bottom + 200) {
                        return false
                    }

                    val y: Float = event.getY() - rect.top
                    // With a hit rect of top 100, bottom 500 and right 60, a touch at y 350 gives
                    // y 250 and x = 60 - 30 - 250 = -220, while y2 stays 250; a y of -20 clamps to
                    // 0 and a y of 450 clamps to the height, 400.
                    val x: Float = rect.right - rect.width() / 2 - y
                    val y2: Float = when {
                        y < 0 -> {
                            0F
                        }
                        y > rect.height() -> {
                            rect.height().toFloat()
                        }
                        else -> {
                            y
                        }
                    }
                    //模拟SeekBar的touch事件
                    val me: MotionEvent = MotionEvent.obtain(

                        event.downTime, event.eventTime,
                        event.action, x, y2, event.metaState
                    )
                    // The layout consumes the touch exactly when the seek bar does.
                    return bgmVolumeSeekbar?.onTouchEvent(me)!!
                }

            })
        }
    }

    /**
     * Restarting the countdown here means the popup closes three seconds after the last touch
     * rather than three seconds after opening.
     */
    override fun touch() {
        shouldDismiss()
    }
}
