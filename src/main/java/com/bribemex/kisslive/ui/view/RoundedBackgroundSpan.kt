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
        // The background fills the line from top to bottom. getSize widens the font metrics by
        // paddingVertical, so the line bounds already include the vertical padding.
        val rect = RectF(x, top.toFloat(), x + textWidth + 2 * paddingHorizontal, bottom.toFloat())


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
            // Padding is truncated by toInt here, so 4.5f reserves 4 px; draw fills the line
            // bounds this reserves.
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
