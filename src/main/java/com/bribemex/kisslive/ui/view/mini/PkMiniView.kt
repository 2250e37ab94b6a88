/*
 * Shows a floating, minimized PK panel with the two sides' head images, a score progress bar and a
 * countdown, all read from the shared RoomDataCenter state. pkStateChange registers the view as a
 * PK state and PK info listener and then pulls the current state once. After that,
 * RoomDataObserver callbacks keep the panel updated. Either return button unregisters both
 * listeners and clears isPKMin. When the countdown reaches zero, the PK is ended through the room
 * controller, but only if the current user is among the member cache entries this code checks.
 */
package com.bribemex.kisslive.ui.view.mini

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomPKInfoListener
import com.bribemex.kisslive.room.observer.RoomPKStateListener
import com.bribemex.kisslive.ui.view.pk.PKProgressView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.PkFlag
import com.bribemex.kisslive.util.PkResult
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.timer.CountDownTimer
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.imuxuan.floatingview.FloatingMagnetView
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as both listener kinds, so the same instance must be unregistered from both lists.
 */
class PkMiniView(context: Context) : FloatingMagnetView(context, null), RoomPKInfoListener,
    RoomPKStateListener {
    /**
     * Head image for group A in a rival PK, or a fixed P2P image otherwise; result badges A and B
     * sit over the two heads.
     */
    private var aHeadIv: ShapeableImageView
    private var bHeadIv: ShapeableImageView
    private var pkLeftReturn: TouchDownImageView
    private var pkRightReturn: TouchDownImageView
    /**
     * Written once per countdown tick with an "00:mm:ss" string.
     */
    lateinit var timeTV: AppCompatTextView
    private var pkResultImageA: AppCompatImageView
    private var pkResultImageB: AppCompatImageView

    private var pkProgress: PKProgressView
    private var pkLight: AppCompatImageView
    /**
     * Set to true while the status is pking and to false while it is punishing; at zero it decides
     * whether stopR2RPkBattle or stopR2RPk is called.
     */
    var showFinishAnim = true
    /**
     * Timestamp of the last PK info that was applied. Info with an older timestamp is dropped
     * entirely, scores included.
     */
    private var lastTimeStamp = 0L
    /**
     * Only one timer is kept; every new countdown cancels the previous one first, so two timers
     * never write timeTV at once.
     */
    private var pkCountDownTimer: CountDownTimer? = null

    init {
        // Inflates with this view as the parent, so the findViewById calls below search its own
        // children.
        View.inflate(context, R.layout.layout_chat_room_mini_pk, this)
        aHeadIv = findViewById(R.id.aHeadIv)
        bHeadIv = findViewById(R.id.bHeadIv)
        pkLeftReturn = findViewById(R.id.pkLeftReturn)
        pkRightReturn = findViewById(R.id.pkRightReturn)
        timeTV = findViewById(R.id.timeTV)
        pkResultImageA = findViewById(R.id.pkResultImageA)
        pkResultImageB = findViewById(R.id.pkResultImageB)
        pkProgress = findViewById(R.id.pkProgress)
        pkLight = findViewById(R.id.pkLight)
        // Both return buttons do the same thing; showOperationBtn keeps only one of them visible.
        // Unregistering both listeners stops further PK updates reaching this view.
        pkLeftReturn.setOnClickListener {
            RoomDataObserver.instance.registerRoomPKStateListenerObserver(this, false)
            RoomDataObserver.instance.registerRoomPKInfoListenerObserver(this, false)
            RoomDataCenter.instance.isPKMin = false
        }
        pkRightReturn.setOnClickListener {
            RoomDataObserver.instance.registerRoomPKStateListenerObserver(this, false)
            RoomDataObserver.instance.registerRoomPKInfoListenerObserver(this, false)
            RoomDataCenter.instance.isPKMin = false
        }

        pkProgress.setMinWithRatio(0.15f)
        // Centres the light image on the drawn indicator: realX 120 with a light 40 wide gives
        // marginStart 100.
        pkProgress.setOnIndicatorDrawnListener { realX: Float ->
            val curX =
                realX - pkLight.width / 2
            (pkLight.layoutParams as FrameLayout.LayoutParams).apply {
                marginStart = curX.toInt()
            }.also {
                // Assigning the params back is what makes the new margin take effect on the next
                // layout.
                pkLight.layoutParams = it
            }
        }
        showOperationBtn(AppUtil.isAr())
    }

    /**
     * timeCount is the remaining milliseconds. Negative values start nothing, while zero still
     * starts a timer that finishes at once and runs the end-of-PK logic.
     */
    private fun showCountDown(timeCount: Long) {
        if (timeCount < 0) {
            return
        }//倒计时时间大于0 才开始倒计时
        try {
            resetPkCountDownTimer()
            pkCountDownTimer = object : CountDownTimer(timeCount, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    super.onTick(millisUntilFinished)
                    try {
                        // The UTC zone makes Date(ms) format as a duration and not as a local
                        // clock time. 125000 ms shows "00:02:05". Only minutes and seconds are
                        // formatted, so durations of an hour or more show the minutes within the
                        // hour.
                        val mSimpleDateFormat =
                            SimpleDateFormat("mm:ss", Locale.ENGLISH).apply {
                                timeZone = TimeZone.getTimeZone("UTC")
                            }
                        timeTV.text =
                            "00:${mSimpleDateFormat.format(Date(millisUntilFinished))}"
                        // Every tick before zero stops here after updating the text; the rest runs
                        // only once the remaining time reaches zero.
                        if (millisUntilFinished > 0 && "00:00:00" != timeTV.text) return
                        val userId = UserAccountProvider.instance().userId ?: ""
                        // Takes the cache's values in reverse order and keeps at most four. With
                        // no room id or no cached members, the list is empty and nothing is ended.
                        val topMembers = RoomMemberCache.instance.getMembers(
                            RoomDataCenter.instance.roomId ?: ""
                        )?.values?.toList()?.reversed()?.take(4) ?: listOf()
                        topMembers.forEach {
                            // The PK is ended only when the current user's id matches one of those
                            // members; the timer is dropped first.
                            if (it.userId == userId) {
                                resetPkCountDownTimer()
                                val rivalId = RoomDataCenter.instance.pkState?.rivalId
                                // No rival means a P2P PK. pkPersonNum defaults to "1", and a
                                // non-numeric value throws inside toInt, which the surrounding
                                // catch absorbs.
                                if (rivalId.isNullOrBlank()) {
                                    RoomDataCenter.instance.controller.closeP2PPK(
                                        "1",
                                        (RoomDataCenter.instance.pkState?.pkPersonNum ?: "1")
                                            .toInt()
                                    )
                                } else {
                                    // In the battle phase the battle is stopped with type
                                    // defaulting to 2; in the punishment phase the whole R2R PK is
                                    // stopped. Either way, the room queue job is reset and fetched
                                    // again, with a tag naming the branch.
                                    if (showFinishAnim) {
                                        RoomDataCenter.instance.controller.stopR2RPkBattle(
                                            RoomDataCenter.instance.pkState?.pkId ?: "",
                                            RoomDataCenter.instance.pkState?.type
                                                ?: 2
                                        )
                                        RoomDataCenter.instance.controller.resetReGetRoomQueueJob()
                                        RoomDataCenter.instance.controller.reGetRoomQueueJob("PkMiniView:showCountDown:showFinishAnim is true")
                                    } else {
                                        RoomDataCenter.instance.controller.stopR2RPk(
                                            RoomDataCenter.instance.pkState?.pkId ?: ""
                                        )
                                        RoomDataCenter.instance.controller.resetReGetRoomQueueJob()
                                        RoomDataCenter.instance.controller.reGetRoomQueueJob("PkMiniView:showCountDown:showFinishAnim is false")
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Each tick comes an interval after the last one's work, so the last may still read
                // 00:00:01; the time then runs out in onFinish, which acts as the tick at zero.
                override fun onFinish() = onTick(0)
            }
            pkCountDownTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * iWin or aWin gives A victory and B defeat, while iLose or bWin gives the reverse. Any other
     * value, null included, shows a draw on both heads.
     */
    private fun showResultInHead(
        winner: String?
    ) {
        try {
            pkResultImageA.visible()
            pkResultImageB.visible()
            if (winner == PkResult.iWin.value || winner == PkResult.aWin.value) {
                pkResultImageA.setImageResource(R.mipmap.ic_pk_head_victory)
                pkResultImageB.setImageResource(R.mipmap.ic_pk_head_defeat)
            } else if (winner == PkResult.iLose.value || winner == PkResult.bWin.value) {
                pkResultImageA.setImageResource(R.mipmap.ic_pk_head_defeat)
                pkResultImageB.setImageResource(R.mipmap.ic_pk_head_victory)
            } else {
                pkResultImageA.setImageResource(R.mipmap.ic_pk_head_draw)
                pkResultImageB.setImageResource(R.mipmap.ic_pk_head_draw)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the shared pkInfo instead of a passed value. A timestamp that parses below
     * lastTimeStamp returns early. An unparseable timestamp counts as 0, so it is dropped once any
     * timestamp has been applied.
     */
    override fun onPKInfoChange(isR2R: Boolean) {
        val entity = RoomDataCenter.instance.pkInfo
        entity?.timeStamp?.let { timeStamp ->
            if (timeStamp.toLongOrNull() ?: 0 < lastTimeStamp) {
                return
            }
            // The countdown is recomputed only for non-R2R calls; pkStateChange passes true, so
            // that call updates only the timestamp and the scores.
            if (isR2R.not()) {
                val state = RoomDataCenter.instance.pkState
                val rivalId = state?.rivalId
                // P2P case: the remaining time is the stop timestamp minus the info timestamp,
                // both on the server's clock.
                if (rivalId.isNullOrBlank()) {
                    val stopTimeStamp = state?.stopTimeStamp
                    if (stopTimeStamp != null) {
                        val pkEndTime =
                            stopTimeStamp.toLongOrNull() ?: 0
                        showCountDown(
                            pkEndTime - (timeStamp.toLongOrNull() ?: 0)
                        )
                    }
                } else {
                    val battleOverstopTimeStamp =
                        state?.battleOverstopTimeStamp
                    // Rival case: the countdown runs only while the info timestamp is before the
                    // battle-over stamp. For example, 1000060000 minus 1000000000 gives 60000 ms,
                    // shown as "00:01:00".
                    if (battleOverstopTimeStamp != null) {
                        if (timeStamp.toLongOrNull() ?: 0
                            < battleOverstopTimeStamp.toLongOrNull() ?: 0
                        ) {
                            showCountDown(
                                (battleOverstopTimeStamp.toLongOrNull() ?: 0)
                                        - (timeStamp.toLongOrNull() ?: 0)
                            )
                        } else if (timeStamp.toLongOrNull()
                                ?: 0 < battleOverstopTimeStamp.toLongOrNull()
                                ?: 0
                        ) {
                            showCountDown(
                                (battleOverstopTimeStamp.toLongOrNull() ?: 0)
                                        - (timeStamp.toLongOrNull() ?: 0)
                            )
                        }
                    }
                }
            }
            // Recorded for every accepted info, R2R calls included.
            lastTimeStamp = timeStamp.toLongOrNull() ?: 0
        }
        // Scores only ever grow on the bar. With leftNum at 500, an info carrying 480 is ignored,
        // and an unparseable score counts as 0.
        entity?.groupAScore?.let { groupAScore ->
            val newScoreA =
                BigInteger.valueOf(
                    groupAScore.toLongOrNull() ?: 0
                )
            if (newScoreA > (pkProgress.leftNum ?: BigInteger.valueOf(0))
            ) {
                pkProgress.leftNum = newScoreA
            }
        }
        entity?.groupBScore?.let { groupBScore ->
            val newScoreB =
                BigInteger.valueOf(
                    groupBScore.toLongOrNull() ?: 0
                )
            if (newScoreB > (pkProgress.rightNum ?: BigInteger.valueOf(0))
            ) {
                pkProgress.rightNum = newScoreB
            }
        }
    }

    /**
     * If the status is pking, the badges are hidden and the countdown runs to the stop stamp. If
     * it is punishing, the result is shown and the countdown runs to the punishment end. Any other
     * status removes the floating panel, while a null state changes nothing.
     */
    override fun onPKStateChange(isR2R: Boolean) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "PkMiniView : onPKStateChange --> isR2R = $isR2R")
        val pkState = RoomDataCenter.instance.pkState
        if (pkState != null) {
            if (PkFlag.pking.value == pkState.status) {
                showFinishAnim = true
                pkResultImageA.gone()
                pkResultImageB.gone()
                val rivalId = pkState.rivalId
                var endTime = 0L
                endTime = if (rivalId.isNullOrBlank()) {
                    pkState.stopTimeStamp.toLongOrNull() ?: 0
                } else {
                    pkState.battleOverstopTimeStamp.toLongOrNull() ?: 0
                }
                showCountDown(
                    endTime - (System.currentTimeMillis() + RoomDataCenter.instance.differTime)
                )
            } else if (PkFlag.punishing.value == pkState.status) {
                val result = pkState.result
                showResultInHead(result?.winner)
                showFinishAnim = false
                val punishmentOvertopTimeStamp =
                    pkState.punishmentOvertopTimeStamp
                showCountDown(
                    (punishmentOvertopTimeStamp.toLongOrNull() ?: 0)
                            - (System.currentTimeMillis() + RoomDataCenter.instance.differTime)
                )
            } else {
                FloatingPkMiniView.getInstance().remove()
            }
        }
    }

    /**
     * State is applied before info, so the countdown and showFinishAnim are settled before scores
     * and lastTimeStamp are updated. Head images are set only while a PK is running or in
     * punishment.
     */
    fun pkStateChange() {
        RoomDataObserver.instance.registerRoomPKStateListenerObserver(this, true)
        RoomDataObserver.instance.registerRoomPKInfoListenerObserver(this, true)
        onPKStateChange(true)
        onPKInfoChange(true)

        if ((PkFlag.pking.value == RoomDataCenter.instance.pkState?.status
                    || PkFlag.punishing.value == RoomDataCenter.instance.pkState?.status)
        ) {
            val rivalId = RoomDataCenter.instance.pkState?.rivalId
            // Uses the first member of each group. An empty group or a blank head image leaves the
            // previous image in place.
            if (rivalId.isNullOrBlank().not()) {  //大乱斗
                RoomDataCenter.instance.pkState?.groupA?.let {
                    if (it.isNotEmpty()) {
                        if (it[0]?.headImg?.isNullOrBlank()?.not() == true) {
                            aHeadIv.loadUrl(
                                StringUtil.getImageUrl(
                                    it[0]?.headImg,
                                    "_200x200_100_100"
                                )
                            )

                        }

                    }
                }
                RoomDataCenter.instance.pkState?.groupB?.let {
                    if (it.isNotEmpty()) {
                        if (it[0]?.headImg?.isNullOrBlank()?.not() == true) {
                            bHeadIv.loadUrl(
                                StringUtil.getImageUrl(
                                    it[0]?.headImg,
                                    "_200x200_100_100"
                                )
                            )

                        }

                    }
                }
            } else {  //P2P
                // A P2P PK always shows the two fixed side images.
                aHeadIv.setImageResource(R.mipmap.ic_pk_p2p_result_a)
                bHeadIv.setImageResource(R.mipmap.ic_pk_p2p_result_b)
            }
        }
    }

    /**
     * Cancels and forgets the timer; runs before every new countdown and when the countdown ends
     * the PK.
     */
    override fun resetPkCountDownTimer() {
        pkCountDownTimer?.cancel()
        pkCountDownTimer = null
    }

    /**
     * Exactly one return button is visible: the right one when AppUtil.isAr() is true, otherwise
     * the left one.
     */
    fun showOperationBtn(isAr: Boolean) {
        if (isAr) {
            pkLeftReturn.gone()
            pkRightReturn.visible()
        } else {
            pkLeftReturn.visible()
            pkRightReturn.gone()
        }
    }

}
