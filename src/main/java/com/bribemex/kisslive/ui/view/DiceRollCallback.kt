/*
 * Passes only the SVGA animation's finish event to the optional lambda. Pause, repeat and step
 * events are ignored.
 */
package com.bribemex.kisslive.ui.view

import com.opensource.svgaplayer.SVGACallback

class DiceRollCallback(private val completeCallback: (()->Unit)?) : SVGACallback {
    override fun onPause() {
    }

    override fun onFinished() {
        completeCallback?.invoke()
    }

    override fun onRepeat() {
    }

    override fun onStep(frame: Int, percentage: Double) {
    }

}
