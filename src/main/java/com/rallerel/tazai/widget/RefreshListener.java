package com.rallerel.tazai.widget;

import android.os.Handler;
import android.view.View;

/**
 * Callback that performs the refresh. NO_REFRESH is ignored by the scroll view's handler.
 */
public interface RefreshListener {
	
	public static final int NO_REFRESH = 0;//无刷新
	public static final int BEGIN_REFRESH = 1;//开始刷新
	public static final int COMPLETE_REFRESH = 2;//完成刷新
	
	/**
	 * 数据刷新用
	 * @param rootView	刷新的头部View
	 * @param handler	接收开始刷新和完成刷新消息
	 */
	public abstract void refresh(View rootView, Handler handler);
}
