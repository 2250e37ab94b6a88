/*
 * The room's red-envelope entry icon. It registers as a red-envelope listener at init, and every
 * add, consume or remove event triggers refreshView, which recomputes the icon from
 * RoomDataCenter.redEnvelopesList. refreshView counts the unclaimed entries and finds the shortest
 * pending countdown among type "1" entries. When a countdown is pending, the view subscribes to
 * RoomCountDownController; each countUpdate decrements it, and at zero it unsubscribes and
 * refreshes again. Clicking opens a single-envelope dialog when exactly one entry exists,
 * otherwise the multiple-envelope dialog.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bumptech.glide.Glide
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomRedEnvelopesListener
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

/**
 * 房间内【红包入口视图】
 */
class RedEnvelopesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr),
    RoomRedEnvelopesListener, RoomCountDownController.RoomCountDownListener {

    /**
     * 当前最新的倒计时(现阶段只能保存一个)
     */
    private var countDownSecond = 0

    /**
     * Decrementing before display means a value of 5 shows 4 after the tick, so the text is the
     * remaining time.
     */
    override fun countUpdate() {
        if (countDownSecond > 0) {
            countDownSecond -= 1//更新界面前 先减一
            findViewById<TextView>(R.id.countDownTv)?.apply {
                // The UI changes are queued with View.post so they run on the view's main-thread
                // handler.
                post {
                    findViewById<TextView>(R.id.countDownTv)?.apply {
                        text = StringUtil.parseTime(countDownSecond)
                    }
                    findViewById<TextView>(R.id.countDownTv)?.apply {
                        visible(this)
                    }
                }
            }
        } else {//如果没有倒计时
            findViewById<TextView>(R.id.countDownTv)?.apply {
                post {
                    findViewById<TextView>(R.id.countDownTv)?.apply {
                        gone(this)
                    }
                    // refreshView then recomputes the next pending countdown and subscribes again
                    // if one remains.
                    RoomCountDownController.getInstance().unregisterObserver(this@RedEnvelopesView)
                    refreshView()
                }
            }
        }
    }

    override fun initView() {
        DebugLog.e("VLJFHZVYOJVM", "_")
        DebugLog.e("VLJFHZVYOJVM", "初始化房间内【红包入口视图】--> RedEnvelopesView")
        // Registers before inflation; passing false at detach unregisters the same listener.
        RoomDataObserver.getInstance().registerRoomRedEnvelopesListener(this, true)
        inflate(context, R.layout.view_red_envelopes, this)
        setOnClickListener {
            // Rapid repeated clicks are ignored.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            DebugLog.e("VLJFHZVYOJVM", "_")
            DebugLog.e("VLJFHZVYOJVM", "点击房间【红包入口】")
            try {
                val size = RoomDataCenter.getInstance().redEnvelopesList.size
                DebugLog.e("VLJFHZVYOJVM", "房间当前可领取的红包数量 = $size")
                // Any size other than one, including zero, goes to the multiple-envelope dialog;
                // exceptions from reading the list are caught and only printed.
                if (1 == size) {//如果是1个
                    RoomDataCenter.getInstance().redEnvelopesList[0]?.apply {
                        RoomDataCenter.getInstance().controller.showSingleRedPacketDialog(
                            "红包入口",
                            this
                        )
                    }
                } else {
                    RoomDataCenter.getInstance().controller.showMultipleRedPacketDialog()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        refreshView()
    }

    private fun refreshView() {
        // The entry stays hidden unless the room's redEnvelopesIsOpen flag is "1".
        if (RoomDataCenter.getInstance().redEnvelopesIsOpen != "1") {
            gone(this)
            return
        }
        // Cleared so the loop below picks the shortest countdown from scratch.
        resetCountDownSecond()
        val currentTime = System.currentTimeMillis() + RoomDataCenter.getInstance().differTime//当前服务器时间(其实就是本地时间+系统给的差值)
        var count = 0
        RoomDataCenter.getInstance().redEnvelopesList.forEach {
            if (it.redEnvelopesType == "1") {//是否为口令红包
                val countDownTime =
                    (it.sendTimestamp + it.waitMilliseconds - currentTime) / 1000
                if (countDownTime <= 0) {//已过期
                    if (null == it.result) {//没领取
                        count++
                    }
                } else {//口令红包需要倒计时  如果已经倒过计时了，且当前红包的计时比上一个短 则替换
                    // Keeps the stored value when it is positive and not larger than this entry's,
                    // otherwise takes this one. Seeing 20 then 8 ends at 8, and 8 then 20 also
                    // ends at 8. Entries still counting down are not added to count.
                    if (countDownSecond in 1..countDownTime) {
                    } else {
                        countDownSecond = countDownTime.toInt()
                    }
                }
            } else {
                if (null == it.result) {
                    count++
                }
            }
        }
        // A number badge appears only for two or more claimable entries; one claimable entry shows
        // just the animated icon.
        if (count > 1) {
            findViewById<TextView>(R.id.sizeTv)?.apply {
                text = count.toString()
            }
            findViewById<TextView>(R.id.sizeTv)?.apply {
                visible(this)
            }
            showAnim(true)
        } else if (count > 0) {
            findViewById<TextView>(R.id.sizeTv)?.apply {
                gone(this)
            }
            showAnim(true)
        } else {
            // Entries exist but are all claimed or still counting down, so the static image is
            // shown.
            if (RoomDataCenter.getInstance().redEnvelopesList.size > 0) {
                findViewById<TextView>(R.id.sizeTv)?.apply {
                    gone(this)
                }
                showAnim(false)
            } else {
                findViewById<TextView>(R.id.sizeTv)?.apply {
                    gone(this)
                }
                findViewById<AppCompatImageView>(R.id.svgaView)?.apply {
                    gone(this)
                }
                findViewById<ImageView>(R.id.staticView)?.apply {
                    gone(this)
                }
            }
        }
        // Only a positive countdown subscribes to the ticks that drive countUpdate.
        if (countDownSecond > 0) {
            RoomCountDownController.getInstance().registerObserver(this)
        }
        // Whole-view visibility follows whether the list has entries, not the claimable count.
        if (RoomDataCenter.getInstance().redEnvelopesList.size > 0) {
            visible(this)
        } else {
            gone(this)
        }
    }

    /**
     * @param animated 是否显示动画入口（否则显示静态图）
     */
    private fun showAnim(animated: Boolean) {
        if (animated) {
            findViewById<AppCompatImageView>(R.id.svgaView)?.apply {
                visible(this)
            }
            // The animated drawable is reloaded through Glide on every animated refresh.
            Glide.with(this)
                .load(R.drawable.red_packet_enter_anim)
                .into(findViewById<AppCompatImageView>(R.id.svgaView))
            findViewById<ImageView>(R.id.staticView)?.apply {
                gone(this)
            }
        } else {
            findViewById<AppCompatImageView>(R.id.svgaView)?.apply {
                gone(this)
            }
            findViewById<ImageView>(R.id.staticView)?.apply {
                visible(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetCountDownSecond()
        // Listeners are removed only when the room id is blank or matches
        // AppApplication.currentRoomId; otherwise they stay registered after detach.
        if (RoomDataCenter.getInstance().roomId.isNullOrBlank()
            || RoomDataCenter.getInstance().roomId == AppApplication.currentRoomId
        ) {
            RoomDataObserver.getInstance().registerRoomRedEnvelopesListener(this, false)
            RoomCountDownController.getInstance().unregisterObserver(this)
        }
    }

    /**
     * The event arguments are only logged; refreshView reads the current state from
     * RoomDataCenter.
     */
    override fun onRedEnvelopesAdd(id: String, data: RedEnvelopesEntity) {
        DebugLog.e("VLJFHZVYOJVM", "_")
        DebugLog.e("VLJFHZVYOJVM", "收到一个【新红包】（210消息） --> id : ${id}")
        refreshView()
    }

    override fun onRedEnvelopesConsume(id: String) {
        DebugLog.e("VLJFHZVYOJVM", "_")
        DebugLog.e("VLJFHZVYOJVM", "登录用户刚刚领取了一个红包 --> id : $id")
        refreshView()
    }

    override fun onRedEnvelopesRemove(id: String) {
        DebugLog.e("VLJFHZVYOJVM", "_")
        DebugLog.e("VLJFHZVYOJVM", "有一个红包过期了（211消息） --> id : $id")
        refreshView()
    }

    private fun resetCountDownSecond() {
        countDownSecond = 0
    }

}
