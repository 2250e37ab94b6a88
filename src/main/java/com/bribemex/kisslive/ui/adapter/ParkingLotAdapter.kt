/*
 * Draws parking slots. A present entity shows a dressed item image, the owner's avatar, the
 * nickname and a play button; a null entity shows the empty background with those four views
 * hidden. Taps on play go to the optional listener and do nothing while it is null.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.ParkingLotEntity
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.withUrl

class ParkingLotAdapter(data: List<ParkingLotEntity>) :
    BaseQuickAdapter<ParkingLotEntity, BaseViewHolder>(R.layout.item_parking_lot, data) {

    /**
     * Read at tap time, so it can be set or swapped after rows are bound.
     */
    var listener: PlayListener? = null
    
    interface PlayListener {
        fun onPlay(item: ParkingLotEntity)
    }

    override fun convert(helper: BaseViewHolder?, item: ParkingLotEntity?) {
        // Both branches set the visibility of all four views because a recycled row may come from
        // the other state; each filled view is made visible again before loading.
        if (item != null) {
            helper?.getImageView(R.id.backgroundIv)?.setImageResource(R.mipmap.bg_parking_lot_item)
            helper?.getImageView(R.id.itemIv)?.let {
                visible(it)
                it.withUrl(
                    StringUtil.getImageUrl(
                        item.dressData.horseDressImageUrl,
                        "_200x200_0_100"
                    )
                )
            }
            helper?.getImageView(R.id.avatarIv)?.let {
                visible(it)
                it.withUrl(
                    StringUtil.getImageUrl(
                        item.userData.headImg,
                        "_50x50_25_100"
                    )
                )
            }
            helper?.getTextView(R.id.userNameTv)?.let {
                visible(it)
                it.text = item.userData.nickName?.parseNick()
            }
            helper?.getImageView(R.id.playIv)?.let {
                visible(it)
                // The click captures this row's entity, so rebinding the row installs a new
                // listener for the new entity.
                it.setOnClickListener {
                    listener?.onPlay(item)
                }
            }
        } else {
            helper?.getImageView(R.id.backgroundIv)
                ?.setImageResource(R.mipmap.bg_parking_lot_item_empty)
            helper?.getImageView(R.id.itemIv)?.let { gone(it) }
            helper?.getImageView(R.id.avatarIv)?.let { gone(it) }
            helper?.getTextView(R.id.userNameTv)?.let { gone(it) }
            helper?.getImageView(R.id.playIv)?.let { gone(it) }
        }

    }

}
