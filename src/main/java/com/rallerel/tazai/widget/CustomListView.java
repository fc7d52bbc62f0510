/*
 * Lays out every item of an Adapter as a child of a LinearLayout, with no scrolling or view
 * recycling; setAdapter stores the adapter and binds it at once.
 */
package com.rallerel.tazai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.tazai.util.TLog;

public class CustomListView extends LinearLayout {
	private String TAG = "CustomListView";
	private Context context;
	private TextView foot;
	private Adapter adapter;

	
	 public CustomListView(Context context)
     {
	     super(context);
	     TLog.i(TAG, "====in=CustomListView");

     }

    //在XML布局中使用时自动调用的
	public CustomListView(Context context, AttributeSet attrs){
	    super(context, attrs);
	    this.context = context;
    }
	

	public void bindLinearLayout(){
		// The adapter must be set before this runs. Each item view is built with no convert view
		// and no parent, tagged with its position and inserted at that index. Children already
		// present are not removed first.
		int count = adapter.getCount();
		for(int i=0; i<count; i++){
			View v = adapter.getView(i, null, null);
			v.setTag(i);
			addView(v, i);
		}
		Log.v("countTAG", "" + count);
	}
	
	public Adapter getAdapter(){
		return adapter;
	}
	
	public void setAdapter(Adapter adapter){
		this.adapter = adapter;
		bindLinearLayout();
	}
}
