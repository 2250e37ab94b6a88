/*
 * Routes a tap on a bottom-sheet option to its action, matching the item's text against localized
 * strings for report, block post, block user and delete. Report opens a second bottom sheet of
 * report reasons, whose choice goes to FooterReportOptionHandler. Block post and delete call
 * straight into the adapter's optionClickCallback. Block user either calls it directly or first
 * shows a confirm dialog, depending on a flag stored in MMKV. The class shares the adapter's
 * context and callback, and the entity supplies the user id.
 */
package com.bribemex.kisslive.ui.activity

import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog.CommonItemData
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/**
 * Used as the select listener of an options dialog, so it is a plain function from the tapped
 * MultiItemEntity to Unit; entity may be null, which only matters for blocking a user.
 */
class FooterDetailOptionClick(
    val adapter: DynamicDetailAdapter,
    val entity: DynamicEntity?
) : (MultiItemEntity) -> Unit {

    /**
     * Items whose obj is not a CommonItemData are ignored, and cancel or confirm rows fall into
     * the empty branch, so they trigger no action here.
     */
    override fun invoke(commonItemData: MultiItemEntity) {
        (commonItemData.obj as? CommonItemData)?.also { item ->
            if (item.isCancel || item.isConfirm) {

            } else {
                item.text.apply {
                    // Each branch compares the tapped text with a string resolved from the
                    // adapter's context at call time, so the match follows the current locale;
                    // text matching none of the four branches does nothing, as there is no else.
                    when (this) {
                        adapter.mContext.resources?.getString(R.string.report) -> {
                            //举报
                            val options = mutableListOf<MultiItemEntity>()
                            // Builds the report reasons in display order, with the cancel label
                            // last, so it appears at the bottom of the sheet.
                            for (string in listOf(
                                adapter.mContext?.resources?.getString(R.string.dynamic_report_porn),
                                adapter.mContext?.resources?.getString(R.string.dynamic_report_Illegal),
                                adapter.mContext?.resources?.getString(R.string.dynamic_report_safety),
                                adapter.mContext?.resources?.getString(R.string.dynamic_report_no_reson),
                                adapter.mContext?.resources?.getString(R.string.report_child_endangerment),
                                adapter.mContext.getString(R.string.cancel_easy_photos),
                            )) {
                                // The cancel label is told apart by comparing it with its resource
                                // string; it alone gets the grey tint and isCancel = true, which
                                // the dialog can use to treat it as a dismiss row rather than a
                                // reason.
                                if (string == adapter.mContext.getString(R.string.cancel_easy_photos)) {
                                    options.add(
                                        MultiItemEntity(
                                            CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                            CommonItemData(
                                                text = string!!,
                                                normalBackgroundTint = "#E9EAF0",
                                                isCancel = true
                                            )
                                        )
                                    )
                                } else {
                                    options.add(
                                        MultiItemEntity(
                                            CommonBottomOptionsSelectDialog.TEXT_TYPE,
                                            CommonItemData(
                                                text = string!!,
                                            )
                                        )
                                    )
                                }
                            }
                            // The chosen report reason is handled by FooterReportOptionHandler.
                            CommonBottomOptionsSelectDialog.Builder()
                                .setOptions(options)
                                .setOnSelectListener(FooterReportOptionHandler(adapter))
                                .build()
                                .also {
                                    // The cast requires the adapter's context to be a
                                    // BaseActivity; any other context throws ClassCastException
                                    // here.
                                    it.show(
                                        (adapter.mContext as BaseActivity).supportFragmentManager,
                                        "see"
                                    )
                                }
                        }

                        // Hiding a single post needs no confirmation and no entity data; the
                        // callback decides what to hide.
                        adapter.mContext.resources?.getString(R.string.dynamic_block_post) -> {
                            adapter.optionClickCallback?.shieldDynamic()
                        }

                        adapter.mContext.resources?.getString(R.string.dynamic_block_user) -> {
                            // The block happens at once only when "dynamic_ban_day_tip" is stored
                            // as true. A missing or false value shows the confirm dialog first,
                            // and ShieldUserConfirmCallback handles the confirm.
                            if (MMKVUtil.getInstance()
                                    .decodePrimitive("dynamic_ban_day_tip", Boolean::class.java) == true
                            ) {
                                // With a null entity or a null userId, nothing is blocked and no
                                // dialog is shown.
                                entity?.userId?.also {
                                    adapter.optionClickCallback?.shieldUser(it)
                                }
                            } else {
                                // DynamicBanDayTipCallback is passed in the slot after the null
                                // argument, separate from the confirm handler
                                // ShieldUserConfirmCallback.
                                DialogProvider.showCommonDialog(
                                    adapter.mContext.resources?.getString(R.string.dynamic_no_more_recommend),
                                    adapter.mContext.resources?.getString(R.string.confirm),
                                    adapter.mContext.resources?.getString(R.string.cancel),
                                    ShieldUserConfirmCallback(entity, adapter),
                                    null,
                                    DynamicBanDayTipCallback(),
                                    false
                                ).show(
                                    (adapter.mContext as BaseActivity).supportFragmentManager,
                                    "dynamic_ban_day",
                                    adapter.mContext as BaseActivity
                                )
                            }
                        }

                        // Delete likewise passes no entity, so the callback has to know which post
                        // is open.
                        adapter.mContext?.resources?.getString(R.string.delete) -> {
                            adapter.optionClickCallback?.onDeleteDynamic()
                        }
                    }
                }
            }

        }
    }
}
