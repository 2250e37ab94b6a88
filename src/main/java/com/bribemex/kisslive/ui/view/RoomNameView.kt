/*
 * Shows a room name either in a plain MarqueeText or in an animated HighlightTextView. initView
 * inflates the layout and, when nameWrapContent is set, makes the root and both text views wrap
 * content. setName hides both views and then shows one: the highlight view, coloured from
 * SVipResProvider, when styleId is positive, or the marquee with textColor otherwise. getText
 * reads back whichever of the two is currently visible.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.MarqueeText
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ColorUtils
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isVisible
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.flyjingfish.highlightviewlib.HighlightTextView

class RoomNameView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The marquee is checked before the highlight view, and "" comes back when neither is visible.
     * The returned text is the parseNick result, not necessarily the raw name given to setName.
     */
    fun getText(): String {
        if (findViewById<MarqueeText?>(R.id.roomNameNormalTv)?.isVisible() == true) {
            return findViewById<MarqueeText?>(R.id.roomNameNormalTv)?.text.toString()
        }
        if (findViewById<HighlightTextView?>(R.id.hRoomNameTV)?.isVisible() == true) {
            return findViewById<HighlightTextView?>(R.id.hRoomNameTV)?.text.toString()
        }
        return ""
    }

    override fun initView() {
        inflate(context, R.layout.view_room_name, this)
        // Same NameView attribute as RoomIdView: nameWrapContent makes the root and both text views
        // wrap their content.
        val a = context.obtainStyledAttributes(attrs, R.styleable.NameView, defStyleAttr, 0)
        val autoWidthHeight = a.getBoolean(R.styleable.NameView_nameWrapContent, false)
        if (autoWidthHeight) {
            findViewById<ConstraintLayout>(R.id.nameRoot)?.run {
                layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            findViewById<MarqueeText>(R.id.roomNameNormalTv)?.run {
                layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            findViewById<HighlightTextView>(R.id.hRoomNameTV)?.run {
                layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // Released after the single read; the array is not used afterwards.
        a.recycle()
    }

    /**
     * Used by both setName branches to apply the parsed name, a dip text size, a bold or normal
     * default typeface, and centred or start gravity.
     */
    private fun setTextStyle(
        tv: AppCompatTextView, content: String?, textSize: Float, bold: Boolean, center: Boolean
    ) {
        tv.text = content?.parseNick()
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        val textStyle = if (bold) Typeface.BOLD else Typeface.NORMAL
        tv.setTypeface(Typeface.defaultFromStyle(textStyle))
        tv.gravity = if (center) Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        else Gravity.START
    }

    /**
     * Unlike RoomIdView there is no blank check, so a null or empty name still makes one view
     * visible. The defaults here are 18 dip and not bold.
     */
    fun setName(
        name: String?,
        styleId: Int,
        textColor: Int,
        textSize: Float = 18F,
        bold: Boolean = false,
        center: Boolean = false
    ) {
        findViewById<MarqueeText?>(R.id.roomNameNormalTv)?.gone()
        findViewById<HighlightTextView?>(R.id.hRoomNameTV)?.gone()
        if (styleId > 0) {
            val colorInfo = SVipResProvider.getRoomNameColorInfo(styleId)
            findViewById<HighlightTextView?>(R.id.hRoomNameTV)?.run {
                setTextStyle(this, name, textSize, bold, center)
                // Missing colour info falls back to an empty colour list and the fixed "16777215"
                // string run through ColorUtils.parseColorHex.
                setTextColors(colorInfo?.colorList ?: arrayListOf())
                highlightAnimHolder.setHighlightColor(
                    ColorUtils.parseColorHex((colorInfo?.flowingLightColor ?: "16777215").toInt())
                )
                // Start direction is 2 when AppUtil.isAr() returns true, 1 otherwise.
                highlightAnimHolder.setStartDirection(if (AppUtil.isAr()) 2 else 1)
                visible()
            }
        } else {
            findViewById<MarqueeText?>(R.id.roomNameNormalTv)?.run {
                setTextStyle(this, name, textSize, bold, center)
                // textColor is applied only in this branch; the highlight branch takes its colours
                // from colorInfo instead.
                setTextColor(textColor)
                visible()
            }
        }
    }
}
