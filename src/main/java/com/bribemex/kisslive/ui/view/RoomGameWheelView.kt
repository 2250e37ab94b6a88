/*
 * Runs a room overlay for a wheel game. It switches between a host settings panel, a waiting or
 * playing panel, a countdown, eliminated-player and winner banners, and a game-stopped notice,
 * each by toggling its child layout. The room observer layer drives the screens through
 * showCommon, showSetting, showStop and receiveStageMessage. The flags isPlaying, isShowingWinner,
 * isShowingClose and isShowingSetting mark a screen that a status-0 showCommon must not hide. Play
 * runs one stage at a time: receiveStageMessage animates a stage, the wheel's end callback opens
 * showWeedOut or showWinner, and the weed-out banner calls receiveStageMessage again after two
 * seconds.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRoomWheelMorePlayerWantJoin
import com.bribemex.kisslive.model.GameWheelSettingCache
import com.bribemex.kisslive.model.RoomWheelCommonInfo
import com.bribemex.kisslive.model.RoomWheelQueueEntity
import com.bribemex.kisslive.model.RoomWheelUser
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.chatroom.module.GameWheelCancelAttachment
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomGameWheelListener
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.RoomWheelMorePlayerWantJoinPop
import com.bribemex.kisslive.ui.widget.pop.RoomWheelPlayerNumPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.toastNow
import com.opensource.mysvgaex.SimpleSVGAManage
import kotlinx.android.synthetic.main.layout_room_game_wheel.view.*
import kotlinx.android.synthetic.main.view_room_wheel.view.wheelDivisionView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Its children come from layout_room_game_wheel, which initView inflates into this view; the
 * synthetic view properties used below resolve against that tree.
 */
class RoomGameWheelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr), RoomGameWheelListener {

    /**
     * True while the game-stopped notice is up; a status-0 showCommon leaves the view visible
     * while this is set.
     */
    private var isShowingClose = false
    /**
     * True during the four-second winner banner; cleared by its delayed coroutine or by a non-zero
     * showCommon.
     */
    internal var isShowingWinner = false
    /**
     * True while the host settings panel is shown; cleared when start succeeds or when showCommon
     * resets the flags.
     */
    private var isShowingSetting = false
    /**
     * Guards receiveStageMessage so only one stage animates at a time; set when a stage starts,
     * cleared after the weed-out or winner banner delay.
     */
    internal var isPlaying = false
    /**
     * Kept so onDetachedFromWindow can destroy the listener.
     */
    private var softKeyBoardListener: com.bribemex.kisslive.util.KeyboardUtils.SoftKeyBoardListener? =
        null
    /**
     * Built on first winner display and reused in later rounds; cancelled when the winner banner
     * ends.
     */
    internal var lightAnim: RotateAnimation? = null
    /**
     * The player-count pop opened from maxPlayerLay; set back to null only when hidePlayerPop
     * dismisses a showing pop.
     */
    internal var playerNumPop: RoomWheelPlayerNumPop? = null
    /**
     * Set by EventRoomWheelMorePlayerWantJoin and consumed by the next showSetting that runs while
     * the root is visible.
     */
    private var shouldShowMorePlayerTip = false

    /**
     * Returns true only when the typed price lies in [min, max] and is a multiple of 10. Otherwise
     * it rewrites the field, moves the cursor to the end, toasts the tip and returns false, so the
     * user must tap start again. With min 10 and max 1000: "5" becomes "10", "2000" becomes
     * "1000", "55" becomes "10", and an empty or non-numeric entry throws and becomes "10".
     */
    private fun checkPrice(min: Int, max: Int, tip: String?): Boolean {
        try {
            // The 8-character LengthFilter set in showSetting keeps an all-digit entry under
            // Int.MAX_VALUE, so toInt fails only on empty or non-numeric text.
            val price = ticketsPriceEdit.text.toString().toInt()
            if (price < min) ticketsPriceEdit?.setText(min.toString())
                .also {
                    ticketsPriceEdit?.setSelection(ticketsPriceEdit.text.length)
                    toastNow(tip)
                }
            else if (price > max) ticketsPriceEdit?.setText(max.toString()).also {
                ticketsPriceEdit?.setSelection(ticketsPriceEdit.text.length)
                toastNow(tip)
            }
            else if (price % 10 != 0) ticketsPriceEdit?.setText(min.toString()).also {
                ticketsPriceEdit?.setSelection(ticketsPriceEdit.text.length)
                toastNow(tip)
            }
            else
                return true
        } catch (e: Exception) {
            ticketsPriceEdit?.setText(min.toString()).also {
                ticketsPriceEdit?.setSelection(ticketsPriceEdit.text.length)
                toastNow(tip)
            }
        }
        // Reached from each correcting branch and from the catch.
        return false
    }

