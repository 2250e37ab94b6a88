/*
 * Works like CountryView but inflates view_country_2 and sets no text color. setData hides only
 * this outer view for a blank image URL. Otherwise it shows the view and its body, loads the image
 * and sets the label when a name is given.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseLinearLayout
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.isVisible
import com.google.android.material.imageview.ShapeableImageView

class CountryView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_country_2, this)
    }

    fun isBodyVisible(): Boolean {
        return findViewById<ConstraintLayout>(R.id.body)?.isVisible() ?: false
    }

    fun setData(imgUrl: String?, name: String?) {
        if (imgUrl.isNullOrBlank()) {
            // Only the outer view is hidden here; the body, which isBodyVisible reads, keeps its
            // current visibility.
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
            val bp = findViewById<ConstraintLayout>(R.id.body)
            bp?.visibility = View.VISIBLE
            imgUrl.let {
                Loader.load(
                    StringUtil.getImageUrl(it, ""),
                    findViewById<ShapeableImageView>(R.id.countryIv)
                )
            }
            // A blank name leaves any earlier label text in place.
            if (!name.isNullOrBlank()) {
                val textView = findViewById<TextView>(R.id.countryTv)
                textView?.visibility = View.VISIBLE
                textView?.text = name
            }
        }
    }

    /**
     * The background goes on the inner body.
     */
    fun setBg(resId: Int) {
        findViewById<ConstraintLayout>(R.id.body)?.setBackgroundResource(resId)
    }
}
