/*
 * Takes a date picked in the date dialog, stores it on the activity as year-month-day joined by
 * hyphens, and shows it in the birthday text view.
 */
package com.bribemex.kisslive.ui.activity

import android.widget.TextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.dialog.DateSelectDialog

class BirthdaySelectListener(var activity: ProfileSettingActivity) : DateSelectDialog.DateSelectListener {
    override fun onDateSelect(y: String, m: String, d: String) {
        // The parts are joined exactly as the dialog passes them, e.g. "1995", "07", "03" gives
        // "1995-07-03"; no padding or checking happens here.
        activity.birthday = y + "-" + m + "-" + d
        activity.findViewById<TextView?>(R.id.birthdayTv)?.apply {
            text = activity.birthday
        }
    }
}
