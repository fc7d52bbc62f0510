/*
 * Implements a scratch-off cover: beginRubber copies the cover image into an offscreen bitmap, and
 * touch strokes drawn with a fully transparent DST_IN paint erase that bitmap along the finger
 * path. The first touch-down sends message 0 to the supplied Handler once. Each finger lift
 * measures the erased share; above SCRATCH_ZONE percent it starts the particle explosion on the
 * supplied panel, clears the cover and broadcasts a showDialog intent.
 */
package com.rallerel.tazai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;

import net.obviam.particles.MainGamePanel;
import net.obviam.particles.MainThread;
import net.obviam.particles.model.Explosion;

/*
 * use for user slide to show the hide image
 */
public class CustomRelView extends RelativeLayout {

	private static final String TAG = "CustomRelView";
	private boolean isDraw = false;
	private boolean isShow = false;
	private Context context;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint;
	private float mX, mY;
	private MainGamePanel panelAniShow;
	private int pixels_width, pixels_height;
	private int total_count = 0;
	private float lastPercent;
	private float TOUCH_TOLERANCE;
	private Handler handler;
	private boolean isReqData = false;
	/**
	 * Percentage of fully transparent pixels above which the cover counts as scratched off.
	 */
	public final int SCRATCH_ZONE = 30;
	

	public CustomRelView(Context context) {
		super(context);
		this.context = context;

	}

	public CustomRelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomRelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// isDraw stays false until beginRubber runs, so touches are ignored until then.
		if (isDraw) {
			// The pending stroke is applied to the offscreen bitmap on every frame, so the erased
			// trail follows the finger during a move, before touchUp commits it.
			mCanvas.drawPath(mPath, mPaint);
			canvas.drawBitmap(this.mBitmap, 0, 0, null);
		}
	}

	/*
	 * draw bitmap which the user can scratch
	 */
	public void beginRubber(Handler handler, MainGamePanel panelAniShow,
			Bitmap bitmap, float paintStrokeWidth, float touchTolerance, int w,
			int h) {
		this.handler = handler;
		this.panelAniShow = panelAniShow;
		this.pixels_width = w;
		this.pixels_height = h;
		// Denominator for the erased percentage, taken from w and h rather than from the bitmap's
		// size.
		total_count = pixels_width * pixels_height;
		TOUCH_TOLERANCE = touchTolerance;
		mPaint = new Paint();
		mPaint.setAlpha(0);// 完全透明
		// DST_IN scales the destination by the paint's alpha, so with alpha 0 every stroked pixel
		// becomes fully transparent.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));// 关键：PorterDuff.Mode.DST_IN 没轨迹
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(paintStrokeWidth);
		mPath = new Path();
		try {
			TLog.i(TAG, "=================:" + getLayoutParams().width
					+ getLayoutParams().height + "====");

			mBitmap = Bitmap.createBitmap(getLayoutParams().width,
					getLayoutParams().height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError  e) {
			TLog.e(TAG, e.getMessage(), e);
			System.gc();
			System.runFinalization();
			Toast.makeText(context, context.getResources().getString(R.string.failed_loaddata_msg), Toast.LENGTH_LONG)
			.show();
			// The context must be an Activity here. isDraw stays false after this return, so
			// touches and drawing stay ignored.
			Activity activity = (Activity) context;
			activity.finish();			
			return;
		}
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawBitmap(bitmap, 0, 0, null);
		isDraw = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDraw) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// isReqData lets the handler message go out only on the first touch-down in this
				// view's life.
				if(!isReqData){
					isReqData = true;
					handler.sendEmptyMessage(0);				
				}
				touchDown(event.getX(), event.getY());
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(event.getX(), event.getY());
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touchUp(event.getX(), event.getY());
				invalidate();
				if (!isShow) {
					checkScratchedArea(SCRATCH_ZONE);// check scratch zone
				}
				break;
			default:
				break;
			}
		}
		// Returning true keeps this view receiving the MOVE and UP events of the gesture.
		return true;
	}

	private void touchDown(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves smaller than TOUCH_TOLERANCE on both axes are dropped. For a last point (10,10)
		// and a touch at (20,30), a curve ends at (15,20) with (10,10) as its control.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// 由于需要使画出的曲线更光滑，所以调用二次函数的贝塞尔曲线更好,
			// (mX，mY)为调用moveTo的起点
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touchUp(float x, float y) {
		mPath.lineTo(x, y);
		mCanvas.drawPath(mPath, mPaint);
		mPath.reset();// 路径要reset,这样：未触摸时不会出现第一次初始位置有橡皮檫印记
	}

	/*
	 * check the scratch zone
	 */
	private void checkScratchedArea(int trans_percent) {
		int transparent_count = 0;
		TLog.d(TAG, "checkScratchedArea()");
		for (int i = 0; i < pixels_width; i++) {
			for (int j = 0; j < pixels_height; j++) {
				try {
					// A pixel counts only if its colour value is exactly 0. The count only grows,
					// so the percent is checked after every pixel and the scan stops once it
					// passes the limit; for example, 6100 of 200 by 100 pixels gives 30.5, above
					// 30.
					if (mBitmap.getPixel(i, j) == 0) {
						transparent_count++;
					}
					// 显示透明区域所占百分比
					lastPercent = (float) transparent_count / total_count * 100;
					if (lastPercent > trans_percent) {
						isShow = true;

						Explosion explosion = new Explosion(
								context,
								300,
								panelAniShow.getWidth() / 2,
								panelAniShow.getHeight() / 2);
						panelAniShow.getExplosion(explosion);
						MainThread mainThread = new MainThread(
								panelAniShow.getHolder(), panelAniShow);
						mainThread.setRunning(true);
						mainThread.start();
						mCanvas.drawColor(Color.TRANSPARENT,
								android.graphics.PorterDuff.Mode.CLEAR);
						Intent intent = new Intent();
						intent.setAction("android.intent.action.showDialog");
						context.sendBroadcast(intent);
						break;
					}
				} catch (Exception e) {
					TLog.e(TAG, e.getMessage(), e);
				}
			}
			if (isShow) {
				// With alpha 255, DST_IN leaves the destination unchanged, so strokes after the
				// reveal erase nothing more.
				mPaint.setAlpha(255);
				break;
			}
		}
	}
}
