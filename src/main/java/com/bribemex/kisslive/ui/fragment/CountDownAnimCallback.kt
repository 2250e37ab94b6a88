/*
 * Handles the result of parsing the countdown SVGA animation for the seat fragment. On success it
 * shows the view and plays the animation once.
 */
package com.bribemex.kisslive.ui.fragment

import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class CountDownAnimCallback(
    private val view: SVGAImageView,
    private val fragment: RoomSudGameSeatFragment,
): SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        view.visible()
        view.loops = 1
        view.videoItem = videoItem
        view.startAnimation()
    }

    override fun onError() {
        // The fragment's flag limits this to one retry; later errors are ignored while the flag
        // stays set.
        if (!fragment.retryCountDownAnim) {
            fragment.retryCountDownAnim = true
            // 再次尝试
            fragment.showCountDownAnim()
        }
    }
}
