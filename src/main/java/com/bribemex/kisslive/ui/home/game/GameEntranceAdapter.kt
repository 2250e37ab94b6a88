/*
 * Binds each game entry into a quick-adapter row, sizing the image cell by an aspect ratio chosen
 * from the entry's large-image flag and then loading its picture.
 */
package com.bribemex.kisslive.ui.home.game

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.ResGameInfoList
import com.bribemex.kisslive.util.load

class GameEntranceAdapter(list: List<ResGameInfoList.GameInfo>) :
    BaseQuickAdapter<ResGameInfoList.GameInfo, BaseViewHolder>(
        R.layout.game_entrance_item,
        list
    ) {
    override fun convert(holder: BaseViewHolder?, gameInfo: ResGameInfoList.GameInfo?) {
        if (holder != null) {
            val imgView = holder.getImageView(R.id.game_entrance_img)
            // A width and height of 0 let ConstraintLayout derive the size from the ratio: large
            // entries get 171:123, which is wider than tall, and others get 110:142, which is
            // taller than wide.
            if (gameInfo?.isLargeImage == true) {
                (imgView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "171:123"
                (imgView.layoutParams as ConstraintLayout.LayoutParams).width = 0
                (imgView.layoutParams as ConstraintLayout.LayoutParams).height = 0
                // Setting the params again asks for a new layout, so the changed ratio also takes
                // effect on recycled rows.
                imgView.setLayoutParams(imgView.layoutParams as ConstraintLayout.LayoutParams)
            } else {
                (imgView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "110:142"
                (imgView.layoutParams as ConstraintLayout.LayoutParams).width = 0
                (imgView.layoutParams as ConstraintLayout.LayoutParams).height = 0
                imgView.setLayoutParams(imgView.layoutParams as ConstraintLayout.LayoutParams)
            }
            // A null gameInfo takes the 110:142 branch and passes null on to load.
            imgView?.load(gameInfo?.gameImage)
        }
    }
}
