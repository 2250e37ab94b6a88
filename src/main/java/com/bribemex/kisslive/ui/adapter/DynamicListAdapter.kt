/*
 * Binds a mixed social feed in which each row's view type selects a layout registered in init, and
 * convert sends each row to section binders. Post rows get a header with the avatar, nickname,
 * live badge and location, then a footer with the options menu, like, comment and share. Between
 * them comes one of text, an image grid, a warm-up image, an activity card or an inline video.
 * User actions leave the adapter through DynamicListener callbacks, Navigator screens, EventBus
 * room-join events and behavior uploads. Video rows share one caller-supplied player;
 * playingEntity and the job field hold the only cross-row state.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseViewHolder
import com.draggable.library.extension.ImageViewerHelper
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.activity.ProfileActivity
import com.bribemex.kisslive.ui.activity.VideoPlayNewActivity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.DynamicImageLayout
import com.bribemex.kisslive.ui.widget.ExpandableTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ExoPlayerManager
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.formatSecondsToTime
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * mActivity is used only for its lifecycleScope when launching image previews; every other context
 * lookup goes through the base adapter's mContext, which several handlers cast to BaseActivity to
 * reach a fragment manager.
 */
class DynamicListAdapter(
    var mActivity: BaseActivity?,
    data: List<MultiItemEntity>,
    playerManager: ExoPlayerManager
) : com.chad.library.adapter.base.BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Every call through the listener uses a safe call, so while it is null, taps on delete, like,
     * report and block do nothing.
     */
    var listener: DynamicListener? = null
    /**
     * Holds the pending image-preview launch from showPreview, so a rapid repeat tap can cancel
     * it; it is reset to null once the viewer has been shown.
     */
    var job: Job? = null
    /**
     * The default instance is replaced in init by the constructor's playerManager, so every video
     * row drives the caller's shared player rather than one of its own.
     */
    var exoPlayer: ExoPlayerManager = ExoPlayerManager()
    // The post whose video row last started inline playback.
    private var playingEntity: DynamicEntity? = null

    /**
     * convert compares holder.itemViewType against the same DynamicType values registered here, so
     * a type must be added in both places to get a layout and a binder.
     */
    init {
        exoPlayer = playerManager
        addItemType(Constants.DynamicType.BANNER.value, R.layout.item_dynamic_list_banner)
        addItemType(Constants.DynamicType.TEXT.value, R.layout.item_dynamic_list_text)
        addItemType(Constants.DynamicType.IMAGE.value, R.layout.item_dynamic_list_text_photo)
        addItemType(Constants.DynamicType.WARM_UP.value, R.layout.item_dynamic_list_warm_up)
        addItemType(Constants.DynamicType.ACTIVE.value, R.layout.item_dynamic_active_layout)
        addItemType(Constants.DynamicType.VIDEO.value, R.layout.item_dynamic_video_layout)
    }

    /**
     * Fills the activity card from the entity, passing a bundled background drawable as the second
     * argument of the image load; a null entity passes nulls to every loader and text view.
     */
    private fun setActiveDetailLayout(holder: BaseViewHolder, entity: DynamicEntity?) {
        val ivActiveContent: ImageView = holder.getImageView(R.id.iv_active_layout)
        ivActiveContent.load(
            entity?.activityImgUrl,
            mContext.resources.getDrawable(R.mipmap.dynamic_active_bg)
        )

        holder.getView<ImageView>(R.id.active_header).load(entity?.avatar)

        holder.getTextView(R.id.active_desc).text = entity?.activityContent
        holder.getTextView(R.id.active_number).text = entity?.activityScore
        holder.getImageView(R.id.active_num_icon)
            .load(entity?.activityScoreImgUrl)
    }

    private fun setBannerDetailLayout(holder: BaseViewHolder, entity: MultiItemEntity?) {
        // The row's obj must be an ArrayList of BannerEntity or null; a null item or obj yields a
        // null list and takes the hidden branch below.
        val list = entity?.obj as ArrayList<BannerEntity>?
        holder.getView<RecyclerView>(R.id.bannerRecycler)?.apply {
            // An empty or null list hides the whole banner block, but the return only leaves
            // apply, so the behavior upload at the end of this method still runs.
            if (list.isNullOrEmpty()) {
                holder.getView<ViewGroup>(R.id.bannerRoot)?.gone()
                return@apply
            } else
                holder.getView<ViewGroup>(R.id.bannerRoot)?.visible()
            // A fresh inner adapter and layout manager are created on every bind, so a recycled
            // banner row never shows the previous row's banners.
            adapter = DynamicListBannerAdapter(list)
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // A recycled RecyclerView keeps its decorations, and this method adds exactly one per
            // bind, so the old one is removed first; without this, offsets would stack on each
            // rebind.
            if (itemDecorationCount > 0) {
                removeItemDecorationAt(0)
            }
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val rtl = ViewUtil.isRtl()
                    val itemPosition = parent.getChildLayoutPosition(view)
                    // This holds the item count, so the last child is at lastPosition - 1.
                    val lastPosition = parent.adapter?.itemCount ?: 0
                    val startSpace = 15.dpInt
                    val endSpace = 4.dpInt
                    // With 15dp and 4dp: the first item gets 15dp on its leading side and 4dp
                    // trailing, middle items get 4dp on both sides (8dp between neighbours), and
                    // the last gets 4dp leading and 15dp trailing. RTL swaps left and right. With
                    // a single item, position 0 matches the first branch only, so its trailing gap
                    // is 4dp.
                    when (itemPosition) {
                        0 -> {
                            outRect.left = if (!rtl) startSpace else endSpace
                            outRect.right = if (!rtl) endSpace else startSpace
                            outRect.top = 0
                            outRect.bottom = 0
                        }

                        lastPosition - 1 -> {
                            outRect.left = if (rtl) startSpace else endSpace
                            outRect.right = if (rtl) endSpace else startSpace
                            outRect.top = 0
                            outRect.bottom = 0
                        }

                        else -> {
                            outRect.left = endSpace
                            outRect.right = endSpace
                            outRect.top = 0
                            outRect.bottom = 0
                        }
                    }
                }
            })
        }
        // A browse event is uploaded on every bind of the banner row, including rebinds when it
        // scrolls back into view.
        AppApi.uploadBehavior(
            "发现",
            null,
            "浏览",
            "推荐聊天室/banner页"
        )
    }

    /**
     * Wires the options menu and the like, comment and share controls for a post row, using the
     * post's counts and like state.
     */
    private fun setFooterDetailLayout(
        holder: BaseViewHolder,
        entity: DynamicEntity?,
        feedItem: MultiItemEntity?
    ) {
        // The row's More is the option button; more_image is the detail screen's More.
        holder.getView<View>(R.id.more_image)?.gone()
        // The row's Like is view_with_images; good_amount_layout is the detail screen's Like.
        holder.getView<View>(R.id.good_amount_layout)?.gone()
        // The post's owner gets a menu of delete and cancel; everyone else gets report, block
        // post, block user and cancel.
        val btnOption: View? = holder.getView(R.id.option)
        btnOption?.setOnClickListener {
            // Compares the post's author with the logged-in account; a null entity gives a null
            // userId, so unless the account id is also null the non-owner menu is shown.
            if (entity?.userId == UserAccountProvider.instance().userId) {
                // Options are built from localized strings, and the cancel string becomes the
                // cancel-styled entry with a fixed colour. The select handler later tells options
                // apart by comparing text with the same resources, so two options with identical
                // text could not be distinguished.
                val itemDataList = arrayListOf<MultiItemEntity>()
                arrayListOf(
                    mContext?.resources?.getString(R.string.delete),
                    mContext.getString(R.string.cancel_easy_photos)
                ).forEach {
                    if (it == mContext.getString(R.string.cancel_easy_photos)) {
                        itemDataList.add(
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
                        itemDataList.add(
                            MultiItemEntity(
                                CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                CommonBottomOptionsSelectDialog.CommonItemData(it!!)
                            )
                        )
                    }
                }
                CommonBottomOptionsSelectDialog.Builder()
                    .setOptions(itemDataList)
                    .setOnSelectListener { item ->
                        val data = item.obj
                        // Cancel and confirm entries are ignored; only plain options act.
                        if (data is CommonBottomOptionsSelectDialog.CommonItemData
                            && !data.isCancel && !data.isConfirm
                        ) {
                            val text = data.text
                            if (text == mContext?.resources?.getString(R.string.delete)) {
                                entity?.dynamicId?.let {
                                    // The index is looked up in the adapter data when the option
                                    // is chosen, not when the row was bound, so changes to rows
                                    // above since binding do not shift it; indexOf matches with
                                    // the MultiItemEntity's equals.
                                    val index = this@DynamicListAdapter.data.indexOf(feedItem)
                                    listener?.delete(it, index)
                                }
                            }
                        }
                    }
                    .build()
                    .show(
                        (mContext as BaseActivity).supportFragmentManager,
                        "dynamic_delete"
                    )
            } else {
                // Any exception while building or showing these menus is caught and discarded, so
                // the tap then simply does nothing.
                try {
                    val itemDataList = arrayListOf<MultiItemEntity>()
                    arrayListOf(
                        mContext.resources?.getString(R.string.report),
                        mContext.resources?.getString(R.string.dynamic_block_post),
                        mContext.resources?.getString(R.string.dynamic_block_user),
                        mContext.getString(R.string.cancel_easy_photos)
                    ).forEach {
                        if (it == mContext.getString(R.string.cancel_easy_photos)) {
                            itemDataList.add(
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
                            itemDataList.add(
                                MultiItemEntity(
                                    CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                    CommonBottomOptionsSelectDialog.CommonItemData(it!!)
                                )
                            )
                        }
                    }
                    CommonBottomOptionsSelectDialog.Builder()
                        .setOptions(itemDataList)
                        .setOnSelectListener { item ->
                            val data = item.obj
                            if (data is CommonBottomOptionsSelectDialog.CommonItemData
                                && !data.isCancel && !data.isConfirm
                            ) {
                                val text = data.text
                                // Report opens a second bottom sheet of reasons rather than acting
                                // at once.
                                if (text == mContext.resources?.getString(R.string.report)) {
                                    val reportItemList = arrayListOf<MultiItemEntity>()
                                    arrayListOf(
                                        mContext?.resources?.getString(R.string.dynamic_report_porn),
                                        mContext?.resources?.getString(R.string.dynamic_report_Illegal),
                                        mContext?.resources?.getString(R.string.dynamic_report_safety),
                                        mContext?.resources?.getString(R.string.dynamic_report_no_reson),
                                        mContext?.resources?.getString(R.string.report_child_endangerment),
                                        mContext.getString(R.string.cancel_easy_photos)
                                    ).forEach {
                                        if (it == mContext.getString(R.string.cancel_easy_photos)) {
                                            reportItemList.add(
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
                                            reportItemList.add(
                                                MultiItemEntity(
                                                    CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                                    CommonBottomOptionsSelectDialog.CommonItemData(it!!)
                                                )
                                            )
                                        }
                                    }
                                    // Each report reason is matched by its text and sent to
                                    // listener.report as a fixed code string together with the
                                    // post id; cancel and confirm entries return early.
                                    CommonBottomOptionsSelectDialog.Builder()
                                        .setOptions(reportItemList)
                                        .setOnSelectListener { reportItem ->
                                            val reportData =
                                                reportItem.obj as CommonBottomOptionsSelectDialog.CommonItemData
                                            // Unlike the outer menus, this cast is not checked
                                            // first, so every option in this sheet has to carry
                                            // CommonItemData.
                                            if (reportData.isCancel || reportData.isConfirm) return@setOnSelectListener
                                            val reportText = reportData.text
                                            if (reportText == mContext?.resources?.getString(R.string.dynamic_report_porn)) {
                                                entity?.dynamicId?.let {
                                                    listener?.report(
                                                        it,
                                                        "101"
                                                    )
                                                }
                                            } else if (reportText == mContext?.resources?.getString(R.string.dynamic_report_Illegal)) {
                                                entity?.dynamicId?.let {
                                                    listener?.report(
                                                        it,
                                                        "102"
                                                    )
                                                }
                                            } else if (reportText == mContext?.resources?.getString(R.string.dynamic_report_safety)) {
                                                entity?.dynamicId?.let {
                                                    listener?.report(
                                                        it,
                                                        "103"
                                                    )
                                                }
                                            } else if (reportText == mContext?.resources?.getString(R.string.dynamic_report_no_reson)) {
                                                entity?.dynamicId?.let {
                                                    listener?.report(
                                                        it,
                                                        "104"
                                                    )
                                                }
                                            } else if (reportText == mContext?.resources?.getString(R.string.report_child_endangerment)) {
                                                entity?.dynamicId?.let {
                                                    listener?.report(
                                                        it,
                                                        "105"
                                                    )
                                                }
                                            }
                                        }
                                        .build()
                                        .show(
                                            (mContext as BaseActivity).supportFragmentManager,
                                            "dynamic_delete"
                                        )
                                } else if (text == mContext.resources?.getString(R.string.dynamic_block_post)) {
                                    // Block post passes only the post id; the listener decides
                                    // what hiding it means.
                                    entity?.dynamicId?.let {
                                        listener?.banContent(it)
                                    }
                                } else if (text == mContext.resources?.getString(R.string.dynamic_block_user)) {
                                    // If the flag stored under this MMKV key is true, the user is
                                    // blocked at once. Otherwise a confirm dialog is shown, and
                                    // its no-longer callback sets the flag, so later blocks skip
                                    // the dialog. Only confirm blocks; cancel does nothing.
                                    if (MMKVUtil.instance
                                            .decodePrimitive("dynamic_ban_day_tip", Boolean::class.java) == true
                                    ) {
                                        entity?.userId?.let {
                                            listener?.banUser(it)
                                        }
                                    } else {
                                        DialogProvider.showCommonDialog(
                                            mContext.resources?.getString(R.string.dynamic_no_more_recommend),
                                            mContext.resources?.getString(R.string.confirm),
                                            mContext.resources?.getString(R.string.cancel),
                                            object : CommonDialog.ConfirmCallback {
                                                override fun onConfirm() {
                                                    entity?.userId?.let {
                                                        listener?.banUser(it)
                                                    }
                                                }
                                            },
                                            null,
                                            object : CommonDialog.NoLongerCallback {
                                                override fun onNoLonger() {
                                                    MMKVUtil.instance
                                                        .encodePrimitive("dynamic_ban_day_tip", true)
                                                }
                                            },
                                            false
                                        ).show(
                                            (mContext as BaseActivity).supportFragmentManager,
                                            "dynamic_ban_day",
                                            mContext as BaseActivity
                                        )
                                    }
                                }
                            }
                        }
                        .build()
                        .show(
                            (mContext as BaseActivity).supportFragmentManager,
                            "dynamic_delete"
                        )
                } catch (e: Exception) {
                }
            }
        }

        // The like icon is selected only when isGood is exactly "1"; any other value, including
        // null, shows the post as not liked.
        val imgLike: ImageView? = holder.getImageView(R.id.like_image)
        imgLike?.isSelected = entity?.isGood == "1"
        val layoutComment: LinearLayout? = holder.getView(R.id.view_with_images)
        // view_with_images acts as the like control. A like event is uploaded only on the
        // unliked-to-liked tap. The listener receives the inverse of the current icon state as the
        // requested state, plus the holder's layoutPosition. The icon is not flipped here; it
        // changes only when the row is rebound with an updated isGood.
        layoutComment?.setOnClickListener {
            if (imgLike?.isSelected == false) {
                AppApi.uploadBehavior(
                    "动态",
                    null,
                    "点击",
                    "点赞"
                )
            }
            listener?.doGood(
                entity?.dynamicId ?: "",
                !imgLike!!.isSelected,
                holder.layoutPosition
            )
        }

        // Counts above 999 are capped: 1000 shows "999+", 999 shows "999", and a null entity shows
        // "0". Comments and shares follow the same rule.
        val goodTv: TextView? = holder.getTextView(R.id.like_number)
        goodTv?.text = if (entity == null) "0" else if (entity.goodAmount > 999) "999+" else
            entity.goodAmount.toString()

        val commentTv: TextView? = holder.getTextView(R.id.comment_amount_text)
        commentTv?.let { tv ->
            tv.text =
                if (entity == null) "0" else if (entity.commentAmount > 999) "999+" else entity.commentAmount.toString()
            // Tapping the comment count opens the post detail with the flag true, while taps on
            // the body text and the image-count tile pass false.
            tv.setOnClickListener {
                Navigator.nav2DynamicDetail(
                    mContext,
                    entity?.dynamicId,
                    true
                )
            }
        }

        val shareTv: TextView? = holder.getTextView(R.id.shareTv)
        shareTv?.let { tv ->
            tv.text =
                if (entity == null) "0" else if (entity.shareAmount > 999) "999+" else entity.shareAmount.toString()
            // Tapping share opens the share screen for this post and records both a behavior
            // upload and a tracking event.
            tv.setOnClickListener {
                Navigator.navToDynamicShare(
                    mContext,
                    entity?.dynamicId
                )
                AppApi.uploadBehavior(
                    "动态",
                    null,
                    "点击",
                    "分享"
                )
                track("new_page_share_click")
            }
        }
    }

    /**
     * Binds the author area. The avatar and live badge either join the author's current room or
     * open the author's profile, and the location line is shown only when present.
     */
    private fun setHeaderDetailLayout(holder: BaseViewHolder, entity: DynamicEntity?) {
        holder.getImageView(R.id.iv_header)?.apply {
            load(entity?.avatar)
            setOnClickListener {
                // When the author is in a room (non-blank inRoomId), the avatar posts
                // EventJoinRoom for the EventBus subscriber instead of opening the profile; a null
                // avatar is sent as an empty string.
                if (!entity?.inRoomId.isNullOrBlank()) {
                    EventBus.getDefault()
                        .post(
                            EventJoinRoom(
                                entity?.inRoomId,
                                entity?.avatar ?: ""
                            )
                        )
                    AppApi.uploadBehavior(
                        "动态",
                        null,
                        "点击",
                        "用户头像",
                        "进入聊天室"
                    )
                } else {
                    // Inside ProfileActivity, tapping the avatar of the profile already on screen
                    // does nothing rather than opening that same profile again; any other author
                    // opens normally. The nickname tap below follows the same rule.
                    if (mContext is ProfileActivity) {
                        if (entity?.userId != (mContext as ProfileActivity).userId) {
                            Navigator.navToProfile(context, entity?.userId)
                            AppApi.uploadBehavior(
                                "动态",
                                null,
                                "点击",
                                "个人资料",
                                "用户头像"
                            )
                        }
                    } else {
                        Navigator.navToProfile(context, entity?.userId)
                        AppApi.uploadBehavior(
                            "动态",
                            null,
                            "点击",
                            "个人资料",
                            "用户头像"
                        )
                    }
                }
            }
        }

        // The live badge is shown only for authors in a room, and is explicitly hidden otherwise
        // so a recycled row does not keep a previous author's badge.
        val btnLive: ViewGroup? = holder.getView(R.id.liveLay)
        btnLive?.let { btn ->
            if (!entity?.inRoomId.isNullOrBlank()) {
                btn.visible()
                btn.setOnClickListener {
                    EventBus.getDefault()
                        .post(
                            EventJoinRoom(
                                entity?.inRoomId,
                                entity?.avatar ?: ""
                            )
                        )
                }
            } else {
                btn.gone()
            }
        }

        val tvNickName: TextView? = holder.getTextView(R.id.tv_name)
        tvNickName?.let { tv ->
            tv.text = entity?.nickName?.parseNick()
            tv.setOnClickListener {
                if (mContext is ProfileActivity) {
                    if (entity?.userId != (mContext as ProfileActivity).userId) {
                        Navigator.navToProfile(tv.context, entity?.userId)
                        AppApi.uploadBehavior(
                            "动态",
                            null,
                            "点击",
                            "个人资料",
                            "用户昵称"
                        )
                    }
                } else {
                    Navigator.navToProfile(tv.context, entity?.userId)
                    AppApi.uploadBehavior(
                        "动态",
                        null,
                        "点击",
                        "个人资料",
                        "用户昵称"
                    )
                }
            }
        }
        if (entity != null) {
            // A non-blank location is shown with a pin icon on its start side and 3dp of padding;
            // a blank or null location hides the view.
            if (!entity.location.isNullOrBlank()) {
                val tvLocation: TextView? = holder.getTextView(R.id.descTv)
                tvLocation?.let { tv ->
                    tv.visible()
                    tv.text = entity.location
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(mContext, R.mipmap.location_icon),
                        null,
                        null,
                        null
                    )
                    tv.compoundDrawablePadding = ScreenUtil.dip2px(3f)
                }
            } else {
                val tvLocation: TextView? = holder.getTextView(R.id.descTv)
                tvLocation?.gone()
            }
        }
    }

    /**
     * Binds the image grid for IMAGE rows and routes image taps to the preview and the overflow
     * tile to the post detail; a null entity leaves the grid untouched.
     */
    private fun setImageDetailLayout(holder: BaseViewHolder, entity: DynamicEntity?) {
        if (entity != null) {
            val rvImages: DynamicImageLayout? =
                holder.getView(R.id.dynamicPhotoGroup)
            rvImages?.let { dl ->
                dl.post {
                    entity.imgContent?.let {
                        dl.urlList = it
                        // The grid is told to show at most 9 images.
                        dl.showImageCount = 9
                    }
                    // fileDimensionsList is a JSON array of "WIDTHxHEIGHT" strings, for example
                    // ["1080x720"] becomes the pair (1080, 720). Text that is not a number or
                    // lacks an x throws, and the catch leaves the earlier sizes; an empty array
                    // also leaves them.
                    entity.fileDimensionsList?.let {
                        try {
                            val dimens = JSON.parseArray(it, String::class.java)
                                .map { m -> m.split("x") }
                                .map { m -> m[0].toInt() to m[1].toInt() }
                            if (dimens.isNotEmpty()) {
                                dl.imageSizeList = ArrayList(dimens)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                dl.setOnImageClickListener(object : DynamicImageLayout.OnImageClickListener {
                    // The preview receives only the grid view as its view list, with the tapped
                    // index i selecting the starting image; the download button is enabled.
                    override fun onImageClick(i: Int, url: String) {
                        showPreview(
                            arrayListOf(dl),
                            entity.userIdentityId,
                            entity.imgContent,
                            i,
                            true
                        )
                    }

                    override fun onCountClick() {
                        Navigator.nav2DynamicDetail(
                            mContext,
                            entity.dynamicId,
                            false
                        )
                    }
                })
            }
        }
    }

    /**
     * Splits the post text into a title and a body, lets textTitle override the title, fills the
     * warm-up title and hides the expandable body when it is blank.
     */
    private fun setTextContentDetailLayout(
        holder: BaseViewHolder,
        entity: DynamicEntity?,
        feedItem: MultiItemEntity?
    ) {
        var titleStr: String
        var textStr: String
        // A null or blank textContent gives an empty title and body. With the marker present,
        // "Hello" + marker + "World" splits into title "Hello" and body "World"; without it, the
        // whole text is the body.
        if (entity?.textContent.isNullOrBlank()) {
            titleStr = ""
            textStr = ""
        } else {
            // Content may hold a title and a body joined by a marker
            if (entity?.textContent != null && entity.textContent?.contains("(S.H@A_R1E)") == true) {
                val arrays =
                    entity.textContent!!.split("(S.H@A_R1E)")
                titleStr = arrays[0]
                textStr = arrays[1]
            } else {
                titleStr = ""
                textStr = entity?.textContent ?: ""
            }
        }

        // A non-blank textTitle always wins over a title taken from the marker split.
        if (!entity?.textTitle.isNullOrBlank()) {
            titleStr = entity?.textTitle ?: ""
        }

        val tvWarmUpTitle: TextView? = holder.getView(R.id.warmUpTitle)
        // The title is set even when empty, which clears a recycled row's old title.
        tvWarmUpTitle?.let { t -> t.text(titleStr) }

        val tvText: ExpandableTextView? = holder.getView(R.id.expandable_textView)
        tvText?.let { t ->
            if (textStr.isBlank()) {
                t.gone()
            } else {
                t.text = textStr
                t.visible()
                t.setOnClickListener {
                    Navigator.nav2DynamicDetail(
                        mContext,
                        entity?.dynamicId,
                        false
                    )
                }
            }
        }
    }

    /**
     * Sizes the video cover, player and progress bar, and either starts inline playback in the
     * shared player or shows the static cover, depending on the entity's needPlayVideo.
     */
    private fun setVideoDetailLayout(holder: BaseViewHolder, entity: DynamicEntity?) {
        if (entity != null) {
            val mVideoView: PlayerView? = holder.getView(R.id.player_view)

            val imgCover: ImageView? = holder.getImageView(R.id.dynamicPhotoGroup)

            val seekbar: ProgressBar? = holder.getView(R.id.video_seekbar)

            // The duration label is formatted from videoDuration, with null treated as 0, and is
            // shown even when the views below are missing.
            val btnDuration: MaterialButton = holder.getView(R.id.video_duration)
            btnDuration.visible()
            btnDuration.text = formatSecondsToTime(entity.videoDuration ?: 0L)

            // If any of the player, cover or progress bar is absent from the layout, only the
            // duration label is bound.
            if (mVideoView == null
                || imgCover == null
                || seekbar == null
            ) return

            // Plays the first imgContent URL, resolved through StringUtil.getImageUrl, in this
            // row's PlayerView, resuming from entity.videoPosition. The progress callback writes
            // the position back into the entity, so rebinding the row resumes where it left off;
            // completion resets it to 0.
            val startPlay = {
                exoPlayer.playVideo(
                    mContext,
                    Uri.parse(
                        StringUtil.getImageUrl(
                            entity.imgContent?.get(0),
                            ""
                        )
                    ),
                    mVideoView,
                    true,
                    true,
                    false,
                    entity.videoPosition,
                    object : ExoPlayerManager.PlaybackListener {
                        override fun onProgress(current: Long, duration: Long) {
                            entity.videoPosition = current
                            if (duration > 0) {
                                // The multiplication is done in Long before dividing, for example
                                // current 30000 and duration 120000 give 25; a zero or negative
                                // duration shows 0 instead of dividing by zero.
                                val progress = (current * 100 / duration).toInt()
                                seekbar.progress = progress
                            } else {
                                seekbar.progress = 0
                            }
                        }

                        override fun onCompleted() {
                            super.onCompleted()
                            entity.videoPosition = 0
                        }
                    })
            }

            // Tapping the cover opens the full-screen player for the same URL.
            imgCover.setOnClickListener {
                VideoPlayNewActivity.intent(
                    mContext,
                    StringUtil.getImageUrl(entity.imgContent?.get(0), ""),
                    false,
                    false,
                    entity.userIdentityId
                )
            }

            imgCover.load(entity.videoCover)
            // This runs in post, after the bind call returns, so the cover's width and layout
            // params can be read when copying sizes to the player and bar.
            imgCover.post {
                entity.fileDimensionsList?.let {
                    try {
                        val dimens = JSON.parseArray(it, String::class.java)
                            .map { m -> m.split("x") }
                            .map { m -> m[0].toInt() to m[1].toInt() }
                        if (dimens.isNotEmpty()) {
                            // Landscape videos (w > h) are capped at 270dp wide, portrait and
                            // square at 142dp, and the height follows the aspect ratio. At 3x
                            // density, 1920x1080 becomes 810 wide and 455 high, and 720x1280
                            // becomes 426 wide and 757 high; smaller videos keep their pixel
                            // width.
                            val (width, height) = dimens[0]
                            val ratio = width.toFloat() / height.toFloat()
                            var w = width
                            var h = height

                            if (w > h) {
                                if (w > ScreenUtil.dip2px(270f)) {
                                    w = ScreenUtil.dip2px(270f)
                                }
                            } else {
                                if (w > ScreenUtil.dip2px(142f)) {
                                    w = ScreenUtil.dip2px(142f)
                                }
                            }

                            h = (w / ratio).toInt()
                            val param = imgCover.layoutParams
                            param.width = w
                            param.height = h
                            imgCover.layoutParams = param
                        }
                    } catch (e: Exception) {

                    }
                }

                // An explicit positive width or height in the params is used; MATCH_PARENT (-1)
                // and WRAP_CONTENT (-2) are negative, so the measured size is used instead. The
                // player then matches the cover exactly, and the bar matches its width at 4dp
                // high.
                val coverW = imgCover.layoutParams.width.takeIf { it > 0 } ?: imgCover.width
                val coverH = imgCover.layoutParams.height.takeIf { it > 0 } ?: imgCover.height
                val videoParams = mVideoView.layoutParams

                videoParams?.width = coverW
                videoParams?.height = coverH
                mVideoView.layoutParams = videoParams

                val seekbarParams = seekbar.layoutParams
                seekbarParams?.width = coverW
                seekbarParams?.height = ScreenUtil.dip2px(4f)
                seekbar.layoutParams = seekbarParams
                // needPlayVideo decides whether this row plays inline. Otherwise it shows the
                // cover, and the shared player is paused if this row was the one playing.
                if (entity.needPlayVideo) {
                    // Records this post as the inline-playing one, so the branch below can tell
                    // whether to pause the shared player.
                    playingEntity = entity
                    imgCover.gone()
                    // Clears any player this recycled view still references before playVideo is
                    // given the view.
                    mVideoView.player = null
                    mVideoView.visible()
                    // Playback starts only once the view is attached. If it is not yet attached, a
                    // one-shot listener removes itself and starts playback on attach.
                    if (mVideoView.isAttachedToWindow) {
                        startPlay()
                    } else {
                        mVideoView.addOnAttachStateChangeListener(object :
                            View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                mVideoView.removeOnAttachStateChangeListener(this)
                                startPlay()
                            }

                            override fun onViewDetachedFromWindow(v: View) {
                            }
                        })
                    }
                    // Tapping the inline player pauses it before opening the full-screen player,
                    // so the two do not play together.
                    mVideoView.setOnClickListener {
                        exoPlayer.pause()
                        VideoPlayNewActivity.intent(
                            mContext,
                            StringUtil.getImageUrl(entity.imgContent?.get(0), ""),
                            false,
                            false,
                            entity.userIdentityId
                        )
                    }
                    seekbar.visible()
                } else {
                    // Clearing the saved position means that when this row next plays inline, it
                    // starts from the beginning.
                    entity.videoPosition = 0
                    imgCover.visible()
                    mVideoView.gone()
                    seekbar.gone()
                    seekbar.progress = 0
                    // The shared player is paused only when this row is the one playing (its post
                    // or its view), so binding another video row keeps inline playback going.
                    if (entity === playingEntity || mVideoView.player != null) exoPlayer.pause()
                }
            }

        }
    }

    private fun setWarmUpDetailLayout(holder: BaseViewHolder, entity: DynamicEntity?) {
        val itemWarmUpImage: ShapeableImageView? = holder.getView(R.id.itemWarmUpImage)
        itemWarmUpImage?.let { i ->
            if (entity?.imgContent?.isNotEmpty() == true) {
                val marginStart = 15.dpInt
                val w = ScreenUtil.screenWidth - marginStart * 2
                val h = w / 2
                val params = LinearLayout.LayoutParams(w, h)
                params.topMargin = 5.dpInt
                params.marginStart = marginStart
                params.marginEnd = marginStart
                i.layoutParams = params
                i.loadUrlWithSize(entity.imgContent?.get(0))
                i.setOnClickListener {
                    val type = Constants.DynamicType.WARM_UP
                    showPreview(
                        arrayListOf(i),
                        if (type.value.toString() == entity.type) "" else entity.userIdentityId,
                        entity.imgContent,
                        0,
                        type.value.toString() != entity.type,
                    )
                }
                i.visible()
            } else {
                i.gone()
            }
        }
    }

    /**
     * Locks on the adapter instance while replacing job, so the cancel-or-launch decision and the
     * job assignment happen together.
     */
    @Synchronized
    private fun showPreview(
        views: List<View>,
        userIdentityId: String?,
        urls: MutableList<String>?,
        index: Int,
        showDownLoadBtn: Boolean
    ) {
        // When TouchUtil reports a fast repeat within 500ms, the pending launch from the earlier
        // tap is cancelled and nothing is started. A quick double tap therefore opens no viewer
        // instead of two.
        if (TouchUtil.isFastAction(500)) {
            job?.cancel()
            job = null
            return
        }

        // With no mActivity there is no scope, job stays null and no preview opens. The URL list
        // is built off the main thread, then a 150ms wait gives a repeat tap time to cancel the
        // job; isActive is checked again before switching to the main thread to show the viewer.
        job = mActivity?.lifecycleScope?.launchIO {
            val urlList = arrayListOf<ImageViewerHelper.ImageInfo>()
            urls?.forEach { urlList.add(ImageViewerHelper.ImageInfo(StringUtil.getImageUrl(it, ""))) }
            delay(150)
            if (!isActive) return@launchIO
            withContext(Dispatchers.Main) {
                ImageViewerHelper.showImages(
                    mContext,
                    userIdentityId,
                    views,
                    urlList, index, showDownLoadBtn
                )
                // Clearing job here means a later fast tap has nothing left to cancel.
                job = null
            }
        }
    }


    /**
     * Banner rows receive the raw item, whose obj holds the banner list. All other registered
     * types cast obj to DynamicEntity and get the header and footer; item types not listed here
     * bind nothing.
     */
    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        when (holder?.itemViewType) {
            Constants.DynamicType.BANNER.value -> {
                setBannerDetailLayout(holder, item)
            }

            Constants.DynamicType.TEXT.value, Constants.DynamicType.IMAGE.value, Constants.DynamicType.WARM_UP.value, Constants.DynamicType.ACTIVE.value, Constants.DynamicType.VIDEO.value -> {
                val entity = item?.obj as DynamicEntity?
                setHeaderDetailLayout(holder, entity)
                setFooterDetailLayout(holder, entity, item)

                // Activity rows get only the activity card. Every other post row gets the text
                // section plus the one section its type selects.
                if (Constants.DynamicType.ACTIVE.value == holder.itemViewType) {
                    setActiveDetailLayout(holder, entity)
                } else {
                    setTextContentDetailLayout(holder, entity, item)
                    if (holder.itemViewType == Constants.DynamicType.IMAGE.value) {
                        setImageDetailLayout(holder, entity)
                    }

                    if (holder.itemViewType == Constants.DynamicType.WARM_UP.value) {
                        setWarmUpDetailLayout(holder, entity)
                    }

                    if (holder.itemViewType == Constants.DynamicType.VIDEO.value) {
                        setVideoDetailLayout(holder, entity)
                    }
                }
            }
        }
    }

    /**
     * Each time a row is attached, any live badge animation view in it is handed to the SVGA
     * helper with the live.svga asset, so the animation runs again for rows scrolled back into
     * view.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val handleAnim: SVGAImageView? = holder.getView(R.id.liveSvgaView)
        handleAnim?.let {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlayForRecyclerViewOnAttachedToWindow(
                it,
                "live.svga"
            )
        }
    }

    /**
     * Carries post actions out of the adapter. Ids are passed as strings, and the adapter itself
     * changes no data in response to these calls.
     */
    interface DynamicListener {
        fun doAttention(id: String, position: Int)
        /**
         * position is the item's index in the adapter data at tap time, or -1 if it is gone.
         */
        fun delete(id: String, position: Int)
        /**
         * isGood is the requested new like state, the inverse of the icon at tap time; pos is the
         * holder's layoutPosition at that moment.
         */
        fun doGood(id: String, isGood: Boolean, pos: Int)
        /**
         * code is the fixed string chosen by the selected report reason in the report menu.
         */
        fun report(id: String, code: String)
        fun banUser(userId: String)
        fun banContent(id: String)
    }
}
