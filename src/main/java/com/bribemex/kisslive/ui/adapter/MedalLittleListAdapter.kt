/*
 * Shows small medal icons, such as the horizontal strip inside ranking rows. convert only resizes
 * the item root, and only when adjust is on. onViewAttachedToWindow picks the image URL, which is
 * the medal's static image in profile mode and otherwise the entry of medalUrls at the medal's
 * level. It clears the reused view, then loads the image, or a fixed placeholder for items flagged
 * as placeholder. The public fields and setIsFromProfile take effect only for rows bound or
 * attached after they are set.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.opensource.svgaplayer.SVGAImageView
import com.bumptech.glide.Glide

class MedalLittleListAdapter(
    list: List<MedalEntity>?
) : BaseQuickAdapter<MedalEntity, BaseViewHolder>(R.layout.item_tab_me_medal, list) {
    /**
     * Row height applied when adjust is on; 0 keeps the layout's height.
     */
    var itemHeight = 0
    /**
     * Top and bottom margin applied when adjust is on; 0 keeps the layout's margins.
     */
    var verticalMargin = 0
    /**
     * Gates every layout change in convert; while false, item roots keep their layout sizes.
     */
    var adjust = false
    private var isFromProfile = false

    /**
     * Changes which URL source onViewAttachedToWindow uses, so set it before rows attach.
     */
    fun setIsFromProfile(isFromProfile: Boolean) {
        this.isFromProfile = isFromProfile
    }

    override fun convert(helper: BaseViewHolder?, item: MedalEntity?) {
        if (adjust && helper != null) {
            helper.getView<ViewGroup>(R.id.itemRoot)?.let {
                val layoutParams = it.layoutParams
                val params = layoutParams as ViewGroup.MarginLayoutParams
                // Width always stretches to the parent in adjust mode, whereas height and margins
                // change only when nonzero.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                if (itemHeight != 0) {
                    params.height = itemHeight
                }
                if (verticalMargin != 0) {
                    params.topMargin = verticalMargin
                    params.bottomMargin = verticalMargin
                }
                it.layoutParams = params
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val item = data[holder.layoutPosition]
        val url: String? = if (isFromProfile) {
            item.medalInfo?.staticImage
        } else {
            // An out-of-range level yields null instead of throwing, and the icon stays empty.
            try {
                item.medalUrls?.get(item.level)
            } catch (e: Exception) {
                null
            }
        }
        val view = holder.getView<SVGAImageView>(R.id.giftIv)
        // Clears any earlier Glide request, SVGA downloader and drawable so a recycled view does
        // not show the previous medal.
        Glide.with(view.context).clear(view)
        view.setTag(R.id.tag_svga_downloader, null) //remove downloader
        view.setImageDrawable(null)
        // Placeholder items ignore any URL and always show the built-in placeholder image.
        if (!item.placeholder) {
            url?.let {
                if (it.isNotBlank()) {
                    if (it.contains("")) {
                        SVGADispatcher.getInstance().setSVGA(
                            view,
                            StringUtil.getImageUrl(it, "")
                        )
                    } else {
                        view.loadUrlWithNoPlaceHolder(it, "")
                    }
                }
            }
        } else {
            view.setImageResource(R.mipmap.ic_medal_placeholder)
        }
    }
}
