/*
 * Shows the in-room person-to-person PK panel from the shared state in RoomDataCenter: both teams'
 * seats, the score bar, a countdown, the top senders and the result animation. The panel registers
 * itself with RoomDataObserver as a PK state and PK info listener and draws the current state once
 * when created. A state change rebuilds both teams' seats, syncs the team flags on mOnSeatUsers
 * with pkState's groups, and then either starts the countdown or shows the result. An info change
 * updates the scores, restarts the countdown from the info's timestamp and loads the top-sender
 * avatars. Admins fill empty seats through a picker popup, and joinPkSuccess then writes the
 * chosen user's team flags. On detach the panel resets its data, stops the countdown and clears
 * the timestamp filter.
 */
package com.bribemex.kisslive.ui.view.pk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dranovel.simple_network_engine.other.DebugLog

import com.alibaba.fastjson.JSON
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.RespR2RPkTotalContribute
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomPKInfoListener
import com.bribemex.kisslive.room.observer.RoomPKStateListener
import com.bribemex.kisslive.ui.adapter.RoomPKTopAUserAdapter
import com.bribemex.kisslive.ui.adapter.RoomPKTopBUserAdapter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.BasePkSeatConstraintLayout
import com.bribemex.kisslive.ui.widget.PkSeatClickListener
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.BaseDialogFragment
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.RoomPKPickUserPop
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.DateUtil
import com.bribemex.kisslive.util.PkFlag
import com.bribemex.kisslive.util.PkResult
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.timer.CountDownTimer
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import java.math.BigInteger

import kotlinx.coroutines.Job

/**
 * Implements both PK listener interfaces so RoomDataObserver can push changes; each callback gets
 * isR2R, and onPKStateChange ignores R2R changes entirely.
 */
class RoomPKP2PView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    BaseConstraintLayout(context, attrs, defStyleAttr), RoomPKInfoListener, RoomPKStateListener {

    /**
     * At most one timer is held; showCountDown cancels the previous one before it creates a new
     * one, so two timers never write to the remaining-time text.
     */
    private var pkCountDownTimer: CountDownTimer? = null
    private var aContributeUsersAdapter: RoomPKTopAUserAdapter? = null
    private var bContributeUsersAdapter: RoomPKTopBUserAdapter? = null
    private var pickUserPop: RoomPKPickUserPop? = null
    /**
     * Newest pkInfo timestamp applied so far; onPKInfoChange drops any info whose timestamp is
     * older. Detach resets it to 0 so a later panel accepts its first update.
     */
    private var lastTimeStamp = 0L
    /**
     * Fallback team size used when pkState or its pkPersonNum is null; every use parses it with
     * toInt.
     */
    val normalPersonNum = "1"

