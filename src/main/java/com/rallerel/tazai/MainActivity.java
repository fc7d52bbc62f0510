/*
 * Drives the app's home screen: on creation it starts the push service, wires click handlers that
 * send the user to a feature screen or to login depending on whether a stored user exists, and
 * loads the recommendation tab, the scrolling notice bar and the bean-collection state. A two-tab
 * DragTab calls back into getData, which fetches either the recommendation list or the lottery
 * task and swaps which container is visible. Each network reply arrives in an MgqDataHandler
 * subclass, is parsed with fastjson and written straight into views. Bean progress lives in
 * SharedPreferences as a JSON MyBeanLoc that checkBean rereads and re-saves on each resume and
 * after every successful collection, while the static toGame maps a Game's type to the screen that
 * plays it.
 */
package com.rallerel.tazai;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.rallerel.pushmessage.PushService;
import com.rallerel.tazai.activity.BaseActivity;
import com.rallerel.tazai.activity.CheckinActivity;
import com.rallerel.tazai.activity.DiscussPage;
import com.rallerel.tazai.activity.GiftBagActivity;
import com.rallerel.tazai.activity.IndividualActivity;
import com.rallerel.tazai.activity.LoginActivity;
import com.rallerel.tazai.activity.LotteryPage;
import com.rallerel.tazai.activity.NoMatchedActivity;
import com.rallerel.tazai.activity.NotificationActivity;
import com.rallerel.tazai.activity.QuestionActivity;
import com.rallerel.tazai.activity.RockActivity;
import com.rallerel.tazai.activity.TigerActivity;
import com.rallerel.tazai.activity.TimeAnswerActivity;
import com.rallerel.tazai.activity.TipsPage;
import com.rallerel.tazai.activity.TurntableActivity;
import com.rallerel.tazai.activity.WebActivity;
import com.rallerel.tazai.adapter.HomeImgAdapter;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.TimeUtil;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Game;
import com.rallerel.tazai.vo.GameList;
import com.rallerel.tazai.vo.Horn;
import com.rallerel.tazai.vo.LotteryTask;
import com.rallerel.tazai.vo.MyBean;
import com.rallerel.tazai.vo.MyBeanLoc;
import com.rallerel.tazai.vo.Notification;
import com.rallerel.tazai.vo.RComList;
import com.rallerel.tazai.vo.RHorn;
import com.rallerel.tazai.vo.RLotteryTask;
import com.rallerel.tazai.vo.RMyBean;
import com.rallerel.tazai.vo.Rsmsnum;
import com.rallerel.tazai.vo.User;
import com.rallerel.tazai.widget.CustomListView;
import com.rallerel.tazai.widget.DragTab;
import com.rallerel.tazai.widget.IVTouchListenerImpl;
import com.rallerel.tazai.widget.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends BaseActivity implements DragTab.CallDragTab {

    public static final String TAG = "MainActivity";

    private DragTab mDragTab;
    private LayoutInflater inflater;
    private ImageView btLottery;
    private TextView game;
    private TextView between;
    private TextView tvApp;
    private TextView tvMgd;
    private TextView tvMgdNum;
    private TextView tvGiftDesc;
    private TextView tvGiftDesc2;
    private List<View> recViews;
    private List<Game> recData;
    private TextView tvAll;
    private TextView tvRec;
    private GameList gameList;
    private CustomListView clvRec;
    private LinearLayout clvTask;
    /**
     * Last tab handed to getData; starting at -1 makes the first getData(1) always fetch, and
     * later calls with the same tab do nothing.
     */
    private int currentClick = -1;
    private ImageView ivLogo;
    private PullToRefreshScrollView commentListContainer;
    private RelativeLayout rlGiftList;
    private TextView tvGiftList;
    private LinearLayout llNoticeBar;
    private ViewFlipper vfNoticeText;
    private ImageButton ibNoticeClose;
    /**
     * Cleared for good once the close button is tapped, after which showNoticeBar() does nothing;
     * hideNoticeBar() never changes it, so hiding on tab switch or gift-list tap is only
     * temporary.
     */
    private boolean showNoticeBar = true;

    private TextView tvTaskJoin;
    private TextView tvHomeTaskTitle;
    private TextView tvHomeTaskJoinNum;
    private TextView tvHomeTaskContent;
    private ImageView ivHomeTaskPic;

    private TextView tvBeanValue;
    private ImageView ivBeanState;
    private ImageView ivBean1;
    private ImageView ivBean2;
    private ImageView ivBean3;
    private ImageView ivBean4;
    private RelativeLayout rlGetBean;

    private LotteryTask lotteryTask;
    /**
     * Stays 0 until updateTaskUi copies the loaded task's id, and the join button ignores taps
     * while it is 0.
     */
    private int taskObjId;
    private LinearLayout llCheckIn;
    private TextView tvCheckTime;
    private int checkintimes;

    private User user;
    private ImageView ivMyHead;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsHead; // 设置图片显示相关参数
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();// 图片显示动画监听

    private TextView tvNotificationCount;

    private List<ImageView> listIvs;

    /**
     * Cached copy of the record last written by checkBean, reused by getMyBeanFromWeb so a
     * collection updates the same counts checkBean showed.
     */
    private MyBeanLoc mbl;

    /**
     * Callback that keeps the parsed Notification from the last execute call; getNotification
     * returns null until execute has run.
     */
    class GetNotificationCall implements HttpConnectionCallback {

        private Notification notification = null;

        @Override
        public void execute(String response) {
            TLog.i("dbg", "json:" + response);
            notification = JSON.parseObject(response, Notification.class);
        }

        public Notification getNotification() {
            return notification;
        }
    }

    /**
     * The layout must be set before init, because init looks up every view by id; init already
     * calls getData(1), so currentClick is 1 here and this second call fetches nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        getData(1);

    }

    /**
     * Clearing the shared fade-in record means avatars fade in again the next time they are shown.
     */
    @Override
    public void onBackPressed() {
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
    }

    /**
     * The user is reread on every resume because login or logout can happen in other screens; a
     * stored user gets their points and avatar shown plus an unread-count request, no user gets
     * the default head and hidden points, and the bean state is refreshed either way.
     */
    @Override
    protected void onResume() {
        TLog.i(TAG, "FirstAcvity --->onResume" + user);
        user = UserUtil.getUser(this);
        if (user != null) {
            tvMgdNum.setText(user.getIntegral() + "");
            tvMgdNum.setVisibility(View.VISIBLE);
            tvMgd.setVisibility(View.VISIBLE);
            imageLoader.displayImage(user.getAvatar_key(), ivMyHead, optionsHead, animateFirstListener);

            String url = "http://qapi.service.example/v2_notice/unreadNum" + UserUtil.getWHComParm(this);

            MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        Rsmsnum rsmsnum = JSON.parseObject(response, Rsmsnum.class);
                        // The badge is only made visible on a zero error code with a positive
                        // count; it is hidden again only by tapping it, in the badge listener.
                        if (rsmsnum.getErr_code() == 0 && rsmsnum.getData() > 0) {
                            tvNotificationCount.setVisibility(View.VISIBLE);
                            // Single-digit counts get one leading space, so 7 shows as " 7" while
                            // 12 shows as "12".
                            if (rsmsnum.getData() < 10) {
                                tvNotificationCount.setText(" " + rsmsnum.getData());
                            } else {
                                tvNotificationCount.setText(rsmsnum.getData() + "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ahrHandler.setShowError(false);
            MgqRestClient.get(url, null, ahrHandler);
        } else {
            ivMyHead.setBackgroundResource(R.drawable.head_small_default);
            tvMgdNum.setVisibility(View.INVISIBLE);
            tvMgd.setVisibility(View.INVISIBLE);
        }

        checkBean();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Drops the list references when the screen leaves the foreground; getRecData recreates
        // recData if it finds it null.
        recData = null;
        recViews = null;
        gameList = null;
        System.gc();
        super.onPause();
    }

    private void init() {
        // Avatar options: the default small head stands in while loading, for an empty URI and on
        // failure, images are cached in memory and on disk, and corners are rounded with radius
        // 10.
        optionsHead = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.head_small_default)
                .showImageForEmptyUri(R.drawable.head_small_default)
                .showImageOnFail(R.drawable.head_small_default)
                .cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(10)).build();  // 图片缓存到内存
        TLog.i("dbg", "phoneID = " + PushService.getDeviceId(this));
        // Starts the push service and then broadcasts the action its receiver listens for.
        PushService.actionStart(this);
        Intent pushintent = new Intent("com.rallerel.tazai.pushmessage.START_PUSH_SERVICE_RECEIVER");
        sendBroadcast(pushintent);

        tvNotificationCount = (TextView)findViewById(R.id.tv_notification_count);
        // Tapping the unread badge hides it before opening notifications, and does nothing when no
        // user is stored.
        tvNotificationCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user!=null){
                    tvNotificationCount.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                    startActivity(intent);
                }
            }
        });

        game = (TextView) findViewById(R.id.game);
        tvApp = (TextView) findViewById(R.id.app);
        between = (TextView) findViewById(R.id.between);
        tvGiftDesc = (TextView) findViewById(R.id.tvGiftDesc);
        tvGiftDesc2 = (TextView) findViewById(R.id.tvGiftDesc2);
        recData = new ArrayList<Game>();
        inflater = LayoutInflater.from(this);
        clvRec = (CustomListView) findViewById(R.id.clvRec);
        clvTask = (LinearLayout) findViewById(R.id.clvTask);
        rlGiftList = (RelativeLayout) findViewById(R.id.rlGiftList);
        tvGiftList = (TextView) findViewById(R.id.tvGiftList);
        tvGiftList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The notice bar is hidden before the gift screen opens, without clearing
                // showNoticeBar, so the next recommendation load brings it back.
                hideNoticeBar();
                Intent intent = new Intent(MainActivity.this, GiftBagActivity.class);
                startActivity(intent);
            }
        });

        vfNoticeText = (ViewFlipper) findViewById(R.id.vfNoticeText);
        vfNoticeText.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        vfNoticeText.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        // Notice lines slide up in and out, one per 4000 ms once startFlipping is called in
        // createNoticeText.
        vfNoticeText.setFlipInterval(4000);

        llNoticeBar = (LinearLayout) findViewById(R.id.llNoticeBar);
        ibNoticeClose = (ImageButton) findViewById(R.id.ibNoticeClose);
        ibNoticeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoticeBar = false;
                hideNoticeBar();
            }
        });

        between = (TextView) findViewById(R.id.between);

        mDragTab = (DragTab) findViewById(R.id.self_tab);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDragTab.getBetween()
                .getLayoutParams();
        // Each tab gets half of the screen width left after 32 dp of margins, e.g. 720 px wide at
        // density 2 gives (720 - 64) / 2 = 328 px.
        lp.width = (int) ((swidth - 32.0f * density) / 2.0f);

        mDragTab.setWidgetWidth(lp.width);

        mDragTab.setWidth(lp.width);
        // Tab 1 is selected to match the getData(1) call that follows in this method.
        mDragTab.setCurrentDragTab(1);

        tvTaskJoin = (TextView) findViewById(R.id.tvTaskJoin);
        tvTaskJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a task has loaded are ignored; the user is reread here so a login
                // done since the last resume is seen.
                if (taskObjId != 0) {
                    user = UserUtil.getUser(MainActivity.this);
                    if (user != null) { // 已经登录
                        Intent intent = new Intent(MainActivity.this, RockActivity.class);
                        intent.putExtra("obj_id", taskObjId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        tvHomeTaskTitle = (TextView) findViewById(R.id.tvHomeTaskTitle);
        tvHomeTaskJoinNum = (TextView) findViewById(R.id.tvHomeTaskJoinNum);
        tvHomeTaskContent = (TextView) findViewById(R.id.tvHomeTaskContent);
        ivHomeTaskPic = (ImageView) findViewById(R.id.ivHomeTaskPic);

        tvBeanValue = (TextView) findViewById(R.id.tvBeanValue);
        ivBeanState = (ImageView) findViewById(R.id.ivBeanState);
        ivBean1 = (ImageView) findViewById(R.id.ivBean1);
        ivBean2 = (ImageView) findViewById(R.id.ivBean2);
        ivBean3 = (ImageView) findViewById(R.id.ivBean3);
        ivBean4 = (ImageView) findViewById(R.id.ivBean4);
        rlGetBean = (RelativeLayout) findViewById(R.id.rrGetBean);
        rlGetBean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap asks the server; whether beans are granted is decided by the reply
                // handled in getMyBeanFromWeb.
                getMyBeanFromWeb();
            }
        });

        llCheckIn = (LinearLayout) findViewById(R.id.llCheckIn);
        llCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否已经登录
                if (user != null) { // 已经登录
                    Intent intent = new Intent(MainActivity.this, CheckinActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        tvCheckTime = (TextView) findViewById(R.id.tvCheckTime);

        btLottery = (ImageView) findViewById(R.id.imgLottery);
        btLottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LotteryPage.class);
                startActivity(intent);
            }
        });

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the badge, the logo opens notifications only for a stored user.
                if(user!=null){
                    Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                    startActivity(intent);
                }
            }
        });
        ivLogo.setOnTouchListener(new IVTouchListenerImpl());

        // Must be read before the avatar listener below can be used, since that listener branches
        // on this field.
        user = UserUtil.getUser(MainActivity.this);
        tvMgdNum = (TextView) findViewById(R.id.tvMgdNum);
        tvMgd = (TextView) findViewById(R.id.tvMgd);
        ivMyHead = (ImageView) findViewById(R.id.ivMyHead);
        ivMyHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否已经登录
                if (user != null) { // 已经登录
                    Intent intent = new Intent(MainActivity.this, IndividualActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        ivMyHead.setOnTouchListener(new IVTouchListenerImpl());

        // Loads the first tab, then the notice bar (whose success also triggers the update check),
        // then draws the bean state from storage.
        getData(1);
        getNoticeData();

        checkBean();
    }

    /**
     * Starts a KongTask that waits two seconds off the main thread and then posts a message to the
     * given handler.
     */
    private void pullData(Handler hd) {
        KongTask kTask = new KongTask();
        kTask.execute(hd);
    }

    /**
     * The handler is taken from the first argument on the background thread and used in
     * onPostExecute on the main thread; if the cast fails the field stays null and no message is
     * sent.
     */
    class KongTask extends AsyncTask {
        private Handler scrollHandler = null;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                scrollHandler = (Handler) params[0];
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (scrollHandler != null) {
                Message msg = new Message();
                // Message code 2 is what the handler passed to pullData receives after the
                // two-second wait.
                msg.what = 2;
                scrollHandler.sendMessage(msg);
            }

            super.onPostExecute(result);
        }

    }

    private void getRecData() {
        String url = "http://qapi.service.example/v2_interaction/index/recommend" + UserUtil.getWHComParm(this);

        MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Parsing happens outside the try block, so a body fastjson cannot parse throws
                // out of onSuccess instead of reaching the catch below.
                RComList rcList = JSON.parseObject(response, RComList.class);

                try {

                    // recData may be null after onPause; it is recreated and cleared, then
                    // replaced by the list inside the response.
                    if (recData == null) {
                        recData = new ArrayList<Game>();
                    }
                    recData.clear();
                    GameList contentGameList = rcList.getData();
                    recData = contentGameList.getNow();
                    checkintimes = contentGameList.getCheckintimes();
                    // The server's check-in count is turned into display text by TimeUtil.convert.
                    tvCheckTime.setText(TimeUtil.convert(checkintimes));

                    if (contentGameList.getCol1() != null) {
                        game.setText(contentGameList.getCol1() + "");
                        // The same first-column title is written to both the game label and the
                        // between view of the tab bar.
                        between.setText(contentGameList.getCol1() + "");
                    }

                    if (contentGameList.getCol2() != null) {
                        tvApp.setText(contentGameList.getCol2() + "");
                    }

                    if (contentGameList.getEndtip1() != null) {
                        tvGiftDesc.setText(contentGameList.getEndtip1() + "");
                        // The second tip is written only when the first exists; a null second tip
                        // would display as the text "null" because of the string concatenation.
                        tvGiftDesc2.setText(contentGameList.getEndtip2() + "");
                    }

                    // A fresh adapter is built for each load, and the old item views are removed
                    // before it is attached.
                    HomeImgAdapter recAdapter = new HomeImgAdapter(MainActivity.this, recData, "now");
                    clvRec.removeAllViews();
                    clvRec.setAdapter(recAdapter);


                    // The gift row and notice bar come back only once recommendation data has
                    // arrived, since switching to tab 2 hides them.
                    rlGiftList.setVisibility(View.VISIBLE);
                    //恢复Notice的显示
                    showNoticeBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MgqRestClient.get(url, null, ahrHandler);
    }

    /**
     * Redraws the page dots: every dot is reset, then the one at the selected position is marked
     * current, so the position must be within listIvs.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < listIvs.size(); i++) {
                listIvs.get(i).setImageResource(R.drawable.rec_dot);
            }
            listIvs.get(position).setImageResource(R.drawable.rec_current_dot);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * Hides the notice bar while the task tab loads, leaving showNoticeBar as it is so tab 1 can
     * show it again.
     */
    private void getTaskData() {
        if (llNoticeBar.getVisibility() == View.VISIBLE) {
            hideNoticeBar();
        }

        String url = "http://qapi.service.example/v2_public/lottery" + UserUtil.getWHComParm(this);

        MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                RLotteryTask rlt = JSON.parseObject(response, RLotteryTask.class);
                // The task is kept in a field as well as drawn, and updateTaskUi also records its
                // id for the join button.
                lotteryTask = rlt.getData();

                updateTaskUi(lotteryTask);
            }
        };

        MgqRestClient.get(url, null, ahrHandler);

    }

    /**
     * Fills the notice flipper from the server; the update check runs only after this request
     * succeeds.
     */
    private void getNoticeData() {
        String url = "http://qapi.service.example/v2_public/horn" + UserUtil.getWHComParm(this);
        MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                RHorn horn;

                horn = JSON.parseObject(response, RHorn.class);
                if (horn != null) {
                    createNoticeText(horn.getData());
                }
                UmengUpdate();
            }
        };
        ahrHandler.setShowError(false);
        MgqRestClient.get(url, null, ahrHandler);
    }

    /**
     * has_tips == 1 wins over the type and always opens the tips page; otherwise the type picks
     * the screen and each screen reads the id under its own extra key, e.g. has_tips 0 with type 6
     * opens QuestionActivity with question_id set to obj_id.
     */
    public static void toGame(Game game, Context context) {
        int type = game.getType_id();
        if (game.getHas_tips() == 1) { // 进入Tips页面
            Intent intent = new Intent(context, TipsPage.class);
            intent.putExtra("obj_id", game.getObj_id());
            intent.putExtra("type_id", game.getType_id());
            context.startActivity(intent);
        } else {
            // Types 2 and 3 do nothing; any type without a branch, such as 8 or 9, opens
            // NoMatchedActivity.
            if (type == 1) {  // 转盘抽奖游戏
                Intent intent = new Intent(context, TurntableActivity.class);
                intent.putExtra("turn_id", game.getObj_id());
                context.startActivity(intent);
            } else if (type == 2) { // 类型2、3不跳转

            } else if (type == 3) {

            } else if (type == 4) {
                Intent intent = new Intent(context, DiscussPage.class);
                intent.putExtra("discuss_id", game.getObj_id());
                context.startActivity(intent);
            } else if (type == 6) {
                Intent intent = new Intent(context, QuestionActivity.class);
                intent.putExtra("question_id", game.getObj_id());
                context.startActivity(intent);
            } else if (type == 7) {

                Intent intent = new Intent(context, TigerActivity.class);
                intent.putExtra("tigerId", game.getObj_id());
                context.startActivity(intent);
            } else if (type == 10) {

                Intent intent = new Intent(context, TimeAnswerActivity.class);
                intent.putExtra("question_commond_id", game.getObj_id());
                // FLAG_ACTIVITY_NO_HISTORY keeps the timed-answer screen out of the back stack
                // once the user leaves it; the web branch below uses the same flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } else if (type == 5) { // 跳转到web游戏页面
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", game.getInfo());
                intent.putExtra("title", game.getTitle());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, NoMatchedActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Only the first back event of a press (repeat count 0) opens the quit dialog and is consumed;
     * repeats while the key is held and every other key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MyListener l = new MyListener();
            BaseActivity.myDialog(this, getString(R.string.dialog_sure_quit), TIP_TYPE_QUESTION, l, null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirm action for the quit dialog; it ends the process through exit.
     */
    class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            exit();
        }

    }

    /**
     * Calls the application's exit, then asks ActivityManager to restart the package, then ends
     * the process; any exception on the way still reaches System.exit(0).
     */
    private void exit() {
        try {
            app.exit();
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
            System.exit(0);
        } catch (Exception e) {
            System.exit(0);
        }
    }

    /**
     * Plain AlertDialog version of the quit prompt: OK exits the app, Cancel only dismisses.
     */
    public void showExitDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.dialog_sure_quit));
        dialog.setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exit();

            }
        });
        dialog.setNegativeButton(getString(R.string.common_btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * The dialog is shown before its window content is replaced with the custom layout, and the
     * tip views are then looked up in that window.
     */
    private void showExitDialog2(Context context, String mesg, int tip_type) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        Window window = dlg.getWindow();
        dlg.show();
        window.setContentView(R.layout.popup_confirm);

        TextView tvTipContent = (TextView) window.findViewById(R.id.tvTipContent);
        ImageView ivTipPic = (ImageView) window.findViewById(R.id.ivTipPic);
        tvTipContent.setText(mesg);

        // A tip type matching no branch leaves the picture without a background.
        if (tip_type == TIP_TYPE_CRY) {
            ivTipPic.setBackgroundResource(R.drawable.confirm_ok_cry);
        } else if (tip_type == TIP_TYPE_SMILE) {
            ivTipPic.setBackgroundResource(R.drawable.confirm_ok_smile);
        } else if (tip_type == TIP_TYPE_QUESTION) {
            ivTipPic.setBackgroundResource(R.drawable.question);
        } else if (tip_type == TIP_TYPE_SURPRISED) {
            ivTipPic.setBackgroundResource(R.drawable.surprised);
        }

        Button btConfirm = (Button) window.findViewById(R.id.btConfirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        Button btCancel = (Button) window.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Tab callback from DragTab: curTab 1 shows the recommendation list and fetches it, 2 hides
     * the list and gift row, shows the task container and fetches the lottery task; any other
     * value only updates currentClick.
     */
    @Override
    public void getData(int curTab) {
        if (currentClick != curTab) {
            currentClick = curTab;

            if (curTab == 1) {
                clvRec.setVisibility(View.VISIBLE);
                clvTask.setVisibility(View.GONE);
                getRecData();
            } else if (curTab == 2) {
                clvRec.setVisibility(View.GONE);
                rlGiftList.setVisibility(View.GONE);
                clvTask.setVisibility(View.VISIBLE);
                getTaskData();
            }
        }

    }

    /**
     * Keeps the bean value text visible only while the collect animation runs.
     */
    private class BeanAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            tvBeanValue.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            tvBeanValue.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Reads the stored record (creating one on first use), sets the tag to 1 or 0 and the icon
     * colour by canGetBean, lets checkAndClearNum adjust the count, saves the result, caches it in
     * the field and draws the progress; the local mbl shadows the field until the final
     * assignment.
     */
    private void checkBean() {
        if(this.mbl!=null){
            TLog.d(TAG,"mbl.getNum()="+this.mbl.getNum());
        }
        // 从本地获取上次获取MyBeanLocal时间
        MyBeanLoc mbl = getMyBean(this);
        if (mbl.canGetBean()) {
            rlGetBean.setTag(1);
            setBeanState(true);
        } else {
            rlGetBean.setTag(0);
            setBeanState(false);
        }
        mbl.checkAndClearNum();
        saveMyBean(this, mbl);
        this.mbl = mbl;
        TLog.d(TAG,"mbl.getNum()="+mbl.getNum());
        showBeanProgress(mbl.getNum());
    }

    /**
     * Every segment is reset to gray first, then the first num turn green; for example 3 lights
     * segments 1 to 3, and 0 or anything above 4 leaves all four gray.
     */
    private void showBeanProgress(int num) {
        setBeanProgress1(false);
        setBeanProgress2(false);
        setBeanProgress3(false);
        setBeanProgress4(false);
        if (num == 1) {
            setBeanProgress1(true);
        } else if (num == 2) {
            setBeanProgress1(true);
            setBeanProgress2(true);
        } else if (num == 3) {
            setBeanProgress1(true);
            setBeanProgress2(true);
            setBeanProgress3(true);
        } else if (num == 4) {
            setBeanProgress1(true);
            setBeanProgress2(true);
            setBeanProgress3(true);
            setBeanProgress4(true);
        }
    }

    private void getMyBeanFromWeb() {

        // The animation is loaded before the request, so whichever reply arrives plays the same
        // animation object.
        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_getbean_set);
        anim.setAnimationListener(new BeanAnimationListener());

        String url = "http://qapi.service.example/v2_public/beans" + UserUtil.getWHComParm(this);

        MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                RMyBean rMyBean = JSON.parseObject(response, RMyBean.class);
                if (rMyBean != null) {
                    MyBean mb = rMyBean.getData();
                    if (mb != null) {
                        // A positive crop means beans were granted; any other reply shows the
                        // server's message in smaller text instead.
                        if (mb.getCrop_integral() > 0) {
                            tvBeanValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            tvBeanValue.setText("  +" + mb.getCrop_integral() + "  ");
                            tvBeanValue.startAnimation(anim);
                            if(mbl==null){
                                mbl = getMyBean(MainActivity.this);
                            }
                            // The local record gets the grant time in seconds, one more
                            // collection, first cleared and the new total, is saved, and then
                            // checkBean rereads it so the icon and progress show the new count.
                            mbl.setLastcrop_time(System.currentTimeMillis() / 1000);
                            mbl.incNum();
                            mbl.first = false;
                            mbl.setIntegral(mb.getIntegral());
                            saveMyBean(MainActivity.this, mbl);
                            checkBean();
                            // A nonzero total also updates the stored user and the points label,
                            // e.g. a reply of crop 5 and total 120 flashes "  +5  " and shows 120.
                            if(mb.getIntegral()!=0){
                                UserUtil.updateUserDou(MainActivity.this, (long) mb.getIntegral());
                                tvMgdNum.setText(mb.getIntegral()+"");
                            }
                        } else {
                            tvBeanValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            tvBeanValue.setText(mb.getMsg());
                            tvBeanValue.startAnimation(anim);
                        }
                    }
                }
            }
        };
        MgqRestClient.get(url, null, ahrHandler);
    }

    /**
     * Stores the record as JSON under MYBEAN_A in the private MYBEAN preferences; commit writes
     * synchronously.
     */
    private void saveMyBean(Context context, MyBeanLoc myBeanLoc) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("MYBEAN", Context.MODE_PRIVATE).edit();
        sharedata.putString("MYBEAN_A", JSON.toJSONString(myBeanLoc));
        sharedata.commit();
    }

    /**
     * When nothing is stored under the key, a new record with the current time in seconds, count 0
     * and first set is created and saved at once; otherwise the stored JSON is parsed.
     */
    private MyBeanLoc getMyBean(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MYBEAN", Context.MODE_PRIVATE);
        String beanJson = preferences.getString("MYBEAN_A", "");
        TLog.i(TAG, "====RF_MYBEAN" + beanJson);
        MyBeanLoc mbl;
        if (beanJson.equals("")) {
            mbl = new MyBeanLoc();
            mbl.setLastcrop_time(System.currentTimeMillis() / 1000);
            mbl.setNum(0);
            mbl.first = true;
            saveMyBean(this, mbl);
        } else {
            mbl = JSON.parseObject(beanJson, MyBeanLoc.class);
        }
        return mbl;
    }

    /**
     * Opens the bar by growing it vertically from nothing to full height, only while showNoticeBar
     * is still set.
     */
    private void showNoticeBar() {
        if (showNoticeBar) {
            Animation izoom = new ScaleAnimation(1, 1, 0, 1);//创建一个ScaleAnimation，参数从前到后依次是x方向起始缩放倍数、x方向结束缩放倍数、y方向起始缩放倍数、y方向结束缩放倍数
            izoom.setDuration(500);//动画时间500ms
            llNoticeBar.setAnimation(izoom);
            llNoticeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses the bar vertically and hides it whatever showNoticeBar holds.
     */
    private void hideNoticeBar() {
        Animation izoom = new ScaleAnimation(1, 1, 1, 0);//创建一个ScaleAnimation，参数从前到后依次是x方向起始缩放倍数、x方向结束缩放倍数、y方向起始缩放倍数、y方向结束缩放倍数
        izoom.setDuration(500);//动画时间500ms
        llNoticeBar.setAnimation(izoom);
        llNoticeBar.setVisibility(View.GONE);
    }

    /**
     * Sets a fixed look: active icon with the first three segments green and the fourth gray.
     */
    private void setBean() {
        setBeanState(true);
        setBeanProgress1(true);
        setBeanProgress2(true);
        setBeanProgress3(true);
        setBeanProgress4(false);
    }

    /**
     * true shows the normal get-point icon, false the black one.
     */
    private void setBeanState(boolean state) {
        if (state) {
            ivBeanState.setImageResource(R.drawable.ic_home_getpoint);
        } else {
            ivBeanState.setImageResource(R.drawable.ic_home_getpoint_black);
        }
    }

    private void setBeanProgress1(boolean state) {
        if (state) {
            ivBean1.setImageResource(R.drawable.ic_home_progress_green1);
        } else {
            ivBean1.setImageResource(R.drawable.ic_home_progress_gray1);
        }
    }

    /**
     * Segments 2 and 3 share the same middle drawables; segments 1 and 4 each use their own.
     */
    private void setBeanProgress2(boolean state) {
        if (state) {
            ivBean2.setImageResource(R.drawable.ic_home_progress_green2);
        } else {
            ivBean2.setImageResource(R.drawable.ic_home_progress_gray2);
        }
    }

    private void setBeanProgress3(boolean state) {
        if (state) {
            ivBean3.setImageResource(R.drawable.ic_home_progress_green2);
        } else {
            ivBean3.setImageResource(R.drawable.ic_home_progress_gray2);
        }
    }

    private void setBeanProgress4(boolean state) {
        if (state) {
            ivBean4.setImageResource(R.drawable.ic_home_progress_green3);
        } else {
            ivBean4.setImageResource(R.drawable.ic_home_progress_gray3);
        }
    }

    /**
     * The join count gets a fixed suffix, the task id enables the join button, and the picture
     * loads with the image loader's default options.
     */
    private void updateTaskUi(LotteryTask lotteryTask) {
        tvHomeTaskTitle.setText(lotteryTask.getTitle());
        tvHomeTaskContent.setText(lotteryTask.getDesc());
        tvHomeTaskJoinNum.setText(lotteryTask.getJoin_number() + "人参与");
        taskObjId = lotteryTask.getObj_id();
        ImageLoader.getInstance().displayImage(lotteryTask.getPic(), ivHomeTaskPic);
    }

    /**
     * Each horn entry becomes one single-line white 15 sp TextView whose id is its list index and
     * whose text is four spaces, nickname, content and time; repeated calls add to the views
     * already in the flipper.
     */
    public void createNoticeText(List<Horn> hList) {
        for (int i = 0; i < hList.size(); i++) {
            Horn horn = hList.get(i);
            TextView txtView = new TextView(this);
            txtView.setId(i);
            txtView.setClickable(true);
            txtView.setText("    " + horn.getNickname() + "  " + horn.getContent() + "  " + horn.getTime());
            txtView.setTextColor(getResources().getColor(R.color.white));
            txtView.setTextSize(15);
            txtView.setSingleLine();
            vfNoticeText.addView(txtView);
        }
        vfNoticeText.startFlipping();
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading; the record is a
     * static synchronized list shared by every instance and is emptied in onBackPressed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Allows update checks on any network type, then calls the update agent with 24 * 60 * 60 *
     * 1000 = 86,400,000 ms as its second argument.
     */
    private void UmengUpdate() {
        /** 设置是否只在WiFi环境下检查更新 */
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        long days24 = 24 * 60 * 60 * 1000;
        UmengUpdateAgent.update(this, days24);
    }
}
