/*
 * Runs once the PK result SVGA file has been parsed. It shows the image view and builds a dynamic
 * entity that puts team head images into the animation's avatar slots, then starts playback. The
 * winner string selects the team: the iWin or aWin value takes groupA from the shared pkState, and
 * any other value takes groupB. Up to six members fill slots avatar1 to avatar6 in list order. On
 * a parse error the animation is skipped and the same teardown as
 * RoomPKP2PViewShowResultCallback.onFinished runs, so the result dialog still appears.
 */
package com.bribemex.kisslive.ui.view.pk

import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.widget.dialog.RoomPKResultDialog
import com.bribemex.kisslive.util.PkResult
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class RoomPKP2PViewShowResultParseCompletion internal constructor(
    private val imageView: SVGAImageView,
    private val winner: String,
    private val view: RoomPKP2PView
): SVGAParser.ParseCompletion {
    /**
     * Called by SVGAParser with the decoded video once parsing succeeds.
     */
    override fun onComplete(videoItem: SVGAVideoEntity) {
        imageView.visible()
        imageView.setVideoItem(videoItem)
        // The safe cast finds an SVGADrawable only if setVideoItem installed one. Otherwise the
        // scale type step is skipped.
        val drawable = imageView.drawable as? SVGADrawable
        if (drawable != null) {
            drawable.setScaleType(imageView.scaleType)
        }
        // Maps slot keys in the SVGA file to replacement images. Slots left unset keep the file's
        // own artwork.
        val dynamicEntity = SVGADynamicEntity()
        // Example: a winner equal to PkResult.aWin.value shows groupA. A winner matching neither
        // value falls to the else branch and shows groupB.
        if (PkResult.iWin.value == winner || PkResult.aWin.value == winner) {
            // A null pkState or groupA leaves the entity empty, so the animation plays with no
            // avatar replaced.
            val list = RoomDataCenter.instance.pkState?.groupA
            list?.apply {
                // Each size check guards the get that follows it. A team of 3 fills avatar1 to
                // avatar3 and leaves avatar4 to avatar6 untouched.
                if (1 <= size) {
                    // Blank head images are skipped rather than requested, so that slot keeps its
                    // default image.
                    if (!get(0).headImg.isNullOrBlank()) {
                        // The URL gets the 200x200 size suffix; the second argument names the slot
                        // it fills.
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(0).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar1"
                        )
                    }
                }
                if (2 <= size) {
                    if (!get(1).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(1).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar2"
                        )
                    }
                }
                if (3 <= size) {
                    if (!get(2).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(2).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar3"
                        )
                    }
                }
                if (4 <= size) {
                    if (!get(3).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(3).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar4"
                        )
                    }
                }
                if (5 <= size) {
                    if (!get(4).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(4).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar5"
                        )
                    }
                }
                // Members past index 5 get no slot.
                if (6 <= size) {
                    if (!get(5).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(5).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar6"
                        )
                    }
                }
            }
        } else {
            // Fills the slots the same way as for groupA, using team B's list. Index i always goes
            // to avatar(i+1).
            val list = RoomDataCenter.instance.pkState?.groupB
            list?.apply {
                if (1 <= size) {
                    if (!get(0).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(0).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar1"
                        )
                    }
                }
                if (2 <= size) {
                    if (!get(1).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(1).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar2"
                        )
                    }
                }
                if (3 <= size) {
                    if (!get(2).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(2).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar3"
                        )
                    }
                }
                if (4 <= size) {
                    if (!get(3).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(3).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar4"
                        )
                    }
                }
                if (5 <= size) {
                    if (!get(4).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(4).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar5"
                        )
                    }
                }
                if (6 <= size) {
                    if (!get(5).headImg.isNullOrBlank()) {
                        dynamicEntity.setDynamicImage(
                            StringUtil.getImageUrl(
                                get(5).headImg,
                                "_200x200_100_100",
                                false
                            ), "avatar6"
                        )
                    }
                }
            }
        }
        // Wraps the same video together with the filled entity, so the avatars render.
        val drawable1 = SVGADrawable(videoItem, dynamicEntity)
        imageView.setImageDrawable(drawable1)
        // Starts only after the drawable with avatars is installed, so the first frame already
        // shows them.
        imageView.startAnimation()
    }

    /**
     * No animation is shown on this path. The PK state is reset and the panels are closed as after
     * a finished animation, then the result dialog opens.
     */
    override fun onError() {
        view.resetData()
        RoomDataObserver.instance.roomContainerListener?.showPKView(false)
        RoomDataObserver.instance.roomContainerListener?.showPKMin(false)
        RoomPKResultDialog().show(
            RoomDataCenter.instance.controller.fragmentManager, "pkresult",
            RoomDataCenter.instance.controller.mContext?.get()
        )
    }
}
