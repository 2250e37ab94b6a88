/*
 * Turns epoch timestamps and durations into display strings and day counts: relative "ago" labels,
 * today, yesterday and weekday labels, padded clock readouts and formatted dates.
 * getCommentIntervalTime and getIntervalTime take epoch seconds, while the other methods that take
 * times use milliseconds. Label text comes from string resources, either through a passed Context
 * or through AppApplication.mContext, which must be set before getTimeShowString or getWeekOfDate
 * runs. getTimeShowString combines isSameWeekDates, getWeekOfDate and getTodayTimeBucket; the
 * other methods stand alone.
 */
package com.bribemex.kisslive.nim.common.util.sys;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间辅助类 包含多个公共可用的时间处理函数
 */
public class TimeUtil {
	private static final String APP_TIME_FORMAT_YYMD = "yyyy-MM-dd";
	private static final String APP_TIME_FORMAT_YYMDHM = "yyyy-MM-dd HH:mm";
	private static final String APP_TIME_FORMAT_MDHM = "MM-dd HH:mm";
	private static final String APP_TIME_FORMAT_MD = "MM-dd";

	public static String ShowTimeInterval(Date specialtime) {
	    // One minute of slack is subtracted, so a target less than a minute ahead already counts
	    // as past; 2.5 days ahead leaves about 2.5 days minus a minute, which is returned below as
	    // "2".
	    long timereduce  =specialtime.getTime() - (1*60*1000)- (new Date(System.currentTimeMillis())).getTime();
	    if(timereduce>0)
	    {
	        // Days truncate down, so both 1.9 days and 3 hours ahead report "1".
	        if(timereduce>=(24L*60*60*1000)){
				return String.valueOf((int) (timereduce / (24L * 60 * 60 * 1000)));
	        }
	        else
			{
				return "1";
			}
	    }
		else
		{
			// Empty when the target is past or less than a minute away.
			return "";
		}

	}

	/**
	 * 获取day
	 */
	public static long calculateDays(long startTime, long endTime) {
		long differenceTime;
		// Times are in milliseconds; an empty or reversed range gives 0, otherwise started days
		// are counted and any remainder rounds up: 25 hours (90,000,000 ms) is 1 full day plus a
		// nonzero remainder, so 2.
		if (endTime <= startTime) {
			return 0;
		}
		differenceTime = endTime - startTime;
		long hours = differenceTime % 86400000;
		long difference = differenceTime / 86400000;
		if (hours != 0) {
			difference += 1;
		}

		return difference;
	}

	/**
	 * 时间转天
	 */
	public static String formatTimeToDay(long time) {
		// Integer division truncates toward zero, so only values at or below minus one day give
		// ""; -1 ms gives "0" and 36 hours gives "1".
		long day = time / (24 * 60 * 60 * 1000);
		if (day < 0) {
			return "";
		}
		return String.valueOf(day);
	}

	public static String formatTimestamp(long timestamp) {

		// Uses the device's default locale, unlike getDateTimeString, which formats with
		// Locale.ENGLISH.
		SimpleDateFormat format = new SimpleDateFormat(APP_TIME_FORMAT_YYMD, Locale.getDefault());
		Date date = new Date(timestamp);
		return format.format(date);
	}

