/*
 * Stream, validation and duration-formatting helpers. Each method is static and independent, with
 * no shared state.
 */
package com.rallerel.tazai.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	// 字节流复制
	public static void CopyStream(InputStream Input, OutputStream Output) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			while ((bytesRead = Input.read(buffer, 0, buffer.length)) != -1) {
				Output.write(buffer, 0, bytesRead);
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

	public static boolean isEmail(String email) {
		Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}

	public static boolean isCellphone(String cellphone) {
		// matches() needs the whole string to fit: a "1" and exactly ten more digits.
		// "13800000000" passes, while "+8613800000000" fails.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(cellphone);
		return matcher.matches();
	}

	public static String convert(long second) {
		String s = "";
		// Same breakdown as TimeUtil.convert, with a "  剩余" prefix and "已经过期" for zero or less.
		// Example: 86401 gives "  剩余1天".
		if (second > (3600 * 24)) {
			int day = (int) (second / (3600 * 24));
			return s + "  剩余" + day + "天";
		}
		if (second <= 0) {
			return s + "已经过期";
		}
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
		return "  剩余" + sh + ":" + sm + ":" + ss;
	}

	public static String toTime(long second) {
		// The argument is in seconds and is scaled to milliseconds here, unlike toTime1 and
		// toTime2.
		Date date = new Date(second * 1000);
		SimpleDateFormat sdfencoder = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdfencoder.format(date);
	}

	public static String toTime1(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdfencoder = new SimpleDateFormat("MM-dd HH:mm:ss");
		return sdfencoder.format(date);
	}

	public static String toTime2(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdfencoder = new SimpleDateFormat("MM月dd日");
		return sdfencoder.format(date);
	}

	public static String convertSFM(long second) {
		String s = "";
		if (second > (3600 * 24)) {
			int day = (int) (second / (3600 * 24));
			return s + day + "天";
		}
		// Zero or negative gives "00:00:00" instead of a status word. Above a day it gives whole
		// days, as in convert.
		if (second <= 0) {
			return "00:00:00";
		}
		int s1 = (int) (second % 60);
		second /= 60;
		int m = (int) (second % 60);
		int h = (int) (second / 60);
		String sh = "", sm = "", ss = "";
		if (s1 < 10) {
			ss = "0" + s1;
		}
		else {
			ss = s1 + "";
		}

		if (m < 10) {
			sm = "0" + m;
		}
		else {
			sm = m + "";
		}
		if (h < 10) {
			sh = "0" + h;
		}
		else {
			sh = h + "";
		}
		return (sh) + ":" + sm + ":" + ss;
	}
}
