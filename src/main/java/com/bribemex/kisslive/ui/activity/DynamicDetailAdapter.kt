/*
 * Binds one mixed RecyclerView list for post feeds and for a single post's detail screen: banner
 * strips, post cards of five kinds, a post header for the comment screen, a sort bar, and comment
 * rows with nested replies. The init block maps each type value to a layout. convert reads the
 * holder's view type to pick the binder, and post cards always run the header and footer binders
 * before one body binder. Clicks leave mostly through the shared optionClickCallback, EventBus
 * join-room events, Navigator, or bottom option dialogs. isDynamicDetail, dynamicId and
 * dynamicUserId are adapter-wide state read at bind or click time, so a change shows on the next
 * bind or click.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.CommentList
import com.bribemex.kisslive.net.bean.resp.ReplyDetail
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.DynamicListBannerAdapter
import com.bribemex.kisslive.ui.widget.DynamicImageLayout
import com.bribemex.kisslive.ui.widget.ExpandableTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ExoPlayerManager
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.formatSecondsToTime
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.showCustomPopup
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import org.greenrobot.eventbus.EventBus

/**
 * item.obj must match the row type: a DynamicEntity for post cards and the comment-screen header,
 * an ArrayList of BannerEntity for banners, and a CommentList for comments. convert and the
 * binders cast or type-check against these.
 */
