package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Base of the app's compound views: a subclass builds its content in initView, which runs once
 * when the view is created, from a layout or from code, and may read its XML attributes from
 * attrs and defStyleAttr there.
 */
abstract class BaseConstraintLayout @JvmOverloads constructor(
    context: Context,
    protected val attrs: AttributeSet? = null,
    protected val defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    abstract fun initView()

    /** Frees what the view holds when its screen lets it go; views that hold nothing keep this. */
    open fun release() {}
}
