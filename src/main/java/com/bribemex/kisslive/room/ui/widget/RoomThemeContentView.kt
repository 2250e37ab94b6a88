/*
 * A ConstraintLayout that builds a live room's content screen: it inflates the room content
 * layout, hosts an action bar, and shows either a game seat fragment or a video room view inside
 * the shared layout_room_game frame. initView registers the view with EventBus and with
 * RoomDataObserver as game, theme-content and video listener, and onDetachedFromWindow undoes
 * those registrations. Game and video show/hide callbacks switch that frame between visible and
 * gone, and hiding also rebuilds the constraints of layout_root. For the keyboard, the first call
 * to scrollToKeyBoardHeight installs a listener, which records the keyboard height and then
 * animates the message area up and fades in its background.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope

import cn.dranovel.other.utils.SimpleDensityTools
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.eventbus.EventRoomPkQueue
import com.bribemex.kisslive.nim.chatroom.module.ScoreBoardData
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomThemeContentListener
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.room.video_room.VideoRoomListener
import com.bribemex.kisslive.room.video_room.view.VideoRoomView
import com.bribemex.kisslive.sud.config.RoomGameListener
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.fragment.RoomSudGameSeatFragment
import com.bribemex.kisslive.ui.fragment.RoomSudGameTotalSettlementDialog
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.dialog.RoomMsgInputDialog
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.keyboard.KeyBoardMonitor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil

class RoomThemeContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseConstraintLayout(context, attrs, defStyleAttr),
    RoomThemeContentListener, RoomGameListener, VideoRoomListener {

    /**
     * Created in initView, so setKeyboardHeightListener does nothing if it runs before initView.
     */
    private var keyboardMonitor: KeyBoardMonitor? = null
    /**
     * Keyboard height in pixels. It stays 0 until the first qualifying keyboard show, and this
     * class never resets it, so later animations keep using that first height.
     */
    var mSoftKeyboardHeight = 0

    /**
     * Built lazily by scrollToKeyBoardHeight, then cancelled and cleared in release.
     */
    private var messageShowAnimSet: AnimatorSet? = null
    private var messageHideAnimSet: AnimatorSet? = null

    /**
     * Created on the first onGameShow(true) and reused afterwards; onGameRelease sets it back to
     * null once it has been removed.
     */
    private var roomSudGameSeatFragment: RoomSudGameSeatFragment? = null
    private var roomSudGameTotalSettlementDialog: RoomSudGameTotalSettlementDialog? = null


    /**
     * These flags make repeated show calls return early. Only the matching hide path resets each
     * one, and gameIsShow reports the game flag.
     */
    private var isShowingGameLay: Boolean = false
    private var isShowingVideoLay: Boolean = false

    private fun setKeyboardHeightListener() {
        keyboardMonitor?.setKeyBorderListener(object :
            KeyBoardMonitor.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                // Only the first show counts: once a height is stored, later callbacks are
                // ignored. The height is taken only while RoomMsgInputDialog is found and
                // support-visible, so a keyboard opened by some other input does not set it. The
                // cast throws if the context is not a BaseActivity.
                if (mSoftKeyboardHeight == 0) {
                    val assignableFrom = RoomMsgInputDialog::class.java
                    val findFragment = (context as BaseActivity).findFragment(assignableFrom)
                    if (findFragment != null && findFragment.isSupportVisible()) {
                        mSoftKeyboardHeight = height
                        log("keyboardHeight ${height} mSoftKeyboardHeight $mSoftKeyboardHeight")
                        scrollToKeyBoardHeight(true)
                    }
                }
            }

            // Nothing happens here; the hide animation runs only when
            // scrollToKeyBoardHeight(false) is called.
            override fun keyBoardHide(height: Int) {
            }
        }, true)
    }

    private var roomActionBarView: RoomActionBarView? = null

    /**
     * The activity comes from the controller's weak reference. If that reference or its target is
     * null, nothing is built. The first call clears the container and adds the bar at MATCH_PARENT
     * (-1) for both sizes; any later call only refreshes the existing bar.
     */
    private fun setupActionBarView() {
        val mContext = RoomDataCenter.instance.controller.mContext
        if (mContext != null) {
            val activity = mContext.get()
            if (activity != null) {
                if (roomActionBarView == null) {
                    findViewById<ViewGroup?>(R.id.layout_room_action_bar)?.removeAllViews()
                    roomActionBarView = RoomActionBarView(activity)
                    findViewById<ViewGroup?>(R.id.layout_room_action_bar)?.addView(
                        roomActionBarView,
                        -1,
                        -1
                    )
                } else {
                    roomActionBarView?.refreshLayout()
                }
            }
        }
    }


    private var constraintSetDefault: ConstraintSet? = null
    private var constraintSetWithGameHidden: ConstraintSet? = null

    /**
     * Clones the current constraints of layoutRoot, re-anchors the message layout's top to the
     * seat layout's bottom, and stores the result. That set is applied only while the game frame
     * is visible. Otherwise constraintSetDefault is applied, which does nothing while it is null.
     * Both callers make the frame gone just before calling this.
     */
    private fun updateConstraints(layoutRoot: ConstraintLayout) {

        val constraintSet = ConstraintSet()

        constraintSet.clone(layoutRoot)


        // The old top anchor is cleared first, then re-attached to the seat's bottom edge.
        constraintSet.clear(
            R.id.layout_room_message,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            R.id.layout_room_message,
            ConstraintSet.TOP,
            R.id.layout_room_seat,
            ConstraintSet.BOTTOM
        )

        constraintSetWithGameHidden = constraintSet
        if (findViewById<FrameLayout>(R.id.layout_room_game)?.isVisible() == true) {
            constraintSetWithGameHidden?.applyTo(layoutRoot)
        } else {
            constraintSetDefault?.applyTo(layoutRoot)
        }
    }


    /**
     * The message layout moves between 0 and -mSoftKeyboardHeight while the background alpha moves
     * between 0 and 0.6. Example: with a height of 800, show goes from 0 to -800 and from alpha 0
     * to 0.6 after a 100 ms delay. Hide goes from -800 to 0 and from alpha 0.6 to 0 after 50 ms.
     * Both run for 250 ms. The height is read when the set is built.
     */
    fun getKeyboardAnimator(show: Boolean): AnimatorSet {
        val is_window = -mSoftKeyboardHeight.toFloat()
        val hh_bar = 0f
        val startY: Float = (if (show) hh_bar else is_window)
        val endY: Float = (if (show) is_window else hh_bar)
        val startY2: Float = 0.6f
        val endY2: Float = 0.0f
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    findViewById<View>(R.id.layout_room_message), "translationY", startY, endY
                ), ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.iv_msgbg),
                    "alpha",
                    (if (show) endY2 else startY2),
                    (if (show) startY2 else endY2)
                )
            )
            setDuration(250)
            startDelay = (if (show) 100 else 50).toLong()
        }
    }


    /**
     * Pixels left for the message list: display height minus the top info bar, a 50 dp term
     * divided by 0.7 (150 px gives 214), the game area, 34 dp, the quick reply view and the action
     * bar. In video mode the game area is a fixed 209 dp. Missing views count as 0, and so do
     * views not yet measured.
     */
    override fun getSmallMessageViewHeight(): Int {

        if (VCRVideoModeManage.isVideoModeOpen) {
            return (ScreenUtil.getDisplayHeight()
                    - (findViewById<View>(R.id.layout_room_info_top)?.measuredHeight ?: 0)
                    - (getDpInt(50) / 0.7).toInt()
                    - SimpleDensityTools.dpToPx(209.0f)
                    - getDpInt(34)
                    - (findViewById<View>(R.id.quickReplyView)?.measuredHeight ?: 0)
                    - (findViewById<ConstraintLayout>(R.id.layout_room_action_bar)?.measuredHeight ?: 0))
        } else {
            // Outside video mode the game area is the game frame, as high as the table's panel in it.
            return (ScreenUtil.getDisplayHeight()
                    - (findViewById<View>(R.id.layout_room_info_top)?.measuredHeight ?: 0)
                    - (getDpInt(50) / 0.7).toInt()
                    - (findViewById<View>(R.id.layout_room_game)?.measuredHeight ?: 0)
                    - getDpInt(34)
                    - (findViewById<View>(R.id.quickReplyView)?.measuredHeight ?: 0)
                    - (findViewById<ConstraintLayout>(R.id.layout_room_action_bar)?.measuredHeight ?: 0))
        }
    }

    /**
     * The layout must be inflated before any findViewById call. The isRegistered check prevents
     * EventBus from throwing on a second register.
     */
    override fun initView() {
        View.inflate(context, R.layout.layout_room_content_theme, this);
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()
        if (!EventBus.getDefault().isRegistered(this@RoomThemeContentView)) EventBus.getDefault()
            .register(this@RoomThemeContentView)
        setupActionBarView()

        // The cast throws if this view is not hosted directly in a BaseActivity.
        keyboardMonitor = KeyBoardMonitor((context as BaseActivity))

        RoomDataObserver.instance.registerRoomGameListener((this), true)
        RoomDataObserver.instance.registerRoomThemeContentListenerObserver(
            this, true
        )
        RoomDataObserver.instance.registerVideoRoomListener(
            this, true
        )
    }

    /**
     * EventBus is always unregistered. The observer listeners are kept when RoomDataCenter's
     * roomId is non-blank and differs from AppApplication.currentRoomId; for example, roomId "A"
     * with current "B" returns early. A blank roomId or a matching id unregisters all three
     * listeners.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this@RoomThemeContentView)) {
            EventBus.getDefault().unregister(this@RoomThemeContentView)
        }
        if (!RoomDataCenter.instance.roomId.isNullOrBlank() && RoomDataCenter.instance.roomId != AppApplication.currentRoomId) {
            return
        }
        RoomDataObserver.instance.registerRoomGameListener((this), false)
        RoomDataObserver.instance.registerRoomThemeContentListenerObserver(
            this, false
        )
        RoomDataObserver.instance.registerVideoRoomListener(
            this, false
        )

    }

    /**
     * 三方游戏，连接失败
     */
    override fun onGameFailed() {
        // Does nothing when no seat fragment exists.
        roomSudGameSeatFragment?.gameFailed()
    }

    /**
     * 三方游戏，开始释放本地资源
     */
    override fun onGameRelease() {
        // The fragment is removed only if it is added. With no activity the transaction is
        // skipped, but the field is still cleared. Exceptions from the transaction, such as a
        // commit after the state is saved, are caught and printed. The two entrances are hidden in
        // every case.
        try {
            roomSudGameSeatFragment?.takeIf { it.isAdded }?.let {
                val activity = RoomDataCenter.instance.controller.mContext?.get()
                activity?.supportFragmentManager?.beginTransaction()
                    ?.remove(it)?.commit()
                roomSudGameSeatFragment = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        RoomDataObserver.instance.roomActivityViewListener?.showRoomMessageDialogEntrance(false)
        RoomDataObserver.instance.roomActivityViewListener?.showPlayingGameEntrance(false)
    }

    /**
     * 三方游戏，结算监听
     */
    override fun onGameSettlement(isTotalSettlement: Boolean, roundNo: String, usersData: MutableList<ScoreBoardData>) {
        // A total settlement releases the game through the controller and then shows the summary
        // dialog, whose dismiss listener clears the field. A round settlement only passes the
        // scores to the seat fragment.
        if (isTotalSettlement) {
            //直接释放游戏
            RoomDataCenter.instance.controller.releaseSudGame("onGameSettlement(游戏已经结束)")
            roomSudGameTotalSettlementDialog = RoomSudGameTotalSettlementDialog()
            roomSudGameTotalSettlementDialog?.setOnDismissListener {
                roomSudGameTotalSettlementDialog = null
            }
            roomSudGameTotalSettlementDialog?.let {
                val activity = RoomDataCenter.instance.controller.mContext?.get()
                it.show(activity?.supportFragmentManager, "RoomSudGameTotalSettlementDialog", activity)
            }

        } else {
            roomSudGameSeatFragment?.showSudGameSettlement(roundNo, usersData)
        }
    }

    /**
     * 三方游戏，整个展示隐藏事件。
     * @param from = 触发此事件的地点
     * @param show = 是否展示当前游戏布局
     */
    override fun onGameShow(from: String, show: Boolean) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomThemeContentView : onGameShow --> show = ${show}")
        // Show path: the fragment is shown again if it is already added, otherwise it is added
        // into layout_room_game. getGameState runs 400 ms later on the activity's lifecycle scope
        // and reads the field at that moment, so a release in between turns it into a no-op.
        if (show) {
            if (isShowingGameLay) {
                return
            }
            isShowingGameLay = true
            RoomDataObserver.instance.roomActivityViewListener?.showPlayingGameEntrance(false)
            if (roomSudGameSeatFragment == null) {
                roomSudGameSeatFragment = RoomSudGameSeatFragment()
            }
            try {
                val roomSudGameSeatFragment = this@RoomThemeContentView.roomSudGameSeatFragment
                val mContext = RoomDataCenter.instance.controller.mContext
                val activity = mContext?.get()
                val supportFragmentManager = activity?.supportFragmentManager
                val beginTransaction = supportFragmentManager?.beginTransaction()
                if (roomSudGameSeatFragment != null && roomSudGameSeatFragment.isAdded) {
                    beginTransaction?.show(
                        this@RoomThemeContentView.roomSudGameSeatFragment!!
                    )?.commit()
                } else {
                    beginTransaction?.add(
                        R.id.layout_room_game,
                        this@RoomThemeContentView.roomSudGameSeatFragment!!
                    )?.commit()
                }
                findViewById<FrameLayout>(R.id.layout_room_game)?.let {
                    it.visible()
                }
                activity?.let {
                    CoroutinesUtil.launchMainDelay(it.lifecycleScope, {
                        this@RoomThemeContentView.roomSudGameSeatFragment?.getGameState()
                    }, 400L)
                }
                DebugLog.e("SUSQIQNERNDN", "展示【全屏游戏】-->")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The fragment is only asked to hide its layout; it stays added, so the next show
            // takes the show() branch rather than add().
            DebugLog.e("SUSQIQNERNDN", "隐藏【全屏游戏】-->")
            roomSudGameSeatFragment?.hideGameLay()
            isShowingGameLay = false
            findViewById<FrameLayout>(R.id.layout_room_game)?.let {
                it.gone()
            }
            findViewById<ConstraintLayout>(R.id.layout_root)?.let {
                updateConstraints(it)
            }
        }

    }

    /**
     * 视频房展示/隐藏事件
     */
    override fun onVideoShow(from: String, show: Boolean) {
        DebugLog.e("QKMZOMDUUOXX", "_")
        DebugLog.e("QKMZOMDUUOXX", "RoomThemeContentView : onVideoShow --> show = ${show}")
        try {
            // Show removes every child of the shared game frame, including any view a seat
            // fragment placed there, before adding the video view.
            if (show) {
                if (isShowingVideoLay) {
                    return
                }
                DebugLog.e("QKMZOMDUUOXX", "展示【视频房视图】-->")
                isShowingVideoLay = true
                findViewById<FrameLayout?>(R.id.layout_room_game)?.removeAllViews()
                findViewById<FrameLayout>(R.id.layout_room_game)?.let {
                    it.visible()
                }

                // A new VideoRoomView is created on every show that gets past the guard.
                findViewById<FrameLayout?>(R.id.layout_room_game)?.addView(VideoRoomView(context))
            } else {
                DebugLog.e("QKMZOMDUUOXX", "隐藏【视频房视图】-->")
                isShowingVideoLay = false
                // Hide clears the frame, so the video view is dropped rather than kept.
                findViewById<FrameLayout?>(R.id.layout_room_game)?.removeAllViews()
                findViewById<FrameLayout>(R.id.layout_room_game)?.let {
                    it.gone()
                }
                findViewById<ConstraintLayout>(R.id.layout_root)?.let {
                    updateConstraints(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Notifies every theme-related listener in turn. A null roomInfo turns cover, name and
     * identity into empty strings and svipLevel into 0.
     */
    fun refreshRoomTheme() {
        //通知主题监听，更新任务皮肤
        RoomDataObserver.instance.roomSkinListener.forEach {
            it.onSkinUpdate()
        }
        //通知座位主题监听，更新守护座位等特殊座位图片
        RoomDataObserver.instance.roomThemeSeatListener?.onThemeUpdate()
        //通知房间背景更新
        RoomDataObserver.instance.roomBackgroundListener.forEach {
            it.onRoomBackgroundChange(0)
        }
        //更新顶部布局信息
        RoomDataObserver.instance.roomTopInfoListener.forEach {
            it.updateRoomBasisInfo(
                RoomDataCenter.instance.roomInfo?.roomCover ?: "",
                RoomDataCenter.instance.roomInfo?.roomName ?: "",
                RoomDataCenter.instance.roomInfo?.identityId ?: "",
                RoomDataCenter.instance.roomInfo?.svipLevel ?: 0
            )
        }
        // The quick reply bar takes its replies from the entered room's info.
        findViewById<RoomQuickReplyView>(R.id.quickReplyView)?.initView()

    }

    /**
     * Clearing the animators makes the next scroll rebuild them with the current height. The
     * method then dismisses the total settlement and runs the same removal as onGameRelease.
     */
    override fun release() {
        messageShowAnimSet?.cancel()
        messageShowAnimSet = null
        messageHideAnimSet?.cancel()
        messageHideAnimSet = null
        releaseTotalSettlement()
        onGameRelease()
    }

    /**
     * Only an added dialog is dismissed and cleared; a dialog that is not added stays referenced.
     */
    override fun releaseTotalSettlement() {
        roomSudGameTotalSettlementDialog?.let {
            if (it.isAdded) {
                roomSudGameTotalSettlementDialog?.dismissAllowingStateLoss()
                roomSudGameTotalSettlementDialog?.onDestroy()
                roomSudGameTotalSettlementDialog = null
            }
        }
    }

    /**
     * With no height known yet, this only installs the listener, whose first qualifying show calls
     * back here with true. Otherwise a cached set is cancelled and restarted; a new one is built
     * only when the field is null, because cancel() returns Unit, which is never null.
     */
    fun scrollToKeyBoardHeight(show: Boolean) {
        if (mSoftKeyboardHeight == 0) {
            setKeyboardHeightListener()
            return
        }
        if (show) {
            messageShowAnimSet?.cancel() ?: run {
                messageShowAnimSet = getKeyboardAnimator(true)
            }
            messageShowAnimSet?.start()
        } else {
            messageHideAnimSet?.cancel() ?: run {
                messageHideAnimSet = getKeyboardAnimator(false)
            }
            messageHideAnimSet?.start()
        }
    }

    override fun gameIsShow(): Boolean {
        return isShowingGameLay
    }

    /**
     * Returns the action bar's measured height. If the view is missing, 50 dp is returned; if it
     * is not yet measured (0), 50 dp is returned too.
     */
    override fun getActionBarViewHeight(): Int {
        return if ((findViewById<ConstraintLayout>(R.id.layout_room_action_bar)?.measuredHeight ?: getDpInt(50)) != 0) {
            findViewById<ConstraintLayout>(R.id.layout_room_action_bar)?.measuredHeight ?: getDpInt(50)
        } else {
            getDpInt(50)
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomPkQueue) {
    }

    override fun refreshSeatLay() {
        // Both forwards do nothing while no seat fragment exists.
        roomSudGameSeatFragment?.refreshSeatMap()
    }

    override fun startCountDown() {
        roomSudGameSeatFragment?.startCountDown()
    }
}
