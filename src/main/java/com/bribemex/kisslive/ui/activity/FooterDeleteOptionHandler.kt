/*
 * Handles the delete choice from a footer options sheet. It sends this to the adapter callback as
 * a post deletion on the detail page and as a comment deletion elsewhere. Cancel, confirm and any
 * other label do nothing.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog

internal class FooterDeleteOptionHandler(
    private val adapter: DynamicDetailAdapter,
    private val entity: DynamicEntity?
) : Function1<MultiItemEntity, Unit> {

    override fun invoke(commonItemData: MultiItemEntity) {
        val data = commonItemData.obj
        val dataBean = if (data is CommonBottomOptionsSelectDialog.CommonItemData) data else null
        if (dataBean == null || dataBean.isCancel || dataBean.isConfirm) {
            return
        }
        when (dataBean.text) {
            adapter.mContext?.resources?.getString(R.string.delete) -> {
                // The flag is nullable, so only an explicit true deletes the post; null and false
                // both take the comment path.
                if (adapter.isDynamicDetail == true) {//动态详情页，删除动态
                    adapter.optionClickCallback?.onDeleteDynamic()
                } else {//评论页，删除评论
                    // If the entity or its id is missing, 0 is passed instead.
                    adapter.optionClickCallback?.onDeleteComment(entity?.dynamicId?.toInt() ?: 0)
                }
            }
        }
    }

}
