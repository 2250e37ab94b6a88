package com.bribemex.kisslive.ui.view.pk

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import java.math.BigInteger

/**
 * The PK score bar: team A's share from the start, team B's from the end, split by their scores
 * (half each while both are 0), each side's score written at its end. Each side keeps at least the
 * minimum share. After each draw the listener gets the x of the split, where the indicator light sits.
 */
class PKProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var leftNum: BigInteger = BigInteger.ZERO
        set(value) {
            field = value
            invalidate()
        }

    var rightNum: BigInteger = BigInteger.ZERO
        set(value) {
            field = value
            invalidate()
        }

    private var minRatio = 0f
    private var onIndicatorDrawn: ((Float) -> Unit)? = null
    private val leftPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF4D6D") }
    private val rightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4D8BFF") }
    private val rect = RectF()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /** The smallest share (0..0.5) either side is drawn with. */
    fun setMinWithRatio(ratio: Float) {
        minRatio = ratio.coerceIn(0f, 0.5f)
        invalidate()
    }

    fun setOnIndicatorDrawnListener(listener: (Float) -> Unit) {
        onIndicatorDrawn = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val total = leftNum.add(rightNum)
        var ratio = if (total.signum() <= 0) 0.5f else leftNum.toBigDecimal().divide(total.toBigDecimal(), 4, java.math.RoundingMode.HALF_UP).toFloat()
        ratio = ratio.coerceIn(minRatio, 1f - minRatio)
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val split = if (rtl) width * (1f - ratio) else width * ratio
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, if (rtl) leftPaint else rightPaint)
        canvas.save()
        canvas.clipRect(0f, 0f, split, height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, if (rtl) rightPaint else leftPaint)
        canvas.restore()
        textPaint.textSize = height * 0.7f
        val baseline = (height - textPaint.ascent() - textPaint.descent()) / 2f
        val start = (if (rtl) rightNum else leftNum).toString()
        val end = (if (rtl) leftNum else rightNum).toString()
        canvas.drawText(start, radius, baseline, textPaint)
        canvas.drawText(end, width - radius - textPaint.measureText(end), baseline, textPaint)
        onIndicatorDrawn?.invoke(split)
    }
}
