/*
 * Lists room backgrounds with a single selected row. On each bind, convert loads the image and
 * takes the first bound entry marked isUse "1" as the selection if none exists yet. It rewrites
 * each entity's isUse to match the selection and shows the level-lock or review labels.
 * notifySingle moves the selection, clears the old entity's flag and redraws both rows.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomBackgroundEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class RoomBackgroundAdapter(list: List<RoomBackgroundEntity>?) : BaseQuickAdapter<RoomBackgroundEntity, BaseViewHolder>(R.layout.item_room_background, list) {

    var selectedPosition = -1
    var listener: PreviewListener? = null

    override fun convert(holder: BaseViewHolder?, entity: RoomBackgroundEntity?) {
        holder?.getImageView(R.id.itemIv)?.let {
            Loader.load(StringUtil.getImageUrl(entity?.imgUrl, ""), it, ImageLoaderKit.getDefaultImage())
        }

        // Only fills an empty selection, so the first marked row to be bound wins. If rows 2 and 5
        // are both "1" and row 2 binds first, row 2 is chosen.
        if (selectedPosition == -1 && entity?.isUse == "1") {
            selectedPosition = holder?.layoutPosition ?: -1
        }
        val checkBox = holder?.getView<CheckBox>(R.id.checkBox)
        checkBox?.isSelected = holder != null && selectedPosition == holder.layoutPosition

        // Keeps entity data in step with the selection on every bind: the selected row gets "1"
        // and every other bound row gets null.
        if (holder != null && selectedPosition == holder.layoutPosition) {
            entity?.isUse = "1"
        } else {
            entity?.isUse = null
        }

        if (entity?.canUse == "1") {
            holder?.getTextView(R.id.shape)?.let {
                gone(it)
            }
        } else {
            if (entity?.type == "roomLevel") {
                holder?.getTextView(R.id.shape)?.let {
                    visible(it)
                    // Replaces the literal ${level} placeholder with roomLevel, so level 5 yields
                    // the string with "5" in its place.
                    it.text = it.context.resources.getString(R.string.level_unblock).replace("\${level}", entity?.roomLevel.toString())
                }
            } else {
                holder?.getTextView(R.id.shape)?.let {
                    gone(it)
                }
            }
        }

        holder?.getImageView(R.id.previewIv)?.setOnClickListener {
            // Prefers the animated URL when it is not blank, then falls back to imgUrl, then to an
            // empty string.
            listener?.onPreview(if (entity?.gifImgUrl.isNullOrBlank()) {
                entity?.imgUrl ?: ""
            } else {
                entity?.gifImgUrl ?: ""
            })
        }

        holder?.getTextView(R.id.state)?.let {
            if (entity?.audit == false) {
                visible(it)
            } else {
                gone(it)
            }
        }
    }

    fun notifySingle(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        if (old != -1) {
            // old is used as an index into data, so the list must not have shrunk below it since
            // it was selected.
            data[old].isUse = null
            notifyItemChanged(old)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    interface PreviewListener {
        fun onPreview(url: String)
    }

}
