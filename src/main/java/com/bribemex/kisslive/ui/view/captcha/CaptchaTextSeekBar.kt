/*
 * Seek bar that paints a fixed hint text, centred both ways, on top of its normal drawing, using
 * one anti-aliased paint built once in the constructor.
 */
package com.bribemex.kisslive.ui.view.captcha

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.ViewUtil

/**
 * 验证文本图层
 */
class CaptchaTextSeekBar : AppCompatSeekBar {
    lateinit var paint: Paint

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        androidx.appcompat.R.attr.seekBarStyle
    ) {
        paint = Paint()
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = ViewUtil.convertDIP2PXFloat(context, 14.0f)
        paint.isAntiAlias = true
        paint.color = -0x1
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing after super keeps the text above the track and thumb.
        super.onDraw(canvas)
        val fontMetrics = paint.fontMetrics
        val top = fontMetrics.top
        val bottom = fontMetrics.bottom
        val centerXX = (this.height / 2).toFloat()
        // Subtracting the mean of top and bottom from half the height centres the glyphs
        // vertically; height 40, top -15, bottom 4 gives baseline 20 + 7.5 - 2 = 25.5.
        val baseLineX = centerXX - top / 2 - bottom / 2

        canvas.drawText("向右滑动滑块完成拼图", (this.width / 2).toFloat(), baseLineX, paint)
    }
}
