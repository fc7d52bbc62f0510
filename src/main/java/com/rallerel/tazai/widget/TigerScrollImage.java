/*
 * Animates a three-column slot-machine view in which worker threads move each column's five image
 * cells down, recycle them at the top and finally stop on an image the caller chooses. start has
 * the internal Handler begin a repaint thread that invalidates the view every 20 ms, then launches
 * one thread per column, started 0, 2000 and 4000 ms later. Column threads change cell positions
 * under lock, and onDraw reads those positions to paint each cell scaled to a third of the view.
 * When the column started last finishes, repainting stops and the caller's Handler gets message 1.
 * The cells are created only in the first onDraw, so start must come after the view has been drawn
 * once.
 */
package com.rallerel.tazai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.rallerel.tazai.R;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TigerScrollImage extends ImageView {
    /**
     * Guards edits of objs by the column threads, so each move, shift and refill step runs as one
     * block.
     */
    private Object lock = new Object();
    private static final int IMAGE_SIZE = 6;
    private static final int IMAGE_DISPLAY_SIZE = 3;
    private static final int COLUMNS_COUNT = 3;
    private Bitmap[] images = new Bitmap[IMAGE_SIZE];
    /**
     * Each column has five cells: the three visible rows plus two spares. They stay ordered top to
     * bottom and exactly height apart, which the break test and the shift in TigerRunnable rely
     * on.
     */
    private TigerObj[][] objs = new TigerObj[COLUMNS_COUNT][IMAGE_DISPLAY_SIZE + 2];
    private Handler mainHandler;
    private Random random = new Random();
    /**
     * onDraw treats zero here as the sign that the view is not yet measured and init has not run.
     */
    private int totalWidth = 0;
    private int totalHeight = 0;
    /**
     * Size of one cell, a third of the view each way, so three columns and three rows fill it.
     */
    private int width = 0;
    private int height = 0;
    private boolean flashing = false;

    /**
     * Posts a redraw request every 20 ms while flashing is true, so the view repaints while the
     * columns move. Message 1 clears flashing and ends the loop.
     */
    private Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            while (flashing) {
                synchronized (lock) {
                    mHandler.sendEmptyMessage(0);
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("TigerScroll", "stop flashing...");
        }
    };
    private Context ctx;

    public TigerScrollImage(Context context) {
        super(context);
        ctx = context;
    }

    public TigerScrollImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    public TigerScrollImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On the first draw only, sizes the cells from the laid-out view and creates them.
        if (totalWidth == 0) {
            totalWidth = this.getWidth();
            totalHeight = this.getHeight();
            width = totalWidth / 3;
            height = totalHeight / 3;
            init();
        }
        Paint paint = new Paint();
        // Paints all five cells of each column, including those above or below the view, which the
        // canvas clips. Each bitmap is scaled into a width by height rectangle at its column's x
        // and its posY.
        for (int i = 0; i < COLUMNS_COUNT; i++) {
            for (int j = 0; j < IMAGE_DISPLAY_SIZE + 2; j++) {
                Bitmap image = images[objs[i][j].bitmapIndex];
                int x = i * width;
                int y = objs[i][j].posY;
                canvas.drawBitmap(
                        image,
                        new Rect(0, 0, image.getWidth(), image.getHeight()),
                        new Rect(x, y, x + width, y + height), paint);

            }
        }
    }

    /**
     * Each result indexes images and so must be 0 to 5. Message 2 starts the repaint thread.
     * scrollMillSeconds of 200 gives each column 100 steps per phase.
     */
    public void start(int result1, int result2, int result3, Handler handler) {
        this.mainHandler = handler;
        mHandler.sendEmptyMessage(2);
        new Thread(new TigerRunnable(0, 0, 200, result1)).start();
        new Thread(new TigerRunnable(1, 2000, 200, result2)).start();
        new Thread(new TigerRunnable(2, 4000, 200, result3)).start();
    }

    /**
     * Decodes the six bitmaps into fixed slots, which bitmapIndex and the result arguments index.
     * Cell j of each column then starts at j * height with a random image: rows 0 to 2 are
     * visible, and 3 and 4 lie below.
     */
    private void init() {
        images[4] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.seven);
        images[5] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bar);
        images[1] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.orange);
        images[3] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.mango);
        images[2] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.watermelon);
        images[0] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.cherry);
        for (int i = 0; i < COLUMNS_COUNT; i++) {
            for (int j = IMAGE_DISPLAY_SIZE + 1; j >= 0; j--) {
                objs[i][j] = new TigerObj(random.nextInt(IMAGE_SIZE), j * height);
                Log.d("trick2", i + "," + j + " = " + objs[i][j].posY);
            }
        }
    }

    private class TigerRunnable implements Runnable {
        private int index;
        private int waitMillSeconds;
        private int scrollTime;
        private int resultIndex;

        public TigerRunnable(int index, int waitMillSeconds, int scrollMillSeconds, int resultIndex) {
            this.index = index;
            this.waitMillSeconds = waitMillSeconds;
            // Halved, so 200 gives 100 steps in both the speed-up and the slow-down.
            this.scrollTime = scrollMillSeconds / 2;
            this.resultIndex = resultIndex;
        }

        @Override
        public void run() {
            try {
                TimeUnit.MILLISECONDS.sleep(waitMillSeconds);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int trickCount = 0;
            int k = 0;
            int i = this.index;
            int dy = 0;
            int total = 0;
            // In the speed-up, step s moves the column s pixels, so with 100 steps total reaches 1
            // + 2 + ... + 100 = 5050. trickCount counts the cells recycled during this phase.
            for (int s = 1; s <= this.scrollTime; s++) {
                dy = s;
                total += dy;
                synchronized (lock) {
                    // Cells move top to bottom, and the loop stops at the first cell pushed past
                    // totalHeight + height. Because cells are ordered, that cell and every later
                    // one are out of range and get overwritten, so they need not move.
                    for (k = 0; k < IMAGE_DISPLAY_SIZE + 2; k++) {
                        objs[i][k].posY += dy;
                        if (objs[i][k].posY > totalHeight + height)
                            break;
                    }
                    // Shift the column down and refill the freed top slots with new images
                    k = IMAGE_DISPLAY_SIZE + 2 - k;
                    // k is now the number of cells that fell out; at 0 both loops do nothing.
                    // Example: if only cell 4 passed the limit, k is 1, cells 0 to 3 copy into 1
                    // to 4, and cell 0 is refilled.
                    for (int j = IMAGE_DISPLAY_SIZE + 1; j >= k; j--) {
                        objs[i][j].bitmapIndex = objs[i][j - k].bitmapIndex;
                        objs[i][j].posY = objs[i][j - k].posY;
                    }
                    // Works upward so each new cell takes its position from the cell below it, one
                    // height higher, which keeps the spacing.
                    for (int j = k; j > 0; j--) {
                        trickCount++;
                        objs[i][j - 1].bitmapIndex = random.nextInt(IMAGE_SIZE);
                        objs[i][j - 1].posY = objs[i][j].posY - height;
                    }
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Move to Position
            synchronized (lock) {
                for (int m = 0; m < 2; m++) {

                    // Shifts keep cells at multiples of height plus r = total % height. Each pass
                    // adds 2h - r, and the slow-down later adds total again, so the final offset r
                    // + 2(2h - r) + total is a multiple of h. Example: h 100, total 5050, r 50
                    // gives dy 150, and the offsets go 50, 0, 50, then 5100, which is aligned.
                    dy = height - total % height + height;
                    for (k = 0; k < IMAGE_DISPLAY_SIZE + 2; k++) {
                        objs[i][k].posY += dy;
                        if (objs[i][k].posY > totalHeight + height)
                            break;
                    }
                    k = IMAGE_DISPLAY_SIZE + 2 - k;
                    for (int j = IMAGE_DISPLAY_SIZE + 1; j >= k; j--) {
                        objs[i][j].bitmapIndex = objs[i][j - k].bitmapIndex;
                        objs[i][j].posY = objs[i][j - k].posY;
                    }
                    for (int j = k; j > 0; j--) {
                        objs[i][j - 1].bitmapIndex = random.nextInt(IMAGE_SIZE);
                        objs[i][j - 1].posY = objs[i][j].posY - height;
                    }
                }
            }
            try {
                TimeUnit.MILLISECONDS.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // In the slow-down, steps shrink from scrollTime to 1, covering the same total
            // distance as the speed-up.
            for (int s = this.scrollTime; s >= 1; s--) {
                dy = s;
                synchronized (lock) {
                    for (k = 0; k < IMAGE_DISPLAY_SIZE + 2; k++) {
                        objs[i][k].posY += dy;
                        if (objs[i][k].posY > totalHeight + height)
                            break;
                    }
                    k = IMAGE_DISPLAY_SIZE + 2 - k;
                    for (int j = IMAGE_DISPLAY_SIZE + 1; j >= k; j--) {
                        objs[i][j].bitmapIndex = objs[i][j - k].bitmapIndex;
                        objs[i][j].posY = objs[i][j - k].posY;
                    }
                    for (int j = k; j > 0; j--) {
                        trickCount--;
                        // Each recycled cell lowers trickCount, and the cell filled when it
                        // reaches 2 gets resultIndex. That happens only if the speed-up recycled
                        // at least three cells; cells recycled by the alignment passes are not
                        // counted.
                        if (trickCount == 2) {
                            objs[i][j - 1].bitmapIndex = resultIndex;
                            objs[i][j - 1].posY = objs[i][j].posY - height;
                        } else {
                            objs[i][j - 1].bitmapIndex = random.nextInt(IMAGE_SIZE);
                            objs[i][j - 1].posY = objs[i][j].posY - height;
                        }
                    }
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only column 2 reports; it starts last and runs the same number of steps as the
            // others.
            if (index == 2) {
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * One cell: which of the six bitmaps it shows, and its top edge in view pixels.
     */
    private class TigerObj {
        public int bitmapIndex;
        public int posY;

        public TigerObj(int bitmapIndex, int posY) {
            this.bitmapIndex = bitmapIndex;
            this.posY = posY;
        }
    }

    // 0: redraw, 1: last column stopped, 2: start redrawing continuously
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the view. Case 1 clears flashing so
            // flashRunnable exits, repaints once for the final positions, and forwards message 1
            // to the Handler given to start, if there is one.
            switch (msg.what) {
                case 0:
                    invalidate(0, 0, totalWidth, totalHeight);
                    break;
                case 1:
                    flashing = false;
                    invalidate(0, 0, totalWidth, totalHeight);
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(1);
                    }
                    break;
                case 2:
                    // flashing is set before the thread starts; otherwise its loop would end at
                    // once.
                    flashing = true;
                    new Thread(flashRunnable).start();
                    break;
            }
        }
    };

}
