/*
 * Drives the in-room ludo panel. initView stores the fragment as the shared ludo view and
 * registers it on the EventBus. Dice and piece events are forwarded to the injected PresenterLudo,
 * and ILudo callbacks update the chessboard, player view, loading spinner and buttons. The joined
 * and isCreator flags, set by onOwnStateChanged, combine with the shared ludoState to choose
 * between the join button, the start/invite group or neither. onDestroy undoes the registrations
 * and resets LudoAI and the board's piece grid.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle

import cn.dranovel.other.utils.SimpleFastDoubleClick

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventChessClick
import com.bribemex.kisslive.eventbus.EventRollDice
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.Chess
import com.bribemex.kisslive.model.LudoPlayer
import com.bribemex.kisslive.model.LudoPoint
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterLudo
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.view.ILudo
import com.bribemex.kisslive.ui.view.LudoChessboardViewGroup
import com.bribemex.kisslive.ui.view.LudoPlayerView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.LudoAI
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.ludoBehaviorState
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.visible

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.fragment_ludo)
class LudoFragment : DaggerBaseFragment(), ILudo {

    /**
     * Filled by Dagger field injection. Every use is null-safe, so actions are silently dropped
     * while it is unset.
     */
    @Inject
    @JvmField
    var presenter: PresenterLudo? = null

    /**
     * Both flags start false and change only in onOwnStateChanged. refreshButton and refreshAction
     * read them.
     */
    var joined: Boolean = false
    var isCreator: Boolean = false

    /**
     * Also clears the pending auto-join room id, so a later showJoin will not click join by
     * itself.
     */
    private fun hideButton() {
        view!!.findViewById<Group>(R.id.startGroup)?.let {
            gone(it)
        }
        view!!.findViewById<TouchDownTextView>(R.id.joinTv)?.let {
            gone(it)
        }
        CommonInfoProvider.waitingForJoinLudoRoomId = null
    }

    /**
     * The action group is visible only to players who have joined.
     */
    private fun refreshAction() {
        if (joined) {
            view!!.findViewById<Group>(R.id.actionGroup)?.let {
                visible(it)
            }
        } else {
            view!!.findViewById<Group>(R.id.actionGroup)?.let {
                gone(it)
            }
        }
    }

    /**
     * Locks on the fragment so refreshes from initView and the ILudo callbacks do not interleave.
     * For ludoState "1", outsiders see join, the joined creator sees start/invite, and other
     * joined players see neither. "2" and "3" hide both. Any other value, including a null ludo,
     * leaves the buttons unchanged.
     */
    @Synchronized
    private fun refreshButton() {
        when(RoomDataCenter.instance.ludo?.ludoState) {
            "1" -> {
                if (joined) {
                    if (isCreator) {
                        showStart()
                    } else {
                        hideButton()
                    }
                } else {
                    showJoin()
                }
            }
            "2" -> {
                hideButton()
            }
            "3" -> {
                hideButton()
            }
        }
    }

    private fun showJoin() {
        view!!.findViewById<Group>(R.id.startGroup)?.let {
            gone(it)
        }
        view!!.findViewById<TouchDownTextView>(R.id.joinTv)?.let {
            visible(it)
        }
        // The listener is set again on every showJoin call, replacing the previous one. The
        // fast-click check drops repeated taps.
        view!!.findViewById<TouchDownTextView>(R.id.joinTv)?.setOnClickListener {
            if (TouchUtil.isFastClick()) return@setOnClickListener
            presenter?.join()
            behavior(
                ludoBehaviorTitle,
                true,
                "加入游戏",
                RoomDataCenter.instance.roomId
            )
        }
        // A join requested earlier for this room is carried out as soon as the button appears. The
        // request is then cleared so it fires once. performClick runs the listener above,
        // including its fast-click check.
        if (CommonInfoProvider.waitingForJoinLudoRoomId == RoomDataCenter.instance.roomId) {
            view!!.findViewById<TouchDownTextView>(R.id.joinTv)?.performClick()
            CommonInfoProvider.waitingForJoinLudoRoomId = null
        }
    }

    private fun showStart() {
        view!!.findViewById<Group>(R.id.startGroup)?.let {
            visible(it)
        }
        view!!.findViewById<TouchDownTextView>(R.id.joinTv)?.let {
            gone(it)
        }
        // Start and invite listeners are rebound each time the start group is shown. Only start
        // has the fast-click guard.
        view!!.findViewById<TouchDownTextView>(R.id.startTv)?.setOnClickListener {
            if (TouchUtil.isFastClick()) return@setOnClickListener
            presenter?.start()
        }
        view!!.findViewById<TouchDownTextView>(R.id.inviteTv)?.setOnClickListener {
            RoomDataCenter.instance.controller.showLudoInvite()
            behavior(
                ludoBehaviorTitle,
                true,
                "邀请好友",
                RoomDataCenter.instance.roomId
            )
        }
    }

    override fun initView(view: View?) {
        // Stores this fragment as the view on the shared ludo state. onDestroy sets it back to
        // null.
        RoomDataCenter.instance.ludo?.ludoView = this
        // The check avoids a second register call if initView runs again, because EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Buttons reflect the current ludoState immediately, using whatever joined and isCreator
        // hold at this point, which is false unless onOwnStateChanged already ran.
        refreshButton()

        this.view!!.findViewById<TouchDownTextView>(R.id.rankingTv)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            RoomDataCenter.instance.controller.showLudoRanking()
        }
        this.view!!.findViewById<TouchDownTextView>(R.id.ruleTv)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            RoomDataCenter.instance.controller.showLudoRule()
        }
        this.view!!.findViewById<TouchDownImageView>(R.id.messageIv)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            RoomDataCenter.instance.controller.showInput(true)
            behavior(
                ludoBehaviorTitle,
                true,
                "快捷消息按钮",
                ludoBehaviorState,
                RoomDataCenter.instance.roomId
            )
        }
        this.view!!.findViewById<TouchDownImageView>(R.id.emojiIv)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            RoomDataCenter.instance.controller.showRoomEmojiDialog(true,"ludo")
            behavior(
                ludoBehaviorTitle,
                true,
                "表情按钮",
                ludoBehaviorState,
                RoomDataCenter.instance.roomId
            )
        }
    }

    /**
     * Cleanup clears the shared view reference before unregistering, then resets the AI helper and
     * empties the shared piece grid so a new game starts without stale pieces.
     */
    override fun onDestroy() {
        super.onDestroy()
        RoomDataCenter.instance.ludo?.ludoView = null
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)

        LudoAI.reset()

        RoomDataCenter.instance.ludo?.gridChess?.clear()
    }

    /**
     * No thread mode is given, so this runs on the posting thread. The fast-click guard drops
     * rapid repeated roll requests.
     */
    @Subscribe
    fun onEvent(event: EventRollDice) {
        if (TouchUtil.isFastClick()) return
        presenter?.roll()
    }

    /**
     * Runs on the main thread and passes the piece id, dice value and tap coordinates to the
     * presenter unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventChessClick) {
        presenter?.chessMove(event.chessId, event.dice, event.x, event.y)
    }

    /**
     * Needs the controller's context, and the spinner is not shown if that context is gone. A new
     * animated WebP drawable is built from the loading.webp asset on each call.
     */
    override fun showLoading() {
        val context = RoomDataCenter.instance.controller.mContext?.get() ?: return
        val loader = AssetStreamLoader(context, "loading.webp")
        val drawable = WebPDrawable(loader)
        view!!.findViewById<AppCompatImageView>(R.id.loadingView)?.let {
            it.setImageDrawable(drawable)
        }
        view!!.findViewById<AppCompatImageView>(R.id.loadingView)?.let {
            visible(it)
        }
    }

    /**
     * The image is cleared before the view is hidden.
     */
    override fun hideLoading() {
        view!!.findViewById<AppCompatImageView>(R.id.loadingView)?.let {
            clear(it)
        }
        view!!.findViewById<AppCompatImageView>(R.id.loadingView)?.let {
            gone(it)
        }
    }

    /**
     * Returns 0 when the chessboard view is not in the layout.
     */
    override fun getMyPerspective(): Int {
        return view!!.findViewById<LudoChessboardViewGroup>(R.id.chessboard)?.myPerspective ?: 0
    }

    override fun lifecycle(): Lifecycle {
        return lifecycle
    }

    override fun onStateChanged() {
        refreshButton()
    }

    /**
     * A null creator value is treated as not being the creator.
     */
    override fun onOwnStateChanged(joined: Boolean, creator: Boolean?) {
        this.joined = joined
        this.isCreator = creator ?: false
        refreshButton()
        refreshAction()
    }

    override fun onPlayerChanged(player: LudoPlayer) {
        view!!.findViewById<LudoPlayerView>(R.id.playerView)?.onPlayerChanged(player)
    }

    override fun showHosting() {
        view!!.findViewById<LudoPlayerView>(R.id.playerView)?.showHosting()
    }

    override fun hideHosting() {
        view!!.findViewById<LudoPlayerView>(R.id.playerView)?.hideHosting()
    }

    override fun onPointPlayerChanged(p: LudoPoint?) {
        view!!.findViewById<LudoPlayerView>(R.id.playerView)?.onPointPlayerChanged(p)
    }

    /**
     * Returns false without touching the views when the board already uses this perspective.
     * Otherwise both the chessboard and the player view are asked to switch. The shared ludo data
     * is refreshed if either changed: for example, a changed board and an unchanged player view
     * return true and trigger one refresh.
     */
    override fun resetMyPerspective(game: Int): Boolean {
        if (view!!.findViewById<LudoChessboardViewGroup>(R.id.chessboard)?.myPerspective == game) return false
        val normal = view!!.findViewById<LudoChessboardViewGroup>(R.id.chessboard)?.resetMyPerspective(game) ?: false
        val play = view!!.findViewById<LudoPlayerView>(R.id.playerView)?.resetMyPlayerPerspective(game) ?: false

        if (normal || play) {
            RoomDataCenter.instance.ludo?.refreshData()
        }

        return normal || play
    }

    /**
     * Passes a single piece to the chessboard. Nothing happens if the chessboard is not in the
     * layout.
     */
    override fun set(chess: Chess) {
        view!!.findViewById<LudoChessboardViewGroup>(R.id.chessboard)?.set(chess)
    }
}
