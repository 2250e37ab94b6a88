/*
 * Draws the four player corners of a ludo table: avatars, names, rankings, dice, the turn
 * countdown, the bouncing pointer and per-seat SVGA or emoji effects. Room data comes in through
 * the overridden callbacks: onMsgAdd for effects, onPlayerChanged for seat contents and
 * onPointPlayerChanged for whose turn it is and their dice. Each seat index is rotated by
 * perspective into one of four view slots whose ids end in 0 to 3, and every lookup goes through
 * getPerspectiveIndex. onPointPlayerChanged compares each update with lastPoint to decide whether
 * to play the roll animation, and shows the last die, the countdown and the movable pieces only
 * when that animation ends. One countdown job, one pointer animator and one pair of emoji jobs are
 * shared by all four slots, so starting one for any slot stops the previous one.
 */
package com.bribemex.kisslive.ui.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRollDice
import com.bribemex.kisslive.model.LudoPlayer
import com.bribemex.kisslive.model.LudoPoint
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomMsgIntuitiveListener
import com.bribemex.kisslive.ui.adapter.DiceGroupAdapter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownSVGAImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.LudoAI
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Slot views are found by id on every call rather than cached, and each findViewById result is
 * null-checked, so a layout without some slot view still works.
 */
class LudoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr), ILudoPlayer, RoomMsgIntuitiveListener {
    /**
     * Milliseconds the emoji image stays before its result image, if any, is loaded.
     */
    private val emojiAnimationTime = 2500L
    /**
     * Milliseconds a result image stays before the emoji view is hidden.
     */
    private val emojiResultTime = 1500L
    var perspective = 0 //每隔90度切换一个视角 最大4
        set(index) {
            // Reduced into 0..3, so setting 5 stores 1.
            field = index % 4
            // Seats map to different slots after a rotation, so every slot is wiped; they stay
            // empty until each player is pushed again through onPlayerChanged.
            removeAllPlayer()
        }

    /**
     * The previous turn update; its seat and dice count decide whether the next update for the
     * same seat is a new roll or a spent die.
     */
    private var lastPoint: LudoPoint? = null

    /**
     * emojiJob waits before the result image and emojiCancelJob waits before hiding; both are
     * cancelled when a new emoji starts on any slot.
     */
    private var emojiJob: Job? = null
    private var emojiCancelJob: Job? = null
    /**
     * The only running countdown for all four slots, cancelled by every showCountDown and
     * hideCountDown call.
     */
    private var countdownJob: Job? = null
    /**
     * Kept so showPointer and hidePointer can stop the infinite bounce before starting another or
     * hiding the view.
     */
    private var pointerAnimator: ObjectAnimator? = null

