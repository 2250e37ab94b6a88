/*
 * Runs the bottom dialog for a repeated burst gift. Each tap on the button sends gifts, fast taps
 * inside a click window are grouped into one batched send, and a progress bar counts down and
 * closes the dialog when it fills. init reads the arguments and a gift entity from
 * NativeDataHolder, then copies the user's gold into RoomDataCenter, which holds the gold,
 * pending-request count and gains that this dialog shares with other code. setDialogData wires the
 * button and clicks it once after 200 ms. shouldDismiss waits, then closes either at once or after
 * polling burstNetTimes, and onDestroy then shows a pay prompt or a settlement dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import com.bribemex.kisslive.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 新爆礼弹框
 */
@SuppressLint("NonConstantResourceId")
@Layout(R.layout.dialog_room_burst)
class RoomBurstDialog : BaseBottomAnimDialog() {
    /**
     * Keys used to read the arguments bundle and to take the gift entity out of NativeDataHolder.
     */
    companion object {
        @JvmStatic
        var countdownFlag: String = "countdown"
        //点击频率控制时间
        @JvmStatic
        var clickFrequencyControlTime: String = "clickFrequencyControlTime"
        @JvmStatic
        var burstGiftEntity: String = "burstGiftEntity"
    }
    /**
     * Number of taps gathered inside the current click window, sent as one batch by startJob and
     * set back to 0 after every send.
     */
    internal var fastClickTimes = 0
    /**
     * Polling job started by shouldDismiss when burstNetTimes is not 0; onDestroy cancels it.
     */
    internal var burstNetIsError: Job? = null
    /**
     * Set when gold runs out; onDestroy uses it to choose between the pay prompt and the
     * settlement dialog.
     */
    internal var goldNotEnough = false
    /**
     * Time of the last send in milliseconds; 0 means nothing has been sent yet.
     */
    private var lastClickTime: Long = 0
    private var oneTimePrice: Long = 0
    /**
     * While this job is active, button taps are ignored, so no gift is sent after a close has been
     * scheduled.
     */
    var lazyDismissJob: Job? = null
    var progressBarValueAnimator: ValueAnimator? = null
    private var jobClickTime: Job? = null

    /**
     * Gold at the moment the dialog opened; it limits how many tap animations are shown.
     */
    private var startBurstTotalGold = 0L
    /**
     * Index of the next tap animation, starting at 1; if it is still 1 in onDestroy, no animation
     * was ever shown.
     */
    private var burstTimes = 1
    private var giftNum = 1

    override fun init() {
        arguments?.run {
            // A missing countdown falls back to 5000 ms, and a missing, unparsable or zero click
            // window falls back to 2000 ms.
            val countdown = getString(countdownFlag) ?: "5000"
            val clickFrequencyControlTimeValue = getString(clickFrequencyControlTime)?.toIntOrNull() ?: 0
            val clickTimes = if (clickFrequencyControlTimeValue == 0) 2000 else clickFrequencyControlTimeValue

            // removeData takes the entity out of the holder, so it is used once; with no entity
            // the dialog still closes through the delayed shouldDismiss path.
            val giftEntity = NativeDataHolder.removeData(burstGiftEntity) as BurstGiftEntity?
            RoomDataCenter.instance.run {
                burstTotalGold = UserAccountProvider.instance().gold
                burstNetTimes = 0
                burstGiftDialogIsShow = true
                startBurstTotalGold = burstTotalGold
            }
            if (giftEntity != null) {
                setDialogData(countdown, giftEntity, clickTimes)
            } else {
                shouldDismiss()
            }
        } ?: run {
            dismissAndClearData()
        }
    }

