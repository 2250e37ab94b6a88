/*
 * When the like animation finishes, shows the selected like drawable and rebinds the like layout's
 * click so later taps go to the presenter.
 */
package com.bribemex.kisslive.ui.activity

import android.widget.LinearLayout
import com.bribemex.kisslive.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView

class GoodSuccessCallback(private val view:SVGAImageView,private val activity:DynamicActivity):SVGACallback{
    override fun onFinished() {
        view.isSelected = true
        view.setImageResource(R.drawable.selector_dynamic_good)
        // The listener sends the inverse of the current selection, so while isSelected is true it
        // asks doGood for false.
        activity.findViewById<LinearLayout>(R.id.good_layout)?.setOnClickListener {
            activity.presenter?.doGood(!view.isSelected)
        }
    }

    override fun onPause() {    }

    override fun onRepeat() {    }

    override fun onStep(frame: Int, percentage: Double) {   }

}
