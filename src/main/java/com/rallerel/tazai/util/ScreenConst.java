/*
 * Interface of int screen-size constants, numbered 6 to 9 from small to big.
 */
package com.rallerel.tazai.util;

public interface ScreenConst {
	public final String TAG="ScreenConst";
	
	public final int SCREEN_SMALL = 6;
	public final int SCREEN_NORMAL = 7;
	public final int SCREEN_MIDDLE = 8;
	public final int SCREEN_BIG = 9;
}
