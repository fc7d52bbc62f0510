// Stand-in for the obviam particles sample: a transparent SurfaceView that shows one explosion and passes touches to the scratch cover under it.
package net.obviam.particles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.rallerel.tazai.widget.CustomRelView;

import net.obviam.particles.model.Explosion;

public class MainGamePanel extends SurfaceView {
	private Explosion explosion;
	private CustomRelView crv;

	public MainGamePanel(Context context) {
		this(context, null);
	}

	public MainGamePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	public void setCrv(CustomRelView crv) {
		this.crv = crv;
	}

	public void getExplosion(Explosion explosion) {
		this.explosion = explosion;
	}

	/** Moves the particles; false once the explosion is over. */
	boolean update() {
		Explosion e = explosion;
		if (e == null || e.isDead()) {
			return false;
		}
		e.update();
		return true;
	}

	void render(Canvas canvas) {
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		Explosion e = explosion;
		if (e != null && !e.isDead()) {
			e.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (crv != null) {
			return crv.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
