/*
 * Shows a country image with an optional name label from the view_country layout. setData treats a
 * blank image URL as no country and hides both the inner body and this view. Otherwise it shows
 * both, loads the image through Loader, and fills and colors the label only when a name is given.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseLinearLayout
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

class CountryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): BaseLinearLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_country, this)
    }

    /**
     * Returns false when the body view is not found.
     */
    fun isBodyVisible(): Boolean {
        return findViewById<ConstraintLayout>(R.id.body)?.isVisible() ?: false
    }

    fun setData(imgUrl: String?, name: String?, textColor: Int = Color.parseColor("#864669")) {
        if (imgUrl.isNullOrBlank()) {
            findViewById<ConstraintLayout>(R.id.body)?.gone()
            gone()
        } else {
            val bp = findViewById<ConstraintLayout>(R.id.body)
            bp?.visible()
            visible()
            imgUrl.let {
                Loader.load(
                    StringUtil.getImageUrl(it, ""),
                    findViewById<ShapeableImageView>(R.id.countryIv))
            }
            // A blank name leaves the label as it was, including any earlier text and visibility.
            if (!name.isNullOrBlank()) {
                val textView = findViewById<TextView>(R.id.countryTv)
                textView?.visibility = View.VISIBLE
                textView?.text = name
                textView?.setTextColor(textColor)
            }
        }
    }

    /**
     * The background goes on the inner body, not on this layout.
     */
    fun setBg(resId: Int) {
        findViewById<ConstraintLayout>(R.id.body)?.setBackgroundResource(resId)
    }
}
