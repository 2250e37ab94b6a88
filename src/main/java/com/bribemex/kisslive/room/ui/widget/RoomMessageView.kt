/*
 * Chat panel for a room: a RecyclerView over RoomDataQueueCenter's shared message list, with a
 * "new message" button, a height animation when a game or video appears, and updates driven by
 * EventBus events. onFinishInflate registers the view with RoomDataObserver and EventBus, then
 * schedules initView 500 ms later on the controller's lifecycle scope. initView builds the layout
 * manager and adapter, which is why most handlers check isInitialized first. Each message-list
 * callback refreshes the adapter and then calls showNewMsgBtn, which either reveals the button
 * while the user reads older messages or jumps to the newest one. onDetachedFromWindow undoes
 * every registration and cancels the fade animation and the pending delay job.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bosphere.fadingedgelayout.FadingEdgeLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventMasterAttentionUpdate
import com.bribemex.kisslive.eventbus.EventRoomMessageCopyShow
import com.bribemex.kisslive.eventbus.EventRoomMessageScrollToLastMsg
import com.bribemex.kisslive.eventbus.EventSendImgOrVideoMsgStatus
import com.bribemex.kisslive.eventbus.EventSendMsgStatusLocal
import com.bribemex.kisslive.eventbus.EventSubscriptionWarmUp
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomMsgListener
import com.bribemex.kisslive.room.ui.adapter.RoomMessageAdapter
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.room.video_room.VideoRoomListener
import com.bribemex.kisslive.sud.config.RoomGameListener
import com.bribemex.kisslive.ui.view.ImageTextView
import cn.dranovel.other.views.SimpleLinearLayoutManager
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.setSudGameType
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import cn.dranovel.simple_network_engine.other.DebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoomMessageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), RoomMsgListener, LifecycleObserver, RoomGameListener,
    VideoRoomListener {

    /**
     * The fade-in animator created by startAnimation; cancelAnimation cancels it and drops the
     * reference on detach.
     */
    private var animation: ObjectAnimator? = null

    /**
     * Assigned only in initData, so code that can run before initView, such as showNewMsgBtn and
     * scrollToLastMsg, checks isInitialized first.
     */
    private lateinit var layoutManager: SimpleLinearLayoutManager

    /**
     * When false, the four RoomMsgListener callbacks skip every adapter refresh and scroll.
     */
    var isViewShown = true

    /**
     * Set when the user drags the list or a copy popup opens, and cleared once the list is back at
     * the newest message. While it is true and the list is not at the bottom, new messages show
     * the button instead of auto-scrolling.
     */
    private var touchToNeedShow = false

    // True when the last message is not visible, i.e. the list can still scroll towards newer messages
    private fun canScrollToUp(): Boolean {
        // The bound is the shared queue list's size, not the adapter count. With 10 messages and
        // last visible position 7, 7 < 9 is true, so newer messages are still off screen.
        return if (findViewById<RecyclerView>(R.id.rv_chat_room_msg) != null && findViewById<RecyclerView>(R.id.rv_chat_room_msg).layoutManager != null) {
            (findViewById<RecyclerView>(R.id.rv_chat_room_msg).layoutManager as SimpleLinearLayoutManager).findLastVisibleItemPosition() < RoomDataQueueCenter.instance.roomMessageList.size - 1
        } else {
            // With no list or layout manager yet, the list counts as already showing the newest
            // message.
            false
        }
    }

    private fun cancelAnimation() {
        animation?.cancel()
        animation = null
    }

    /**
     * Wires the list once: layout manager, 8dp gap under each row, an adapter on the shared list,
     * click handlers, the initial jump to the end, the scroll listener and the button click.
     */
    private fun initData() {
        layoutManager = SimpleLinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_chat_room_msg).layoutManager = layoutManager
        val mh = ViewUtil.convertDIP2PX(context, 8)
        // Guarded so that running initData again does not stack a second 8dp decoration.
        if (findViewById<RecyclerView>(R.id.rv_chat_room_msg).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rv_chat_room_msg).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.bottom = mh
                }
            })
        }
        // The adapter uses RoomDataQueueCenter's list directly, so the sizes read in canScrollToUp
        // and showNewMsgBtn describe the same data the adapter shows.
        mMsgAdapter = RoomMessageAdapter(RoomDataQueueCenter.instance.roomMessageList)
        mMsgAdapter.setOnMessageClick(object : RoomMessageAdapter.OnMessageClickListener {
            override fun onNickNameClick(userId: String, roomMessageType: Int?) {
                RoomDataCenter.instance.controller.getUserInfo(userId, roomMessageType)
            }

            // Finds the first row whose msgId matches, sets its local send status to 2 and redraws
            // only that row.
            override fun onResendClick(msg: RoomMsg) {
                if (::mMsgAdapter.isInitialized) {
                    val data = mMsgAdapter.data
                    for (i in data.indices) {
                        val roomMsg = data[i]
                        if (roomMsg.msgId == msg.msgId) {
                            roomMsg.msgSendStatusByLocal = 2
                            mMsgAdapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
            }

            // Subscribes only for a logged-in viewer whose id differs from the message's userId.
            override fun subscriptionWarmUp(activityId: String, roomId: String, userId: String, isLogged: Boolean) {
                if (isLogged && UserAccountProvider.instance()
                        .userId != userId
                ) {
                    RoomDataCenter.instance.controller.doSubscription(activityId)
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_chat_room_msg)?.adapter = mMsgAdapter
        ViewUtil.setNoFlash(findViewById<RecyclerView>(R.id.rv_chat_room_msg))
        // The initial jump runs only when there are at least two messages; any exception it throws
        // is ignored.
        try {
            if (mMsgAdapter.data.size > 1) {
                layoutManager!!.scrollToPositionWithOffset(mMsgAdapter.data.size - 1, Int.MIN_VALUE)
            }
        } catch (e: Exception) {

        }
        // A drag marks the user as reading history. When scrolling stops at the newest message,
        // the button hides and the flag clears.
        findViewById<RecyclerView>(R.id.rv_chat_room_msg).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        touchToNeedShow = true
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> if (!canScrollToUp()) {
                        findViewById<ImageTextView>(R.id.tv_new_msg).visibility = View.GONE
                        touchToNeedShow = false
                    }
                }
            }
        })
        // Hides the button and jumps to the adapter's last item at offset 0.
        findViewById<ImageTextView>(R.id.tv_new_msg).setOnClickListener {
            findViewById<ImageTextView>(R.id.tv_new_msg).visibility = View.GONE
            // Back at the newest message, the user is no longer reading older ones.
            touchToNeedShow = false
            layoutManager!!.scrollToPositionWithOffset(mMsgAdapter.itemCount - 1, 0)
        }
    }

    // Shows the "new message" button while the user is reading older messages, otherwise follows the newest one
    private fun showNewMsgBtn() {
        // Before initView has run there is no layout manager, so nothing can be shown or scrolled.
        if (!::layoutManager.isInitialized) return
        val pos = RoomDataQueueCenter.instance.roomMessageList.size - 1
        // Example: the user dragged up, there are 20 messages and the last visible row is 15, so
        // the button appears. In any other case the list jumps to position 19 and the button
        // hides.
        if (touchToNeedShow && canScrollToUp()) {
            if (layoutManager!!.findLastVisibleItemPosition() <= pos && findViewById<ImageTextView>(R.id.tv_new_msg).visibility != View.VISIBLE) {
                findViewById<ImageTextView>(R.id.tv_new_msg).visibility = View.VISIBLE
            }
        } else {
            layoutManager!!.scrollToPositionWithOffset(pos, 0)
            findViewById<ImageTextView>(R.id.tv_new_msg).visibility = View.GONE
            touchToNeedShow = false
        }
    }

    /**
     * showGameHeight is recomputed on every startAnim call; normalHeight is replaced in initView
     * by the view's current height.
     */
    private var showGameHeight: Int = getDpInt(90)
    private var normalHeight: Int = getDpInt(90)

    /**
     * Animates layoutParams.height over 400 ms. Showing a game or video shrinks the view from
     * normalHeight to showGameHeight, and hiding it grows the view back.
     */
    private fun startAnim(showGame: Boolean) {
        DebugLog.e("IYKMXUGJBZJH", "_")
        DebugLog.e("IYKMXUGJBZJH", "startAnim showGame = $showGame , isVideoModeOpen = ${VCRVideoModeManage.isVideoModeOpen}")
        if (VCRVideoModeManage.isVideoModeOpen) {
            // In video mode the stored game type is cleared first, so the billiards/carrom check
            // below falls through to the theme height.
            setSudGameType("RoomMessageView.startAnim", "")
        }
        this@RoomMessageView.visible()
        // "billiards" and "carrom" collapse the panel to 1dp. Other types use the theme listener's
        // smallMessageViewHeight, or 90dp when there is no listener or no value.
        showGameHeight = if ("billiards" == sudGameType || "carrom" == sudGameType) {
            getDpInt(1)
        } else
            RoomDataObserver.instance.roomThemeContentListener?.smallMessageViewHeight ?: getDpInt(90)
        DebugLog.e("IYKMXUGJBZJH", "showGameHeight = $showGameHeight")
        val va = ValueAnimator.ofInt(
            if (showGame) normalHeight else showGameHeight,
            if (showGame) showGameHeight else normalHeight
        )
        // Each frame writes the animated value and reassigns layoutParams, so the new height is
        // applied on every step.
        va.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val params = layoutParams
            params.height = value
            layoutParams = params
        }
        va.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (showGame) {
                    // After the shrink, billiards and carrom make the view invisible, which still
                    // keeps its layout slot. The end of a hide animation changes nothing, so the
                    // view keeps the final normal height.
                    if ("billiards" != sudGameType && "carrom" != sudGameType) {
                        this@RoomMessageView.visible()
                        // then as its layout has it (0dp): from below the game frame down to the quick replies
                        layoutParams = layoutParams.apply { height = 0 }
                    } else {
                        this@RoomMessageView.inVisible()
                    }
                }
                super.onAnimationEnd(animation)
            }
        })
        // The set holds only the one animator; the 400 ms duration set on the set applies to it.
        val set = AnimatorSet()
        set.playTogether(va)
        set.duration = 400
        set.start()
    }

    /**
     * Job for the delayed initView launched in onFinishInflate; it is cancelled and cleared on
     * detach.
     */
    private var delayJob: Job? = null

    private fun startAnimation() {
        // Fades the whole view from transparent to opaque over one second.
        animation = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
        animation?.duration = 1000
        animation?.interpolator = AccelerateDecelerateInterpolator()
        animation?.start()
    }

    /**
     * Called from the delayed job in onFinishInflate. Public rooms get a 20dp fade on the top edge
     * only. A context that is a LifecycleOwner gets this view as an observer, so onResume runs.
     */
    fun initView() {
        initData()
        if (RoomDataCenter.instance.isPublicRoom) {
            findViewById<FadingEdgeLayout>(R.id.fadingEdgeLayout)?.setFadeEdges(true, false, false, false)
            findViewById<FadingEdgeLayout>(R.id.fadingEdgeLayout)?.setFadeSizes(getDpInt(20), 0, 0, 0)
        }
        if (context is LifecycleOwner) {
            (context as LifecycleOwner).lifecycle.addObserver(this)
        }
        startAnimation()
        // The current height becomes the full size that startAnim returns to when a game or video
        // hides.
        normalHeight = height
    }

    override fun showMessageView(isShow: Boolean) {
        if (isShow) visible() else inVisible()
    }

    /**
     * Created in initData; the handlers below check isInitialized before using it.
     */
    lateinit var mMsgAdapter: RoomMessageAdapter

    /**
     * Rebinds every row each time the hosting lifecycle owner resumes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mMsgAdapter.notifyDataSetChanged()
    }

    /**
     * Sets the list's bottom padding to pb pixels, then jumps to the newest message so it stays
     * visible above the padding.
     */
    override fun layoutSize(pb: Int) {
        findViewById<RecyclerView>(R.id.rv_chat_room_msg)?.setPadding(0, 0, 0, pb)
        scrollToLastMsg()
    }

    /**
     * Detaches the layout manager, removes the list from its parent and clears its adapter, then
     * stops the animations and unregisters. An exception is only printed, so
     * super.onDetachedFromWindow still runs.
     */
    override fun onDetachedFromWindow() {
        try {
            findViewById<RecyclerView>(R.id.rv_chat_room_msg)?.layoutManager = null
            if (findViewById<RecyclerView>(R.id.rv_chat_room_msg) != null) {
                (findViewById<RecyclerView>(R.id.rv_chat_room_msg).parent as? ViewGroup)?.removeView(findViewById<RecyclerView>(R.id.rv_chat_room_msg))
            }
            findViewById<RecyclerView>(R.id.rv_chat_room_msg)?.adapter = null
            cancelAnimation()
            delayJob?.cancel()
            delayJob = null
            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.removeObserver(this)
            }
            // Matches the guarded register in onFinishInflate.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
            // Passing false undoes each of the three registrations made with true in
            // onFinishInflate.
            RoomDataObserver.instance.registerRoomMsgObserver(this, false)
            RoomDataObserver.instance.registerRoomGameListener(this, false)
            RoomDataObserver.instance.registerVideoRoomListener(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDetachedFromWindow()
    }

    @Subscribe
    fun onEvent(event: EventSubscriptionWarmUp) {
        if (::mMsgAdapter.isInitialized) {
            // Empty lists are skipped. Every message with a matching
            // activityId is changed, not just the first. A null event id is compared as "", and a
            // null status becomes "1".
            if (mMsgAdapter.data.size > 0) {
                val data = mMsgAdapter.data
                for (i in data.indices) {
                    val roomMsg = data[i]
                    val activityId = roomMsg.activityId
                    val eventId = event.activityId ?: ""
                    if (activityId == eventId) {
                        val eventStatus = event.status ?: "1"
                        roomMsg.status = eventStatus
                        // After a warm-up update the message can no longer be subscribed from its
                        // row.
                        roomMsg.canSubscription = false
                        mMsgAdapter.notifyItemChanged(i)
                    }
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventMasterAttentionUpdate) {
        if (::mMsgAdapter.isInitialized) {
            // Any attention update rebuilds the whole adapter list.
            mMsgAdapter.refreshResetAllDataList()
        }
    }

    @Subscribe
    fun onEvnet(event: EventRoomMessageCopyShow) {
        if (event.isShowing) {
            touchToNeedShow = true
        } else {
            if (!canScrollToUp()) {
                touchToNeedShow = false
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Listener registration happens at inflate time, but callbacks do nothing until initView
        // creates the adapter.
        RoomDataObserver.instance.registerRoomMsgObserver(this, true)
        RoomDataObserver.instance.registerRoomGameListener(this, true)
        RoomDataObserver.instance.registerVideoRoomListener(this, true)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The view is set up with a short delay on the main thread
        delayJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.let {
            // If the controller has no context, no job is launched and initView is not called from
            // here.
            CoroutinesUtil.launchMainDelay(it, {
                initView()
            }, 500L)
        }
    }

    @Subscribe
    fun onEventSendMsgStatusChangeByLocal(event: EventSendMsgStatusLocal) {
        if (::mMsgAdapter.isInitialized) {
            (RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope)?.run {
                CoroutinesUtil.launchIO(this) {
                    delay(100)
                    withContext(Dispatchers.Main) {
                        val data = mMsgAdapter.data
                        for (i in data.indices) {
                            val roomMsg = data[i]
                            if (roomMsg.msgId == event.msgId) {
                                roomMsg.msgSendStatusByLocal = event.status
                                mMsgAdapter.notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onMsgChangeAdd() {
        if (isViewShown) {
            if (::mMsgAdapter.isInitialized) {
                mMsgAdapter.refreshAddData()
                showNewMsgBtn()
                // Each tracking event fires only when the list reaches exactly 3 or exactly 5
                // items after the refresh.
                when (mMsgAdapter.data.size) {
                    3 -> {
                        track("chatroom_im_over_3_times")
                    }
                    5 -> {
                        track("chatroom_im_over_5_times")
                    }
                }
            }
        }
    }

    /**
     * Refreshes the inserted range starting at index with offset, updates the button or scroll
     * position, then also runs the plain add refresh.
     */
    override fun onMsgChangeAdd(index: Int, offset: Int) {
        if (isViewShown) {
            if (::mMsgAdapter.isInitialized) {
                mMsgAdapter.refreshAddDataList(index, offset)
                showNewMsgBtn()
                mMsgAdapter.refreshAddData()
            }
        }
    }

    /**
     * Rebuilds the whole list, then applies the same button-or-scroll rule as an add.
     */
    override fun onMsgChangeReplace() {
        if (isViewShown) {
            if (::mMsgAdapter.isInitialized) {
                mMsgAdapter.refreshResetAllDataList()
                showNewMsgBtn()
            }
        }
    }

    /**
     * A clear rebinds the rows and hides the button; touchToNeedShow keeps its value.
     */
    override fun onMsgClear() {
        if (isViewShown) {
            if (::mMsgAdapter.isInitialized) {
                DebugLog.e("HJVAYVMIPWHK", "RoomMessageView : onMsgClear --> ")
                mMsgAdapter.notifyDataSetChanged()
                findViewById<ImageTextView>(R.id.tv_new_msg)?.gone()
            }
        }
    }

    override fun onGameShow(from: String, isShow: Boolean) {
        startAnim(isShow)
    }

    /**
     * A video showing or hiding gets the same height animation as a game.
     */
    override fun onVideoShow(from: String, isShow: Boolean) {
        onGameShow(from, isShow)
    }

    /**
     * Needs both the adapter and the layout manager; it scrolls to the adapter's last item at
     * offset 0.
     */
    fun scrollToLastMsg() {
        if (!::mMsgAdapter.isInitialized) return
        val itemCount = mMsgAdapter.itemCount
        if (::layoutManager.isInitialized) {
            layoutManager!!.scrollToPositionWithOffset(itemCount - 1, 0)
        }
    }

    @Subscribe
    fun onEvent(event: EventSendImgOrVideoMsgStatus) {
        if (::mMsgAdapter.isInitialized) {
            val data = mMsgAdapter.data
            for (i in data.indices) {
                val it = data[i]
                if (it.msgId == event.messageId) {
                    it.msgSendStatusBean = event
                    mMsgAdapter.notifyItemChanged(i)
                    return
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomMessageScrollToLastMsg) {
        scrollToLastMsg()
    }
}
