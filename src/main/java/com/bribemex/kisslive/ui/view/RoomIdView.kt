/*
 * Shows a room identity id as "ID:" plus the uppercased id, in one of three child views chosen on
 * each call. initView inflates the layout and, when nameWrapContent is set, switches the root and
 * all three id views to wrap content. setName first hides all three views. It then shows the
 * highlight view, coloured from SVipResProvider, when styleId is positive. Otherwise it shows the
 * plain text view for ids longer than five characters, or SuperIdView for shorter ones, and a
 * blank id leaves every view hidden.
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
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ColorUtils
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.flyjingfish.highlightviewlib.HighlightTextView
import com.bribemex.kisslive.util.gone

class RoomIdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_room_id, this)
        // Reads nameWrapContent from the NameView styleable; it defaults to false, keeping the
        // layout's own sizes.
        val a = context.obtainStyledAttributes(attrs, R.styleable.NameView, defStyleAttr, 0)
        val autoWidthHeight = a.getBoolean(R.styleable.NameView_nameWrapContent, false)
        // Each lookup uses ?.run, so a view id absent from the inflated layout is skipped instead
        // of throwing.
        if (autoWidthHeight) {
            findViewById<ConstraintLayout>(R.id.nameRoot)?.run {
                layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            findViewById<AppCompatTextView>(R.id.normalRoomIdTv)?.run {
                layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            findViewById<SuperIdView>(R.id.superRoomIdTv)?.run {
                layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            findViewById<HighlightTextView>(R.id.hRoomIdTV)?.run {
                layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // The TypedArray is returned once the single boolean has been read; it is not touched
        // after this.
        a.recycle()
    }

    /**
     * Shared by the highlight and plain branches of setName: sets the parseNick result, a dip text
     * size, a bold or normal default typeface, and either centre-both-ways or start gravity.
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

    fun setName(
        roomIdentityId: String,
        styleId: Int,
        textColor: Int,
        textSize: Float = 12F,
        bold: Boolean = true,
        center: Boolean = false
    ) {
        // Hiding all three first means that after the call at most one id view is visible,
        // whatever the previous call showed.
        findViewById<AppCompatTextView?>(R.id.normalRoomIdTv)?.gone()
        findViewById<SuperIdView>(R.id.superRoomIdTv)?.gone()
        findViewById<HighlightTextView>(R.id.hRoomIdTV)?.gone()
        // Routing example: styleId 3 always goes to the highlight view; with styleId 0, "abc1234"
        // (7 chars) goes to the plain view as "ID:ABC1234", while "ab12" (4 chars) goes to
        // SuperIdView as "ID:AB12".
        if (roomIdentityId.uppercase().isNotBlank()) {
            if (styleId > 0) {
                val colorInfo = SVipResProvider.getRoomIdColorInfo(styleId)
                findViewById<HighlightTextView>(R.id.hRoomIdTV)?.run {
                    setTextStyle(this, "ID:${roomIdentityId.uppercase()}", textSize, bold, center)
                    // Without colour info, the view gets an empty colour list, and the fixed
                    // string "16777215" is parsed to Int and passed through
                    // ColorUtils.parseColorHex.
                    setTextColors(colorInfo?.colorList ?: arrayListOf())
                    highlightAnimHolder.setHighlightColor(
                        ColorUtils.parseColorHex((colorInfo?.flowingLightColor ?: "16777215").toInt())
                    )
                    // Start direction 2 is used when AppUtil.isAr() returns true, 1 otherwise.
                    highlightAnimHolder.setStartDirection(if (AppUtil.isAr()) 2 else 1)
                    visible()
                }
            } else if (roomIdentityId.uppercase().length > 5) {
                findViewById<AppCompatTextView?>(R.id.normalRoomIdTv)?.run {
                    setTextStyle(this, "ID:${roomIdentityId.uppercase()}", textSize, bold, center)
                    setTextColor(textColor)
                    visible()
                }
            } else {
                findViewById<SuperIdView?>(R.id.superRoomIdTv)?.run {
                    // This branch passes only the text through identityId, so textSize, bold,
                    // center and textColor have no effect here.
                    identityId = ("ID:${roomIdentityId.uppercase()}")
                    visible()
                }
            }
        }
    }
}
