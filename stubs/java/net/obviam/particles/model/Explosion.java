// Stand-in for the obviam particles sample: an explosion of particles that fly out from a point and fade.
package net.obviam.particles.model;

import java.util.Random;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Explosion {
	private float[] x, y, vx, vy;
	private int[] color;
	private int age;
	private final int life = 40;
	private final float size;
	private final Paint paint = new Paint();

	public Explosion(Context context, int count, int cx, int cy) {
		size = 3 * context.getResources().getDisplayMetrics().density;
		x = new float[count];
		y = new float[count];
		vx = new float[count];
		vy = new float[count];
		color = new int[count];
		Random r = new Random();
		for (int i = 0; i < count; i++) {
			double angle = r.nextDouble() * 2 * Math.PI;
			float speed = size * (1 + r.nextFloat() * 3);
			x[i] = cx;
			y[i] = cy;
			vx[i] = (float) (Math.cos(angle) * speed);
			vy[i] = (float) (Math.sin(angle) * speed);
			color[i] = Color.rgb(255, 128 + r.nextInt(128), r.nextInt(128));
		}
	}

	public boolean isDead() {
		return age >= life;
	}

	public void update() {
		for (int i = 0; i < x.length; i++) {
			x[i] += vx[i];
			y[i] += vy[i];
		}
		age++;
	}

	public void draw(Canvas canvas) {
		for (int i = 0; i < x.length; i++) {
			paint.setColor(color[i]);
			paint.setAlpha(255 - 255 * age / life);
			canvas.drawCircle(x[i], y[i], size, paint);
		}
	}
}
