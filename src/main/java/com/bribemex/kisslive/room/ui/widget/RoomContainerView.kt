package com.bribemex.kisslive.room.ui.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomBackgroundListener
import com.bribemex.kisslive.room.observer.RoomContainerListener
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomPKCountDownListener
import com.bribemex.kisslive.room.observer.RoomPKStateListener
import com.bribemex.kisslive.room.observer.RoomTypeChangedListener
import com.bribemex.kisslive.ui.activity.SelectBGMActivity
import com.bribemex.kisslive.ui.view.HornView
import com.bribemex.kisslive.ui.view.RoomGameWheelView
import com.bribemex.kisslive.ui.view.pk.PKMinView
import com.bribemex.kisslive.ui.view.pk.RoomPKP2PView
import com.bribemex.kisslive.ui.view.pk.RoomPKR2RView
import com.bribemex.kisslive.ui.view.reconnection.RoomReconnectionView
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.HornHelper
import com.bribemex.kisslive.util.load

/**
 * The room screen's body inside RoomActivity's room_layout_container: the room content (seats,
 * messages, action bar), the PK, game wheel and music layers, the animation layer, the horn, and
 * the reconnection and mask layers above them. It is the room's container, background, room-type
 * and PK countdown listener.
 */
class RoomContainerView : RoomContainerListener, RoomBackgroundListener, RoomTypeChangedListener, RoomPKCountDownListener, RoomPKStateListener {

    private var activity: FragmentActivity? = null
    private var container: FrameLayout? = null

    private var backgroundView: AppCompatImageView? = null
    private var contentLay: FrameLayout? = null
    private var contentView: RoomThemeContentView? = null
    private var pkLay: FrameLayout? = null
    private var pkView: View? = null
    /** Set while the PK view is made: its first state pass (isPKMin = false) asks for the PK view again. */
    private var makingPkView = false
    private var pkMinView: PKMinView? = null
    private var gameWheelView: RoomGameWheelView? = null
    private var bgmPlayer: BgmPlayer? = null
    private var animView: RoomAnimView? = null
    private var hornView: HornView? = null
    private var interceptClickLayer: View? = null
    private var reconnectionView: RoomReconnectionView? = null
    private var maskView: View? = null
    /** The room whose Play (the hall's entrance) was asked for: once per room, when it is stored and the content built. */
    private var playAskedFor: String? = null

