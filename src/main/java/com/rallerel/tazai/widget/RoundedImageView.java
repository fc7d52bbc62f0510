/*
 * Image view that shows its picture as a background bitmap with corners cut away by a Porter-Duff
 * mask. Radii come from XML attributes: a nonzero uniform radius overrides the four per-corner
 * values, and all zeros leave the image unmasked. Both setCustomBackground overloads choose the
 * uniform or per-corner path and replace the view background with a new BitmapDrawable.
 * setImageResource and setImageBitmap are redirected to them, so those two calls set the
 * background rather than the image source.
 */
package com.rallerel.tazai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallerel.tazai.R;

//设置了统一圆角则以其为准；
//没有统一圆角则分别取4个角的圆角值

public class RoundedImageView extends ImageView {
    /**
     * Holds the last drawable passed to the drawable setter; the bitmap setter does not update it.
     */
    private Drawable background;
    private Context context;
    
    /**
     * When nonzero, the four per-corner radii below are ignored.
     */
    private int roundCorner = 0;
    /**
     * As traced in toComplexRoundCorner: 1 is top-left, 2 top-right, 3 bottom-right, 4
     * bottom-left.
     */
    private int roundCorner1 = 0;
    private int roundCorner2 = 0;
    private int roundCorner3 = 0;
    private int roundCorner4 = 0;
    
    /**
     * Without attributes every radius stays 0, so images are shown unrounded.
     */
    public RoundedImageView(Context context) {
        super(context);
        this.context = context;
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initAttr(context, attrs);
        
        this.context = context;
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initAttr(context, attrs);
        
        this.context = context;
    }
    
    private void initAttr(Context context, AttributeSet attrs) {
    	//获取自定义变量
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageViewStyle);
    	// Radii are read as plain integers and applied in the bitmap's own pixels, not in dp.
    	this.roundCorner = a.getInteger(R.styleable.RoundedImageViewStyle_roundCorner, 0);
    	this.roundCorner1 = a.getInteger(R.styleable.RoundedImageViewStyle_roundCorner1, 0);
    	this.roundCorner2 = a.getInteger(R.styleable.RoundedImageViewStyle_roundCorner2, 0);
    	this.roundCorner3 = a.getInteger(R.styleable.RoundedImageViewStyle_roundCorner3, 0);
    	this.roundCorner4 = a.getInteger(R.styleable.RoundedImageViewStyle_roundCorner4, 0);
    	// Without a background attribute the default drawable is used, and it is applied at once,
    	// so the view shows it from inflation.
    	int id = a.getResourceId(R.styleable.RoundedImageViewStyle_background, R.drawable.avatarbig);    		
		background = getResources().getDrawable(id);
		setCustomBackground(background);
    }
 
    public Drawable getCustomBackground() {
        return background;
    }
 
    /**
     * 设置圆角
     * @param background
     */
    public void setCustomBackground(Drawable background) {
    	this.background = background;
    	// The cast needs a BitmapDrawable or null, and it runs before the branch, so even the
    	// unrounded case requires that type.
    	BitmapDrawable drawable = (BitmapDrawable) background;
    	if (roundCorner == 0) {
    		//roundCorner = 0，即分别对4个角作圆角操作
    		if (roundCorner1 == 0 && roundCorner2 == 0
				&& roundCorner3 == 0 && roundCorner4 == 0) {
    			//4个角都没设置就不用再修改了
				super.setBackgroundDrawable(background);
    		} else {
    			super.setBackgroundDrawable(new BitmapDrawable(toComplexRoundCorner(drawable.getBitmap(), 
    					roundCorner1, roundCorner2, roundCorner3, roundCorner4)));
    		}
    	} else {
    		//roundCorner非0，即对4个角同时操作
    		super.setBackgroundDrawable(new BitmapDrawable(toRoundCorner(drawable.getBitmap(), roundCorner)));
    	}
    }

    @Override
    public void setImageResource(int resId) {
        // Resource images take the drawable path, which also records them in background.
        setCustomBackground(context.getResources().getDrawable(resId));
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        setCustomBackground(bm);
    }
    
    /**
     * 设置圆角
     * @param bitmap
     */
    public void setCustomBackground(Bitmap bitmap) {
    	if (roundCorner == 0) {
    		//roundCorner = 0，即分别对4个角作圆角操作
    		if (roundCorner1 == 0 && roundCorner2 == 0
				&& roundCorner3 == 0 && roundCorner4 == 0) {
    			//4个角都没设置就不用再修改了
    			super.setBackgroundDrawable(new BitmapDrawable(bitmap));
    		} else {
    			super.setBackgroundDrawable(new BitmapDrawable(toComplexRoundCorner(bitmap, 
    					roundCorner1, roundCorner2, roundCorner3, roundCorner4)));
    		}
    	} else {
    		//roundCorner非0，即对4个角同时操作
    		super.setBackgroundDrawable(new BitmapDrawable(toRoundCorner(bitmap, roundCorner)));
    	}
    }
    
    /**
     * Draws an opaque rounded rectangle the size of the bitmap, then draws the bitmap with SRC_IN
     * so only pixels inside it remain. Returns null if the output bitmap cannot be allocated.
     */
    private static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
    	Bitmap output = null;
    	try {
    		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
					.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);
			float roundPx = pixels;
			paint.setAntiAlias(true);
			// Cleared to transparent so the cut corners end with alpha 0.
			canvas.drawARGB(0, 0, 0, 0);
			// Under SRC_IN only the mask's alpha counts; this color never shows.
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
//			Xfermode---SRC_IN：取两层绘制交集 . 显示上层
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			output = null;
		}
		return output;
    }
    
    //这样添加后可以对4个角分别控制
    private static Bitmap toComplexRoundCorner(Bitmap bitmap, 
			int roundCorner1, int roundCorner2, int roundCorner3, int roundCorner4) {
		Bitmap output = Bitmap
				.createBitmap(bitmap.getWidth(), bitmap
						.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Rect rect = new Rect(0, 0, w, h);

		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		
		Path path = new Path();
		path.moveTo(roundCorner1, 0);
		// MoveTo(x, y)：将画笔移动到指定的坐标
		path.moveTo(w-roundCorner2, 0);
		// path.arcTo(RectF oval, float startAngle, float sweepAngle) ： 画弧
		path.arcTo(new RectF(w-(roundCorner2*2), 0, w, roundCorner2*2), 270, 90);
		path.lineTo(w, h-roundCorner3);
		path.arcTo(new RectF(w-(roundCorner3*2), h-(roundCorner3*2), w, h), 0, 90);
		path.lineTo(roundCorner4, h);
		path.arcTo(new RectF(0, h-(roundCorner4*2), roundCorner4*2, h), 90, 90);
		path.lineTo(0, roundCorner1);
		path.arcTo(new RectF(0, 0, roundCorner1*2, roundCorner1*2), 180, 90);

		// Closing draws the top edge back from the end of the top-left arc at (roundCorner1, 0).
		path.close(); //封闭
		canvas.drawPath(path, paint); //画path
		
		paint.setColor(0xFFFFFFFF);
		path.close();
		
		// ============ 以上是画4个圆角 ===========
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);// 将bitmap以Rect为样式画到Rect上
		
		canvas.drawArc(new RectF(w-roundCorner2, 0, w, roundCorner2), 270, 0, false,
				paint);
		return output;
	}
}
