/*
 * Handles a choice from the bottom options dialog on the dynamic detail screen: only the delete
 * option acts, deleting the dynamic through the presenter and logging the click.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog

class MoreOptionsSelectHandler(private val activity: DynamicActivity,private val entity:DynamicEntity):((MultiItemEntity) -> Unit){
    override fun invoke(commonItemData: MultiItemEntity) {
        (commonItemData.obj as? CommonBottomOptionsSelectDialog.CommonItemData)?.apply {
            // Cancel and confirm rows are ignored; return@apply only leaves the apply block.
            if(isCancel||isConfirm){
                return@apply
            }
            when (text) {
                // Rows are matched by display text against the localized delete string, so a row
                // with any other text is ignored.
                activity.mContext?.resources?.getString(R.string.delete)-> {
                    // Without a dynamicId nothing is deleted and nothing is logged.
                    entity.dynamicId?.let {
                        activity.presenter?.delete(it)
                        AppApi.uploadBehavior("动态详情页", null, "点击", *arrayOf("更多", "删除",activity.presenter?.userId))
                    }
                }
            }
        }
    }

}
