package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Badge on a user row while the user is in a room: red for an open room, grey for a private one.
 */
class ListLiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val shape = GradientDrawable().apply {
        cornerRadius = 8 * resources.displayMetrics.density
    }

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        text = "LIVE"
        background = shape
    }

    fun show(isPrivate: Boolean) {
        shape.setColor(if (isPrivate) Color.GRAY else Color.RED)
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
