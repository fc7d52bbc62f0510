/*
 * The remaining seconds are formatted as two-digit hour, minute and second strings. For example,
 * 3725 seconds gives "01", "02" and "05".
 */
package com.rallerel.tazai.util;

/**
 * Countdown of whole seconds; desc() takes one second off while any remains.
 */
public class ElapseTimer {
	private volatile int second;

	public ElapseTimer(int second) {
		this.second = second;
	}

	public boolean desc() {
		if (second <= 0) {
			return false;
		}
		second--;
		return true;
	}

	public int getWholeSecond() {
		return second;
	}

	public int getHour() {
		return second / 3600;
	}

	public String getHourString() {
		return two(getHour());
	}

	public String getMinuteString() {
		return two(second % 3600 / 60);
	}

	public String getSecondString() {
		return two(second % 60);
	}

	private static String two(int n) {
		// Only single digits are padded, so 360000 seconds shows its hour as "100".
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
