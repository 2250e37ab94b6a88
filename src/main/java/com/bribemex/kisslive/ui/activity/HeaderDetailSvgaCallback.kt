/*
 * Restores the like button when its SVGA animation ends, marking the view selected and switching
 * it to the static selector drawable; the pause, repeat and step hooks do nothing.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView

class HeaderDetailSvgaCallback(
    val view: SVGAImageView
) : SVGACallback {

    override fun onPause() {
    }

    override fun onFinished() {
        view.isSelected = true
        view.setImageResource(R.drawable.selector_dynamic_good)
    }

    override fun onRepeat() {
    }

    override fun onStep(frame: Int, percentage: Double) {
    }
}
