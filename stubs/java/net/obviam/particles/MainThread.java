// Stand-in for the obviam particles sample: the loop that updates and draws the panel until its explosion is over.
package net.obviam.particles;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class MainThread extends Thread {
	private final SurfaceHolder holder;
	private final MainGamePanel panel;
	private volatile boolean running;

	public MainThread(SurfaceHolder holder, MainGamePanel panel) {
		this.holder = holder;
		this.panel = panel;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			running = panel.update();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				panel.render(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
			try {
				sleep(30);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}
}
