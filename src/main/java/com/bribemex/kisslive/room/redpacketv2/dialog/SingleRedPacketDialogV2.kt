/*
 * Shows one room red packet taken from dataSource and lets the user claim it, wait out a countdown
 * for a timed packet, or view the winner list once it is opened. init checks the data, wires the
 * taps and calls refreshUI, which picks the state from dataSource.result and redEnvelopesType and
 * stores it in redPacketStatus for the body click to dispatch on. A claim calls
 * ChatRoomApi.receiveEnvelopes; on success the result is written to the shared RoomDataCenter list
 * and to dataSource, room listeners are notified, and a card-flip animation calls refreshUI at its
 * midpoint to show the opened face. Timed packets register with RoomCountDownController, whose
 * ticks drive countUpdate until the packet becomes claimable, and onDestroy cancels the animation,
 * the countdown registration and pending handler posts.
 */
package com.bribemex.kisslive.room.redpacketv2.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.model.RedEnvelopesResult
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomRedEnvelopesListener
import com.bribemex.kisslive.ui.widget.dialog.BaseNoAnimDialog
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import org.greenrobot.eventbus.EventBus

import com.bribemex.kisslive.util.inVisible as invisible

@Layout(R.layout.dialog_single_red_packet_v2)
class SingleRedPacketDialogV2 : BaseNoAnimDialog(), RoomCountDownController.RoomCountDownListener {

    /**
     * Must be set before init runs; a null value makes the dialog dismiss itself at once. A
     * non-null result on it means the packet has been opened.
     */
    var dataSource: RedEnvelopesEntity? = null

    /**
     * Decides what a tap on the body does; written by refreshUI and redPacketCountdownEnd.
     */
    private var redPacketStatus =
        RedPacketStatusEnum.NOT_OPEN_NORMAL

    /**
     * Stops a second receive request from starting while one is in flight; every callback of the
     * request clears it.
     */
    private var isRequestReceiveEnvelopesBusy = false

    /**
     * Remaining whole seconds of a timed packet, set in refreshUI and counted down in countUpdate.
     */
    private var countDownSecond = 0

    override fun init() {
        DebugLog.e("VLJFHZVYOJVM", "_")
        DebugLog.e("VLJFHZVYOJVM", "SingleRedPacketDialogV2 : init --> 显示单个红包弹窗")
        // Returning here matters because the click handlers and refreshUI below read dataSource,
        // some with !!.
        if (dataSource == null) {
            dismissAllowingStateLoss()
            return

        }
        // Both SVGA layers are decoded from assets here; showOpenRedPacketBgFgAnim later shows,
        // starts, stops and hides them around the claim request.
        SimpleSVGAManage.decodeFromAssetsAndAutoPlay(
            requireView().findViewById(R.id.openRedPacketFgAnim),
            "open_red_packet_fg.svga",
            false
        )
        SimpleSVGAManage.decodeFromAssetsAndAutoPlay(
            requireView().findViewById(R.id.openRedPacketBgAnim),
            "open_red_packet_bg.svga",
            false
        )
        // A tap on the root layout outside the body closes the dialog.
        requireView().findViewById<RelativeLayout>(R.id.rootLayout)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RelativeLayout>(R.id.bodyLayout)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            // NOT_OPEN_NORMAL claims the packet, NOT_OPEN_TIME only toasts until the countdown
            // ends, and OPENED hands the id to the room controller to show the winner list.
            when (redPacketStatus) {
                RedPacketStatusEnum.NOT_OPEN_NORMAL -> openRedPacket(dataSource?.redEnvelopesId!!)
                RedPacketStatusEnum.NOT_OPEN_TIME -> toast(R.string.claimed_after_countdown)
                RedPacketStatusEnum.OPENED -> RoomDataCenter.instance.controller.showRedPacketWinnerListDialog(
                    dataSource?.redEnvelopesId!!
                )
            }
        }
        Loader.load(StringUtil.getImageUrl(dataSource?.avatar, ""), requireView().findViewById<ShapeableImageView>(R.id.avatarImg))

        requireView().findViewById<AppCompatTextView>(R.id.nameTxt).text = dataSource?.nickName.parseNick()


