/*
 * Icon-and-label control whose image and text come only from the controlImage and controlText XML
 * attributes. They are read once, when initView inflates the layout, and no method changes them
 * afterwards.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout

class ControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    private var defaultRes = 0;

    override fun initView() {
        View.inflate(this.context, R.layout.view_control, this)
        // Runs after inflation so that the findViewById calls in initAttrs find the image and text
        // views.
        initAttrs(attrs)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val typedArray =
            this.context.obtainStyledAttributes(attrs, R.styleable.ControlView)
        // A missing image uses 0, which clears the ImageView.
        val hint = typedArray.getString(R.styleable.ControlView_controlText)
        val res = typedArray.getResourceId(R.styleable.ControlView_controlImage, defaultRes)
        findViewById<ImageView>(R.id.iv_control_image)?.setImageResource(res)
        // A missing controlText attribute gives null, which leaves the label empty.
        findViewById<TextView>(R.id.tv_control_text)?.text = hint
        typedArray.recycle() // 回收数组
    }
}
