package com.rallerel.tazai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;

/*
 * Drag tab
 */
public class DragTab extends FrameLayout {
	private OnClickListener gameOnClickListener;
	private OnClickListener appOnClickListener;
	private TextView app;
	private TextView game;
	private TextView between;// the center of the moving button
	private int width;
	private int widgetWidth;
	// the currently displayed tab
	private int currentTab = -1;
	private int firstX;
	private CallDragTab callTab;
	private int betweenLeft;
	private boolean right;
	private Context context;

	public interface CallDragTab {
		public void getData(int tabIndex);
		// tabIndex: the index of current display tab
	}

	public DragTab(Context context) {
		super(context);
		// context must implement CallDragTab, or this cast throws.
		this.callTab = (CallDragTab) context;
		this.context=context;
	}

	public DragTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.callTab = (CallDragTab) context;
		}

	/**
	 * width is the largest left margin of the sliding button, which is its right-hand stop.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidgetWidth() {
		return widgetWidth;
	}

	public void setWidgetWidth(int widgetWidth) {
		this.widgetWidth = widgetWidth;
	}

	public TextView getBetween() {
		return between;
	}

	public void setBetween(TextView between) {
		this.between = between;
	}

	/**
	 * Tab 1 or 2. The button is not moved by this overload.
	 */
	public void setCurrentDragTab(int curTab) {
		this.setCurrentDragTab(curTab, false);// default to set the current
												// TabText
		// curTab==1 tab1 display
		// curTab==2 tab2 display

	}

	/*
	 * set tab1 button text
	 * 
	 * @param resId tab1 text
	 */
	public void setGameText(int resId) {
		// Ids of zero or less are ignored. game, app and between are null until onFinishInflate,
		// so every setter needs an XML-inflated view.
		if (resId > 0) {
			game.setText(resId);
		}
	}

	/*
	 * set tab1 button text
	 * 
	 * @param text tab1 text
	 */
	public void setGameText(String text) {
		if (text == null || text.length() == 0)
			return;
		game.setText(text);
	}

	/*
	 * set the tab2 button text
	 * 
	 * @param resId tab2 text
	 */
	public void setAppText(int resId) {
		if (resId > 0) {
			app.setText(resId);
		}
	}

	/*
	 * set the tab2 button text
	 * 
	 * @param text tab2 text
	 */
	public void setAppText(String text) {

		if (text == null || text.length() == 0)
			return;
		app.setText(text);
	}

	/*
	 * set the button center text
	 * 
	 * @param resId center text
	 */
	public void setBetweenText(int resId) {
		if (resId > 0) {
			between.setText(resId);
		}
	}

	/*
	 * set the button center text
	 * 
	 * @param text center text
	 */
	public void setBetweenText(String text) {
		if (text == null || text.length() == 0)
			return;
		between.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Moves are measured relative to this down position.
			firstX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) event.getX();
			int distance = moveX - firstX;
			move(distance);
			break;
		case MotionEvent.ACTION_UP:
			// On release the button snaps to 0 for tab 1 or to width for tab 2, and callTab is
			// told the index even if the tab did not change.
			if (currentTab == 1) { // set the button center to the left.
				if (betweenLeft != 0) {
					animationStart(-betweenLeft, 0);
				}
				callTab.getData(1);			
			} else if (currentTab == 2) {// set the button center to the
											// right.
				if (betweenLeft != width) {
					animationStart(betweenLeft, width);
				}
				callTab.getData(2);
				
			}

			break;
		}
		return true;

	}


	public void moveTest(){
		TLog.i("hansen", "====" + currentTab + "="  + betweenLeft + "=" + width);

		 if (currentTab == 1) { // set the button center to the left.
			if (betweenLeft != 0) {
				 animationStart(-betweenLeft, 0);
			}
			callTab.getData(1);			

		} else if (currentTab == 2) {// set the button center to the right.
			if (betweenLeft != width) {
				 animationStart(betweenLeft, width);

			}
			callTab.getData(2);
			
		}
		
		
	}
	/*
	 * set animation move the drag button
	 */
	private void animationStart(int left, final int leftMargin) {
		// width must be nonzero. left / width is integer division, so 150 / 300 gives 0.
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				left / width, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		trans.setStartOffset(0);
		trans.setDuration(100);
		trans.setFillBefore(false);
		between.startAnimation(trans);
		// The final position is applied through the margin right after the animation starts.
		setLayoutParams(leftMargin);
	}

	/*
	 * set Layout properties
	 */
	private void move(int distance) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		// This is read before the new margin is applied, so the tab choice below uses the previous
		// position.
		betweenLeft = between.getLeft();
		// A drag of at least width pins the button to the right stop.
		if (width <= distance) { 
			// set the button center to the right,when can not move to the right
			lp.leftMargin = width;
		} else if (distance <= 0) {
			// move to the left
			if (betweenLeft == width) {// can not move to the left when the
										// button center is in the right.
				right = true;
			} else if (betweenLeft == 0) {
				// can not move to the right when the button center is in the
				// left.
				right = false;
			}
			// The right flag is set only when a drag starts at an end, and a mid-track position
			// keeps the previous value. Dragging left from the right end gives width + distance,
			// clamped at 0. For example, 300 + (-100) gives 200.
			if (right) {
				lp.leftMargin = width + distance;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			} else {
				lp.leftMargin = distance;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			}
		} else if (distance > 0 && width > distance) {// move to the right
			lp.leftMargin = distance;
			// Dragging further right from the right stop keeps the button at width.
			if (betweenLeft == width) {
				lp.leftMargin = width;
			}
		}
		// The threshold is one third of widgetWidth, and a position exactly equal to it selects
		// tab 2. For example, a widgetWidth of 600 gives 200.
		if (widgetWidth / 3 <= betweenLeft) {
			setCurrentDragTab(2);
		} else if (widgetWidth / 3 >= betweenLeft) {
			setCurrentDragTab(1);
		}
		between.setLayoutParams(lp);

	}

	/*
	 * set the button center display
	 */
	public void setCurrentDragTab(int curTab, boolean isSetLayoutParams) {
		// Calls with the current tab are ignored. The centre button shows the selected tab's label
		// and hides that tab's own text.
		if (currentTab != curTab) {
			currentTab = curTab;
			if (curTab == 1) {
				game.setVisibility(View.INVISIBLE);
				app.setVisibility(View.VISIBLE);
				between.setText(game.getText());
				if (isSetLayoutParams) {
					setLayoutParams(0);
				}
			} else if (curTab == 2) {
				app.setVisibility(View.INVISIBLE);
				game.setVisibility(View.VISIBLE);
				between.setText(app.getText());
				if (isSetLayoutParams) {
					TLog.i("hansen", "===move width" + width);
					setLayoutParams(width);
				}
			}
		}
	}
	@Override
	protected void onFinishInflate() {
		this.game = (TextView) findViewById(R.id.game);
		this.app = (TextView) findViewById(R.id.app);
		this.between = (TextView) findViewById(R.id.between);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) between
				.getLayoutParams();

	}

	/*
	 * set the button center position
	 * 
	 * @param leftMargin the button center display
	 */
	private void setLayoutParams(int leftMargin) {
		// between must sit in a LinearLayout for this cast to work.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		lp.leftMargin = leftMargin;
		between.setLayoutParams(lp);
	}

	/*
	 * set game button click listener
	 * @param the button OnClickListener
	 */
	public void setGameClickListener(OnClickListener listener) {
		if (listener != null) {
			this.gameOnClickListener = listener;
			game.setOnClickListener(gameOnClickListener);
			// Registering a listener selects a tab without calling callTab. Whichever listener is
			// set last decides the initial tab.
			betweenLeft = 2;
			setCurrentDragTab(1);
		}
		
	}

	/*
	 * set app button clickListener
	 * @param the button OnClickListener
	 */
	public void setAppClickListener(OnClickListener listener) {
		if (listener != null) {
			this.appOnClickListener = listener;
			app.setOnClickListener(appOnClickListener);
			betweenLeft = 2;
			setCurrentDragTab(2);
		}
	}
}
