/*
 * Shows a single nobility icon for a positive identity level and hides itself for a null or zero
 * level.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class IdIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * A negative level changes nothing, so the view keeps its previous image and visibility.
     */
    fun set(identityIdLevel: Int?) {
        if (identityIdLevel == 0 || identityIdLevel == null) {
            gone()
        } else if (identityIdLevel>0) {
            setImageResource(R.mipmap.ic_id_nobility)
            visible()
        }
    }
}
