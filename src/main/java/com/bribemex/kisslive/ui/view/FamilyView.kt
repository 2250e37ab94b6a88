/*
 * Shows a family badge: the name on a level-specific background next to an icon that is either a
 * remote image or a level-specific mipmap. setFamilyLevel validates and clamps the level, and it
 * hides the view when the level or the name is unusable. It resolves resources by name with
 * getIdentifier, and getIvWidth then resizes the icon's existing layout params for that level.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.visible

 class FamilyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        inflate(context, R.layout.view_family, this)
    }

    /** 根据等级设置家族图标宽度 */
    private fun getIvWidth(ivLayoutParams: ViewGroup.LayoutParams?, iconType: Int): ViewGroup.LayoutParams? {

        var width = 22
        var height = 22

        if (ivLayoutParams != null) {
            when (iconType) {
                1 -> {
                    width = 16
                    height = 18
                }
                2 -> {
                    width = 16
                    height = 18
                }
                3 -> {
                    width = 20
                    height = 19
                }
                4 -> {
                    width = 21
                    height = 18
                }
                5 -> {
                    width = 22
                    height = 20
                }
                6 -> {
                    width = 22
                    height = 20
                }
            }
        }
        ivLayoutParams?.width = getDpInt(width)
        ivLayoutParams?.height = getDpInt(height)
        return ivLayoutParams
    }

    fun setFamilyLevel(imgUrl: String, level: String?, name: String?) {
        if (level == null) {
            gone()
            return
        }
        // Non-numeric text becomes 0 and hides the view. Numbers above 10 are clamped, so "15"
        // uses the level 10 resources.
        val intLevel = level.toIntOrNull() ?: 0
        var iconType = intLevel
        if (iconType > 10) {
            iconType = 10
        }
        if (iconType < 1 || name.isNullOrBlank()) {
            gone()
            return
        }
        visible()

        findViewById<AppCompatTextView>(R.id.familyBg)?.let {
            it.text = name
            it.setBackgroundResource(getFamilyBgResource(iconType))
        }

        // A non-blank URL takes precedence over the level's bundled icon.
        findViewById<AppCompatImageView>(R.id.familyIv)?.let { iv ->
            if (imgUrl.isNotBlank()) {
                iv.loadUrl(
                    StringUtil.getImageUrl(
                        imgUrl,
                        "_100x100_0_100"
                    )
                )
            } else {
                iv.setImageResource(getFamilyIvResource(iconType))
            }
            getIvWidth(iv.layoutParams, iconType)
        }
    }

    /**
     * The resource is looked up by name at runtime, so level 3 resolves bg_family_small_3.
     * getIdentifier returns 0 when no such resource exists, and setBackgroundResource(0) removes
     * the background.
     */
    private fun getFamilyBgResource(level: Int): Int {
        return resources.getIdentifier("bg_family_small_$level", "mipmap", context.packageName)
    }

    private fun getFamilyIvResource(level: Int): Int {
        return resources.getIdentifier("ic_family_small_$level", "mipmap", context.packageName)
    }
}
