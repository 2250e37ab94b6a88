/*
 * Draws a single line of text itself, coloured by a horizontal gradient. It scrolls the text in a
 * loop when it is wider than the view and can sweep a light band across the glyphs. bindText
 * clears running animations and callbacks, sets the text, then posts a task; once the view has a
 * width, that task has prepareGradient build the shader and resetScroll measure the text and start
 * the scroll animator if needed. Both animators only update offsets and invalidate. onDraw reads
 * needScroll, scrollOffset, shimmerOffset and the direction from ViewUtil to place two copies of
 * the text for a seamless loop. clear resets this shared state and also runs when the view leaves
 * the window.
 */
package com.bribemex.kisslive.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.util.ViewUtil

class GradientScrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Accepts colour strings starting with "#", or decimal numbers turned into hex: "255"
         * becomes "ff", padded to "#0000ff". A hex length that Color.parseColor rejects falls back
         * to black. A string that is not a number is read as 0, giving "#000000".
         */
        fun parseColor(colorStr: String) = try {
            when {
                colorStr.startsWith("#") -> Color.parseColor(colorStr)
                else -> java.lang.Long.toHexString(colorStr.toLongOrNull() ?: 0).let { hex ->
                    val normalized = if (hex.length < 6) hex.padStart(6, '0') else hex
                    Color.parseColor("#$normalized")
                }
            }
        } catch (_: Exception) {
            Color.BLACK
        }

        /**
         * Converts dp to px using the system display density.
         */
        fun Float.getDp(): Float = this * Resources.getSystem().displayMetrics.density

    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shimmerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textWidth = 0F
    /**
     * Blank space between the end of one copy and the start of the next while scrolling: half the
     * text size, fixed at construction.
     */
    private val scrollGap = textSize / 2f

    private var isScrolling = false
    private var scrollOffset = 0f
    private var scrollAnimator: ValueAnimator? = null
    private var restartScrollRunnable: Runnable? = null
    /**
     * One colour gives a flat fill; two or more become a gradient in prepareGradient.
     */
    private var gradientColors = intArrayOf(currentTextColor)

    private var shimmerAnimator: ValueAnimator? = null
    private var shimmerOffset = 0f
    private var shimmerColor = Color.WHITE
    private val shimmerWidth = 80f.getDp()
    private var shimmerEnable: Boolean = false


    private var needScroll = false
    private var startRunnable: Runnable? = null

    /**
     * paint copies the view's text size and typeface at construction. shimmerPaint starts as a
     * copy and uses SRC_ATOP, so inside the layer saved in onDraw the band only tints pixels
     * already covered by text.
     */
    init {
        paint.apply {
            isAntiAlias = true
            textSize = this@GradientScrollTextView.textSize
            typeface = this@GradientScrollTextView.typeface
            style = Paint.Style.FILL
            textAlign = Paint.Align.LEFT
        }


        shimmerPaint.set(paint)
        shimmerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    fun setShimmerEnable(shimmerEnable: Boolean) {
        this.shimmerEnable = shimmerEnable
    }

    /**
     * The gradient spans the view width, not the text width, so scrolling text moves under a fixed
     * colour ramp. It runs from the posted task in bindText because the width is zero before
     * layout.
     */
    private fun prepareGradient() {
        val text = text?.toString() ?: return
        if (text.isEmpty()) return

        if (gradientColors.size == 1) {
            paint.shader = null
            paint.color = gradientColors[0]
        } else {
            paint.shader = LinearGradient(
                0f, 0f, width.toFloat(), 0f,
                gradientColors, null, Shader.TileMode.CLAMP
            )
        }
    }

    private fun resetScroll() {
        val text = text?.toString() ?: return
        if (text.isEmpty() || width == 0) {
            invalidate()
            return
        }

        textWidth = paint.measureText(text)
        DebugLog.e("GradientScrollTextView", "textWidth=$textWidth, text=${text}")

        // Example: a width of 300 px and a text size of 40 give a 20 px gap, so 290 px of text
        // needs 310 px and scrolls.
        needScroll = textWidth + scrollGap > width
        if (needScroll) {
            startScroll()
        } else {
            invalidate()
        }
    }

    private fun startScroll() {
        // isScrolling stays true while an animator runs and while a restart is pending, so a
        // second animator cannot start.
        if (!isScrolling && needScroll) {
            isScrolling = true

            val loopDistance = textWidth + scrollGap
            scrollAnimator = ValueAnimator.ofFloat(0f, loopDistance).apply {
                // One loop moves the text by its width plus the gap, at 5 ms per pixel with a
                // floor of 3 s: 1000 px takes 5 s, and 400 px is raised to 3 s. At the end the
                // offset equals the loop distance, where the second copy sits at the first copy's
                // start, so restarting from 0 looks continuous.
                duration = (loopDistance * 5).toLong().coerceAtLeast(3000L)
                interpolator = LinearInterpolator()
                addUpdateListener {
                    scrollOffset = it.animatedValue as Float
                    invalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) = Unit

                    override fun onAnimationEnd(animation: Animator) {
                        // Restart the scroll loop after a short pause
                        restartScrollRunnable = Runnable {
                            isScrolling = false
                            startScroll()
                        }
                        postDelayed(restartScrollRunnable, 500)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        isScrolling = false
                    }

                    override fun onAnimationRepeat(animation: Animator) = Unit

                })
                start()
            }
        }
    }

    /**
     * Sweeps shimmerOffset from two band widths before the left edge to two past the right edge
     * every 2 s, repeating without end and redrawing each frame.
     */
    private fun startShimmer() {
        shimmerAnimator?.cancel()
        shimmerAnimator =
            ValueAnimator.ofFloat(-shimmerWidth * 2, width.toFloat() + shimmerWidth * 2).apply {
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                interpolator = LinearInterpolator()
                addUpdateListener {
                    shimmerOffset = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
    }

    /**
     * clear() empties the text, so the comparison runs against an empty string and any non-empty
     * text is set. Measuring waits for the posted task so that the width is known.
     */
    fun bindText(text: String) {
        clear()
        if (this.text?.toString() != text) setText(text)
        startRunnable = Runnable {
            prepareGradient()
            resetScroll()
        }.also { post(it) }
    }

    /**
     * Cancelling scrollAnimator makes the framework call onAnimationEnd, which posts a restart
     * runnable. Removing restartScrollRunnable afterwards, in this order, drops that pending
     * restart.
     */
    fun clear() {
        scrollAnimator?.cancel()
        scrollAnimator = null

        shimmerAnimator?.cancel()
        shimmerAnimator = null

        isScrolling = false
        scrollOffset = 0f
        shimmerOffset = 0f

        restartScrollRunnable?.let { removeCallbacks(it) }
        restartScrollRunnable = null
        startRunnable?.let { removeCallbacks(it) }
        startRunnable = null

        // trigger reset
        setText(null)
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clear()
    }

    override fun onDraw(canvas: Canvas) {
        val text = text?.toString() ?: return
        if (text.isEmpty()) return
        // Baseline that centres the glyphs vertically: with height 40, ascent -30 and descent 8, y
        // = 20 + 11 = 31.
        val y = height / 2f - (paint.descent() + paint.ascent()) / 2
        // Static text starts at scrollOffset (0 after clear), or ends at the right edge in RTL.
        // Scrolling text moves left in LTR through -scrollOffset and right in RTL through
        // +scrollOffset.
        var baseX = scrollOffset
        if (!needScroll) {
            if (ViewUtil.isRtl()) {
                baseX = width - textWidth
            }
        } else {
            if (!ViewUtil.isRtl()) {
                baseX = -scrollOffset
            }
        }

        // Offscreen layer so that SRC_ATOP in shimmerPaint blends only with the text drawn inside
        // it, not with the view background.
        val layerId =
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawText(text, baseX, y, paint)
        // A second copy, one loop distance behind, fills the space the first copy leaves.
        if (needScroll) {
            canvas.drawText(
                text,
                if (ViewUtil.isRtl()) baseX - textWidth - scrollGap else
                    baseX + textWidth + scrollGap,
                y,
                paint
            )
        }

        if (shimmerEnable) {

            // Diagonal band from shimmerOffset to shimmerOffset + shimmerWidth across the view
            // height, clear at both ends with shimmerColor in the middle. It is rebuilt every
            // frame because shimmerOffset changes.
            val shimmerGradient = LinearGradient(
                shimmerOffset, 0f,
                shimmerOffset + shimmerWidth, height.toFloat(),
                intArrayOf(0x00000000, shimmerColor, 0x00000000),
                null,
                Shader.TileMode.CLAMP
            )
            shimmerPaint.shader = shimmerGradient
            // In LTR the shimmer text uses -scrollOffset, the same position as baseX while
            // scrolling; in RTL it reuses baseX.
            val shimmerBaseX = if (ViewUtil.isRtl()) {
                baseX
            } else {
                -scrollOffset
            }
            canvas.drawText(text, shimmerBaseX, y, shimmerPaint)
            if (needScroll) {
                canvas.drawText(
                    text,
                    if (ViewUtil.isRtl()) shimmerBaseX - textWidth - scrollGap else
                        shimmerBaseX + textWidth + scrollGap,
                    y,
                    shimmerPaint
                )
            }
        }

        canvas.restoreToCount(layerId)
    }

    /**
     * An empty list keeps the current colours. Each entry goes through parseColor, so a bad entry
     * becomes black.
     */
    fun setGradientColors(colors: List<String>) {
        if (colors.isEmpty()) return
        gradientColors = colors.map { parseColor(it) }.toIntArray()
        prepareGradient()
    }

    /**
     * Takes effect on the next frame drawn with shimmer enabled.
     */
    fun setShimmerColor(color: String) {
        this.shimmerColor = parseColor(color)
    }
}
