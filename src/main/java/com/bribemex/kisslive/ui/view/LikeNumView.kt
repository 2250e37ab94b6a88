package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Count of the likes left on the friend cards, in a round badge.
 */
class LikeNumView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        val density = resources.displayMetrics.density
        setPadding((6 * density).toInt(), 0, (6 * density).toInt(), 0)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#FF5C8A"))
            cornerRadius = 10 * density
        }
    }

    fun setNum(num: Int) {
        text = num.toString()
    }
}
