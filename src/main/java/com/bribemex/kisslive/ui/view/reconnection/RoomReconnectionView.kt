package com.bribemex.kisslive.ui.view.reconnection

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope

import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.roomQueueTimeOutCache
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.showError
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView

import cn.dranovel.simple_network_engine.other.DebugLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class RoomReconnectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Label passed to behavior() with every attempt; stays empty unless a caller sets it.
     */
    var behaviorName = ""
    /**
     * Kept so releaseReconnection can cancel the running loop.
     */
    private var reconnectionJob: Job? = null
    /**
     * With 4, ticks 1 to 3 update the title and tick 4 ends the loop and shows the error.
     */
    private val maxTimes = 4
    /**
     * Attempt counter, raised once per tick and reset to 0 by releaseReconnection.
     */
    private var times = 0

    // Started here, not in initView: the base constructor runs initView before maxTimes is set, so
    // a first attempt run at once on the IO thread would read 0 and show the error straight away.
    init {
        createReconnection()
    }

    override fun initView() {
        // Inflates the loading layout straight into this view.
        View.inflate(context, R.layout.dialog_theme_loading, this)
        // The animation is skipped if the layout has no svgaView.
        findViewById<SVGAImageView>(R.id.svgaView)?.let {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlay(it, "theme_loading.svga")
        }
    }

    private fun createReconnection() {
        releaseReconnection()
        // If the controller holds no context, the job stays null and no attempts run.
        reconnectionJob =
            RoomDataCenter.getInstance().controller.mContext?.get()?.let { activity ->
                activity.lifecycleScope.launchIO {
                    // Runs until the job is cancelled; gives up once maxTimes is reached
                    while (true) {
                        // Example: the first tick makes times 1, so the title shows 1; the fourth
                        // tick reaches 4 and takes the error branch.
                        times++
                        if (times < maxTimes) {
                            withContext(Dispatchers.Main) {
                                // The literal placeholder ${name} in the string resource is
                                // replaced by the attempt number; with no context the title is
                                // empty.
                                val str =
                                    (RoomDataCenter.getInstance().controller.mContext?.get()?.resources?.getString(
                                        R.string.title_room_reconnection
                                    )
                                        ?: "").replace("\${name}", times.toString())
                                setStr(str)
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                // Cancels this same job and resets times, so the loop stops at its
                                // next suspension, the delay below.
                                releaseReconnection()
                                DebugLog.e("SUSQIQNERNDN", "RoomReconnectionView --> 显示【进厅失败，请退出后重新进入】弹窗")
                                showError(R.string.title_room_queue_time_out)
                            }
                        }
                        behavior("聊天室页面", false, behaviorName, "重连弹窗", "第${times}次")
                        // Wait between attempts, taken from roomQueueTimeOutCache.
                        delay(roomQueueTimeOutCache)
                    }
                }
            }
    }

    private fun setStr(text: String?) {
        findViewById<AppCompatTextView>(R.id.loadingTitle)?.text = text ?: ""
    }

    /**
     * Besides stopping the loop, asks the room container to hide the reconnection layout.
     */
    internal fun releaseReconnection() {
        times = 0
        reconnectionJob?.cancel()
        reconnectionJob = null
        RoomDataObserver.getInstance().roomContainerListener?.hideReconnectionLayout()
    }

    override fun onDetachedFromWindow() {
        // Stops the loop so it no longer writes to a view that is off screen.
        super.onDetachedFromWindow()
        releaseReconnection()
    }
}
