/*
 * Shows head-dress items as grid cells. convert only resizes the cell root, and only when adjust
 * is set. All image work happens in onViewAttachedToWindow, which clears the reused view and then
 * loads the animation if there is one, otherwise the static image, otherwise hides it. isSVip adds
 * a 5dp inset and a framing background.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView

class ProfileHeadDressListAdapter(list: List<DressEntity>?) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_profile_head_dress, list) {

    /**
     * Top and bottom margin in pixels, applied only when adjust is true; 0 keeps the layout's
     * margins.
     */
    var verticalMargin = 0

    /**
     * Cell height in pixels, applied only when adjust is true; 0 keeps the layout's height.
     */
    var itemHeight = 0

    /**
     * When false, convert leaves the cell exactly as inflated.
     */
    var adjust = false

    /**
     * Switches every cell to the SVIP frame with inset margins and a visible background.
     */
    var isSVip = false


    override fun convert(helper: BaseViewHolder?, item: DressEntity?) {
        if (!adjust || helper == null) return
        helper.getView<ViewGroup>(R.id.itemRoot)?.let {
            val lp = it.layoutParams as ViewGroup.MarginLayoutParams
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            if (itemHeight != 0) {
                lp.height = itemHeight
            }
            if (verticalMargin != 0) {
                lp.topMargin = verticalMargin
                lp.bottomMargin = verticalMargin
            }
            it.layoutParams = lp
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val item = data[holder.layoutPosition]
        val svga = holder.getView<SVGAImageView>(R.id.item_car)
        val bg = holder.getView<View>(R.id.ivBg)

        // A recycled view may still hold the previous item's Glide request, SVGA downloader tag or
        // drawable. Clearing all three stops the old image from showing or landing after the new
        // one loads.
        Glide.with(svga.context).clear(svga)
        svga.setTag(R.id.tag_svga_downloader, null)
        svga.setImageDrawable(null)
        visible(svga)


        // The animation URL wins over the static image when both are set.
        if (!item.headerDressAnimationUrl.isNullOrBlank()) {
            SVGADispatcher.getInstance().setSVGA(
                svga, StringUtil.getImageUrl(
                    item.headerDressAnimationUrl,
                    ""
                )
            )
        } else if (!item.headerDressImageUrl.isNullOrBlank()) {
            Loader.load(
                StringUtil.getImageUrl(
                    item.headerDressImageUrl,
                    ""
                ),
                svga, ImageLoaderKit.getDefaultImage()
            )
        } else {
            // Invisible rather than gone, so the cell keeps its layout.
            inVisible(svga)
        }
        // The SVIP frame uses 5dp on every side. The default SVIP art shows only when neither URL
        // is set; otherwise the rounded background drawable is used.
        if (isSVip) {
            (svga.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                marginStart = getDpInt(5)
                topMargin = getDpInt(5)
                marginEnd = getDpInt(5)
                bottomMargin = getDpInt(5)

            }
            if (item.headerDressAnimationUrl.isNullOrBlank()) {
                if (item.headerDressImageUrl.isNullOrBlank()) {
                    bg.setBackgroundResource(R.mipmap.bg_s_vip_dress_default)
                } else {
                    bg.setBackgroundResource(R.drawable.bg_2d2a32_48484a_10)
                }
            } else {
                bg.setBackgroundResource(R.drawable.bg_2d2a32_48484a_10)
            }
            visible(bg)

        } else {
            (svga.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                marginStart = getDpInt(0)
                topMargin = getDpInt(0)
                marginEnd = getDpInt(0)
                bottomMargin = getDpInt(0)
            }
            inVisible(bg)
        }


    }

}