    /**
     * Hides every sub-panel, the keyboard, the player pop, the fireworks and the close button, but
     * leaves the root's visibility alone; callers then turn on the one panel they want.
     */
    internal fun hideAllChild() {
        try {
            KeyboardUtils.hideKeyboard(ticketsPriceEdit)
        } catch (_: Exception) {}
        hidePlayerPop()
        settingLay?.visibility = GONE
        playingLay?.visibility = GONE
        gameCloseLay?.visibility = GONE
        weedOutLay?.visibility = GONE
        finishLay?.visibility = GONE
        streamerIv?.visibility = GONE
        winnerFireworks?.stopAnimation()
        hideClose()
    }

    /**
     * Returns true only when it dismissed a pop that was showing; the maxPlayerLay click uses this
     * to toggle the pop. A pop that exists but is not showing is left in place.
     */
    private fun hidePlayerPop(): Boolean {
        if (playerNumPop?.popupWindow?.isShowing == true) {
            playerNumPop?.popupWindow?.dismiss()
            playerNumPop = null
            return true
        }
        return false
    }

    override fun rootVisibility(): Boolean {
        return roomGameWheelRoot?.visibility == VISIBLE
    }

    /**
     * Only room admins reach this, from showCommon's status-1 branch. When the controller has a
     * fragment manager, the tap asks for confirmation before closeRoomWheel; otherwise the elvis
     * closes the wheel at once.
     */
    private fun showClose() {
        closeIv?.run {
            visibility = VISIBLE
            setOnClickListener {
                (RoomDataCenter.instance.controller.fragmentManager)?.run {
                    DialogProvider.showCommonDialog(
                        context.getString(R.string.room_wheel_stop),
                        context.getString(R.string.confirm),
                        context.getString(R.string.cancel),
                        object : CommonDialog.ConfirmCallback {
                            override fun onConfirm() {
                                RoomDataCenter.instance.controller.closeRoomWheel()
                            }

                        }
                    ).show(
                        this,
                        "GameWheelStop",
                        RoomDataCenter.instance.controller.mContext?.get()
                    )
                } ?: RoomDataCenter.instance.controller.closeRoomWheel()
            }
        }
    }

