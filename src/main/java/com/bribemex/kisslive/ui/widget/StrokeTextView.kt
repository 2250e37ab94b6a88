/*
 * Text view that paints its text twice at the same origin, first an outline with strokePaint and
 * then a fill with fillPaint on top. Since onDraw never calls super, this drawText pair replaces
 * the text view's own text rendering, with the text left-aligned at the left compound padding and
 * centered vertically. init takes the outline color and width from the StrokeTextView styleable,
 * defaulting to black and 4. Both setTextColor overrides keep fillPaint in step with the view's
 * text color, and the stroke setters invalidate so the new outline shows on the next draw.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R

/**
 * 在文本周围绘制描边
 */
class StrokeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 填充文本
    }
    private val strokePaint =  Paint(Paint.ANTI_ALIAS_FLAG  // 抗锯齿
            ).apply {
        style =  Paint.Style.STROKE
        strokeJoin =  Paint.Join.ROUND
        strokeMiter = 10f
        isAntiAlias = true
        isDither = true
        isSubpixelText = true
    }

    init {
        //默认黑色 4px宽
        var textOutlineColor = Color.BLACK
        var textOutlineWidth = 4f
        if (attrs != null) {
            val typedArray: TypedArray =  context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView)
            // 第 0 项为描边颜色，第 1 项为描边宽度
            textOutlineColor = typedArray.getColor(0, Color.BLACK)
            textOutlineWidth =
                    typedArray.getDimension(1, 4f)
            typedArray.recycle()
        }

        // 填充文本
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = currentTextColor

        // strokePaint 用于描边
        strokePaint.color = textOutlineColor
        strokePaint.strokeWidth = textOutlineWidth
    }

    override fun onDraw(canvas: Canvas) {
        // 给自己  指定一点 内边距
        val di =  strokePaint.strokeWidth
        // 这里查看内边距是不是小于描边的宽度
        val needPadding =
                paddingLeft < di || paddingTop < di || paddingRight < di || paddingBottom < di
        // Setting padding here triggers another layout. Each side smaller than that becomes at least
        // strokeWidth + 1, so a 4f stroke gives 5px, and the check passes on later draws.
        if (needPadding) {
            val minPad = (di + 1).toInt()
            setPadding(
                    maxOf(paddingLeft, minPad), maxOf(paddingTop, minPad), maxOf(paddingRight, minPad),
                    maxOf(paddingBottom, minPad)
            )
        }

        // 文本内容
        val str = text?.toString() ?: return
        // 文本绘制的  x  y 绘制的轴心值
        val x =  compoundPaddingLeft.toFloat()
        // Size and typeface are set before y is computed because ascent and descent depend on
        // them.
        fillPaint.textSize = textSize
        fillPaint.typeface = typeface
        // Centers the glyph box: with height 100, ascent -30 and descent 8, the term is (8 - 30) /
        // 2 = -11, so the baseline is 50 + 11 = 61.
        val y =  (height / 2f -
                (fillPaint.descent() + fillPaint.ascent()) / 2)

        // 绘制外边框
        strokePaint.textSize = textSize
        strokePaint.typeface = typeface
        // Left alignment makes x the left edge of the text, matching the compound padding used for
        // x.
        strokePaint.textAlign =  Paint.Align.LEFT
        canvas.drawText(str, x, y, strokePaint)

        // 绘制自己
        fillPaint.textSize = textSize
        fillPaint.typeface = typeface
        fillPaint.textAlign =  Paint.Align.LEFT
        canvas.drawText(str, x, y, fillPaint)
    }

    // 设置描边颜色
    fun setStrokeColor(@ColorInt strokeColor: Int) {
        strokePaint.color = strokeColor
        invalidate()
    }

    // 设置描边的宽度
    fun setStrokeWidth(width: Float) {
        strokePaint.strokeWidth = width
        invalidate()
    }


    // 改变自己的填充颜色
    override fun setTextColor(color: Int) {
        fillPaint.color = color
        super.setTextColor(color)
    }

    // 改变自己的颜色
    override fun setTextColor(colors: ColorStateList?) {
        // A null list falls back to black for the fill, while super receives the null as given.
        val defaultColor = colors?.defaultColor ?: Color.BLACK
        fillPaint?.color = defaultColor
        super.setTextColor(colors)
    }
}
