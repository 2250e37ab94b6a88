/*
 * Shows a row of photo thumbnails and outlines the one at selectedIndex with a bordered
 * foreground.
 */
package com.bribemex.kisslive.ui.adapter

import android.os.Build
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder

class FriendCardPhotoAdapter(data:MutableList<String>):BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_friend_card_photo,data) {

    var selectedIndex=0

    /**
     * Rebinds both the old and the new position so the outline moves. Selecting the current index
     * just rebinds that row twice.
     */
    fun select(position:Int){
        val last=selectedIndex
        selectedIndex=position
        notifyItemChanged(last)
        notifyItemChanged(selectedIndex)
    }

    override fun convert(holder: BaseViewHolder?, entity: String?) {
        holder?.getImageView(R.id.imageView)?.let { imageView ->
            imageView.loadUrlWithNoPlaceHolder(entity,"_100x100_0_100")
            // View foreground needs API 23, so on older devices no outline is drawn.
            if (Build.VERSION.SDK_INT>=23){
                imageView.foreground=if (holder.layoutPosition==selectedIndex){
                    imageView.context.resources.getDrawable(R.drawable.shape_color_primary_radius_5dp_border_1px)
                }else{
                    null
                }
            }
        }
    }
}
