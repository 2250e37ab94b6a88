/*
 * Slider for the captcha: reset re-enables and shows it and puts progress back to zero, and
 * onSuccess disables it so it stays locked until the next reset.
 */
package com.bribemex.kisslive.ui.view.captcha

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatSeekBar
import com.bribemex.kisslive.R

class CaptchaStateSeekBar : AppCompatSeekBar {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        androidx.appcompat.R.attr.seekBarStyle
    )

    fun reset() {
        this.isEnabled = true
        this.visibility = View.VISIBLE
        // The animated setProgress overload exists only from API 24, so older devices jump
        // straight to zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setProgress(0, true)
        } else {
            progress = 0
        }
    }

    fun onSuccess() {
        this.isEnabled = false
    }
}
