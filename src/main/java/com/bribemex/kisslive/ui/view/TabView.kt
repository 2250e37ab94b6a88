package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.util.with

/**
 * One tab of the main screen's bottom bar: the tab's icon (the selected icon while selected) and
 * a red unread badge.
 */
class TabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val iconView = AppCompatImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    private val badgeView = AppCompatTextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        gravity = Gravity.CENTER
        minWidth = (16 * density).toInt()
        background = GradientDrawable().apply {
            setColor(Color.RED)
            cornerRadius = 8 * density
        }
        visibility = View.GONE
    }
    private var image: String? = null
    private var selectImage: String? = null
    private var selected = false

    /** True while the unread badge shows. */
    var isShowingTip = false
        private set

    init {
        val size = (32 * density).toInt()
        addView(iconView, LayoutParams(size, size, Gravity.CENTER))
        addView(badgeView, LayoutParams(LayoutParams.WRAP_CONTENT, (16 * density).toInt(), Gravity.CENTER).apply {
            leftMargin = size / 2
            bottomMargin = size / 2
        })
    }

    /** Icons (image paths on the server) for the normal and the selected state. */
    fun setImage(image: String?, selectImage: String?) {
        this.image = image
        this.selectImage = selectImage
        showIcon()
    }

    fun setSelectState(selected: Boolean) {
        this.selected = selected
    }

    fun onSelected() {
        selected = true
        showIcon()
    }

    fun onDeselected() {
        selected = false
        showIcon()
    }

    /** Shows the count on the badge; 0 or less hides it, above 99 shows "99+". */
    fun showUnread(count: Int) {
        isShowingTip = count > 0
        badgeView.text = if (count > 99) "99+" else count.toString()
        badgeView.visibility = if (isShowingTip) View.VISIBLE else View.GONE
    }

    private fun showIcon() {
        with(iconView, if (selected) selectImage else image)
    }
}