class DynamicDetailAdapter(data: List<MultiItemEntity>,
                           optionClickCallback: OptionsCallback? = null,
                           exoPlayer: ExoPlayerManager?,
                           isDynamicDetail: Boolean = true,
                           dynamicId: String) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Every click routed through this callback does nothing while it is null.
     */
    internal var optionClickCallback = optionClickCallback
    /**
     * Used here only to pause playback before the full-screen player opens. Starting playback is
     * left to VideoStartPlay, which receives this adapter.
     */
    internal val exoPlayer = exoPlayer
    /**
     * Switches detail-screen behavior: the sort label, whether comments show a reply-to prefix,
     * the more-replies row, the image cap (12 versus 9) and where the comment button leads.
     */
    internal var isDynamicDetail = isDynamicDetail
    /**
     * Read when a reply row or the detail comment button is tapped. Reply rows open nothing while
     * it is null or blank.
     */
    internal var dynamicId: String? = dynamicId
    /**
     * Set through setDynamicUserId. When it equals the signed-in user, the More sheet for another
     * user's post also offers delete.
     */
    internal var dynamicUserId: String? = null
    /**
     * Binds the COMMENT_DETAIL header row and returns without binding anything when obj is not a
     * DynamicEntity.
     */
    private fun setHeaderDetail(holder: BaseViewHolder, item: MultiItemEntity?) {
        val dynamicEntity = item?.obj
        if (dynamicEntity !is DynamicEntity) return
        holder.getImageView(R.id.avatar)?.run {
            load(dynamicEntity.avatar)
            setOnClickListener {
                optionClickCallback?.onHeaderClick(dynamicEntity)
            }
        }
        // The live badge shows only for a non-blank inRoomId. Tapping it posts a join-room event,
        // with an empty avatar string when avatar is null.
        holder.getView<RelativeLayout>(R.id.liveLay)?.apply {
            if (!dynamicEntity.inRoomId.isNullOrBlank()) {
                visible()
                setOnClickListener {
                    EventBus.getDefault().post(
                        EventJoinRoom(dynamicEntity.inRoomId, dynamicEntity.avatar ?: "")
                    )

                }
                // getImageView returns an ImageView, so the view is cast to SVGAImageView; the
                // layout must declare liveSvgaView as one.
                holder.getImageView(R.id.liveSvgaView)?.let {
                    SimpleSVGAManage.decodeFromAssetsAndAutoPlay(
                        it as SVGAImageView,
                        "live.svga"
                    );
                }
            } else {
                gone()
            }
        }
        holder.getTextView(R.id.nickNameTv).setNick(dynamicEntity.nickName)

        // On this header row descTv shows the publish time, whereas post cards use the same id for
        // the location.
        holder.getTextView(R.id.descTv)?.text = dynamicEntity.publishTimeString
        holder.getView<SVGAImageView>(R.id.goodIv)?.let {
            // isGood is a string flag on DynamicEntity; only "1" counts as liked.
            val isGoodSelected = dynamicEntity.isGood == "1"
            it.isSelected = isGoodSelected
            // Plays the like animation once per bind while needShowGoodAnim is true. The flag is
            // not cleared in this method.
            if (dynamicEntity.needShowGoodAnim) {
                it.loops = 1
                SimpleSVGAManage.decodeFromAssetsAndAutoPlay(
                    it,
                    "dynamic_good.svga"
                );
                it.setCallback(SvgaFinishedCallback(it))
            }
        }
        holder.getView<LinearLayout>(R.id.good_amount_layout)?.setOnClickListener {
            // Passes the icon's current selected state, while the footer's like handler passes its
            // negation.
            optionClickCallback?.onGoodClick(holder.getImageView(R.id.goodIv).isSelected)
        }
        holder.getTextView(R.id.goodTv)?.apply {
            // Counts over 999 collapse to "999+": 1500 shows "999+", and 999 shows "999".
            text = when {
                dynamicEntity.goodAmount > 999 -> {
                    "999+"
                }
                else -> {
                    "${dynamicEntity.goodAmount}"
                }
            }
        }
        // Hands navigation to the callback. This binder does not read isDynamicDetail.
        holder.getTextView(R.id.jump_dynamic_detail)?.setOnClickListener {
            optionClickCallback?.onGotoDynamicDetailClick()
        }
        holder.getTextView(R.id.expandable_textView)?.text = dynamicEntity.textContent
        // The header's More goes to the callback with the entity, while post cards build their own
        // sheet in onFooterMoreClick.
        holder.getImageView(R.id.more_image)?.setOnClickListener {
            optionClickCallback?.onMoreClick(dynamicEntity)
        }
    }

    /**
     * Registers nine row types with their layouts. convert's when has no else branch, so a type
     * registered here without a matching branch binds nothing.
     */
    init {
        addItemType(Constants.DynamicType.BANNER.value, R.layout.item_dynamic_list_banner)
        addItemType(Constants.DynamicType.TEXT.value, R.layout.item_dynamic_list_text)
        addItemType(Constants.DynamicType.IMAGE.value, R.layout.item_dynamic_list_text_photo)
        addItemType(Constants.DynamicType.WARM_UP.value, R.layout.item_dynamic_list_warm_up)
        addItemType(Constants.DynamicType.ACTIVE.value, R.layout.item_dynamic_active_layout)
        addItemType(Constants.DynamicType.VIDEO.value, R.layout.item_dynamic_video_layout)

        addItemType(Constants.DynamicType.COMMENT_DETAIL.value, R.layout.dynamic_detail_header_layout)
        addItemType(Constants.DynamicType.COMMENT.value, R.layout.dynamic_detail_comment_layout)
        addItemType(Constants.DynamicType.SORT.value, R.layout.dynamic_detail_sort_layout)
    }

    /**
     * Binds the horizontal banner strip, or hides its root when the list is null or empty.
     */
    private fun setBannerDetailLayout(holder: BaseViewHolder, item: MultiItemEntity?) {
        // Unchecked cast: for banner rows obj must be an ArrayList or null, otherwise this line
        // throws.
        val dynamicList = item?.obj as ArrayList<BannerEntity>?
        holder.getView<RecyclerView>(R.id.bannerRecycler)?.let {
            if (dynamicList.isNullOrEmpty()) {
                holder.getView<ViewGroup>(R.id.bannerRoot)?.gone()
            } else {
                holder.getView<ViewGroup>(R.id.bannerRoot)?.visible()
                // A new adapter and layout manager are created on every bind of this row.
                it.adapter = DynamicListBannerAdapter(dynamicList)
                it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
                // Removes the decoration added by an earlier bind of this recycled holder so
                // spacing is not added twice. This relies on it sitting at index 0.
                if (it.itemDecorationCount > 0) {
                    it.removeItemDecorationAt(0)
                }
                it.addItemDecoration(BannerItemDecoration())
            }
        }

        // Runs on every bind of a banner row, including when the strip is hidden.
        AppApi.uploadBehavior("发现", null, "浏览", "推荐聊天室/banner页")
    }

    /**
     * Binds the sort bar. Its label depends only on isDynamicDetail, not on the item.
     */
    private fun setSortDetail(holder: BaseViewHolder, item: MultiItemEntity?) {
        holder.getTextView(R.id.collapse_text)?.apply {
            text = if (isDynamicDetail) {
                mContext.getString(R.string.dynamic_rank_pop)
            } else {
                mContext.getString(R.string.dynamic_rank_asc)
            }
            setOnClickListener {
                val textView = holder.getTextView(R.id.collapse_text)

                // The popup handler gets this adapter and the holder, so a choice can reach
                // adapter state and this row.
                textView.showCustomPopup(
                    SortTypeSelected(this@DynamicDetailAdapter, holder)
                )
            }
        }
    }

    /**
     * Binds one comment row with its nested replies and returns early unless obj is a CommentList.
     */
    private fun setComment(holder: BaseViewHolder, item: MultiItemEntity?) {
        val commentItem = item?.obj
        if (commentItem !is CommentList) return
        holder.getImageView(R.id.header)?.also {
            it.load(commentItem.userInfo?.headImg)
            it.setOnClickListener {
                // Navigates with the comment author's id, which is null when userInfo is missing.
                Navigator.navToProfile(mContext, commentItem.userInfo?.userId)
            }
        }
        holder.getTextView(R.id.nick_name)?.text = commentItem.userInfo?.nickName
        holder.getTextView(R.id.goodTv)?.text = "${commentItem.goodAmount}"
        // createTimestamp is treated as milliseconds and cut to seconds to match the current
        // time's scale: 1,700,000,000,000 becomes 1,700,000,000. A null timestamp becomes 0.
        holder.getTextView(R.id.comment_time)?.text =
            TimeUtil.getCommentIntervalTime(
                (commentItem.createTimestamp?.toLong() ?: 0L) / 1000,
                System.currentTimeMillis() / 1000,
                mContext
            )
        holder.getTextView(R.id.comment_text)?.apply {
            // On the detail screen comments show plain text. Elsewhere a reply names its target
            // first, unless toUserInfo or its nickname is missing or blank.
            text = when {
                isDynamicDetail -> {
                    commentItem.textContent
                }
                commentItem.toUserInfo == null ||
                commentItem.toUserInfo?.nickName.isNullOrBlank() -> {
                    commentItem.textContent
                }
                else -> {
                    val replyWho: String? = commentItem.toUserInfo?.nickName
                    replyWho?.let {
                        val spannableString =
                            SpannableStringBuilder()
                        // The prefix comes from a format resource with the nickname inserted. The
                        // nickname's span range is then found by searching that formatted prefix.
                        val replyWhoTo =
                            mContext.getString(R.string.dynamic_reply_to, replyWho)
                        spannableString.append(replyWhoTo)
                        // The whole prefix is first set black at 13sp, and the nickname's color
                        // span is layered on top.
                        spannableString.setSpan(
                            ForegroundColorSpan(Color.parseColor("#000000")),
                            0,
                            spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            AbsoluteSizeSpan(13, true),
                            0,
                            spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // Example: if the formatted prefix were "Reply Ann: " and replyWho were
                        // "Ann", start would be 6 and end 9, so only "Ann" takes the second color.
                        val postNameStartIndex =
                            replyWhoTo.indexOf(replyWho)
                        val postNameEndIndex = postNameStartIndex + replyWho.length
                        spannableString.setSpan(
                            ForegroundColorSpan(Color.parseColor("#6F7FD1")),
                            postNameStartIndex,
                            postNameEndIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            AbsoluteSizeSpan(13, true),
                            0,
                            spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // The comment body starts right after the prefix, and its spans run from
                        // this offset to the new end.
                        val startCommentTextContentLength = spannableString
                            .length
                        spannableString.append(commentItem.textContent)
                        spannableString.setSpan(
                            ForegroundColorSpan(Color.parseColor("#000000")),
                            startCommentTextContentLength,
                            spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            AbsoluteSizeSpan(13, true),
                            startCommentTextContentLength,
                            spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString
                    }
                }
            }
            // Builds the option sheet on tap. The author gets reply, share, copy, more and cancel,
            // and other users also get a gift option after share.
            setOnClickListener {
                try {
                    val listContent = arrayListOf<MultiItemEntity>()

                    // Authorship is decided by comparing the signed-in user id with the comment
                    // author's id.
                    val items =
                        if (UserAccountProvider.instance().getUserId() ==
                            commentItem.userInfo?.userId
                        ) {
                            arrayListOf(
                                mContext.resources?.getString(R.string.dynamic_reply),
                                mContext.resources?.getString(R.string.share),
                                mContext.resources?.getString(R.string.copy),
                                mContext.resources?.getString(R.string.world_show_more),
                                mContext.getString(R.string.cancel_easy_photos)
                            )
                        } else {
                            arrayListOf(
                                mContext.resources?.getString(R.string.dynamic_reply),
                                mContext.resources?.getString(R.string.share),
                                mContext.resources?.getString(R.string.input_panel_video_gift),//赠送礼物
                                mContext.resources?.getString(R.string.copy),
                                mContext.resources?.getString(R.string.world_show_more),
                                mContext.getString(R.string.cancel_easy_photos)
                            )
                        }
                    for (item in items) {
                        // The cancel entry is recognized by its text and gets a color value and
                        // isCancel = true. Every other entry uses the default item data.
                        if (item ==mContext.getString(R.string.cancel_easy_photos)){
                            listContent.add(
                                MultiItemEntity(
                                    CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                    CommonBottomOptionsSelectDialog.CommonItemData(
                                        item!!,
                                        "#E9EAF0",
                                        isCancel = true
                                    )
                                )
                            )
                        }else{
                            listContent.add(
                                MultiItemEntity(
                                    CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                    CommonBottomOptionsSelectDialog.CommonItemData(item!!)
                                )
                            )
                        }


                    }
                    // mContext must be a BaseActivity for the sheet to show. Any exception in this
                    // handler is caught, and then no sheet appears.
                    CommonBottomOptionsSelectDialog.Builder()
                        .setOptions(listContent)
                        .setOnSelectListener(CommentOptionSelectHandler(this@DynamicDetailAdapter, commentItem))
                        .build()
                        .show((mContext as BaseActivity).supportFragmentManager, "see")
                } catch (e: Exception) {
                }
            }
        }
        // Stamps each reply with the parent comment's id and author id before handing the list to
        // ReplyAdapter, so a tapped reply can open its thread. This changes the reply objects in
        // place.
        commentItem.replyList?.let {
            it.forEach {
                it.commentOwnerId = commentItem.userInfo?.userId
                it.commentId = commentItem.commentId
            }
            holder.getView<RecyclerView>(R.id.reply_recycler)?.apply {
                layoutManager = LinearLayoutManager(mContext)
                adapter = ReplyAdapter(it).apply {
                    // Only ReplyDetail entries react. A missing commentId becomes 0 and a missing
                    // owner id becomes an empty string.
                    setOnItemClickListener { adapter, view, position ->
                        if (adapter.data[position] is ReplyDetail) {
                            if (!dynamicId.isNullOrBlank()) {
                                CommentDetailActivity.intent(this@DynamicDetailAdapter.mContext,
                                    (adapter.data[position] as ReplyDetail).commentId ?: 0,
                                    (adapter.data[position] as ReplyDetail).commentOwnerId ?: "",
                                    dynamicId!!
                                )
                            }
                        }
                    }
                }
            }
        }
        holder.getTextView(R.id.replay_total)?.apply {
            // The more-replies row appears only on the detail screen and only when the server
            // total exceeds the loaded replies. A total of 5 with 2 loaded shows it; a total of 2
            // with 2 loaded hides it.
            if (isDynamicDetail && (commentItem.replyTotal
                    ?: 0) > (commentItem.replyList?.size ?: 0)
            ) {
                visible()
                // Before the first tap, "XXX" in the resource is replaced with replyTotal minus 2,
                // so a total of 7 shows 5. A total of 2 or less leaves the row visible with empty
                // text. After a tap, the generic view-more text is used.
                text = (if (!commentItem.loadMoreHasClicked) {
                    if (commentItem.replyTotal?.minus(2) ?: 0 > 0) {
                        mContext.getString(R.string.dynamic_reply_more_replies)
                            .replace("XXX", "${commentItem.replyTotal?.minus(2)}")
                    } else ""
                } else mContext.getString(R.string.dynamic_reply_view_more)).toString()
                setOnClickListener {
                    // The flag is set after the callback runs, and the label changes only when the
                    // row is bound again.
                    optionClickCallback?.loadMoreReply(commentItem)
                    commentItem.loadMoreHasClicked = true
                }
            } else {
                gone()
            }
        }
        holder.getTextView(R.id.goodTv)?.apply {
            text = when {
                commentItem.goodAmount > 999 -> {
                    "999+"
                }
                else -> {
                    "${commentItem.goodAmount}"
                }
            }
        }
        holder.getView<SVGAImageView>(R.id.goodIv)?.let {
            // Here isGood is a nullable boolean rather than the post's string flag; null counts as
            // not liked.
            val isGoodSelected = commentItem.isGood ?: false
            it.isSelected = isGoodSelected
            if (commentItem.needShowGoodAnim) {
                it.loops = 1
                SimpleSVGAManage.decodeFromAssetsAndAutoPlay(
                    it,
                    "dynamic_good.svga"
                );
                it.setCallback(SvgaFinishedCallback(it))
            }
        }
        holder.getView<LinearLayout>(R.id.good_amount_layout)?.setOnClickListener {
            // Passes the comment and the screen mode; the icon's selected state is not read here.
            optionClickCallback?.onCommentGoodClick(commentItem, isDynamicDetail)
        }
    }

    /**
     * Binds the post card header: avatar, live badge, nickname, location and follow button.
     */
    private fun setHeaderDetailLayout(holder: BaseViewHolder, dynamicEntity: DynamicEntity?) {
        holder.getImageView(R.id.avatar)?.run {
            load(dynamicEntity?.avatar)
            // A post whose author is in a room sends the avatar tap to that room. Otherwise the
            // tap opens the author's profile.
            setOnClickListener {
                if (!dynamicEntity?.inRoomId.isNullOrBlank()) {
                    EventBus.getDefault().post(
                        EventJoinRoom(dynamicEntity?.inRoomId, dynamicEntity?.avatar ?: "")
                    )
                    AppApi.uploadBehavior("动态", null, "点击", "用户头像", "进入聊天室")
                } else if (mContext is ProfileActivity) {
                    // 已在该用户的资料页时不再跳转
                    if (dynamicEntity?.userId != (mContext as ProfileActivity).userId) {
                        Navigator.navToProfile(context, dynamicEntity?.userId)
                        AppApi.uploadBehavior("动态", null, "点击", "个人资料", "用户头像")
                    }
                } else {
                    Navigator.navToProfile(context, dynamicEntity?.userId)
                    AppApi.uploadBehavior("动态", null, "点击", "个人资料", "用户头像")
                }
            }
        }
        // Same live-badge rule as the comment-screen header, but this binder starts no animation.
        // onViewAttachedToWindow starts it when the row attaches.
        holder.getView<ViewGroup>(R.id.liveLay)?.apply {
            if (!dynamicEntity?.inRoomId.isNullOrBlank()) {
                visible()
                setOnClickListener {
                    EventBus.getDefault().post(
                        EventJoinRoom(dynamicEntity?.inRoomId, dynamicEntity?.avatar ?: "")
                    )
                }
            } else {
                gone()
            }
        }
        holder.getTextView(R.id.nickNameTv)?.run {
            text = dynamicEntity?.nickName?.parseNick()
            setOnClickListener {
                // Same profile rule as the avatar, without the room shortcut.
                if (mContext is ProfileActivity) {
                    if (dynamicEntity?.userId != (mContext as ProfileActivity).userId) {
                        Navigator.navToProfile(context, dynamicEntity?.userId)
                        AppApi.uploadBehavior("动态", null, "点击", "个人资料", "用户昵称")
                    }
                } else {
                    Navigator.navToProfile(context, dynamicEntity?.userId)
                    AppApi.uploadBehavior("动态", null, "点击", "个人资料", "用户昵称")
                }
            }
        }
        // The location shows with a pin icon and a 3dp gap. With no entity or a blank location,
        // the line is hidden.
        if (dynamicEntity != null && !dynamicEntity.location.isNullOrBlank()) {
            holder.getTextView(R.id.descTv)?.apply {
                visible()
                text = dynamicEntity.location
                setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext, R.mipmap.location_icon),
                    null,
                    null,
                    null
                )
                compoundDrawablePadding = ScreenUtil.dip2px(3f)
            }
        } else {
            holder.getTextView(R.id.descTv)?.gone()
        }
        holder.getImageView(R.id.attentionIv)?.apply {
            // Follow shows only for another user's post not already followed (isAttention other
            // than "1"). The click acts only when the entity's userId is non-null.
            if (dynamicEntity?.userId != UserAccountProvider.instance().getUserId()
                && dynamicEntity?.isAttention != "1"
            ) {
                visible()
                setOnClickListener {
                    if (dynamicEntity?.userId != null) {
                        optionClickCallback?.onAttentionButtonClick()
                        AppApi.uploadBehavior("动态", null, "点击", "关注")
                        // Sends a tracking event alongside the behavior upload, after the
                        // callback.
                        track("news_page_attention")
                    }
                }
            } else {
                gone()
            }
        }
    }


    /**
     * Binds the footer counters and actions. Each count shows "0" for a null entity and "999+"
     * above 999.
     */
    @SuppressLint("SetTextI18n")
    private fun setFooterDetailLayout(holder: BaseViewHolder, dynamicEntity: DynamicEntity?, item: MultiItemEntity?) {
        // more_image is this screen's More; the list's option button has no work here.
        holder.getView<View>(R.id.option)?.gone()
        holder.getImageView(R.id.more_image)?.setOnClickListener {
            onFooterMoreClick(dynamicEntity)
        }
        // The list's Like (view_with_images) has no work here. This screen's Like is goodIv's row;
        // goodIv keeps every touch on it, so it hands its clicks to the row.
        holder.getView<View>(R.id.view_with_images)?.gone()
        val goodIcon = holder.getImageView(R.id.goodIv)?.apply {
            isSelected = dynamicEntity?.isGood == "1"
            setOnClickListener { holder.getView<LinearLayout>(R.id.good_amount_layout)?.performClick() }
        }
        holder.getView<LinearLayout>(R.id.good_amount_layout)?.setOnClickListener {
            if (goodIcon != null) {
                // The like event is reported only while the icon is not selected, so tapping an
                // already-liked post sends no event.
                if (!goodIcon.isSelected) {
                    AppApi.uploadBehavior("动态", null, "点击", "点赞")
                }
            }
            // Passes the negation of the icon's selected state. The icon itself is not toggled
            // here.
            optionClickCallback?.onGoodClick(!holder.getImageView(R.id.goodIv).isSelected)
        }
        holder.getTextView(R.id.goodTv)?.apply {
            text = if (dynamicEntity == null) "0" else when {
                dynamicEntity.goodAmount > 999 -> {
                    "999+"
                }
                else -> {
                    "${dynamicEntity.goodAmount}"
                }
            }
        }
        holder.getTextView(R.id.comment_amount_text)?.apply {
            text = (if (dynamicEntity == null) "0" else when {
                dynamicEntity.commentAmount > 999 -> "999+"
                else -> "${dynamicEntity.commentAmount}"
            })
            setOnClickListener {
                // In a feed the tap opens the post's detail screen. On the detail screen it hands
                // the adapter's dynamicId, not the entity's, to the callback.
                if (!isDynamicDetail) {
                    Navigator.nav2DynamicDetail(mContext, dynamicEntity?.dynamicId, false)
                } else {
                    optionClickCallback?.onCommentButtonClick(dynamicId)
                }
            }
        }
        holder.getTextView(R.id.shareTv)?.apply {
            text = if (dynamicEntity == null) "0" else when {
                dynamicEntity.shareAmount > 999 -> "999+"
                else -> "${dynamicEntity.shareAmount}"
            }
            setOnClickListener {
                // Navigates with the entity's dynamicId, which is null when the entity is null.
                Navigator.navToDynamicShare(mContext,dynamicEntity?.dynamicId)
                AppApi.uploadBehavior("动态", null, "点击", "分享")
                track("new_page_share_click")
            }
        }
    }

    /**
     * Picks the More sheet. The post's author gets delete and cancel, handled by
     * FooterDeleteOptionHandler. Anyone else gets report, block post and block user, plus delete
     * when dynamicUserId matches the signed-in user, handled by FooterDetailOptionClick.
     */
    private fun onFooterMoreClick(dynamicEntity: DynamicEntity?) {
        if (UserAccountProvider.instance().getUserId() == dynamicEntity?.userId) {
            val listContent = arrayListOf<MultiItemEntity>()
            arrayListOf(
                mContext?.resources?.getString(R.string.delete),
                mContext.getString(R.string.cancel_easy_photos)
            ).forEach {
                // Uses the same match-on-text styling for cancel as the comment sheet.
                if (it ==  mContext.getString(R.string.cancel_easy_photos)){
                    listContent.add(
                        MultiItemEntity(
                            CommonBottomOptionsSelectDialog.TEXT_TYPE,
                            CommonBottomOptionsSelectDialog.CommonItemData(
                                it!!,
                                "#E9EAF0",
                                isCancel = true
                            )
                        )
                    )
                }else{
                    listContent.add(
                        MultiItemEntity(
                            CommonBottomOptionsSelectDialog.TEXT_TYPE,
                            CommonBottomOptionsSelectDialog.CommonItemData(it!!)
                        )
                    )
                }

            }
            // Unlike the other branch, this one has no try/catch, so here mContext must be a
            // BaseActivity.
            CommonBottomOptionsSelectDialog.Builder()
                .setOptions(listContent)
                .setOnSelectListener(FooterDeleteOptionHandler(this@DynamicDetailAdapter, dynamicEntity))
                .build()
                .show((mContext as BaseActivity).supportFragmentManager, "dynamic_delete")
        } else {
            try {
                // dynamicUserId comes from setDynamicUserId, not from the entity, so it stays null
                // until the host sets it.
                val items = if (
                    UserAccountProvider.instance().getUserId() == dynamicUserId
                ) {
                    arrayListOf(
                        mContext.resources?.getString(R.string.report),
                        mContext.resources?.getString(R.string.dynamic_block_post),
                        mContext.resources?.getString(R.string.dynamic_block_user),
                        mContext?.resources?.getString(R.string.delete),
                        mContext.getString(R.string.cancel_easy_photos)
                    )
                } else {
                    arrayListOf(
                        mContext.resources?.getString(R.string.report),
                        mContext.resources?.getString(R.string.dynamic_block_post),
                        mContext.resources?.getString(R.string.dynamic_block_user),
                        mContext.getString(R.string.cancel_easy_photos)
                    )
                }
                val listContent = arrayListOf<MultiItemEntity>()
                for (item in items) {
                    if (item ==  mContext.getString(R.string.cancel_easy_photos)){
                        listContent.add(
                            MultiItemEntity(
                                CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                CommonBottomOptionsSelectDialog.CommonItemData(
                                    item!!,
                                    "#E9EAF0",
                                    isCancel = true
                                )
                            )
                        )
                    }else{
                        listContent.add(
                            MultiItemEntity(
                                CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                CommonBottomOptionsSelectDialog.CommonItemData(item!!)
                            )
                        )
                    }


                }
                CommonBottomOptionsSelectDialog.Builder()
                    .setOptions(listContent)
                    .setOnSelectListener(FooterDetailOptionClick(this@DynamicDetailAdapter, dynamicEntity))
                    .build()
                    .show((mContext as BaseActivity).supportFragmentManager, "report")
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Splits the post text into a bubble title and a body. It then shows the title and hides the
     * body view when the body is blank.
     */
    private fun setTextContentDetailLayout(holder: BaseViewHolder, dynamicEntity: DynamicEntity?, item: MultiItemEntity?) {
        var bubbleContent = ""
        var textContent = ""
        if (!dynamicEntity?.textContent.isNullOrBlank()) {
            // 文本中用分隔符拼接了标题和正文
            if (dynamicEntity?.textContent?.contains("(S.H@A_R1E)") == true) {
                val strArray =
                    dynamicEntity.textContent!!.split("(S.H@A_R1E)")
                bubbleContent = strArray[0]
                textContent = strArray[1]
            } else {
                bubbleContent = ""
                textContent = dynamicEntity?.textContent ?: ""
            }
        }

        // A non-blank textTitle replaces any bubble text taken from the split.
        if (!dynamicEntity?.textTitle.isNullOrBlank()) {
            bubbleContent = dynamicEntity?.textTitle ?: ""
        }
        holder.getView<TextView>(R.id.warmUpTitle)?.text(bubbleContent)
        holder.getView<ExpandableTextView>(R.id.expandable_textView)?.apply {
            if (textContent.isBlank()) {
                gone()
            } else {
                text = textContent
                visible()
            }
        }
    }

    /**
     * Binds the activity card body. Text and image fields are set straight from the entity, and
     * the bundled background drawable is passed with activityImgUrl.
     */
    private fun setActiveDetailLayout(holder: BaseViewHolder, dynamicEntity: DynamicEntity?) {
        holder.getImageView(R.id.activeBackGroundImageView).load(
            dynamicEntity?.activityImgUrl,
            mContext.resources.getDrawable(R.mipmap.dynamic_active_bg)
        )
        holder.getView<ImageView>(R.id.active_header).load(dynamicEntity?.avatar)
        holder.getTextView(R.id.active_desc).text = dynamicEntity?.activityContent
        holder.getTextView(R.id.active_number).text = dynamicEntity?.activityScore
        holder.getImageView(R.id.active_num_icon)
            .load(dynamicEntity?.activityScoreImgUrl)
    }

    /**
     * Shows only the first image, at screen width minus 15dp on each side and half as tall as it
     * is wide. With no images the view is hidden.
     */
    private fun setWarmUpDetailLayout(holder: BaseViewHolder, dynamicEntity: DynamicEntity?) {
        holder.getView<ShapeableImageView>(R.id.itemWarmUpImage)?.apply {
            if (dynamicEntity?.imgContent?.isNotEmpty() == true) {
                val margin = 15.dpInt
                val width = ScreenUtil.screenWidth - margin * 2
                // Example: a 1080px screen at 3x density gives a 45px margin, a width of 990px and
                // a height of 495px.
                val height = width / 2
                val params = LinearLayout.LayoutParams(
                    width, height
                )
                params.topMargin = 5.dpInt
                params.marginStart = margin
                params.marginEnd = margin
                layoutParams = params
                loadUrlWithSize(dynamicEntity.imgContent?.get(0))
                setOnClickListener {
                    // Warm-up posts open the viewer with an empty identity id and false as the
                    // last flag; other types pass userIdentityId and true. The type is matched as
                    // a string against the constant's value.
                    optionClickCallback?.showReview(
                        arrayListOf(this),
                        if (Constants.DynamicType.WARM_UP.value.toString() == dynamicEntity.type) {
                            ""
                        } else {
                            dynamicEntity.userIdentityId
                        },
                        dynamicEntity.imgContent,
                        0,
                        Constants.DynamicType.WARM_UP.value.toString() != dynamicEntity.type
                    )
                }
                visible()
            } else {
                gone()
            }
        }
    }

    /**
     * Fills the photo grid inside a post to the view's queue. Does nothing for a null entity.
     */
    private fun setImageDetailLayout(holder: BaseViewHolder, dynamicEntity: DynamicEntity?) {
        dynamicEntity?.let { entity ->
            holder.getView<DynamicImageLayout>(R.id.dynamicPhotoGroup)
                ?.let { dynamicImageLayout ->
                    dynamicImageLayout.post {
                        entity.imgContent?.let {
                            dynamicImageLayout.urlList = it
                            // The grid shows up to 12 images on the detail screen and 9 in feeds.
                            dynamicImageLayout.showImageCount = if (isDynamicDetail) 12 else 9
                        }
                        entity.fileDimensionsList?.let {
                            // fileDimensionsList is a JSON array of "WxH" strings, so ["1080x720"]
                            // becomes the pair (1080, 720). One malformed entry aborts the whole
                            // parse, the error is swallowed, and imageSizeList keeps its earlier
                            // value.
                            try {
                                it.apply {
                                    val imageSize =
                                        JSON.parseArray(this, String::class.java).map { it1 ->
                                            it1.split("x").run {
                                                this[0].toInt() to this[1].toInt()
                                            }
                                        }
                                    if (imageSize.isNotEmpty()) {
                                        dynamicImageLayout.imageSizeList = ArrayList(imageSize)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // Registered at bind time, outside the posted block. The viewer opens at the
                    // tapped position.
                    dynamicImageLayout.setOnImageClickListener(object :
                        DynamicImageLayout.OnImageClickListener {
                        override fun onImageClick(position: Int, url: String) {
                            optionClickCallback?.showReview(
                                arrayListOf(dynamicImageLayout),
                                entity.userIdentityId,
                                entity.imgContent,
                                position,
                                true
                            )
                        }

                        // Taps on the count badge do nothing here.
                        override fun onCountClick() {
                        }
                    })
                }
        }
    }

    /**
     * Sizes the video cover from its first recorded dimensions, matches the player and progress
     * bar to the cover, and starts playback once the player is attached to a window.
     */
    private fun setVideoDetailLayout(holder: BaseViewHolder, dynamicEntity: DynamicEntity?) {
        dynamicEntity?.run {
            val playerView = holder.getView<PlayerView>(R.id.video_playerview)
            val coverImg = holder.getImageView(R.id.dynamicPhotoGroup)
            val seekBar = holder.getView<ProgressBar>(R.id.video_seekbar)
            val duration = holder.getView<MaterialButton>(R.id.video_duration)

            // Nothing is bound unless the player, cover and progress bar all exist in the layout.
            if (playerView != null && coverImg != null && seekBar != null) {
                val startPlay = VideoStartPlay(coverImg, this@DynamicDetailAdapter, this, playerView, seekBar)

                // 点击封面打开视频播放页
                coverImg.setOnClickListener {
                    VideoPlayNewActivity.intent(mContext,
                        StringUtil.getImageUrl(dynamicEntity.imgContent?.get(0), ""),
                        userIdentityId = dynamicEntity.userIdentityId)
                }
                // The cover image is loaded only on this path, after a size parses. With missing
                // or malformed dimensions, this method loads no cover.
                fileDimensionsList?.let {
                    try {
                        it.apply {
                            val imageSize =
                                JSON.parseArray(this, String::class.java).map { it1 ->
                                    it1.split("x").run {
                                        this[0].toInt() to this[1].toInt()
                                    }
                                }
                            if (imageSize.isNotEmpty()) {
                                imageSize[0].let {
                                    var width = it.first
                                    val height = it.second
                                    // Landscape covers are capped at 270dp wide and portrait or
                                    // square covers at 142dp, and the height keeps the ratio. At
                                    // 3x density, 1920x1080 gives ratio 1.78, width 810px and
                                    // height 455px; 720x1280 gives width 426px and height 757px.
                                    val ratio = width / (height / 1.0f)
                                    if (width > height) {
                                        if (width > ScreenUtil.dip2px(270f)) {
                                            width = ScreenUtil.dip2px(270f)
                                        }
                                    } else {
                                        if (width > ScreenUtil.dip2px(142f)) {
                                            width = ScreenUtil.dip2px(142f) }
                                    }
                                    val setHeight = (width / ratio).toInt()
                                    val layoutParams = coverImg.layoutParams
                                    layoutParams.width = width
                                    layoutParams.height = setHeight
                                    coverImg.layoutParams = layoutParams

                                    coverImg.load(videoCover)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                // Runs after layout, so the cover's measured size is available to copy onto the
                // player and progress bar.
                coverImg.post {
                    val width = coverImg.width
                    val height = coverImg.height
                    playerView.layoutParams =
                        playerView.layoutParams.apply {
                            this?.width = width
                            this?.height = height
                        }
                    seekBar.layoutParams = seekBar.layoutParams.apply {
                        this?.width = width
                        this?.height = ScreenUtil.dip2px(4f)
                    }

                    duration.visible()
                    // A null videoDuration becomes 0 before formatting.
                    duration.text = (videoDuration ?: 0L).formatSecondsToTime()
                    // The view is detached from any player before it is shown. VideoStartPlay is
                    // then invoked once the view is in a window, either at once or through a
                    // one-shot attach listener that removes itself.
                    playerView.player = null
                    playerView.visible()
                    if (playerView.isAttachedToWindow) {
                        startPlay()
                    } else {
                        playerView.addOnAttachStateChangeListener(object :
                            View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                playerView.removeOnAttachStateChangeListener(this)
                                startPlay()
                            }

                            override fun onViewDetachedFromWindow(v: View) {
                            }
                        })
                    }
                    playerView.setOnClickListener {
                        // Pauses the shared player before opening the full-screen player, which
                        // receives the first image URL.
                        exoPlayer?.pause()
                        VideoPlayNewActivity.intent(mContext,
                            StringUtil.getImageUrl(dynamicEntity.imgContent?.get(0), ""),
                            userIdentityId = dynamicEntity.userIdentityId)
                    }
                    seekBar.visible()
                }
            }
        }
    }

    /**
     * A null holder is ignored. Activity cards get only the activity body after header and footer;
     * the other post kinds get the text body plus an image, warm-up or video body.
     */
    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?): Unit {
        if (holder == null) return
        when (holder.itemViewType) {
            Constants.DynamicType.BANNER.value -> {
                setBannerDetailLayout(holder, item)
            }
            Constants.DynamicType.TEXT.value, Constants.DynamicType.IMAGE.value, Constants.DynamicType.WARM_UP.value, Constants.DynamicType.ACTIVE.value, Constants.DynamicType.VIDEO.value -> {
                // For these five types obj must be a DynamicEntity or null, otherwise the cast
                // throws.
                val dynamicEntity = item?.obj as DynamicEntity?
                setHeaderDetailLayout(holder, dynamicEntity)
                setFooterDetailLayout(holder, dynamicEntity, item)
                if (Constants.DynamicType.ACTIVE.value == holder.itemViewType) {
                    setActiveDetailLayout(holder, dynamicEntity)
                } else {
                    setTextContentDetailLayout(holder, dynamicEntity, item)
                    if (holder.itemViewType == Constants.DynamicType.IMAGE.value) {
                        setImageDetailLayout(holder, dynamicEntity)
                    }
                    if (holder.itemViewType == Constants.DynamicType.WARM_UP.value) {
                        setWarmUpDetailLayout(holder, dynamicEntity)
                    }
                    if (holder.itemViewType ==  Constants.DynamicType.VIDEO.value) {
                        setVideoDetailLayout(holder, dynamicEntity)
                    }
                }
            }
            Constants.DynamicType.COMMENT.value -> {
                setComment(holder, item)
            }
            Constants.DynamicType.SORT.value -> {
                setSortDetail(holder, item)
            }
            Constants.DynamicType.COMMENT_DETAIL.value -> {
                setHeaderDetail(holder, item)
            }
        }
    }

    /**
     * Each time a holder attaches, the live animation is started for rows whose layout contains
     * liveSvgaView; other rows skip it.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.getView<SVGAImageView>(R.id.liveSvgaView)?.let {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlayForRecyclerViewOnAttachedToWindow(
                it,
                "live.svga"
            );
        }
    }

    /**
     * The value is read when More is tapped, so it must be set before then to add delete for that
     * user.
     */
    fun setDynamicUserId(dynamicUserId: String?) {
        this.dynamicUserId = dynamicUserId
    }
}
