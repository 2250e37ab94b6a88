/*
 * Shows the animated avatar frame once its SVGA file is parsed. The parsed entity becomes a
 * drawable, with the given bitmap placed under the "avatar" key when one is supplied, and the
 * drawable is set on the dialog's avatarDress view and started.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Bitmap
import android.widget.ImageView

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.StringUtil
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class ProfileSVipDialogAvatarDressParseCompletion(
        private val url: String,
        private val bitmap: Bitmap?,
        private val dialog: ProfileSVipDialog
) : SVGAParser.ParseCompletion {
    /**
     * Parse failures are ignored, so the avatarDress view keeps whatever it showed before.
     */
    override fun onError() {

    }

    override fun onComplete(videoItem: SVGAVideoEntity) {
        DebugLog.e("OASEWPGDTORI", "ProfileSVipDialog : onComplete --> url = ${StringUtil.getImageUrl(url, "")}")
        val svgaDrawable = if (bitmap != null) {
            val dynamicEntity = SVGADynamicEntity()
            // A recycled bitmap is skipped, but the drawable is still built with an empty dynamic
            // entity.
            if (!bitmap.isRecycled) {
                dynamicEntity.setDynamicImage(bitmap, "avatar")
            }
            SVGADrawable(videoItem, dynamicEntity)
        } else {
            SVGADrawable(videoItem)
        }
        // Nothing is done without a view. The same id is used as ImageView, then as
        // SVGAImageView.
        dialog.view?.findViewById<ImageView?>(R.id.avatarDress)?.setImageDrawable(svgaDrawable)
        dialog.view?.findViewById<SVGAImageView?>(R.id.avatarDress)?.startAnimation()
    }
}