        refreshUI()
    }

    /**
     * Sets the busy flag, shows loading and starts the SVGA layers before the request; the
     * subscription is bound to the dialog's lifecycle through AutoDispose so its callbacks are
     * dropped once that lifecycle ends.
     */
    private fun openRedPacket(redEnvelopesId: String) {
        if (isRequestReceiveEnvelopesBusy) return
        isRequestReceiveEnvelopesBusy = true
        showActivityLoading()
        showOpenRedPacketBgFgAnim(true)
        ChatRoomApi.receiveEnvelopes(RoomDataCenter.instance.roomId, redEnvelopesId).`as`(
            AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle))
        ).subscribe(object : DefaultSubscriber<RedEnvelopesResult?>() {
            // A server-side rejection undoes the pre-request state and shows the server's message.
            public override fun onApiError(
                code: Int,
                message: String?,
                data: Any?
            ) {
                showOpenRedPacketBgFgAnim(false)
                isRequestReceiveEnvelopesBusy = false
                toast(message)
                hideActivityLoading()
            }

            override fun onNetError(message: String?) {
                showOpenRedPacketBgFgAnim(false)
                isRequestReceiveEnvelopesBusy = false
                toast(R.string.net_error)
                hideActivityLoading()
            }

            // The busy flag is cleared first so a null result, which falls through to onNetError,
            // leaves the dialog claimable again.
            override fun onSuccess(result: RedEnvelopesResult?) {
                isRequestReceiveEnvelopesBusy = false
                if (result != null) {
                    hideActivityLoading()
                    // An explicit iterator is used so the entry can be removed while walking the
                    // shared list.
                    val iterator: MutableIterator<RedEnvelopesEntity> =
                        RoomDataCenter.instance.redEnvelopesList.iterator()
                    while (iterator.hasNext()) {
                        val entity: RedEnvelopesEntity = iterator.next()
                        // Only the first entry with this id is updated; the loop breaks after
                        // re-sorting the list and notifying every registered red envelopes
                        // listener.
                        if (entity.redEnvelopesId == redEnvelopesId) {
                            entity.result = result
                            // nothing was won: drop the packet from the room's list
                            if (result.diamond == 0) {
                                try {
                                    iterator.remove()
                                } catch (ignored: Exception) {
                                }
                            }
                            RoomDataCenter.instance.sortRedEnvelopes()
                            for (listener: RoomRedEnvelopesListener in RoomDataObserver.instance.roomRedEnvelopesListenerArray) {
                                listener.onRedEnvelopesConsume(redEnvelopesId)
                            }
                            break
                        }
                    }
                    // Storing the result on dataSource is what makes refreshUI, run at the flip's
                    // midpoint, draw the opened state.
                    if (dataSource != null) dataSource?.result = result
                    // The SVGA layers stay visible through the flip and are hidden two seconds
                    // after it finishes.
                    playOpenRedPacketAnimation()
                } else {
                    onNetError(null)
                }
            }
        })
    }

    /**
     * Turns a finished timed packet into a normal one: open-style button, "open" text, and a
     * status that lets the next tap claim it.
     */
    private fun redPacketCountdownEnd() {
        requireView().findViewById<AppCompatTextView>(R.id.functionBtn).background =
            resources.getDrawable(R.mipmap.open_red_packet_btn_bg)
        requireView().findViewById<AppCompatTextView>(R.id.functionBtn)
            .setTextColor(Color.parseColor("#581313"))
        redPacketStatus = RedPacketStatusEnum.NOT_OPEN_NORMAL
        requireView().findViewById<AppCompatTextView>(R.id.functionBtn).text =
            resources.getString(R.string.open)
    }

    /**
     * Example for a timed packet: sendTimestamp 10000 plus waitMilliseconds 30000 gives end 40000;
     * a local time of 12500 plus differTime 500 gives cur 13000, so 27000 ms remain,
     * countDownSecond becomes 27 and the button shows parseTime(27). With 1000 ms or less left,
     * the countdown is skipped and the packet is claimable at once.
     */
    private fun refreshUI() {
        dataSource?.let { dataSource ->
            requireView().findViewById<AppCompatTextView>(R.id.goldTxt).visible()
            requireView().findViewById<AppCompatImageView>(R.id.notGetRedPacketMarkImg).gone()
            if (dataSource.result == null) {
                //未点开
                requireView().findViewById<AppCompatTextView>(R.id.goldTxt).text =
                    dataSource.diamond.toString()
                requireView().findViewById<RelativeLayout>(R.id.bodyLayout).background =
                    resources.getDrawable(R.mipmap.not_open_red_packet_bg)
                // Type "1" is the timed packet; any other value is treated as an ordinary grab
                // packet.
                if (dataSource.redEnvelopesType == "1") {
                    //定时红包
                    requireView().findViewById<AppCompatTextView>(R.id.nameTxt)
                        .setTextColor(Color.parseColor("#FFDCA3"))
                    requireView().findViewById<AppCompatTextView>(R.id.goldTxt)
                        .setTextColor(Color.parseColor("#FFC884"))
                    requireView().findViewById<AppCompatTextView>(R.id.functionBtn).background =
                        resources.getDrawable(R.mipmap.time_red_packet_btn_bg)
                    requireView().findViewById<AppCompatTextView>(R.id.functionBtn)
                        .setTextColor(Color.WHITE)
                    redPacketStatus =
                        RedPacketStatusEnum.NOT_OPEN_TIME
                    // This text is always replaced just below, either by the countdown time or by
                    // redPacketCountdownEnd.
                    requireView().findViewById<AppCompatTextView>(R.id.functionBtn).text =
                        resources.getString(R.string.lucky_box_user_list)
                    val end: Long = dataSource.sendTimestamp + dataSource.waitMilliseconds
                    val cur: Long =
                        System.currentTimeMillis() + RoomDataCenter.instance.differTime
                    if ((end - cur) > 1000) {
                        // Integer division truncates, so 27900 ms left yields 27 seconds.
                        countDownSecond =
                            ((dataSource.sendTimestamp + dataSource.waitMilliseconds - (System.currentTimeMillis() + RoomDataCenter.instance.differTime)) / 1000).toInt()
                        requireView().findViewById<AppCompatTextView>(R.id.functionBtn).text =
                            StringUtil.parseTime(countDownSecond)
                        RoomCountDownController.instance.registerObserver(this)
                    } else {
                        redPacketCountdownEnd()
                    }
                } else {
                    //抢红包
                    requireView().findViewById<AppCompatTextView>(R.id.goldTxt).text =
                        dataSource.diamond.toString()
                    requireView().findViewById<AppCompatTextView>(R.id.nameTxt)
                        .setTextColor(Color.parseColor("#FFDCA3"))
                    requireView().findViewById<AppCompatTextView>(R.id.goldTxt)
                        .setTextColor(Color.parseColor("#FFC884"))
                    requireView().findViewById<AppCompatTextView>(R.id.functionBtn).background =
                        resources.getDrawable(R.mipmap.open_red_packet_btn_bg)
                    requireView().findViewById<AppCompatTextView>(R.id.functionBtn)
                        .setTextColor(Color.parseColor("#581313"))
                    redPacketStatus =
                        RedPacketStatusEnum.NOT_OPEN_NORMAL
                    requireView().findViewById<AppCompatTextView>(R.id.functionBtn).text =
                        resources.getString(R.string.open)
                }
            } else {
                //已点开
                if (dataSource.result!!.diamond <= 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.goldTxt).invisible()
                    requireView().findViewById<AppCompatImageView>(R.id.notGetRedPacketMarkImg).visible()
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.goldTxt).text =
                        "+" + dataSource.result!!.diamond
                }
                requireView().findViewById<AppCompatTextView>(R.id.nameTxt)
                    .setTextColor(Color.parseColor("#6D4709"))
                requireView().findViewById<AppCompatTextView>(R.id.goldTxt)
                    .setTextColor(Color.parseColor("#B74303"))
                requireView().findViewById<RelativeLayout>(R.id.bodyLayout).background =
                    resources.getDrawable(R.mipmap.opend_red_packet_bg)
                requireView().findViewById<AppCompatTextView>(R.id.functionBtn).background =
                    resources.getDrawable(R.mipmap.list_red_packet_btn_bg)
                requireView().findViewById<AppCompatTextView>(R.id.functionBtn)
                    .setTextColor(Color.WHITE)
                // Once opened, a body tap shows the winner list.
                redPacketStatus = RedPacketStatusEnum.OPENED
                requireView().findViewById<AppCompatTextView>(R.id.functionBtn).text =
                    resources.getString(R.string.lucky_box_user_list)
            }
        }
    }

    /**
     * true makes both SVGA layers visible and starts them at the start of a claim; false stops and
     * hides them after an error or two seconds after the flip ends.
     */
    internal fun showOpenRedPacketBgFgAnim(show: Boolean) {
        if (show) {
            requireView().findViewById<SVGAImageView>(R.id.openRedPacketBgAnim)?.visible()
            requireView().findViewById<SVGAImageView>(R.id.openRedPacketBgAnim)?.startAnimation()
            requireView().findViewById<SVGAImageView>(R.id.openRedPacketFgAnim)?.visible()
            requireView().findViewById<SVGAImageView>(R.id.openRedPacketFgAnim)?.startAnimation()
        } else {
            requireView().findViewById<SVGAImageView>(R.id.openRedPacketBgAnim)?.stopAnimation()
            requireView().findViewById<SVGAImageView>(R.id.openRedPacketBgAnim)?.gone()
            requireView().findViewById<SVGAImageView>(R.id.openRedPacketFgAnim)?.stopAnimation()
            requireView().findViewById<SVGAImageView>(R.id.openRedPacketFgAnim)?.gone()
        }
    }

    /**
     * Holds whichever half of the flip is running so onDestroy can cancel it.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Main-thread handler used for the delayed hide of the SVGA layers; its queue is cleared in
     * onDestroy.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Two 350 ms halves: the view turns 0 to 90 degrees around Y while shrinking to 0.7 height,
     * then refreshUI swaps the face while it is edge-on, and the second half turns 270 to 360
     * while growing back, so the new face is never drawn mirrored.
     */
    private fun startFlipAnim(view: View) {
        try {
            // 显示view的中心
            view.pivotX = view.width / 2F
            view.pivotY = view.height / 2F

            // 创建90度的属性动画
            val animator90 = ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f)

            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.7f)

            //设置时长
            animator90.duration = 350
            scaleY.duration = 350

            // 创建360度的属性动画
            val flipTo180 = ObjectAnimator.ofFloat(view, "rotationY", 270f, 360f)
            val scaleTo180 = ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 1f)

            flipTo180.duration = 350
            scaleTo180.duration = 350

            animatorSet = AnimatorSet()
            animatorSet!!.play(animator90).with(scaleY)

            // 添加一个监听器，将第二个动画 flipTo180 在第一个 animator90 结束时开始执行
            animator90.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // the dialog's view is gone when onDestroy cancels the flip
                    if (view?.findViewById<AppCompatTextView>(R.id.goldTxt) == null) return
                    try {
                        refreshUI()
                        // A new set is stored in animatorSet so a cancel in onDestroy reaches the
                        // second half too.
                        animatorSet = AnimatorSet()
                        animatorSet!!.play(flipTo180).with(scaleTo180)
                        flipTo180.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Runs through the handler so onDestroy can drop it if the dialog
                                // closes within the two seconds.
                                handler.postDelayed({
                                    showOpenRedPacketBgFgAnim(false)
                                }, 2000)
                            }
                        })
                        animatorSet!!.start()
                    } catch (ignored: Exception) {
                    }
                }
            })
            animatorSet!!.start()
        } catch (ignored: Exception) {
        }
    }


    /**
     * Each tick lowers countDownSecond by one while it is above zero; UI updates are posted to the
     * button's view. Starting from 2, ticks show 1 and then 0, and the following tick unregisters
     * and calls redPacketCountdownEnd.
     */
    override fun countUpdate() {
        if (countDownSecond > 0) {
            countDownSecond--
            requireView().findViewById<AppCompatTextView>(R.id.functionBtn)?.post {
                requireView().findViewById<AppCompatTextView>(R.id.functionBtn)?.text =
                    StringUtil.parseTime(countDownSecond)
            }
        } else {
            RoomCountDownController.instance.unregisterObserver(this)
            requireView().findViewById<AppCompatTextView>(R.id.functionBtn)?.post {
                redPacketCountdownEnd()
            }
        }
    }

    /**
     * Cancelling the animator set here also ends its animation, which is why the flip listener
     * checks for the dialog's view before touching the UI.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (animatorSet != null) animatorSet!!.cancel()
        RoomCountDownController.instance.unregisterObserver(this)
        handler.removeCallbacksAndMessages(null)
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    private fun playOpenRedPacketAnimation() {
        startFlipAnim(requireView().findViewById(R.id.bodyLayout))
    }

    /**
     * NOT_OPEN_NORMAL is claimable now, NOT_OPEN_TIME is a timed packet still counting down,
     * OPENED already has a result.
     */
    private enum class RedPacketStatusEnum {
        NOT_OPEN_NORMAL,
        NOT_OPEN_TIME,
        OPENED
    }
}
