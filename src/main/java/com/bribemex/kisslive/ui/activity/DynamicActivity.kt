/*
 * Shows one post's detail screen: the post itself, a sort row, and its comments with nested
 * replies, plus a bottom input bar for commenting, replying, liking and sending gifts. User
 * actions go through the adapter's OptionsCallback or the view listeners to the injected
 * presenter. The presenter answers through the ViewDynamic methods, which edit
 * dynamicDetailAdapter's data list in place and notify the changed rows. After bindData the list
 * is always laid out as the post row at index 0, the sort row at index 1, and comment rows from
 * index 2 on. reqCommentOrReply holds the current reply target until the send button uses it.
 * EventBus is registered in initData and unregistered in onDestroy, and posted events keep the
 * rows in step with changes made elsewhere.
 */
package com.bribemex.kisslive.ui.activity

import com.draggable.library.extension.ImageViewerHelper
import com.bribemex.kisslive.util.StringUtil
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventDelReply
import com.bribemex.kisslive.eventbus.EventDynamicComment
import com.bribemex.kisslive.eventbus.EventDynamicSendGiftSuccess
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.CommentDetail
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.ReqCommentOrReply
import com.bribemex.kisslive.net.bean.resp.CommentList
import com.bribemex.kisslive.net.bean.resp.RespCommentDetail
import com.bribemex.kisslive.presenter.PresenterDynamic
import com.bribemex.kisslive.presenter.view.ViewDynamic
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.DynamicDetailPhotoAdapter
import com.bribemex.kisslive.ui.view.P2PGiftView
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.AndroidBug5497Workaround
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ExoPlayerManager
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

@Layout(R.layout.activity_dynamic)
class DynamicActivity : DaggerBaseActivity(), ViewDynamic {
    @Inject
    @JvmField
    var presenter: PresenterDynamic? = null
    /**
     * Its data list is edited directly by the bind, insert and delete callbacks below, which then
     * notify rows by index. Those index calls rely on the post-row, sort-row, comments layout that
     * bindData builds.
     */
    var dynamicDetailAdapter: DynamicDetailAdapter? = null
    /**
     * The comment or reply that the send button will submit. It is replaced when the comment field
     * is touched, when the comment button is pressed, or when a comment row is clicked. Sending
     * does not clear it, so the next send goes to the same target. While it is still null,
     * pressing send only clears the field and hides the keyboard.
     */
    var reqCommentOrReply: ReqCommentOrReply? = null
    /**
     * Set by bindData so that the comment field's touch listener can show the post author's
     * nickname in the hint.
     */
    private var currentDynamicEntity: DynamicEntity? = null
    /**
     * Seeded from the post in bindData and then changed locally by doGoodSuccess. For example, 5
     * likes followed by a successful like gives 6.
     */
    var goodAmount = 0
    var isMeGood = false
    /**
     * Copied from the post in bindData and set to null again in onDestroy.
     */
    var originGoodList: List<UserEntity>? = null
    /**
     * The same instance is handed to the adapter. This activity pauses, resumes and releases it as
     * its own lifecycle moves.
     */
    private var exoPlayerManager = ExoPlayerManager()
    /**
     * Read from the intent extra. When it is true, bindData opens the keyboard aimed at the post
     * once the post has loaded.
     */
    private var isCommentClickIntent: Boolean? = null
    private var adapter: DynamicDetailPhotoAdapter? = null
    override fun showLoading() {}
    /**
     * Ends both the pull-to-refresh and the load-more indicators. bindData calls it too, so the
     * spinner stops whether the post loads or not.
     */
    override fun hideLoading() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    override fun context(): Context {
        return mContext
    }

