/*
 * Lets the user enter and confirm a payment password, checks it on the device, then sends it to
 * the server and passes the outcome to a result screen. onCreate loads the intent extras into
 * bundle, and initView adds key material to it before it sets up both password fields. The same
 * bundle later carries the password ciphertext into the request and the server's outcome into
 * SetPayPwdFinishActivity. A tap on the confirm button runs checkPwd, GetPushSetPwdReqMsg posts
 * the request, and SetPPhttpHandle parses the reply. When the result screen returns the expected
 * code, its data goes back to this activity's caller and the screen closes.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.http.AsyncHttpClient;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.util.ClearEditText;
import com.mirolio.pay.util.DialogUtils;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends Activity implements View.OnClickListener{
	private static final String TAG = SetPwdActivity.class.getSimpleName();
	/**
	 * Starts as the launching intent's extras and gains keys as the flow goes on, so whatever the
	 * caller passed in also reaches the request builder and the result screen.
	 */
	private Bundle bundle;
	private LinearLayout mBackLl;					//返回按钮
	private TextView mTitleTv;
	private ClearEditText inputPwd,surePwd;
	private CheckBox accordCb;
	private TextView accordTv;
	private Button sureBtn;
	private AsyncHttpClient client_pushSetPayPwd;				//安全加密通信，设置密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "pay_activity_set_password"));
		
		Utils.addActivity(this);
		bundle = new Bundle();
		bundle = getIntent().getExtras();
		
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A request still in flight through client_pushSetPayPwd is cancelled as soon as the
		// screen is paused, for example when the user switches apps while the progress dialog is
		// showing.
		if(client_pushSetPayPwd != null) {
			System.out.println("========================client_pushSetPayPwd退出成功！");
			client_pushSetPayPwd.cancelAllRequests(true);
		}
	}
	
	//初始化View
	private void initView() {
		mBackLl = (LinearLayout)findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay"));
		mTitleTv = (TextView)findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		
		mTitleTv.setText("设置支付密码");
		
		inputPwd = (ClearEditText)findViewById(MResource.getIdByName(getApplicationContext(), "id", "set_pay_pwd_edtv"));
		surePwd = (ClearEditText)findViewById(MResource.getIdByName(getApplicationContext(), "id", "sure_pay_pwd_edtv"));
		accordCb = (CheckBox)findViewById(MResource.getIdByName(getApplicationContext(), "id", "set_pay_pwd_agree_accord_cb"));
		accordTv = (TextView)findViewById(MResource.getIdByName(getApplicationContext(), "id", "set_pay_pwd_accord_tv"));
		sureBtn = (Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "set_pay_qwd_sure_btn"));
		
		// All three keys must be in bundle before initPassGuard runs on either field, because both
		// fields are set up from this same bundle.
		bundle.putString("cipherKey", "YOUR_CIPHER_KEY");
		bundle.putString("eccKey", Common.ECC_KEY);
		bundle.putString("license", Common.LICENSE);
		
		// Both fields get the same bundle, and checkPwd later compares their getMD5 results rather
		// than reading any plain text.
		DialogUtils.initPassGuard(inputPwd, bundle);
		DialogUtils.initPassGuard(surePwd, bundle);
		
		mBackLl.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		accordTv.setOnClickListener(this);
		
		inputPwd.addTextChangedListener(new inpwdEditChangedListener());
		surePwd.addTextChangedListener(new supwdEditChangedListener());
		
	}
	
	
	//监听输入框的输入，两输入框都有输入的时候sure按钮可点击
	class inpwdEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			checkEdit();
		}
	}
	
	class supwdEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			checkEdit();
		}
	}
	
	//确认此时是否有输入
	private void checkEdit() {
		// Both text watchers call this after every edit. The button is selected and clickable only
		// while both fields hold something other than whitespace, so a field holding only "  "
		// turns it off.
		if(!TextUtils.isEmpty(inputPwd.getText().toString().trim()) 
				&& !TextUtils.isEmpty(surePwd.getText().toString().trim())) {
			sureBtn.setSelected(true);
			sureBtn.setClickable(true);
		}else {
			sureBtn.setSelected(false);
			sureBtn.setClickable(false);
		}
	}
	

