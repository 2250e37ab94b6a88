/*
 * Shows a family card with a level-specific background, icon, name plate and level badge, plus a
 * count text. setFamilyLevel validates and clamps the level the same way FamilyView does. It
 * resolves every image by name for that level and uses a remote icon image when a URL is given.
 * The view is made visible only after all parts are filled.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.visible

class FamilyWidget@JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the icon's scale type from the layout, captured on the first call so later calls can
     * undo the level 2 CENTER override.
     */
    private var familyIvScaleType: ImageView.ScaleType? = null

    override fun initView() {
        inflate(context, R.layout.widget_family, this)
    }

    fun setFamilyLevel(url:String, level:String ?, familyName:String?, count:String?){
        if (level == null) {
            gone()
            return
        }
        val intLevel = level.toIntOrNull() ?: 0
        // Example: "7" stays 7, "25" becomes 10, and "0" or non-numeric text falls through to the
        // hide check below.
        val iconType = if (intLevel > 10) 10 else intLevel
        if (iconType < 1 || familyName.isNullOrBlank()) {
            gone()
            return
        }
        findViewById<AppCompatImageView>(R.id.familyBg)?.let {
            it.setBackgroundResource(getFamilyBgResource(iconType))
        }
        findViewById<AppCompatImageView>(R.id.familyIv)?.let {
            // The first call stores the current scale type, and later calls reset the icon to it
            // before any override.
            it.scaleType = familyIvScaleType ?: it.scaleType.also { type -> familyIvScaleType = type }
        }
        if (url.isNotBlank()){
            findViewById<AppCompatImageView>(R.id.familyIv).loadUrl(StringUtil.getImageUrl(
                url,
                "_300x300_0_100"
            ))
            // Only level 2 with a remote image switches to CENTER scaling. Other levels keep the
            // layout's original scale type.
            if (iconType == 2) {
                findViewById<AppCompatImageView>(R.id.familyIv)?.scaleType = ImageView.ScaleType.CENTER
            }
        }else{
            findViewById<AppCompatImageView>(R.id.familyIv)?.setImageResource(getFamilyIvResource(iconType))
        }

        findViewById<AppCompatTextView>(R.id.familyName)?.let {
            it.text = familyName
            it.setBackgroundResource(getFamilyNameResource(iconType))
        }

        findViewById<AppCompatImageView>(R.id.familyLevel)?.setImageResource(getFamilyLevelNameResource(iconType))

        findViewById<AppCompatTextView>(R.id.familyNum)?.let {
            // A null count clears the text rather than keeping an earlier value.
            it.text = count ?: ""
        }
        visible()
    }

     /**
      * Resource names are built from the level, so level 3 resolves bg_family_view_3.
      * getIdentifier returns 0 when no such mipmap exists.
      */
     private fun getFamilyBgResource(level: Int): Int {
         return resources.getIdentifier("bg_family_view_$level", "mipmap", context.packageName)
     }

     private fun getFamilyIvResource(level: Int): Int {
         return resources.getIdentifier("ic_family_$level", "mipmap", context.packageName)
     }

     private fun getFamilyLevelNameResource(level: Int): Int {
         return resources.getIdentifier("ic_family_level_$level", "mipmap", context.packageName)
     }

     private fun getFamilyNameResource(level: Int): Int {
         return resources.getIdentifier("bg_family_name_$level", "mipmap", context.packageName)
     }
}
