/*
 * Shows horse dress items as cells. Unlike the head-dress list, it binds everything in convert:
 * optional resizing when adjust is set, a static image from horseDressImageUrl, and the SVIP
 * frame. A blank URL hides the image with gone. With isSVip set, a blank URL also shows the
 * default SVIP background.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.visible

class ProfileHorseListAdapter(list: List<DressEntity>?) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_profile_horse, list) {

    /**
     * Top and bottom margin in pixels, used only when adjust is true; 0 keeps the layout value.
     */
    var verticalMargin = 0

    /**
     * Cell height in pixels, used only when adjust is true; 0 keeps the layout value.
     */
    var itemHeight = 0

    var adjust = false

    var isSVip = false


    /**
     * The resize runs only when adjust is true, but the image and frame are rebound on every call.
     */
    override fun convert(helper: BaseViewHolder?, item: DressEntity?) {
        if (helper == null) return
        if (adjust) {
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


        val svga = helper.getView<ImageView>(R.id.item_car)
        val bg = helper.getView<View>(R.id.ivBg)
        // A null item or null URL is treated as blank.
        val url = item?.horseDressImageUrl?:""

        if (url.isNotBlank()) {
            // The old request and drawable are cleared before loading, so a recycled cell does not
            // flash the previous horse image.
            Glide.with(svga.context).clear(svga)
            svga.setImageDrawable(null)
            visible(svga)

            Loader.load(
                StringUtil.getImageUrl(
                    url,
                    ""
                ),
                svga, ImageLoaderKit.getDefaultImage()
            )
        } else {
            // Here the image is gone rather than invisible, so it gives up its space in the cell.
            svga?.apply{
                gone(this)
            }
        }
        // The SVIP frame uses 5dp on every side. The rounded background shows with an image, and
        // the default SVIP art shows when the URL is blank.
        if (isSVip) {
            (svga?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                marginStart = getDpInt(5)
                topMargin = getDpInt(5)
                marginEnd = getDpInt(5)
                bottomMargin = getDpInt(5)

            }
            if (url.isNotBlank()) {
                bg.setBackgroundResource(R.drawable.bg_2d2a32_48484a_10)
            } else {
                bg.setBackgroundResource(R.mipmap.bg_s_vip_dress_default)
            }
            visible(bg)

        } else {
            (svga?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                marginStart = getDpInt(0)
                topMargin = getDpInt(0)
                marginEnd = getDpInt(0)
                bottomMargin = getDpInt(0)
            }
            inVisible(bg)
        }

    }
}