    override fun initView() {
        View.inflate(context, R.layout.view_ludo_player, this)
        // Registration must follow inflation because the callbacks look up views from the inflated
        // layout.
        RoomDataObserver.getInstance().registerRoomMsgIntuitiveListener(this, true)
        findViewById<SVGAImageView>(R.id.hostingRobotIv)?.let {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlay(it, "robot.svga", false)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops timers that would otherwise keep touching views of a detached layout.
        countdownJob?.cancel()
        pointerAnimator?.cancel()
        pointerAnimator = null
        // Forgetting the last update makes the next one after reattaching count as a fresh roll,
        // since no same-seat comparison can be made.
        lastPoint = null
        val currentRoomId = RoomDataCenter.getInstance().roomId
        // The listener is unregistered only when the room id is blank or equals
        // AppApplication.currentRoomId; in every other case it stays registered.
        if (currentRoomId.isNullOrBlank() || RoomDataCenter.getInstance().roomId == AppApplication.currentRoomId) {
            RoomDataObserver.getInstance().registerRoomMsgIntuitiveListener(this, false)
        }
    }

    override fun onMsgAdd(msg: ArrayList<RoomMsg>) {
        // Work starts on an IO coroutine; every view change below switches to Main first.
        CoroutinesUtil.launchIO {
            // A message is used only when it has an image and a user id and that user holds a seat
            // in playerList; other messages are skipped.
            msg.forEach {
                //播放动图
                if (it.svgaImg.isNullOrBlank().not() && it.userId != null) {
                    //播放动画
                    val seatIndex = RoomDataCenter.getInstance().playerList.find { seat ->
                        seat.u == it.userId
                    }?.i
                    if (seatIndex != null) {
                        // An extra equal to ludoBehaviorTitle marks a full SVGA effect played from
                        // the URL on the seat's svg slot; any other non-blank extra is treated as
                        // an emoji.
                        if (ludoBehaviorTitle == it.extra) {
                            withContext(Dispatchers.Main) {
                                val svg = findViewById<SVGAImageView>(
                                    when (getPerspectiveIndex(seatIndex)) {
                                        1 -> R.id.svg1
                                        2 -> R.id.svg2
                                        3 -> R.id.svg3
                                        else -> R.id.svg0
                                    }
                                )
                                SimpleSVGAManage.decodeFromURLAndAutoPlay(svg, it.svgaImg!!)
                            }
                        } else if (it.extra.isNullOrBlank().not()) {
                            withContext(Dispatchers.Main) {
                                // The extra is split on commas and at most the first two parts are
                                // passed as cards; for example "a,b,c" passes ["a", "b"].
                                playEmoji(
                                    findViewById<ImageView>(
                                        when (getPerspectiveIndex(seatIndex)) {
                                            1 -> R.id.emoji1
                                            2 -> R.id.emoji2
                                            3 -> R.id.emoji3
                                            else -> R.id.emoji0
                                        }
                                    ), it.svgaImg ?: "",
                                    it.extra?.split(",")?.take(2)?.toTypedArray()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPlayerChanged(player: LudoPlayer) {
        // Players without a seat index are ignored.
        val seatIndex = player.i ?: return
        refreshPlayer(player, getPerspectiveIndex(seatIndex))
    }

    override fun onPointPlayerChanged(p: LudoPoint?) {
        // Every update starts from a blank state on all four slots, clearing dice callbacks,
        // countdown and pointer, and then rebuilds only the slot of p.i.
        resetAllDice()
        if (p == null) { // 清空dice面板
            // A null update clears the panel and forgets history, so the next update counts as
            // new.
            lastPoint = null
            return
        }
        // The seat index is rotated into a slot; with perspective 1, seat 1 goes to slot 0 and
        // seat 2 to slot 1.
        val index = getPerspectiveIndex(p.i)
        val recycler = findViewById<RecyclerView>(
            when (index) {
                1 -> R.id.recycler1
                2 -> R.id.recycler2
                3 -> R.id.recycler3
                else -> R.id.recycler0
            }
        )
        val diceBg = findViewById<ImageView>(
            when (index) {
                1 -> R.id.diceBg1
                2 -> R.id.diceBg2
                3 -> R.id.diceBg3
                else -> R.id.diceBg0
            }
        )
        // 是否在播放掷骰动画（播放时骰子列表先不显示最后一颗）
        var canRoll = false
        val dice = findViewById<TouchDownSVGAImageView>(
            when (index) {
                1 -> R.id.dice1
                2 -> R.id.dice2
                3 -> R.id.dice3
                else -> R.id.dice0
            }
        )
        val countDownTv = findViewById<TextView>(
            when (index) {
                1 -> R.id.countDownTv1
                2 -> R.id.countDownTv2
                3 -> R.id.countDownTv3
                else -> R.id.countDownTv0
            }
        )
        // The click listener is cleared up front so only branches that set it again leave the die
        // clickable.
        dice?.setOnClickListener(null)
        when (p.n) {
            1 -> {
                // n 1 with no dice yet: the current player must roll; only the own player gets a
                // clickable default die and the pointer, and with LudoAI running the roll is sent
                // at once.
                if (p.d.isNullOrEmpty()) {
                    if (p.u == UserAccountProvider.instance().userId) {
                        if (LudoAI.isRunning()) {
                            rollDice()
                        } else {
                            showCountDown(countDownTv, true)
                        }
                        showPointer()
                        diceBg?.let(::visible)
                        dice?.let(::visible)
                        dice?.setImageResource(R.mipmap.ic_dice_default)
                        dice?.setOnClickListener { rollDice() }
                    } else {
                        showCountDown(countDownTv, false)
                        hidePointer()
                        diceBg?.let(::gone)
                        dice?.let(::gone)
                        dice?.setOnClickListener(null)
                    }
                } else {
                    // 同一玩家的骰子变少时不再播放掷骰动画
                    val diceReduced = lastPoint?.takeIf { it.i == p.i }?.let { l ->
                        (l.d?.size ?: 0) > (p.d?.size ?: 0)
                    } ?: false
                    // When the same seat has more or as many dice as before, the roll animation
                    // plays; the list, the countdown and the clickable die for another roll appear
                    // only when it finishes.
                    if (diceReduced.not()) {
                        diceBg?.let(::visible)
                        dice?.let(::visible)
                        showDiceRoll(dice) {
                            setDiceRecycler(recycler, p.d)
                            val myRound = p.u == UserAccountProvider.instance().userId
                            if (myRound && LudoAI.isRunning()) {
                                rollDice()
                            } else {
                                showCountDown(countDownTv, myRound)
                            }
                            if (myRound) {
                                showPointer()
                                dice?.setImageResource(R.mipmap.ic_dice_default)
                                dice?.setOnClickListener { rollDice() }
                            }
                        }
                        // Marks that the animation is playing, so the code after the when shows
                        // all dice but the last.
                        canRoll = true
                    } else {
                        // Dice dropped for the same seat, such as one spent on a move: no
                        // animation, and the turn is shown as in the empty-dice case.
                        val myRound = p.u == UserAccountProvider.instance().userId
                        if (myRound) {
                            if (LudoAI.isRunning()) {
                                rollDice()
                            } else {
                                showCountDown(countDownTv, true)
                            }
                            showPointer()
                            diceBg?.let(::visible)
                            dice?.let(::visible)
                            dice?.setImageResource(R.mipmap.ic_dice_default)
                            dice?.setOnClickListener { rollDice() }
                        } else {
                            showCountDown(countDownTv, false)
                            hidePointer()
                            diceBg?.let(::gone)
                            dice?.let(::gone)
                            dice?.setOnClickListener(null)
                        }
                    }
                }
                // During n 1 no pieces are offered for selection.
                tryShowMyMovableChessSelectable(false)
            }
            2 -> {
                // n 2: animate only when the same seat gained dice; a different seat or no
                // previous update defaults to true. For example 1 die before and 2 now gives true,
                // 2 before and 1 now gives false.
                canRoll = lastPoint?.takeIf { it.i == p.i }?.let { l ->
                    (l.d?.size ?: 0) < (p.d?.size ?: 0)
                } ?: true
                val myRound = p.u == UserAccountProvider.instance().userId
                if (canRoll) {
                    diceBg?.let(::visible)
                    dice?.setOnClickListener(null)
                    // The die is not clickable here; when the animation ends, the own player is
                    // offered movable pieces or LudoAI moves one.
                    showDiceRoll(dice) {
                        setDiceRecycler(recycler, p.d)
                        if (myRound && LudoAI.isRunning()) {
                            LudoAI.AIMoveChess()
                        } else {
                            showCountDown(countDownTv, myRound)
                        }
                        tryShowMyMovableChessSelectable(myRound)
                    }
                } else {
                    // Without an animation the die view is cleared and pieces are offered at once.
                    diceBg?.let(::gone)
                    dice?.let(::clear)
                    dice?.setOnClickListener(null)
                    if (myRound && LudoAI.isRunning()) {
                        LudoAI.AIMoveChess()
                    } else {
                        showCountDown(countDownTv, myRound)
                    }
                    tryShowMyMovableChessSelectable(myRound)
                }
            }
            else -> {
                // For other n values the same growth rule applies, but an empty dice list never
                // animates; the countdown is hidden and no pieces are offered.
                canRoll = (lastPoint?.takeIf { it.i == p.i }?.let { l ->
                    (l.d?.size ?: 0) < (p.d?.size ?: 0)
                } ?: true) && p.d.isNullOrEmpty().not()
                if (canRoll) {
                    diceBg?.let(::visible)
                    dice?.setOnClickListener(null)
                    showDiceRoll(dice) { setDiceRecycler(recycler, p.d) }
                } else {
                    diceBg?.let(::gone)
                    dice?.let(::clear)
                    dice?.setOnClickListener(null)
                }
                tryShowMyMovableChessSelectable(false)
                hideCountDown(countDownTv)
            }
        }
        // Without an animation the full list shows at once; with one, only the dice before the
        // last show now and the completion callback fills in the full list.
        if (canRoll.not()) {
            setDiceRecycler(recycler, p.d)
        } else {
            p.d?.let {
                if (it.size > 1) { //先显示到倒数第二个，最后一个由掷骰动画摇出
                    // A single die is not shown here, so after resetAllDice cleared it the list
                    // stays empty until the animation finishes; for [6, 3] only [6] shows first.
                    setDiceRecycler(recycler, it.subList(0, it.size - 1))
                }
            }
        }
        // Stored after every non-null update, whatever branch ran, so the next comparison uses
        // this one.
        lastPoint = p
    }

    private fun rollDice() {
        // The roll itself is only posted as an event; this view does nothing more until a new turn
        // update comes in.
        EventBus.getDefault().post(EventRollDice())
        behavior(ludoBehaviorTitle, true, "点击骰子", RoomDataCenter.getInstance().roomId)
        hidePointer()
    }

    /**
     * Called only from the perspective setter; restores each slot to the default avatar with no
     * click action, no name and no ranking.
     */
    private fun removeAllPlayer() {
        resetAllDice()
        findViewById<ShapeableImageView>(R.id.avatar0)?.let {
            clear(it)
            it.setImageResource(R.mipmap.ic_ludo_avatar)
            it.setOnClickListener(null)
        }
        findViewById<ShapeableImageView>(R.id.avatar1)?.let {
            clear(it)
            it.setImageResource(R.mipmap.ic_ludo_avatar)
            it.setOnClickListener(null)
        }
        findViewById<ShapeableImageView>(R.id.avatar2)?.let {
            clear(it)
            it.setImageResource(R.mipmap.ic_ludo_avatar)
            it.setOnClickListener(null)
        }
        findViewById<ShapeableImageView>(R.id.avatar3)?.let {
            clear(it)
            it.setImageResource(R.mipmap.ic_ludo_avatar)
            it.setOnClickListener(null)
        }
        findViewById<TextView>(R.id.nick0)?.text = ""
        findViewById<TextView>(R.id.nick1)?.text = ""
        findViewById<TextView>(R.id.nick2)?.text = ""
        findViewById<TextView>(R.id.nick3)?.text = ""
        findViewById<ImageView>(R.id.shape0)?.let(::gone)
        findViewById<ImageView>(R.id.shape1)?.let(::gone)
        findViewById<ImageView>(R.id.shape2)?.let(::gone)
        findViewById<ImageView>(R.id.shape3)?.let(::gone)
        findViewById<TextView>(R.id.ranking0)?.let(::gone)
        findViewById<TextView>(R.id.ranking1)?.let(::gone)
        findViewById<TextView>(R.id.ranking2)?.let(::gone)
        findViewById<TextView>(R.id.ranking3)?.let(::gone)
    }

    @SuppressLint("SetTextI18n")
    private fun refreshPlayer(player: LudoPlayer, index: Int) {
        // index is the slot after rotation, not the seat.
        val avatarIv = findViewById<ShapeableImageView>(
            when (index) {
                1 -> R.id.avatar1
                2 -> R.id.avatar2
                3 -> R.id.avatar3
                else -> R.id.avatar0
            }
        )
        val nickTv = findViewById<TextView>(
            when (index) {
                1 -> R.id.nick1
                2 -> R.id.nick2
                3 -> R.id.nick3
                else -> R.id.nick0
            }
        )
        val shapeIv = findViewById<ImageView>(
            when (index) {
                1 -> R.id.shape1
                2 -> R.id.shape2
                3 -> R.id.shape3
                else -> R.id.shape0
            }
        )
        shapeIv?.let(::gone)
        val rankingTv = findViewById<TextView>(
            when (index) {
                1 -> R.id.ranking1
                2 -> R.id.ranking2
                3 -> R.id.ranking3
                else -> R.id.ranking0
            }
        )
        rankingTv?.let(::gone)
        // player.y picks how the slot is drawn; shape and ranking views were already hidden above,
        // so any y outside 0 to 3 leaves only avatar and name as they were.
        when (player.y) {
            0 -> {
                // 0 leaves the slot with no image at all.
                avatarIv?.setImageDrawable(null)
                avatarIv?.setOnClickListener(null)
                nickTv?.text = ""
            }
            1 -> {
                // 1 shows the default avatar with no name and no click action.
                avatarIv?.setImageResource(R.mipmap.ic_ludo_avatar)
                avatarIv?.setOnClickListener(null)
                nickTv?.text = ""
            }
            2 -> {
                // 2 loads the avatar URL with the default avatar as placeholder, and a tap passes
                // the user id to the room controller.
                Loader.load(
                    StringUtil.getImageUrl(player.avator, ""),
                    avatarIv, context.getDrawable(R.mipmap.ic_ludo_avatar)
                )
                avatarIv?.setOnClickListener {
                    player.u?.let {
                        RoomDataCenter.getInstance().controller.tryShowKickUser(it)
                    }
                }
                nickTv?.text = player.name
                // A ranking shows only when r is above 0; null counts as 0.
                if ((player.r ?: 0) > 0) {
                    shapeIv?.let(::visible)
                    rankingTv?.let {
                        visible(it)
                        it.setTextColor(Color.WHITE)
                        // The ranking string holds a literal "${ranking}" placeholder replaced by
                        // r, so r = 2 puts "2" in its place.
                        it.text = it.context.getString(R.string.ludo_ranking)
                            .replace("\${ranking}", player.r!!.toString())
                    }
                }
            }
            3 -> {
                // 3 keeps the current avatar and name and adds the escape text in red in the
                // ranking view.
                shapeIv?.let(::visible)
                rankingTv?.let {
                    visible(it)
                    it.setTextColor(Color.RED)
                    it.text = it.context.getString(R.string.ludo_escape)
                }
            }
        }
    }

    /**
     * 隐藏指示器和骰子、取消倒计时、清除骰子动画回调、清空骰子列表
     */
    private fun resetAllDice() {
        // All four slots are reset because the previous turn may have been on any of them.
        hidePointer()
        hideCountDown(findViewById<TextView>(R.id.countDownTv0))
        hideCountDown(findViewById<TextView>(R.id.countDownTv1))
        hideCountDown(findViewById<TextView>(R.id.countDownTv2))
        hideCountDown(findViewById<TextView>(R.id.countDownTv3))
        findViewById<ImageView>(R.id.diceBg0)?.let(::gone)
        findViewById<TouchDownSVGAImageView>(R.id.dice0)?.let {
            // Dropping the SVGA callback keeps a roll animation still running from calling its old
            // completion steps on the new turn.
            it.callback = null
            gone(it)
        }
        findViewById<ImageView>(R.id.diceBg1)?.let(::gone)
        findViewById<TouchDownSVGAImageView>(R.id.dice1)?.let {
            it.callback = null
            gone(it)
        }
        findViewById<ImageView>(R.id.diceBg2)?.let(::gone)
        findViewById<TouchDownSVGAImageView>(R.id.dice2)?.let {
            it.callback = null
            gone(it)
        }
        findViewById<ImageView>(R.id.diceBg3)?.let(::gone)
        findViewById<TouchDownSVGAImageView>(R.id.dice3)?.let {
            it.callback = null
            gone(it)
        }
        findViewById<RecyclerView>(R.id.recycler0)?.let {
            (it.adapter as DiceGroupAdapter?)?.apply {
                // Adapter data is cleared in place; an adapter that was never set is skipped by
                // the nullable cast.
                data.clear()
                notifyDataSetChanged()
            }
        }
        findViewById<RecyclerView>(R.id.recycler1)?.let {
            (it.adapter as DiceGroupAdapter?)?.apply {
                data.clear()
                notifyDataSetChanged()
            }
        }
        findViewById<RecyclerView>(R.id.recycler2)?.let {
            (it.adapter as DiceGroupAdapter?)?.apply {
                data.clear()
                notifyDataSetChanged()
            }
        }
        findViewById<RecyclerView>(R.id.recycler3)?.let {
            (it.adapter as DiceGroupAdapter?)?.apply {
                data.clear()
                notifyDataSetChanged()
            }
        }
    }

    private fun showDiceRoll(diceView: SVGAImageView?, completeCallback: () -> Unit) {
        // Returns silently without a view or window, so the completion steps never run in that
        // case.
        if (diceView == null || isAttachedToWindow.not()) return
        // Parsing is asynchronous, so attachment is checked again when it completes.
        SimpleSVGAManage.decodeFromAssets("dice_roll.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                if (this@LudoPlayerView.isAttachedToWindow.not()) return
                diceView.apply {
                    visible(this)
                    // the roll plays once: its end brings the dice list, the countdown and the pieces that can move
                    this.loops = 1
                    this.setVideoItem(videoItem)
                    this.callback = object : SVGACallback {
                        override fun onPause() {}

                        override fun onFinished() {
                            completeCallback()
                        }

                        override fun onRepeat() {}

                        override fun onStep(frame: Int, percentage: Double) {}
                    }
                    startAnimation()
                }
            }

            // On a parse error nothing happens, so the completion steps do not run and the dice
            // list keeps only its partial contents.
            override fun onError() {}
        })
    }

    override fun hideHosting() {
        CoroutinesUtil.launchMain {
            // Runs on Main so it can be called from any thread; removing the background and
            // stopping the robot animation undoes showHosting.
            findViewById<View>(R.id.placeholder)?.setBackgroundResource(0)
            findViewById<SVGAImageView>(R.id.hostingRobotIv)?.stopAnimation()
            findViewById<Group>(R.id.hostingGroup)?.let(::gone)
        }
    }

    override fun showHosting() {
        // The close button stops LudoAI; hiding the panel is left to whoever calls hideHosting
        // afterwards.
        CoroutinesUtil.launchMain {
            findViewById<View>(R.id.placeholder)
                ?.setBackgroundResource(R.drawable.shape_99000000_15dp)
            findViewById<Group>(R.id.hostingGroup)?.let(::visible)
            findViewById<SVGAImageView>(R.id.hostingRobotIv)?.startAnimation()
            findViewById<TouchDownImageView>(R.id.hostingClose)?.setOnClickListener {
                LudoAI.stop()
                behavior(ludoBehaviorTitle, true, "关闭托管", RoomDataCenter.getInstance().roomId)
            }
            // Each call records a page-view behaviour, so repeated calls record repeated views.
            behavior(ludoBehaviorTitle, false, "托管页面", RoomDataCenter.getInstance().roomId)
        }
    }

    private fun setDiceRecycler(
        recycler: RecyclerView?,
        dices: List<Int>?
    ) {
        try {
            if (recycler?.adapter == null) {
                // The first call builds the adapter, a horizontal layout manager and an item
                // decoration with no overrides; later calls only replace data. Both paths hand the
                // adapter a new ArrayList, never p.d itself, and null becomes an empty list.
                recycler?.adapter = DiceGroupAdapter(ArrayList(dices ?: arrayListOf()))
                recycler?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                recycler?.addItemDecoration(object : RecyclerView.ItemDecoration() {})
                ViewUtil.setNoFlash(recycler)
            } else {
                (recycler.adapter as DiceGroupAdapter?)?.resetNewData(ArrayList(dices ?: arrayListOf()))
            }
        } catch (e: Exception) {
            // Any failure is printed and swallowed, leaving the list as it was.
            e.printStackTrace()
        }
    }

    /**
     * Returns true when the perspective was reassigned and all slots were cleared. The index is
     * reduced the same way as the stored value, so index 4 with perspective 0 reports no change.
     */
    fun resetMyPlayerPerspective(index: Int): Boolean {
        if (perspective != index % 4) {
            perspective = index
            return true
        }
        return false
    }

    private fun getPerspectiveIndex(index: Int): Int {
        // Rotates a seat so that the seat equal to perspective lands in slot 0: with perspective
        // 2, seat 2 gives (2 + 6) % 4 = 0 and seat 3 gives 1.
        return (index + 3 * perspective) % 4
    }

    private fun showPointer() {
        try {
            findViewById<ImageView>(R.id.pointerIv)?.clearAnimation()
            findViewById<ImageView>(R.id.pointerIv)?.let(::visible)
            pointerAnimator?.cancel()
            // One pointer view serves every slot; it bounces 10 px down and back, 400 ms each way,
            // until hidePointer cancels it.
            pointerAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.pointerIv), "translationY", 0f, 10f).apply {
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                duration = 400
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hidePointer() {
        // Cancelling before hiding stops an infinite animator from running on a hidden view.
        pointerAnimator?.cancel()
        pointerAnimator = null
        findViewById<ImageView>(R.id.pointerIv)?.clearAnimation()
        findViewById<ImageView>(R.id.pointerIv)?.let(::gone)
    }

    fun playEmoji(bg: ImageView?, gifUrl: String, cards: Array<String>?) {
        if ((cards?.size ?: 0) > 1) return
        // A new emoji on any slot cancels both pending timers of the previous one, whose view then
        // stays as it was.
        emojiJob?.cancel()
        emojiCancelJob?.cancel()
        bg?.let(::clear)
        bg?.visibility = VISIBLE
        // The first card, if any, is the result image shown after the emoji.
        val result = cards?.takeIf { it.isNotEmpty() }?.get(0)
        // Glide.with refuses a destroyed activity, so loading is skipped then, and the view stays
        // visible and empty.
        if (AppUtil.checkActivityDestroy(context).not()) {
            Glide.with(context).asBitmap().load(StringUtil.getImageUrl(gifUrl, ""))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bg?.setImageBitmap(resource)
                        // With a result the emoji shows for 2500 ms, the result for 1500 ms more
                        // and then hides, 4000 ms in all; without one it hides right after 2500
                        // ms.
                        emojiJob = CoroutinesUtil.launchMain {
                            delay(emojiAnimationTime)
                            // 动画结束后展示结果，再延时隐藏
                            result?.let { Loader.load(StringUtil.getImageUrl(it, ""), bg, null) }
                            emojiCancelJob = CoroutinesUtil.launchMain {
                                delay(if (result != null) emojiResultTime else 0L)
                                bg?.let(::clear)
                                bg?.visibility = View.GONE
                            }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    private fun showCountDown(countDownTv: TextView?, needShow: Boolean) {
        countDownTv?.let {
            // Only one countdown runs; starting one on any slot stops the countdown of every other
            // slot.
            countdownJob?.cancel()
            visible(it)
            // The selected state marks the own player's turn, separating it from watching another
            // player's countdown.
            it.isSelected = needShow
            val countdownNum = Ref.IntRef().apply { element = 10 }
            // Counts 10 down to 0 inclusive, one step per second, so about 11 seconds pass before
            // the view is hidden; running out on the own turn starts hosting.
            countdownJob = CoroutinesUtil.launchIO { CountDownJob(countdownNum, needShow, it, this@LudoPlayerView, it).run() }
        }
    }

    fun hideCountDown(countDownTv: TextView?) {
        countDownTv?.let {
            // Cancels the shared job whichever slot view is passed, so hiding any slot stops the
            // running countdown.
            countdownJob?.cancel()
            gone(it)
        }
    }

    private fun tryShowMyMovableChessSelectable(isInMyRound: Boolean) {
        // The controller call runs on an IO coroutine, not on the caller's thread.
        CoroutinesUtil.launchIO {
            RoomDataCenter.getInstance().controller.tryShowMyMovableChessSelectable(isInMyRound)
        }
    }
}
