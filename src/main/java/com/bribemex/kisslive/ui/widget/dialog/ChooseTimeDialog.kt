/*
 * Lets the user pick a date, hour and half-hour slot no earlier than two hours from now, and posts
 * the result as a formatted string on EventBus. init fills five NumberPickers (year, month, day,
 * hour, minute) from the current Calendar; from 22:00 that calendar is first moved to tomorrow.
 * Whenever year, month or day changes, onValueChange rebuilds month, day and hour in that order,
 * each from the selections above it. Pressing done reads every picker's value, pads it and posts
 * one EventChooseTime before dismissing.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.NumberPicker
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventChooseTime
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TextConfigNumberPicker
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

@Layout(R.layout.dialog_choose_time)
class ChooseTimeDialog : BaseBottomAnimDialog(), NumberPicker.OnValueChangeListener {

    // 通过反射设置NumberPicker分割线的颜色和高度
    private fun setNumberPickerDivider(numberPicker: NumberPicker) {
        // Only fields declared on NumberPicker itself are scanned and matched by exact name, so on
        // a platform where a field is absent nothing is replaced and the default divider stays.
        val pfs = NumberPicker::class.java.declaredFields
        for (pf in pfs) {
            if ("mSelectionDivider" == pf.name) {
                pf.isAccessible = true
                val colorDrawable = ColorDrawable(Color.GRAY)
                try {
                    pf[numberPicker] = colorDrawable
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
            if ("mSelectionDividerHeight" == pf.name) {
                pf.isAccessible = true
                try {
                    pf[numberPicker] = 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                break
            }
            // Runs for each field scanned before the height field, since the break skips it there,
            // so a redraw with the gray divider is requested.
            numberPicker.invalidate()
        }
    }

    override fun init() {
        val calendar = Calendar.getInstance() //当前日期
        // From 22:00 the earliest allowed hour (now plus two) falls on tomorrow, so the pickers
        // start from tomorrow, which may be the first of the next month or year.
        if (calendar[Calendar.HOUR_OF_DAY] > 21) calendar.add(Calendar.DATE, 1)

        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_year)?.apply {
            val list = ArrayList<String>()
            // Outside December only the current year is listed; next year's January becomes
            // reachable only through onValueChange once the second year is picked.
            if (calendar[Calendar.MONTH] + 1 == 12) {
                // 12月时可选择今年和明年
                list.add("${calendar[Calendar.YEAR]}")
                list.add("${calendar[Calendar.YEAR] + 1}")
            } else {
                list.add("${calendar[Calendar.YEAR]}")
            }
            // Clearing the labels first lets the range change without the picker indexing an older
            // label array that may be shorter than the new range.
            this.displayedValues = null
            if (list.isNotEmpty()) {
                this.displayedValues = list.toTypedArray()
                // Because minValue is the first entry and the entries are consecutive, value holds
                // the real number, here the year, and value minus minValue indexes its label.
                this.minValue = list[0].toInt()
                this.maxValue = list[list.size - 1].toInt()
                this.value = list[0].toInt()
                this.wrapSelectorWheel = false
                setNumberPickerDivider(this)
            }
        }

        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.apply {
            val list = ArrayList<String>()
            list.add("${calendar[Calendar.MONTH] + 1}")
            if (calendar[Calendar.MONTH] + 1 != 12) {
                // 非12月时还可选下个月
                list.add("${calendar[Calendar.MONTH] + 2}")
            }

            this.displayedValues = null
            if (list.isNotEmpty()) {
                this.displayedValues = list.toTypedArray()
                this.minValue = list[0].toInt()
                this.maxValue = list[list.size - 1].toInt()
                this.value = list[0].toInt()
                this.wrapSelectorWheel = false
                setNumberPickerDivider(this)
            }
        }
        // 设置当前月份的日期 ,如果是当前月份，则日期为当前日期以后的日期
        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_date)?.apply {
            //数组中保存的是当月的日历数
            val list = ArrayList<String>()
            // Days in the calendar's month, which is already tomorrow's month from 22:00. Example:
            // with the calendar on day 28 of a 30-day month, the list is 28, 29, 30.
            val datemax = calendar.getActualMaximum(Calendar.DATE)
            // Days start at the calendar's day: today until 21:59, and from 22:00 tomorrow, as
            // the calendar already stands on it then.
            for (i in calendar[Calendar.DAY_OF_MONTH]..datemax) {
                list.add("$i")
            }

            this.displayedValues = null
            // An empty list leaves the picker's previous range and values untouched.
            if (list.isNotEmpty()) {
                this.displayedValues = list.toTypedArray()
                this.minValue = list[0].toInt()
                this.maxValue = list[list.size - 1].toInt()
                this.value = list[0].toInt()
                this.wrapSelectorWheel = false
                setNumberPickerDivider(this)
            }
        }
        // 22点之前从当前小时加addHourTime开始，否则可选全天
        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_hour)?.apply {
            val list = ArrayList<String>()
            if (calendar[Calendar.HOUR_OF_DAY] <= 21) {
                // Example: at 14:xx the list is 16..23, and at 21:xx only 23 is left. From 22:00
                // the calendar is tomorrow, so the else branch offers all 24 hours.
                for (i in calendar[Calendar.HOUR_OF_DAY] + addHourTime..23) {
                    list.add(i.toString())
                }
            } else {
                for (i in 0..23) {
                    list.add(i.toString())
                }
            }

            this.displayedValues = null
            if (list.isNotEmpty()) {
                this.displayedValues = list.toTypedArray()
                this.minValue = list[0].toInt()
                this.maxValue = list[list.size - 1].toInt()
                this.value = list[0].toInt()
                this.wrapSelectorWheel = false
                setNumberPickerDivider(this)
            }
        }

        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_minute)?.apply {
            // Unlike the other pickers, the values here are the indices 0 and 1, shown as "00" and
            // "30".
            val minute = arrayOf("00", "30")
            this.displayedValues = null
            this.displayedValues = minute
            this.minValue = 0
            this.maxValue = 1
            //设置分钟的起始值
            this.value = 0
            this.wrapSelectorWheel = false
            setNumberPickerDivider(this)
        }

        // Only year, month and day changes rebuild the pickers below them; hour and minute changes
        // trigger nothing.
        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_year)?.setOnValueChangedListener(this);
        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.setOnValueChangedListener(this);
        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_date)?.setOnValueChangedListener(this);

        view!!.findViewById<TouchDownTextView>(R.id.doneTv)?.setOnClickListener {
            // Builds "year-MM-dd HH:mm", padding single digits by hand. Example: month 3, day 15,
            // hour 9 and minute index 1 give "-03-15 09:30" after the year.
            val date =
                    String.format(
                        Locale.ENGLISH, "%d-%s-%s %s:%s",
                        view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_year)?.value,//year
                        if ((view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.value
                                        ?: 0) < 10
                        ) 0.toString() + (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.value ?: 0)
                        else view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.value.toString(), //month
                        if ((view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_date)?.value
                                        ?: 0) < 10
                        ) 0.toString() + (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_date)?.value ?: 0)
                        else view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_date)?.value.toString(),
                        if ((view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_hour)?.value
                                        ?: 0) < 10
                        ) 0.toString() + (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_hour)?.value ?: 0)
                        else view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_hour)?.value.toString(),
                        if (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_minute)?.value == 0) "00" else "30"
                    )
            // Subscribers get only the string, and it is posted before the dialog is dismissed.
            EventBus.getDefault().post(EventChooseTime(date))
            dismissAllowingStateLoss()
        }
    }

    /**
     * Initialized when the dialog is constructed, before init runs, so init and onValueChange both
     * see 2 even though it is declared below them.
     */
    val addHourTime = 2

    /**
     * The order matters: the day list reads the month picker's rebuilt minValue and value, and the
     * hour list reads the rebuilt day. The calendar is taken again on each call, so the limits
     * follow the current time.
     */
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        // If any step throws, the trace is printed and the pickers not yet rebuilt keep their
        // previous lists.
        try {

            val calendar = Calendar.getInstance() //当前日期
            // From 22:00 the pickers start from tomorrow, as in init.
            if (calendar[Calendar.HOUR_OF_DAY] > 21) calendar.add(Calendar.DATE, 1)
            val datemax = calendar.getActualMaximum(Calendar.DATE)
            view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.apply {
                val list = ArrayList<String>()
                // A year other than the calendar's can only be the second year offered in
                // December, so that year offers only January. Example: picking it leaves the month
                // list as just 1.
                if (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_year)?.value
                        ?: 2022 == calendar[Calendar.YEAR]
                ) {
                    // 选中今年时从当前月开始
                    list.add("${calendar[Calendar.MONTH] + 1}")
                    if (calendar[Calendar.MONTH] + 1 != 12) {
                        list.add("${calendar[Calendar.MONTH] + 2}")
                    }
                } else {
                    list.add("1")
                }

                this.displayedValues = null
                if (list.isNotEmpty()) {
                    // The range is set while the labels are cleared, and the picker pulls a
                    // selected value outside the new range to the nearest end, so no selected
                    // month is left out of range.
                    this.minValue = list[0].toInt()
                    this.maxValue = list[list.size - 1].toInt()
                    this.displayedValues = list.toTypedArray()
                }
            }

            view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_date)?.apply {
                val list = ArrayList<String>()
                // Days are limited to today onward only when the first selectable month of the
                // current year is chosen; otherwise every day of the chosen month is offered.
                if (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.value
                        ?: 1 == (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.minValue
                                ?: 1)
                    && view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_year).value == calendar[Calendar.YEAR]
                ) {
                    for (i in calendar[Calendar.DAY_OF_MONTH]..datemax) {
                        list.add("$i")
                    }

                    this.displayedValues = null
                    if (list.isNotEmpty()) {
                        this.minValue = list[0].toInt()
                        this.maxValue = list[list.size - 1].toInt()
                        this.displayedValues = list.toTypedArray()
                    }
                } else {
                    // Calendar months start at 0, hence the minus one. Day 1 keeps the set month:
                    // on day 31, setting a 30-day month with day 31 would roll over into the next
                    // month and give the wrong length.
                    val chosenMonth = Calendar.getInstance().apply {
                        set(view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_year).value,
                            view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month).value - 1, 1)
                    }
                    // Example: a 30-day chosen month lists days 1..30, whatever today's date is.
                    for (i in 1..chosenMonth.getActualMaximum(Calendar.DATE)) {
                        list.add("$i")
                    }
                    this.displayedValues = null
                    if (list.isNotEmpty()) {
                        this.minValue = list[0].toInt()
                        this.maxValue = list[list.size - 1].toInt()
                        this.displayedValues = list.toTypedArray()
                    }
                }
            }

            view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_hour)?.apply {
                val list = ArrayList<String>()
                // Hours are limited only before 22:00, when the chosen year, first selectable month
                // and day all match today.
                if (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.value
                        ?: 1 == (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_month)?.minValue
                                ?: 1)
                    && view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_date).value == calendar[Calendar.DAY_OF_MONTH]
                    && view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_year).value == calendar[Calendar.YEAR]
                    && calendar[Calendar.HOUR_OF_DAY] <= 21
                ) {
                    for (i in calendar[Calendar.HOUR_OF_DAY] + addHourTime..23) {
                        list.add("$i")
                    }
                } else {
                    for (i in 0..23) {
                        list.add("$i")
                    }
                }

                this.displayedValues = null
                if (list.isNotEmpty()) {
                    this.minValue = list[0].toInt()
                    this.maxValue = list[list.size - 1].toInt()
                    this.displayedValues = list.toTypedArray()

                    // The hour selection is reset only when the chosen day number equals the
                    // calendar's day; on other days the hour keeps its value, pulled into the new
                    // range.
                    if (view!!.findViewById<TextConfigNumberPicker>(R.id.number_picker_date).value == calendar[Calendar.DAY_OF_MONTH]) {
                        this.value = if (calendar[Calendar.HOUR_OF_DAY] <= 21) {
                            list.indexOf(calendar[Calendar.HOUR_OF_DAY].toString()) + addHourTime
                        } else {
                            0
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }
}
