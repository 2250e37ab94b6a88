/*
 * Lists room users who can be invited to a seat, showing avatar, nickname, sex and age, with one
 * row marked by a checkbox. notifySingle moves the single selection and rebinds the affected rows,
 * and convert reads selectedPosition to set the checkbox. The VIP level is set in
 * onViewAttachedToWindow rather than in convert, so it is refreshed each time a row comes on
 * screen.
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

/**
 * 邀请上麦用户
 */
class RoomSeatInviteAdapter(data: List<RoomUser>) : BaseQuickAdapter<RoomUser, BaseViewHolder>(R.layout.item_user_invite, data) {

    private var selectedPosition = -1  //点击选定位置

    /**
     * Selecting the row that is already selected does nothing, so this method never clears a
     * selection; only -1 clears it.
     */
    fun notifySingle(position: Int) {
        if (selectedPosition == position) {
            return
        }
        val old = selectedPosition
        selectedPosition = position
        if (old != -1) {
            notifyItemChanged(old)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: RoomUser?) {
        val isSelected = helper?.layoutPosition == selectedPosition

        if (mContext != null) {
            //头像
            helper?.getImageView(R.id.avatarIv)?.let {
                Loader.load(StringUtil.getImageUrl(item?.headImg, "_100x100_0_100"),
                        it,
                        ImageLoaderKit.getDefaultImage())
            }
            helper?.getTextView(R.id.nameTv)?.text = item?.nickName

            //性别、年龄
            helper?.getView<SexAgeView>(R.id.sex_age_view)?.setSexAndAge(item?.gender, item?.age?.toIntOrNull() ?: 0)
            helper?.getView<SexAgeView>(R.id.rootHolder)?.visibility = android.view.View.GONE // the friend list's pill

            // The checkbox's selected state mirrors whether this row's position is the selected
            // one.
            helper?.getImageView(R.id.checkBox)?.isSelected = isSelected
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The item is read by layoutPosition, so this assumes list positions match data indexes.
        val item = data[holder.layoutPosition]
        //等级
        val vipView = holder.getView<VipView>(R.id.vipView)
        vipView?.setVipLevel(item?.vip?.toInt())
    }
}
