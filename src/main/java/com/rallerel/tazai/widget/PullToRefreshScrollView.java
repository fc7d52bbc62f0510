/*
 * Scroll view that turns a downward drag at the top of its content into a pull-to-refresh gesture,
 * drawing feedback in a header view found by id inside its first child. A touch listener follows
 * the drag in screen coordinates, shows the header through top padding, and moves a state field
 * from tap to pull to release. Lifting the finger in the release state hands the header and a
 * Handler to the RefreshListener. The listener then sends BEGIN_REFRESH, which shows progress and
 * arms a 30-second reset, and COMPLETE_REFRESH, which cancels that reset and hides the header. No
 * touch handling happens until a listener is set.
 */
package com.rallerel.tazai.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PullToRefreshScrollView extends ScrollView {

    /** 下拉刷新状态 */
    private static final int TAP_TO_REFRESH = 1;
    /** 手指拖动状态 */
    private static final int PULL_TO_REFRESH = 2;
    /** 拖动到可刷新状态 */
    private static final int RELEASE_TO_REFRESH = 3;
    /** 刷新中状态 */
    private static final int REFRESHING = 4;
    /** 当前拖拉状态 */
    private int mRefreshState;
    /** 向下动画 */
    private RotateAnimation mFlipAnimation;
    /** 向上动画 */
    private RotateAnimation mReverseFlipAnimation;
    
    /**
     * Header widgets are looked up on the first touch handled while a listener is set, and stay
     * null until then; the state methods below all use them.
     */
    private TextView mRefreshViewText;
    private ImageView mRefreshViewImage;
    private ProgressBar mRefreshViewProgress;
    private TextView mRefreshViewLastUpdated;
    
    /**
     * Time shown in the last-updated label; it starts at construction and is replaced each time a
     * refresh begins.
     */
    private Date updateDate = new Date();
    /**
     * Created with an empty pattern; init applies the real pattern before anything is formatted.
     */
    private SimpleDateFormat updateDateFormatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE); //设置时间格式
	private LayoutInflater mInflater;
    
    /**
     * While this is null the touch listener does nothing, so the header never reacts.
     */
    private RefreshListener refreshListener = null;
    
    public PullToRefreshScrollView(Context context)
    {
    	super(context);
    	// Prefix for the last-updated label; every constructor loads it before init.
    	strLastUpdate = context.getResources().getString(R.string.common_last_update);
        init(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        strLastUpdate = context.getResources().getString(R.string.common_last_update);
        init(context);
    }
    
    public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
    	
    	strLastUpdate = context.getResources().getString(R.string.common_last_update);
    	init(context);
    }
    
    /**
     * 刷新后更新列表数据
     * @param refreshListener
     */
    public void setRefreshListener(RefreshListener refreshListener) {
    	this.refreshListener = refreshListener;
    }

    /**
     * Initialize the UI
     * 
     * @param context
     */
    private void init(Context context)
    {
    	
    	// Init Animations
    	
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        // 设置第一种状态
        mRefreshState = TAP_TO_REFRESH;
        
        updateDateFormatter.applyPattern("yyyy/MM/dd HH:mm:ss");
        
        setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TLog.d("tests", "enter..............");
				// Touches are ignored while refreshing, so a drag cannot restart the cycle before
				// COMPLETE_REFRESH or the timeout.
				if (refreshListener != null && mRefreshState != REFRESHING)
				{
					// On the first handled touch the content child is taken and its screen
					// position saved as the baseline; later, location minus oldLocation measures
					// how far the content has moved from there.
					if (child == null)
					{
						child = getChildAt(0);
						child.getLocationOnScreen(oldLocation);
					}
					if (head == null)
					{
						// The header and its widgets are found inside the child by id, so the
						// content layout must contain these ids.
						head = child.findViewById(R.id.pull_to_refresh_header);
					}
			        
			        if (mRefreshViewText == null)
			        {
			        	mRefreshViewText = (TextView) head.findViewById(R.id.pull_to_refresh_text);
			        }
			        if (mRefreshViewImage == null)
			        {
			        	mRefreshViewImage = (ImageView) head.findViewById(R.id.pull_to_refresh_image);
			            mRefreshViewImage.setImageResource(R.drawable.pull_to_refresh);
			        }
			        if (mRefreshViewProgress == null)
			        {
			        	mRefreshViewProgress = (ProgressBar) head.findViewById(R.id.pull_to_refresh_progress);
			        }
			        if (mRefreshViewLastUpdated == null)
			        {
			        	mRefreshViewLastUpdated = (TextView) head.findViewById(R.id.pull_to_refresh_updated_at);
			        }
			        
			        // The label is rebuilt on every event from updateDate, so it shows the time
			        // the last refresh began.
			        mRefreshViewLastUpdated.setText(strLastUpdate + updateDateFormatter.format(updateDate));
					mRefreshViewImage.setMinimumHeight(50);
					
					switch (event.getAction()) 
					{
						case MotionEvent.ACTION_DOWN: // 按下
							// Down anchors the drag by storing the start point and the child's
							// current screen position.
							isSrcPointRecorded = true;
							child.getLocationOnScreen(location);
							srcPoint[0] = (int) event.getX();
							srcPoint[1] = (int) event.getY();
							TLog.d("tests", "1");
							break;
						case MotionEvent.ACTION_MOVE: // 拖动
							
							// At the top (offset 0), a finger 30 px below the start gives 30 > 0,
							// so the header branch runs. Scrolled 100 px down (offset -100) with
							// the finger 60 px lower gives 60 - 100 = -40 <= 0, so the start point
							// is re-anchored here and no header shows. A child lying below its
							// baseline also re-anchors.
							if(location[1] - oldLocation[1] > 0 //判断滚动条是否在顶端
									|| event.getY() - srcPoint[1] + location[1] - oldLocation[1] <= 0) //判断手是否是向下滚动
							{
								isSrcPointRecorded = true;
								child.getLocationOnScreen(location);
								srcPoint[0] = (int) event.getX();
								srcPoint[1] = (int) event.getY();
								TLog.d("tests", "5");
				                break;
							}
							else if(head == null)
							{
								TLog.d("tests", "4");
								prepare();
							}
							else
							{
								// Top padding equal to the drag distance pushes the header into
								// view; a 30 px drag gives 30 px of padding.
								head.setPadding(0, (int)(event.getY() - srcPoint[1]), 0, 0);
								// A 49 px drag stays in PULL_TO_REFRESH, while 50 px or more arms
								// the refresh.
								if (event.getY() - srcPoint[1] < 50)
								{
									isSrcPointRecorded = true;
									TLog.d("tests", "2");
									continueDragToRefresh();
								}
								else
								{
									TLog.d("tests", "3 y1=" + event.getY() + ",y2=" + srcPoint[1]);
									// If no start point has been recorded since the last up or
									// cancel, this move becomes the start point instead of arming
									// the refresh.
									if (!isSrcPointRecorded)
									{
										TLog.d("tests", "------3 . 1-----------");
										isSrcPointRecorded = true;
										child.getLocationOnScreen(location);
										srcPoint[0] = (int) event.getX();
										srcPoint[1] = (int) event.getY();
									}
									else
									{
							            TLog.d("tests", "-------3 . 2--------------");
										releaseToRefresh();
									}
								}
							}
							break;
						// A cancelled gesture hides the header and disarms the refresh.
						case MotionEvent.ACTION_CANCEL:
							isSrcPointRecorded = false;
							head.setPadding(0, 0, 0, 0);
							prepare();
							break;
						case MotionEvent.ACTION_UP: // 松开
							isSrcPointRecorded = false;
							// The header collapses to zero padding whatever happens next.
							head.setPadding(0, 0, 0, 0);
					        TLog.d("tests", "ok, now show udate!");
					        // Only a drag that ended in RELEASE_TO_REFRESH reaches the listener; a
					        // shorter pull just resets the header.
					        if (refreshListener != null && mRefreshState == RELEASE_TO_REFRESH)
					        {
					        	TLog.d("tests", "6");
					        	// The listener must report through this handler: BEGIN_REFRESH
					        	// shows progress, and COMPLETE_REFRESH resets the header.
					        	refreshListener.refresh(head, handler);
					        }
					        else
					        {
					        	prepare();
					        }
					        break;
					}
				}
				
				// Returning false lets ScrollView still receive each event and scroll normally;
				// this listener only observes the gesture.
				return false;
			}
    	});
    }
    
    /**
     * 持续下拉状态，即下拉未超过最大高度时的状态
     */
    private void continueDragToRefresh()
    {
    	TLog.d("tests", "continueDragToRefresh");
    	mRefreshViewProgress.setVisibility(View.GONE);
    	// clearAnimation drops any flip that fill-after kept, so sliding back under the threshold
    	// returns the arrow to its start angle.
    	mRefreshViewImage.clearAnimation();
    	mRefreshViewImage.setVisibility(View.VISIBLE);
    	mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
    	mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
    	head.setVisibility(View.VISIBLE);
    	mRefreshState = PULL_TO_REFRESH;
    }
    
    /**
     * 手指放开时状态，放开指刷新列表
     */
    private void releaseToRefresh()
    {
    	TLog.d("tests", "releaseToRefresh");
    	mRefreshViewProgress.setVisibility(View.GONE);
    	mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		// The flip runs only on the change from pulling, so repeated moves past the threshold do
		// not restart it.
		if (mRefreshState == PULL_TO_REFRESH)
		{
			mRefreshViewImage.startAnimation(mFlipAnimation);
		}
		mRefreshState = RELEASE_TO_REFRESH;
    }
    
    /**
     * 刷新状态
     */
    private void refreshing()
    {
    	TLog.d("tests", "refreshing");
        mRefreshViewImage.setVisibility(View.GONE);
        // The arrow drawable dropped here is set back by prepare.
        mRefreshViewImage.setImageDrawable(null);
        mRefreshViewProgress.setVisibility(View.VISIBLE);
        mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
        mRefreshViewLastUpdated.setVisibility(View.GONE);
        mRefreshState = REFRESHING;
        // The new time is taken when the refresh begins, not when it completes.
        updateDate = new Date();
        mRefreshViewLastUpdated.setText(strLastUpdate + updateDateFormatter.format(updateDate));
    }

    /**
     * 准备
     */
    private void prepare()//重置为最原始状态
    {
    	TLog.d("tests", "prepare");
    	// This is reached after a short pull, a cancel, COMPLETE_REFRESH or the 30-second timeout.
    	mRefreshViewProgress.setVisibility(View.GONE);
    	mRefreshViewImage.setVisibility(View.GONE);
    	mRefreshViewImage.setImageResource(R.drawable.pull_to_refresh);
    	mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
    	mRefreshViewLastUpdated.setVisibility(View.GONE);
    	mRefreshState = TAP_TO_REFRESH;
    	head.setVisibility(View.GONE);
    }
    
    /**
     * 在指定时间后恢复为原始状态
     */
    private Runnable cancelRunnable = new Runnable()
    {
        // BEGIN_REFRESH posts this and COMPLETE_REFRESH removes it, so it fires only when a
        // refresh does not report completion within 30 seconds.
        @Override
        public void run()
        {
            prepare();
        }
    };
    
    /**
     * Built without a looper argument, so messages run on the looper of the thread that constructs
     * the view; the listener may send to it from any thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
	            case RefreshListener.BEGIN_REFRESH:
	            	refreshing();
	                // 30 * 1000 ms is 30 s; if COMPLETE_REFRESH never arrives, the header resets
	                // on its own.
	                postDelayed(cancelRunnable, 30 * 1000);
	                break;
	            case RefreshListener.COMPLETE_REFRESH: 
	                // The pending reset is removed first so a late timeout cannot hide a later
	                // refresh.
	                removeCallbacks(cancelRunnable);
	                prepare();
	                break;
	            // NO_REFRESH and any other value are ignored.
	            default:
	                break;
            }
        }
    };
    
    /**
     * Saved once on the first handled touch and never updated, so it stays the baseline for the
     * top check.
     */
    private int[] oldLocation = new int[2]; //原始位置
    /**
     * Child screen position at the last anchor, taken on down or on a re-anchoring move.
     */
    private int[] location = new int[2]; //现在位置
    /**
     * Set on down and in each move branch; cleared on up and cancel.
     */
    private boolean isSrcPointRecorded = false; //是否已经记录下位置
    private int[] srcPoint = new int[2]; //被按下去的位置
	private String strLastUpdate; //最后一次更新
	
	/**
	 * Both are cached on the first handled touch: the scroll view's first child and the header
	 * inside it.
	 */
	private View child;
	private View head;
}
