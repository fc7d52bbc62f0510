/*
 * Runs a quiz session for the stored user against a remote question service. init wires the four
 * answer rows to answerQuestion with choices 1 to 4, then getData loads the first question for the
 * intent's obj_id, and updateUI renders it and stores questionStart, which the answer paths depend
 * on. Each answer response goes through toQuestionDo, which either loads the next question via
 * nextQ and toNextUI, opens the ranking screen when the session is finished, or shows the revive
 * popup with its MyCount countdown. The fields last_question_id, curr_num and qnumber carry
 * progress between these network callbacks.
 */
package com.rallerel.tazai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.QuestionContent;
import com.rallerel.tazai.vo.QuestionDo;
import com.rallerel.tazai.vo.QuestionStart;
import com.rallerel.tazai.vo.RQuestionDo;
import com.rallerel.tazai.vo.RQuestionNext;
import com.rallerel.tazai.vo.RQuestionStart;
import com.rallerel.tazai.vo.Rresult;
import com.rallerel.tazai.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AnswerActivity extends BaseActivity {

	private static final String TAG = "AnswerActivity";
	private Button titleLeft;
	private Button content_button;
	private TextView tvTitle;
	
	private TextView tvQuestionName;
	private TextView tvAnswerA;
	private TextView tvAnswerB;
	private TextView tvAnswerC;
	private TextView tvAnswerD;
	private RelativeLayout rlChoiceA;
	private RelativeLayout rlChoiceB;
	private RelativeLayout rlChoiceC;
	private RelativeLayout rlChoiceD;
	
	private ImageView ivQPic;
	private ImageView ivPicA;
	private ImageView ivPicB;
	private ImageView ivPicC;
	private ImageView ivPicD;
	
	/**
	 * Shared loader for question pictures; the options show the default drawable while loading,
	 * for an empty URI and on failure, and cache in memory and on disc.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private DisplayImageOptions options = new DisplayImageOptions.Builder().
	showStubImage(R.drawable.home_comment_default).
	showImageForEmptyUri(R.drawable.home_comment_default).
	showImageOnFail(R.drawable.home_comment_default).
	cacheInMemory().
	cacheOnDisc().
	build();

	
	private TextView tvNum;
	private TextView tvTip;
	private Button join;

    private boolean isStart; //活动是否开始
	private User user;
	private QuestionStart questionStart;
	private RQuestionStart rQuestionStart;
	private RQuestionDo rQuestionDo;
	private RQuestionNext rQuestionNext;
	
	/**
	 * Question id sent with the next answer: zero until the first answer, then taken from the
	 * start question, then replaced by each question that toNextUI shows.
	 */
	private int last_question_id;
	/**
	 * question_commond_id comes from the obj_id extra and is also passed on to TopAnswerActivity;
	 * curr_num is the 1-based position shown in the title; qnumber is the total from the start
	 * response.
	 */
	private int question_commond_id,curr_num,qnumber;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);
		init();
	}
	
	private void init() {
		titleLeft = ((Button) findViewById(R.id.titleLeft));
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		content_button = ((Button) findViewById(R.id.content_button));
		content_button.setVisibility(View.INVISIBLE);
		
		tvTitle = ((TextView) findViewById(R.id.tvTitle));

		tvQuestionName = (TextView) findViewById(R.id.tvQuestionName);
		tvAnswerA = (TextView) findViewById(R.id.tvAnswerA);
		tvAnswerB = (TextView) findViewById(R.id.tvAnswerB);
		tvAnswerC = (TextView) findViewById(R.id.tvAnswerC);
		tvAnswerD = (TextView) findViewById(R.id.tvAnswerD);
		
		rlChoiceA = (RelativeLayout) findViewById(R.id.rlChoiceA);
		rlChoiceB = (RelativeLayout) findViewById(R.id.rlChoiceB);
		rlChoiceC = (RelativeLayout) findViewById(R.id.rlChoiceC);
		rlChoiceD = (RelativeLayout) findViewById(R.id.rlChoiceD);
		
		ivPicA = (ImageView) findViewById(R.id.ivPicA);
		ivPicB = (ImageView) findViewById(R.id.ivPicB);
		ivPicC = (ImageView) findViewById(R.id.ivPicC);
		ivPicD = (ImageView) findViewById(R.id.ivPicD);
		ivQPic = (ImageView) findViewById(R.id.ivQPic);
		
		rlChoiceA.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerQuestion(1);
			}
		});

		rlChoiceB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerQuestion(2);
			}
		});
		
		rlChoiceC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerQuestion(3);
			}
		});
		
		rlChoiceD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerQuestion(4);
			}
		});
		
		// Nothing loads without a stored user, and getExtras() is dereferenced directly, so the
		// intent must carry extras; without a load, questionStart stays null and answer taps only
		// hide the markers.
		user = UserUtil.getUser(this);
		if (user != null) {
			question_commond_id = getIntent().getExtras().getInt("obj_id");// 答题编号
			curr_num = 1;
			// An id of zero or less skips the request entirely.
			if(question_commond_id>0)
				getData();
		}
		TLog.i(TAG, "===kkkkkkkkkkk:22:" + question_commond_id);
	}
	
	private void getData(){
		// The start request carries only obj_id plus the common parameters from
		// UserUtil.getComParm.
		String url = "http://api.quizservice.example/v2_question/start?obj_id="+question_commond_id+UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this,true,false){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// The body is parsed twice: first as Rresult to read the error code, then as
				// RQuestionStart on success; code 111 opens the pay popup with the server message,
				// and any other nonzero code changes nothing on screen.
				Rresult rresult = JSON.parseObject(response, Rresult.class);
				if(rresult.getErr_code()==0){
					rQuestionStart = JSON.parseObject(response, RQuestionStart.class);
					// Keeps the locally stored user's points in step with user_integral from the
					// start response.
					if(rQuestionStart.getData()!=null)
						UserUtil.updateUserDou(AnswerActivity.this,rQuestionStart.getData().getUser_integral());
					updateUI();
					
				}else if(rresult.getErr_code() == 111){
					payPopupWindow(rlChoiceA, rresult.getErr_msg());
				}
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}
	
	
	
	/**
	 * The back key goes through the same exit confirmation as the title button instead of closing
	 * at once.
	 */
	@Override
	public void onBackPressed() {
		 quit();
	}
	@Override
	protected void onDestroy() {
		Log.i(TAG, "=======onDestroy=======");
		// Stops the revive countdown so its callbacks no longer write to views of a destroyed
		// activity; mc stays null until a revivable popup has been shown.
		if(mc!=null)
			mc.cancel();
		super.onDestroy();
	}
	
	
	/**
	 * Builds a one-button dialog with the app icon; its button only changes the activity title,
	 * and any exception while showing is caught and printed.
	 */
	private void showDialog(Context context,String title,String mesg) {
	    try{
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setIcon(R.drawable.icon);//设置图标
	    builder.setTitle(title);
	    builder.setMessage(mesg);
	    //参数都设置完成了，创建并显示出来
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {     
	    	   @Override     
	    	   public void onClick(DialogInterface dialog, int whichButton) {    
	    	     setTitle("点击了对话框上的Button1");    
	    	   }    
	    	  }); 
	    builder.show();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	
	/**
	 * Tells the user no data was received; confirming finishes the activity.
	 */
	private void quit2() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("未获取到数据，请返回重试");
		dialog.setPositiveButton(getString(R.string.common_btn_ok),new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		dialog.show();
		return;
	}
	
	/**
	 * Reads rQuestionStart, so it must run only after the start request has succeeded; null data
	 * leaves the screen and questionStart unchanged.
	 */
	public void updateUI(){
		
		questionStart = rQuestionStart.getData();
		if(questionStart!=null){
			qnumber = questionStart.getNumber();
			// A picture value counts as a URL only if it is longer than five characters after
			// trimming, so "" or "null" hides the picture view.
			if(questionStart.getQuestion().getPic().trim().length()>5){
				ivQPic.setVisibility(View.VISIBLE);
				imageLoader.displayImage(questionStart.getQuestion().getPic(), ivQPic,options);
			}else
				ivQPic.setVisibility(View.GONE);
			// For example type name "Science" with curr_num 1 and qnumber 10 shows
			// "Science(1/10)".
			tvTitle.setText(questionStart.getType_name()+"("+curr_num+"/"+qnumber+")");
			tvQuestionName.setText(questionStart.getQuestion().getQuestion_name());
			tvAnswerA.setText(questionStart.getQuestion().getAnswer_1());
			tvAnswerB.setText(questionStart.getQuestion().getAnswer_2());
			tvAnswerC.setText(questionStart.getQuestion().getAnswer_3());
			tvAnswerD.setText(questionStart.getQuestion().getAnswer_4());
		}
		
	}
	
	/**
	 * Clears the four choice markers before each submission, then does nothing more if no question
	 * has been loaded.
	 */
	private void answerQuestion(int answer){
		ivPicA.setVisibility(View.INVISIBLE);
		ivPicB.setVisibility(View.INVISIBLE);
		ivPicC.setVisibility(View.INVISIBLE);
		ivPicD.setVisibility(View.INVISIBLE);
		if(questionStart==null)
			return;
		
		// On the first answer the id comes from the start question; afterwards toNextUI keeps it
		// current.
		if(last_question_id==0)
			last_question_id = questionStart.getQuestion().getQuestion_id();
		
		// question_user_id is always read from the start response here, while nextQ uses the one
		// returned with each answer.
		int question_user_id = questionStart.getQuestion_user_id();
		String url = "http://api.quizservice.example/v2_question/do?&user_id="+user.getUser_id()+"&question_id="+last_question_id+
				"&question_user_id="+question_user_id+"&selected="+answer+UserUtil.getComParm(this);
		// Error codes in the answer response are handled by toQuestionDo, not here.
		MgqDataHandler ahrHandler = new MgqDataHandler(this,true,false){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				rQuestionDo = JSON.parseObject(response,RQuestionDo.class);
				toQuestionDo();
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}
	
	/**
	 * Same request as answerQuestion plus is_reborn=1; reached only from the revive button, which
	 * passes the fixed selection 15, and it has no null check on questionStart because the popup
	 * only appears after an answer.
	 */
	private void reborn(int answer){
		if(last_question_id==0)
			last_question_id = questionStart.getQuestion().getQuestion_id();
		
		int question_user_id = questionStart.getQuestion_user_id();
		String url = "http://api.quizservice.example/v2_question/do?&user_id="+user.getUser_id()+"&question_id="+last_question_id+
				"&question_user_id="+question_user_id+"&selected="+answer+"&is_reborn=1"+UserUtil.getComParm(this);
		TLog.i(TAG, "answer:"+url);
		MgqDataHandler ahrHandler = new MgqDataHandler(this,true,false){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				rQuestionDo = JSON.parseObject(response,RQuestionDo.class);
				toQuestionDo();
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}
	
	/**
	 * Routing: a nonzero err_code shows the common error and stops; a right answer with is_finish
	 * 0 loads the next question; a right answer with the session finished opens the ranking; a
	 * wrong answer opens the revive popup, with revival enabled only when can_reborn is 1.
	 */
	private void toQuestionDo(){
		if(rQuestionDo!=null){
			if(rQuestionDo.getErr_code()!=0){
				showCommError(rQuestionDo.getErr_code(), rQuestionDo.getErr_msg());
				return;
			}
			// Data is assumed present whenever err_code is 0.
			QuestionDo questionDo = rQuestionDo.getData();
			TLog.i(TAG, "=====:nextquestion： "+questionDo.getNext_question_id());
			if(questionDo.getIs_right()==1){//答对了
				if(questionDo.getIs_finish()==0){
					//继续下一题
					nextQ(questionDo);
				}else{
					// This screen is not finished here; the EXTRA_FINISH_SELF flag goes to the
					// ranking screen along with the session id.
					Intent intent = new Intent(this,TopAnswerActivity.class);
					intent.putExtra("obj_id", question_commond_id);
					intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
					startActivity(intent);
				}
			}else{//答错了
				if(questionDo.getCan_reborn()==1){
					//显示复活动画
					showRebornPopup(tvQuestionName,questionDo,true);
				}else{
					//不能复活
					showRebornPopup(tvQuestionName,questionDo,false);
				}
			}
		}
	}
	
	/**
	 * Uses the next question id and question_user_id from the answer response; the result is
	 * rendered by toNextUI.
	 */
	private void nextQ(QuestionDo questionDo){
		String url = "http://api.quizservice.example/v2_question/next?user_id="+user.getUser_id()+"&question_id="+questionDo.getNext_question_id()+"&question_user_id="+questionDo.getQuestion_user_id();
		url = url+UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this,true,false){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				rQuestionNext = JSON.parseObject(response,RQuestionNext.class);
				toNextUI();
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}
	
	/**
	 * Besides rendering, this sets last_question_id so the following answer targets the question
	 * now on screen.
	 */
	private void toNextUI(){
		ivPicA.setVisibility(View.INVISIBLE);
		ivPicB.setVisibility(View.INVISIBLE);
		ivPicC.setVisibility(View.INVISIBLE);
		ivPicD.setVisibility(View.INVISIBLE);
		
		if(rQuestionNext!=null){
			QuestionContent nextQ = rQuestionNext.getData();
			last_question_id = nextQ.getQuestion_id();
			if(nextQ.getPic().trim().length()>5){
				ivQPic.setVisibility(View.VISIBLE);
				imageLoader.displayImage(nextQ.getPic(), ivQPic,options);
			}else
				ivQPic.setVisibility(View.GONE);
			// Only the position advances; qnumber keeps the total from the start response, so 3/10
			// becomes 4/10.
			curr_num++;
			tvTitle.setText(nextQ.getType_name()+"("+curr_num+"/"+qnumber+")");
			
			tvQuestionName.setText(nextQ.getQuestion_name());
			tvAnswerA.setText(nextQ.getAnswer_1());
			tvAnswerB.setText(nextQ.getAnswer_2());
			tvAnswerC.setText(nextQ.getAnswer_3());
			tvAnswerD.setText(nextQ.getAnswer_4());
		}
	}
	
	/**
	 * Asks for confirmation through BaseActivity.myDialog; only the confirm listener is given, and
	 * it finishes the activity.
	 */
	public void quit() {
		class MyListener implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				finish();
			}
		}
		BaseActivity.myDialog(this, "是否退出答题", TIP_TYPE_QUESTION, new MyListener(), null);
	}
	
	/**
	 * Set true when the revive popup opens and false when either of its buttons dismisses it.
	 */
	private boolean isOpen;
	
		/**
		 * Inflates a full-screen popup from popup_reborn, shows the server's revive message, and
		 * centres it over llPop; the view argument is not used for placement.
		 */
		private void showRebornPopup(View view,QuestionDo questionDo,boolean canReborn) {
			TLog.i(TAG, "=====popuWindow=");
			isOpen= true;
			
			View viewPop = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_reborn, null);
			TextView ivRebornDesc = (TextView) viewPop.findViewById(R.id.ivRebornDesc);
			TextView ivDumiao = (TextView) viewPop.findViewById(R.id.ivDumiao);
			final Button btReborn = (Button) viewPop.findViewById(R.id.btReborn);
			Button btCancel = (Button) viewPop.findViewById(R.id.btCancel);
			
			ivRebornDesc.setText(questionDo.getReborn_mark());
			
			if(canReborn){
				// reborn_time is in seconds: a value of 10 gives 10000 ms ticking every 1000 ms;
				// each revivable popup replaces mc with a fresh timer.
				mc = new MyCount(questionDo.getReborn_time()*1000, 1000, ivDumiao, btReborn);
				mc.start();
				btReborn.setEnabled(true);
			}else{
				btReborn.setEnabled(false);
			}
			final PopupWindow popupWindow = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			popupWindow.showAtLocation((View) findViewById(R.id.llPop), Gravity.CENTER_VERTICAL, 20, 20);
			// The transparent background is set after showing, and update() applies it to the
			// visible popup.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x0)); 
			popupWindow.update();
			
			btReborn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reviving dismisses the popup and stops the countdown before resubmitting;
					// cancelling instead ends the whole session by finishing the activity.
					popupWindow.dismiss();
					isOpen = false;
					mc.cancel();
					reborn(15);
				}
			});
			btCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					isOpen = false;
					finish();
				}
			});
		}
		
		
		
		private MyCount mc;
		/* 定义一个倒计时的内部类 */
		class MyCount extends CountDownTimer {
			TextView tvCountdown;
			Button btReborn;

			public MyCount(long millisInFuture, long countDownInterval,TextView tv,Button bt) {
				super(millisInFuture, countDownInterval);
				tvCountdown = tv;
				btReborn = bt;
			}

			@Override
			public void onFinish() {
				tvCountdown.setText("0s");
				btReborn.setClickable(false);
				btReborn.setEnabled(false);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 9500 ms remaining shows "9 s".
				tvCountdown.setText(millisUntilFinished / 1000 + " s");
			}
		}
}
