package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.zyyoona7.picker.base.BaseDatePickerView
import java.util.Calendar
import java.util.Locale

/**
 * Date picker of three wheels: month, day and year. The month and day wheels only offer what
 * exists in the chosen year and month and never go past the max date. Each time the wheels come
 * to rest the chosen date goes to the OnDateSelectedListener (month 1-based).
 */
class CustomDatePickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseDatePickerView(context, attrs, defStyleAttr) {

    val yearWv = YearWheel(context)
    val monthWv = MonthWheel(context)
    val dayWv = DayWheel(context)

    private var maxDate: Calendar? = null

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER
        for (wheel in listOf(monthWv, dayWv, yearWv)) {
            row.addView(wheel, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            wheel.onChanged = { updateRanges() }
            wheel.onSettled = {
                onDateSelected(yearWv.getSelectedYear(), monthWv.getSelectedMonth(), dayWv.getSelectedDay())
            }
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        yearWv.minValue = MIN_YEAR
        yearWv.maxValue = Calendar.getInstance().get(Calendar.YEAR)
        monthWv.minValue = 1
        monthWv.maxValue = 12
        dayWv.minValue = 1
        dayWv.maxValue = 31
        updateRanges()
    }

    /** No date after the given day can be picked; the wheels move back onto it if they are past it. */
    fun setMaxDate(calendar: Calendar) {
        maxDate = calendar.clone() as Calendar
        updateRanges()
    }

    /** NumberPicker pulls its value inside a new range, so a shortened month takes its last day. */
    private fun updateRanges() {
        val max = maxDate
        val maxYear = max?.get(Calendar.YEAR) ?: Calendar.getInstance().get(Calendar.YEAR)
        yearWv.maxValue = maxYear
        val year = yearWv.value
        val lastMonth = if (max != null && year == maxYear) max.get(Calendar.MONTH) + 1 else 12
        monthWv.maxValue = lastMonth
        val month = monthWv.value
        val monthStart = Calendar.getInstance()
        monthStart.clear()
        monthStart.set(year, month - 1, 1)
        val lastDay = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH)
        dayWv.maxValue = if (max != null && year == maxYear && month == lastMonth) {
            minOf(lastDay, max.get(Calendar.DAY_OF_MONTH))
        } else {
            lastDay
        }
    }

    /**
     * One wheel of numbers. A value the user scrolls to counts once the wheel is at rest; a value
     * set from code updates the other wheels' ranges but is not reported.
     */
    open class NumberWheel(context: Context) : TextConfigNumberPicker(context) {
        internal var onChanged: (() -> Unit)? = null
        internal var onSettled: (() -> Unit)? = null
        private var scrolling = false
        private var arcDirection = ARC_CENTER
        private var arcFactor = 0f

        init {
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            setOnValueChangedListener { _, _, _ ->
                onChanged?.invoke()
                if (!scrolling) onSettled?.invoke()
            }
            setOnScrollListener { _, state ->
                scrolling = state != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE
                if (!scrolling) onSettled?.invoke()
            }
        }

        /** Shows numbers below 10 with a leading zero (01 … 09). */
        fun setIntegerNeedFormat(need: Boolean) {
            setFormatter(if (need) Formatter { String.format(Locale.ENGLISH, "%02d", it) } else null)
        }

        /** 0 = the wheel bends to the left, 1 = faces straight out, 2 = bends to the right. */
        fun setCurvedArcDirection(direction: Int) {
            arcDirection = direction
            applyArc()
        }

        /** How strongly the wheel bends, 0 (flat) to 1. */
        fun setCurvedArcDirectionFactor(factor: Float) {
            arcFactor = factor
            applyArc()
        }

        private fun applyArc() {
            rotationY = (arcDirection - ARC_CENTER) * arcFactor * MAX_TILT
        }

        protected fun select(number: Int) {
            value = number
            onChanged?.invoke()
        }
    }

    class YearWheel(context: Context) : NumberWheel(context) {
        fun getSelectedYear(): Int = value
        fun setSelectedYear(year: Int) = select(year)
    }

    class MonthWheel(context: Context) : NumberWheel(context) {
        fun getSelectedMonth(): Int = value
        fun setSelectedMonth(month: Int) = select(month)
    }

    class DayWheel(context: Context) : NumberWheel(context) {
        fun getSelectedDay(): Int = value
        fun setSelectedDay(day: Int) = select(day)
    }

    private companion object {
        const val MIN_YEAR = 1900
        const val ARC_CENTER = 1
        const val MAX_TILT = 30f
    }
}
