/*
 * When SVGA playback finishes, clears the view and loads a suffixed still variant of resultUrl,
 * while pause, repeat and step events do nothing. Unlike the GIF targets, it makes no
 * activity-destroyed check first.
 */
package com.bribemex.kisslive.room.ui.adapter

import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView

class EmojiSvgaCallback(
    private val svgaImageView: SVGAImageView?,
    private val resultUrl: String
): SVGACallback {

    override fun onFinished() {
        svgaImageView?.setImageDrawable(null)
        Loader.load(StringUtil.getImageUrl(resultUrl, "_50x50_0_100"), svgaImageView)
    }

    override fun onPause() {

    }

    override fun onRepeat() {

    }

    override fun onStep(frame: Int, percentage: Double) {

    }
}
