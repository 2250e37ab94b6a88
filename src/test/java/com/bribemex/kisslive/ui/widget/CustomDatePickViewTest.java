/*
 * Checks how the birthday picker limits its month and day wheels, with the latest allowed day set
 * to 20 August 2008. Each selection of a year or month is followed by a check of the wheels'
 * maximum values.
 */
package com.bribemex.kisslive.ui.widget;

import static org.junit.Assert.assertEquals;


import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The birthday picker: months and days follow the chosen year and month and stop at the latest allowed day. */
@RunWith(RobolectricTestRunner.class)
public class CustomDatePickViewTest {

    @Test
    public void offersOnlyRealDaysUpToTheMaxDate() {
        CustomDatePickView picker = new CustomDatePickView(RuntimeEnvironment.getApplication());
        Calendar max = Calendar.getInstance();
        // clear() zeroes the time fields, so the max date is exactly that day at midnight.
        max.clear();
        max.set(2008, Calendar.AUGUST, 20);
        picker.setMaxDate(max);

        picker.getYearWv().setSelectedYear(2008);
        // The month wheel counts from 1, so 8 is August, while Calendar.AUGUST is 7.
        picker.getMonthWv().setSelectedMonth(8);
        assertEquals(2008, picker.getYearWv().getMaxValue());
        assertEquals(8, picker.getMonthWv().getMaxValue());
        // In the max year and month, the days stop at 20 and the months at 8.
        assertEquals(20, picker.getDayWv().getMaxValue());

        picker.getYearWv().setSelectedYear(2007);
        picker.getMonthWv().setSelectedMonth(2);
        assertEquals(12, picker.getMonthWv().getMaxValue());
        // In 2007 every month is allowed, and February has 28 days.
        assertEquals(28, picker.getDayWv().getMaxValue());

        picker.getYearWv().setSelectedYear(2004);
        // The month stays on February, so the leap year 2004 gives 29 days.
        assertEquals(29, picker.getDayWv().getMaxValue());
    }
}
