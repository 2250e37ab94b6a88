/*
 * Playback listener for the PK result animation. When it finishes, the animation is cleared and
 * hidden, the PK view state is reset, both PK panels are closed and the result dialog is shown.
 * Pause, repeat and step events are ignored.
 */
package com.bribemex.kisslive.ui.view.pk

import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.widget.dialog.RoomPKResultDialog
import com.bribemex.kisslive.util.gone
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView

class RoomPKP2PViewShowResultCallback internal constructor(
    private val imageView: SVGAImageView,
    private val view: RoomPKP2PView
): SVGACallback {
    override fun onFinished() {
        // Clears the video item before hiding, so the view keeps no finished animation.
        imageView.setVideoItem(null, null)
        imageView.gone()
        view.resetData()
        RoomDataObserver.instance.roomContainerListener?.showPKView(false)
        RoomDataObserver.instance.roomContainerListener?.showPKMin(false)
        // Same steps as the parse error path in RoomPKP2PViewShowResultParseCompletion, so the
        // dialog appears whether or not the animation played.
        RoomPKResultDialog().show(
            RoomDataCenter.instance.controller.fragmentManager, "pkresult",
            RoomDataCenter.instance.controller.mContext?.get()
        )
    }
    override fun onPause() {
    }

    override fun onRepeat() {
    }

    override fun onStep(frame: Int, percentage: Double) {
    }

}
