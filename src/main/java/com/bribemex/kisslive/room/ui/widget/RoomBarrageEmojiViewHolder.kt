/*
 * Binds a barrage item that shows one emoji image. After the base binding it empties the
 * GifImageView and loads the image at gifUrl into it, with the kit's default image as placeholder.
 */
package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.view.View
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.room.model.BarrageData
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import pl.droidsonroids.gif.GifImageView

/**
 *    弹幕表情viewHolder
 */
class RoomBarrageEmojiViewHolder(view: View, c:Context): BaseRoomBarrageViewHolder(view, c) {

    override fun onBind(data: BarrageData) {
        super.onBind(data)

        try {
            val gifView = itemView.findViewById<GifImageView>(R.id.gifView)
            // Clearing first keeps a recycled holder from showing the previous item's image while
            // the new load is pending.
            gifView!!.setImageDrawable(null)
            Loader.load(StringUtil.getImageUrl(data.gifUrl, ""), gifView, ImageLoaderKit.getDefaultImage())
        } catch (e: Exception) {
        }
    }
}
