/*
 * Shows one comment of a dynamic post with its replies, and lets the user like, reply, delete,
 * re-sort and send gifts. initView reads the extras and builds a DynamicDetailAdapter whose
 * OptionsCallback forwards row actions to the injected PresenterDynamic; initData then triggers a
 * refresh that loads the comment. The presenter answers through the ViewDynamic callbacks:
 * bindCommentDetailData rebuilds the header and sort rows and requests replies, while
 * bindReplyData, insertReply and the like and delete callbacks edit the reply rows below them.
 * presenter.replyCursor and reqCommentOrReply are state shared across these paths, and reply
 * changes are also posted on EventBus as EventDelReply.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDelReply
import com.bribemex.kisslive.eventbus.EventDynamicSendGiftSuccess
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.CommentDetail
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.ReqCommentOrReply
import com.bribemex.kisslive.net.bean.resp.CommentList
import com.bribemex.kisslive.net.bean.resp.RespCommentDetail
import com.bribemex.kisslive.presenter.PresenterDynamic
import com.bribemex.kisslive.presenter.view.ViewDynamic
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.view.P2PGiftView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AndroidBug5497Workaround
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.comment_detail_activity_layout)
class CommentDetailActivity : DaggerBaseActivity(), ViewDynamic {

    @Inject
    @JvmField
    var presenter: PresenterDynamic? = null
    /**
     * Set by bindCommentDetailData; its author's nickname fills the input hint when the user taps
     * the input to reply to the comment itself.
     */
    private var currentCommentDetail: CommentDetail? = null
    var dynamicDetailAdapter: DynamicDetailAdapter? = null
    /**
     * The request the send button submits, rebuilt either by tapping the input (reply to the
     * comment) or by onCommentClick (reply to a reply); it stays null until one of those runs.
     */
    var reqCommentOrReply: ReqCommentOrReply? = null
    /**
     * Read from the extras in initView before any presenter call uses it; a missing extra becomes
     * 0.
     */
    private var commentId: Int? = null
    private var commentOwnerUserId: String? = null
    /**
     * Chooses in onGotoDynamicDetailClick between simply finishing and opening the dynamic detail
     * screen.
     */
    private var isFromDynamicDetail: Boolean = true

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
        AndroidBug5497Workaround.assistActivity(mRootView)

        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finishActivity()
        }

        // EventBus throws when the same subscriber registers twice, so registration is guarded and
        // mirrored by the check in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The keys must match those written by the companion intent(); getIntExtra falls back to 0
        // when the key is absent.
        commentId = intent.getIntExtra("commentId", 0)
        commentOwnerUserId = intent.getStringExtra("commentOwnerUserId") ?: ""
        presenter?.dynamicId = intent.getStringExtra("dynamicId") ?: ""
        // A missing extra, or a null stored by intent(), is read back as the default true.
        isFromDynamicDetail = intent.getBooleanExtra("isFromDynamicDetail", true)

        // Ids of 0 or below, including the 0 from a missing extra, close the screen.
        if (commentId!! <= 0) {
            finishActivity()
        }

        findViewById<RecyclerView>(R.id.detail_recycler)?.apply {
            layoutManager = LinearLayoutManager(this@CommentDetailActivity)
        }
        // Starts empty; rows arrive only through bindCommentDetailData and bindReplyData.
        val dynamicItems = arrayListOf<MultiItemEntity>()
        val optionsCallback = object : OptionsCallback {
            override fun onCommentClick(commentData: CommentList) {
                // 延迟弹出键盘，并准备回复该条回复
                CoroutinesUtil.launchMainDelay(lifecycleScope, {
                    showKeyboard()
                    findViewById<TextView>(R.id.comment_edit)?.also {
                        val s = this@CommentDetailActivity.getString(R.string.dynamic_reply_to)
                        it.hint = String.format(s, commentData.userInfo?.nickName)
                    }
                    ReqCommentOrReply().let {
                        it.options.dynamicId = presenter?.dynamicId
                        it.options.commentId = commentData.commentId
                        it.options.replyId = commentData.replyId
                        it.options.toUserId = commentData.userInfo?.userId
                        it.options.replyType = ReplyOptions.REPLY_REPLY
                        it.options.type = 2
                        reqCommentOrReply = it
                    }
                }, 100L)
            }

            override fun onCommentGoodClick(commentData: CommentList, good: Boolean) {
                // Sends the row's current isGood value, not the good parameter, together with this
                // screen's commentId and the reply's replyId.
                presenter?.doReplyGood(
                    this@CommentDetailActivity.commentId,
                    commentData.replyId,
                    commentData.isGood
                )
            }

            override fun onGotoDynamicDetailClick() {
                // When this screen was opened from the dynamic detail, finishing alone returns
                // there; otherwise a new dynamic detail screen is opened for presenter.dynamicId.
                if (this@CommentDetailActivity.isFromDynamicDetail) {
                    this@CommentDetailActivity.finish()
                } else {
                    // 跳转到动态详情
                    this@CommentDetailActivity.finish()
                    Navigator.nav2DynamicDetail(
                        this@CommentDetailActivity,
                        this@CommentDetailActivity.presenter?.dynamicId,
                        false
                    )
                }
            }

            override fun onHeaderClick(entity: DynamicEntity) {
                // An author who is in a room (non-blank inRoomId) is joined through an
                // EventJoinRoom event; otherwise their profile opens. Both branches log a behavior
                // record.
                if (entity.inRoomId.isNullOrBlank().not()) {
                    EventBus.getDefault()
                        .post(EventJoinRoom(entity.inRoomId, entity.avatar ?: ""))
                    AppApi.uploadBehavior(
                        "动态详情页",
                    null, "点击", "头像", "进入聊天室", presenter?.userId)
                } else {
                    Navigator.navToProfile(this@CommentDetailActivity, entity.userId)
                    AppApi.uploadBehavior(
                        "动态详情页",
                    null, "点击", "头像", "跳转个人资料", presenter?.userId)
                }
            }

            override fun onSortClick(sortType: Int) {
                // Clearing the cursor makes loadReplyList start from the first page in the new
                // order.
                presenter?.replySortType = sortType
                presenter?.replyCursor = null
                presenter?.loadReplyList(this@CommentDetailActivity.commentId, null)
            }

            override fun sendGiftClick(userId: String) {
                // Shows the gift panel aimed at the given user; touching the list hides it again.
                findViewById<P2PGiftView>(R.id.gift_view)?.visible()
                findViewById<P2PGiftView>(R.id.gift_view)?.setToUserId(userId)
            }

            override fun loadMoreReply(commentData: CommentList) {
            }

            override fun onAttentionButtonClick() {
            }

            override fun onCommentButtonClick(content: String?) {
            }

            override fun onDeleteComment(commentId: Int) {
                presenter?.delComment(commentId)
            }

            override fun onDeleteDynamic() {
            }

            override fun onDeleteReply(commentId: Int, replyId: Int) {
                presenter?.delReply(
                    commentId,
                    replyId
                )
            }

            override fun onGoodClick(good: Boolean) {
                presenter?.doGoodComment(
                    this@CommentDetailActivity.commentId,
                    good
                )
            }

            override fun onMoreClick(entity: DynamicEntity) {
            }

            override fun onShareClick() {
            }

            override fun report(type: String) {
            }

            override fun shieldDynamic() {
            }

            override fun shieldUser(userId: String) {
            }

            override fun showReview(
                views: List<View>?,
                content: String?,
                items: List<String>?,
                position: Int,
                flag: Boolean
            ) {
            }
        }
        // No header view is passed here; this screen's header and sort rows are inserted as
        // ordinary items by bindCommentDetailData.
        dynamicDetailAdapter =
            DynamicDetailAdapter(dynamicItems, optionsCallback, null, false, presenter?.dynamicId ?: "")
        findViewById<RecyclerView>(R.id.detail_recycler)?.adapter = dynamicDetailAdapter
        // Load-more stays off until bindReplyData receives a non-null nextCursor.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            // Pull-to-refresh reloads only the comment; bindCommentDetailData then resets the
            // cursor and reloads the replies.
            presenter?.loadCommentDetail(commentId)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // This listener only fires while load-more is enabled, i.e. while bindReplyData has
            // stored a non-null replyCursor.
            presenter?.loadReplyList(commentId, null, false)
        }
        findViewById<TextInputEditText>(R.id.comment_edit)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Each press on the input resets the pending request to a type 1 reply to the
                // comment owner, discarding a reply-to-reply that onCommentClick prepared.
                reqCommentOrReply = ReqCommentOrReply().apply {
                    options.dynamicId = presenter?.dynamicId
                    options.commentId = this@CommentDetailActivity.commentId
                    options.toUserId = commentOwnerUserId
                    options.replyType = ReplyOptions.REPLY_COMMENT
                    options.type = 1
                }
                findViewById<TextInputEditText>(R.id.comment_edit)?.also {
                    val s = this@CommentDetailActivity.getString(R.string.dynamic_reply_to)
                    it.hint = String.format(s, currentCommentDetail?.userInfo?.nickName)
                }
            }
            findViewById<TextInputEditText>(R.id.comment_edit)?.performClick()
            // Returning false lets the EditText still handle the touch itself, so it gains focus
            // and places the cursor.
            false
        }
        findViewById<RecyclerView>(R.id.detail_recycler)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Tapping the list closes the gift panel and keyboard; returning false keeps
                // scrolling and item clicks working.
                findViewById<P2PGiftView>(R.id.gift_view)?.gone()
                hideKeyboard()
            }
            false
        }

        findViewById<MaterialButton>(R.id.send_button)?.setOnClickListener {
            val text = findViewById<AppCompatEditText>(R.id.comment_edit)?.text
            // Blank text, e.g. only spaces, is refused with a toast before any request is touched.
            if (text.isNullOrBlank()) {
                hideKeyboard()
                toastNow("无法发送空内容")
                return@setOnClickListener
            }
            reqCommentOrReply?.let {
                it.options.content =
                    findViewById<AppCompatEditText>(R.id.comment_edit)?.text.toString()
                when (it.options.replyType) {
                    // Only REPLY_COMMENT and REPLY_REPLY requests reach presenter.replay; any
                    // other replyType sends nothing.
                    ReplyOptions.REPLY_COMMENT, ReplyOptions.REPLY_REPLY -> presenter?.replay(it)
                    else -> {
                    }
                }
            }
            hideKeyboard()
            // The input is cleared after sending; the new reply appears when the presenter calls
            // insertReply.
            findViewById<TextInputEditText>(R.id.comment_edit)?.setText("")
        }
    }

    override fun initData() {
        // autoRefresh fires the refresh listener set in initView, so the first load goes through
        // loadCommentDetail.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    @Subscribe
    fun onEvent(event: EventDynamicSendGiftSuccess) {
        toastNow(this.getString(R.string.dynamic_gift_send_success))
    }

    override fun context(): Context? {
        return mContext
    }

    override fun bindData(entity: DynamicEntity?) {
    }

    override fun bindCommentData(isDoReplyGiveGood: Boolean, entity: RespCommentDetail?) {
    }

    override fun bindCommentDetailData(data: CommentDetail?) {
        // A missing comment or commentInfo switches to the empty layout and hides the list and the
        // input bar, keeping their space with inVisible.
        if (data == null || data.commentInfo == null) {
            findViewById<LinearLayout>(R.id.empty_layout)?.visible()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.inVisible()
            findViewById<LinearLayout>(R.id.input_layout)?.inVisible()
            return
        }
        currentCommentDetail = data
        // 刷新回复列表
        presenter?.replyCursor = null
        // Reply loading starts with the cursor cleared so it begins at the first page.
        presenter?.loadReplyList(commentId, null)
        // The list is rebuilt as index 0 comment header, index 1 sort row, then replies from index
        // 2; insertReply and bindReplyData depend on this layout.
        dynamicDetailAdapter?.data?.clear()
        // 评论详情
        val commentDetailEntity = data.toDynamicEntity()
        // Stores the comment author's id on the presenter, which onHeaderClick passes to
        // uploadBehavior.
        presenter?.userId = commentDetailEntity.userId
        val commentDetailEntityMultiItem =
            MultiItemEntity(Constants.DynamicType.COMMENT_DETAIL.value, commentDetailEntity)
        dynamicDetailAdapter?.addData(0, commentDetailEntityMultiItem)
        // 排序
        val sortItem = MultiItemEntity(Constants.DynamicType.SORT.value, null)
        dynamicDetailAdapter?.addData(1, sortItem)

        // Tells the adapter who sent the dynamic post, taken from commentInfo.dynamicSender.
        dynamicDetailAdapter?.dynamicUserId = data.commentInfo?.dynamicSender
    }

    override fun bindReplyData(commentId: Int, data: RespCommentDetail?, canRefresh: Boolean?) {
        // A null response leaves the cursor, load-more state and list unchanged.
        if (data == null) return
        presenter?.replyCursor = data.nextCursor
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setEnableLoadMore(data.nextCursor != null)

        val commentList = data.resultList ?: return

        val replyList = mutableListOf<MultiItemEntity>()
        commentList.forEach { reply ->
            reply.commentId = commentId
            val replyMultiItem = MultiItemEntity(Constants.DynamicType.COMMENT.value, reply)
            replyList.add(replyMultiItem)
        }

        dynamicDetailAdapter?.data?.let { dataList ->
            if (canRefresh == true) {
                // 刷新时先移除已有的回复
                var replyStartIndex = -1
                for ((index, dynamicMultiItem) in dataList.withIndex()) {
                    if (dynamicMultiItem.obj is CommentList) {
                        replyStartIndex = index
                        break
                    }
                }
                val size = dataList.size
                if (replyStartIndex in 0 until size) {
                    val subList = dataList.subList(replyStartIndex, size)
                    val itemCount = size - replyStartIndex
                    subList.clear()
                    dynamicDetailAdapter?.notifyItemRangeRemoved(replyStartIndex, itemCount)
                }
            }
            // New replies are always appended after whatever rows remain.
            dynamicDetailAdapter?.addData(dynamicDetailAdapter?.data?.size ?: 0, replyList)
        }
    }

    override fun deleteSuccess() {
    }

    override fun delCommentSuccess(tempInteger: Int) {
    }

    override fun delReplySuccess(commentId: Int, replyId: Int) {
        dynamicDetailAdapter?.data?.let { dataList ->
            val index = dataList.indexOfFirst { entity ->
                (entity.obj as? CommentList)?.replyId == replyId
            }
            if (index >= 0) {
                dataList.removeAt(index)
                dynamicDetailAdapter?.notifyItemRemoved(index)
            }
        }
        // Posts isAdd = false so other EventBus subscribers can drop the same reply.
        EventBus.getDefault().post(EventDelReply().apply {
            this.commentId = commentId
            this.replyId = replyId
            this.isAdd = false
        })
    }

    override fun doGoodSuccess(isGood: Boolean) {
    }

    override fun doCommentGoodSuccess(id: Int, isGood: Boolean) {
        // Matches the header row, whose DynamicEntity is compared by dynamicId against the id in
        // string form.
        val index = dynamicDetailAdapter?.data?.indexOfFirst { entity ->
            (entity.obj as? DynamicEntity)?.dynamicId == id.toString()
        } ?: -1
        if (index < 0 || index >= (dynamicDetailAdapter?.data?.size ?: 0)) return
        (dynamicDetailAdapter?.data?.get(index)?.obj as DynamicEntity).also {
            // isGood is stored as "1" or "0" here, and the count moves by one, e.g. 5 becomes 6 on
            // a like and 4 on an unlike.
            it.isGood = if (isGood) "1" else "0"
            it.needShowGoodAnim = isGood
            it.goodAmount = if (isGood) it.goodAmount + 1 else it.goodAmount - 1
            dynamicDetailAdapter?.notifyItemChanged(index)
        }
    }

    override fun doReplyGoodSuccess(id: Int, isGood: Boolean) {
        // Finds the reply row by replyId; unlike the header, CommentList keeps isGood as a
        // Boolean.
        val index = dynamicDetailAdapter?.data?.indexOfFirst { entity ->
            (entity.obj as? CommentList)?.replyId == id
        } ?: -1
        if (index < 0 || index >= (dynamicDetailAdapter?.data?.size ?: 0)) return
        (dynamicDetailAdapter?.data?.get(index)?.obj as CommentList).also {
            it.isGood = isGood
            it.needShowGoodAnim = isGood
            it.goodAmount = if (isGood) it.goodAmount + 1 else it.goodAmount - 1
            dynamicDetailAdapter?.notifyItemChanged(index)
        }
    }

    override fun doAttentionFailed(message: String) {
    }

    override fun blockCommentOrReplySuccess(
        dynamicId: String,
        commentId: Int,
        replyId: Int?
    ) {
        toastNow(this.getString(R.string.successfully))
    }

    override fun insertComment(commentData: CommentList?) {
    }

    override fun insertReply(commentId: Int, commentData: CommentList?) {
        commentData?.also {
            // Index 2 places the new reply directly under the header and sort rows, ahead of older
            // replies.
            dynamicDetailAdapter?.addData(2, MultiItemEntity(Constants.DynamicType.COMMENT.value, it))
            // Posts isAdd = true with the converted reply so other EventBus subscribers can add it
            // too.
            EventBus.getDefault().post(EventDelReply().apply {
                this.replyData = it.toReplyDetail(it)
                this.commentId = commentId
                this.replyId = it.replyId
                this.isAdd = true
            })
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
        // Both are finished because either a refresh or a load-more may have started the request.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the guarded registration from initView so EventBus keeps no reference to this
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Focuses the comment input before showing the keyboard; it is called from onCommentClick
     * after its delay.
     */
    fun showKeyboard() {
        if (findViewById<TextInputEditText>(R.id.comment_edit) != null) {
            findViewById<TextInputEditText>(R.id.comment_edit)?.requestFocus()
            KeyboardUtils.showKeyboard(findViewById<TextInputEditText>(R.id.comment_edit))
        }
    }

    fun hideKeyboard() {
        if (findViewById<TextInputEditText>(R.id.comment_edit) != null) {
            // Also clears the input's tag before the keyboard is hidden.
            findViewById<TextInputEditText>(R.id.comment_edit)?.tag = null
            KeyboardUtils.hideKeyboard(findViewById<TextInputEditText>(R.id.comment_edit))
        }
    }

    companion object {
        /**
         * Starts the activity directly instead of returning the Intent; the extra keys must match
         * those read in initView.
         */
        fun intent(context: Context, commentId: Int, userId: String, dynamicId: String, isFromDynamicDetail: Boolean? = null) {
            val intent = Intent(context, CommentDetailActivity::class.java)
            intent.putExtra("commentId", commentId)
            intent.putExtra("commentOwnerUserId", userId)
            intent.putExtra("dynamicId", dynamicId)
            intent.putExtra("isFromDynamicDetail", isFromDynamicDetail)
            context.startActivity(intent)
        }
    }
}
