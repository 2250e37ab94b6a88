/*
 * Shows a staged treasure box in the chat room, driven by the shared
 * CommonInfoProvider.treasureBox and its currentStep index. showCountDown renders the current
 * step: while it still has time left, a coroutine on the room controller's lifecycle scope counts
 * down one second at a time, updating the label through onTick and switching to the opened state
 * through showOpen. Tapping an opened box calls getTreasureBoxInfo, which fetches details and
 * shows TreasureBoxInfoDialog; its callback calls openTreasureBox, which on success advances
 * currentStep and calls showCountDown again for the next step. The job field is shared by all of
 * these and is cancelled on restart, detach and failure.
 */
package com.bribemex.kisslive.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.model.TreasureBoxItemEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.dialog.TreasureBoxInfoDialog
import com.bribemex.kisslive.ui.widget.pop.TreasureBoxGuidePop
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class TreasureBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseConstraintLayout(context, attrs, defStyle) {

    override fun initView() {
        inflate(context, R.layout.view_treasure_box, this)
        showCountDown()
    }

    /**
     * Holds the running countdown; it is cancelled before being replaced so only one loop
     * decrements an entity's time at once.
     */
    private var job: Job? = null

    override fun onDetachedFromWindow() {
        // The countdown runs in the controller context's scope, not one tied to this view, so it
        // must be stopped here or it keeps updating detached views.
        job?.cancel()
        super.onDetachedFromWindow()
    }

    @SuppressLint("SetTextI18n")
    @MainThread
    private fun showCountDown() {
        try {
            val treasureBox = CommonInfoProvider.treasureBox
            // The box is shown only while currentStep indexes a list entry; numberTv shows the
            // steps left, e.g. size 3 and currentStep 1 gives "2".
            if (treasureBox != null && treasureBox.currentStep < treasureBox.treasureBoxList.size) {
                // 展示数字 没有展示动画
                visibility = View.VISIBLE
                findViewById<TextView>(R.id.numberTv)?.apply {
                    text = (treasureBox.treasureBoxList.size - treasureBox.currentStep).toString()
                    visibility = View.VISIBLE
                }
                // A null entry skips the rest, leaving only the number visible.
                val treasureBoxInfoItemEntity = treasureBox.treasureBoxList[treasureBox.currentStep]
                treasureBoxInfoItemEntity?.apply {
                    if (this.time > 0) { // 没完成的
                        job?.cancel()
                        // If the controller context is gone, job becomes null and no countdown
                        // runs, but the closed icon below is still set up.
                        job = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.let { scope ->
                            CoroutinesUtil.launchIO(scope) {
                                // If time is no longer positive when the coroutine starts, the box
                                // opens at once.
                                if (this@apply.time <= 0) {
                                    withContext(Dispatchers.Main) {
                                        showOpen(this@apply.id)
                                    }
                                    return@launchIO
                                }
                                // 倒计时到 0 仍会刷新一次，再过一秒后切换为已完成
                                while (this@apply.time >= 0) {
                                    withContext(Dispatchers.Main) {
                                        onTick(this@apply.time, this@apply)
                                    }
                                    // The entity's own time is decremented, so the remaining time
                                    // stays in the shared model. Tracing 2500: ticks show 2500,
                                    // 1500 and 500, then time becomes -500 and showOpen runs once
                                    // before the loop exits.
                                    this@apply.time -= 1000
                                    delay(1000)
                                    if (this@apply.time < 0) {
                                        withContext(Dispatchers.Main) {
                                            showOpen(this@apply.id)
                                        }
                                    }
                                }
                            }
                        }
                        findViewById<ImageView>(R.id.iv)?.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.ic_treasure_box)
                        findViewById<TextView>(R.id.tv)?.visibility = View.VISIBLE
                        // A box that is still counting down only toasts the entity's message and
                        // logs the click.
                        findViewById<ImageView>(R.id.iv)?.setOnClickListener {
                            toast(this@apply.toast)
                            AppApi.uploadBehavior(
                                "聊天室页面",
                                null,
                                "点击",
                                "宝箱未完成",
                                this@apply.id
                            )
                        }
                        AppApi.uploadBehavior("聊天室页面", null, "浏览", "宝箱未完成", this.id)
                    } else {
                        // Time at or below zero means the step is already finished, so it is drawn
                        // open.
                        showOpen(this.id)
                        // 第一次自动打开
                        if (treasureBox.currentStep == 0) {
                            val treasureBoxAutoOpen =
                                MMKVUtil.instance.decodePrimitive("treasureBoxAutoOpen", String::class.java)
                            val currentTimeString = TimeUtil.getDateTimeString(System.currentTimeMillis(), "MM-dd")
                            // Auto-opening happens on the first step at most once per "MM-dd" day:
                            // a null, blank or different stored value opens the dialog and stores
                            // today's string.
                            if (treasureBoxAutoOpen?.isBlank() != false || treasureBoxAutoOpen != currentTimeString) {
                                getTreasureBoxInfo(this@apply.id)
                                MMKVUtil.instance.encodePrimitive("treasureBoxAutoOpen", currentTimeString)
                            }
                        }
                        return
                    }
                }
            } else {
                // No box or every step used: the whole view is hidden and the shared box is
                // cleared, so later checks see null.
                findViewById<ImageView>(R.id.iv)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv)?.visibility = View.GONE
                findViewById<TextView>(R.id.numberTv)?.visibility = View.GONE
                visibility = View.GONE
                CommonInfoProvider.treasureBox = null
                return
            }
        } catch (e: Exception) {
            // Any failure hides the widget and stops the countdown but leaves the shared box as it
            // was.
            findViewById<ImageView>(R.id.iv)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv)?.visibility = View.GONE
            findViewById<TextView>(R.id.numberTv)?.visibility = View.GONE
            visibility = View.GONE
            job?.cancel()
        }
    }

    @MainThread
    private fun showOpen(id: String) {
        try {
            findViewById<ImageView>(R.id.iv)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv)?.setImageResource(R.mipmap.ic_treasure_box_open)
            findViewById<TextView>(R.id.tv)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv)?.setOnClickListener {
                // Rapid repeat taps are ignored so the dialog is not requested twice.
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                getTreasureBoxInfo(id)
                AppApi.uploadBehavior("聊天室页面", null, "点击", "宝箱已完成", id)
            }
        } catch (e: Exception) {
            findViewById<ImageView>(R.id.iv)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv)?.visibility = View.GONE
            job?.cancel()
        }
        AppApi.uploadBehavior("聊天室页面", null, "浏览", "宝箱已完成", id)
    }

    @MainThread
    @SuppressLint("SetTextI18n")
    private fun onTick(time: Long, entity: TreasureBoxItemEntity) {
        findViewById<TextView>(R.id.tv)?.text = TimeUtil.getCountDownTimer(time)
        entity.time = time
    }

    /**
     * The controller fetches the step's info, and the dialog is built in its callback; the lambda
     * handed to the dialog shows the guide if needed and then opens the box.
     */
    private fun getTreasureBoxInfo(id: String) {
        RoomDataCenter.instance.controller.getTreasureBoxInfo(id) {
            TreasureBoxInfoDialog {
                val treasureBox = CommonInfoProvider.treasureBox
                if (treasureBox != null && treasureBox.currentStep == 0) {
                    // The guide popup appears only on the first step and only until the
                    // "treasureBoxGuideSingle" flag has been stored as true.
                    if (MMKVUtil.instance.decodePrimitive("treasureBoxGuideSingle", Boolean::class.java as Class<Any>) as Boolean? == true) {
                    } else {
                        val pop = TreasureBoxGuidePop(context)
                        pop.isOutsideTouchable = true
                        pop.isTouchable = true
                        // The negative y offset lifts the popup 20dp so it overlaps this view's
                        // bottom edge.
                        pop.showAsDropDown(this@TreasureBoxView, 0, -ViewUtil.convertDIP2PX(context, 20))
                        MMKVUtil.instance.encodePrimitive("treasureBoxGuideSingle", true)
                    }
                }
                openTreasureBox(id)
            }.apply {
                arguments = Bundle().apply {
                    putString("info", it?.treasureBoxInfo)
                    try {
                        // showTomorrow is true only when tomorrowCan is "1" and this is the last
                        // step, e.g. size 3 and currentStep 2; if the box is null, the exception
                        // is swallowed and the flag is left unset.
                        putBoolean("showTomorrow", CommonInfoProvider.treasureBox!!.tomorrowCan == "1" && CommonInfoProvider.treasureBox!!.currentStep == CommonInfoProvider.treasureBox!!.treasureBoxList!!.size - 1)
                    } catch (e: Exception) {
                    }
                }
                show(RoomDataCenter.instance.controller.fragmentManager, "treasureBoxInfo",
                    RoomDataCenter.instance.controller.mContext?.get()
                )
            }
            AppApi.uploadBehavior("聊天室页面", null, "浏览", "获得钻石奖励弹窗", id)
        }
    }

    private fun openTreasureBox(id: String) {
        // On success currentStep advances and the view redraws; after the last step, showCountDown
        // hides the view and clears the box.
        RoomDataCenter.instance.controller.openTreasureBox(id, {
            CommonInfoProvider.treasureBox?.apply { this.currentStep++ }
            showCountDown()
        }) {
            // On failure only the child views are hidden; this view's own visibility is left
            // unchanged.
            findViewById<ImageView>(R.id.iv)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv)?.visibility = View.GONE
            findViewById<TextView>(R.id.numberTv)?.visibility = View.GONE
            job?.cancel()
        }
        // This event is sent once the request is made, without waiting for its result.
        AppApi.uploadBehavior(
            "聊天室页面",
            null,
            "点击",
            "活动钻石奖励放入背包",
            id
        )
    }

}
