/*
 * Shows and controls background music for a room as a card: it inflates its own layout, listens on
 * EventBus for play, pause and restart events, and mirrors the ChatRoomBGMPlayer's song, play
 * state, mode and position. setPlayInfo is the main path: it can start a song, then fills in the
 * cover, name and author and wires every button. setPlayBtn reads playState to pick the icon and
 * click action, and starts a one-second loop (startProgress then setProgress) that refreshes the
 * times and seek bar. The runnable field is shared by that loop, the seek bar listener, the play
 * button and release, and setting it to null ends the loop. release runs on detach, unregisters
 * from EventBus and drops the player reference.
 */
package com.bribemex.kisslive.room.ui.widget

import com.bribemex.kisslive.util.toast
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.db.entity.RecentSongsEntity
import com.bribemex.kisslive.engine.SpUserEngine
import com.bribemex.kisslive.eventbus.EventPauseBGM
import com.bribemex.kisslive.eventbus.EventPlayBGM
import com.bribemex.kisslive.eventbus.EventReStartBGM
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.SelectBGMActivity
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.RoomBgmVolumePop
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.DateUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * JvmOverloads generates the Java constructor overloads, so the view can be created from an XML
 * layout with only a Context and an AttributeSet.
 */
class BgmPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * The pending progress tick. Null means no loop is running.
     */
    private var runnable: Runnable? = null
    /**
     * Set to null by release and never assigned again, so after that every player?. call in this
     * class does nothing.
     */
    private var player: ChatRoomBGMPlayer? = null
    /**
     * The rotation on the cover or on the film view, whichever setImage used, kept so
     * clearRotateAnimator can cancel it.
     */
    var bgmImageRotateAnimation: Animation? = null
    private var currentPlayMode = 0 //1 列表循环 2 随机播放 3 单曲循环

    init {
        // The check stops the same instance from being registered twice.
        if (!EventBus.getDefault()
                .isRegistered(this)
        ) EventBus.getDefault().register(this)
        // Passing this as the root attaches the layout's views to the card, so the findViewById
        // calls below can find them.
        inflate(
            context,
            R.layout.pop_room_bgm,
            this
        )
        this.setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        player = ChatRoomBGMPlayer.getPlayer(context)
    }

    /**
     * Called from onFinishInflate. It shows the player's current song without starting it, and a
     * null song makes setPlayInfo return with nothing changed.
     */
    fun initView() {
        player?.let {
            setPlayInfo(player?.recentSongsEntity, false)
        }
    }

    fun play(recentSongsEntity: RecentSongsEntity) {
        player?.playSong(recentSongsEntity)
    }

    /**
     * Stops the song and blanks the display. setImage(null) hides the cover, and "" shows an empty
     * name rather than the unknown text, which is used only for null.
     */
    fun releasePlayer() {
        player?.stopSong()
        clearRotateAnimator()
        setImage(null)
        setName("")
        setAuthor("")
        setPlayBtn()
    }

    /**
     * A null or blank url hides the cover. While music is playing, a fresh rotation goes on the
     * cover if it is visible and otherwise on the film view. If the controller's context is gone,
     * the method returns before any rotation starts.
     */
    fun setImage(url: String?) {
        if (url.isNullOrBlank())
            findViewById<ShapeableImageView>(R.id.bgmImage)?.gone()
        else {
            findViewById<ShapeableImageView>(R.id.bgmImage).load(url)
            findViewById<ShapeableImageView>(R.id.bgmImage)?.visible()
        }
        if (ChatRoomBGMPlayer.isPlaying()) {
            val activity = RoomDataCenter.getInstance().controller.mContext?.get()
            activity ?: return
            bgmImageRotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.bgm_rotate)
            if (findViewById<ShapeableImageView>(R.id.bgmImage)?.isVisible() == true) {
                findViewById<ShapeableImageView>(R.id.bgmImage)
                    ?.startAnimation(bgmImageRotateAnimation)
            } else
                findViewById<AppCompatImageView>(R.id.bgmFilm)
                    ?.startAnimation(bgmImageRotateAnimation)
        }
    }

    /**
     * Only null falls back to the unknown string, and an empty name is shown as it is.
     */
    fun setName(name: String?) {
        findViewById<AppCompatTextView>(R.id.bgmName)?.text =
            name ?: context.resources.getString(R.string.unknown)
    }

    fun setAuthor(author: String?) {
        findViewById<AppCompatTextView>(R.id.bgmAuthor)?.text =
            author ?: context.resources.getString(R.string.unknown)
    }

    fun setCurrentDuration(duration: String?) {
        findViewById<AppCompatTextView>(R.id.bgmCurrentDuration)?.text = duration ?: ""
    }

    fun setTotalDuration(duration: String?) {
        findViewById<AppCompatTextView>(R.id.bgmTotalDuration)?.text = duration ?: ""
    }

    /**
     * The button is hidden when the activity is destroyed or when the host is SelectBGMActivity.
     * Otherwise a click invokes the callback. It returns this so calls can be chained.
     */
    fun setListBtn(click: (() -> Any)?): BgmPlayer {
        findViewById<TouchDownImageView>(R.id.bgmList)?.let {
            if (AppUtil.checkActivityDestroy(it.context) || it.context is SelectBGMActivity) it.gone()
            else {
                it.setOnClickListener {
                    click?.invoke()
                }
                it.visible()
            }
        }
        return this
    }

    /**
     * The click goes on the inner bgmCloseViewClick area, while visibility is set on the
     * bgmCloseView container. It is hidden under the same two conditions as setListBtn.
     */
    fun setCloseBtn(click: () -> Unit): BgmPlayer {
        if (AppUtil.checkActivityDestroy(context)) {
            findViewById<ConstraintLayout>(R.id.bgmCloseView)?.gone()
        } else if (context is SelectBGMActivity) findViewById<ConstraintLayout>(R.id.bgmCloseView)?.gone()
        else {
            findViewById<View>(R.id.bgmCloseViewClick)?.setOnClickListener {
                click.invoke()
            }
            findViewById<ConstraintLayout>(R.id.bgmCloseView)?.visible()
        }
        return this
    }

    fun setLastBtn() {
        findViewById<TouchDownImageView>(R.id.bgmLast)?.setOnClickListener {
            player?.playLast()
        }
    }

    fun setNextBtn() {
        findViewById<TouchDownImageView>(R.id.bgmNext)?.setOnClickListener {
            player?.next()
        }
    }

    /**
     * Reads the saved mode from the "playQueueMode" preference, default 1. An unknown value shows
     * the single-cycle icon, but the next click moves it to 1, because changePlayMode maps any
     * unknown value to 1.
     */
    fun setModeBtn() {
        findViewById<TouchDownImageView>(R.id.bgmPlayMode)?.let {
            currentPlayMode =
                SpUserEngine.getInstance(it.context).getIntPreference("playQueueMode", 1)
            when (currentPlayMode) {
                //1 列表循环 2 随机播放 3 单曲循环 默认1
                1 -> {
                    it.setImageResource(R.mipmap.ic_room_bgm_loop)
                }
                2 -> {
                    it.setImageResource(R.mipmap.ic_room_bgm_shuffle_playback)
                }
                3 -> {
                    it.setImageResource(R.mipmap.ic_room_bgm_single_cycle)
                }
                else -> {
                    it.setImageResource(R.mipmap.ic_room_bgm_single_cycle)
                }
            }

            it.setOnClickListener {
                changePlayMode()
            }
        }
    }

    /**
     * Cycles 1 to 2 to 3 and back to 1, updating the icon and showing a toast each time. For
     * example, stored mode 2 becomes 3 (single cycle) on a click.
     */
    private fun changePlayMode() {
        when (currentPlayMode) {
            //1 列表循环 2 随机播放 3 单曲循环
            1 -> {
                currentPlayMode = 2
                findViewById<TouchDownImageView>(R.id.bgmPlayMode)?.setImageResource(R.mipmap.ic_room_bgm_shuffle_playback)
                (resources.getString(R.string.random_play)).toast()
            }
            2 -> {
                currentPlayMode = 3
                findViewById<TouchDownImageView>(R.id.bgmPlayMode)?.setImageResource(R.mipmap.ic_room_bgm_single_cycle)
                (resources.getString(R.string.single_cycle)).toast()
            }
            3 -> {
                currentPlayMode = 1
                findViewById<TouchDownImageView>(R.id.bgmPlayMode)?.setImageResource(R.mipmap.ic_room_bgm_loop)
                (resources.getString(R.string.list_loop)).toast()
            }
            else -> {
                currentPlayMode = 1
                findViewById<TouchDownImageView>(R.id.bgmPlayMode)?.setImageResource(R.mipmap.ic_room_bgm_loop)
                (resources.getString(R.string.list_loop)).toast()
            }
        }
        // Fetches the player through getPlayer instead of the field, so the mode is still passed
        // on after release has cleared the field.
        ChatRoomBGMPlayer.getPlayer(context).setPlayMode(context, currentPlayMode)
    }

    /**
     * Opens the volume popup anchored on the button. When isAr is true, the gravity value and the
     * horizontal offset change, and the offset becomes -10dp instead of 10dp.
     */
    fun setVolumeBtn() {
        try {
            findViewById<TouchDownImageView>(R.id.bgmVolume)?.setOnClickListener {
                // The activity in front when the button is touched, not when it was set up.
                val activity = ActivityCollector.getCurrentActivity() ?: return@setOnClickListener
                if (AppUtil.checkActivityDestroy(activity)) {
                    return@setOnClickListener
                }
                RoomBgmVolumePop(activity).showBashOfAnchor(
                    findViewById<TouchDownImageView>(R.id.bgmVolume),
                    CommonPopupWindow.LayoutGravity(
                        if (AppUtil.isAr()) 513
                        else 516
                    ), (if (AppUtil.isAr()) -1 else 1) * 10.dpInt, 0
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Position and duration default to 0 when there is no player. The listener is installed again
     * on every tick. For example, position 60 of duration 180 sets max to 180 and progress to 60.
     */
    private fun setProgress() {
        val currentPosition = player?.songCurrentPosition ?: 0
        val duration = player?.totalDuration ?: 0
        setTotalDuration(DateUtil.getBGMTime(duration))
        setCurrentDuration(DateUtil.getBGMTime(currentPosition))
        findViewById<SeekBar>(R.id.bgmProgress)?.let { bar ->
            bar.max = duration
            bar.progress = currentPosition
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Stops the loop while the user drags, so ticks don't overwrite the thumb
                // position.
                override fun onStartTrackingTouch(p0: SeekBar?) {
                    bar.findViewById<SeekBar>(R.id.bgmProgress)?.removeCallbacks(runnable)
                    runnable = null
                }

                override fun onProgressChanged(
                    p0: SeekBar?, p1: Int, p2: Boolean
                ) {
                }

                // It seeks only below the duration. For example, with duration 200, a drag
                // released at 200 causes no seek, and the loop restarts either way.
                override fun onStopTrackingTouch(p0: SeekBar?) {
                    val progress = p0?.progress ?: duration
                    if (progress < duration) {
                        bar.progress = progress
                        setCurrentDuration(DateUtil.getBGMTime(bar.progress))
                        player?.playSongPosition(bar.progress)
                    }
                    startProgress()
                }
            })
        }
    }

    /**
     * Widens the seek bar's touch area. Touches within 200 px above or below its hit rect are
     * turned into a copy whose x is made relative to the bar and clamped to its width. For
     * example, with left 40 and width 300, a touch at 20 gives 0 and a touch at 400 gives 300.
     */
    fun setProgressLayout() {
        findViewById<ConstraintLayout>(R.id.bgmProgressLayout)?.setOnTouchListener { _, event ->
            val rect = Rect()
            findViewById<SeekBar>(R.id.bgmProgress)?.getHitRect(rect)
            // Touches near the seek bar are forwarded to it, clamped to its bounds
            if (event!!.y in (rect.top - 200).toFloat()..(rect.bottom + 200).toFloat()) {
                val x = event.x - rect.left
                // The forwarded y is fixed at the bar's vertical centre, so vertical offset within
                // the band doesn't affect the drag.
                val y = (rect.top + rect.height() / 2).toFloat()
                val fixedX = when {
                    x < 0 -> 0f
                    x > rect.width() -> rect.width().toFloat()
                    else -> x
                }
                val fixedEvent = MotionEvent.obtain(
                    event.downTime, event.eventTime, event.action, fixedX, y, event.metaState
                )

                // Returning the seek bar's result lets the layout consume the event whenever the
                // bar does.
                return@setOnTouchListener findViewById<SeekBar>(R.id.bgmProgress).onTouchEvent(
                    fixedEvent
                )
            } else return@setOnTouchListener false
        }
    }

    /**
     * A null entity returns with nothing changed. Playback is requested before the cover is set,
     * because setImage starts rotation only when isPlaying reports true.
     */
    fun setPlayInfo(entity: RecentSongsEntity?, isPlay: Boolean) {
        entity ?: return
        if (isPlay) play(entity)
        setImage(
            entity.albumImage
        )
        setName(entity.name)
        setAuthor(
            entity.singer
        )
        setPlayBtn()
        setLastBtn()
        setNextBtn()
        setModeBtn()
        setVolumeBtn()
        setProgressLayout()
    }

    /**
     * A playState of 1 is treated as playing: it shows the pause icon and starts the loop. A click
     * then pauses, stops the loop and rotation, and calls itself again to redraw for the new
     * state. Any other state shows the play icon, and a click resumes, restarts the loop and
     * rotation, and redraws. Each call replaces the click listener.
     */
    fun setPlayBtn() {
        findViewById<TouchDownImageView>(R.id.bgmPlay)?.let {
            if (player?.playState == 1) {
                it.setImageResource(R.mipmap.ic_room_bgm_pause)
                startProgress()
                it.setOnClickListener {
                    player?.pauseOrRestartSong()
                    findViewById<SeekBar>(R.id.bgmProgress)?.removeCallbacks(runnable)
                    runnable = null
                    clearRotateAnimator()
                    setPlayBtn()
                }
            } else {
                it.setImageResource(R.mipmap.ic_room_bgm_play)
                it.setOnClickListener {
                    player?.pauseOrRestartSong()
                    startProgress()
                    setImage(
                        ChatRoomBGMPlayer.getPlayer(it.context)?.recentSongsEntity?.albumImage ?: ""
                    )
                    setPlayBtn()
                }
            }
        }
    }

    /**
     * The first tick runs after 1000 ms. setProgress errors are swallowed so that one failed
     * refresh doesn't end the loop.
     */
    private fun startProgress() {
        // A tick still pending from an earlier start is dropped, so only one loop runs.
        findViewById<SeekBar>(R.id.bgmProgress)?.removeCallbacks(runnable)
        runnable = Runnable {
            try {
                setProgress()
            } catch (ignored: Exception) {
            }
            findViewById<SeekBar>(R.id.bgmProgress)?.apply {
                // The current field is posted again, so the loop stops once pause, a seek touch or
                // release has set it to null.
                runnable?.let { task -> postDelayed(task, 1000) }
            }
        }
        findViewById<SeekBar>(R.id.bgmProgress)?.postDelayed(runnable, 1000)
    }

    /**
     * Both views are cleared because setImage may have put the rotation on either one.
     */
    fun clearRotateAnimator() {
        findViewById<ShapeableImageView>(R.id.bgmImage)?.clearAnimation()
        findViewById<AppCompatImageView>(R.id.bgmFilm)?.clearAnimation()
        bgmImageRotateAnimation?.cancel()
        bgmImageRotateAnimation = null
    }

    fun getPlayBtn() = findViewById<TouchDownImageView>(R.id.bgmPlay)

    /**
     * Detaching unregisters the view and stops the loop but does not stop the song, since only
     * releasePlayer calls stopSong.
     */
    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    /**
     * The init block has already inflated the layout, so initView can find its views here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    fun release() {
        if (EventBus.getDefault()
                .isRegistered(this)
        ) EventBus.getDefault().unregister(this)
        clearRotateAnimator()
        player = null
        findViewById<SeekBar>(R.id.bgmProgress)?.removeCallbacks(runnable)
        runnable = null
    }

    @Subscribe
    fun onEventMainThread(bgm: EventPlayBGM) {
        setPlayInfo(bgm.audioFile, true)
    }

    @Subscribe
    fun onEventMainThread(bgm: EventPauseBGM?) {
        // setPlayBtn is posted to the button's message queue, so it runs after the current work,
        // while the rotation is cleared at once.
        findViewById<TouchDownImageView>(R.id.bgmPlay)?.post {
            setPlayBtn()
        }
        clearRotateAnimator()
    }

    @Subscribe
    fun onEventMainThread(bgm: EventReStartBGM?) {
        // The button is redrawn later through post, and setImage restarts the rotation now using
        // the current album image. An empty image hides the cover and rotates the film view.
        findViewById<TouchDownImageView>(R.id.bgmPlay)?.post {
            setPlayBtn()
        }
        setImage(
            ChatRoomBGMPlayer.getPlayer(context).recentSongsEntity?.albumImage ?: ""
        )
    }
}
