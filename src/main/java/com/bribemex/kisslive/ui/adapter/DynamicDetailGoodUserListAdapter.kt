/*
 * Shows the avatars of users who liked a post; tapping one opens that user's profile and logs a
 * behavior event. When hasMore is set, the row at position maxIndex shows a more marker instead,
 * and tapping its avatar does nothing.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible

class DynamicDetailGoodUserListAdapter(list: List<UserEntity>?) :
    BaseQuickAdapter<UserEntity, BaseViewHolder>(
        R.layout.item_dynamic_detail_good_user_list,
        list
    ) {
    /**
     * Position 5 is the sixth row, so with hasMore set the first five avatars stay clickable and
     * the sixth becomes the marker.
     */
    val maxIndex = 5
    var hasMore = false
    override fun convert(helper: BaseViewHolder?, entity: UserEntity?) {

        helper?.getImageView(R.id.icon).load(entity?.headImg)

        // The slot at maxIndex shows a "more" marker when further users exist
        if (helper?.layoutPosition == maxIndex && hasMore) {
            helper.getImageView(R.id.more_iv)?.let { visible(it) }
            helper.getImageView(R.id.icon)?.let {
                it.setOnClickListener {
                }
            }
        } else {
            // Both branches set the marker's visibility and the click listener on every bind,
            // because a recycled holder keeps the previous row's state.
            helper?.getImageView(R.id.more_iv)?.let { gone(it) }
            helper?.getImageView(R.id.icon)?.let {
                it.setOnClickListener {
                    Navigator.navToProfile(mContext, entity?.userId)
                    AppApi.uploadBehavior("动态详情页", null, "点击", "点赞用户头像")
                }
            }
        }
    }
}