    /**
     * Inflation must come first because every render step below finds its views in the inflated
     * layout.
     */
    override fun initView() {
        DebugLog.e("QXGCUGGXDFJGXTH", "RoomPKP2PView : initView -->")
        View.inflate(context, R.layout.view_pk_p2p, this)
        // Registers with true as the second argument; onDetachedFromWindow makes the matching
        // calls with false.
        RoomDataObserver.instance.registerRoomPKStateListenerObserver(this, true)
        RoomDataObserver.instance.registerRoomPKInfoListenerObserver(this, true)
        // Draws the current PK state, and the scores and time left the app already holds (their info
        // went out before this panel was made), right away instead of waiting for the next change.
        onPKStateChange(false)
        // Passes false, so the countdown is rebuilt from stopTimeStamp minus the info's own
        // timestamp rather than the device clock.
        if (RoomDataCenter.instance.pkInfo != null) onPKInfoChange(false)
        initData()

        behavior(
            "聊天室页面",
            false,
            "房间内PK-进行中页面"
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters only when RoomDataCenter has no room id or its room id equals
        // AppApplication.currentRoomId; if the ids differ, the registrations are left as they are.
        if (RoomDataCenter.instance.roomId.isNullOrBlank() || RoomDataCenter.instance.roomId == AppApplication.currentRoomId) {
            RoomDataObserver.instance.registerRoomPKStateListenerObserver(this, false)
            RoomDataObserver.instance.registerRoomPKInfoListenerObserver(this, false)
        }
        // resetData zeros the score bar, clears every seated user's team flags, empties both
        // contributor lists and resets the controller's queue job.
        resetData()

        countDownJob?.cancel()
        countDownJob = null

        safetyJob?.cancel()
        safetyJob = null

        resetPkCountDownTimer()

        // Cleared so that the first info received by a later panel passes the timestamp filter in
        // onPKInfoChange.
        lastTimeStamp = 0
    }

    private var countDownJob: Job? = null
    /**
     * Takes the remaining time in milliseconds. A negative value returns at once and leaves any
     * running timer untouched, while zero still starts a timer. Example: with 90,000 ms left, the
     * text is set from DateUtil.stringForTime on each tick until the timer finishes.
     */
    private fun showCountDown(permitCountDownTime: Long) {
        if (permitCountDownTime < 0) {
            return
        }
        try {
            resetPkCountDownTimer()
            // Built with the remaining milliseconds and 1000 as the step, so the text is refreshed
            // about once a second.
            pkCountDownTimer = object : CountDownTimer(permitCountDownTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val leftTime = DateUtil.stringForTime(millisUntilFinished)
                    // The view is looked up on each tick with a safe call, so a tick after the
                    // layout is gone changes nothing.
                    findViewById<AppCompatTextView>(R.id.remainingTimeTv)?.text = leftTime
                }

                override fun onFinish() {
                    DebugLog.e("QXGCUGGXDFJGXTH", "++++++ CountDownTimer  onFinish+++")
                    // Clears the field when the timer ends, so later code sees that no countdown
                    // is running.
                    resetPkCountDownTimer()
                    countDownJob?.cancel()
                    countDownJob = null
                }
            }
            pkCountDownTimer?.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Overrides a listener method, so the countdown can be stopped from outside as well as by this
     * view's own reset, result and detach paths.
     */
    override fun resetPkCountDownTimer() {
        pkCountDownTimer?.cancel()
        pkCountDownTimer = null
    }

    /**
     * Does nothing when isR2R is true or pkState is null; otherwise it rebuilds the team data and
     * then picks either the countdown or the result by pkState.status.
     */
    override fun onPKStateChange(isR2R: Boolean) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "RoomPKP2PView : onPKStateChange --> isR2R = $isR2R")
        if (isR2R) {
            return
        }
        val pkState = RoomDataCenter.instance.pkState
        DebugLog.e(
            "QXGCUGGXDFJGXTH",
            "RoomDataCenter.instance.pkState = ${if (pkState == null) "null" else "not null"}"
        )
        if (pkState != null) {
            refreshItemDecoration()

            try {
                // Clears the flags on every seated user first, then applies group A and then group
                // B. A user listed in both groups therefore ends up flagged as team B, because B
                // is applied last.
                RoomDataCenter.instance.mOnSeatUsers.forEach {
                    it.value.pkInATeam = false
                    it.value.pkInBTeam = false
                }
                // Marks both the group entry and any seated user whose map key equals that entry's
                // userId.
                RoomDataCenter.instance.pkState?.groupA?.forEach { item ->
                    item.pkInATeam = true
                    item.pkInBTeam = false

                    RoomDataCenter.instance.mOnSeatUsers.forEach {
                        if (it.key == item.userId) {
                            it.value.pkInATeam = true
                            it.value.pkInBTeam = false
                        }
                    }
                }
                RoomDataCenter.instance.pkState?.groupB?.forEach { item ->
                    item.pkInATeam = false
                    item.pkInBTeam = true
                    RoomDataCenter.instance.mOnSeatUsers.forEach {
                        if (it.key == item.userId) {
                            it.value.pkInATeam = false
                            it.value.pkInBTeam = true
                        }
                    }
                }
                setATeamUsers()
                setBTeamUsers()
            } catch (e: Exception) {
                e.printStackTrace()
                setATeamUsers()
                setBTeamUsers()
            }
            // Any non-R2R state change with a state present resets isPKMin, which minimizeClick
            // sets to true.
            RoomDataCenter.instance.isPKMin = false
            // While the PK is running, the remaining time is stopTimeStamp minus the device clock.
            // An unparsable stopTimeStamp becomes 0, so the difference is negative and
            // showCountDown returns without starting a timer.
            if (PkFlag.pking.value == pkState.status) {
                val permitCountDownTime =
                    (pkState.stopTimeStamp.toLongOrNull()
                        ?: 0L) - System.currentTimeMillis()
                showCountDown(permitCountDownTime)
            } else {
                // Any other status clears the seated users' team flags before the result is drawn.
                resetOnSeatUserTeamStatus()
                // pk已经结束了
                showResult()
            }
        }
    }

    /**
     * Clears both team flags on every seated user; used on result, reset and detach paths.
     */
    private fun resetOnSeatUserTeamStatus() {
        RoomDataCenter.instance.mOnSeatUsers.forEach {
            it.value.pkInATeam = false
            it.value.pkInBTeam = false
        }
    }

