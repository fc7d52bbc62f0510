/*
 * LinearLayout that lists a discussion adapter's rows as ordinary children and ends with a
 * load-more footer inflated through the page's layout inflater. setAdapter binds right away, so
 * setPage must be called before it.
 */
package com.rallerel.tazai.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.LV4DiscussPage;

public class ScrollEndRefreshListView extends LinearLayout {

	private View bottomView;
	private LV4DiscussPage adapter;
	private Activity page;
	
	public ScrollEndRefreshListView(Context context) {
		super(context);
	}
	
	public ScrollEndRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Activity getPage() {
		return page;
	}

	public void setPage(Activity page) {
		this.page = page;
	}

	public View getBottomView() {
		return bottomView;
	}

	public void setBottomView(View bottomView) {
		this.bottomView = bottomView;
	}

	public void bindLinearLayout() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row view is built once, with no convert view or parent, and inserted at its
			// position; rows are not recycled.
			View v = adapter.getView(i, null, null);
			addView(v, i);
		}
		// The footer goes after the last row, at index count.
		bottomView = page.getLayoutInflater().inflate(R.layout.layout_getmore, null);
		bottomView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// A tap only turns off further clicks on the footer; nothing is loaded here.
				bottomView.setClickable(false);
			}
		});
		addView(bottomView, count);
	}

	public LV4DiscussPage getAdapter() {
		return adapter;
	}

	public void setAdapter(LV4DiscussPage adapter) {
		this.adapter = adapter;
		this.bindLinearLayout();
	}
}
