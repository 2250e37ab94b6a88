/*
 * Builds the gift dialog's banner animation once its SVGA file is parsed. Each banner entry's
 * image URL is bound to its key name as a dynamic image, and the drawable is set on the dialog's
 * banner view and started.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.LocationData
import com.bribemex.kisslive.util.StringUtil
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class BannerSvgaCompletion(
    private val bannerActivity: List<LocationData>?,
    private val dialog: RoomGiftDialog
) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        val entity = SVGADynamicEntity()
        // A null or empty list plays the animation with no images replaced.
        bannerActivity?.takeIf { it.isNotEmpty() }?.forEach { data ->
            val imageUrl = StringUtil.getImageUrl(data.imgName, "")
            entity.setDynamicImage(imageUrl, data.keyName)
        }
        val drawable = SVGADrawable(videoItem, entity)
        // If the dialog has no view, or no banner view, nothing is shown or started.
        dialog.view?.findViewById<SVGAImageView>(R.id.banner_svga)?.setImageDrawable(drawable)
        dialog.view?.findViewById<SVGAImageView>(R.id.banner_svga)?.startAnimation()
    }

    override fun onError() {
    }
}
