/*
 * Binds medal rows whose images are loaded only when a row is attached to the window, not when it
 * is bound. The convert method only resizes the row, and only when adjust is set, using itemHeight
 * and verticalMargin. onViewAttachedToWindow first clears whatever the recycled image view last
 * showed, then applies the isShowBg framing. It then picks one display case: a placeholder
 * background, nothing for a blank URL, or an SVGA load. Callers set the public fields before rows
 * bind or attach, because nothing re-reads them until the next convert or attach.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.bumptech.glide.Glide

class MedalNewListAdapter(
    list: List<MedalEntity>?
) : BaseQuickAdapter<MedalEntity, BaseViewHolder>(R.layout.item_medal_new, list) {

    /**
     * Read on every attach; when true the image gets a 5dp inset and the ivBg frame is shown,
     * otherwise the frame is hidden.
     */
    var isShowBg: Boolean = false
    /**
     * Gate for the layout overrides in convert; while false, itemHeight and verticalMargin are
     * ignored.
     */
    var adjust: Boolean = false
    /**
     * Zero keeps the layout's own height, and any other value replaces it.
     */
    var itemHeight: Int = 0
    /**
     * Applied to both top and bottom margin, so 8 gives 16 between two adjacent rows; zero leaves
     * the layout's margins unchanged.
     */
    var verticalMargin: Int = 0

    /**
     * Handles only sizing; the medal image is set up in onViewAttachedToWindow, so this runs even
     * when entity is null.
     */
    override fun convert(holder: BaseViewHolder?, entity: MedalEntity?) {
        if (adjust && holder != null) {
            val item = holder.getView<ViewGroup>(R.id.itemRoot)
            item?.apply {
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                if (itemHeight != 0) layoutParams.height = itemHeight
                if (verticalMargin != 0) {
                    layoutParams.topMargin = verticalMargin
                    layoutParams.bottomMargin = verticalMargin
                }
                // Reassigning the params is what makes the view request a new layout with the
                // edited values.
                this.layoutParams = layoutParams
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        val item = data[holder.layoutPosition]
        var url: String? = null
        try {
            // If reading the nested field throws, the exception is swallowed and url stays null,
            // so the item takes the blank-URL case below.
            url = item.medalInfo.staticImage
        } catch (e: Exception) {
        }
        val image = holder.getView<SVGAImageView>(R.id.iv)
        val ivBg = holder.getView<View>(R.id.ivBg)
        // Recycled holders still carry the previous item's Glide request, downloader tag and
        // running animation; all four resets clear them so a stale medal cannot flash or finish
        // loading into this row.
        Glide.with(image.context).clear(image)
        image.setTag(R.id.tag_svga_downloader, null)
        image.stopAnimation(true)
        image.setVideoItem(null, null)

        // Invisible rather than gone keeps the frame's space in the layout when the background is
        // off.
        if (isShowBg) {
            (image.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                it.marginStart = getDpInt(5)
                it.topMargin = getDpInt(5)
                it.marginEnd = getDpInt(5)
                it.bottomMargin = getDpInt(5)
            }
            ivBg.visible()
        } else {
            (image.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                it.marginStart = getDpInt(0)
                it.topMargin = getDpInt(0)
                it.marginEnd = getDpInt(0)
                it.bottomMargin = getDpInt(0)
            }
            ivBg.inVisible()
        }
        when {
            // Placeholder wins over any URL, and it shows ivBg even when isShowBg is false,
            // choosing the dress or medal default background accordingly.
            item.placeholder -> {
                ivBg?.setBackgroundResource(
                    when {
                        isShowBg -> R.mipmap.bg_s_vip_dress_default
                        else -> R.mipmap.bg_s_vip_medal_default
                    }
                )
                ivBg?.visible()
            }

            // A blank URL leaves the image view empty after the resets above.
            url.isNullOrBlank() -> {

            }

            url.contains("") -> {
                SVGADispatcher.getInstance()
                    .setSVGA(image, StringUtil.getImageUrl(url, ""));
                image.setCallback(object : SVGACallback {
                    override fun onRepeat() {
                    }

                    override fun onPause() {
                    }

                    override fun onFinished() {
                        // Stops at the end of playback, so the medal plays through once after each
                        // attach.
                        image?.stopAnimation(false);
                    }

                    override fun onStep(i: Int, v: Double) {
                    }
                })
            }

            else -> {
                image.loadUrlWithNoPlaceHolder(url, "")
            }
        }
    }

}
