/*
 * Renders one cross-room PK match between team A and team B: the two room heads with voice
 * toggles, a score progress bar, the top-three contributor avatars, an expandable contribution
 * list, a countdown and a result animation. State comes from RoomDataCenter. onPKStateChange
 * redraws heads, voice and countdown from pkState and picks a battle, punishment or reset branch
 * by status, while onPKInfoChange applies live scores, avatars and countdown resyncs from pkInfo.
 * The showFinishAnim field, set by the state branch, decides what the shared countdown timer does
 * at its four-second mark and at zero. lastTimeStamp drops out-of-order info updates and, like the
 * timer, adapters and scores, is cleared when the view leaves the window.
 */
package com.bribemex.kisslive.ui.view.pk

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RPkTotalContribute
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomPKInfoListener
import com.bribemex.kisslive.room.observer.RoomPKStateListener
import com.bribemex.kisslive.room.observer.RoomPkAudioSpeakerListener
import com.bribemex.kisslive.ui.adapter.RoomPKTopAUserAdapter
import com.bribemex.kisslive.ui.adapter.RoomPKTopBUserAdapter
import com.bribemex.kisslive.ui.view.RippleViewV2
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.PkFlag
import com.bribemex.kisslive.util.PkResult
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.timer.CountDownTimer
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.coroutines.Job
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Listens for PK state, PK info and audio-speaker events through RoomDataObserver. It registers
 * for all three in initView, and onDetachedFromWindow unregisters them only under its room-id
 * check.
 */