    /**
     * Lays out the room's layers with a mask over them until the room is entered, and registers
     * this view with the room's observers.
     */
    fun setUpPreview(activity: FragmentActivity, rootView: ViewGroup) {
        this.activity = activity
        val container = rootView.findViewById<FrameLayout>(R.id.room_layout_container) ?: return
        this.container = container
        container.removeAllViews()
        backgroundView = AppCompatImageView(activity).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            container.addView(it, MATCH, MATCH)
        }
        contentLay = FrameLayout(activity).also { container.addView(it, MATCH, MATCH) }
        pkLay = FrameLayout(activity).also { container.addView(it, MATCH, MATCH) }
        animView = RoomAnimView(activity).also { container.addView(it, MATCH, MATCH) }
        hornView = HornView(activity).also { container.addView(it, MATCH, ViewGroup.LayoutParams.WRAP_CONTENT) }
        interceptClickLayer = View(activity).also {
            it.isClickable = true
            it.visibility = View.GONE
            container.addView(it, MATCH, MATCH)
        }
        maskView = View(activity).also {
            it.isClickable = true
            it.setBackgroundResource(R.color.black)
            container.addView(it, MATCH, MATCH)
        }
        RoomDataObserver.getInstance().registerRoomContainerListenerObserver(this, true)
        RoomDataObserver.getInstance().registerRoomBackgroundUrlObserver(this, true)
        RoomDataObserver.getInstance().registerRoomTypeChangedListener(this, true)
        RoomDataObserver.getInstance().registerRoomPKCountDownListenerObserver(this, true)
        RoomDataObserver.getInstance().registerRoomPKStateListenerObserver(this, true)
    }

    /**
     * Shows the room content for the room's theme: made on the first call, refreshed after. The first call once the
     * room is stored (the content made before or on it) asks whether Play shows.
     */
    @JvmOverloads
    fun setupContentView(from: String, enteredRoom: Boolean = false) {
        DebugLog.e("SUSQIQNERNDN", "RoomContainerView.setupContentView --> from = $from , enteredRoom = $enteredRoom")
        val activity = activity ?: return
        val content = contentView
        if (content == null) {
            contentView = RoomThemeContentView(activity).also { contentLay?.addView(it, MATCH, MATCH) }
        } else {
            content.refreshRoomTheme()
        }
        RoomDataCenter.getInstance().roomId?.takeIf { it != playAskedFor }?.let {
            playAskedFor = it
            RoomDataCenter.getInstance().controller.getPlayingGameEntrance()
        }
    }

    fun getView(): HornHelper.IHorn? = hornView

    fun releaseViewData() {
        RoomDataObserver.getInstance().registerRoomContainerListenerObserver(this, false)
        RoomDataObserver.getInstance().registerRoomBackgroundUrlObserver(this, false)
        RoomDataObserver.getInstance().registerRoomTypeChangedListener(this, false)
        RoomDataObserver.getInstance().registerRoomPKCountDownListenerObserver(this, false)
        RoomDataObserver.getInstance().registerRoomPKStateListenerObserver(this, false)
        container?.removeAllViews()
        container = null
        backgroundView = null
        contentLay = null
        contentView = null
        pkLay = null
        pkView = null
        pkMinView = null
        gameWheelView = null
        bgmPlayer = null
        // it leaves the room's animation observers, or it would go on taking the next room's rains and streamers
        animView?.release()
        animView = null
        hornView = null
        interceptClickLayer = null
        reconnectionView = null
        maskView = null
        activity = null
    }

    override fun setBGM(isOpen: Boolean, needReport: Boolean) {
        if (isOpen) showBgm() else closeBgm()
    }

    override fun showBgm() {
        val activity = activity ?: return
        val player = bgmPlayer ?: BgmPlayer(activity).also {
            bgmPlayer = it
            container?.addView(it, container!!.indexOfChild(animView), FrameLayout.LayoutParams(MATCH, ViewGroup.LayoutParams.WRAP_CONTENT))
            // the buttons RoomBGMPop gives its player: the song list, and close (which stops the music)
            it.setListBtn { Navigator.startActivity(activity, SelectBGMActivity::class.java) }
                .setCloseBtn { ChatRoomBGMPlayer.getPlayer(activity).stopSong() }
        }
        // each song played (or paused) comes here: the player shows that song
        player.setPlayInfo(ChatRoomBGMPlayer.getPlayer(activity).recentSongsEntity, false)
        player.visibility = View.VISIBLE
    }

    override fun closeBgm() {
        RoomAgoraController.getInstance().stopBGM()
        bgmPlayer?.let {
            it.release()
            container?.removeView(it)
        }
        bgmPlayer = null
    }

    /**
     * Shows the PK of the room (room-to-room or inside the room), or hides it.
     */
    override fun showPKView(isTopUser: Boolean) {
        val activity = activity ?: return
        val pkState = RoomDataCenter.getInstance().pkState
        if (!isTopUser || pkState == null) {
            pkView?.let { pkLay?.removeView(it) }
            pkView = null
            return
        }
        if (pkView == null && !makingPkView) {
            makingPkView = true
            val view = if (pkState.pkType == Constants.PKTypeEnum.R2RPK) RoomPKR2RView(activity) else RoomPKP2PView(activity)
            makingPkView = false
            pkView = view
            // a room-vs-room PK's panel stands under the room's header (the two-row top bar below the status bar), a team
            // PK's under the seats and above the room's bottom bar, so the header, the seats and the bar stay uncovered
            val under = if (view is RoomPKR2RView) R.id.layout_room_info_top else R.id.layout_room_seat
            val top = contentView?.findViewById<View>(under)?.bottom ?: 0
            val bar = contentView?.findViewById<View>(R.id.layout_room_action_bar)
            val bottom = if (view is RoomPKP2PView && bar != null && bar.height > 0) contentView!!.height - bar.top else 0
            pkLay?.addView(view, FrameLayout.LayoutParams(MATCH, ViewGroup.LayoutParams.WRAP_CONTENT).also { it.topMargin = top; it.bottomMargin = bottom })
        }
    }

    override fun showPKMin(isFlowRain: Boolean) {
        val activity = activity ?: return
        if (isFlowRain) {
            if (pkMinView == null) {
                pkMinView = PKMinView(activity).also { pkLay?.addView(it, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
            }
            pkMinView?.pkStateChange()
        } else {
            pkMinView?.let { pkLay?.removeView(it) }
            pkMinView = null
        }
    }

    override fun showInterceptClickLayer() {
        interceptClickLayer?.visibility = View.VISIBLE
    }

    override fun hideInterceptClickLayer() {
        interceptClickLayer?.visibility = View.GONE
    }

    override fun hideMaskView() {
        maskView?.visibility = View.GONE
    }

    override fun ensureGameWheel() {
        val activity = activity ?: return
        if (gameWheelView == null) {
            gameWheelView = RoomGameWheelView(activity).also {
                container?.addView(it, container!!.indexOfChild(animView), FrameLayout.LayoutParams(MATCH, MATCH))
            }
        }
    }

    override fun isGameWheelReady(): Boolean = gameWheelView != null

    override fun showReconnectionLayout(tip: String) {
        val activity = activity ?: return
        if (reconnectionView == null) {
            reconnectionView = RoomReconnectionView(activity).also {
                it.behaviorName = tip
                container?.addView(it, MATCH, MATCH)
            }
        }
    }

    override fun hideReconnectionLayout() {
        val view = reconnectionView ?: return
        reconnectionView = null
        view.releaseReconnection()
        container?.removeView(view)
    }

    /**
     * Shows the room's own wallpaper, or the theme's background when the room has none.
     */
    override fun onRoomBackgroundChange(number: Int) {
        val data = RoomDataCenter.getInstance()
        backgroundView?.load(data.roomBackgroundUrl?.takeIf { it.isNotBlank() } ?: data.roomThemeBackgroundUrl)
    }

    override fun onRoomTypeChanged() {
        contentView?.refreshRoomTheme()
    }

    override fun showPkCountDown() {
        showPKView(true)
    }

    /**
     * An in-room team PK shows as soon as its state comes with the room's queue (a room-vs-room PK
     * waits for its countdown). Posted: the PK view registers for these changes while they go out.
     */
    override fun onPKStateChange(isSeat: Boolean) {
        if (RoomDataCenter.getInstance().pkState?.pkType == Constants.PKTypeEnum.P2PPK) container?.post { showPKView(true) }
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
