/*
 * Renders one red envelope entry in the room's multi-envelope list and lets the viewer claim it.
 * bind stores the entity, wires the click handler and calls refreshUI. refreshUI picks one of
 * three states from whether the entity has a result and whether its type is "1". Timed envelopes
 * register with the shared RoomCountDownController, so countUpdate can tick the button label down
 * and then make the envelope claimable. A claim goes through openRedPacket, which writes the
 * result into RoomDataCenter's shared list and the cell's own entity, notifies room listeners and
 * then plays a two-phase flip that calls refreshUI at its midpoint; attach and detach restore or
 * clear dataSource, cancel animations and drop the countdown registration.
 */
package com.bribemex.kisslive.room.redpacketv2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.other.views.BaseControl
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.model.RedEnvelopesResult
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toast
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible as invisible
import com.bribemex.kisslive.util.visible

@SuppressLint("ViewConstructor")
class MultipleRedPacketListCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseControl<RedEnvelopesEntity>(
    context, attrs, defStyleAttr
), RoomCountDownController.RoomCountDownListener {
    /**
     * View references are resolved once in init from the inflated layout; bodyLayout is both the
     * tap target and the view that flips.
     */
    private val bodyLayout: RelativeLayout
    private val avatarImg: ShapeableImageView
    private val nameTxt: AppCompatTextView
    private val goldTxt: AppCompatTextView
    private val functionBtn: AppCompatTextView
    private val notGetRedPacketMarkImg: AppCompatImageView
    /**
     * SVGA layers played over the cell while a claim request and its flip run; their assets are
     * decoded in onAttachedToWindow.
     */
    private val openRedPacketBgAnim: SVGAImageView
    private val openRedPacketFgAnim: SVGAImageView
    /**
     * Holds whichever flip phase is currently running, so onDetachedFromWindow cancels the active
     * one.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Entity the cell currently renders; it is set to null on detach, which stops a running flip
     * before it refreshes and lets onAttachedToWindow recognise a reattach.
     */
    var dataSource: RedEnvelopesEntity? = null
    /**
     * Last entity passed to bind; unlike dataSource it survives detach and is used to restore the
     * cell when it is attached again.
     */
    private var boundModel: RedEnvelopesEntity? = null
    /**
     * True from sending a claim until one of its callbacks runs, so repeated taps do not send a
     * second request.
     */
    private var isRequestReceiveEnvelopesBusy = false
    /**
     * Set only by refreshUI and redPacketCountdownEnd; the tap handler reads it to choose between
     * claiming, a wait toast and the winner list.
     */
    private var redPacketStatus: RedPacketStatusEnum = RedPacketStatusEnum.NOT_OPEN_NORMAL
    /**
     * Whole seconds left before a timed envelope becomes claimable, decremented by countUpdate.
     */
    private var countDownSecond: Int = 0

    init {
        val view = View.inflate(context, R.layout.cell_multiple_red_packet_list, this)
        bodyLayout = view.findViewById(R.id.bodyLayout)
        avatarImg = view.findViewById(R.id.avatarImg)
        nameTxt = view.findViewById(R.id.nameTxt)
        goldTxt = view.findViewById(R.id.goldTxt)
        functionBtn = view.findViewById(R.id.functionBtn)
        notGetRedPacketMarkImg = view.findViewById(R.id.notGetRedPacketMarkImg)
        openRedPacketBgAnim = view.findViewById(R.id.openRedPacketBgAnim)
        openRedPacketFgAnim = view.findViewById(R.id.openRedPacketFgAnim)
    }

    /**
     * Any exception while binding is swallowed, leaving the cell partly filled.
     */
    override fun bind(model: RedEnvelopesEntity) {
        try {
            dataSource = model
            boundModel = model
            // The listener reads dataSource and redPacketStatus at tap time, not bind time, so it
            // follows later changes made by the countdown or a claim.
            bodyLayout.setOnClickListener { view ->
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    // Taps rejected by the fast-double-click check are ignored.
                    return@setOnClickListener
                }

                when (redPacketStatus) {
                    RedPacketStatusEnum.NOT_OPEN_NORMAL -> {
                        openRedPacket(dataSource?.redEnvelopesId!!)
                    }
                    RedPacketStatusEnum.NOT_OPEN_TIME -> {
                        toast(R.string.claimed_after_countdown)
                    }
                    RedPacketStatusEnum.OPENED -> {
                        // Opened envelopes show the winners list for this envelope id instead of
                        // claiming again.
                        RoomDataCenter.instance.controller.showRedPacketWinnerListDialog(dataSource?.redEnvelopesId!!)
                    }
                }
            }
            Loader.load(StringUtil.getImageUrl(dataSource?.avatar, ""), avatarImg)
            nameTxt.text = parseNick(dataSource?.nickName)
            // refreshUI sets colours, backgrounds, button text and redPacketStatus; bind itself
            // only fills the avatar and name.
            refreshUI()
        } catch (_: Exception) {
        }
    }

    /**
     * Rebuilds the state-dependent look from dataSource and is called from bind, on reattach and
     * at the flip midpoint; it does nothing while dataSource is null.
     */
    private fun refreshUI() {
        dataSource?.let {
            try {
                // Unregistering first means a cell bound again does not keep ticking for its
                // previous envelope; only a timed envelope with more than a second left registers
                // again below.
                RoomCountDownController.instance.unregisterObserver(this)
                // Resets visibility that an earlier opened-with-nothing render may have changed,
                // since the same cell can be bound again.
                goldTxt.visible()
                notGetRedPacketMarkImg.gone()
                val datasourceResult = it.result
                // No result means this viewer has not claimed the envelope yet; a result means it
                // was opened.
                if (datasourceResult == null) {
                    bodyLayout.background = resources.getDrawable(R.mipmap.not_open_red_packet_bg)

                    // Type "1" is the timed kind: it waits until sendTimestamp plus
                    // waitMilliseconds, compared with local time shifted by
                    // RoomDataCenter.differTime.
                    if (it.redEnvelopesType == "1") {
                        goldTxt.text = it.diamond.toString()
                        nameTxt.setTextColor(Color.parseColor("#FFDCA3"))
                        goldTxt.setTextColor(Color.parseColor("#FFC884"))
                        functionBtn.background = resources.getDrawable(R.mipmap.time_red_packet_btn_bg)
                        functionBtn.setTextColor(Color.WHITE)
                        redPacketStatus = RedPacketStatusEnum.NOT_OPEN_TIME
                        functionBtn.text = resources.getString(R.string.lucky_box_user_list)
                        // More than one second must remain for a countdown to start; anything less
                        // goes straight to the claimable look.
                        if ((it.sendTimestamp + it.waitMilliseconds) - (System.currentTimeMillis() + RoomDataCenter.instance.differTime) > 1000L) {
                            // Integer division truncates: a deadline 65,400 ms ahead of the
                            // corrected clock gives countDownSecond 65, shown through
                            // StringUtil.parseTime(65).
                            countDownSecond =
                                (((it.sendTimestamp + it.waitMilliseconds) - (System.currentTimeMillis() + RoomDataCenter.instance.differTime)) / 1000).toInt()
                            functionBtn.text = StringUtil.parseTime(countDownSecond)
                            RoomCountDownController.instance.registerObserver(this)
                        } else {
                            redPacketCountdownEnd()
                        }
                    } else {
                        goldTxt.text = it.diamond.toString()
                        nameTxt.setTextColor(Color.parseColor("#FFDCA3"))
                        goldTxt.setTextColor(Color.parseColor("#FFC884"))
                        functionBtn.background = resources.getDrawable(R.mipmap.open_red_packet_btn_bg)
                        functionBtn.setTextColor(Color.parseColor("#581313"))
                        redPacketStatus = RedPacketStatusEnum.NOT_OPEN_NORMAL
                        functionBtn.text = resources.getString(R.string.open)
                    }
                } else {
                    // Zero or fewer diamonds hides the amount and shows the not-got mark; a
                    // positive amount shows as "+N", so 30 becomes "+30".
                    if (datasourceResult.diamond <= 0) {
                        goldTxt.invisible()
                        notGetRedPacketMarkImg.visible()
                    } else {
                        goldTxt.text = "+${datasourceResult.diamond}"
                    }
                    nameTxt.setTextColor(Color.parseColor("#6D4709"))
                    goldTxt.setTextColor(Color.parseColor("#B74303"))
                    bodyLayout.background = resources.getDrawable(R.mipmap.opend_red_packet_bg)
                    functionBtn.background = resources.getDrawable(R.mipmap.list_red_packet_btn_bg)
                    functionBtn.setTextColor(Color.WHITE)
                    redPacketStatus = RedPacketStatusEnum.OPENED
                    functionBtn.text = resources.getString(R.string.lucky_box_user_list)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * The busy flag, loading dialog and SVGA layers are all set before the request, and both error
     * callbacks undo all three.
     */
    private fun openRedPacket(redEnvelopesId: String) {
        if (isRequestReceiveEnvelopesBusy) {
            return
        }
        isRequestReceiveEnvelopesBusy = true
        // The subscription is auto-disposed with the lifecycle taken from the context when the
        // context is a LifecycleOwner.
        val lifecycle = (context as? LifecycleOwner)?.lifecycle
        showActivityLoading()
        showOpenRedPacketBgFgAnim(true)
        ChatRoomApi.receiveEnvelopes(RoomDataCenter.instance.roomId, redEnvelopesId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RedEnvelopesResult?>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    showOpenRedPacketBgFgAnim(false)
                    isRequestReceiveEnvelopesBusy = false
                    toast(msg)
                    hideActivityLoading()
                }

                override fun onNetError(msg: String?) {
                    showOpenRedPacketBgFgAnim(false)
                    isRequestReceiveEnvelopesBusy = false
                    toast(R.string.net_error)
                    hideActivityLoading()
                }

                // On success the SVGA layers keep playing; they are hidden 2000 ms after the flip
                // ends.
                override fun onSuccess(result: RedEnvelopesResult?) {
                    isRequestReceiveEnvelopesBusy = false
                    result?.let {
                        hideActivityLoading()
                        // Updates the shared room list in place so other observers see the claim.
                        val iterator = RoomDataCenter.instance.redEnvelopesList.iterator()
                        while (iterator.hasNext()) {
                            val myRedEnvelopesEntity = iterator.next()
                            if (myRedEnvelopesEntity.redEnvelopesId == redEnvelopesId) {
                                myRedEnvelopesEntity.result = it
                                //如果钻石数量为0，则从列表里面删除
                                if (it.diamond == 0) {
                                    try {
                                        // Removal goes through the iterator rather than the list
                                        // while the list is being walked.
                                        iterator.remove()
                                    } catch (ignored: Exception) {
                                    }
                                }
                                // Re-sorting runs for a matched entry whether or not it was
                                // removed, before listeners are told.
                                RoomDataCenter.instance.sortRedEnvelopes()
                                //通知观察者已消费
                                RoomDataObserver.instance.roomRedEnvelopesListenerArray.forEach { roomRedEnvelopesListener ->
                                    roomRedEnvelopesListener.onRedEnvelopesConsume(redEnvelopesId)
                                }
                                // Ids are treated as unique, so the walk stops at the first match.
                                break
                            }
                        }
                        // Setting the result on dataSource too makes refreshUI at the flip
                        // midpoint render the opened state even when this entity is not the
                        // instance held in the shared list.
                        dataSource?.result = it
                        playOpenRedPacketAnimation()
                    } ?: let {
                        // A null body is handled like a network failure, which also clears the
                        // loading dialog, the SVGA layers and the busy flag.
                        onNetError(null)
                    }
                }
            })
    }

    private fun playOpenRedPacketAnimation() {
        startFlipAnim(bodyLayout)
    }

    /**
     * Flips the view around its vertical axis in two 350 ms phases; refreshUI swaps the content
     * while the view is edge-on at 90 degrees, so the change is not seen.
     */
    @SuppressLint("Recycle")
    private fun startFlipAnim(view: View) {
        try {
            //设置当前view的中心点
            view.pivotX = view.width / 2f
            view.pivotY = view.height / 2f
            //第一次翻转
            val animFlipTo90 = ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f)
            // The view shrinks to 0.8 height during the first phase and grows back during the
            // second, 700 ms in total.
            val animScaleY90 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f)
            // 设置动画始终时间
            animFlipTo90.duration = 350
            animScaleY90.duration = 350

            //第二次翻转
            val animFlipTo180 = ObjectAnimator.ofFloat(view, "rotationY", 270f, 360f)
            // The second phase runs from 270 rather than 90, so it ends at 360, which draws like 0
            // and leaves the new face unmirrored.
            val animScaleY180 = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f)
            // 设置动画始终时间
            animFlipTo180.duration = 350
            animScaleY180.duration = 350

            // The second phase is started from the first one's end listener, not queued in one
            // set, so refreshUI can run between the two phases.
            animatorSet = AnimatorSet()
            this.animatorSet?.let {
                // 动画集合的加入
                it.play(animFlipTo90).with(animScaleY90)// 同时执行
                animFlipTo90.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // A null dataSource means the cell was detached during the flip, so
                        // refresh and the second phase are skipped.
                        if (dataSource == null) {
                            return
                        }
                        try {
                            //刷新UI
                            refreshUI()
                            // The field is replaced so that a detach during the second phase
                            // cancels that phase.
                            animatorSet = AnimatorSet()
                            val animatorSet = this@MultipleRedPacketListCell.animatorSet!!
                            animatorSet.play(animFlipTo180).with(animScaleY180)// 同时执行
                            animFlipTo180.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // Keeps the SVGA layers on screen for 2000 ms after the flip;
                                    // the delayed hide is dropped if the cell is detached first.
                                    handler.postDelayed({
                                        showOpenRedPacketBgFgAnim(false)
                                    }, 2000)
                                }
                            })
                            animatorSet.start()
                        } catch (ignored: Exception) {
                        }
                    }
                })
                it.start()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Starts and shows, or stops and hides, both SVGA layers together: true when a claim starts,
     * false on failure or after the flip.
     */
    internal fun showOpenRedPacketBgFgAnim(show: Boolean) {
        if (show) {
            openRedPacketBgAnim.visible()
            openRedPacketBgAnim.startAnimation()
            openRedPacketFgAnim.visible()
            openRedPacketFgAnim.startAnimation()
        } else {
            openRedPacketBgAnim.stopAnimation()
            openRedPacketBgAnim.gone()
            openRedPacketFgAnim.stopAnimation()
            openRedPacketFgAnim.gone()
        }
    }

    /**
     * Makes a timed envelope claimable; it matches the non-timed branch of refreshUI without
     * touching the amount or the name colours.
     */
    private fun redPacketCountdownEnd() {
        try {
            functionBtn.background = resources.getDrawable(R.mipmap.open_red_packet_btn_bg)
            functionBtn.setTextColor(Color.parseColor("#581313"))
            redPacketStatus = RedPacketStatusEnum.NOT_OPEN_NORMAL
            functionBtn.text = resources.getString(R.string.open)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Called by RoomCountDownController on each tick while this cell is registered.
     */
    override fun countUpdate() {
        if (countDownSecond > 0) {
            // Starting from 3, the label shows 2, 1 and 0 on the next three ticks, and the fourth
            // tick unregisters the cell and switches it to the open button.
            countDownSecond -= 1
            // Changes are posted to functionBtn so they run on the UI thread, whichever thread
            // delivers the tick.
            functionBtn.post {
                functionBtn.text = StringUtil.parseTime(countDownSecond)
            }
        } else {
            RoomCountDownController.instance.unregisterObserver(this)
            functionBtn.post {
                redPacketCountdownEnd()
            }
        }
    }

    /**
     * Nothing is released here; cleanup happens in onDetachedFromWindow.
     */
    override fun unbind() {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both SVGA assets are decoded again on every attach.
        SimpleSVGAManage.decodeFromAssetsAndAutoPlay(openRedPacketFgAnim, "open_red_packet_fg.svga", false)
        SimpleSVGAManage.decodeFromAssetsAndAutoPlay(openRedPacketBgAnim, "open_red_packet_bg.svga", false)
        // A null dataSource with a stored boundModel means a reattach; refreshUI then recomputes
        // and re-registers a countdown that is still pending from the current time.
        if (dataSource == null && boundModel != null) {
            dataSource = boundModel
            refreshUI()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing dataSource stops a running flip from refreshing or chaining its second phase.
        dataSource = null
        animatorSet?.cancel()
        // Keeps the shared countdown controller from ticking a detached cell.
        RoomCountDownController.instance.unregisterObserver(this)
        // Drops any pending delayed SVGA hide posted after a flip.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 红包状态
     */
    private enum class RedPacketStatusEnum {
        /**
         * 未开，普通
         */
        NOT_OPEN_NORMAL,

        /**
         * 未开，等待倒计时结束
         */
        NOT_OPEN_TIME,

        /**
         * 已开
         */
        OPENED
    }

    /**
     * Both loading helpers act only when the context is a BaseActivity and swallow any exception.
     */
    fun hideActivityLoading() {
        try {
            (context as? BaseActivity)?.dismissLoadingDialog()
        } catch (ignored: Exception) {
        }
    }

    fun showActivityLoading() {
        try {
            (context as? BaseActivity)?.showLoadingDialog()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Main-looper handler used for the delayed SVGA hide; detach clears every callback it holds.
     */
    internal val handler = Handler(Looper.getMainLooper())
}
