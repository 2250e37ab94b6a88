/*
 * Shows an SVIP seat badge. initView inflates view_s_vip. setVipLevel asks
 * SVipResProvider.getSeatImg for the level's image URL; when one exists it loads it into
 * sVipViewIV without a placeholder and makes the view visible, otherwise it hides the whole view.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.visible

class SVipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * imgSize is passed unchanged to loadUrlWithNoPlaceHolder along with the URL.
     */
    fun setVipLevel(svipLevel: Int? , imgSize : String = "_100x100_0_100"  ) {
        SVipResProvider.getSeatImg(svipLevel).also { url ->
            if (!url.isNullOrBlank()){
                findViewById<AppCompatImageView>(R.id.sVipViewIV)?.also { iv ->
                    iv.loadUrlWithNoPlaceHolder(url, imgSize    )
                }
                visible(this)
            }else{
                // A null or blank URL hides the view with gone, so it takes no layout space.
                gone(this)
            }
        }
    }

    override fun initView() {
        View.inflate(context, R.layout.view_s_vip, this)
    }

}