	@SuppressLint("StringFormatMatches")
	@SuppressWarnings("unused")
	public static String getCommentIntervalTime(long pastTime, long nowTime, Context context) {
		// A pastTime later than nowTime makes the interval negative and falls back to the
		// one-minute label.
		long intervalTime = nowTime - pastTime;
		if (intervalTime < 0)
			return context.getString(R.string.dynamic_time_one_min_ago);
		long mins = intervalTime / 60;
		long hours = intervalTime / 3600;
		long days = intervalTime / (24 * 3600);

		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(nowTime * 1000);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(pastTime * 1000);

		// Bands run up to 1 minute, then minutes, then hours, then the fixed label for 24 to 47
		// hours; 10,800 s gives mins 180 and hours 3, so the hours string is formatted with 3.
		if (mins < 60) {
			if (mins <= 1) {
				return context.getString(R.string.dynamic_time_one_min_ago);
			}
			return String.format(context.getString(R.string.dynamic_time_mins_ago), mins);
		}
		if (hours < 24) {
			return String.format(context.getString(R.string.dynamic_time_hours_ago), hours);
		}
		if (hours < 48) {
			return context.getString(R.string.dynamic_time_days_ago);
		}
		// From 48 hours on an absolute date is shown, with the year only when it differs from
		// nowTime's year.
		if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
			return getDateTimeString(pastTime * 1000, APP_TIME_FORMAT_YYMDHM);
		} else {
			return getDateTimeString(pastTime * 1000, APP_TIME_FORMAT_MDHM);
		}
	}

	public static String getCountDownTimer(long currentTime) {

		// Minutes are not capped at 60: 3,725,000 ms is 3725 s, giving "62 : 05".
		long second = (currentTime / 1000) % 60;
		long min = (currentTime / 1000) / 60;

		String strSecond = String.valueOf(second);
		String strMin = String.valueOf(min);
		if (strSecond.length() < 2) {
			strSecond = "0" + strSecond;
		}
		if (strMin.length() < 2) {
			strMin = "0" + strMin;
		}
		return strMin + " : " + strSecond;

	}

	public static String getDateTimeString(long dateTime, String format) {
		Date date = new Date(dateTime);
		// dateTime is in milliseconds; formatting does not follow the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
		return sdf.format(date);
	}

	public static String getDayTimeString(long dateTime) {
		Date date = new Date(dateTime);
		// hh supplies the 1–12 clock reading while HH decides AM or PM, so 00:30 becomes "12:30
		// AM" and 13:05 becomes "01:05 PM".
		String dataStr = new SimpleDateFormat("hh:mm", Locale.ENGLISH).format(date);
		String hours = new SimpleDateFormat("HH", Locale.ENGLISH).format(date);
		int hoursInt = Integer.parseInt(hours);

		if (hoursInt < 12) {
			return dataStr + " AM";
		} else {
			return dataStr + " PM";
		}
	}

	public static String getIntervalTime(long pastTime, long nowTime, Context context) {
		long intervalTime = nowTime - pastTime;
		// Intervals are in seconds and are checked from the smallest band up; 420 s lies in [300,
		// 900) and returns min_ago_5, and any negative interval lands in the first band.
		if (intervalTime < 5 * 60) {
			return context.getString(R.string.min_ago_1);
		} else if (intervalTime < 15 * 60) {
			return context.getString(R.string.min_ago_5);
		} else if (intervalTime < 30 * 60) {
			return context.getString(R.string.min_ago_15);
		} else if (intervalTime < 60 * 60) {
			return context.getString(R.string.min_ago_30);
		} else if (intervalTime < 6 * 60 * 60) {
			return context.getString(R.string.h_ago_1);
		} else if (intervalTime < 12 * 60 * 60) {
			return context.getString(R.string.h_ago_6);
		} else if (intervalTime < 24 * 60 * 60) {
			return context.getString(R.string.h_ago_12);
		} else {
			// From one day on, an English MM-dd date of pastTime is shown instead.
			return getDateTimeString(pastTime * 1000, APP_TIME_FORMAT_MD);
		}

	}

	/**
	 * 毫秒转换为秒
	 */
	public static long getSecondsByMilliseconds(long millisecond) {
		// Division by 1000 is always exact, then HALF_UP rounding gives 1500 → 2, 1499 → 1 and
		// -1500 → -2.
		BigDecimal bigDecimal = new BigDecimal(millisecond).divide(new BigDecimal(1000));
		BigDecimal bigDecimalResult = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
		return bigDecimalResult.intValue();
	}

	public static String getTimeShow(long duration) {

		// Hours are not capped at 24; 3,725,000 ms gives "01 : 02 : 05".
		long second = duration / 1000;
		long min = second / 60;
		long hour = min / 60;

		long retMin = min % 60;
		long res_second = second % 60;

		String strHour = String.valueOf(hour);
		String strRetMin = String.valueOf(retMin);
		String strSecond = String.valueOf(res_second);
		if (strHour.length() < 2) {
			strHour = "0" + strHour;
		}
		if (strRetMin.length() < 2) {
			strRetMin = "0" + strRetMin;
		}
		if (strSecond.length() < 2) {
			strSecond = "0" + strSecond;
		}
		return strHour + " : " + strRetMin + " : " + strSecond;

	}

	public static String getTimeShowString(long time, boolean isSimple) {
		// Zero is treated as no time and gives an empty label.
		if (time == 0) {
			return "";
		}
		Date currentDate = new Date(time);
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		// The calendar starts at the current moment, so clearing these fields leaves local
		// midnight of today.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date today = calendar.getTime();

		// One day before today's midnight, so the second branch below covers only yesterday.
		long nowSevenTimes = today.getTime() - 24 * 60 * 60 * 1000;
		Date nowSeven = new Date(nowSevenTimes);
		String hourTime = null;
		// 今天显示时间
		if (!currentDate.before(today)) {
			// Times later than now also land here, since only times before today's midnight are
			// excluded.
			hourTime = AppApplication.mContext.getResources().getString(R.string.today);
		} else if (!currentDate.before(nowSeven)) {
			// 昨天
			hourTime = AppApplication.mContext.getResources().getString(R.string.yesterday);
		} else if (isSameWeekDates(currentDate, now)) {
			// 这周
			hourTime = getWeekOfDate(currentDate);
		} else {
			hourTime = new SimpleDateFormat(APP_TIME_FORMAT_YYMD, Locale.ENGLISH).format(currentDate);
		}
		String secondTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(currentDate);
		// In simple mode only today's entries change, to a 12-hour time, and the other labels
		// carry no clock time; otherwise " HH:mm" is appended to every label.
		if (isSimple) {
			if (!currentDate.before(today)) {
				hourTime = getTodayTimeBucket(currentDate);
			}
		} else {
			hourTime = hourTime + " " + secondTime;
		}
		return hourTime;
	}

	public static String getTodayTimeBucket(Date date) {
		String timeBucket;

		Calendar now = Calendar.getInstance();
		now.setTime(date);

		// KK counts 0–11 and hh counts 1–12, so 00:30 reads "00:30 A.M." while 12:15 reads "12:15
		// P.M.".
		SimpleDateFormat df = new SimpleDateFormat("KK:mm", Locale.ENGLISH);
		SimpleDateFormat df2 = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
		if (now.get(Calendar.HOUR_OF_DAY) < 12) {
			timeBucket = df.format(date) + " A.M.";
		} else {
			timeBucket = df2.format(date) + " P.M.";
		}

		return timeBucket;

	}

	public static String getWeekOfDate(Date date) {

		String[] weekOfDays = {AppApplication.mContext.getResources().getString(R.string.week_sun),
				AppApplication.mContext.getResources().getString(R.string.week_mon),
				AppApplication.mContext.getResources().getString(R.string.week_tues),
				AppApplication.mContext.getResources().getString(R.string.week_wed),
				AppApplication.mContext.getResources().getString(R.string.week_thur),
				AppApplication.mContext.getResources().getString(R.string.week_fri),
				AppApplication.mContext.getResources().getString(R.string.week_sat)};

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array,
		// which starts with Sunday.
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		return weekOfDays[w];
	}

	public static boolean isSameWeekDates(Date date1, Date date2) {

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);

		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);

		// Week numbers follow the default locale's Calendar rules; for adjacent years a match
		// counts only when the earlier date is in December, since Calendar can number
		// late-December days as week 1 of the next year.
		if (0 == subYear) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
				return true;
		} else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
			// 如果12月的最后一周横跨来年第一周的话则最后一周即算做来年的第一周
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
				return true;
		} else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
				return true;
		}
		return false;
	}

	public static boolean isSameDay(long time1, long time2) {
		Date date1 = new Date(time1);
		Date date2 = new Date(time2);
		return isSameDay(date1, date2);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// Fields come from the default time zone, so two instants minutes apart across local
		// midnight are different days.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 当前时间
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static String unitFormat(int i) {
		String retStr;
		// Pads 0–9 to two digits: 7 gives "07", while 12 and -3 are returned unchanged.
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}

	public static int getNow() {
		Date date = new Date();
		// Epoch seconds, narrowed to int.
		return (int) (date.getTime() / 1000);
	}

	public static boolean isInterval(long time1, long time2, int day) {
		// 24L makes the product long so large day counts do not overflow int; the bound is
		// exclusive, so a gap of exactly day days returns false.
		return Math.abs(time1 - time2) < day * 24L * 60 * 60 * 1000;
	}
}
