/*
 * Shows text cut to a set number of lines, with a tappable label on its own line below that
 * reveals the rest and a second label that folds it back. setText stores the caller's text and
 * resets to the folded state. updateText then waits until the view has a width, measures the text
 * with a StaticLayout built from the view's own paint and spacing, trims it with getTruncatedText
 * if needed, and writes the result through super.setText so the stored text is kept. The two click
 * spans flip isExpanded and rerun updateText. Labels, colours, line limit and optional indicator
 * icons come from XML attributes read once at construction.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R

class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Line limit for the folded state: 3 unless the maxLinesCollapsed attribute sets it.
     */
    private var maxLinesCollapsed = 3
    private var expandText = "展开"
    private var collapseText = "收起"
    /**
     * Both label colours start as the text colour at construction; init replaces them with the
     * attribute value or, when it is absent, that same text colour.
     */
    private var expandTextColor = currentTextColor
    private var collapseTextColor = currentTextColor

    /**
     * Full text last passed to setText; the text on screen may be a trimmed copy of it with a
     * label appended.
     */
    private lateinit var originalText: CharSequence
    private var isExpanded = false

    /**
     * Span over the expand label: a tap switches to the full text. updateDrawState drops the link
     * underline and paints the label in its own colour.
     */
    private val expandClickSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            isExpanded = true
            updateText()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = expandTextColor
        }
    }

    /**
     * Mirror of expandClickSpan, placed on the collapse label to return to the trimmed text.
     */
    private val collapseClickSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            isExpanded = false
            updateText()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = collapseTextColor
        }
    }

    private var expandDrawable: Drawable? = null
    private var collapseDrawable: Drawable? = null

    /**
     * Drawables get bounds equal to their intrinsic size here because BottomAlignedImageSpan reads
     * drawable.bounds both when measuring and when drawing.
     */
    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, defStyleAttr, 0)
            .apply {
                maxLinesCollapsed = getInt(R.styleable.ExpandableTextView_maxLinesCollapsed, maxLinesCollapsed)
                expandText = getString(R.styleable.ExpandableTextView_expandText) ?: expandText
                collapseText = getString(R.styleable.ExpandableTextView_collapseText) ?: collapseText
                expandTextColor = getColor(R.styleable.ExpandableTextView_expandTextColor, currentTextColor)
                collapseTextColor = getColor(R.styleable.ExpandableTextView_collapseTextColor, currentTextColor)

                expandDrawable = getDrawable(R.styleable.ExpandableTextView_expandIndicatorDrawable)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                collapseDrawable = getDrawable(R.styleable.ExpandableTextView_collapseIndicatorDrawable)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                recycle()
            }

        // The link movement method makes the click spans respond, and the transparent highlight
        // hides the press colour over them. The TextView's own line cap is lifted so that only the
        // trimming in updateText decides how many lines show.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
        super.setMaxLines(Integer.MAX_VALUE)
    }

    /**
     * Image span for the indicator icon, drawn after the label with a gap of paddingStartDp dp
     * converted using the system display density.
     */
    private class BottomAlignedImageSpan(
        drawable: Drawable,
        private val paddingStartDp: Int = 4,
    ) : ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM) {
        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint,
        ) {
            val b = drawable.bounds
            val space = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                paddingStartDp.toFloat(),
                Resources.getSystem().displayMetrics,
            )
            // Places the icon's bottom 6 px above the line bottom: with bottom 100 and a 40 px
            // tall icon, the icon is drawn from y 54.
            val transY = bottom - (b.height() + 6)
            canvas.save()
            canvas.translate(x + space, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }

        /**
         * Reserves the icon width plus the gap, so a 24 px icon with 4 dp at density 2 takes 32
         * px. fm is left unchanged, so the icon does not make the line taller.
         */
        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?,
        ): Int {
            val b = drawable.bounds
            val space =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    paddingStartDp.toFloat(),
                    Resources.getSystem().displayMetrics,
                ).toInt()
            return b.width() + space
        }
    }

    /**
     * Appends a line break, the expand label and one space. The icon span, if any, replaces that
     * space, and the click span covers both label and icon so either one is tappable.
     */
    private fun appendExpand(builder: SpannableStringBuilder) {
        builder.append("\n")
        val start = builder.length
        builder.append(expandText)
        builder.append(" ")
        expandDrawable?.let {
            builder.setSpan(
                BottomAlignedImageSpan(it),
                builder.length - 1,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        builder.setSpan(
            expandClickSpan,
            start,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    /**
     * Same layout as appendExpand, using the collapse label, icon, colour and span.
     */
    private fun appendCollapse(builder: SpannableStringBuilder) {
        builder.append("\n")
        val start = builder.length
        builder.append(collapseText)
        builder.append(" ")
        collapseDrawable?.let {
            builder.setSpan(
                BottomAlignedImageSpan(it),
                builder.length - 1,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        builder.setSpan(
            collapseClickSpan,
            start,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    /**
     * Layout used only for measuring. It copies the view's paint, line spacing and font padding so
     * its line count matches how the TextView wraps at the same width. API 23 and later use the
     * builder; older versions use the deprecated constructor.
     */
    private fun createStaticLayout(text: CharSequence, width: Int): Layout {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .setIncludePad(includeFontPadding)
                .build()
        } else {
            @Suppress("DEPRECATION")
            StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, includeFontPadding)
        }
    }

    /**
     * Returns the text unchanged when it fits in maxLines; otherwise returns the longest prefix
     * that does.
     */
    private fun getTruncatedText(text: CharSequence, maxLines: Int, width: Int): CharSequence {
        val layout = createStaticLayout(text, width)
        if (layout.lineCount <= maxLines) return text

        for (end in layout.getLineEnd(maxLines - 1) downTo 1) {
            val subText = SpannableStringBuilder(text.subSequence(0, end))
            val tempLayout = createStaticLayout(subText, width)
            if (tempLayout.lineCount <= maxLines) {
                return subText
            }
        }
        // Reached only if no prefix of one or more characters fits; the first character is then
        // kept.
        return SpannableStringBuilder(text.subSequence(0, 1))
    }

    /**
     * Empty text is set at once, with no label. Other text is handled in a posted task so it runs
     * after layout, when the width is known.
     */
    private fun updateText() {
        if (originalText.isEmpty()) {
            super.setText("", BufferType.SPANNABLE)
            return
        }

        post {
            val textWidth = width - paddingLeft - paddingRight
            // Before the first layout the width can be zero or less, so the update is posted again
            // until a usable width exists.
            if (textWidth <= 0) {
                post { updateText() }
                return@post
            }

            val layout = createStaticLayout(originalText, textWidth)

            // Three cases. Folded and too long shows the trimmed prefix plus the expand label.
            // Expanded and too long shows everything plus the collapse label. Text within the
            // limit shows as is, with no label, whatever isExpanded holds.
            if (!isExpanded && layout.lineCount > maxLinesCollapsed) {
                val truncated = getTruncatedText(originalText, maxLinesCollapsed, textWidth)
                val builder = SpannableStringBuilder(truncated)
                appendExpand(builder)
                // super.setText bypasses the override below, which would otherwise overwrite
                // originalText and reset isExpanded.
                super.setText(builder, BufferType.SPANNABLE)
            } else if (isExpanded && layout.lineCount > maxLinesCollapsed) {
                val builder = SpannableStringBuilder(originalText)
                appendCollapse(builder)
                super.setText(builder, BufferType.SPANNABLE)
            } else {
                super.setText(originalText, BufferType.SPANNABLE)
            }
        }
    }

    /**
     * Finds the character under the finger: the touch point is shifted by total padding and scroll
     * into layout coordinates, then mapped to a line and an offset.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val text = text as? Spannable ?: return super.onTouchEvent(event)
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= totalPaddingLeft
            y -= totalPaddingTop
            x += scrollX
            y += scrollY
            val layout = layout ?: return super.onTouchEvent(event)
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            val links = text.getSpans(offset, offset, ClickableSpan::class.java)
            // A down on a span is consumed so the matching up arrives here as well; the up runs
            // the first span found at that offset.
            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(this)
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Every outside call to setText restarts in the folded state, and null is stored as empty
     * text.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        originalText = text ?: ""
        isExpanded = false
        updateText()
    }

    private fun dpToPx(dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)
}
