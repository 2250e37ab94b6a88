/*
 * Draws and drives a standard seek bar turned upright. Measurement and size passes swap width and
 * height, drawing rotates the canvas, and touches map the vertical position to progress with the
 * top as max. Progress changes from touch or setProgress re-run the swapped size pass so the thumb
 * follows.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar

class VerticalSeekBar : AppCompatSeekBar {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Rotating by -90 and then shifting by -height puts the horizontal drawing inside the upright
     * bounds, with its start at the bottom.
     */
    override fun onDraw(c: Canvas) {
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_MOVE || event?.action == MotionEvent.ACTION_UP) {
            touchListener?.touch()
            // The top maps to max and the bottom to 0: with max 100, height 400 and y 100,
            // progress is 100 - 25 = 75.
            progress = max - (max * event!!.y / height).toInt()
            onSizeChanged(width, height, 0, 0);
        }

        // Every event is consumed, including actions not handled above.
        return true
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        onSizeChanged(width, height, 0, 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Passing h and w swapped lets the superclass lay out the track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    var touchListener: TouchListener? = null

    interface TouchListener {
        /**
         * 走到onTouchEvent后回调
         */
        fun touch()
    }
}