    /**
     * Stores in burstStartLocation the screen point where burst animations start: the user's own
     * seat when seated, otherwise the progress bar.
     */
    private fun getLocation() {
        RoomDataCenter.instance.run {
            if (isMeOnSeat) {
                val seatPosition = mOnSeatUsers[UserAccountProvider.instance().userId]?.seat?.toInt()
                val selfSeatWidthAndHeight = mOnSeatUsers[UserAccountProvider.instance().userId]?.let {
                    seatWidthAndHeight?.get(it.seatNum)
                }
                val seatLocationPos = seatLocation?.get(seatPosition)
                seatLocationPos?.run {
                    // In RTL the x value is mirrored: screen width minus seat x minus seat width
                    // (1 if unknown); for example 1080 - 100 - 200 = 780.
                    burstStartLocation = intArrayOf(
                        if (ViewUtil.isRtl()) ViewUtil.getScreenSize(context).width() - seatLocationPos[0] - (selfSeatWidthAndHeight?.get(0) ?: 1)
                        else seatLocationPos[0], seatLocationPos[1]
                    )
                }
            } else {
                requireView().findViewById<ProgressBar>(R.id.burst_gift_progressBar)?.post {
                    // The listener removes itself on its first call, so the progress bar position
                    // is read once, after layout.
                    requireView().findViewById<ProgressBar>(R.id.burst_gift_progressBar)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val location = IntArray(2)
                            requireView().findViewById<ProgressBar>(R.id.burst_gift_progressBar)?.getLocationOnScreen(location)
                            RoomDataCenter.instance.burstStartLocation = location
                            requireView().findViewById<ProgressBar>(R.id.burst_gift_progressBar)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    })
                }
            }
        }
    }

    /**
     * Restarts the countdown on every tap, so the dialog closes only after a full countdown passes
     * with no tap; the old animator is cancelled first so that only one runs.
     */
    private fun loadProgressBarAnimator(countdown: String) {
        requireView().findViewById<ProgressBar>(R.id.burst_gift_progressBar)?.run {
            getLocation()
            progressBarValueAnimator?.cancel()
            progressBarValueAnimator = ValueAnimator.ofInt(0, 100).apply {
                // An unparsable countdown falls back to 5000 ms.
                duration = countdown.toLongOrNull() ?: 5000L
                startDelay = 200L
                interpolator = LinearInterpolator()
                addUpdateListener { valueAnimator ->
                    progress = valueAnimator.animatedValue as Int
                    if (progress == 100) {
                        shouldDismiss()
                    }
                }
                start()
            }
        }
    }

    /**
     * Sends one batch of taps to a comma-joined list of recipients, or only as many taps as the
     * tracked gold pays for.
     */
    internal fun sendBurstGift(clickFrequencyControlTimes: Int, giftEntity: BurstGiftEntity) {
        val userIds = giftEntity.toUserId.run {
            val userIds = StringBuilder()
            if (giftEntity.toUserId != null && giftEntity.toUserId!!.isNotEmpty()) {
                for (id in giftEntity.toUserId!!) userIds.append(id).append(",")
            }
            userIds.toString().removeSuffix(",")
        }
        val giftPrice = giftEntity.giftPrice ?: 1L
        val size = giftEntity.toUserId?.size ?: 1
        // Example: price 10, 3 taps, 2 recipients gives 60 gold.
        val price = giftPrice * clickFrequencyControlTimes * size
        lastClickTime = System.currentTimeMillis()
        RoomDataCenter.instance.burstTotalGold?.run {
            when {
                minus(price) >= 0 -> {
                    RoomDataCenter.instance.controller.sendBurst(giftEntity.giftId
                            ?: "", clickFrequencyControlTimes, giftEntity.giftPrice
                            ?: 0, userIds, giftNum)
                }
                else -> {
                    val toUserIdSize = giftEntity.toUserId?.size ?: 1
                    // Affordable taps are gold / (price × recipients), rounded down; with 45 gold,
                    // price 10 and 2 recipients, 2 taps are sent and the dialog then closes.
                    fastClickTimes = (this / (giftPrice * toUserIdSize)).toInt()
                    RoomDataCenter.instance.controller.sendBurst(giftEntity.giftId
                            ?: "", fastClickTimes, giftEntity.giftPrice
                            ?: 1L, userIds, giftNum)
                    goldNotEnough = true
                    shouldDismiss()
                }
            }
        }
        // Set back to 0 after every send, full or partial.
        fastClickTimes = 0
    }

    private fun setDialogData(countdown: String, giftEntity: BurstGiftEntity, clickFrequencyControlTime: Int) {
        // The check avoids a double registration. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        RoomDataCenter.instance.run {
            // Sets burstGiftShouldReset, the same flag onDestroy sets again.
            burstGiftShouldReset = true
            giftNum = giftEntity.giftNum
            // Cost of one tap: price × recipients × giftNum; for example 10 × 2 × 3 = 60.
            oneTimePrice = (giftEntity.giftPrice ?: 0) * (giftEntity.toUserId?.size ?: 1) * giftNum
            if (requireView().findViewById<ProgressBar>(R.id.burst_gift_progressBar) != null) {
                loadProgressBarAnimator(countdown)
            }
            // Shows the gift count 2 s later; view? makes it do nothing if the view is gone by
            // then.
            requireView().findViewById<ImageView>(R.id.burst_gift_button)?.postDelayed({
                view?.findViewById<Group>(R.id.gift_num_group)?.run {
                    view?.findViewById<TextView>(R.id.gift_num_text)?.text = "$giftNum"
                    visible(this)
                }
            }, 2000)

            requireView().findViewById<ImageView>(R.id.burst_gift_button)?.setOnClickListener {
                if (lazyDismissJob?.isActive != true) {
                    countdown.apply {
                        loadProgressBarAnimator(countdown)
                    }
                    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // Counts how many taps the starting gold pays for, and shows an animation only
                    // for taps within that count; for example 300 / 60 gives 5. coerceAtLeast(1)
                    // keeps a zero price from dividing by zero.
                    val id = startBurstTotalGold / oneTimePrice.coerceAtLeast(1L)
                    if (id >= burstTimes) {
                        getGiftBitmap(giftEntity, burstTimes)
                        burstTimes++
                    }
                    burstTotalGold?.run {
                        if (this >= oneTimePrice) {
                            val currentTime = System.currentTimeMillis()
                            // On the first tap lastClickTime becomes now, so the gap is 0 and the
                            // tap goes into a batch instead of being sent alone.
                            if (lastClickTime == 0L) lastClickTime = currentTime
                            // A tap that comes after the click window has passed since the last
                            // send is sent alone; taps inside the window are counted and sent
                            // together.
                            if (currentTime - lastClickTime > clickFrequencyControlTime) {
                                sendBurstGift(1, giftEntity)
                            } else {
                                fastClickTimes++
                                startJob(clickFrequencyControlTime, giftEntity)
                            }
                        } else {
                            goldNotEnough = true
                            shouldDismiss()
                        }
                    }
                }
            }
            // Taps the button once for the user 200 ms after opening, after the start location is
            // set, so the first gift goes out without a manual tap.
            controller.mContext?.get()?.lifecycleScope?.launchIO {
                getLocation()
                delay(200L)
                withContext(Dispatchers.Main) {
                    requireView().findViewById<ImageView>(R.id.burst_gift_button)?.performClick()
                }
            }
        }
    }

    /**
     * Only one batch job runs at a time; taps while it runs only add to fastClickTimes, and all of
     * them are sent when the window ends.
     */
    private fun startJob(clickFrequencyControlTime: Int, giftEntity: BurstGiftEntity) {
        if (jobClickTime == null || (jobClickTime?.isActive != true)) {
            jobClickTime = launchIO {
                // If the tracked gold no longer pays for one tap, the dialog closes instead of
                // sending.
                if (RoomDataCenter.instance.burstTotalGold < oneTimePrice) {
                    withContext(Dispatchers.Main) {
                        goldNotEnough = true
                        shouldDismiss()
                    }
                } else {
                    delay(clickFrequencyControlTime.toLong())
                    withContext(Dispatchers.Main) {
                        sendBurstGift(fastClickTimes, giftEntity)
                    }
                    // Cancels this coroutine's own job once the batch has been sent.
                    cancel()
                }
            }
        }
    }


    /**
     * Clears the user's own queued burst animations, then dismisses allowing state loss, so this
     * also works after the state has been saved.
     */
    fun dismissAndClearData() {
        RoomDataQueueCenter.instance.clearBurstGiftMineAnim()
        dismissAllowingStateLoss()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun getGiftBitmap(burstGiftEntity: BurstGiftEntity, index: Int) {
        if (!AppUtil.checkActivityDestroy(context)) {
            val giftAttachment = BurstGiftAnimAttachment()
            //送礼物用户
            giftAttachment.fromUserId = UserAccountProvider.instance().userId
            giftAttachment.fromUserHeadImg = UserAccountProvider.instance().headImg
            giftAttachment.times = "1"
            giftAttachment.animationUrl = burstGiftEntity.giftImg
            var toUserId = ""
            burstGiftEntity.toUserId?.let {
                if (it.isNotEmpty()) {
                    for (id in burstGiftEntity.toUserId!!) toUserId += "$id,"
                    toUserId = toUserId.substring(0, toUserId.length - 1)
                }
            }
            giftAttachment.toUserId = toUserId
            // Only the first continue id is used; a null list gives the text "null".
            giftAttachment.continueId = "${burstGiftEntity.burstContinueId?.get(0)}"
            giftAttachment.continueTimes = index.toString()
            RoomDataCenter.instance.run {
                if (!isHkysLoading) {
                    controller.showBurstGiftAnimView(giftAttachment, true)
                }
            }
        }
    }

    //监听事件
    @Subscribe
    fun onEvent(event: EventShouldClose) {
        // Any EventShouldClose posted on the default bus while the dialog is registered starts the
        // normal delayed close.
        shouldDismiss()
    }


    override fun onStart() {
        super.onStart()
        // The dialog can't be closed by the back key or by touching outside it, so only the
        // dialog's own close paths dismiss it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().run {
            if (isRegistered(this@RoomBurstDialog)) unregister(this@RoomBurstDialog)
        }
        progressBarValueAnimator?.cancel()
        burstNetIsError?.cancel()
        lazyDismissJob?.cancel()
        // A pay prompt appears only if gold ran out before any tap animation was shown; every
        // other close shows the settlement with the gains collected so far.
        if (goldNotEnough && burstTimes == 1) {
            RoomDataCenter.instance.controller.showPayGold("1")
        } else {
            RoomDataCenter.instance.run {
                controller.showBurstSettlementDialog(burstGoldsGains, goldNotEnough)
            }
        }
        // Resets the shared burst state in the background, so the next dialog starts with zero
        // gains and the flag showing that no dialog is open.
        RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            RoomDataCenter.instance.run {
                burstGoldsGains = 0
                burstGiftShouldReset = true
                burstGiftDialogIsShow = false
            }
        }
    }

    internal fun shouldDismiss() {
        // If the controller has no context, nothing is scheduled and the dialog stays open.
        lazyDismissJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            // Setting the tracked gold to 0 makes later gold checks fail, so no further sends
            // happen.
            RoomDataCenter.instance.burstTotalGold = 0
            jobClickTime?.run {
                cancel()
                jobClickTime = null
            }
            delay(600L)
            withContext(Dispatchers.Main) {
                // When burstNetTimes is 0 the dialog closes at once; otherwise a loading indicator
                // is shown until it drops to 0.
                when (RoomDataCenter.instance.burstNetTimes) {
                    0 -> {
                        dismissAndClearData()
                    }
                    else -> {
                        RoomDataCenter.instance.controller.showLoading()
                        burstNetIsError = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
                            // Polls every 100 ms, up to 200 times or about 20 s, and closes as
                            // soon as the count reaches 0; the isShowing check stops a second
                            // dismissal on later polls.
                            repeat(200) {
                                delay(100L)
                                withContext(Dispatchers.Main) {
                                    if (RoomDataCenter.instance.burstNetTimes == 0) {
                                        RoomDataCenter.instance.controller.hideLoading()
                                        if (dialog?.isShowing == true) dismissAndClearData()
                                    }
                                }
                            }
                            // When polling runs out, the loading indicator is hidden and the
                            // dialog is closed whatever the count.
                            withContext(Dispatchers.Main) {
                                RoomDataCenter.instance.controller.hideLoading()
                                if (dialog?.isShowing == true) dismissAndClearData()
                            }
                        }
                    }
                }
            }
        }
    }
}
