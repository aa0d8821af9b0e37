/*
 * Shows the result of setting a payment password, using isSuc and showMsg from the intent extras
 * to pick the success or error layout and fill the message. Both the back area and the confirm
 * button return the same result code with pwdstate set to "1" on success or "2" otherwise, then
 * finish.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.Utils;

/**
 * 设置支付密码完成页面
 */
public class SetPayPwdFinishActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Only "1" means success; any other value shows the error layout.
	 */
	private String isSuc; // 是否成功标示（"1"为成功）
	private String showMsg = ""; // 显示信息
	private Bundle bundle; // 从上一个页面跳转带过来的bundle对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout",
				"pay_activity_set_pay_pwd_finish"));
		Utils.addActivity(this);
		// The extras must be present, since isSuc and showMsg are read from them directly.
		bundle = getIntent().getExtras();
		isSuc = bundle.getString("isSuc");
		showMsg = bundle.getString("showMsg");
		init();
	}

	private void init() {
		LinearLayout sucSow = (LinearLayout) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"self_pay_result_suc_linlay"));
		LinearLayout ErrorSow = (LinearLayout) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"self_pay_result_error_linlay"));
		TextView MsgShow = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_finish_msg"));
		MsgShow.setText(showMsg);
		if (isSuc.equals("1")) {
			sucSow.setVisibility(View.VISIBLE);
		} else {
			ErrorSow.setVisibility(View.VISIBLE);
		}

		Button srueBtn = (Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "self_pay_go_main_btn"));
		srueBtn.setOnClickListener(this);

		TextView mTitleTv = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("设置支付密码");
		LinearLayout mBackLl = (LinearLayout) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"pay_self_goback_lay"));
		mBackLl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The result intent is built before the click source is checked, so both buttons return
		// the same pwdstate.
		Intent intent = new Intent();
		if (isSuc.equals("1")) {
			intent.putExtra("pwdstate", "1");
		} else {
			intent.putExtra("pwdstate", "2");
		}
		// View ids are looked up by name at run time, so they are compared with if statements
		// instead of switch cases, which need constants.
		if (v.getId() == MResource.getIdByName(getApplicationContext(), "id",
				"pay_self_goback_lay")) {
			// The fast-click guard keeps a quick double tap from setting the result and finishing
			// twice.
			if (!Utils.isFastClick()) {
				setResult(Common.ACTIVITY_FOR_SETPWDRESULT_TO_SETPAYPWD,
						intent);
				finish();
			}
		}
		if (v.getId() == MResource.getIdByName(getApplicationContext(), "id",
				"self_pay_go_main_btn")) {
			if (!Utils.isFastClick()) {
				setResult(Common.ACTIVITY_FOR_SETPWDRESULT_TO_SETPAYPWD,
						intent);
				finish();
			}
		}
	}
}
