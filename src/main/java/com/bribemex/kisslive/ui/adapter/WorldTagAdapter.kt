/*
 * Fills each room tag cell with the tag name and a rounded background built by
 * ViewUtil.getTagDrawable from the tag's numeric colour, converted to a hex colour string first.
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomTagEntity
import com.bribemex.kisslive.util.ViewUtil

class WorldTagAdapter(data: List<RoomTagEntity>) : BaseQuickAdapter<RoomTagEntity, BaseViewHolder>(R.layout.item_world_tag,data) {
    override fun convert(holder: BaseViewHolder?, entity: RoomTagEntity?) {
        holder?:return
       val textView= holder.getTextView(R.id.tagTV)
            // The number becomes hex and is padded to 6 digits, or to 8 once it is longer than 6,
            // so 16711680 gives "#ff0000"; a null colour gives "#000000", and a hex string longer
            // than 8 digits makes Color.parseColor throw.
            textView?.let {
                // tagColor holds the colour as a decimal number string
                textView.background= ViewUtil.getTagDrawable(mContext, Color.parseColor("#${java.lang.Long.toHexString(entity?.tagColor?.toLong()?:0L).let { it.padStart(if (it.length > 6) 8 else 6, '0') }}"),8,false)
                textView.text=entity?.tagName
            }
        }
    }
