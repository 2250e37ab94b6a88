/*
 * Handles a tap on one option of the "more" bottom sheet for a dynamic post, picking the action by
 * comparing the tapped text with localized string resources. The report option opens a second
 * bottom sheet of report reasons, and ReportOptionsSelectHandler handles the pick. The block-post
 * option asks the activity's presenter to ban the post and logs a behavior event. The block-user
 * option bans the user at once or first shows a confirmation dialog, depending on a flag stored in
 * MMKV.
 */
package com.bribemex.kisslive.ui.activity

import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/**
 * Implements the function type (MultiItemEntity) -> Unit, so an instance can be given wherever
 * that callback type is expected.
 */
class MoreClickOptionHandler(
    private val activity: DynamicActivity,
    private val entity: DynamicEntity?
) : (MultiItemEntity) -> Unit {

    override fun invoke(data: MultiItemEntity) {
        // Payloads that are not CommonItemData, and the cancel or confirm rows, return without any
        // action.
        val commonItemData = data.obj as? CommonBottomOptionsSelectDialog.CommonItemData ?: return
        if (commonItemData.isCancel || commonItemData.isConfirm ) {
            return
        }
        // Branches match on the displayed label, so each label must come from the same string
        // resource as the option that was shown.
        when(commonItemData.text) {
            activity.mContext.resources?.getString(R.string.report) -> {
                val nameStringData = listOf(
                    activity.mContext?.resources?.getString(R.string.dynamic_report_porn),
                    activity.mContext?.resources?.getString(R.string.dynamic_report_Illegal),
                    activity.mContext?.resources?.getString(R.string.dynamic_report_safety),
                    activity.mContext?.resources?.getString(R.string.dynamic_report_no_reson),
                    activity.mContext?.resources?.getString(R.string.report_child_endangerment),
                    activity.mContext.getString(R.string.cancel_easy_photos)
                )
                val translationDataList = arrayListOf<MultiItemEntity>()
                nameStringData.forEach {
                    // The cancel label is matched by text so that row gets the "#E9EAF0" color and
                    // isCancel; every other reason gets default styling.
                    if (it == activity.mContext.getString(R.string.cancel_easy_photos)) {
                        translationDataList.add(
                            MultiItemEntity(
                                CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(
                                    it!!, "#E9EAF0", isCancel = true
                                )
                            )
                        )
                    } else {
                        // The !! throws if any string lookup above returned null.
                        translationDataList.add(
                            MultiItemEntity(
                                CommonBottomOptionsSelectDialog.TEXT_TYPE, CommonBottomOptionsSelectDialog.CommonItemData(it!!)
                            )
                        )
                    }
                }

                CommonBottomOptionsSelectDialog.Builder()
                    .setOptions(translationDataList)
                    .setOnSelectListener(ReportOptionsSelectHandler(activity, entity))
                    .build()
                    .show((activity.mContext as BaseActivity).supportFragmentManager, "report")
            }
            activity.mContext.resources?.getString(R.string.dynamic_block_post) -> {
                // The ban request is sent only when a dynamicId exists, but the behavior event
                // below is logged either way.
                entity?.dynamicId?.let {
                    activity.presenter?.banContent(it)
                }
                AppApi.uploadBehavior("动态详情页", null, "点击", "更多", "对内容不感兴趣", activity.presenter?.userId)
            }
            activity.mContext.resources?.getString(R.string.dynamic_block_user) -> {
                // A stored true skips the confirmation; false or a missing value (null) shows the
                // dialog.
                val isShowDailog = MMKVUtil.getInstance().decodePrimitive("dynamic_ban_day_tip", Boolean::class.java)
                if (isShowDailog == true) {
                    entity?.userId?.let {
                        activity.presenter?.banUser(it)
                        // Unlike the block-post branch, logging here happens only when the post
                        // has a userId.
                        AppApi.uploadBehavior("动态详情页", null, "点击", "更多", "对用户不感兴趣", activity.presenter?.userId)
                    }
                } else {
                    // BanUserConfirmCallback handles the confirm button and NoLongerTipCallback
                    // handles the opt-out of future tips.
                    val dialog = DialogProvider.showCommonDialog(activity.mContext.resources?.getString(R.string.dynamic_no_more_recommend), activity.mContext.resources?.getString(R.string.confirm), activity.mContext.resources?.getString(R.string.cancel), BanUserConfirmCallback(entity, activity), null, NoLongerTipCallback(activity), false)
                    dialog.show((activity.mContext as BaseActivity).supportFragmentManager, "dynamic_ban_day", activity.mContext as BaseActivity)
                }
            }
        }
    }

}