    /**
     * Dismisses the seat picker first so it cannot stay open over the result. It then marks the
     * team heads, writes the final scores, plays the winner animation and stops the countdown.
     */
    private fun showResult() {
        pickUserPop?.popupWindow?.dismiss()
        pickUserPop = null

        val pkState = RoomDataCenter.instance.pkState
        val resultTag = pkState?.result?.winner
        showResultInHead(resultTag)
        run {
            // The bar is only overwritten when the result carries that score; a present but
            // non-numeric score is shown as 0.
            if (pkState?.result?.groupAScore != null) {
                findViewById<PKProgressView>(R.id.pkProgress)?.leftNum = (
                    BigInteger.valueOf(
                        pkState.result?.groupAScore?.toLongOrNull() ?: 0L
                    )
                )
            }
        }
        run {
            if (pkState?.result?.groupBScore != null) {
                findViewById<PKProgressView>(R.id.pkProgress)?.rightNum = (
                    BigInteger.valueOf(
                        pkState.result?.groupBScore?.toLongOrNull() ?: 0L
                    )
                )
            }
        }
        run {
            // Set before decoding starts, so the animation plays one loop with FillMode.Clear in
            // place.
            findViewById<SVGAImageView>(R.id.winnerIv)?.loops = 1
            findViewById<SVGAImageView>(R.id.winnerIv)?.fillMode = SVGAImageView.FillMode.Clear
        }
        findViewById<SVGAImageView>(R.id.winnerIv)?.apply {
            this.visible()
            // The asset is picked by team size: "2", "4" and "6" map to pk_winner2.svga,
            // pk_winner4.svga and pk_winner6.svga, and anything else, including null or "3", uses
            // pk_winner1.svga. The completion receives the winner tag, or "" when there is none.
            SimpleSVGAManage.decodeFromAssets(
                "pk_winner" + when (RoomDataCenter.instance.pkState?.pkPersonNum) {
                    "2" -> {
                        "2"
                    }
                    "4" -> {
                        "4"
                    }
                    "6" -> {
                        "6"
                    }
                    else -> {
                        "1"
                    }
                } + ".svga",
                RoomPKP2PViewShowResultParseCompletion(this, resultTag ?: "", this@RoomPKP2PView)
            )
            this.callback = RoomPKP2PViewShowResultCallback(this, this@RoomPKP2PView)
        }
        // The result ends the countdown even if the state arrived before the timer ran out.
        countDownJob?.cancel()
        resetPkCountDownTimer()
    }

    private var safetyJob: Job? = null

