/*
 * Handles a choice from the report reasons dialog: each recognized reason reports the current
 * dynamic through the presenter with its own fixed code and logs the click with a matching label.
 * Rows are matched by display text against localized strings, so the text and the resources must
 * agree.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog

class ReportOptionsSelectHandler(private val activity: DynamicActivity, private val entity: DynamicEntity?) :
    ((MultiItemEntity) -> Unit) {
    override fun invoke(commonItemData: MultiItemEntity) {
        (commonItemData.obj as? CommonBottomOptionsSelectDialog.CommonItemData)?.apply {
            // Cancel and confirm rows carry no reason and are skipped.
            if (isCancel || isConfirm) {
                return@apply
            }
            // Each branch compares the row text with one localized reason string; text matching
            // none of the five is ignored, and while mContext is null every branch key is null.
            when (text) {
                activity.mContext?.resources?.getString(R.string.dynamic_report_porn) -> {
                    // A null entity or dynamicId drops both the report and the log entry.
                    entity?.dynamicId?.let {
                        // The codes 101 to 105 follow the order of the five branches; the
                        // presenter receives the code, not the text.
                        activity.presenter?.report(it, "101")
                        AppApi.uploadBehavior("动态详情页", null, "点击", *arrayOf("更多", "举报","色情",activity.presenter?.userId))                    }
                }
                activity.mContext?.resources?.getString(R.string.dynamic_report_Illegal) -> {
                    entity?.dynamicId?.let {
                        activity.presenter?.report(it, "102")
                        AppApi.uploadBehavior("动态详情页", null, "点击", *arrayOf("更多", "举报","暴力",activity.presenter?.userId))
                    }
                }
                activity.mContext?.resources?.getString(R.string.dynamic_report_safety) -> {
                    entity?.dynamicId?.let {
                        activity.presenter?.report(it, "103")
                        AppApi.uploadBehavior("动态详情页", null, "点击", *arrayOf("更多", "举报","危害安全",activity.presenter?.userId))

                    }
                }
                activity.mContext?.resources?.getString(R.string.dynamic_report_no_reson) -> {
                    entity?.dynamicId?.let {
                        activity.presenter?.report(it, "104")
                        AppApi.uploadBehavior("动态详情页", null, "点击", *arrayOf("更多", "举报","只是不喜欢",activity.presenter?.userId))

                    }
                }
                activity.mContext?.resources?.getString(R.string.report_child_endangerment) -> {
                    entity?.dynamicId?.let {
                        activity.presenter?.report(it, "105")
                        AppApi.uploadBehavior("动态详情页", null, "点击", *arrayOf("更多", "举报","危害儿童安全",activity.presenter?.userId))
                    }
                }
            }
        }
    }


}
