/*
 * Static helpers that turn epoch milliseconds into display strings and parse date strings back
 * into milliseconds. Every formatter is created per call with the default locale and time zone.
 * displayTime combines the others: it picks relative wording for today, a yesterday or day-before
 * label for the past two days, and plain dates otherwise. It relies on getAgoTimeString and
 * isYesterDayOrBefore for those cases.
 */
package com.rallerel.tazai.util;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	private final static String TAG = "TimeUtil";
	static SimpleDateFormat fullScopesimpleDateFormat;
	static Date date = null;
	static String displayTime = "";
	static String nowTime;
	static String thisTime;
	static String whichdayStr = "";

	/**
	 * 将时间转为13位
	 */
	public static long getTime(String user_time) {
		long re_time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// A null or malformed string is logged and returns 0.
			re_time = sdf.parse(user_time).getTime();
		}
		catch (Exception e) {
			TLog.e(TAG, e.getMessage(), e);
		}
		return re_time;
	}

	/**
	 * 将时间转为13位
	 */
	public static long getHour(SimpleDateFormat sdf, String user_time) {
		long re_time = 0;
		try {
			// Works like getTime(String) but with the caller's pattern; 0 means parsing failed.
			re_time = sdf.parse(user_time).getTime();
		}
		catch (Exception e) {
			TLog.e(TAG, e.getMessage(), e);
		}
		return re_time;
	}

	/**
	 * 将时间转为MM-dd HH:mm字符串
	 */
	public static String getStrTime(long cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String re_StrTime = sdf.format(new Date(cc_time));
		return re_StrTime;
	}

	/**
	 * 得到小时和分钟
	 * 
	 * @param cc_time
	 * @return
	 */
	public static String getHourMin(long cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String re_StrTime = sdf.format(new Date(cc_time));
		return re_StrTime;
	}

	/**
	 * 今年的时间转为MM-dd HH:mm字符串，其他年份转为yyyy-MM-dd HH:mm字符串
	 */
	public static String getReportStrTime(long cc_time) {
		String re_StrTime = null;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		StringBuffer sf = new StringBuffer();
		TLog.d(TAG, "calendar.getTime() ="+sdf.format(System.currentTimeMillis())+",????sdf.format(cc_time)=" + sdf.format(cc_time));
		// Only the four-digit year strings are compared. A time in the current year gives "MM-dd
		// HH:mm", and any other year gives "yyyy-MM-dd HH:mm".
		if (sdf.format(System.currentTimeMillis()).equals(sdf.format(cc_time))) {
			re_StrTime = getStrTime(cc_time);
		}
		else {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			re_StrTime = sdf.format(new Date(cc_time));
		}
		return re_StrTime;
	}

	/** 按今天、昨天、前天、今年、往年显示时间 **/
	public static String displayTime(long cc_time) {
		String re_StrTime = null;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 0);
		calendar.add(Calendar.DATE, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		StringBuffer sf = new StringBuffer();
		// Branches go from nearest to farthest: same year, then same month-day (today), then
		// yesterday or the day before, then an earlier date this year.
		if (sdf.format(calendar.getTime()).equals(sdf.format(cc_time))) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
			if (sdf1.format(calendar.getTime()).equals(sdf1.format(cc_time))) {
				re_StrTime = getAgoTimeString(new Date(cc_time));
			}
			else if (isYesterDayOrBefore(cc_time, sdf1, sf)) {
				sdf = new SimpleDateFormat("HH:mm");
				sf.append(sdf.format(cc_time));
				re_StrTime = sf.toString();
			}
			else {
				sdf = new SimpleDateFormat("MM-dd");
				re_StrTime = sdf.format(cc_time);
			}
		}
		else {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			re_StrTime = sdf.format(cc_time);
		}
		return re_StrTime;
	}

	public static String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		return sdf.format(date);
	}

	/**
	 * 得到离当前时间的间距,用于留言时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getAgoTimeString(Date date) {
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Date agoTime = cal.getTime();
		// 当前时间与之前的时间之差
		long mtime = now.getTime() - agoTime.getTime();
		long stime = 0;// 相差的秒数
		stime = mtime / 1000;
		String str = "";// 最后返回的字符串
		long time_value = 0;
		long minute = 60;
		long hour = 3600;
		long day = 86400;
		// 超过一分钟返回分钟
		if (stime < minute) {
			time_value = stime;
			str = "刚刚";
		}
		else if (stime >= minute && stime < hour) {
			time_value = stime / minute;
			if (time_value <= 0) {
				time_value = 1;
			}
			str = time_value + "分钟前";
		}
		// 超过一小时返回小时
		else if (stime >= hour && stime < day) {
			time_value = stime / hour;
			if (time_value <= 0) {
				time_value = 1;
			}
			str = time_value + "小时前";
		}
		return str;
	}

	/**
	 * Appends the label to the caller's sf and returns true on a match, so displayTime can append
	 * the clock time after it. The first check compares against one day back, and if that fails a
	 * second comparison is made after adjusting the calendar.
	 */
	private static boolean isYesterDayOrBefore(long cc_time, SimpleDateFormat sdf, StringBuffer sf) {
		boolean flag = false;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		if (sdf.format(calendar.getTime()).equals(sdf.format(cc_time))) {
			sf.append("昨天");
			flag = true;
		}
		else {
			calendar.clear(Calendar.DATE);
			calendar.add(Calendar.DATE, -1);
			if (sdf.format(calendar.getTime()).equals(sdf.format(cc_time))) {
				sf.append("前天");
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * judge if the time style is 24 hour style
	 * 
	 * @param context
	 * @return
	 */
	public static boolean is24(Context context) {
		boolean is24 = false;
		// A null setting, meaning it was never set, is treated as 12-hour.
		String strTimeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		if (strTimeFormat != null && strTimeFormat.equals("24"))
			is24 = true;
		return is24;
	}

	/**
	 * 转换成 **:**:**的这种格式：输入秒数 返回多少小时多少分钟多少秒
	 * 
	 * @param second
	 * @return
	 */
	public static String convert(long second) {
		String s = "";
		// Whole days are used only above 86400. Example: 90000 gives "1天", while exactly 86400
		// falls through and gives "24:00:00".
		if (second > (3600 * 24)) {
			int day = (int) (second / (3600 * 24));
			return s + day + "天";
		}
		if (second <= 0) {
			return s + "直播中";
		}
		// Example: 3725 s gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and hours 62 / 60 = 1,
		// so "01:02:05".
		int s1 = (int) (second % 60);
		second /= 60;
		int m = (int) (second % 60);
		int h = (int) (second / 60);
		String sh = "", sm = "", ss = "";
		if (h > 9) {
			sh = h + "";
		}
		else {
			sh = "0" + h;
		}

		if (m > 9) {
			sm = m + "";
		}
		else {
			sm = "0" + m;
		}
		if (s1 > 9) {
			ss = s1 + "";
		}
		else {
			ss = "0" + s1;
		}
		return sh + ":" + sm + ":" + ss;
	}
}