class RoomPKR2RView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr), RoomPKInfoListener,
    RoomPKStateListener,
    RoomPkAudioSpeakerListener {

    /**
     * Created on the first contribution-list load and reused after that. resetData nulls both
     * adapters, so the next load builds fresh adapters and reattaches them to their RecyclerViews.
     */
    private var aContributeUsersAdapter: RoomPKTopAUserAdapter? = null
    private var bContributeUsersAdapter: RoomPKTopBUserAdapter? = null
    /**
     * The last team levels computed by playAnimation from the scores. They start at 0 so that the
     * first real score always counts as a change.
     */
    private var currentALevel = 0
    private var currentBLevel = 0

    /**
     * pk结束
     */
    private var showFinishAnim: Boolean = true

    /**
     * Setup order matters. The layout is inflated before any findViewById, listeners are
     * registered before the first render, and the current state is drawn right away instead of
     * waiting for the next event.
     */
    override fun initView() {
        DebugLog.e("QXGCUGGXDFJGXTH", "RoomPKR2RView : initView -->")

        // Inflates into this view itself, so every later findViewById searches this PK layout's
        // children.
        inflate(context, R.layout.view_pk_r2r, this)
        // The true flag registers these listeners. onDetachedFromWindow passes false to remove
        // them again.
        RoomDataObserver.instance.registerRoomPKStateListenerObserver(this, true)
        RoomDataObserver.instance.registerRoomPKInfoListenerObserver(this, true)
        RoomDataObserver.instance.registerRoomPkAudioSpeakerListener(this, true)

        // Draws whatever PK state RoomDataCenter already holds, so a view created in the middle of
        // a match shows the heads and countdown at once.
        onPKStateChange(true)
        initData()
        behavior(
            "聊天室页面",
            false,
            "跨房间PK-进行中页面"
        )
    }

    /**
     * Publishes the screen positions of both team heads into RoomDataCenter.pkLocationA and
     * pkLocationB, keyed by each team's first user id, or by an empty key when that id is null. A
     * team with no users gets no entry. Both maps are cleared first, so a team that is now empty
     * loses its old position.
     */
    fun getLocation(groupA: List<RoomPKInfoEntity.GroupUser>, groupB: List<RoomPKInfoEntity.GroupUser>) {
        RoomDataCenter.instance.pkLocationA?.clear()
        RoomDataCenter.instance.pkLocationB?.clear()
        // A fixed seat width of 55 is stored alongside the locations each time they are
        // republished.
        RoomDataCenter.instance.pkSeatWidth = 55
        if (groupA.isNotEmpty()) {
            // Posting, and then waiting for a global layout, means getLocationOnScreen runs only
            // after the head has been laid out, so it reports the final position and not zeros.
            findViewById<ShapeableImageView>(R.id.aTeamHead)?.post {
                val aTeamHead = findViewById<ShapeableImageView>(R.id.aTeamHead)
                val viewTreeObserver = aTeamHead.viewTreeObserver
                if (viewTreeObserver != null) {
                    // Removes itself after the first callback, so each getLocation call records
                    // the position once rather than on every later layout pass.
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val location = IntArray(2)
                            findViewById<ShapeableImageView>(R.id.aTeamHead).getLocationOnScreen(location)
                            // Only the first user of the group is recorded; it is the user whose
                            // avatar sits in this head view.
                            RoomDataCenter.instance.pkLocationA?.put(groupA[0].userId ?: "", location)
                            findViewById<ShapeableImageView>(R.id.aTeamHead).viewTreeObserver?.removeOnGlobalLayoutListener(
                                this
                            )
                        }
                    })
                }
            }
        }
        if (groupB.isNotEmpty()) {
            findViewById<ShapeableImageView>(R.id.bTeamHead)?.post {
                val bTeamHead = findViewById<ShapeableImageView>(R.id.bTeamHead)
                val viewTreeObserver = bTeamHead.viewTreeObserver
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val location = IntArray(2)
                            findViewById<ShapeableImageView>(R.id.bTeamHead).getLocationOnScreen(location)
                            RoomDataCenter.instance.pkLocationB?.put(groupB[0].userId ?: "", location)
                            findViewById<ShapeableImageView>(R.id.bTeamHead).viewTreeObserver?.removeOnGlobalLayoutListener(
                                this
                            )
                        }
                    })
                }
            }
        }
    }

    /**
     * Wires the static controls. It runs once from initView; data-driven views are filled later by
     * the two listener callbacks.
     */
    fun initData() {
        // An empty listener still marks the background clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        findViewById<AppCompatImageView>(R.id.pkViewBg)?.setOnClickListener {
            // Consumes clicks on the background
        }
        // PKProgressView reports the x offset of the indicator it draws between the two scores,
        // and the light image is moved to follow it.
        findViewById<PKProgressView>(R.id.pkProgress)?.setOnIndicatorDrawnListener {
            initDataPkLight(it)
        }
        setTopButton()
        // Collapses to the one-row contributor strip. closeRankListDetailView reuses this handler
        // through performClick.
        findViewById<TouchDownImageView>(R.id.upIv)?.setOnClickListener {
            findViewById<AppCompatImageView>(R.id.oneRowContributeUsersBg)?.visible()
            findViewById<Group>(R.id.oneRowContributeUsers)?.visible()
            findViewById<AppCompatImageView>(R.id.twoLineContributeUsersBg)?.inVisible()
            findViewById<Group>(R.id.twoLineContributeUsers)?.inVisible()
        }
        findViewById<TouchDownImageView>(R.id.downIv)?.setOnClickListener {
            // Debounces quick repeat taps, so the contribution list is not requested twice in a
            // row.
            if (TouchUtil.isFastClick()) return@setOnClickListener
            behavior(
                "聊天室页面",
                true,
                "跨房间PK-进行中页面",
                "贡献榜下拉按钮"
            )
            getTotalContributeList()
            findViewById<AppCompatImageView>(R.id.oneRowContributeUsersBg)?.inVisible()
            findViewById<Group>(R.id.oneRowContributeUsers)?.inVisible()
            findViewById<AppCompatImageView>(R.id.twoLineContributeUsersBg)?.visible()
            findViewById<Group>(R.id.twoLineContributeUsers)?.visible()
        }
        // Both ripple views load their default asset now; onAudioSpeakerChange only starts them
        // later.
        findViewById<RippleViewV2>(R.id.aTeamRipple)?.decodeFromDefaultAssets()
        findViewById<RippleViewV2>(R.id.bTeamRipple)?.decodeFromDefaultAssets()
    }

    /**
     * The minimize button only sets RoomDataCenter.isPKMin. onPKStateChange sets it back to false
     * whenever a battle or punishment state is drawn.
     */
    private fun setTopButton() {
        findViewById<TouchDownImageView>(R.id.minimizeTv)?.setOnClickListener {
            RoomDataCenter.instance.isPKMin = true
        }
    }

    /**
     * Centers the light on the indicator. For example, an offset of 300 px and a light 40 px wide
     * give a start margin of 300 - 20 = 280. The layout params are cast to
     * FrameLayout.LayoutParams, so the light must stay inside a FrameLayout.
     */
    private fun initDataPkLight(startOffset: Float) {
        val params = findViewById<AppCompatImageView>(R.id.pkLight).layoutParams as FrameLayout.LayoutParams
        val marginStart = (startOffset - (findViewById<AppCompatImageView>(R.id.pkLight).width / 2))
        params.setMarginStart(marginStart.toInt())
        findViewById<AppCompatImageView>(R.id.pkLight).layoutParams = params
    }

    /**
     * Called with true from initView and by RoomDataObserver. A false argument, or a null pkState,
     * leaves the view as it is. With true, it redraws both heads and voice icons and records head
     * locations, then chooses by status: battle, punishment, or any other status, which resets the
     * view and asks the container to hide both the full PK view and its minimized form.
     */
    override fun onPKStateChange(startPk: Boolean) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "RoomPKR2RView : onPKStateChange --> isR2R = $startPk")
        if (startPk) {
            // Read once, so the heads, the voice state and the countdown below all come from the
            // same snapshot.
            val pkState = RoomDataCenter.instance.pkState
            if (pkState != null) {
                findViewById<TouchDownTextView>(R.id.finishBattle)?.gone()
                findViewById<TouchDownTextView>(R.id.finishPk)?.gone()
                val groupA = pkState.groupA ?: arrayListOf()
                setATeamUsersAndVoice(groupA)
                // Re-enables the A voice button. A tap sets clickVoice to false and dims the icon,
                // and only this redraw lets the button be tapped again.
                RoomDataCenter.instance.pkState?.clickVoice = true
                setATeamVoice(pkState.pkId ?: "", RoomDataCenter.instance.roomId ?: "", 1 == pkState.groupAVoice)
                val groupB = pkState.groupB ?: arrayListOf()
                val rivalId = pkState.rivalId ?: ""
                setBTeamUsersAndVoice(groupB, rivalId)
                setBTeamVoice(pkState.pkId ?: "", rivalId, 1 == pkState.groupBVoice)
                getLocation(groupA, groupB)
                //判断是否是在PK中
                if (pkState.status == PkFlag.pking.value) {
                    // Arms the result animation for the punishment phase that follows this battle
                    // and hides any result badges left on the heads from an earlier match.
                    RoomDataCenter.instance.showPkResultAnim = true
                    findViewById<AppCompatImageView>(R.id.pkResultImageA)?.gone()
                    findViewById<AppCompatImageView>(R.id.pkResultImageB)?.gone()
                    showFinishAnim = true
                    // With showFinishAnim true, the timer gives the four-second cue and, at zero,
                    // stops the battle through stopR2RPkBattle.
                    showCountDown(
                        (pkState.battleOverstopTimeStamp.toLongOrNull() ?: 0)
                                - (System.currentTimeMillis() + RoomDataCenter.instance.differTime)
                    )
                    RoomDataCenter.instance.isPKMin = false
                } else if (pkState.status == PkFlag.punishing.value) {
                    // With showFinishAnim false, the timer skips the four-second cue and, at zero,
                    // ends the whole PK through stopR2RPk.
                    showFinishAnim = false
                    showCountDown(
                        (pkState.punishmentOvertopTimeStamp.toLongOrNull() ?: 0)
                                - (System.currentTimeMillis() + RoomDataCenter.instance.differTime)
                    )
                    // showResult clears showPkResultAnim once the result animation has decoded and
                    // started. After that, repeated punishment-state events redraw the countdown
                    // without replaying the animation. If the decode fails, the flag stays set, so
                    // the next punishment event tries again.
                    if (RoomDataCenter.instance.showPkResultAnim) {
                        showResult()
                    }
                    RoomDataCenter.instance.isPKMin = false
                } else {
                    resetData()
                    RoomDataObserver.instance.roomContainerListener?.showPKView(false)
                    RoomDataObserver.instance.roomContainerListener?.showPKMin(false)
                }
            }
        }
    }

    /**
     * Applies live score and contributor updates from RoomDataCenter.pkInfo. The isR2R flag only
     * controls whether the countdown is resynced from the update's own timestamp. The score, level
     * and avatar sections below also run when pkInfo is null, and then they change nothing except
     * clearing the avatars.
     */
    override fun onPKInfoChange(isR2R: Boolean) {
        val pkInfoEntity = RoomDataCenter.instance.pkInfo
        if (pkInfoEntity != null) {
            val timeStamp = pkInfoEntity.timeStamp
            if (timeStamp != null) {
                // Drops an update older than the newest one already applied, so out-of-order
                // pushes cannot rewind the timer. An unparsable timestamp counts as 0 and is
                // dropped once any real timestamp has been seen.
                if ((timeStamp.toLongOrNull() ?: 0) < lastTimeStamp) {
                    return
                }
                // Restarts the countdown so it ends at the battle end time, using the update's
                // timestamp as "now". For example, an update at 5000 against an end of 65000
                // restarts the timer at 60000 ms. An update at or after the end time leaves the
                // running timer alone.
                if (!isR2R) {
                    RoomDataCenter.instance.pkState?.battleOverstopTimeStamp?.let { battleOverstopTimeStamp ->
                        RoomDataCenter.instance.pkState?.battleOverstopTimeStamp?.let { currentOverstopTimeStamp ->
                            if ((timeStamp.toLongOrNull() ?: 0) < (battleOverstopTimeStamp.toLongOrNull() ?: 0)) {
                                showCountDown(
                                    (battleOverstopTimeStamp.toLongOrNull() ?: 0)
                                            - (timeStamp.toLongOrNull() ?: 0)
                                )
                            } else if ((timeStamp.toLongOrNull() ?: 0) < (currentOverstopTimeStamp.toLongOrNull() ?: 0)) {
                                showCountDown(
                                    (currentOverstopTimeStamp.toLongOrNull() ?: 0)
                                            - (timeStamp.toLongOrNull() ?: 0)
                                )
                            }
                        }
                    }
                }
                // Recorded after the resync, so the comparison above always checks against the
                // previous update.
                lastTimeStamp = timeStamp.toLongOrNull() ?: 0
            }
        }

        val groupAScore = pkInfoEntity?.groupAScore
        if (groupAScore != null) {
            // Scores only ever move up. A lower or unparsable value, parsed as 0, never pulls a
            // bar back, so a late or bad update cannot shrink the progress bar. Only resetData
            // sets the bars back to zero.
            val pkAScore = BigInteger.valueOf(groupAScore.toLongOrNull() ?: 0)
            if (pkAScore > (findViewById<PKProgressView>(R.id.pkProgress)?.leftNum
                            ?: BigInteger.valueOf(0))
            ) {
                findViewById<PKProgressView>(R.id.pkProgress)?.leftNum = pkAScore
            }
        }
        val groupBScore = pkInfoEntity?.groupBScore
        if (groupBScore != null) {
            val pkBScore = BigInteger.valueOf(groupBScore.toLongOrNull() ?: 0)
            if (pkBScore > (findViewById<PKProgressView>(R.id.pkProgress)?.rightNum
                            ?: BigInteger.valueOf(0))
            ) {
                findViewById<PKProgressView>(R.id.pkProgress)?.rightNum = pkBScore
            }
        }
        // Scores are clamped into the Int range before levelWithScore; a value above Int.MAX_VALUE
        // counts as Int.MAX_VALUE. A null or unparsable score becomes null, and that team keeps
        // its current level.
        playAnimation(
            pkInfoEntity?.groupAScore?.toLongOrNull()?.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())?.toInt(),
            pkInfoEntity?.groupBScore?.toLongOrNull()?.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())?.toInt()
        )

        // An empty top list blanks all three avatar slots for that team. A shorter, non-empty list
        // only overwrites the slots it fills, so any slot beyond it keeps its previous image.
        val groupASendTop = pkInfoEntity?.groupASendTop
        if (groupASendTop.isNullOrEmpty()) {
            findViewById<ShapeableImageView>(R.id.userA1Iv)?.setImageBitmap(null)
            findViewById<ShapeableImageView>(R.id.userA2Iv)?.setImageBitmap(null)
            findViewById<ShapeableImageView>(R.id.userA3Iv)?.setImageBitmap(null)
        }

        val groupBSendTop = pkInfoEntity?.groupBSendTop
        if (groupBSendTop.isNullOrEmpty()) {
            findViewById<ShapeableImageView>(R.id.userB1Iv)?.setImageBitmap(null)
            findViewById<ShapeableImageView>(R.id.userB2Iv)?.setImageBitmap(null)
            findViewById<ShapeableImageView>(R.id.userB3Iv)?.setImageBitmap(null)
        }
        // Entries beyond the third are ignored, because only three avatar slots exist per team.
        if (!groupASendTop.isNullOrEmpty()) {
            for ((index, groupUser) in groupASendTop.withIndex()) {
                if (index == 0) {
                    loadUrl(findViewById<ShapeableImageView>(R.id.userA1Iv), StringUtil.getImageUrl(groupUser.headImg, "_200x200_100_100"))
                }
                if (index == 1) {
                    loadUrl(findViewById<ShapeableImageView>(R.id.userA2Iv), StringUtil.getImageUrl(groupUser.headImg, "_200x200_100_100"))
                }
                if (index == 2) {
                    loadUrl(findViewById<ShapeableImageView>(R.id.userA3Iv), StringUtil.getImageUrl(groupUser.headImg, "_200x200_100_100"))
                }
            }
        }
        if (!groupBSendTop.isNullOrEmpty()) {
            for ((index, groupUser) in groupBSendTop.withIndex()) {
                if (index == 0) {
                    loadUrl(findViewById<ShapeableImageView>(R.id.userB1Iv), StringUtil.getImageUrl(groupUser.headImg, "_200x200_100_100"))
                }
                if (index == 1) {
                    loadUrl(findViewById<ShapeableImageView>(R.id.userB2Iv), StringUtil.getImageUrl(groupUser.headImg, "_200x200_100_100"))
                }
                if (index == 2) {
                    loadUrl(findViewById<ShapeableImageView>(R.id.userB3Iv), StringUtil.getImageUrl(groupUser.headImg, "_200x200_100_100"))
                }
            }
        }
    }

    /**
     * The single active countdown. showCountDown cancels it before making a new one, so two timers
     * never write to timeTV at once.
     */
    private var pkCountDownTimer: CountDownTimer? = null
    /**
     * The timestamp of the newest pkInfo update applied. onDetachedFromWindow sets it back to 0.
     */
    private var lastTimeStamp = 0L
    /**
     * Starts a one-second countdown from millis, replacing any running timer. A negative value
     * returns early and leaves the old timer running. Zero still creates a timer, so the
     * end-of-countdown work runs at once.
     */
    private fun showCountDown(millis: Long) {
        // A negative value means the end time has already passed by the adjusted clock, so no new
        // timer is made.
        if (millis < 0) {
            return
        }
        try {
            resetPkCountDownTimer()
            // The display is rebuilt from the remaining milliseconds on every tick instead of
            // being decremented, so a late tick never lets the display drift.
            pkCountDownTimer = object : CountDownTimer(millis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    super.onTick(millisUntilFinished)
                    try {
                        // Hours, minutes and seconds come from the remaining whole seconds.
                        // For example, 125000 ms left shows "00:02:05".
                        val totalSeconds = millisUntilFinished / 1000
                        findViewById<TextView>(R.id.timeTV)?.text =
                            String.format(Locale.ENGLISH, "%02d:%02d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60)
                        // The four-second cue is matched against the formatted text, so it fires
                        // on the tick that shows 00:00:04, and only during the battle phase.
                        if (showFinishAnim) {
                            if ("00:00:04" == findViewById<TextView>(R.id.timeTV)?.text) {
                                RoomDataCenter.instance.controller.showPkCountDown("RoomPKR2RView", false)
                            }
                        }
                        // Ticks before the end return here. Only a tick at 0 ms, or one whose text
                        // already reads 00:00:00, goes on to end the phase.
                        if (millisUntilFinished > 0 && "00:00:00" != findViewById<TextView>(R.id.timeTV)?.text) return
                        val members = RoomMemberCache.instance.getMembers(RoomDataCenter.instance.roomId ?: "")
                        // Only the first four members of this room, in their type's natural order
                        // taken descending, are considered. If the current user is among them,
                        // this client sends the stop request; otherwise the countdown just shows
                        // zero.
                        val roonMembers = members?.values?.toList()?.sortedDescending()?.take(4) ?: arrayListOf()
                        for (member in roonMembers) {
                            // The timer is cancelled before the request, so later ticks or
                            // onFinish cannot send the stop request a second time.
                            if (member.userId == UserAccountProvider.instance().userId ?: "") {
                                resetPkCountDownTimer()
                                // Each stop call is followed by a reset and a fresh start of the
                                // controller's room-queue job, tagged with a label for the branch
                                // that started it.
                                if (showFinishAnim) {
                                    RoomDataCenter.instance.controller.stopR2RPkBattle(
                                        RoomDataCenter.instance.pkState?.pkId ?: "",
                                        RoomDataCenter.instance.pkState?.type ?: 2
                                    )
                                    RoomDataCenter.instance.controller.resetReGetRoomQueueJob()
                                    RoomDataCenter.instance.controller.reGetRoomQueueJob("RoomPKR2RView:showCountDown:showFinishAnim is true")
                                } else {
                                    RoomDataCenter.instance.controller.stopR2RPk(RoomDataCenter.instance.pkState?.pkId ?: "")
                                    RoomDataCenter.instance.controller.resetReGetRoomQueueJob()
                                    RoomDataCenter.instance.controller.reGetRoomQueueJob("RoomPKR2RView:showCountDown:showFinishAnim is false")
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
     * Cancels and drops the timer. Setting the field to null also lets showCountDown start cleanly
     * next time.
     */
    override fun resetPkCountDownTimer() {
        pkCountDownTimer?.cancel()
        pkCountDownTimer = null
    }

    /**
     * Returns the view to its no-PK state: zero scores, no adapters, no timer and no pending
     * room-queue job. It is called when the status is neither battle nor punishment, and on
     * detach.
     */
    private fun resetData() {
        findViewById<PKProgressView>(R.id.pkProgress)?.leftNum = BigInteger.valueOf(0)
        findViewById<PKProgressView>(R.id.pkProgress)?.rightNum = BigInteger.valueOf(0)
        // Dropping the adapters makes setTotalContributeList build new ones the next time it runs.
        aContributeUsersAdapter = null
        bContributeUsersAdapter = null
        resetPkCountDownTimer()
        RoomDataCenter.instance.controller.resetReGetRoomQueueJob()
    }

    /**
     * Shows the final outcome from pkState.result: win, loss or draw badges on the heads, bars
     * raised to the final scores, and one full-screen SVGA animation. The winner value picks both
     * the badges and the asset, and any value other than iWin or iLose counts as a draw.
     */
    private fun showResult() {
        val pkState = RoomDataCenter.instance.pkState
        if (pkState != null) {
            val winner = pkState.result?.winner
            showResultInHead(winner)
            // Final scores follow the same only-upward rule as the live updates, so a result lower
            // than the last live score leaves the bar where it was.
            pkState.result?.groupAScore?.let { groupAScore ->
                val pkAScore = BigInteger.valueOf(groupAScore.toLongOrNull() ?: 0)
                if (pkAScore > (findViewById<PKProgressView>(R.id.pkProgress)?.leftNum
                                ?: BigInteger.valueOf(0))
                ) {
                    findViewById<PKProgressView>(R.id.pkProgress)?.leftNum = pkAScore
                }
            }
            pkState.result?.groupBScore?.let { groupBScore ->
                val pkBScore = BigInteger.valueOf(groupBScore.toLongOrNull() ?: 0)
                if (pkBScore > (findViewById<PKProgressView>(R.id.pkProgress)?.rightNum
                                ?: BigInteger.valueOf(0))
                ) {
                    findViewById<PKProgressView>(R.id.pkProgress)?.rightNum = pkBScore
                }
            }
            // The animation plays once, and the Clear fill mode leaves no last frame behind after
            // it ends.
            findViewById<SVGAImageView>(R.id.winnerIv)?.loops = 1
            findViewById<SVGAImageView>(R.id.winnerIv)?.fillMode = SVGAImageView.FillMode.Clear
            findViewById<SVGAImageView>(R.id.winnerIv)?.run {
                // The asset matches the badge choice in showResultInHead, so the animation and the
                // head badges always agree.
                val assetName = when (winner) {
                    PkResult.iWin.value -> "pk_result_victory.svga"
                    PkResult.iLose.value -> "pk_result_defeat.svga"
                    else -> "pk_result_draw.svga"
                }
                SimpleSVGAManage.decodeFromAssets(assetName, object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        this@run.visible()
                        this@run.setVideoItem(videoItem)
                        (this@run.drawable as? SVGADrawable)?.scaleType = this@run.scaleType
                        val dynamicEntity = SVGADynamicEntity()
                        val svgaDrawable = SVGADrawable(videoItem, dynamicEntity)
                        this@run.setImageDrawable(svgaDrawable)
                        this@run.startAnimation()
                        // The flag is cleared only after the animation has started, and that stops
                        // later punishment-state redraws from playing it again.
                        RoomDataCenter.instance.showPkResultAnim = false
                    }

                    override fun onError() {
                    }
                })
                // When the animation finishes, its video item is released and the view is hidden,
                // so it does not cover the PK layout.
                callback = object : SVGACallback {
                    override fun onFinished() {
                        this@run.setVideoItem(null, null)
                        this@run.gone()
                    }

                    override fun onPause() {
                    }

                    override fun onRepeat() {
                    }

                    override fun onStep(frame: Int, percentage: Double) {
                    }
                }
            }
        }
    }

    /**
     * Badges are shown from team A's side: iWin gives A victory and B defeat, iLose the reverse,
     * and any other value, including null, gives draw to both.
     */
    private fun showResultInHead(winner: String?) {
        findViewById<AppCompatImageView>(R.id.pkResultImageA)?.visible()
        findViewById<AppCompatImageView>(R.id.pkResultImageB)?.visible()
        when (winner) {
            PkResult.iWin.value -> {
                findViewById<AppCompatImageView>(R.id.pkResultImageA)?.setImageResource(R.mipmap.ic_pk_head_victory)
                findViewById<AppCompatImageView>(R.id.pkResultImageB)?.setImageResource(R.mipmap.ic_pk_head_defeat)
            }
            PkResult.iLose.value -> {
                findViewById<AppCompatImageView>(R.id.pkResultImageA)?.setImageResource(R.mipmap.ic_pk_head_defeat)
                findViewById<AppCompatImageView>(R.id.pkResultImageB)?.setImageResource(R.mipmap.ic_pk_head_victory)
            }
            else -> {
                findViewById<AppCompatImageView>(R.id.pkResultImageA)?.setImageResource(R.mipmap.ic_pk_head_draw)
                findViewById<AppCompatImageView>(R.id.pkResultImageB)?.setImageResource(R.mipmap.ic_pk_head_draw)
            }
        }
    }

    /**
     * Team A's head shows the first group user. A non-blank avatar gets a pink stroke and a
     * clickable gift shortcut. An empty group or a blank avatar gets the placeholder seat image
     * with the stroke and padding removed, which undoes any styling left from an earlier call on
     * the same view.
     */
    private fun setATeamUsersAndVoice(groupA: List<RoomPKInfoEntity.GroupUser>) {
        findViewById<ShapeableImageView>(R.id.aTeamHead)?.let {
            if (groupA.isNotEmpty()) {
                val headUrl = groupA[0].headImg ?: ""
                if (!headUrl.isBlank()) {
                    loadUrl(it, StringUtil.getImageUrl(headUrl, "_200x200_100_100"))
                    // The padding equals the stroke width, so the stroke is drawn around the
                    // avatar instead of over its edge.
                    it.strokeColor = ColorStateList.valueOf(Color.parseColor("#FF2CAE"))
                    it.strokeWidth = getDp(1.8f).toInt().toFloat()
                    val padding = getDpInt(1.8f)
                    it.setPadding(padding, padding, padding, padding)
                    it.setOnClickListener {
                        behavior(
                            "聊天室页面",
                            true,
                            "跨房间PK-进行中页面",
                            "房间头像"
                        )
                        // The gift view opens only while a PK state exists. The user id, name and
                        // avatar are those captured when this listener was set.
                        if (RoomDataCenter.instance.pkState != null) {
                            RoomDataCenter.instance.controller.showGiftView(
                                groupA[0].userId ?: "",
                                groupA[0].nickName ?: "",
                                groupA[0].headImg ?: ""
                            )
                        }
                    }
                } else {
                    // A blank URL is treated like an empty group.
                    it.setImageResource(R.mipmap.bg_pk_seat_normal)
                    val strokeW = getDpInt(0f)
                    it.strokeWidth = strokeW.toFloat()
                    it.setPadding(0, 0, 0, 0)
                }
            } else {
                it.setImageResource(R.mipmap.bg_pk_seat_normal)
                val strokeW = getDpInt(0f)
                it.strokeWidth = strokeW.toFloat()
                it.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Shows team A's voice state. Only a room admin, and only when the PK and room ids are both
     * non-blank, gets a click handler that asks the server to flip it. The new state is shown when
     * onPKStateChange next redraws this icon.
     */
    private fun setATeamVoice(pkId: String, roomId: String, aTeamVoiceOpen: Boolean) {
        // Restores full opacity after a click dimmed the icon while its request was pending.
        findViewById<AppCompatImageView>(R.id.aTeamVoice)?.alpha = 1.0f
        if (aTeamVoiceOpen) {
            findViewById<AppCompatImageView>(R.id.aTeamVoice)?.setImageResource(R.mipmap.ic_pk_r2r_voice_open)
        } else {
            findViewById<AppCompatImageView>(R.id.aTeamVoice)?.setImageResource(R.mipmap.ic_pk_r2r_voice_close)
        }
        // For non-admins, or when either id is blank, no listener is set here, so the icon is
        // display-only.
        if (pkId.isNotBlank() && roomId.isNotBlank() && RoomDataCenter.instance.isRoomAdmin) {
            findViewById<View>(R.id.aTeamVoiceClick)?.setOnClickListener {
                // Drops taps while a request is pending. clickVoice is turned back on only by
                // onPKStateChange.
                if (RoomDataCenter.instance.pkState?.clickVoice == false) return@setOnClickListener
                RoomDataCenter.instance.pkState?.clickVoice = false
                findViewById<AppCompatImageView>(R.id.aTeamVoice)?.alpha = 0.5f
                behavior(
                    "聊天室页面",
                    true,
                    "跨房间PK-进行中页面",
                    "关闭声音按钮",
                    if (!aTeamVoiceOpen) "打开我方"
                    else "关闭我方"
                )
                // Sends the opposite of the state this listener was built with: when the voice is
                // open, the request mutes it.
                mutePkRoom(pkId, roomId, !aTeamVoiceOpen, true)
            }
        }
    }

    /**
     * Mirrors the team A head with a cyan stroke. Here roomId is the rival's room id, and tapping
     * the head asks the user to confirm before jumping to that room.
     */
    private fun setBTeamUsersAndVoice(groupB: List<RoomPKInfoEntity.GroupUser>, roomId: String) {
        findViewById<ShapeableImageView>(R.id.bTeamHead)?.let {
            if (groupB.isNotEmpty()) {
                val headUrl = groupB[0].headImg ?: ""
                if (!headUrl.isBlank()) {
                    loadUrl(it, StringUtil.getImageUrl(headUrl, "_200x200_100_100"))
                    it.strokeColor = ColorStateList.valueOf(Color.parseColor("#18FFF6"))
                    it.strokeWidth = getDp(1.8f).toInt().toFloat()
                    val padding = getDpInt(1.8f)
                    it.setPadding(padding, padding, padding, padding)
                    it.setOnClickListener {
                        // The dialog needs a live activity from the controller's context
                        // reference. If that reference is gone, the tap does nothing.
                        val activity = RoomDataCenter.instance.controller.mContext?.get()
                        if (activity != null) {
                            DialogProvider.showPkErrorDialog(
                                activity.resources?.getString(R.string.pk_jump_room_title),
                                activity.resources?.getString(R.string.pk_jump_room_content),
                                activity.resources?.getString(R.string.confirm),
                                activity.resources?.getString(R.string.cancel),
                                object : CommonDialog.ConfirmCallback {
                                    override fun onConfirm() {
                                        if (roomId.isNotBlank()) {
                                            behavior(
                                                "聊天室页面",
                                                true,
                                                "跨房间PK-进行中页面",
                                                "房间头像",
                                                "确认跳转"
                                            )
                                            // The jump is made by posting EventJoinRoom for the
                                            // rival room on the default EventBus. This view does
                                            // not switch rooms itself.
                                            EventBus.getDefault().post(EventJoinRoom(roomId, ""))
                                        }
                                    }
                                },
                                null
                            ).show(activity.supportFragmentManager, "JumpRoomDialog", activity)
                        }
                    }
                } else {
                    it.setImageResource(R.mipmap.bg_pk_seat_normal)
                    val strokeW = getDpInt(0f)
                    it.strokeWidth = strokeW.toFloat()
                    it.setPadding(0, 0, 0, 0)
                }
            } else {
                it.setImageResource(R.mipmap.bg_pk_seat_normal)
                val strokeW = getDpInt(0f)
                it.strokeWidth = strokeW.toFloat()
                it.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Shows team B's voice icon and matches what is heard locally. An open state removes the
     * controller's audio shield and a closed state adds it, both under the same key. No click
     * handler is set here.
     */
    private fun setBTeamVoice(pkId: String, rivalId: String, bTeamVoiceOpen: Boolean) {
        findViewById<AppCompatImageView>(R.id.bTeamVoice)?.alpha = 1.0f
        if (bTeamVoiceOpen) {
            findViewById<AppCompatImageView>(R.id.bTeamVoice)?.setImageResource(R.mipmap.ic_pk_r2r_voice_open)
            // The add and remove calls use the same key, so they undo each other as the rival's
            // voice toggles.
            RoomDataCenter.instance.controller.removeAudioShield("1")
        } else {
            findViewById<AppCompatImageView>(R.id.bTeamVoice)?.setImageResource(R.mipmap.ic_pk_r2r_voice_close)
            RoomDataCenter.instance.controller.addAudioShield("1")
        }
    }

    /**
     * Asks the server to mute or unmute one PK room. A debounced tap does nothing, and so does a
     * missing, finishing or destroyed activity.
     */
    private fun mutePkRoom(pkId: String, roomId: String, mute: Boolean, isSelf: Boolean) {
        // The caller has already dimmed the icon and cleared clickVoice, so a debounced call
        // leaves the button locked until the next onPKStateChange.
        if (TouchUtil.isFastClick()) return
        val activity = RoomDataCenter.instance.controller.mContext?.get()
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            // The request is tied to the activity's lifecycle through AutoDispose, so it is
            // disposed with the activity. Success does nothing here, while API errors show the
            // server's message and network errors show a generic string.
            PkApi.mutePkRoom(pkId, roomId, mute, isSelf)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                    override fun onSuccess(entity: BaseResponseEntity?) {

                    }

                    override fun onApiError(errorCode: Int, errorMsg: String?, extra: Any?) {
                        toast(errorMsg)
                    }

                    override fun onNetError(errorMsg: String?) {
                        toast(R.string.net_error)
                    }
                })
        }
    }

    /**
     * Fills the expanded contribution lists. The first call after creation or a reset attaches a
     * vertical LinearLayoutManager and a new adapter; later calls only swap in the new data.
     */
    private fun setTotalContributeList(groupAList: List<RoomPKInfoEntity.GroupUser>, groupBList: List<RoomPKInfoEntity.GroupUser>) {
        findViewById<RecyclerView>(R.id.aContributeUsers)?.let {
            // A missing RecyclerView skips that team and leaves its adapter null.
            if (aContributeUsersAdapter == null) {
                val layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
                it.layoutManager = layoutManager
                aContributeUsersAdapter = RoomPKTopAUserAdapter(groupAList)
                it.adapter = aContributeUsersAdapter
            } else {
                // setNewData keeps the same adapter and layout manager and only replaces the list
                // they show.
                aContributeUsersAdapter?.setNewData(groupAList)
            }
        }
        findViewById<RecyclerView>(R.id.bContributeUsers)?.let {
            if (bContributeUsersAdapter == null) {
                val layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
                it.layoutManager = layoutManager
                bContributeUsersAdapter = RoomPKTopBUserAdapter(groupBList)
                it.adapter = bContributeUsersAdapter
            } else {
                bContributeUsersAdapter?.setNewData(groupBList)
            }
        }
    }

    /**
     * Loads the full contribution ranking for this PK and room when the list is expanded. A null
     * pkId or roomId is sent as an empty string.
     */
    private fun getTotalContributeList() {
        val activity = RoomDataCenter.instance.controller.mContext?.get()
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            PkApi.getTotalContributeList(
                RoomDataCenter.instance.pkState?.pkId ?: "",
                RoomDataCenter.instance.roomId ?: ""
            )
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : DefaultSubscriber<RespR2RPkTotalContribute>() {
                    override fun onSuccess(entity: RespR2RPkTotalContribute?) {
                        // A null body or null lists become empty lists, which clears both
                        // rankings.
                        val groupAList = entity?.content?.groupASendTop ?: arrayListOf()
                        val groupBList = entity?.content?.groupBSendTop ?: arrayListOf()
                        setTotalContributeList(groupAList, groupBList)
                    }

                    // Errors are ignored, so the list keeps whatever it showed before.
                    override fun onApiError(errorCode: Int, errorMsg: String?, extra: Any?) {
                    }

                    override fun onNetError(errorMsg: String?) {
                    }
                })
        }
    }

    /**
     * Cleans up when the view leaves the window. The timer and requeue job go through resetData,
     * safetyJob is cancelled, and lastTimeStamp is zeroed so updates are accepted again after a
     * later attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Listeners are removed only when no room id is set or it equals
        // AppApplication.currentRoomId. With a different room id, the registration stays in place.
        if (RoomDataCenter.instance.roomId.isNullOrBlank() || RoomDataCenter.instance.roomId == AppApplication.currentRoomId) {
            RoomDataObserver.instance.registerRoomPKStateListenerObserver(this, false)
            RoomDataObserver.instance.registerRoomPKInfoListenerObserver(this, false)
            RoomDataObserver.instance.registerRoomPkAudioSpeakerListener(this, false)
        }
        // resetData drops the adapters, but the RecyclerViews keep their last adapters until
        // setTotalContributeList sets new ones.
        resetData()
        safetyJob?.cancel()
        safetyJob = null
        // After this reset, the first pkInfo update with any timestamp passes the staleness check.
        lastTimeStamp = 0
    }

    private var safetyJob: Job? = null

    /**
     * Turns two scores into team levels and records them only when at least one has changed. A
     * null score keeps that team's current level.
     */
    fun playAnimation(scoreA: Int?, scoreB: Int?) {
        val widthA = scoreA?.let { levelWithScore(scoreA) } ?: currentALevel
        val widthB = scoreB?.let { levelWithScore(scoreB) } ?: currentBLevel
        // When neither level has changed, nothing is written.
        if (widthA == currentALevel && widthB == currentBLevel) return

        currentALevel = widthA!!
        currentBLevel = widthB!!
    }

    /**
     * Maps a score onto a level from 1 to 5 using CommonInfoProvider.roomInPkLevelScoreList, which
     * is filled with default thresholds if it is null or empty. The level is the index of the
     * first threshold above the score, plus one. With the defaults, 3000 meets 5000 first and
     * gives level 2. 500 gives 1. Any score at or above the last threshold gets the list size, so
     * 100000 or more gives 5.
     */
    fun levelWithScore(score: Int): Int {
        // The defaults are written back into the shared provider, so every later call and every
        // other reader sees them.
        if (CommonInfoProvider.roomInPkLevelScoreList.isNullOrEmpty()) {
            CommonInfoProvider.roomInPkLevelScoreList = arrayListOf("1000", "5000", "10000", "50000", "100000")
        }
        val levelScoreList = CommonInfoProvider.roomInPkLevelScoreList as ArrayList<String>
        var level = 1
        for ((index, levelScore) in levelScoreList.withIndex()) {
            // Each threshold string is parsed with toInt, so an entry that is not a whole number
            // throws here.
            if (score < levelScore.toInt()) {
                level = index + 1
                break
            }
        }
        // Without this check, a score at or above every threshold would never break out of the
        // loop and would keep level 1.
        if (score >= (levelScoreList.lastOrNull()?.toInt() ?: 0)) {
            level = levelScoreList.size
        }
        // Caps the level at 5, even when the threshold list holds more than five entries.
        return if (level > 5) 5 else level
    }

    /**
     * Starts the ripple of whichever team is speaking. A uid of 0, or the uid of anyone in
     * mOnSeatUsers, ripples team A, but only while groupAVoice is 1. Any other uid counts as the
     * rival side and ripples team B, unless the controller's muteAll is set. Any exception is
     * caught and printed.
     */
    override fun onAudioSpeakerChange(speakers: SparseIntArray) {
        try {
            for (i in 0 until speakers.size()) {
                val uid = speakers.keyAt(i)
                val volume = speakers.valueAt(i)
                // A uid of 0 is treated as this side's speaker.
                if (uid == 0) {
                    if (1 == RoomDataCenter.instance.pkState?.groupAVoice) {
                        findViewById<RippleViewV2>(R.id.aTeamRipple)?.startRippleAnimation()
                    }
                } else {
                    // Seat uids are parsed to Int, and a seat whose agoraUID cannot be parsed maps
                    // to -1, so it matches no reported uid.
                    if (!RoomDataCenter.instance.mOnSeatUsers.map { it.value.agoraUID?.toIntOrNull() ?: -1 }.contains(uid)) {
                        // With muteAll set, rival speech mutes remote audio through
                        // RoomAgoraController instead of showing a ripple.
                        if (RoomDataCenter.instance.controller.muteAll) {
                            RoomAgoraController.instance.muteRemoteAudio(true)
                        } else {
                            findViewById<RippleViewV2>(R.id.bTeamRipple)?.startRippleAnimation()
                        }
                    } else {
                        if (1 == RoomDataCenter.instance.pkState?.groupAVoice) {
                            findViewById<RippleViewV2>(R.id.aTeamRipple)?.startRippleAnimation()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Collapses the expanded contribution list by triggering upIv's click handler, so the collapse
     * logic lives only in initData.
     */
    fun closeRankListDetailView() {
        findViewById<TouchDownImageView>(R.id.upIv)?.performClick()
    }
}
