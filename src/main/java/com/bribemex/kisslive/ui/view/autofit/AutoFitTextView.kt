package com.bribemex.kisslive.ui.view.autofit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/**
 * Text view whose text shrinks (down to 8 sp) to fit its width on one line.
 */
class AutoFitTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        maxLines = 1
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this, 8, maxOf(9, (textSize / resources.displayMetrics.scaledDensity).toInt()), 1,
            android.util.TypedValue.COMPLEX_UNIT_SP
        )
    }
}