    /**
     * iWin or aWin gives team A the victory head and team B the defeat head, while iLose or bWin
     * gives the reverse. Any other tag, including null, marks both heads as a draw. If a team
     * frame is missing or has no child yet, the cast throws and the catch swallows it, so later
     * heads in that branch are not marked.
     */
    private fun showResultInHead(resultTag: String?) {
        try {
            if (resultTag == PkResult.iWin.value || resultTag == PkResult.aWin.value) {
                (findViewById<FrameLayout>(R.id.aTeamPersons)?.getChildAt(0) as BasePkSeatConstraintLayout).showPkResult(
                    R.mipmap.ic_pk_head_victory
                )
                (findViewById<FrameLayout>(R.id.bTeamPersons)?.getChildAt(0) as BasePkSeatConstraintLayout).showPkResult(
                    R.mipmap.ic_pk_head_defeat
                )
            } else if (resultTag == PkResult.iLose.value || resultTag == PkResult.bWin.value) {
                (findViewById<FrameLayout>(R.id.aTeamPersons)?.getChildAt(0) as BasePkSeatConstraintLayout).showPkResult(
                    R.mipmap.ic_pk_head_defeat
                )
                (findViewById<FrameLayout>(R.id.bTeamPersons)?.getChildAt(0) as BasePkSeatConstraintLayout).showPkResult(
                    R.mipmap.ic_pk_head_victory
                )
            } else {
                (findViewById<FrameLayout>(R.id.aTeamPersons)?.getChildAt(0) as BasePkSeatConstraintLayout).showPkResult(
                    R.mipmap.ic_pk_head_draw
                )
                (findViewById<FrameLayout>(R.id.bTeamPersons)?.getChildAt(0) as BasePkSeatConstraintLayout).showPkResult(
                    R.mipmap.ic_pk_head_draw
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On the first call for each list it installs a vertical LinearLayoutManager and an adapter
     * seeded with the list, or with an empty list when null. Later calls pass the new list, null
     * included, to setNewData.
     */
    private fun setTotalContributeList(
        aContributeUsers: List<RoomPKInfoEntity.GroupUser>?,
        bContributeUsers: List<RoomPKInfoEntity.GroupUser>?
    ) {
        run {
            val rv = findViewById<RecyclerView>(R.id.aContributeUsers)
            if (rv != null) {
                if (aContributeUsersAdapter == null) {
                    rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
                    aContributeUsersAdapter = RoomPKTopAUserAdapter(aContributeUsers ?: ArrayList())
                    rv.adapter = aContributeUsersAdapter
                } else {
                    aContributeUsersAdapter?.setNewData(aContributeUsers)
                }
            }
        }
        run {
            val rv = findViewById<RecyclerView>(R.id.bContributeUsers)
            if (rv != null) {
                if (bContributeUsersAdapter == null) {
                    rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
                    bContributeUsersAdapter = RoomPKTopBUserAdapter(bContributeUsers ?: ArrayList())
                    rv.adapter = bContributeUsersAdapter
                } else {
                    bContributeUsersAdapter?.setNewData(bContributeUsers)
                }
            }
        }
    }

    /**
     * Wires the panel's click handlers and the score-bar indicator; initView calls it after the
     * first render.
     */
    fun initData() {
        findViewById<AppCompatImageView>(R.id.pkViewBg)?.setOnClickListener {
            //拦截PK顶部点击事件
        }
        // Centres the pkLight image on the indicator by setting its start margin to x minus half
        // its width; for example, x = 300 with a 40 px wide image gives a margin of 280. The cast
        // requires pkLight to sit inside a FrameLayout.
        findViewById<PKProgressView>(R.id.pkProgress)?.setOnIndicatorDrawnListener { x ->
            findViewById<AppCompatImageView>(R.id.pkLight).let {
                val indicatorX = x - it.width / 2
                val params = it.layoutParams as FrameLayout.LayoutParams
                params.marginStart = indicatorX.toInt()
                it.layoutParams = params
            }
        }
        setTopButton()

        // Collapses to the one-row contributor strip by hiding the two-line group with inVisible,
        // so its space stays reserved.
        findViewById<TouchDownImageView>(R.id.upIv)?.setOnClickListener {
            findViewById<AppCompatImageView>(R.id.oneRowContributeUsersBg)?.visible()
            findViewById<Group>(R.id.oneRowContributeUsers)?.visible()

            findViewById<AppCompatImageView>(R.id.twoLineContributeUsersBg)?.inVisible()
            findViewById<Group>(R.id.twoLineContributeUsers)?.inVisible()

        }
        findViewById<TouchDownImageView>(R.id.downIv)?.setOnClickListener {
            // Only this expand button has the fast-click guard, so rapid taps cannot fire repeated
            // contributor-list requests.
            if (TouchUtil.isFastClick()) {
                return@setOnClickListener
            }
            behavior(
                "聊天室页面",
                true,
                "房间内PK-进行中页面",
                "贡献榜下拉按钮"
            )

            // The request is asynchronous; the two-line lists are shown at once and filled when
            // the response arrives.
            getTotalContributeList()
            findViewById<AppCompatImageView>(R.id.oneRowContributeUsersBg)?.inVisible()
            findViewById<Group>(R.id.oneRowContributeUsers)?.inVisible()

            findViewById<AppCompatImageView>(R.id.twoLineContributeUsersBg)?.visible()
            findViewById<Group>(R.id.twoLineContributeUsers)?.visible()
        }
    }

    /**
     * The close button is shown only to room admins and creators, and the help button only when a
     * help page is configured.
     */
    private fun setTopButton() {

        findViewById<View>(R.id.minimizeClick)?.setOnClickListener {
            // Only sets the shared isPKMin flag and records the tap; nothing in this view hides
            // itself here.
            RoomDataCenter.instance.isPKMin = true

            behavior(
                "聊天室页面",
                true,
                "房间内PK-进行中页面",
                "最小化按钮"
            )
        }
        if (RoomDataCenter.instance.isRoomAdmin() || RoomDataCenter.instance.isRoomCreator()) {
            findViewById<TouchDownImageView>(R.id.closeTv)?.visible()
            findViewById<View>(R.id.closeClick)?.apply {
                // Records the close button when it is shown, with false as the second argument;
                // the click handler below records with true.
                behavior(
                    "聊天室页面",
                    false,
                    "房间内PK-进行中页面",
                    "关闭PK按钮"
                )
                visible()

                setOnClickListener {
                    behavior(
                        "聊天室页面",
                        true,
                        "房间内PK-进行中页面",
                        "关闭PK按钮"
                    )

                    val dialog: BaseDialogFragment = DialogProvider.showCommonDialog(
                        context.getString(R.string.room_pk_close),
                        context.getString(R.string.confirm),
                        context.getString(R.string.cancel),
                        object : CommonDialog.ConfirmCallback {
                            override fun onConfirm() {
                                behavior(
                                    "聊天室页面",
                                    true,
                                    "房间内PK-进行中页面",
                                    "关闭PK按钮",
                                    "确认"
                                )
                                // Sends "0" and the team size to the controller. A null size falls
                                // back to "1", and a non-numeric size makes toInt throw.
                                RoomDataCenter.instance.controller.closeP2PPK(
                                    "0",
                                    (RoomDataCenter.instance.pkState?.pkPersonNum ?: normalPersonNum).toInt()
                                )
                            }
                        }, object : CommonDialog.CancelCallback {
                            override fun onCancel() {
                                behavior(
                                    "聊天室页面",
                                    true,
                                    "房间内PK-进行中页面",
                                    "关闭PK按钮",
                                    "取消"
                                )

                            }
                        }
                    )
                    // Shown on the controller's fragment manager with the tag "streamerInRoom",
                    // together with the controller's current context.
                    dialog.show(
                        RoomDataCenter.instance.controller.fragmentManager,
                        "streamerInRoom",
                        RoomDataCenter.instance.controller.mContext?.get()
                    )
                }
            }
        } else {
            findViewById<TouchDownImageView>(R.id.closeTv)?.gone()
            findViewById<View>(R.id.closeClick)?.gone()
        }
        // The configured value is read as JSON, not as a plain URL. Its bannerType, bannerUrl and
        // ratio are copied into a BannerEntity and passed to NavUtil.nav. A parse error is
        // swallowed, so a malformed value makes the tap do nothing.
        if (CommonInfoProvider.roomInPkHelpPageUrl.isNullOrBlank()) {
            findViewById<TouchDownImageView>(R.id.helpIv)?.gone()
        } else {
            findViewById<TouchDownImageView>(R.id.helpIv)?.visible()
            findViewById<TouchDownImageView>(R.id.helpIv)?.setOnClickListener {
                try {
                    val json = JSON.parseObject(CommonInfoProvider.roomInPkHelpPageUrl)
                    if (json != null) {
                        val entity = BannerEntity()
                        entity.bannerType = json.getString("bannerType")
                        entity.bannerUrl = json.getString("bannerUrl")
                        entity.ratio = json.getString("ratio")
                        NavUtil.nav(it.context, entity)
                    }
                } catch (exception: Exception) {

                }
            }
        }
    }

    /**
     * Maps a score to a level from 1 to 5 using the configured ascending thresholds. With the
     * default list: 500 gives 1, 3000 gives 2 (5000 is the first threshold above it, at index 1),
     * 99999 gives 5, and 100000 also gives 5 through the final check. A non-numeric threshold
     * makes toInt throw.
     */
    fun levelWithScore(score: Int): Int {
        val localList = CommonInfoProvider.roomInPkLevelScoreList
        if (localList.isNullOrEmpty()) {
            // The default thresholds are written back into CommonInfoProvider, so later calls and
            // any other readers see them.
            CommonInfoProvider.roomInPkLevelScoreList =
                arrayListOf("1000", "5000", "10000", "50000", "100000")
        }
        var level = 1
        // the first threshold above the score decides the level
        run loop@{
            CommonInfoProvider.roomInPkLevelScoreList?.forEachIndexed { index, s ->
                if (score < s.toInt()) {
                    level = index + 1
                    return@loop
                }
            }
        }
        // Any score at or above the last threshold gets the list size as its level.
        if (score >= (CommonInfoProvider.roomInPkLevelScoreList?.last()?.toInt() ?: 0)) {
            level = CommonInfoProvider.roomInPkLevelScoreList?.size ?: 1
        }
        // With more than five thresholds, the result is still capped; for example, a score above
        // the sixth of seven thresholds would give 7, which becomes 5.
        if (level > 5) {
            level = 5
        }
        return level
    }

    /**
     * Last levels recorded by playAnimation. They start at 0, so the first scored update always
     * counts as a change, because levelWithScore never returns less than 1.
     */
    private var currentALevel = 0
    private var currentBLevel = 0
    /**
     * Converts each side's score to a level with levelWithScore and stores the levels in
     * currentALevel and currentBLevel.
     */
    fun playAnimation(aScore: Int?, bScore: Int?) {
        val aLevel = aScore?.let {
            levelWithScore(it)
        }
        val bLevel = bScore?.let {
            levelWithScore(it)
        }
        // Returns early when neither level changed. A missing score keeps that side's stored
        // level.
        if (aLevel == currentALevel && bLevel == currentBLevel) {
            return
        }
        currentALevel = aLevel ?: currentALevel
        currentBLevel = bLevel ?: currentBLevel

    }

    /**
     * Also called from onDetachedFromWindow, before the countdown timer is cancelled there.
     */
    fun resetData() {
        findViewById<PKProgressView>(R.id.pkProgress)?.leftNum = (BigInteger.valueOf(0L))
        findViewById<PKProgressView>(R.id.pkProgress)?.rightNum = (BigInteger.valueOf(0L))

        countDownJob?.cancel()
        countDownJob = null

        resetOnSeatUserTeamStatus()

        // Passing null clears both contributor lists; the adapters are kept so the next fetch
        // reuses them.
        aContributeUsersAdapter?.setNewData(null)
        bContributeUsersAdapter?.setNewData(null)

        RoomDataCenter.instance.controller.resetReGetRoomQueueJob()
    }

    /**
     * Sets a left offset of 15 dp on each item whenever the team size is not 1; the elvis binds
     * before !=, so a null size counts as 1. The size is read from pkState each time offsets are
     * computed.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (RoomDataCenter.instance.pkState?.pkPersonNum?.toInt()
                    ?: normalPersonNum.toInt() != 1
            ) {
                outRect.set(15.getDpInt(), 0, 0, 0)
            }
        }
    }

    /**
     * Replaces itemDecoration with a new decoration that uses the same team-size rule.
     */
    private fun refreshItemDecoration() {
        itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (RoomDataCenter.instance.pkState?.pkPersonNum?.toInt()
                        ?: normalPersonNum.toInt() != 1
                ) {
                    outRect.set(15.getDpInt(), 0, 0, 0)
                }
            }
        }
    }

    /**
     * Returns early and keeps the current seats when group A is null or empty. Otherwise it builds
     * a seat layout for team size 1, 2, 4 or 6; any other size yields null, so the frame is
     * emptied and left with no seat. A new seat view is created on every state change.
     */
    private fun setATeamUsers() {
        if (RoomDataCenter.instance.pkState?.groupA.isNullOrEmpty()) {
            return
        }
        val parent = findViewById<FrameLayout>(R.id.aTeamPersons) ?: return
        parent.visible()
        val seat: BasePkSeatConstraintLayout? = when (RoomDataCenter.instance.pkState?.pkPersonNum?.toInt()
            ?: normalPersonNum.toInt()) {
            1 -> {
                PkSeatOneView(parent.context)
            }
            2 -> {
                PkSeatTwoView(parent.context)
            }
            4 -> {
                PkSeatFourView(parent.context)
            }
            6 -> {
                PkSeatSixView(parent.context)
            }
            else -> {
                null
            }
        }
        seat?.apply {
            // Taps are ignored when the position is out of range or the seat is locked. An empty
            // seat opens the picker only for room admins and only when the controller holds an
            // activity. An occupied seat opens the gift view for that user, behind a fast-click
            // guard.
            setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(pos: Int) {
                    // The elvis binds before <=, so this reads (size ?: 0) <= pos; for example,
                    // two entries and pos 2 return, as does any pos when the group is null.
                    if (RoomDataCenter.instance.pkState?.groupA?.size
                            ?: 0 <= pos
                    ) {
                        return
                    }
                    if (RoomDataCenter.instance.pkState?.groupA?.get(pos)?.lock == true) {
                        return
                    }
                    if (RoomDataCenter.instance.pkState?.groupA?.get(pos)?.userId.isNullOrBlank()) {
                        if (RoomDataCenter.instance.isRoomAdmin()) {
                            RoomDataCenter.instance.controller.mContext?.get()?.let {

                                behavior(
                                    "聊天室页面",
                                    true,
                                    "房间内PK-进行中页面",
                                    "可加入空位",
                                    "A"
                                )
                                pickPkUsers(
                                    isA = true,
                                    callback = ATeamUserSelected(parent, this@RoomPKP2PView, it)
                                )
                            }
                        }
                    } else {
                        RoomDataCenter.instance.pkState?.groupA?.get(pos)?.let {
                            if (TouchUtil.isFastClick()) {
                                return
                            }
                            RoomDataCenter.instance.controller.showGiftView(
                                it.userId,
                                it.nickName,
                                it.headImg
                            )

                        }
                    }
                }

            })
        }
        // Records at most one empty-seat event per rebuild, stopping at the first entry without a
        // userId.
        run loop@{
            RoomDataCenter.instance.pkState?.groupA?.forEach {
                if (it.userId.isNullOrBlank()) {
                    behavior(
                        "聊天室页面",
                        false,
                        "房间内PK-进行中页面",
                        "可加入空位",
                        "A"
                    )
                    return@loop
                }
            }
        }
        // The users are bound before the seat is attached; the frame's old children are removed
        // first so only one seat layout stays in it.
        seat?.updateUser(true, RoomDataCenter.instance.pkState?.groupA)
        parent.removeAllViews()
        seat?.let { parent.addView(it) }
    }

