/*
 * Runs a timed quiz session: it loads the first question for the quiz id passed in the launching
 * intent, then repeats answer, reply, and next-question rounds until the server marks the session
 * finished. Each round starts when a choice is tapped and the answer is sent. If the reply's
 * is_finish is 0, the next question is fetched and shown; otherwise the result screen is opened.
 * Fields shared across these callbacks carry the session: questionStart (first question and total
 * count), last_question_id (the question being answered) and curr_num (position shown in the
 * title).
 */
package com.rallerel.tazai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * 限时答题
 * 
 */
public class TimeAnswerActivity extends BaseActivity {

  private static final String TAG = "AnswerActivity";

  private Button titleLeft, content_button;
  
  private Button join;
  
  private TextView tvTitle, tvQuestionName, tvAnswerA, tvAnswerB,tvTip, 
  tvAnswerC, tvAnswerD,tvQTitle, tvNum;
  
  private RelativeLayout rlChoiceA, rlChoiceB, rlChoiceC, rlChoiceD;

  private boolean isStart;

  private MyCount mc;

  private User user;

  private RQuestionStart rQuestionStart;

  private RQuestionNext rQuestionNext;

  private RQuestionDo rQuestionDo;

  private QuestionStart questionStart;

  private int question_commond_id;

  private ImageView  ivQPic, ivPicA, ivPicB, ivPicC, ivPicD;

  private ImageLoader imageLoader = ImageLoader.getInstance();

  /**
   * Every load into the question image shows the same default drawable while loading, for an empty
   * URI and on failure, and is cached in memory and on disc.
   */
  private DisplayImageOptions options =
      new DisplayImageOptions.Builder()
          .showStubImage(R.drawable.home_comment_default)
          .showImageForEmptyUri(R.drawable.home_comment_default)
          .showImageOnFail(R.drawable.home_comment_default).cacheInMemory()
          .cacheOnDisc().build();

  private int curr_num;

  private int qnumber;

  private boolean isOpen;

