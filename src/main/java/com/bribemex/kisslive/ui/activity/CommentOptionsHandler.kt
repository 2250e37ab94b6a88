/*
 * Handles a choice from a comment's options sheet by matching the chosen item's text against
 * localized strings and forwarding the action to the adapter's optionClickCallback. Report opens a
 * second bottom sheet of reasons, each mapped to a code string. Block post and delete call through
 * directly. Block user asks for confirmation first, unless a stored flag records that the user
 * turned that dialog off.
 */
package com.bribemex.kisslive.ui.activity

import androidx.core.content.ContextCompat

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.bean.resp.CommentList
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/**
 * Implements the function type, so an instance can be passed wherever a (MultiItemEntity) -> Unit
 * listener is expected; commentEntity is the comment the options act on.
 */
internal class CommentOptionsHandler(
    private val adapter: DynamicDetailAdapter,
    private val commentEntity: CommentList,
) : (MultiItemEntity) -> Unit {
    override fun invoke(entity: MultiItemEntity) {
        val product = entity.obj
        // Drops non-option entries and the sheet's cancel or confirm rows, so only real options
        // reach the text match below.
        if (product !is CommonBottomOptionsSelectDialog.CommonItemData || product.isCancel || product.isConfirm) return
        // Options are told apart by their displayed text rather than an id, so the labels shown in
        // the sheet must equal these string resources exactly for a branch to run.
        when (product.text) {
            adapter.mContext.resources?.getString(R.string.report) -> {
                val reportList = mutableListOf<MultiItemEntity>()
                // Builds the reason sheet in display order, with the cancel label added last.
                listOf(
                    adapter.mContext?.resources?.getString(R.string.dynamic_report_porn),
                    adapter.mContext?.resources?.getString(R.string.dynamic_report_Illegal),
                    adapter.mContext?.resources?.getString(R.string.dynamic_report_safety),
                    adapter.mContext?.resources?.getString(R.string.dynamic_report_no_reson),
                    adapter.mContext?.resources?.getString(R.string.report_child_endangerment),
                    adapter.mContext.getString(R.string.cancel_easy_photos)
                ).forEach {
                    // The cancel row is recognised by its text, given a fixed colour string and
                    // flagged isCancel, so the select listener below ignores it.
                    if (it == adapter.mContext.getString(R.string.cancel_easy_photos)) {
                        reportList.add(MultiItemEntity(CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(text = it!!, "#E9EAF0", isCancel = true)))
                    } else {
                        reportList.add(MultiItemEntity(CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(text = it!!)))
                    }
                }
                // Both dialogs are shown on the hosting activity's fragment manager, which
                // requires adapter.mContext to be a BaseActivity for the cast to succeed.
                CommonBottomOptionsSelectDialog.Builder()
                    .setOptions(reportList)
                    .setOnSelectListener {
                        val data = it.obj
                        if (data is CommonBottomOptionsSelectDialog.CommonItemData && !data.isCancel && !data.isConfirm) {
                            // Each reason maps to a fixed code string passed to report:
                            // dynamic_report_porn sends "101" and report_child_endangerment sends
                            // "105". Text that matches no reason sends nothing.
                            when (data.text) {
                                adapter.mContext?.resources?.getString(R.string.dynamic_report_porn) -> {
                                    adapter.optionClickCallback?.report("101")
                                }

                                adapter.mContext?.resources?.getString(R.string.dynamic_report_Illegal) -> {
                                    adapter.optionClickCallback?.report("102")
                                }

                                adapter.mContext?.resources?.getString(R.string.dynamic_report_safety) -> {
                                    adapter.optionClickCallback?.report("103")
                                }

                                adapter.mContext?.resources?.getString(R.string.dynamic_report_no_reson) -> {
                                    adapter.optionClickCallback?.report("104")
                                }

                                adapter.mContext?.resources?.getString(R.string.report_child_endangerment) -> {
                                    adapter.optionClickCallback?.report("105")
                                }
                            }
                        }
                    }
                    .build()
                    .show((adapter.mContext as BaseActivity).supportFragmentManager, "see")
            }

            adapter.mContext.resources?.getString(R.string.dynamic_block_post) -> {
                adapter.optionClickCallback?.shieldDynamic()
            }

            adapter.mContext.resources?.getString(R.string.dynamic_block_user) -> {
                // The dynamic_ban_day_tip flag is written only by the dialog's no-longer callback
                // below. Once it is true, blocking proceeds without asking. A missing userId skips
                // the block on both paths.
                if (MMKVUtil.getInstance().decodePrimitive("dynamic_ban_day_tip", Boolean::class.java) == true) {
                    commentEntity.userInfo?.userId?.let { adapter.optionClickCallback?.shieldUser(it) }
                } else {
                    DialogProvider.showCommonDialog(
                        adapter.mContext.resources?.getString(R.string.dynamic_no_more_recommend),
                        adapter.mContext.resources?.getString(R.string.confirm),
                        adapter.mContext.resources?.getString(R.string.cancel),
                        object : CommonDialog.ConfirmCallback {
                            override fun onConfirm() {
                                commentEntity.userInfo?.userId?.let { adapter.optionClickCallback?.shieldUser(it) }
                            }
                        },
                        null,
                        object : CommonDialog.NoLongerCallback {
                            override fun onNoLonger() {
                                // Storing true here makes later block-user choices skip this
                                // dialog and block immediately.
                                MMKVUtil.getInstance().encodePrimitive("dynamic_ban_day_tip", true)
                            }
                        },
                        false
                    ).show((adapter.mContext as BaseActivity).supportFragmentManager, "dynamic_ban_day", adapter.mContext as BaseActivity)
                }
            }

            adapter.mContext?.resources?.getString(R.string.delete) -> {
                // Nothing happens when commentId is null.
                commentEntity.commentId?.let {
                    val commentId = it.toInt()
                    // In the post-detail view the entry is deleted as a top-level comment.
                    // Otherwise it is deleted as a reply, with a missing replyId sent as 0.
                    if (adapter.isDynamicDetail) adapter.optionClickCallback?.onDeleteComment(commentId)
                    else adapter.optionClickCallback?.onDeleteReply(commentId, commentEntity.replyId?.toInt() ?: 0)
                }
            }
        }
    }
}
