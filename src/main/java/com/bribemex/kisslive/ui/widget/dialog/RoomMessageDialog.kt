/*
 * Shows the room's chat messages in a bottom sheet dialog whose list is built from
 * RoomDataQueueCenter's shared message list. init registers the dialog as a room message listener
 * and EventBus subscriber and hides the other message views, then initView and initData set up the
 * layout manager, adapter and scroll handling. The message change callbacks refresh the adapter
 * only while isViewShown is true, and then call showNewMsgBtn, which either jumps to the newest
 * message or shows the tv_new_msg button. touchToNeedShow is shared by the scroll listener, the
 * copy-show event and showNewMsgBtn, and it decides which of those two happens.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bosphere.fadingedgelayout.FadingEdgeLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventMasterAttentionUpdate
import com.bribemex.kisslive.eventbus.EventRoomMessageCopyShow
import com.bribemex.kisslive.eventbus.EventRoomMessageScrollToLastMsg
import com.bribemex.kisslive.eventbus.EventSubscriptionWarmUp
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomMsgListener
import com.bribemex.kisslive.room.ui.adapter.RoomMessageAdapter
import com.bribemex.kisslive.ui.view.ImageTextView
import cn.dranovel.other.views.SimpleLinearLayoutManager
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.track
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_room_message)
class RoomMessageDialog : BaseBottomAnimTransparentDialog(), RoomMsgListener, LifecycleObserver {
    /**
     * Created in initData and null before that, so the listener and event callbacks use ?. and do
     * nothing until init has run.
     */
    private var mMsgAdapter: RoomMessageAdapter? = null
    /**
     * Set to true when the user drags the list or a copy popup opens. While it is true and the
     * list is not at the bottom, new messages show the button instead of auto-scrolling. It is
     * cleared once the list is back at the bottom.
     */
    private var touchToNeedShow = false
    /**
     * Created in initData. showNewMsgBtn returns early while it is still null.
     */
    private var layoutManager: SimpleLinearLayoutManager? = null
    /**
     * Gates every message change callback. It starts as true and only changeViewShown changes it.
     */
    private var isViewShown = true


    /**
     * Does nothing, so the showMessageView broadcasts in init and onDestroyView leave this
     * dialog's own list unchanged if it is among the listeners.
     */
    override fun showMessageView(show: Boolean) {
    }

    /**
     * True when the last visible row is above the newest message, i.e. the user is not at the
     * bottom of the list. The layout manager is cast to SimpleLinearLayoutManager, so any
     * other manager set on this list would throw here.
     */
    private fun canScrollToUp(): Boolean {
        return (this.requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV) != null && requireView().findViewById<RecyclerView>(
            R.id.roomMessageDialogRV
        ).layoutManager != null &&
                (requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV).layoutManager as SimpleLinearLayoutManager)
                    .findLastVisibleItemPosition() < RoomDataQueueCenter.getInstance().roomMessageList.size - 1)
    }

    private fun initData() {
        this@RoomMessageDialog.layoutManager =
            SimpleLinearLayoutManager(this@RoomMessageDialog.context)
        requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV).layoutManager =
            layoutManager
        // Adds 8dp of space below every row through the item decoration below.
        val spaceHeight = ViewUtil.convertDIP2PX(this@RoomMessageDialog.context, 8)
        requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.bottom = spaceHeight
                }
            })
        // Built from the shared queue list, so the refresh calls below re-read that list rather
        // than receiving new items.
        mMsgAdapter =
            RoomMessageAdapter(RoomDataQueueCenter.getInstance().roomMessageList)
        mMsgAdapter!!.setOnMessageClick(object : RoomMessageAdapter.OnMessageClickListener {
            override fun onNickNameClick(userId: String, isMaster: Int?) {
                RoomDataCenter.getInstance().controller.getUserInfo(
                    userId,
                    isMaster
                )
            }

            override fun onResendClick(msg: RoomMsg) {

            }

            override fun subscriptionWarmUp(
                activityId: String,
                roomId: String,
                userId: String,
                canSubscription: Boolean
            ) {
                // A subscription is requested only when the message allows it and the message's
                // user is not the logged-in account.
                if (canSubscription && UserAccountProvider.instance()
                        .userId != userId
                ) RoomDataCenter.getInstance().controller.doSubscription(activityId)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV)?.let {
            it.adapter = mMsgAdapter
        }

        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV))
        // With 0 or 1 messages nothing is scrolled. Otherwise the list starts at the last message,
        // and any exception from the scroll is swallowed so it cannot stop setup.
        try {
            if (mMsgAdapter!!.data.size > 1) {
                layoutManager!!.scrollToPositionWithOffset(
                    mMsgAdapter!!.data.size - 1,
                    Int.MIN_VALUE
                )
            }
        } catch (e: Exception) {
        }

        requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // When scrolling stops at the bottom, the button is hidden and auto-scroll is
                    // enabled again. A drag disables auto-scroll, and settling changes nothing.
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            if (canScrollToUp().not()) {
                                requireView().findViewById<ImageTextView>(R.id.tv_new_msg).visibility =
                                    View.GONE
                                touchToNeedShow = false
                            }
                        }
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            touchToNeedShow = true
                        }
                        RecyclerView.SCROLL_STATE_SETTLING -> {}
                    }
                }
            })
        requireView().findViewById<ImageTextView>(R.id.tv_new_msg).setOnClickListener {
            requireView().findViewById<ImageTextView>(R.id.tv_new_msg).visibility = View.GONE
            // The last index is itemCount - 1, so with 12 items the list jumps to position 11,
            // aligned with offset 0.
            val i = mMsgAdapter!!.itemCount - 1
            layoutManager!!.scrollToPositionWithOffset(i, 0)
        }
    }

    /**
     * Decides how a new message is shown. Example: with 10 messages the index is 9; if the user
     * dragged and the last visible row is 6, the button appears; if the user did not drag, the
     * list jumps to row 9 and the button is hidden.
     */
    private fun showNewMsgBtn() {
        if (layoutManager == null) return
        val index = RoomDataQueueCenter.getInstance().roomMessageList.size - 1
        if (touchToNeedShow && canScrollToUp()) {
            if (layoutManager!!.findLastVisibleItemPosition() <= index) {
                if (requireView().findViewById<ImageTextView>(R.id.tv_new_msg).visibility != View.VISIBLE) {
                    requireView().findViewById<ImageTextView>(R.id.tv_new_msg).visibility = View.VISIBLE
                }
            }
        } else {
            layoutManager!!.scrollToPositionWithOffset(index, 0)
            requireView().findViewById<ImageTextView>(R.id.tv_new_msg).visibility = View.GONE
            touchToNeedShow = false
        }
    }

    /**
     * While the view is hidden, message callbacks are skipped. Showing it again reloads the whole
     * list so that skipped changes appear.
     */
    fun changeViewShown(isViewShown: Boolean) {
        this.isViewShown = isViewShown
        if (isViewShown) {
            mMsgAdapter?.refreshResetAllDataList()
        }
    }

    override fun init() {
        // Registers before the broadcast below, so the other message listeners are hidden only
        // after this dialog is listening.
        RoomDataObserver.getInstance().registerRoomMsgObserver(this, true)
        // Hides the other message views while this dialog is open. onDestroyView reverses this with
        // true.
        RoomDataObserver.getInstance().roomMsgListener?.forEach {
            it.showMessageView(false)
        }
        // EventBus throws if the same subscriber is registered twice, so registration happens only
        // when it is not registered yet.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The close button and the top area both dismiss with state loss allowed, so closing after
        // the state has been saved does not throw.
        requireView().findViewById<TouchDownImageView>(R.id.closeRoomMessageDialog)
            ?.setOnClickListener {
                dismissAllowingStateLoss()
            }
        requireView().findViewById<View>(R.id.topLay)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        initView()
    }

    fun initView() {
        initData()
        // Public rooms fade only the top edge of the list, over 20dp.
        if (RoomDataCenter.getInstance().isPublicRoom) {
            requireView().findViewById<FadingEdgeLayout>(R.id.fadingEdgeLayout)
                ?.setFadeEdges(
                    true,
                    false,
                    false,
                    false
                )
            requireView().findViewById<FadingEdgeLayout>(R.id.fadingEdgeLayout)
                ?.setFadeSizes(getDpInt(20), 0, 0, 0)
        }
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    /**
     * Pads the list's bottom by the keyboard height so the newest rows stay above the keyboard,
     * then jumps to the last message.
     */
    override fun layoutSize(keyboardHeight: Int) {
        requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV)
            ?.setPadding(0, 0, 0, keyboardHeight)
        scrollToLastMsg()
    }

    /**
     * Clears the list's layout manager and adapter and detaches the list from its parent, then
     * unregisters this dialog and makes the other message views visible again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV)?.layoutManager = null
        (requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV)
            ?.parent as? ViewGroup)?.removeView(requireView().findViewById(R.id.roomMessageDialogRV))
        requireView().findViewById<RecyclerView>(R.id.roomMessageDialogRV)?.adapter = null
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        RoomDataObserver.getInstance().registerRoomMsgObserver(this, false)
        RoomDataObserver.getInstance().roomMsgListener?.forEach {
            it.showMessageView(true)
        }
    }

    /**
     * A change to the host's attention state reloads every row, since any message may show it.
     */
    @Subscribe
    fun onEvent(event: EventMasterAttentionUpdate) {
        mMsgAdapter?.refreshResetAllDataList()
    }

    /**
     * Adds the new data, then either scrolls or shows the button. Tracking fires only when the
     * size is exactly 3 or 5 after the add, so a jump past those sizes logs nothing.
     */
    override fun onMsgChangeAdd() {
        if (isViewShown) {
            mMsgAdapter?.let {
                it.refreshAddData()
                showNewMsgBtn()
                if (mMsgAdapter!!.data.size == 3) {
                    track("chatroom_im_over_3_times")
                } else if (mMsgAdapter!!.data.size == 5) {
                    track("chatroom_im_over_5_times")
                }
            }
        }
    }

    /**
     * A replacement reloads the whole list before deciding on scroll or button.
     */
    override fun onMsgChangeReplace() {
        if (isViewShown) {
            mMsgAdapter?.let {
                it.refreshResetAllDataList()
                showNewMsgBtn()
            }
        }
    }

    /**
     * Redraws from the now-changed data and hides the new-message button.
     */
    override fun onMsgClear() {
        if (isViewShown) {
            mMsgAdapter?.let {
                it.notifyDataSetChanged()
                requireView().findViewById<ImageTextView>(R.id.tv_new_msg)?.let {
                    it.gone()
                }
            }
        }
    }

    /**
     * Places the window at the bottom at full width, raised by the action bar height or by 50dp
     * when no theme listener gives a height. Because the window is not touch modal, touches
     * outside it reach the room behind, and because it is not focusable, key input stays with the
     * activity. The dim behind the dialog is removed.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val layoutParams = window.attributes
                layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.y = RoomDataObserver.getInstance().roomThemeContentListener?.actionBarViewHeight
                    ?: getDpInt(50)
                window.attributes = layoutParams
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
            }
        }
    }

    fun scrollToLastMsg() {
        // Uses the adapter with !!, so calling this before initData throws. With an empty list the
        // target index is -1.
        val lastIndex = mMsgAdapter!!.itemCount - 1
        layoutManager?.let {
            it.scrollToPositionWithOffset(lastIndex, 0)
        }
    }

    /**
     * An open copy popup stops auto-scroll. When it closes, auto-scroll resumes only if the list
     * is already at the bottom.
     */
    @Subscribe
    fun onEvent(event: EventRoomMessageCopyShow) {
        if (event.isShowing) touchToNeedShow = true
        else {
            if (canScrollToUp().not()) touchToNeedShow = false
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomMessageScrollToLastMsg) {
        scrollToLastMsg()
    }

    @Subscribe
    fun onEvent(event: EventSubscriptionWarmUp) {
        mMsgAdapter?.let {
            // Empty lists are skipped. Every message with a matching activityId is marked and
            // redrawn.
            if (it.data.size > 0) {
                it.data.forEachIndexed { index, roomMsg ->
                    if (roomMsg.activityId == (event.activityId ?: "")) {
                        roomMsg.status = event.status ?: "1"
                        roomMsg.canSubscription = false
                        it.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Range variant of the add callback: it refreshes the changed range, updates the scroll or
     * button, and then calls refreshAddData as well.
     */
    override fun onMsgChangeAdd(
        changeCount: Int,
        changeFindIndex: Int
    ) {
        if (isViewShown) {
            mMsgAdapter?.let {
                it.refreshAddDataList(changeCount, changeFindIndex)
                showNewMsgBtn()
                it.refreshAddData()
            }
        }
    }

}