  /**
   * Zero until the first answer, then set from the start data; from then on toNextUI overwrites it
   * with each newly shown question's id.
   */
  private int last_question_id;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.answer);
    init();
  }

  private void init() {
    titleLeft = (Button) findViewById(R.id.titleLeft);
    titleLeft.setVisibility(View.VISIBLE);
    titleLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        quit();
      }
    });

    content_button = (Button) findViewById(R.id.content_button);
    content_button.setVisibility(View.INVISIBLE);
    tvTitle = (TextView) findViewById(R.id.tvTitle);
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

    // The four choice rows send the answer numbers 1 to 4, in order A to D.
    rlChoiceA.setOnClickListener(new View.OnClickListener() {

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

    user = UserUtil.getUser(this);
    // With no stored user, no question is requested and the screen keeps its layout defaults.
    if (user != null) {

      // getExtras() is read without a null check, so the launching intent must carry extras; an id
      // of 0 or less skips loading.
      question_commond_id = getIntent().getExtras().getInt("question_commond_id");
      curr_num = 1;
      if (question_commond_id > 0)
      // 获取题目
      getData();

    }

  }

  private void getData() {
    String url =
        "http://qapi.quiz.example/v2_questiontime/start?obj_id=" + question_commond_id
            + "&user_id=" + user.getUser_id() +UserUtil.getComParm(this);

    MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
      @Override
      public void onSuccess(String response) {
        super.onSuccess(response);

        Rresult rresult = JSON.parseObject(response, Rresult.class);
        // Error code 0 means success; only then is the same response parsed again as the full
        // start payload.
        if (rresult.getErr_code() == 0) {
          rQuestionStart = JSON.parseObject(response, RQuestionStart.class);

          // The user's stored balance is refreshed from the start payload before the question is
          // drawn.
          if (rQuestionStart.getData() != null)
            UserUtil.updateUserDou(TimeAnswerActivity.this,
                rQuestionStart.getData().getUser_integral());
          updateUI();
        } else if (rresult.getErr_code() == 111) {
          // Code 111 gets its own popup, anchored on the first choice row, with the server's
          // message; the screen stays open.
          payPopupWindow(rlChoiceA, rresult.getErr_msg());
        } else {
          showCommError(rresult.getErr_code(), rresult.getErr_msg());
          // Any other error shows the common error message, then closes the screen after 2000 ms
          // so the message can be read first.
          new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
              finish();
            }
          }, 2000);
        } 

      }


    };

    MgqRestClient.get(url, null, ahrHandler);

  }



  /**
   * Back goes through the same confirmation as the title bar's left button instead of closing at
   * once.
   */
  @Override
  public void onBackPressed() {
    quit();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * 
   * 模拟一个显示面板
   * 
   **/
  private void showDialog(Context context, String title, String mesg) {
    // Any exception while building or showing the dialog is printed and swallowed.
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setIcon(R.drawable.icon);
      builder.setTitle(title);
      builder.setMessage(mesg);
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        // 点击确定后的动作
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          // Tapping OK only changes the activity's window title.
          TimeAnswerActivity.this.setTitle("点击了对话框上的Button1");
        }
      });
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }



  private void quit2(String mesg) {
    // Shows the given message; tapping OK closes this screen.
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

    dialog.setTitle("提示");

    dialog.setMessage(mesg);

    dialog.setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {

        TimeAnswerActivity.this.finish();

      }
    });

    dialog.show();

  }

  /**
   * Countdown that writes whole remaining seconds into a text view and, on expiry, shows 0s and
   * disables the given button.
   */
  class MyCount extends CountDownTimer {
    TextView tvCountdown;

    Button btReborn;

    public MyCount(long millisInFuture, long countDownInterval, TextView tv, Button bt) {
      super(millisInFuture, countDownInterval);
      this.tvCountdown = tv;
      this.btReborn = bt;
    }

    @Override
    public void onFinish() {
      tvCountdown.setText("0s");
      btReborn.setClickable(false);
      btReborn.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Integer division truncates: 9500 ms remaining shows "9 s".
      tvCountdown.setText(millisUntilFinished / 1000 + " s");
    }

  }

  public void updateUI() {
    // Takes the total question count from the start payload. Later titles reuse this value because
    // next-question replies do not change it.
    questionStart = rQuestionStart.getData();
    if (questionStart != null) {
      qnumber = questionStart.getNumber();

      // A trimmed picture string of 5 characters or fewer counts as no picture, so the image view
      // is removed from the layout. For example, "  " trims to length 0.
      if ((questionStart.getQuestion().getPic()).trim().length() > 5) {
        ivQPic.setVisibility(View.VISIBLE);
        imageLoader.displayImage(questionStart.getQuestion().getPic(), ivQPic, options);
      } else {
        ivQPic.setVisibility(View.GONE);

      }

      // For type "History", curr_num 1 and qnumber 10 the title reads "History(1/10)".
      tvTitle.setText(questionStart.getType_name() + "(" + curr_num + "/" + qnumber + ")");// 问题类别；

      tvQuestionName.setText(questionStart.getQuestion().getQuestion_name());// 题目
      tvAnswerA.setText(questionStart.getQuestion().getAnswer_1());
      tvAnswerB.setText(questionStart.getQuestion().getAnswer_2());
      tvAnswerC.setText(questionStart.getQuestion().getAnswer_3());
      tvAnswerD.setText(questionStart.getQuestion().getAnswer_4());

    }

  }

  /**
   * Check marks on all four options are hidden first, even if nothing is loaded yet.
   */
  private void answerQuestion(int answer) {
    ivPicA.setVisibility(View.INVISIBLE);
    ivPicB.setVisibility(View.INVISIBLE);
    ivPicC.setVisibility(View.INVISIBLE);
    ivPicD.setVisibility(View.INVISIBLE);
    if (questionStart == null)
      return;

    // Only the first answer takes its id from the start payload; later answers use the id set by
    // toNextUI.
    if (last_question_id == 0)
      last_question_id = questionStart.getQuestion().getQuestion_id();

    int question_user_id = questionStart.getQuestion_user_id();

    String url =
        "http://qapi.quiz.example/v2_questiontime/do?" + "&question_id=" + last_question_id
            + "&question_time_user_id=" + question_user_id + "&selected=" + answer +UserUtil.getComParm(this);

    TLog.i(TAG, "answer:" + url);

    MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
      @Override
      public void onSuccess(String response) {
        super.onSuccess(response);

        Rresult rresult = JSON.parseObject(response, Rresult.class);
        // Only a zero error code moves on; other replies leave the current question on screen.
        if (rresult.getErr_code() == 0) {
          rQuestionDo = JSON.parseObject(response, RQuestionDo.class);
          toQuestionDo();
        } 

      }

  

    };

    MgqRestClient.get(url, null, ahrHandler);

  }

  /**
   * is_finish 0 means more questions remain; any other value ends the session.
   */
  private void toQuestionDo() {
    if (rQuestionDo != null) {
      QuestionDo questionDo = rQuestionDo.getData();
      TLog.i(TAG, "=====:nextquestion： " + questionDo.getNext_question_id());
      
      if(questionDo.getIs_finish()==0){
        
        nextQ(questionDo);
        
      }else{
        
        // The result screen gets the quiz id, the session user id, and the reply's messages and
        // card data; EXTRA_FINISH_SELF is set to true.
        Intent intent = new Intent(this, TimeResultNewActivity.class);
        intent.putExtra("obj_id", question_commond_id);
        intent.putExtra("question_time_user_id", questionDo.getQuestion_user_id());
        intent.putExtra("res_msg", questionDo.getRes_msg());
        intent.putExtra("type_name", questionDo.getType_name());
        intent.putExtra("card_count", questionDo.getCard_count());
        intent.putExtra("card_msg", questionDo.getCard_msg());
        intent.putExtra("type_name", questionDo.getType_name());
        intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
        startActivity(intent);
        
      }

    }

  }

  /**
   * Asks for the question named in the answer reply, using the session user id from that reply.
   */
  private void nextQ(QuestionDo questionDo) {

    String url =
        "http://qapi.quiz.example/v2_questiontime/next?question_id="
            + questionDo.getNext_question_id() + "&question_time_user_id="
            + questionDo.getQuestion_user_id();
    url = url +UserUtil.getComParm(this);
    TLog.i(TAG, "next======:" + url);

    // The choices stay unclickable from this request until its reply arrives, so a second answer
    // cannot be sent while the next question loads.
    pauseClick();

    MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
      @Override
      public void onSuccess(String response) {
        super.onSuccess(response);

        Rresult rresult = JSON.parseObject(response, Rresult.class);
        if (rresult.getErr_code() == 0) {
          rQuestionNext = JSON.parseObject(response, RQuestionNext.class);
          toNextUI();
        } else {
          showCommError(rresult.getErr_code(), rresult.getErr_msg());
          // On an error the old question stays shown and its choices are clickable again.
          restartClick();
        }

      }


    };

    MgqRestClient.get(url, null, ahrHandler);


  }

  /**
   * Runs after the click listeners are set, so setClickable(false) turns off their taps until
   * restartClick.
   */
  private void pauseClick() {

    rlChoiceA.setClickable(false);
    rlChoiceB.setClickable(false);
    rlChoiceC.setClickable(false);
    rlChoiceD.setClickable(false);


  }

  private void restartClick() {

    rlChoiceA.setClickable(true);
    rlChoiceB.setClickable(true);
    rlChoiceC.setClickable(true);
    rlChoiceD.setClickable(true);


  }

  /**
   * Draws the next question in place. It uses the same picture rule as updateUI, but takes the
   * type name from this reply.
   */
  private void toNextUI() {
    ivPicA.setVisibility(View.INVISIBLE);
    ivPicB.setVisibility(View.INVISIBLE);
    ivPicC.setVisibility(View.INVISIBLE);
    ivPicD.setVisibility(View.INVISIBLE);
    QuestionContent nextQ;
    if (rQuestionNext != null) {
      nextQ = rQuestionNext.getData();

      // The question now on screen becomes the one the next answer reports.
      last_question_id = nextQ.getQuestion_id();


      if ((nextQ.getPic()).trim().length() > 5) {
        ivQPic.setVisibility(View.VISIBLE);
        imageLoader.displayImage(nextQ.getPic(), ivQPic, options);
      } else {
        ivQPic.setVisibility(View.GONE);

      }

      // The counter goes up only when a next question is shown, so with 10 questions the second
      // one reads "(2/10)".
      curr_num++;
      tvTitle.setText(nextQ.getType_name() + "(" + curr_num + "/" + qnumber + ")");// 问题类别

      tvQuestionName.setText(nextQ.getQuestion_name());// 题目
      tvAnswerA.setText(nextQ.getAnswer_1());
      tvAnswerB.setText(nextQ.getAnswer_2());
      tvAnswerC.setText(nextQ.getAnswer_3());
      tvAnswerD.setText(nextQ.getAnswer_4());

      // Clicks come back only once the new question's text is in place.
      restartClick();

    }


  }


  /**
   * Asks the user to confirm leaving. The local listener closes the activity when myDialog calls
   * it.
   */
  public void quit() {
    class MyListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
        TimeAnswerActivity.this.finish();
      }
    }

    myDialog(this, "是否退出答题", TIP_TYPE_QUESTION, new MyListener(), null);
  }


}
