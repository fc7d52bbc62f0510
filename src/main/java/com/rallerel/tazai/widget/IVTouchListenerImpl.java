/*
 * Dims an ImageView to alpha 150 of 255 while it is pressed and restores full opacity on release
 * or cancel. The view it is attached to must be an ImageView.
 */
package com.rallerel.tazai.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.rallerel.tazai.util.TLog;

public class IVTouchListenerImpl implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		TLog.i("","====in   ====setOnTouchListener");
		ImageView imageView = (ImageView) v;
		 // dim the image while pressed
		 if(event.getAction() == MotionEvent.ACTION_DOWN) {
				imageView.setAlpha(150);
			imageView.invalidate();
		 }
		 // restore full opacity on release or cancel
		 if(event.getAction() == MotionEvent.ACTION_UP
				 ||event.getAction()==MotionEvent.ACTION_CANCEL) {
				imageView.setAlpha(255);
			imageView.invalidate();
		}
			 // Returning false leaves the event to the view's own touch handling, so clicks still
			 // work.
			 return false;
		
	}
}
