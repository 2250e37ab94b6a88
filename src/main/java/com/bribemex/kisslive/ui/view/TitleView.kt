package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R

/**
 * Title bar of the plain screens: a back button at the start, the title in the middle and an
 * optional action (text or icon) at the end.
 */
class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val backView = AppCompatImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.mipmap.ic_back)
        contentDescription = "back"
    }
    private val titleView = AppCompatTextView(context).apply {
        setTextColor(Color.BLACK)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        maxLines = 1
    }
    private val rightTextView = AppCompatTextView(context).apply {
        setTextColor(Color.DKGRAY)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    private val extraView = AppCompatImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER
        visibility = View.GONE
    }

    init {
        val size = (48 * density).toInt()
        addView(backView, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(rightTextView, LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.END or Gravity.CENTER_VERTICAL).apply {
            marginEnd = (16 * density).toInt()
        })
        addView(extraView, LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))
        if (minimumHeight == 0) minimumHeight = size
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setLeftIcon(resId: Int) {
        backView.setImageResource(resId)
    }

    fun setOnBackClick(action: () -> Unit) {
        backView.setOnClickListener { action() }
    }

    fun setRightAction(text: String?, action: () -> Unit) {
        rightTextView.text = text
        rightTextView.visibility = View.VISIBLE
        rightTextView.setOnClickListener { action() }
    }

    /** An icon action at the end; returns this bar for further settings. */
    fun setExtra(resId: Int, action: () -> Unit): TitleView {
        extraView.setImageResource(resId)
        extraView.visibility = View.VISIBLE
        extraView.setOnClickListener { action() }
        return this
    }

    fun hideBack(): TitleView {
        backView.visibility = View.GONE
        return this
    }
}