    /**
     * Shows the "3" image, then each second swaps to "2" and then "1". On the third tick, about
     * three seconds in, it hides the overlay and invokes the callback. The waits run on IO and
     * each image change runs on Main.
     */
    private fun showCountDown(callback: (() -> Unit)?) {
        log("showCountDown")
        countDownIv?.setImageResource(R.mipmap.ic_wheel_count_down_3)
        countDownLay?.visibility = VISIBLE
        CoroutinesUtil.launchIO {
            for (i in 0 until 3) {
                delay(1000)
                withContext<Unit>(Dispatchers.Main) {
                    if (i == 0)
                        countDownIv?.setImageResource(R.mipmap.ic_wheel_count_down_2)
                    else if (i == 1)
                        countDownIv?.setImageResource(R.mipmap.ic_wheel_count_down_1)
                    else if (i == 2) {
                        countDownLay?.visibility = GONE
                        callback?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Shows the tip only when the anchor is non-null and visible, offset 12dp horizontally and
     * -8dp vertically from it.
     */
    private fun showMorePlayerTipPop(view: View?) {
        if (null != view && View.VISIBLE == view.visibility) {
            RoomWheelMorePlayerWantJoinPop(context).showBashOfAnchor(
                view,
                CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.ALIGN_LEFT or CommonPopupWindow.LayoutGravity.TO_BOTTOM),
                ViewUtil.convertDIP2PX(context, 12),
                ViewUtil.convertDIP2PX(context, -8)
            )
        }
    }

    /**
     * Besides wiring listeners, this redraws the current game on attach: a queue entity whose
     * status is neither 0 nor 3 goes through showCommon.
     */
    override fun initView() {
        View.inflate(context, R.layout.layout_room_game_wheel, this)
        winnerFireworks?.run {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlay(this, "room_game_wheel_winner.svga", false)
        }
        // EventBus throws when the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        RoomDataObserver.instance.registerRoomGameWheelListenerObserver(this, true)
        minimizeIv?.setOnClickListener {
            hide()
        }
        ruleIv?.setOnClickListener {
            Navigator.navToHtml(
                context,
                CommonInfoProvider.wheelCommonInfo?.wheelIntroduceUrl?.get(AppUtil.getAppLanguageString()),
                ""
            )
        }
        // The wheel's animation end routes an elimination to showWeedOut with no follow-up, so the
        // next stage is taken, and the final result to showWinner.
        wheelView?.wheelDivisionView?.run {
            callback = (object : WheelDivisionView.AnimEndCallback {
                override fun weedOut(user: RoomWheelUser?) {
                    showWeedOut(user, null)
                }

                override fun winner(user: RoomWheelUser?, loseUser: RoomWheelUser?) {
                    showWinner(user, loseUser)
                }
            })
        }
        // The cast requires the view to be hosted in a BaseActivity; any other context throws
        // ClassCastException.
        softKeyBoardListener = com.bribemex.kisslive.util.KeyboardUtils.SoftKeyBoardListener.setListener(
            context as BaseActivity,
            object : com.bribemex.kisslive.util.KeyboardUtils.SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                // Opening the soft keyboard dismisses the player-count pop.
                override fun keyBoardShow(i: Int) {
                    hidePlayerPop()
                }

                override fun keyBoardHide(i: Int) {

                }

            }
        )
        RoomDataCenter.instance.gameWheelQueueEntity?.run {
            if (wheelStatus != 0 && wheelStatus != 3) {
                showCommon(this)
            }
        }
    }

    /**
     * Unregisters the game-wheel observer only when the room id is blank or still equals
     * AppApplication.currentRoomId; in any other room state the registration is left in place.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        softKeyBoardListener?.destroy()
        softKeyBoardListener = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (RoomDataCenter.instance.roomId.isNullOrBlank() || RoomDataCenter.instance.roomId == AppApplication.currentRoomId) {
            RoomDataObserver.instance.registerRoomGameWheelListenerObserver(this, false)
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomWheelMorePlayerWantJoin) {
        shouldShowMorePlayerTip = true
    }

    /**
     * Synchronized on this view. Together with isPlaying, this lets only one stage start until the
     * previous banner clears the flag. A stage with the same user count as the queue entity, say 5
     * of 5, waits for the countdown before spinning. A later stage with 4 users spins at once. A
     * null or empty user list leaves isPlaying false.
     */
    @Synchronized
    override fun receiveStageMessage() {
        log("receiveStageMessage " + isPlaying)
        if (isPlaying) return
        RoomDataQueueCenter.instance.takeGameWheelStage()?.userList?.run {
            if (isNotEmpty()) {
                log("receiveStageMessage $size")
                isPlaying = true
                streamerIv?.visibility = GONE
                if (size == RoomDataCenter.instance.gameWheelQueueEntity?.userList?.size) {
                    showCountDown {
                        wheelView?.update(this)
                    }
                } else
                    wheelView?.update(this)
            }
        }
    }

    /**
     * Status 0 hides the overlay unless a transient screen is up. Any other status resets all four
     * flags, shows the root, clears the panels and fills in the counter and the pot. Status 1 is
     * the join/wait screen and status 2 the playing screen.
     */
    override fun showCommon(entity: RoomWheelQueueEntity) {
        log("showCommon")
        if (entity.wheelStatus == 0) {
            if (!isShowingWinner && !isShowingClose && !isPlaying && !isShowingSetting) hide()
            return
        }
        isShowingWinner = false
        isShowingClose = false
        isPlaying = false
        isShowingSetting = false
        show()
        hideAllChild()
        // Counter reads joined/max, e.g. "3/8"; the pot is ticketsPrice times joined users, e.g.
        // 100 × 3 = 300.
        playerNumTv?.text = "${entity.userList?.size ?: 0}/" + entity.maxJoinNumber
        ticketsPriceTv?.text = (entity.ticketsPrice * (entity.userList?.size ?: 0)).toString()
        if (entity.wheelStatus == 1) {
            playingLay?.visibility = VISIBLE
            if (RoomDataCenter.instance.isRoomAdmin())
                showClose()
            var userIn = false
            entity.userList?.forEach {
                if (it.id == UserAccountProvider.instance().userId)
                    userIn = true
            }
            // Falls back to two players when the common info gives no minimum.
            val minPlayer = CommonInfoProvider.wheelCommonInfo?.wheelMinPlayer ?: 2
            // An admin always gets the not-joined prompt with ${minPlayer} filled in, and a start
            // button enabled once joined ≥ minimum. A joined non-admin sees the join prompt and a
            // wait state. A non-joined non-admin gets join, enabled while joined < maxJoinNumber.
            // With min 2 and max 8: 1 joined disables start, and 8 joined disables join.
            if (userIn) {
                if (RoomDataCenter.instance.isRoomAdmin())
                    playingTipTv?.text =
                        CommonInfoProvider.wheelCommonInfo?.wheelNotJoinPromptText?.get(
                            AppUtil.getAppLanguageString()
                        )?.replace("\${minPlayer}", minPlayer.toString())
                else
                    playingTipTv?.text =
                        CommonInfoProvider.wheelCommonInfo?.wheelJoinPromptText?.get(
                            AppUtil.getAppLanguageString()
                        )

                if (RoomDataCenter.instance.isRoomAdmin())
                    wheelView?.showStart(
                        if (entity.userList?.size ?: 0 >= minPlayer) true else false
                    )
                else
                    wheelView?.showWait()
            } else {
                playingTipTv?.text =
                    CommonInfoProvider.wheelCommonInfo?.wheelNotJoinPromptText?.get(
                        AppUtil.getAppLanguageString()
                    )?.replace("\${minPlayer}", minPlayer.toString())
                if (RoomDataCenter.instance.isRoomAdmin())
                    wheelView?.showStart(
                        if (entity.userList?.size ?: 0 >= minPlayer) true else false
                    )
                else
                    wheelView?.showJoin(
                        if (entity.userList?.size ?: 0 >= entity.maxJoinNumber) false else true
                    )
            }
            playingTipTv?.visibility = VISIBLE
            wheelView?.update(entity.userList)
        } else if (entity.wheelStatus == 2) {
            playingLay?.visibility = VISIBLE
            playingTipTv?.visibility = GONE
            wheelView?.showPlaying()
        }
    }

    /**
     * A live game (status not 0) redirects to showCommon instead of the settings panel. Otherwise
     * the fields are prefilled from this user's cache only when TimeUtil.isInterval accepts the
     * cached lastTime. Failing that, defaults apply: also-join selected, ticketsPriceDefault and
     * maxJoinNumberDefault.
     */
    override fun showSetting(entity: RoomWheelCommonInfo) {
        log("showSetting")
        RoomDataCenter.instance.gameWheelQueueEntity?.run {
            if (wheelStatus != 0) {
                showCommon(this)
                return
            }
        }
        isShowingSetting = true
        show()
        hideAllChild()
        settingLay?.visibility = VISIBLE
        val infoCache = InfoCacheUtil.infoCacheRead(
            GameWheelSettingCache::class.java,
            UserAccountProvider.instance().userId
        ) as GameWheelSettingCache?
        val interval = if (infoCache != null && infoCache.lastTime > 0)
            TimeUtil.isInterval(infoCache.lastTime, System.currentTimeMillis(), 3)
        else
            false
        log("$infoCache $interval")
        val lastAlsoJoin = if (interval) infoCache?.lastAlsoJoin else null
        val price = if (interval) infoCache?.lastPrice else null
        val player = if (interval) infoCache?.lastPlayer else null
        alsoJoinView?.isSelected = lastAlsoJoin ?: true
        // A cached price is used only when positive; otherwise the default is shown.
        ticketsPriceEdit?.setText(if (price != null && price > 0) price.toString() else entity.ticketsPriceDefault.toString())
        // Caps input at 8 characters, which bounds the toInt calls on this field.
        ticketsPriceEdit?.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(8) {
        })
        ticketsPriceEdit?.setOnClickListener {
            hidePlayerPop()
        }
        ticketsPriceTipTv?.text = entity.ticketsPriceTipsText.get(
            AppUtil.getAppLanguageString()
        )
        maxPlayerTv?.text =
            if (player != null && player > 0) player.toString() else entity.maxJoinNumberDefault.toString()
        // Tapping toggles the player-count pop: an open pop is dismissed, otherwise a new one is
        // built and shown after the keyboard delay.
        maxPlayerLay?.setOnClickListener {
            // Give the soft keyboard time to close before the pop is anchored
            val delayTime = if (KeyboardUtils.hideKeyboard(ticketsPriceEdit)) 100L else 0L
            // Stores the position of the displayed count under this key; indexOf yields -1 when
            // that count is not in wheelJoinListChoice.
            NativeDataHolder.saveData(
                "room_wheel_player_num_selected_position",
                entity.wheelJoinListChoice.indexOf(maxPlayerTv?.text.toString().toInt())
            )
            if (!hidePlayerPop()) {
                playerNumPop = RoomWheelPlayerNumPop(context).apply {
                    callback = (object : RoomWheelPlayerNumPop.Callback {
                        override fun onSelected(position: Int) {
                            maxPlayerTv?.text = entity.wheelJoinListChoice[position].toString()
                        }

                    })
                }
                // Exceptions from showing the pop after the delay are swallowed.
                CoroutinesUtil.launchIO {
                    delay(delayTime)
                    withContext(Dispatchers.Main) {
                        try {
                            playerNumPop?.showBashOfAnchor(
                                maxPlayerLay,
                                CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_BOTTOM),
                                0,
                                0
                            )
                        } catch (_: Exception) {}
                    }
                }
            }
        }
        alsoJoinClickView?.setOnClickListener {
            alsoJoinView?.let {
                it.isSelected = !it.isSelected
            }
        }
        // Start proceeds only after checkPrice passes. If the host also joins and the price
        // exceeds their gold, it offers a top-up and stops without saving. Otherwise it caches
        // price, player count, also-join and the current time for this user, then asks the
        // controller to open the wheel.
        startTv?.setOnClickListener {
            if (checkPrice(
                    entity.ticketsPriceMin,
                    entity.ticketsPriceMax,
                    entity.ticketsPriceTipsText.get(AppUtil.getAppLanguageString())
                )
            ) {
                val price = ticketsPriceEdit?.text.toString().toInt()
                val player = maxPlayerTv?.text.toString().toInt()
                val alsoJoin = alsoJoinView?.isSelected ?: false
                if (alsoJoin) {
                    if (price > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(context) {
                            RoomDataCenter.instance.controller.showPayGold()
                        }
                        return@setOnClickListener
                    }
                }
                InfoCacheUtil.infoCacheWrite(
                    GameWheelSettingCache().apply {
                        lastPrice = price
                        lastPlayer = player
                        this.lastAlsoJoin = alsoJoin
                        lastTime = System.currentTimeMillis()
                    },
                    UserAccountProvider.instance().userId
                )
                RoomDataCenter.instance.controller.openRoomWheel(price, player, alsoJoin)
                // Only the flag is cleared; the settings panel stays until a later show call
                // replaces it.
                isShowingSetting = false
            }
        }
        // The more-players tip is shown at most once per received event.
        if (rootVisibility() && shouldShowMorePlayerTip) {
            showMorePlayerTipPop(maxPlayerLay)
            shouldShowMorePlayerTip = false
        }
    }

    /**
     * Only users listed in attachment.userIds see the notice, with ${gold} replaced by
     * ticketsPrice; everyone else gets the overlay hidden. Confirming hides it, clears the flag
     * and, if a queue entity exists, redraws it through showCommon.
     */
    override fun showStop(attachment: GameWheelCancelAttachment) {
        log("showStop")
        attachment.userIds?.run {
            if (isNotEmpty() && contains(UserAccountProvider.instance().userId)) {
                hideAllChild()
                show()
                isShowingClose = true
                gameCloseTv?.text =
                    context.getString(R.string.room_wheel_stop_back)
                        .replace("\${gold}", attachment.ticketsPrice.toString())
                gameCloseConfirmTv?.setOnClickListener {
                    hide()
                    isShowingClose = false
                    RoomDataCenter.instance.gameWheelQueueEntity?.run {
                        showCommon(this)
                    }
                }
                gameCloseLay?.visibility = VISIBLE
                return
            }
        }
        hide()
    }

    /**
     * Shows the eliminated player for two seconds, then clears isPlaying. A null callback, or one
     * that returns null, leads to receiveStageMessage for the next stage; a non-null result ends
     * the chain there.
     */
    override fun showWeedOut(user: RoomWheelUser?, callback: (() -> Any?)?) {
        log("showWeedOut")
        hideAllChild()
        playingLay?.visibility = VISIBLE
        playingTipTv?.visibility = GONE
        streamerIv?.setImageResource(R.mipmap.ic_room_game_wheel_lose_streamer)
        streamerIv?.visibility = VISIBLE
        wheelView?.showPlaying()
        // Clearing first keeps the previous player's avatar off screen while the new one loads.
        loseAvatar?.setImageDrawable(null)
        Loader.load(
            StringUtil.getImageUrl(user?.avatar, ""),
            loseAvatar,
            resources.getDrawable(R.mipmap.ic_logo_loading)
        )
        loseNickTv?.text = user?.nick ?: ""
        weedOutLay?.visibility = VISIBLE
        CoroutinesUtil.launchIO {
            delay(2000)
            withContext(Dispatchers.Main) {
                weedOutLay?.visibility = GONE
                isPlaying = false
                // Without a follow-up result, continue with the next queued stage
                if (null == callback || null == callback.invoke())
                    receiveStageMessage()
            }
        }
    }

    /**
     * Plays the loser banner for loseUser first; its follow-up then shows the winner, bonus,
     * rotating light and fireworks. After four seconds it clears the flags and hides everything.
     * An admin then gets the settings panel again.
     */
    override fun showWinner(user: RoomWheelUser?, loseUser: RoomWheelUser?) {
        showWeedOut(loseUser) {
            log("showWinner")
            isShowingWinner = true
            hideAllChild()
            playingLay?.visibility = VISIBLE
            playingTipTv?.visibility = GONE
            streamerIv?.setImageResource(R.mipmap.ic_room_game_wheel_win_streamer)
            streamerIv?.visibility = VISIBLE
            wheelView?.showPlaying()
            finishAvatar?.setImageDrawable(null)
            Loader.load(
                StringUtil.getImageUrl(user?.avatar, ""),
                finishAvatar,
                resources.getDrawable(R.mipmap.ic_logo_loading)
            )
            finishNickTv.setNick(user?.nick)
            finishDiamondTv?.text = user?.totalBonus.toString()

            // The light turns a full 360° every four seconds about its centre, linearly and
            // without end.
            if (null == lightAnim) {
                lightAnim = RotateAnimation(
                    0f,
                    360f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f
                ).apply {
                    duration = 4000
                    repeatCount = RotateAnimation.INFINITE
                    interpolator = LinearInterpolator()
                }
            }
            finishLightIv?.startAnimation(lightAnim)
            winnerFireworks?.startAnimation()
            finishLay?.visibility = VISIBLE
            CoroutinesUtil.launchIO {
                // The flags are cleared on the IO thread before the switch to Main.
                delay(4000)
                isShowingWinner = false
                isPlaying = false
                withContext(Dispatchers.Main) {
                    lightAnim?.cancel()
                    finishLay?.visibility = GONE
                    hideAllChild()
                    hide()
                    if (RoomDataCenter.instance.isRoomAdmin()) {
                        CommonInfoProvider.wheelCommonInfo?.run {
                            RoomDataCenter.instance.gameWheelQueueEntity?.run {
                                // Forcing status 0 is what stops showSetting from redirecting to
                                // showCommon.
                                wheelStatus = 0
                            }
                            showSetting(this)
                        }
                    }
                }
            }
        }
    }

    private fun show() {
        roomGameWheelRoot?.visibility = VISIBLE
    }

    /**
     * Unlike hideAllChild, this hides the root as well and tells wheelView via rootHide.
     */
    override fun hide() {
        try {
            KeyboardUtils.hideKeyboard(ticketsPriceEdit)
        } catch (_: Exception) {}
        hidePlayerPop()
        roomGameWheelRoot?.visibility = GONE
        wheelView?.rootHide()
    }

    private fun hideClose() {
        closeIv?.visibility = GONE
    }
}
