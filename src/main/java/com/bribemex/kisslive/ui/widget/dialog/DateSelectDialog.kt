/*
 * Shows a bottom dialog with year, month and day wheels. The initial selection comes from the
 * arguments, or 2008-8-8 if none is given, and the latest date is set to 18 years before today.
 * Done hands the selected values to the listener as strings and always closes the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.CustomDatePickView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.log
import com.zyyoona7.picker.base.BaseDatePickerView
import java.util.Calendar
import java.util.Locale

/**
 * 日期选择
 *
 *
 */
class DateSelectDialog : BaseBottomAnimDialog() {
    /**
     * Receives the wheel values converted with toString, so month and day are plain numbers.
     */
    interface DateSelectListener {
        fun onDateSelect(year: String, month: String, day: String)
    }

    private var listener: DateSelectListener? = null

    fun setListener(listener: DateSelectListener?) {
        this.listener = listener
    }

    override fun getLayout(): Int = R.layout.dialog_date_select

    /**
     * The whole setup runs only if the picker view exists; otherwise the done button is never
     * wired.
     */
    override fun init() {
        requireView().findViewById<CustomDatePickView>(R.id.dpv)?.let {
            it.monthWv
                .setIntegerNeedFormat(true)
            it.monthWv
                .setCurvedArcDirection(0)
            it.monthWv
                .setCurvedArcDirectionFactor(0.65f)
            it.yearWv
                .setCurvedArcDirection(2)
            it.yearWv
                .setCurvedArcDirectionFactor(0.65f)
            // Selection changes are only logged, and the listener hears nothing until done is
            // tapped.
            it.setOnDateSelectedListener(BaseDatePickerView.OnDateSelectedListener { _, year, month, day, date ->
                log("$year $month $day $date")
            })

            requireView().findViewById<TouchDownTextView?>(R.id.doneTv)?.setOnClickListener(View.OnClickListener {
                // Each wheel is looked up again at tap time; if reading one throws, the listener
                // is skipped but the dialog still closes.
                try {
                    listener?.onDateSelect(
                        requireView().findViewById<CustomDatePickView>(R.id.dpv).yearWv
                            .getSelectedYear().toString(),
                        requireView().findViewById<CustomDatePickView>(R.id.dpv).monthWv
                            .getSelectedMonth().toString(),
                        requireView().findViewById<CustomDatePickView>(R.id.dpv).dayWv
                            .getSelectedDay().toString()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                dismissAllowingStateLoss()
            })
            // The wheels are preselected from the arguments after the listeners are attached.
            it.yearWv
                .setSelectedYear(arguments?.getInt("year", 2008) ?: 2008)
            it.monthWv
                .setSelectedMonth(arguments?.getInt("month", 8) ?: 8)
            it.dayWv
                .setSelectedDay(arguments?.getInt("day", 8) ?: 8)
            // Takes the current date, subtracts 18 years and sets the result as the picker's upper
            // bound.
            val calendar = Calendar.getInstance(Locale.ENGLISH)
            calendar.add(Calendar.YEAR, -18)
            it.setMaxDate(calendar)
        }

    }

    /**
     * Drops the listener so the dialog keeps no reference to its caller after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }
}
