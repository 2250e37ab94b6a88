// Stand-in for WheelPicker's BaseDatePickerView: the base of a date picker that reports the chosen date to its listener.
package com.zyyoona7.picker.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseDatePickerView extends FrameLayout {
    public interface OnDateSelectedListener {
        void onDateSelected(BaseDatePickerView datePickerView, int year, int month, int day, Date date);
    }

    private OnDateSelectedListener onDateSelectedListener;

    public BaseDatePickerView(Context context) {
        super(context);
    }

    public BaseDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    /** A subclass calls this when its wheels settle on a date; month is 1-based. */
    protected void onDateSelected(int year, int month, int day) {
        if (onDateSelectedListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month - 1, day);
            onDateSelectedListener.onDateSelected(this, year, month, day, calendar.getTime());
        }
    }
}
