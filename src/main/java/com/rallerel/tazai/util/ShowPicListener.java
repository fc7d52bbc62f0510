/*
 * Image-loading listener that paints the loaded bitmap as the background of a preset view. When no
 * bitmap arrives, it falls back to a drawable resource id.
 */
package com.rallerel.tazai.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class ShowPicListener extends SimpleImageLoadingListener {
	private View showView;
	/**
	 * A value of 0 means no fallback resource, and the background is left unchanged.
	 */
	private int picId;
	
	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public View getShowView() {
		return showView;
	}

	public void setShowView(View showView) {
		this.showView = showView;
	}


	@Override  
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
		// It paints showView rather than the view argument, so setShowView must be called before
		// loading completes.
		if(loadedImage!=null){
			showView.setBackgroundDrawable(new BitmapDrawable(loadedImage));	
		}else{
			if(this.picId!=0)
				showView.setBackgroundResource(picId);
		}
    }  
}
