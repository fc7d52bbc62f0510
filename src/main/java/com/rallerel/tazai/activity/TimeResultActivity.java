/*
 * Shows the outcome of a timed quiz: either the whole activity's result, looked up by obj_id, or
 * one session's result, looked up by question_time_user_id. Both ids come from the launching
 * intent and pick which query is sent. Either reply goes through the same parse and then updateUI.
 * That fills in the title, correct count, number count and prize time, and lays out the numbers in
 * rows of four.
 */
package com.rallerel.tazai.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.QTime;
import com.rallerel.tazai.vo.RQTimeResult;
import com.rallerel.tazai.vo.Rresult;
import com.rallerel.tazai.vo.TopData;
import com.rallerel.tazai.vo.User;

/**
 * 结果
 * 
 */
public class TimeResultActivity extends BaseActivity {
  private static final String TAG = "TimeResultActivity";

  private Button titleLeft, content_button;

  private TopData topData;

  private TextView tvTitle, tvQtTitle, tvQtRightNum, tvQtNoNum, tvQtPriceTime;

  /**
   * Both default to 0 when absent from the intent extras.
   */
  private int obj_id, question_time_user_id;

  private RQTimeResult rQtimeResult;

  private LinearLayout llQun;

  private boolean fromQuestion = false;

  private User user;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.time_result);
    init();
  }

  private void init() {
    titleLeft = (Button) findViewById(R.id.titleLeft);
    titleLeft.setVisibility(View.VISIBLE);
    titleLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TimeResultActivity.this.finish();

      }
    });

    tvTitle = (TextView) findViewById(R.id.tvTitle);
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText("限时答题结果");

    content_button = (Button) findViewById(R.id.content_button);
    content_button.setBackgroundResource(R.drawable.button_jctop_bg);
    content_button.setVisibility(View.INVISIBLE);
    content_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });

    tvQtTitle = (TextView) findViewById(R.id.tvQtTitle);

    tvQtRightNum = (TextView) findViewById(R.id.tvQtRightNum);
    tvQtNoNum = (TextView) findViewById(R.id.tvQtNoNum);
    tvQtPriceTime = (TextView) findViewById(R.id.tvQtPriceTime);

    llQun = (LinearLayout) findViewById(R.id.llQun);

    user = UserUtil.getUser(this);

    if (user != null) {
      obj_id = getIntent().getExtras().getInt("obj_id", 0);

      question_time_user_id = getIntent().getExtras().getInt("question_time_user_id", 0);

      // A session id of 0 always triggers the activity-wide query, whatever obj_id is. A nonzero
      // session id is used only when obj_id is also above 0; otherwise nothing is requested.
      if (question_time_user_id == 0)
        getDataAllResult();
      else if (obj_id > 0)
        getDataSingleResult();


    }

  }

  // 按活动获取结果
  private void getDataAllResult() {

    String url =
        "http://qapi.quiz.example/v2_questiontime/res?obj_id=" + obj_id
            + UserUtil.getComParm(this);

    // On a nonzero error code nothing is drawn and the text views keep their layout defaults.
    MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
      @Override
      public void onSuccess(String response) {
        super.onSuccess(response);

        Rresult rresult = JSON.parseObject(response, Rresult.class);
        if (rresult.getErr_code() == 0) {
          rQtimeResult = JSON.parseObject(response, RQTimeResult.class);

          updateUI();
        }


      }



    };

    MgqRestClient.get(url, null, ahrHandler);

  }

  private void getDataSingleResult() {
    // Queries by session id alone; obj_id only gates this call.
    String url =
        "http://qapi.quiz.example/v2_questiontime/res?question_time_user_id="
            + question_time_user_id + UserUtil.getComParm(this);

    MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
      @Override
      public void onSuccess(String response) {
        super.onSuccess(response);

        Rresult rresult = JSON.parseObject(response, Rresult.class);
        if (rresult.getErr_code() == 0) {
          rQtimeResult = JSON.parseObject(response, RQTimeResult.class);

          updateUI();
        }


      }

   


    };

    MgqRestClient.get(url, null, ahrHandler);

  }



  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }



  /**
   * Fills in the summary and, when the quan string is not blank, adds its comma-separated numbers
   * to llQun as rows.
   */
  public void updateUI() {

    if (rQtimeResult != null) {
      QTime qTime = rQtimeResult.getData();

      if (qTime != null) {

        tvQtTitle.setText("在本次\"" + qTime.getTitle() + "\"限时答题活动中：");

        tvQtRightNum.setText("  "+qTime.getRight_num()+" ");
        tvQtNoNum.setText("  "+qTime.getQuan_num()+"  ");

        // The prize time is formatted by Utils.toTime before display.
        tvQtPriceTime.setText("开奖时间：" + Utils.toTime(qTime.getPrize_time()));
        String qun = qTime.getQuan();

        if (!qun.trim().equals("")) {

          String[] nos = qun.split(",");

          LinearLayout.LayoutParams lp2 =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT);

          // Margins are in pixels: each row fills the width with 3 px above and below.
          lp2.setMargins(1, 3, 1, 3);

          LinearLayout.LayoutParams lp1 =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT);

          lp1.setMargins(5, 3, 5, 3);



          if (nos.length > 0) {
           
            // Sizes the row array to cover every group of four. For 5 numbers, rowCount is 5/4 + 1
            // = 2: row 0 holds four numbers and row 1 holds one.
            int rowCount = nos.length / 4 + 1;

            LinearLayout[] rows = new LinearLayout[rowCount];

            for (int i = 0; i < nos.length; i++) {
              int num = i % 4;

              // A row is created and added to llQun only when an index starts a new group of four
              // (0, 4, 8, ...), so each row is filled before the next begins.
              if (num == 0) {
                rows[i / 4] = new LinearLayout(this);
                rows[i / 4].setOrientation(LinearLayout.HORIZONTAL);
                llQun.addView(rows[i / 4], lp2);

              }

              // Each number gets its own view inflated from a layout resource, added with 5 px
              // side margins.
              TextView tv =
                  (TextView) LayoutInflater.from(this).inflate(R.layout.time_no_tv, null);

              tv.setText(nos[i] + "");

              rows[i / 4].addView(tv, lp1);

            }

          }

        }


      }


    }

  }

}
