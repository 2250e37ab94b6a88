package com.bribemex.kisslive.ui.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws text on a rounded background with padding, which getSize reserves in both width and line
 * height.
 */
class RoundedBackgroundSpan(private val backgroundColor: Int, private val textColor: Int, private val cornerRadius: Float, private val paddingHorizontal: Float,
                            private val paddingVertical: Float) : ReplacementSpan() {

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {

        val textWidth = paint.measureText(text, start, end)
        // The background reaches paddingVertical past the line's top and bottom. getSize widens
        // the font metrics by the same amount so the neighbouring lines leave room for it.
        val rect = RectF(x, top - paddingVertical, x + textWidth + 2 * paddingHorizontal, bottom + paddingVertical)


        // 绘制背景
        paint.color = backgroundColor
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

        // 绘制文字
        paint.color = textColor
        canvas.drawText(text, start, end, x + paddingHorizontal, y.toFloat(), paint)

    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val textWidth = paint.measureText(text, start, end)

        if (null != fm) {
            // Padding is truncated by toInt here but used as a float in draw. With 4.5f padding, 4
            // px is reserved while 4.5 px is drawn.
            fm.ascent -= paddingVertical.toInt()
            fm.descent += paddingVertical.toInt()
            fm.top -= paddingVertical.toInt()
            fm.bottom += paddingVertical.toInt()
        }

        // Text width plus padding on both sides. For example, 40 px of text with 6 px padding
        // reports 52.
        return (textWidth + 2 * paddingHorizontal).toInt()
    }
}
