/*
 * The recharge screen fetches the list of payment options with a GET when it is created. When the
 * reply parses to a non-null data object, it hands data.subject to a RechargeAdapter that fills
 * the list. RechargeResult, Data and Subject mirror the JSON reply, and fastjson fills them
 * through setters that match keys such as err_code and short_title.
 */
package com.rallerel.tazai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.RechargeAdapter;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;

import java.util.List;

public class RechargeActivity extends BaseActivity {
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("充值");
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnAction = (Button) findViewById(R.id.btn_action);
		btnAction.setVisibility(View.INVISIBLE);

		lv = (ListView) findViewById(R.id.lv_recharge_list);
		// A divider height of 0 removes the line that ListView draws between rows.
		lv.setDividerHeight(0);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RechargeResult r = JSON.parseObject(response, RechargeResult.class);
				// A reply with no data object leaves the list without an adapter, so it shows
				// nothing. The dialog has already been closed by onFinish either way.
				if (r != null && r.getData() != null) {
					lv.setAdapter(new RechargeAdapter(RechargeActivity.this, r.getData().getSubject()));
				}
			}
		};
		MgqRestClient.get("http://api.service.example/v2_pay/list" + UserUtil.getWHComParm(this), null, ahrHandler);
	}

	/**
	 * Static nested, so fastjson can create it without an enclosing RechargeActivity instance.
	 */
	public static class RechargeResult {
		private int err_code;
		private Data data;

		public int getErr_code() {
			return err_code;
		}

		public void setErr_code(int err_code) {
			this.err_code = err_code;
		}

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}
	}

	public static class Data {
		private List<Subject> subject;

		public List<Subject> getSubject() {
			return subject;
		}

		public void setSubject(List<Subject> subject) {
			this.subject = subject;
		}

		/**
		 * One payment option. actual_price and discount stay strings exactly as sent, and
		 * setIs_discount maps to the JSON key is_discount.
		 */
		public static class Subject {
			private int pay_id;
			private String actual_price;
			private boolean is_discount;
			private String discount;
			private String short_title;

			public int getPay_id() {
				return pay_id;
			}

			public void setPay_id(int pay_id) {
				this.pay_id = pay_id;
			}

			public String getActual_price() {
				return actual_price;
			}

			public void setActual_price(String actual_price) {
				this.actual_price = actual_price;
			}

			public boolean isIs_discount() {
				return is_discount;
			}

			public void setIs_discount(boolean is_discount) {
				this.is_discount = is_discount;
			}

			public String getDiscount() {
				return discount;
			}

			public void setDiscount(String discount) {
				this.discount = discount;
			}

			public String getShort_title() {
				return short_title;
			}

			public void setShort_title(String short_title) {
				this.short_title = short_title;
			}
		}
	}
}
