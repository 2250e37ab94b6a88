/*
 * Handles a tap in the bottom options sheet for one comment. It finds the action by comparing the
 * tapped item's label with localized string resources. Reply, gift and share go to the adapter's
 * callback or the navigator, and copy writes the comment text to the clipboard. "More" builds a
 * second options sheet whose entries depend on whether the current user wrote the comment or owns
 * the post. That sheet's selection goes to CommentOptionsHandler with the same adapter and
 * comment.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.util.toast
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.core.content.ContextCompat
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.CommentList
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog

/**
 * Implemented as a plain function type so an instance can be passed straight to the dialog builder
 * as its select listener.
 */
internal class CommentOptionSelectHandler(
    private val adapter: DynamicDetailAdapter,
    private val commentEntity: CommentList
) : Function1<MultiItemEntity, Unit> {

    override fun invoke(commonItemData: MultiItemEntity) {
        val data = commonItemData.obj
        // If the item carries any other payload type, the result is null and the tap is dropped by
        // the guard below.
        val dataBean = if (data is CommonBottomOptionsSelectDialog.CommonItemData) data else null
        if (dataBean == null || dataBean.isCancel || dataBean.isConfirm) {
            return
        }
        // Branches match on display text, so these labels must come from the same string resources
        // used to build the sheet; if resources is null, every branch key is null and a non-null
        // label matches nothing.
        when (dataBean.text) {
            adapter.mContext.resources?.getString(R.string.dynamic_reply) -> {
                adapter.optionClickCallback?.onCommentClick(commentEntity)
            }
            adapter.mContext.resources?.getString(R.string.share) -> {
                Navigator.navToDynamicShare(adapter.mContext, adapter.dynamicId)
            }
            adapter.mContext.resources?.getString(R.string.input_panel_video_gift) -> {//赠送礼物
                // If the comment has no author id, the gift action stops here without calling the
                // callback.
                val receiverId = commentEntity.userInfo?.userId?: return
                adapter.optionClickCallback?.sendGiftClick(receiverId)
            }
            adapter.mContext.resources?.getString(R.string.copy) -> {
                val clipboard: ClipboardManager = adapter.mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The comment's text is copied as plain text under a fixed label, and a success
                // toast follows.
                val clip: ClipData = ClipData.newPlainText("Label", commentEntity.textContent)
                clipboard.setPrimaryClip(clip)
                R.string.copy_success.toast()
            }
            adapter.mContext.resources?.getString(R.string.world_show_more) -> {
                DebugLog.e("sssss", "dynamicUserId=${adapter.dynamicUserId}---${adapter.dynamicUserId == UserAccountProvider.instance().userId}")
                val userId = UserAccountProvider.instance().userId
                // The first true case wins, so someone commenting on their own post gets only
                // delete and cancel; for example, the author gets 2 entries, the post owner 5 and
                // anyone else 4.
                val options: List<String?> = when {
                    userId == commentEntity.userInfo?.userId -> { //自己评论的
                        listOf(
                            adapter.mContext?.resources?.getString(R.string.delete),
                            this.adapter.mContext.getString(R.string.cancel_easy_photos)
                        )
                    }
                    userId == adapter.dynamicUserId -> { //自己的动态
                        listOf(
                            adapter.mContext?.resources?.getString(R.string.delete),
                            adapter.mContext?.resources?.getString(R.string.report),
                            adapter.mContext?.resources?.getString(R.string.dynamic_block_post),
                            adapter.mContext?.resources?.getString(R.string.dynamic_block_user),
                            this.adapter.mContext.getString(R.string.cancel_easy_photos)
                        )
                    }
                    else -> {
                        listOf(
                            adapter.mContext?.resources?.getString(R.string.report),
                            adapter.mContext?.resources?.getString(R.string.dynamic_block_post),
                            adapter.mContext?.resources?.getString(R.string.dynamic_block_user),
                            this.adapter.mContext.getString(R.string.cancel_easy_photos)
                        )
                    }
                }

                val list = ArrayList<MultiItemEntity>()
                for (text in options) {
                    // The cancel entry is recognised by its text, greyed with #E9EAF0 and flagged
                    // isCancel so the next handler's guard skips it.
                    if (text == adapter.mContext.getString(R.string.cancel_easy_photos)) {
                        list.add(MultiItemEntity(CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(text!!, "#E9EAF0", isCancel = true)))
                    } else {
                        list.add(MultiItemEntity(CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(text!!)))
                    }
                }
                // The context must be a BaseActivity, because its support fragment manager hosts
                // the follow-up sheet under the tag "report".
                CommonBottomOptionsSelectDialog.Builder()
                    .setOptions(
                       list
                    )
                    .setOnSelectListener(CommentOptionsHandler(adapter, commentEntity))
                    .build()
                    .show((adapter.mContext as BaseActivity).supportFragmentManager, "report")
            }

        }
    }

}
