/*
 * Lists who received a red envelope and how many diamonds each got. The first row is marked as the
 * lucky one when it clearly beats the second row.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesReceiveRoster
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick

class RedEnvelopesRosterAdapter(data: List<RespRedEnvelopesReceiveRoster.ReceiveRosterEntity>) : BaseQuickAdapter<RespRedEnvelopesReceiveRoster.ReceiveRosterEntity, BaseViewHolder>(
    R.layout.item_red_envelopes_roster,
    data
) {

    override fun convert(
        helper: BaseViewHolder,
        item: RespRedEnvelopesReceiveRoster.ReceiveRosterEntity
    ) {
        Loader.load(StringUtil.getImageUrl(item.avatar, ""), helper.getImageView(R.id.avatarIv))
        helper.setText(R.id.nicknameTv, item.nickName.parseNick())

        helper.setText(R.id.diamondTv, "${item.diamond}")

        // Only the first row can get the marker. It gets it when it is the only row, or when its
        // diamonds are strictly more than the second row's: 60 against 50 shows the marker, 50
        // against 50 does not.
        val isLuckyDog = if (helper.layoutPosition == 0) {
            if (data.size == 1) {
                true
            } else {
                item.diamond > data[1].diamond
            }
        } else {
            false
        }
        helper.setGone(R.id.luckyDogIv, isLuckyDog)
    }
}
