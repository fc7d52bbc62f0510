/*
 * Shows each Adapter item as a child of a LinearLayout, like a list that does not scroll.
 * setAdapter stores the adapter and binds it at once, giving every item view the current click
 * listener, a touch listener and its position as tag.
 */
package com.rallerel.tazai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.rallerel.tazai.util.TLog;

public class FlashListView extends LinearLayout {

	private String TAG = "FlashListView";

	private Context context;
	private Adapter adapter;
	/**
	 * Clicks do nothing by default. bindLinearLayout captures the listener when it runs, so
	 * setItemClickListener only affects views bound afterwards.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	public FlashListView(Context context) {
		super(context);
	}

	public FlashListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter must be set first. Item views are built without a convert view or parent and
	 * added at their position index.
	 */
	public void bindLinearLayout() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			TLog.d(TAG, "i = " + i);
			View v = adapter.getView(i, null, null);
			v.setOnClickListener(onClickListener);
			// Only redraws this layout and returns false, so the item view still handles the touch
			// and its click listener can fire. The cast needs the Integer tag set below, which is
			// in place before any touch arrives.
			v.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int tag = (Integer) v.getTag();

					invalidate();
					return false;
				}
			});
			v.setTag(i);
			addView(v, i);
		}
		TLog.v("countTAG", "" + count);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		bindLinearLayout();
	}

	public View.OnClickListener getItemClickListener() {
		return onClickListener;
	}

	public void setItemClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}

	public void setContext(Context ctx) {
		context = ctx;
	}

}
