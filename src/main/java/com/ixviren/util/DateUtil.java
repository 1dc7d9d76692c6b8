/*
 * Turns epoch-millisecond timestamps into calendar boundaries (Monday of the current week, the end
 * of today, the first and last day of a month) and into short Chinese date labels, all in the
 * default time zone through Calendar. The boundary methods cut a Calendar back to midnight and
 * then move one field. The week methods step back seven days when setting Monday lands after the
 * input time. The label methods compare the timestamp with the current date to choose one of the
 * static formatters, which every caller shares, so use from several threads needs outside
 * synchronization.
 */
package com.ixviren.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

	/**
	 * 时间黄历类
	 */
	public static final int ONE_HOUR = 3600 * 1000;
	public static final long ONE_MINUTE = 60 * 1000;
	/**
	 * 24 * ONE_HOUR is computed in int arithmetic (86,400,000, within int range) and then widened
	 * to long; SEVEN_DAY_TIME multiplies the long, giving 604,800,000.
	 */
	public static final long ONE_DAY_TIME = 24 * ONE_HOUR;
	public static final long SEVEN_DAY_TIME = 7 * ONE_DAY_TIME;
	/**
	 * M and d in these patterns are unpadded, so the fifth of March renders as "3月5日" and 09:05 on
	 * that day as "3月5日 09:05" with monthDateFormatterWithTime.
	 */
	public static final DateFormat yearMonthDateFormatter = new SimpleDateFormat("yyyy年M月", Locale.CHINA);
	public static final DateFormat monthDateFormatter = new SimpleDateFormat("M月d日", Locale.CHINA);
	public static final DateFormat timeDateFormatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
	public static final DateFormat timeYesdDateFormatter = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA);
	public static final DateFormat yearDateFormatter = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
	public static final DateFormat monthDateFormatterWithTime = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);
	
	/**
	 * The concatenated pattern is "yyyy年M月d日HH:mm", with the time written directly after 日 and no
	 * separating space.
	 */
	public static final DateFormat yearDateFormatterWithTime = new SimpleDateFormat("yyyy年M月d日"+"HH:mm", Locale.CHINA);

	// 该类不是线程安全，当多线程要使用，必须加synchronized或使用不同的线程获取不同的实例
	public static SimpleDateFormat DATE_FORMAT_TILL_SECOND = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 下一周
	 * 
	 * @return
	 */
	public static long getNextWeekTime() {
		// Adds a fixed 604,800,000 ms to this week's Monday midnight, giving next Monday at 00:00;
		// getPrevWeekTime subtracts the same amount.
		return getRecentCurriculum() + SEVEN_DAY_TIME;
	}

	/**
	 * 上一周
	 * 
	 * @return
	 */
	public static long getPrevWeekTime() {
		return getRecentCurriculum() - SEVEN_DAY_TIME;
	}

	/**
	 * Cuts the current time to midnight, then sets DAY_OF_WEEK to Monday inside the Calendar's
	 * current week, whose first day depends on the locale.
	 */
	public static long getRecentCurriculum(){
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);// 当前日期
		
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		long t = cal.getTimeInMillis();
		// When weeks start on Sunday, a Sunday at 10:00 resolves to the following day's Monday
		// midnight, which is later than now; subtracting seven days brings it back to the Monday
		// before.
		if (time < t) {
			t -= SEVEN_DAY_TIME;
		}
		return t;
	}
	public static long today24HourMillis(){
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);// 当前日期
		
		// HOUR_OF_DAY 24 rolls over under the lenient Calendar to 00:00 of the next day, so a call
		// at 15:30 returns tomorrow at 00:00:00.000, the exclusive end of today.
		cal.set(Calendar.HOUR_OF_DAY, 24);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long getMonthFirstDay(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(date));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// getActualMinimum(DATE) is 1 for the Gregorian calendar, so the result is midnight on the
		// first of the month that contains date.
		calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
		return calendar.getTimeInMillis();
	}

	public static long getMonthLastDay(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(date));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// getActualMaximum follows month length and leap years (29 for a leap February), and the
		// result is midnight at the start of that last day, not its final millisecond.
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		return calendar.getTimeInMillis();
	}

	public static long getMonthSameDay(long date, int dValue) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(date));
		// Keeps the time of day; add clamps the day of month, so the 31st of January plus one
		// month gives the last day of February, and a negative dValue moves backwards.
		calendar.add(Calendar.MONTH, dValue);
		return calendar.getTimeInMillis();
	}

	/**
	 * month goes straight into Calendar.MONTH, so it is zero-based (0 is January);
	 * getMonthFirstDay then zeroes the time taken from the current clock.
	 */
	public static long getFirstDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1); // 先回到1号，月份短的时候不会滚到下个月
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		return DateUtil.getMonthFirstDay(cal.getTimeInMillis());
	}

	public static long getLastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1); // 先回到1号，月份短的时候不会滚到下个月
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		// Returns midnight at the start of the month's last day, as getMonthLastDay does.
		return DateUtil.getMonthLastDay(cal.getTimeInMillis());
	}

	/**
	 * Compares calendar dates in the default time zone, not 24-hour spans: 23:59 and 00:01 of the
	 * next day give false, and a new formatter per call keeps the shared ones untouched.
	 */
	public static boolean isSameDay(long time1, long time2) {
		SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String date1 = dayFormatter.format(new Date(time1));
		String date2 =  dayFormatter.format(new Date(time2));
		return date1.equals(date2);
	}
	public static String getFormatDateOnlyDay(long timeInMillis) {
		final GregorianCalendar today = new GregorianCalendar();
		final GregorianCalendar formatDate = new GregorianCalendar();
		formatDate.setTimeInMillis(timeInMillis);

		// Returns "今天" for the current date and "昨天" when month matches and the day is one less;
		// anything else in the same year gets "M月d日", and other years get the full date.
		if (today.get(Calendar.YEAR) == formatDate.get(Calendar.YEAR)) {
			if (today.get(Calendar.MONTH) == formatDate.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) == formatDate.get(Calendar.DAY_OF_MONTH)) {
				return "今天";
			}
			else if (today.get(Calendar.MONTH) == formatDate.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) == formatDate.get(Calendar.DAY_OF_MONTH) + 1) {
				return "昨天";
			} else {
				return monthDateFormatter.format(formatDate.getTime());
			}
		} else {
			return yearDateFormatter.format(formatDate.getTime());
		}
	}
	
	/**
	 * Same branches as getFormatDateOnlyDay, but today shows only HH:mm and yesterday shows "昨天
	 * HH:mm".
	 */
	public static String getFormatDateDayAndTimeShort(long timeInMillis) {
	    final GregorianCalendar today = new GregorianCalendar();
        final GregorianCalendar formatDate = new GregorianCalendar();
        formatDate.setTimeInMillis(timeInMillis);

        if (today.get(Calendar.YEAR) == formatDate.get(Calendar.YEAR)) {
            if (today.get(Calendar.MONTH) == formatDate.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) == formatDate.get(Calendar.DAY_OF_MONTH)) {
                return timeDateFormatter.format(formatDate.getTime());
            } else if (today.get(Calendar.MONTH) == formatDate.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) == formatDate.get(Calendar.DAY_OF_MONTH) + 1) {
                return timeYesdDateFormatter.format(formatDate.getTime());
            } else {
                return monthDateFormatter.format(formatDate.getTime());
            }
        } else {
            return yearDateFormatter.format(formatDate.getTime());
        }
	}

	/**
	 * Same branches again, except that older dates also carry the time: "M月d日 HH:mm" this year and
	 * the year-prefixed form for other years.
	 */
	public static String getFormatDateDayAndTime(long timeInMillis) {
		final GregorianCalendar today = new GregorianCalendar();
		final GregorianCalendar formatDate = new GregorianCalendar();
		formatDate.setTimeInMillis(timeInMillis);

		if (today.get(Calendar.YEAR) == formatDate.get(Calendar.YEAR)) {
			if (today.get(Calendar.MONTH) == formatDate.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) == formatDate.get(Calendar.DAY_OF_MONTH)) {
				return timeDateFormatter.format(formatDate.getTime());
			} else if (today.get(Calendar.MONTH) == formatDate.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) == formatDate.get(Calendar.DAY_OF_MONTH) + 1) {
				return timeYesdDateFormatter.format(formatDate.getTime());
			} else {
				return monthDateFormatterWithTime.format(formatDate.getTime());
			}
		} else {
			return yearDateFormatterWithTime.format(formatDate.getTime());
		}
	}
	public static String getFormatMonthTime(long timeInMillis) {
		return monthDateFormatterWithTime.format(new Date(timeInMillis));
	}
	public static String getFormatMonthDay(long timeInMillis) {
		return monthDateFormatter.format(new Date(timeInMillis));
	}

	public static String getFormatYearMonth(long timeInMillis) {
		return yearMonthDateFormatter.format(new Date(timeInMillis));
	}
	
	public static String getFormatYearMonthDay(long timeInMillis) {
	        return yearDateFormatter.format(new Date(timeInMillis));
	}

	public static String getFormatTime(long timeInMillis) {
		return timeDateFormatter.format(new Date(timeInMillis));
	}

	/**
	 * 获取指定时间所在周的开始和结束时间
	 * 
	 * @param time
	 *            毫秒时间
	 * @return 得到一周中开始和结束的时间戳:Long[2]={开始时间，结束}
	 */
	public static Long[] getWeekStartEnd(Long time) {
		// time is unboxed for new Date, so a null argument throws NullPointerException; the week
		// start is found exactly as in getRecentCurriculum but from the given time.
		Long arr[] = new Long[2];
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);// 当前日期
		// 定位到本周一零点
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		arr[0] = cal.getTimeInMillis();
		// Step back a week when Monday resolved to a later day than the input, as happens on
		// Sundays in Sunday-first locales.
		if (arr[0] > time) {
			arr[0] -= SEVEN_DAY_TIME;
		}
		// The end is the last millisecond before the next Monday: start + 604,800,000 - 1.
		arr[1] = arr[0] + SEVEN_DAY_TIME - 1;
		return arr;
	}
}
