/*
 * Lists notifications about a user's posts, each with avatar, nickname, time, and an operation
 * icon and label. Tapping the avatar opens the sender's profile and logs an event. The more button
 * opens a filter dialog with a single delete option, and choosing it passes the row's position to
 * callback, which the host sets to do the actual removal.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DynamicMessageEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.parseNick

class DynamicMessageAdapter(data: MutableList<DynamicMessageEntity>) :
        BaseQuickAdapter<DynamicMessageEntity, BaseViewHolder>(
                R.layout.item_dynamic_message,
                data
        ) {

    val maxSize = 30
    override fun convert(helper: BaseViewHolder?, entity: DynamicMessageEntity?) {
        helper?.getImageView(R.id.avatar)?.run {
            load(entity?.avatar)
            setOnClickListener {
                Navigator.navToProfile(context, entity?.userId)
                AppApi.uploadBehavior("消息", null, "点击", "动态消息", "个人资料", entity?.userId)

            }
        }
        helper?.getTextView(R.id.tv_nickname)?.run {
            text = entity?.nickName?.parseNick()
        }
        helper?.getTextView(R.id.tv_time)?.run {
            text = entity?.time
        }
        helper?.getImageView(R.id.typeIv)?.run {
            load(entity?.operateTypeIcon)
        }
        helper?.getTextView(R.id.typeTv)?.run {
            text = entity?.operateTypeDesc
        }

        // Offers a single "delete" option and reports the chosen position to the callback
        helper?.getImageView(R.id.more_iv)?.setOnClickListener {
            DialogProvider.createFilterDialog(object : CommonFilterDialog.OnSelectListener {
                override fun onSelect(what: String) {
                    if (what == mContext?.resources?.getString(
                            R.string.delete
                        )) {
                        // helper.layoutPosition is read when delete is chosen rather than at bind
                        // time, so it gives the row's current position. If callback is unset,
                        // nothing is removed.
                        callback?.onDelete(helper.layoutPosition)

                    }
                }

            }, mContext?.resources?.getString(R.string.delete))
                .show((mContext as BaseActivity).supportFragmentManager, "delete", mContext as BaseActivity)

        }
    }

    interface Callback{
        fun onDelete(position:Int)
    }

    var callback: Callback? = null

}