/**********************************设置支付密码*********************************/
	
		
		//封装加密参数
		private void GetPushSetPwdReqMsg(Context context) {
			// Builds the request from bundle under the "memberBindReqMsg" name, so paypass from
			// onClick and the keys from initView must already be in bundle. The client gets a
			// 20000 ms timeout and one retry with a 10000 ms timeout, then the message is posted
			// to Common.UPDATEMEMBERINFO with SetPPhttpHandle as the handler.
			String sendMessage = GetHeadMsg.GetSetMemberInfo(
					"memberBindReqMsg", bundle, context)
					.toString();

			try {
				
				client_pushSetPayPwd = AsyncHttpUtils.getHttpClient();
				client_pushSetPayPwd .setTimeout(20000);  
				client_pushSetPayPwd .setMaxRetriesAndTimeout(1, 10000);
				AsyncHttpUtils.post(context, sendMessage, SetPPhttpHandle, Common.UPDATEMEMBERINFO);
				
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	
		//解析设置支付密码接口的返回值
			JsonHttpResponseHandler SetPPhttpHandle = new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Log.i("info", "onStart");
			}

			// This JSON failure overload shows the network error and closes the progress
			// dialog. The String overload below does the same for non-JSON error bodies.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG+ "--onfailure====解析设置支付密码返回报文" +errorResponse,
						throwable.toString());
				Utils.ErrorClossDialog(SetPwdActivity.this, "连接超时\n请检查您的网络。");
				DownLoadDialog.dismissProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Utils.ErrorClossDialog(SetPwdActivity.this, "连接超时\n请检查您的网络。");
				DownLoadDialog.dismissProgressDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.i("info", "onFinish");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The response body is decrypted first, and the plain text must parse as JSON with
				// memberBindRspMsg.msgrsp holding retcode and retshow.
				String arg0 = UXUNMSGEncrypt.getInstance().decrypt(response);
				Log.i(TAG, " --设置支付密码返回报文:"+arg0);
				String retshow = "";
				String retcode = "";
				try {

					// The dialog is closed before parsing, so it is also gone when the reply is
					// malformed and the JSONException branch leaves the user on this screen.
					DownLoadDialog.dismissProgressDialog();
					
					JSONObject obj = new JSONObject(arg0);

					JSONObject jb = obj.getJSONObject("memberBindRspMsg")
							.getJSONObject("msgrsp");
					retcode = jb.getString("retcode");
					retshow = jb.getString("retshow");

					// Only "0000" counts as success: isSuc becomes "1" with a fixed reminder text.
					// Any other code sets isSuc to "2" and shows the server's retshow text. Both
					// branches open the same result screen for a result, so onActivityResult can
					// pass it on.
					if ("0000".equals(retcode)) {
						bundle.putString("isSuc", "1");
						bundle.putString("showMsg", "请牢记您的密码！");
						Intent intent = new Intent(SetPwdActivity.this,SetPayPwdFinishActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, Common.ACTIVITY_FOR_SETPAYPWD_TO_SETPWDRESULT);
					} else {
						bundle.putString("isSuc", "2");
						bundle.putString("showMsg", retshow);
						Intent intent = new Intent(SetPwdActivity.this,SetPayPwdFinishActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, Common.ACTIVITY_FOR_SETPAYPWD_TO_SETPWDRESULT);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		};
		
	@Override
	public void onClick(View v) {
		// MResource resolves the ids by name at runtime, so they are not compile-time constants
		// and an if chain is used instead of a switch.
		if(v.getId() == MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay")) {
			finish();
		}else if(v.getId() == MResource.getIdByName(getApplicationContext(), "id", "set_pay_pwd_accord_tv")) {
			Intent intent = new Intent();
			intent.setClass(this, AgreementActivity.class);
			startActivity(intent);
		}else if(v.getId() == MResource.getIdByName(getApplicationContext(), "id", "set_pay_qwd_sure_btn")) {
			if(!Utils.isFastClick()){
				// Only the first field's ciphertext goes into bundle, as paypass. The confirm
				// field is used only by checkPwd.
				String inputPwdText = inputPwd.getSM2SM4Ciphertext();
				if(checkPwd()) {
					// These values are provisional. onSuccess overwrites isSuc and showMsg from
					// the server reply before the result screen sees them.
					bundle.putString("isSuc", "1");
					bundle.putString("showMsg", "请牢记您的密码！");
					bundle.putString("paypass", inputPwdText);
					
					DownLoadDialog.showMyProgressDialog(this, "示例支付");
					
					GetPushSetPwdReqMsg(getApplicationContext());
				}
			}
		}
	}
	
	//判断密码是否合要求
	private boolean checkPwd() {
		// The rules run in a fixed order, and only the first one that fails shows a toast: an
		// empty field, a length outside 8 to 14 in either field, differing MD5 values, a pass
		// level of 1 in either field, then an unchecked agreement box. For example, a 7-character
		// first entry gets the length message even when the second field differs. The method
		// returns true only when all five checks pass.
		boolean flag = false;
		boolean acCb = accordCb.isChecked();
		String inputMd5 = inputPwd.getMD5();
		String sureMd5 = surePwd.getMD5();
		int inputLength = inputPwd.getLength();
		int sureLength = surePwd.getLength();
		int[] inptLevels = inputPwd.getPassLevel();
		int[] sueLevels = surePwd.getPassLevel();
		
		// Element 0 of getPassLevel decides both the empty case (0) and the case of only digits or
		// only letters (1).
		if(inptLevels[0] == 0 || sueLevels[0] == 0) {	//若输入为空
			Utils.ToastCenter(getApplicationContext(), "输入密码不能为空！");
		}else if(inputLength < 8 || inputLength > 14 || sureLength < 8 || sureLength >14) {
				Utils.ToastCenter(getApplicationContext(), "输入密码长度必须为8-14位！");
		}else if(!inputMd5.equals(sureMd5)) {
				Utils.ToastCenter(getApplicationContext(), "两次输入的密码不一致！");
		}else if(inptLevels[0] == 1 || sueLevels[0] == 1) {
				Utils.ToastCenter(getApplicationContext(), "输入密码不能为纯数字或字母！");
		}else {
			if(!acCb) {
				Utils.ToastCenter(getApplicationContext(), "请先选中同意协议！");
			}else {
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * The screen closes only when request code ACTIVITY_FOR_SETPAYPWD_TO_SETPWDRESULT comes back
	 * with result code ACTIVITY_FOR_SETPWDRESULT_TO_SETPAYPWD. The result screen's data then goes
	 * unchanged to this activity's caller with ACTIVITY_FOR_SETPAYPWD_TO_RCASHIERDESK. Any other
	 * result leaves the user here to try again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Common.ACTIVITY_FOR_SETPAYPWD_TO_SETPWDRESULT) {
			if(resultCode == Common.ACTIVITY_FOR_SETPWDRESULT_TO_SETPAYPWD) {
				setResult(Common.ACTIVITY_FOR_SETPAYPWD_TO_RCASHIERDESK, data);
				finish();
			}
		}
	}

	

}
