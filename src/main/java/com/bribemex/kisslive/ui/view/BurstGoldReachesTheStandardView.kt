/*
 * Banner that shows a gold amount and a localized sentence naming a user, then plays an SVGA
 * animation loaded from assets. The layout is inflated at construction, and setData fills the
 * views and starts playback.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.parseNick
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView

class BurstGoldReachesTheStandardView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.view_burst_gold_reaches_the_standard, this)
    }

    fun setData(nickname: String, goldsGain: String) {
        // For example, goldsGain "500" gives "500 " followed by the gold string resource.
        findViewById<TextView>(R.id.burst_gold_reaches_the_standard_golds)?.text =
            "$goldsGain ${context.resources.getString(R.string.gold)}"
        findViewById<AppCompatTextView>(R.id.burst_gold_reaches_the_standard_text)?.apply {
            // Right-to-left only when AppUtil.isAr() is true; otherwise the text is laid out
            // left-to-right.
            textDirection =
                if (AppUtil.isAr()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            // Every literal "${name}" in the resource string is replaced, case-sensitively, with
            // the nickname returned by parseNick.
            text =
                context.resources.getString(R.string.burst_gold_reaches_the_standard_text)
                    .replace(
                        "\${name}",
                        parseNick(nickname),
                        false
                    )
        }
        findViewById<SVGAImageView>(R.id.burst_gold_reaches_the_standard_svga)?.let {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlay(
                it,
                "burst_gold_reaches_the_standard.svga"
            )
        }
    }
}
