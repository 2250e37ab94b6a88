/*
 * Draws a 270° track that starts at 135° (lower left) and runs clockwise to lower right, leaving a
 * gap at the bottom, with a progress arc over it in proportion to progress 0..100. The centre
 * shows the percentage until setResult gives a drawable, which then replaces it; non-empty result
 * text is drawn at 80% of the height. showAnimation drives setProgress through a ValueAnimator,
 * which detaching cancels.
 */
package com.bribemex.kisslive.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * The network check's progress: an arc that fills from 0 to 100 around the result picture and
 * text shown when the check is done.
 */
class ArcSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private var progress = 0
    private var resultDrawable: Drawable? = null
    private var resultText: String = ""
    private var animator: ValueAnimator? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 8 * density
        color = Color.parseColor("#E9ECF1")
    }
    /**
     * Copying trackPaint keeps the stroke style, round cap and width, so both arcs have the same
     * thickness.
     */
    private val progressPaint = Paint(trackPaint).apply { color = Color.parseColor("#7B5CFF") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = 24 * density
    }
    private val rect = RectF()

    /** Moves the arc from one progress to another over the given time in ms. */
    fun showAnimation(from: Int, to: Int, duration: Int) {
        // Cancelling the previous animator keeps two animations from writing progress at once.
        animator?.cancel()
        animator = ValueAnimator.ofInt(from, to).apply {
            // ValueAnimator rejects a negative duration, so it is clamped to 0.
            this.duration = duration.toLong().coerceAtLeast(0)
            addUpdateListener { setProgress(it.animatedValue as Int) }
            start()
        }
    }

    fun setProgress(progress: Int) {
        // Clamping keeps the sweep at or below the 270° track.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun setResult(resId: Int, text: String) {
        resultDrawable = ContextCompat.getDrawable(context, resId)
        resultText = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by the full stroke width keeps the half-width stroke and its round caps inside
        // the view.
        val inset = trackPaint.strokeWidth
        rect.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(rect, 135f, 270f, false, trackPaint)
        // The sweep scales with progress: 40 gives 270 * 40 / 100 = 108°.
        canvas.drawArc(rect, 135f, 270f * progress / 100f, false, progressPaint)
        val drawable = resultDrawable
        if (drawable != null) {
            // The image takes a third of the shorter side and is centred: a 300x240 view gives
            // size 80, left 110, top 80.
            val size = (minOf(width, height) / 3)
            val left = (width - size) / 2
            val top = (height - size) / 2
            drawable.setBounds(left, top, left + size, top + size)
            drawable.draw(canvas)
        } else {
            // Subtracting half of descent + ascent moves the baseline so the text sits vertically
            // centred.
            canvas.drawText("$progress%", width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
        if (resultText.isNotEmpty()) {
            canvas.drawText(resultText, width / 2f, height * 0.8f, textPaint)
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
