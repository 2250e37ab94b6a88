/*
 * Shows a large nobility badge for a level. initView inflates the layout, and set maps the level
 * onto one of five tiers, writing that tier's title string and large badge image. For levels below
 * 1, set skips the text and image and calls gone() on the root instead, so the previous tier's
 * text and image stay in the layout.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class NobilityLargeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_nobility_large, this)
    }

    /**
     * Every level from 5 upward shares the top tier, so set(5) and set(12) give the same text and
     * image. Levels 1 to 4 each have their own tier, and 0 or negative values fall through to the
     * final else.
     */
    fun set(level: Int) {
        if (level >= 5) {
            findViewById<TextView>(R.id.nobilityTv)?.text =
                context?.getString(R.string.nobility_5)
            findViewById<ImageView>(R.id.nobilityIv)?.setImageResource(R.mipmap.ic_nobility_large_5)
            // Each tier branch calls visible() on the root again, since an earlier call with a
            // level below 1 may have called gone() on it.
            findViewById<ConstraintLayout>(R.id.root)?.visible()
        } else if (level == 4) {
            findViewById<TextView>(R.id.nobilityTv)?.text =
                context?.getString(R.string.nobility_4)
            findViewById<ImageView>(R.id.nobilityIv)?.setImageResource(R.mipmap.ic_nobility_large_4)
            findViewById<ConstraintLayout>(R.id.root)?.visible()
        } else if (level == 3) {
            findViewById<TextView>(R.id.nobilityTv)?.text =
                context?.getString(R.string.nobility_3)
            findViewById<ImageView>(R.id.nobilityIv)?.setImageResource(R.mipmap.ic_nobility_large_3)
            findViewById<ConstraintLayout>(R.id.root)?.visible()
        } else if (level == 2) {
            findViewById<TextView>(R.id.nobilityTv)?.text =
                context?.getString(R.string.nobility_2)
            findViewById<ImageView>(R.id.nobilityIv)?.setImageResource(R.mipmap.ic_nobility_large_2)
            findViewById<ConstraintLayout>(R.id.root)?.visible()
        } else if (level == 1) {
            findViewById<TextView>(R.id.nobilityTv)?.text =
                context?.getString(R.string.nobility_1)
            findViewById<ImageView>(R.id.nobilityIv)?.setImageResource(R.mipmap.ic_nobility_large_1)
            findViewById<ConstraintLayout>(R.id.root)?.visible()
        } else {
            findViewById<ConstraintLayout>(R.id.root)?.gone()
        }
    }
}
