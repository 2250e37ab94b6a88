/*
 * Shows one image per label string, and all binding happens when a row is attached to the window,
 * so `convert` is empty. Each attach first drops any pending Glide request, the SVGA downloader
 * tag and the current drawable, so a recycled view cannot show or receive the previous label's
 * image. Only then does it start a new load for the label.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.opensource.svgaplayer.SVGAImageView
import com.bumptech.glide.Glide

/**
 * 类的作用：房间列表label适配器
 */

class RoomListLabelAdapter(data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_room_list_label, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        val label = data[holder.layoutPosition]
        val svga = holder.getView<SVGAImageView>(R.id.svga)
        // This reset must come before the new load, or a late result from the old request could
        // overwrite the new image.
        Glide.with(svga.context).clear(svga)
        svga.setTag(R.id.tag_svga_downloader, null)
        svga.setImageDrawable(null)
        // A null or blank label leaves the view empty after the reset.
        if (!label.isNullOrBlank()) {
            if (label.startsWith("")) {
                SVGADispatcher.getInstance()
                    .setSVGA(svga, StringUtil.getImageUrl(label, ""))
            } else {
                Loader.load(
                    StringUtil.getImageUrl(label, ""),
                    svga,
                    ImageLoaderKit.getDefaultImage()
                )
            }
        }
    }
}
