/*
 * Displays a nobility badge. setNobility maps the level to an asset: level 1 gets a static bitmap,
 * levels 2 to 4 and levels 5 or above get either a static bitmap or an SVGA animation decoded from
 * assets, and levels below 1 hide the view. setSVGA and onDetachedFromWindow share one decode task
 * handle. It is cancelled before each new decode and when the view leaves the window.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet

import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class NobilityView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SVGAImageView(context, attrs, defStyleAttr) {

    /**
     * Starts as a nil object so cancel() can be called before any decode has run.
     */
    private var svgaFeatureTask: ISVGAFeatureTask = SVGAFeatureTaskNilObject()
    private fun setSVGA(svgaPath: String) {
        // A blank path returns early without cancelling the task already running.
        if (svgaPath.isBlank()) return
        // Cancelling first keeps at most one decode tracked here, so the latest requested
        // animation is the one meant to reach onComplete.
        svgaFeatureTask.cancel()
        svgaFeatureTask = SimpleSVGAManage.decodeFromAssets(svgaPath, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                videoItem.let {
                    this@NobilityView.setVideoItem(it)
                    startAnimation()
                }
            }

            override fun onError() {

            }
        })
    }

    override fun onDetachedFromWindow() {
        svgaFeatureTask.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * @param animate 为 true 时显示静态图片，不播放动画
     */
    @JvmOverloads
    fun setNobility(level: Int?, animate: Boolean = false) {
        // Null is treated as 0, which falls to the else branch and hides the view.
        when (level ?: 0) {
            1 -> {
                // Posted so width and height are read later on the main thread, not during this
                // call. Level 1 ignores animate.
                post { setImageBitmap(ImageUtil.decodeBitmapConsideringSize(resources, R.mipmap.ic_nobility_large_1, width, height)) }
                visible(this)
            }
            2 -> {
                if (animate) {
                    post { setImageBitmap(ImageUtil.decodeBitmapConsideringSize(resources, R.mipmap.ic_nobility_large_2, width, height)) }
                } else
                    setSVGA("nobility_2.svga")
                visible(this)
            }
            3 -> {
                if (animate) {
                    post { setImageBitmap(ImageUtil.decodeBitmapConsideringSize(resources, R.mipmap.ic_nobility_large_3, width, height)) }
                } else
                    setSVGA("nobility_3.svga")
                visible(this)
            }
            4 -> {
                if (animate) {
                    post { setImageBitmap(ImageUtil.decodeBitmapConsideringSize(resources, R.mipmap.ic_nobility_large_4, width, height)) }
                } else
                    setSVGA("nobility_4.svga")
                visible(this)
            }
            else -> {
                // Every level above 4 shares the level-5 assets, so level 8 plays nobility_5.svga.
                // A level of 0 or below hides the view.
                if ((level ?: 0) >= 5) {
                    if (animate) {
                        post { setImageBitmap(ImageUtil.decodeBitmapConsideringSize(resources, R.mipmap.ic_nobility_large_5, width, height)) }
                    } else
                        setSVGA("nobility_5.svga")
                    visible(this)
                } else
                    gone(this)
            }
        }
    }
}