    /**
     * Mirrors setATeamUsers for group B, passing false to updateUser and anchoring the picker to
     * the right.
     */
    private fun setBTeamUsers() {
        if (RoomDataCenter.instance.pkState?.groupB.isNullOrEmpty()) {
            return
        }
        val parent = findViewById<FrameLayout>(R.id.bTeamPersons) ?: return
        parent.visible()
        val seat: BasePkSeatConstraintLayout? = when (RoomDataCenter.instance.pkState?.pkPersonNum?.toInt()
            ?: normalPersonNum.toInt()) {
            1 -> {
                PkSeatOneView(parent.context)
            }
            2 -> {
                PkSeatTwoView(parent.context)
            }
            4 -> {
                PkSeatFourView(parent.context)
            }
            6 -> {
                PkSeatSixView(parent.context)
            }
            else -> {
                null
            }
        }
        seat?.apply {
            setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(pos: Int) {
                    if (RoomDataCenter.instance.pkState?.groupB?.size
                            ?: 0 <= pos
                    ) {
                        return
                    }
                    if (RoomDataCenter.instance.pkState?.groupB?.get(pos)?.lock == true) {
                        return
                    }
                    if (RoomDataCenter.instance.pkState?.groupB?.get(pos)?.userId.isNullOrBlank()) {
                        if (RoomDataCenter.instance.isRoomAdmin()) {
                            RoomDataCenter.instance.controller.mContext?.get()?.let {
                                behavior(
                                    "聊天室页面",
                                    true,
                                    "房间内PK-进行中页面",
                                    "可加入空位",
                                    "B"
                                )

                                pickPkUsers(
                                    isA = false,
                                    callback = BTeamUserSelected(parent, this@RoomPKP2PView, it)
                                )
                            }
                        }
                    } else {
                        RoomDataCenter.instance.pkState?.groupB?.get(pos)?.let {
                            if (TouchUtil.isFastClick()) {
                                return
                            }
                            RoomDataCenter.instance.controller.showGiftView(
                                it.userId,
                                it.nickName,
                                it.headImg
                            )
                        }
                    }
                }

            })
        }
        run loop@{
            RoomDataCenter.instance.pkState?.groupB?.forEach {
                if (it.userId.isNullOrBlank()) {
                    behavior(
                        "聊天室页面",
                        false,
                        "房间内PK-进行中页面",
                        "可加入空位",
                        "B"
                    )
                    return@loop
                }
            }
        }
        seat?.updateUser(false, RoomDataCenter.instance.pkState?.groupB)
        parent.removeAllViews()
        seat?.let { parent.addView(it) }
    }

    /**
     * Info whose timestamp is older than lastTimeStamp is dropped entirely, scores included; an
     * equal timestamp is still applied. Info with no timestamp skips the filter and leaves
     * lastTimeStamp unchanged. The scores, level bookkeeping and top-sender avatars are then
     * updated from this info.
     */
    override fun onPKInfoChange(isR2R: Boolean) {

        val pkInfo = RoomDataCenter.instance.pkInfo
        if (pkInfo?.timeStamp != null) {
            // An unparsable timestamp counts as 0, which passes only while lastTimeStamp is 0 or
            // less, and it then stores 0.
            if ((pkInfo.timeStamp?.toLongOrNull() ?: 0L) < lastTimeStamp) {
                return
            }
            // For non-R2R info, the countdown is measured from the info's own timestamp; for
            // example, a stop time of 1,000,000 and an info time of 940,000 leave 60,000 ms, one
            // minute.
            if (!isR2R) {
                RoomDataCenter.instance.pkState?.stopTimeStamp?.let { stopTimeStamp ->
                    val permitCountDownTime =
                        (stopTimeStamp.toLongOrNull()
                            ?: 0L) - (pkInfo.timeStamp?.toLongOrNull() ?: 0L)
                    showCountDown(permitCountDownTime)
                }
            }
            lastTimeStamp = pkInfo.timeStamp?.toLongOrNull() ?: 0L
        }
        run {
            // A score is only written when this info carries it; a present but non-numeric score
            // shows as 0.
            if (pkInfo?.groupAScore != null) {
                findViewById<PKProgressView>(R.id.pkProgress)?.leftNum = (
                    BigInteger.valueOf(
                        pkInfo.groupAScore?.toLongOrNull() ?: 0L
                    )
                )
            }
        }
        run {
            if (pkInfo?.groupBScore != null) {
                findViewById<PKProgressView>(R.id.pkProgress)?.rightNum = (
                    BigInteger.valueOf(
                        pkInfo.groupBScore?.toLongOrNull() ?: 0L
                    )
                )
            }
        }
        // These scores are parsed as longs like above and clamped to the Int range; a non-numeric
        // score counts as missing.
        playAnimation(
            aScore = pkInfo?.groupAScore?.toLongOrNull()
                ?.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())?.toInt(),
            bScore = pkInfo?.groupBScore?.toLongOrNull()
                ?.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())?.toInt()
        )
        // An empty or null top-sender list clears all three avatar slots for that team.
        if (pkInfo?.groupASendTop.isNullOrEmpty()) {
            findViewById<ShapeableImageView>(R.id.userA1Iv)?.setImageBitmap(null)
            findViewById<ShapeableImageView>(R.id.userA2Iv)?.setImageBitmap(null)
            findViewById<ShapeableImageView>(R.id.userA3Iv)?.setImageBitmap(null)
        }
        if (pkInfo?.groupBSendTop.isNullOrEmpty()) {
            findViewById<ShapeableImageView>(R.id.userB1Iv)?.setImageBitmap(null)
            findViewById<ShapeableImageView>(R.id.userB2Iv)?.setImageBitmap(null)
            findViewById<ShapeableImageView>(R.id.userB3Iv)?.setImageBitmap(null)
        }
        // Only the first three entries are shown, one per slot, and slots past the list's length
        // are not touched here. Each image URL is built with the same size suffix.
        if (pkInfo?.groupASendTop.isNullOrEmpty().not()) {
            pkInfo?.groupASendTop?.forEachIndexed { index, groupUser ->
                if (index == 0) {
                    findViewById<ShapeableImageView>(R.id.userA1Iv).loadUrl(
                        StringUtil.getImageUrl(
                            groupUser.headImg,
                            "_100x100_50_100"
                        )
                    )
                }
                if (index == 1) {
                    findViewById<ShapeableImageView>(R.id.userA2Iv).loadUrl(
                        StringUtil.getImageUrl(
                            groupUser.headImg,
                            "_100x100_50_100"
                        )
                    )
                }
                if (index == 2) {
                    findViewById<ShapeableImageView>(R.id.userA3Iv).loadUrl(
                        StringUtil.getImageUrl(
                            groupUser.headImg,
                            "_100x100_50_100"
                        )
                    )
                }
            }
        }
        if (pkInfo?.groupBSendTop.isNullOrEmpty().not()) {
            pkInfo?.groupBSendTop?.forEachIndexed { index, groupUser ->
                if (index == 0) {
                    findViewById<ShapeableImageView>(R.id.userB1Iv).loadUrl(
                        StringUtil.getImageUrl(
                            groupUser.headImg,
                            "_100x100_50_100"
                        )
                    )
                }
                if (index == 1) {
                    findViewById<ShapeableImageView>(R.id.userB2Iv).loadUrl(
                        StringUtil.getImageUrl(
                            groupUser.headImg,
                            "_100x100_50_100"
                        )
                    )
                }
                if (index == 2) {
                    findViewById<ShapeableImageView>(R.id.userB3Iv).loadUrl(
                        StringUtil.getImageUrl(
                            groupUser.headImg,
                            "_100x100_50_100"
                        )
                    )
                }
            }
        }
    }

    /**
     * Runs only while the controller's activity exists and is neither finishing nor destroyed; a
     * null activity makes the first check false. Null pkId or roomId are sent as "". The
     * subscription is bound to that activity's lifecycle through AutoDispose.
     */
    private fun getTotalContributeList() {
        val activity = RoomDataCenter.instance.controller.mContext?.get()
        if (activity?.isFinishing == false && activity.isDestroyed == false) {
            PkApi.getTotalContributeList(
                RoomDataCenter.instance.pkState?.pkId ?: "",
                RoomDataCenter.instance.roomId ?: ""
            )
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : DefaultSubscriber<RespR2RPkTotalContribute?>() {
                    // A response without content fills both lists with empty lists. API and
                    // network errors are ignored and leave the current lists as they are.
                    override fun onSuccess(data: RespR2RPkTotalContribute?) {
                        setTotalContributeList(
                            data?.content?.groupASendTop ?: ArrayList(),
                            data?.content?.groupBSendTop ?: ArrayList()
                        )
                    }

                    override fun onApiError(errorCode: Int, msg: String?, data: Any?) {

                    }

                    override fun onNetError(errMsg: String?) {

                    }

                })
        }
    }

    /**
     * Does nothing on a fast repeat tap or when no users are on seat. The team side is saved under
     * RoomPKPickUserPop.isATeamTag before the popup is created. A chosen user id is passed on to
     * the caller's callback, if there is one.
     */
    private fun pickPkUsers(isA: Boolean, callback: ((userId: String) -> Unit)?) {
        if (TouchUtil.isFastClick()) {
            return
        }
        if (context == null || RoomDataCenter.instance.mOnSeatUsers.isEmpty()) {
            return
        }
        NativeDataHolder.saveData(RoomPKPickUserPop.isATeamTag, isA)
        pickUserPop = RoomPKPickUserPop(context)
        pickUserPop?.setPopBg(isA)
        pickUserPop?.listener = PickPkUsersListener(isA) { userId -> callback?.invoke(userId) }
        // With clipping off, the popup may extend past the screen edges when shown above the team
        // frame.
        pickUserPop?.popupWindow?.isClippingEnabled = false
        // Team A's picker is aligned to the left of its frame and team B's to the right, both
        // placed above the frame.
        if (isA) {
            pickUserPop?.showBashOfAnchor(
                findViewById<FrameLayout>(R.id.aTeamPersons),
                CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.ALIGN_LEFT or CommonPopupWindow.LayoutGravity.TO_ABOVE), 0, 0
            )
        } else {
            pickUserPop?.showBashOfAnchor(
                findViewById<FrameLayout>(R.id.bTeamPersons),
                CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.ALIGN_RIGHT or CommonPopupWindow.LayoutGravity.TO_ABOVE), 0, 0
            )
        }
    }

    /**
     * A userIsInPk response only shows a toast and changes nothing. Otherwise the seated user
     * whose key matches userId gets the flag for the chosen team and loses the other one, and an
     * open picker refreshes its list. A null or unknown userId changes no flags.
     */
    internal fun joinPkSuccess(
        responseCode: Int,
        userId: String?,
        isA: Boolean
    ) {
        if (Constants.PkStatusFlag.userIsInPk.value == responseCode) {
            toast(R.string.title_user_is_in_pk)
            return
        }
        RoomDataCenter.instance.mOnSeatUsers.forEach {
            if (it.key == userId) {
                if (isA) {
                    it.value.pkInATeam = true
                    it.value.pkInBTeam = false
                } else {
                    it.value.pkInATeam = false
                    it.value.pkInBTeam = true
                }
            }
        }

        pickUserPop?.refreshList()
    }

    /**
     * Collapses the contributor list by clicking upIv, which runs the same handler as a user tap.
     */
    fun closeRankListDetailView() {
        findViewById<TouchDownImageView>(R.id.upIv)?.performClick()
    }

}