    /**
     * The post id must reach the presenter before autoRefresh at the end, because the refresh
     * listener calls presenter.loadData, which needs that id.
     */
    override fun initData() {
        presenter?.apply {
            dynamicId = intent?.getStringExtra("dynamicId") ?: ""
        }
        isCommentClickIntent = intent?.getBooleanExtra("isFromCommentClick", false)
        // A missing or blank id shows a network-error toast and closes the screen.
        if (presenter?.dynamicId?.isNotBlank() != true) {
            toastNow(R.string.net_error)
            finishActivity()
        }
        // The isRegistered check keeps EventBus from being registered twice for this activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        findViewById<RecyclerView>(R.id.detail_recycler)?.layoutManager = LinearLayoutManager(this)
        val data = mutableListOf<MultiItemEntity>()
        // Each callback forwards to the presenter or to local helpers. Results come back later
        // through the ViewDynamic overrides. The post id passed last is an empty string when the
        // intent had none.
        dynamicDetailAdapter = DynamicDetailAdapter(data, object : OptionsCallback {
            override fun onHeaderClick(dynamicDetailEntity: DynamicEntity) {
                // If the author is currently in a room, this posts EventJoinRoom with that room id
                // and the avatar, or an empty string when there is no avatar. Otherwise it opens
                // the author's profile. Both paths log a behavior-tracking event.
                if (!dynamicDetailEntity.inRoomId.isNullOrBlank()) {
                    EventBus.getDefault().post(
                        EventJoinRoom(
                            dynamicDetailEntity.inRoomId,
                            dynamicDetailEntity.avatar ?: ""
                        )
                    )
                    AppApi.uploadBehavior("动态详情页", null, "点击", "头像", "进入聊天室", presenter?.userId)
                } else {
                    Navigator.navToProfile(this@DynamicActivity, dynamicDetailEntity.userId)
                    AppApi.uploadBehavior(
                        "动态详情页",
                        null,
                        "点击",
                        "头像", "跳转个人资料", presenter?.userId
                    )
                }
            }

            override fun onDeleteDynamic() {
                presenter?.dynamicId?.let { presenter?.delete(it) }
            }

            override fun onMoreClick(dynamicDetailEntity: DynamicEntity) {
                AppApi.uploadBehavior("动态详情页", null, "点击", "更多", presenter?.userId)
                // The post's owner gets a two-entry sheet, delete and cancel. Anyone else gets
                // four entries: report, block post, block user and cancel.
                if (dynamicDetailEntity.userId == UserAccountProvider.instance().userId) {
                    val items = mutableListOf<MultiItemEntity>()
                    // The cancel entry is found by comparing text with the cancel string, then
                    // marked isCancel with its own color. Every other entry uses the default
                    // CommonItemData style.
                    arrayOf(mContext?.resources?.getString(R.string.delete),
                        mContext.getString(R.string.cancel_easy_photos)).asList()
                        .forEach {
                            if (it == mContext.getString(R.string.cancel_easy_photos
                                )
                            ) {
                                items.add(
                                    MultiItemEntity(
                                        CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                        CommonBottomOptionsSelectDialog.CommonItemData(
                                            it!!,
                                            "#E9EAF0",
                                            isCancel = true
                                        )
                                    )
                                )
                            } else {
                                items.add(
                                    MultiItemEntity(
                                        CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                        CommonBottomOptionsSelectDialog.CommonItemData(it!!)
                                    ),
                                )
                            }
                        }

                    // The picked option is mapped back to its place in items by indexOf. On
                    // success the presenter calls deleteSuccess, which closes the screen.
                    CommonBottomOptionsSelectDialog.Builder().setOptions(items)
                        .setOnSelectListener { option -> val position = items.indexOf(option)
                            // first option deletes the post, the other one cancels
                            if (position == 0) {
                                dynamicDetailEntity.dynamicId?.let { presenter?.delete(it) }
                            }
                        }
                        .build()
                        .show((mContext as BaseActivity).supportFragmentManager, "dynamic_delete")

                } else {
                    // Any exception thrown while building or showing the sheet is swallowed here.
                    // That includes a failed cast of mContext to BaseActivity.
                    try {
                        val items = mutableListOf<MultiItemEntity>()
                        arrayOf(
                            mContext.resources?.getString(R.string.report),
                            mContext.resources?.getString(R.string.dynamic_block_post),
                            mContext.resources?.getString(R.string.dynamic_block_user),
                            mContext.getString(R.string.cancel_easy_photos),
                        )
                            .asList()
                            .forEach {
                                if (it == mContext.getString(R.string.cancel_easy_photos)){
                                    items.add(
                                        MultiItemEntity(
                                            CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                            CommonBottomOptionsSelectDialog.CommonItemData(
                                                it!!,
                                                "#E9EAF0",
                                                isCancel = true
                                            )
                                        )
                                    )
                                }else items.add(
                                    MultiItemEntity(
                                        CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                        CommonBottomOptionsSelectDialog.CommonItemData(it!!)
                                    ),
                                )
                            }
                        CommonBottomOptionsSelectDialog.Builder()
                            .setOptions(items)
                            .setOnSelectListener { option -> val position = items.indexOf(option)
                                // Positions follow the array above. 1 blocks the post and 2 blocks
                                // its author. 0 (report) and 3 (cancel) make no presenter call
                                // here.
                                if (position == 1) {
                                    dynamicDetailEntity.dynamicId?.let { presenter?.banContent(it) }
                                } else if (position == 2) {
                                    dynamicDetailEntity.userId?.let { presenter?.banUser(it) }
                                }
                            }
                            .build()
                            .show((mContext as BaseActivity).supportFragmentManager, "see")
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onCommentClick(commentData: CommentList) {
                // After a 100 ms delay in lifecycleScope, the reply target becomes this comment
                // (REPLY_COMMENT with its commentId) and the keyboard opens. The coroutine is
                // dropped if the lifecycle ends first.
                CoroutinesUtil.launchMainDelay(lifecycleScope, {
                    reqCommentOrReply = ReqCommentOrReply().apply {
                        options.dynamicId = presenter?.dynamicId
                        options.commentId = commentData.commentId
                        this.options.replyType = ReplyOptions.REPLY_COMMENT
                    }
                    showKeyboard()
                }, 100L)
            }

            override fun onCommentGoodClick(commentData: CommentList, isReply: Boolean) {
                // Passes the comment's current isGood so the presenter can pick like or unlike.
                // The new state comes back through doCommentGoodSuccess.
                presenter?.doGoodComment(commentData.commentId, commentData.isGood)
            }

            // Setting the cursor to null and loading with refresh=true makes bindCommentData drop
            // every comment row and rebuild the list in the new order.
            override fun onSortClick(type: Int) {
                presenter?.commentSortType = type
                presenter?.commentCursor = null
                presenter?.loadCommentList(true)
            }


            override fun shieldUser(userId: String) {
                presenter?.banUser(userId)
            }

            override fun sendGiftClick(userId: String) {
                // Shows the gift panel aimed at the chosen user. Touching the list hides it again.
                findViewById<P2PGiftView>(R.id.gift_view)?.visible()
                findViewById<P2PGiftView>(R.id.gift_view)?.setToUserId(userId)
            }

            override fun loadMoreReply(commentData: CommentList) {
                // Continues from the cursor saved on this comment. bindReplyData appends the new
                // page and stores the next cursor.
                presenter?.loadReplyList(commentData.commentId, commentData.replyNextCursor)
            }

            override fun onGoodClick(isAble: Boolean) {
                presenter?.doGood(isAble)
            }

            override fun onGotoDynamicDetailClick() {

            }

            // Unlike onCommentClick, this opens the keyboard at once and then aims the request at
            // the post with REPLY_DYNAMIC.
            override fun onCommentButtonClick(dynamicId: String?) {
                showKeyboard()
                reqCommentOrReply = ReqCommentOrReply().apply {
                    options.dynamicId = dynamicId
                    this.options.replyType = ReplyOptions.REPLY_DYNAMIC
                }
            }

            // Logs two tracking events and one track event around the follow request. The follow
            // state in the rows changes only when an EventAttentionStatus arrives.
            override fun onAttentionButtonClick() {
                AppApi.uploadBehavior("动态详情页", null, "浏览", "关注", presenter?.userId)
                presenter?.doAttention()
                AppApi.uploadBehavior("动态详情页", null, "点击", "关注", presenter?.userId)
                track("news_page_attention")
            }

            override fun onShareClick() {

            }

            override fun showReview(
                pics: List<View>?,
                videoUrl: String?,
                ossPicUrls: List<String>?,
                position: Int,
                showDel: Boolean
            ) {
                // Forwards the arguments in order, so videoUrl lands in showPreview's
                // userIdentityId parameter.
                showPreview(pics, videoUrl, ossPicUrls, position, showDel)
            }

            override fun onDeleteComment(commentId: Int) {
                presenter?.delComment(commentId)
            }

            override fun onDeleteReply(commentId: Int, replyId: Int) {

            }

            override fun shieldDynamic() {
                presenter?.dynamicId?.let { presenter?.banContent(it) }
            }

            override fun report(type: String) {
                presenter?.dynamicId?.let { presenter?.report(it, type) }
            }
        }, exoPlayerManager, true, presenter?.dynamicId ?: "")

        // Load-more starts off. bindCommentData turns it on only while the server returns a next
        // cursor. Pull-to-refresh reloads the whole post, and autoRefresh starts the first load.
        findViewById<RecyclerView>(R.id.detail_recycler)?.adapter = dynamicDetailAdapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            presenter?.loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            presenter?.loadCommentList(false)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.run {
            initHeight()
        }
        AndroidBug5497Workaround.assistActivity(mRootView)
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            AppApi.uploadBehavior("动态详情页", null, "点击", "返回", presenter?.userId)
            finishActivity()
        }
        // Touching the field always aims the next send at the post itself, replacing any pending
        // comment reply, and resets the hint to the author's nickname. Returning false leaves the
        // touch unconsumed, so the field still takes focus and places the cursor.
        findViewById<TextInputEditText>(R.id.comment_edit)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                reqCommentOrReply = ReqCommentOrReply().apply {
                    options.dynamicId =
                        presenter?.dynamicId
                    this.options.replyType = ReplyOptions.REPLY_DYNAMIC
                }
                findViewById<TextInputEditText>(R.id.comment_edit)?.let {
                    it.hint = String.format(
                        this.getString(R.string.dynamic_reply_to),
                        currentDynamicEntity?.nickName
                    )
                }
            }
            findViewById<TextInputEditText>(R.id.comment_edit)?.performClick()
            false
        }
        // A tap on the list hides the gift panel and the keyboard. Returning false lets the list
        // scroll and handle clicks as usual.
        findViewById<RecyclerView>(R.id.detail_recycler)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewById<P2PGiftView>(R.id.gift_view)?.gone()
                hideKeyboard()
            }
            false
        }

        // Blank input is refused with a toast. Otherwise the text is copied into the pending
        // request, which goes to commentDynamic for a post comment or to replay for either kind of
        // reply. The field is then cleared.
        findViewById<MaterialButton>(R.id.send_button)?.setOnClickListener {
            val editContent = findViewById<TextInputEditText>(R.id.comment_edit)?.text
            if (editContent.isNullOrBlank()) {
                toastNow("无法发送空内容")
                hideKeyboard()
                return@setOnClickListener
            }

            reqCommentOrReply?.apply {
                options.content =
                    findViewById<TextInputEditText>(R.id.comment_edit)?.text.toString()
                when (this.options.replyType) {
                    ReplyOptions.REPLY_DYNAMIC -> {
                        presenter?.commentDynamic(this)
                    }
                    ReplyOptions.REPLY_COMMENT -> {
                        presenter?.replay(this)
                    }
                    ReplyOptions.REPLY_REPLY -> {
                        presenter?.replay(this)
                    }
                    else -> {}
                }
            }
            hideKeyboard()
            findViewById<TextInputEditText>(R.id.comment_edit)?.setText("")
        }

    }

    /**
     * Only shows a success toast. The blocked comment or reply stays in the list.
     */
    override fun blockCommentOrReplySuccess(dynamicId: String, commentId: Int, replyId: Int?) {
        toastNow(this.getString(R.string.successfully))
    }

    /**
     * Removes the deleted comment's row and lowers the post's comment count by the comment plus
     * its loaded replies. For example, a comment with 3 replies in replyList lowers the count by
     * 4. Replies not yet loaded are not counted.
     */
    override fun delCommentSuccess(commentId: Int) {
        val data = dynamicDetailAdapter?.data ?: return
        val position = data.indexOfFirst {
            (it.obj as? CommentList)?.commentId == commentId
        }
        // indexOfFirst returns -1 when no row matches, and this range check turns that into an
        // early return.
        if (position !in 0 until data.size) return
        val commentList = data[position].obj as CommentList
        var removeCount = 1
        commentList.replyList?.let {
            if (it.isNotEmpty()) {
                removeCount += it.size
            }

        }

        // updateCommentCount looks for the post row, not this comment, so calling it before the
        // removal does not shift the index being removed.
        updateCommentCount(isAdd = false, delCount = removeCount)
        data.removeAt(position)
        dynamicDetailAdapter?.notifyItemRemoved(position)
    }

    override fun bindCommentDetailData(detailData: CommentDetail?) {

    }

    /**
     * Index 2 sits just after the post and sort rows, so a new comment appears first among the
     * comments. This relies on bindData having added those two rows.
     */
    override fun insertComment(commentData: CommentList?) {
        dynamicDetailAdapter?.addData(
            2, MultiItemEntity(
                Constants.DynamicType.COMMENT.value, commentData
            )
        )
        updateCommentCount(isAdd = true)
    }

    /**
     * A reply that is null changes nothing. Otherwise the converted reply is put at the front of
     * the comment's reply list, replyTotal rises by one when it is set, and both the comment row
     * and the post count update.
     */
    override fun insertReply(commentId: Int, replyData: CommentList?) {
        val data = dynamicDetailAdapter?.data ?: return
        val position =
            data.indexOfFirst { (it.obj as? CommentList)?.commentId == commentId }
        if (position !in 0 until data.size) return
        val commentData = data[position].obj as CommentList

        if (replyData != null) {
            commentData.replyList?.add(0, replyData.toReplyDetail(replyData))
            commentData.replyTotal = commentData.replyTotal?.plus(1)


            dynamicDetailAdapter?.notifyItemChanged(position)
            updateCommentCount(isAdd = true)
        }
    }

    /**
     * Only COMMENT-typed rows are matched, so the post and sort rows are never taken for the
     * target comment.
     */
    override fun bindReplyData(
        commentId: Int,
        replyData: RespCommentDetail?,
        isRefresh: Boolean?
    ) {
        val data = dynamicDetailAdapter?.data ?: return
        val position =
            data.indexOfFirst {
                it.itemType == Constants.DynamicType.COMMENT.value &&
                    (it.obj as? CommentList)?.commentId == commentId
            }
        if (position !in 0 until data.size) return
        val commentData = data[position].obj as CommentList
        // Stored even when it is null, which tells the adapter's load-more-replies path that no
        // more pages remain.
        commentData.replyNextCursor = replyData?.nextCursor
        replyData?.resultList?.forEach {
            it.toReplyDetail(it)
            commentData.replyList?.add(it.toReplyDetail(it))
        }
        dynamicDetailAdapter?.notifyItemChanged(position)
    }

    /**
     * A null response changes nothing. Otherwise the next cursor is saved and load-more is
     * switched on only while that cursor is non-null.
     */
    override fun bindCommentData(isRefresh: Boolean, comment: RespCommentDetail?) {
        comment?.let {
            presenter?.commentCursor = comment.nextCursor
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(comment.nextCursor != null)
            comment.resultList?.let { list ->
                val items = mutableListOf<MultiItemEntity>()
                list.forEach {
                    items.add(
                        MultiItemEntity(
                            Constants.DynamicType.COMMENT.value, it
                        )
                    )
                }
                dynamicDetailAdapter?.data?.let { data ->
                    if (isRefresh) {
                        // On refresh, everything from the first comment row to the end is removed.
                        // For example, with 2 header rows and 10 comments, the size is 12, the
                        // position is 2 and the count is 10. The new page is then added at the
                        // end.
                        val position =
                            data.indexOfFirst { (it.obj is CommentList) }
                        if (position in 0 until data.size) {
                            val count = data.size - position
                            data.subList(position, data.size).clear()
                            dynamicDetailAdapter?.notifyItemRangeRemoved(position, count)
                        }
                    }
                    dynamicDetailAdapter?.addData(dynamicDetailAdapter?.data?.size ?: 0, items)
                }


            }
        }

    }

    override fun deleteSuccess() {
        finishActivity()
    }

    /**
     * A null post hides the list and input bar behind the empty layout. Otherwise the list is
     * rebuilt with the post row at 0 and the sort row at 1, and comments are requested with
     * refresh.
     */
    override fun bindData(dynamicEntity: DynamicEntity?) {
        hideLoading()
        if (dynamicEntity == null) {
            findViewById<LinearLayout>(R.id.empty_layout)?.visible()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.inVisible()
            findViewById<LinearLayout>(R.id.input_layout)?.inVisible()
            return
        }
        currentDynamicEntity = dynamicEntity
        presenter?.loadCommentList(true)
        dynamicDetailAdapter?.data?.clear()
        presenter?.userId = dynamicEntity.userId
        // The post row's item type comes from the post's type string read as an Int, and becomes 1
        // when that type is null.
        dynamicDetailAdapter?.addData(
            0,
            MultiItemEntity(dynamicEntity.type?.toInt() ?: 1, dynamicEntity)
        )
        dynamicDetailAdapter?.addData(
            1, MultiItemEntity(Constants.DynamicType.SORT.value, null)
        )
        dynamicDetailAdapter?.setDynamicUserId(dynamicEntity.userId)

        goodAmount = dynamicEntity.goodAmount
        // The server's isGood string counts as liked only when it equals "1".
        isMeGood = dynamicEntity.isGood == "1"
        originGoodList = dynamicEntity.goodList

        // Only an explicit false blocks commenting, so a null commentAble is treated as
        // commentable. A blocked post shows a toast and never sets the hint or opens the keyboard.
        if (dynamicEntity.commentAble == false) {
            toastNow(this.getString(R.string.dynamic_content_commentable))
        } else {
            if (isCommentClickIntent == true) {
                // Opened from a comment tap, this waits 300 ms, aims the request at the post and
                // opens the keyboard.
                CoroutinesUtil.launchMainDelay(lifecycleScope, {
                    reqCommentOrReply = ReqCommentOrReply().apply {
                        options.dynamicId = presenter?.dynamicId
                        this.options.replyType = ReplyOptions.REPLY_DYNAMIC
                    }
                    showKeyboard()
                }, 300L)
            }

            findViewById<TextInputEditText>(R.id.comment_edit)?.let {
                it.hint = String.format(
                    this.getString(R.string.dynamic_reply_to),
                    dynamicEntity.nickName
                )
            }
        }
    }


    override fun delReplySuccess(commentId: Int, replyId: Int) {

    }

    override fun doReplyGoodSuccess(replyId: Int, isGood: Boolean) {

    }

    /**
     * Sets the like state and moves goodAmount by one. For example, 7 goes to 8 on a like and 7
     * goes to 6 on an unlike. The like animation flag is set only on a like.
     */
    override fun doCommentGoodSuccess(commentId: Int, isGood: Boolean) {
        val data = dynamicDetailAdapter?.data ?: return
        val position =
            data.indexOfFirst {
                (it.obj as? CommentList)?.commentId == commentId
            }
        if (position !in 0 until data.size) return

        val commentData = data[position].obj as CommentList
        commentData.isGood = isGood
        commentData.needShowGoodAnim = isGood
        commentData.goodAmount =
            if (isGood) commentData.goodAmount + 1 else commentData.goodAmount - 1
        dynamicDetailAdapter?.notifyItemChanged(position)
    }


    /**
     * Synchronized on the activity. The order is: update state, redraw the count, then animate. An
     * unlike clears the icon's selection at once and plays no animation.
     */
    @Synchronized
    override fun doGoodSuccess(isGood: Boolean) {
        isMeGood = isGood

        if (isMeGood) goodAmount++ else goodAmount--
        setGoodView()
        findViewById<SVGAImageView>(R.id.goodIv)?.run {
            if (isGood) {
                try {
                    // The like area's click listener is removed before the animation plays. The
                    // animation plays once; the icon becomes selected, showing the liked look, only
                    // in onFinished, after it has run.
                    this@DynamicActivity.findViewById<LinearLayout>(R.id.good_layout)?.setOnClickListener(null)
                    // loops = 1 plays the animation a single time before the finish callback runs.
                    loops = 1
                    SimpleSVGAManage.decodeFromAssetsAndAutoPlay(this, "dynamic_good.svga")
                    callback = SvgaFinishedCallback(this)
                } catch (e: Exception) {
                }
            } else isSelected = false
        }
    }


    /**
     * Shows the presenter's failure message in a dialog with one confirm button.
     */
    override fun doAttentionFailed(message: String) {
        DialogProvider.showCommonDialog(
            message,
            resources.getString(R.string.confirm)
        ).show(supportFragmentManager, "DoAttentionFailedDialog",this)
    }

    /**
     * Ignores follow changes for any user other than this post's author. For that author, every
     * DynamicEntity row gets the new isAttention value and is redrawn.
     */
    @Subscribe
    fun onEvent(event: EventAttentionStatus) {
        if (event.userId != presenter?.userId) return
        dynamicDetailAdapter?.data?.forEachIndexed { index, multiItemEntity ->

            multiItemEntity.obj?.run {
                if (this !is DynamicEntity) return@run
                isAttention = event.isAttention
                dynamicDetailAdapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * Unregisters from EventBus, lets the presenter clean up, then drops it and releases the video
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        presenter?.onDestroy()
        presenter = null
        originGoodList = null
        adapter = null
        exoPlayerManager.release()
    }

    override fun onPause() {
        super.onPause()
        exoPlayerManager.pause()
    }

    override fun onResume() {
        super.onResume()
        exoPlayerManager.resume()
    }

    /**
     * 刷新点赞数量
     */
    /**
     * 打开动态图片的大图预览
     */
    private fun showPreview(views: List<View>?, userIdentityId: String?, urls: List<String>?, position: Int, showDownload: Boolean) {
        // Null urls or views become empty lists. Each url goes through StringUtil.getImageUrl with
        // an empty second argument, and position picks the image shown first.
        val images = urls?.map { ImageViewerHelper.ImageInfo(StringUtil.getImageUrl(it, "")) } ?: emptyList()
        ImageViewerHelper.showImages(this, userIdentityId, views ?: emptyList(), images, position, showDownload)
    }

    /**
     * Writes the local goodAmount into the count label and ignores any exception.
     */
    private fun setGoodView() {
        try {
            findViewById<TextView>(R.id.goodTv)?.text = goodAmount.toString()
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing if the comment field is missing. The field gets focus before the keyboard is
     * asked for, so the keyboard attaches to it.
     */
    fun showKeyboard() {
        if (findViewById<TextInputEditText>(R.id.comment_edit) == null) return
        findViewById<TextInputEditText>(R.id.comment_edit)?.requestFocus()
        KeyboardUtils.showKeyboard(findViewById<TextInputEditText>(R.id.comment_edit))
    }

    /**
     * Clears the field's tag and focus as well as hiding the keyboard.
     */
    fun hideKeyboard() {
        if (findViewById<TextInputEditText>(R.id.comment_edit) == null) return
        findViewById<TextInputEditText>(R.id.comment_edit).tag = null
        findViewById<TextInputEditText>(R.id.comment_edit)?.clearFocus()
        KeyboardUtils.hideKeyboard(findViewById<TextInputEditText>(R.id.comment_edit))
    }

    /**
     * Finds the post row by its DynamicEntity object and changes commentAmount by one when adding
     * or by delCount when removing. For example, deleting with delCount 4 takes 10 down to 6. The
     * change is then posted as EventDynamicComment with the same direction and delCount.
     */
    fun updateCommentCount(isAdd: Boolean, delCount: Int = 1) {
        val data = dynamicDetailAdapter?.data ?: return
        val position = data.indexOfFirst { it.obj is DynamicEntity }
        if (position !in 0 until data.size) return
        val detailData = data[position].obj as DynamicEntity
        if (isAdd) {
            detailData.commentAmount++
        } else {
            detailData.commentAmount -= delCount
        }
        dynamicDetailAdapter?.notifyItemChanged(position)
        EventBus.getDefault().post(EventDynamicComment(detailData.dynamicId, isAdd, delCount))
    }

    /**
     * Confirms a gift sent from the gift panel with a toast.
     */
    @Subscribe
    fun onEvent(event: EventDynamicSendGiftSuccess) {
        toastNow(this.getString(R.string.dynamic_gift_send_success))
    }

    /**
     * Both ids are needed. When isAdd is true, the event's reply goes to the front of the list,
     * but only if it is present. When isAdd is false, the reply with the matching replyId is
     * removed. When isAdd is null, nothing happens. Each handled case also adjusts replyTotal and
     * the post's comment count by one.
     */
    @Subscribe
    fun onEvent(event: EventDelReply) {
        if (event.commentId == null || event.replyId == null) return
        val data = dynamicDetailAdapter?.data ?: return
        val position =
            data.indexOfFirst { (it.obj as? CommentList)?.commentId == event.commentId }
        if (position !in 0 until data.size) return
        val commentData = data[position].obj as CommentList
        commentData.replyList?.also {
            if (event.isAdd == true) {
                val eventData = event.replyData ?: return
                it.add(0, eventData)
                commentData.replyTotal = commentData.replyTotal?.plus(1)
                updateCommentCount(isAdd = true)
                dynamicDetailAdapter?.notifyItemChanged(position)
            } else if (event.isAdd == false) {
                val removePosition = it.indexOfFirst {
                    it.replyId == event.replyId
                }
                if (removePosition in 0 until it.size) it.removeAt(removePosition)
                dynamicDetailAdapter?.notifyItemChanged(position)
                updateCommentCount(isAdd = false)
                commentData.replyTotal = commentData.replyTotal?.minus(1)
            }
        }

    }
}
