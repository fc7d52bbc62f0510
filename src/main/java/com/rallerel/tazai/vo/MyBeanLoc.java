/*
 * Adds a local collection counter num to MyBean: canGetBean allows a collection only while num is
 * at most 4 and more than four hours have passed since lastcrop_time, incNum counts collections,
 * and checkAndClearNum resets num once a UTC day boundary after the last crop has passed.
 */
package com.rallerel.tazai.vo;

import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.TimeUtil;

public class MyBeanLoc extends MyBean {

	public boolean first;
	public static final long HOUR_SECOND = 3600;
	public final  long DAY_SECOND =  86400;
	private int num;
	
	
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public boolean canGetBean(){
		boolean ret = false;
		if(num <= 4){
			//精确到秒
			long now = System.currentTimeMillis()/1000;
			// Example: lastcrop_time 1000 gives 15400, and now must be strictly greater for a
			// collection.
			long nextCropTime = getLastcrop_time()+ HOUR_SECOND * 4;
			TLog.i("hansen", "====last:"+TimeUtil.getTime(nextCropTime * 1000));
			TLog.i("hansen", "====now:"+TimeUtil.getTime(now * 1000));
			if(now >nextCropTime)
				ret = true;
		}
		return ret;
	}
	/**
	 * Stops at 5, the first value for which canGetBean returns false.
	 */
	public int incNum(){
		if(num <= 4)
			num++;
		return num;
	}
	public void checkAndClearNum(){
		// First multiple of 86400 after the last crop: lastcrop_time 90000 gives day 2 and
		// nextDayStart 172800.
		long day = super.getLastcrop_time()/DAY_SECOND +1 ;
		long nextDayStart = day * DAY_SECOND ;
		if(System.currentTimeMillis()/1000 >nextDayStart)
			num = 0;
	}
	
}
