/*
 * Renders a user ID string with a background and icon picked by style. When level is positive it
 * uses an animated highlight text view, and otherwise a plain text view. set first hides all three
 * children and then shows only the text view and icon for the chosen branch, so a repeated call
 * does not leave the other text view showing. The highlight's colors come from SVipResProvider by
 * level.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ColorUtils
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.flyjingfish.ExcludeFontPaddingTextView
import com.flyjingfish.highlightviewlib.HighlightTextView

class IdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        inflate(context, R.layout.view_id, this)
    }

    /**
     * A textSize of zero or less keeps the size the view already has; the plain-ID branch passes
     * 0f, so the textSize argument only affects the highlighted view.
     */
    private fun setTextStyle(view: AppCompatTextView, value: String?, textSize: Float, bold: Boolean) {
        view.text = value ?: ""
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        }
        view.typeface = Typeface.defaultFromStyle(if (bold) Typeface.BOLD else Typeface.NORMAL)
    }

    fun set(
        id: String, value: Int?, level: Int, style: Int,
        textSize: Float = 15f,
        textColor: Int = Color.parseColor("#ABAEB3"),
        bold: Boolean = false
    ) {
        findViewById<HighlightTextView>(R.id.hUserIdTV)?.gone()
        findViewById<AppCompatImageView>(R.id.idViewIv)?.gone()
        findViewById<ExcludeFontPaddingTextView>(R.id.identityTv)?.gone()
        // Kotlin's uppercase() is locale-independent, so the ID reads the same under any device
        // language.
        val idStr = id.uppercase()
        val bg: Int
        val icon: Int
        val vipcolor = SVipResProvider.getUserIdColorInfo(level)
        // Styles 1 to 4 each pick a matching background and icon; any other value, including 0 or
        // a negative one, falls back to the 0 resources.
        when (style) {
            1 -> {
                bg = R.mipmap.id_bg_1
                icon = R.mipmap.id_icon_1
            }

            2 -> {
                bg = R.mipmap.id_bg_2
                icon = R.mipmap.id_icon_2
            }

            3 -> {
                bg = R.mipmap.id_bg_3
                icon = R.mipmap.id_icon_3
            }

            4 -> {
                bg = R.mipmap.id_bg_4
                icon = R.mipmap.id_icon_4
            }

            else -> {
                bg = R.mipmap.id_bg_0
                icon = R.mipmap.id_icon_0
            }
        }
        if (level > 0) {
            findViewById<HighlightTextView>(R.id.hUserIdTV)?.apply {
                setTextStyle(this, idStr, textSize, bold)
                setBackgroundResource(bg)
                setTextColors(vipcolor?.colorList ?: ArrayList<String>())
                // The flowing-light color is held as a decimal string; a missing value uses the
                // fallback string, and toInt throws on a non-numeric one.
                highlightAnimHolder.highlightColor = ColorUtils.parseColorHex((vipcolor?.flowingLightColor ?: "16777215").toInt())
                // highlight sweep runs the other way for Arabic layouts
                highlightAnimHolder.startDirection = if (AppUtil.isAr()) 2 else 1
                // Reassigning layoutParams after setting the 5dp start margin makes the view
                // request a new layout.
                val lParams = layoutParams as ConstraintLayout.LayoutParams
                lParams.marginStart = ScreenUtil.dip2px(5f)
                layoutParams = lParams
                visible()
            }
            findViewById<AppCompatImageView>(R.id.idViewIv)?.apply {
                setImageResource(icon)
                visible()
            }
        } else {
            findViewById<ExcludeFontPaddingTextView>(R.id.identityTv)?.apply {
                setTextStyle(this, idStr, 0f, bold)
                setBackgroundResource(bg)
                visible()
            }
            findViewById<AppCompatImageView>(R.id.idViewIv)?.apply {
                setImageResource(icon)
                visible()
            }
        }
    }
}
