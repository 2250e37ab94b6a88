/*
 * Lists room users with avatar, nickname, sex/age and a remove icon that passes the user's id to
 * the callback. The VIP level is set when a row attaches to the window rather than in convert.
 * click toggles a row's user in and out of selected and rebinds that row, but convert never reads
 * selected.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil

class AdminManageListAdapter(data: List<RoomUser>, callback: (userId: String?) -> Unit) :
    BaseQuickAdapter<RoomUser, BaseViewHolder>(R.layout.item_admin_manage, data) {

    /**
     * Starts as a copy of every constructor item, so the first click on any row removes that user
     * from the list.
     */
    val selected: ArrayList<RoomUser> = ArrayList(data)

    /**
     * Can be replaced or set to null later; when null, remove taps do nothing.
     */
    var callback: ((userId: String?) -> Unit)? = callback

    override fun convert(helper: BaseViewHolder?, item: RoomUser?) {
        helper?.getImageView(R.id.iv_head_img)?.let {
            Loader.load(StringUtil.getImageUrl(item?.headImg, "_50x50_0_100"), it, ImageLoaderKit.getDefaultImage())
        }
        helper?.setText(R.id.tv_name, item?.nickName)

        // The age string is parsed to an Int, so "25" gives 25, while a null or non-numeric age
        // gives 0.
        helper?.getView<SexAgeView>(R.id.sav)?.setSexAndAge(item?.gender, item?.age?.toIntOrNull() ?: 0)
        helper?.getImageView(R.id.remove)?.setOnClickListener {
            item?.let { callback?.invoke(it.userId) }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val user = data[holder.layoutPosition]
        holder.getView<VipView>(R.id.vip_view)?.setVipLevel(user?.vipLevel)
    }

    /**
     * Membership is tested with contains, so it follows RoomUser's equals.
     */
    fun click(i: Int) {
        val user = data[i]
        if (selected.contains(user)) {
            selected.remove(user)
            notifyItemChanged(i)
        } else {
            selected.add(user)
            notifyItemChanged(i)
        }
    }
}
