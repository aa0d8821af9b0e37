/*
 * Lets the user enter a new payment password twice and sends it to the server, then opens
 * ResetPayPwdFinishActivity with the outcome. The extras from the launching intent act as one
 * shared bundle. Key settings are added to it before initPassGuard configures both fields. The
 * ciphertext and result flags are added before GetHeadMsg builds the request from it, and the same
 * bundle is forwarded to the result screen. Text watchers enable the confirm button only while
 * both fields hold non-blank text. A progress dialog shown before the request is dismissed by the
 * response handler, and pending requests are cancelled in onPause.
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

public class ResetPwdActivity extends Activity implements View.OnClickListener {
	private static final String TAG = ResetPwdActivity.class.getSimpleName() ;
	private Bundle bundle ;
	private Button sureBtn ;
	private ClearEditText inputPwd,surePwd ;
	private CheckBox accordCb ;
	private TextView  accordTv,mTitleTv ;
	private LinearLayout mBackLl;
	private AsyncHttpClient client_pushSetPayPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(),"layout",
		        "pay_activity_reset_password"));
		Utils.addActivity(this);

		bundle = new Bundle() ;
		bundle = getIntent().getExtras();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The client only exists after a request has been sent, so the null check covers pausing
		// before any submit.
		if(client_pushSetPayPwd!=null){
			System.out.println("========================client_pushSetPayPwd退出成功！");
			client_pushSetPayPwd.cancelAllRequests(true); 
		}
	}
	
	private void initView(){
		mBackLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),
				"id","pay_self_goback_lay"));
		mTitleTv = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),
				"id","pay_self_title_name_tx"));
		mTitleTv.setText("重置支付密码");
		inputPwd = (ClearEditText)findViewById(MResource.getIdByName(getApplicationContext(),
				"id","set_pay_pwd_edtv"));

		surePwd = (ClearEditText)findViewById(MResource.getIdByName(getApplicationContext(),
				"id","sure_pay_pwd_edtv"));

		accordCb = (CheckBox)findViewById(MResource.getIdByName(getApplicationContext(),
				"id","set_pay_pwd_agree_accord_cb"));

		accordTv = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),
				"id","set_pay_pwd_accord_tv"));
		sureBtn = (Button)findViewById(MResource.getIdByName(getApplicationContext(),
				"id","set_pay_qwd_sure_btn"));
		
		// These entries are put into the bundle before the initPassGuard calls so that both
		// password fields receive them.
		bundle.putString("cipherKey", "YOUR_CIPHER_KEY") ;
		bundle.putString("eccKey", Common.ECC_KEY) ;
		bundle.putString("license", Common.LICENSE);
		DialogUtils.initPassGuard(inputPwd, bundle) ;
		DialogUtils.initPassGuard(surePwd, bundle) ;
		
		mBackLl.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		accordTv.setOnClickListener(this);
		
		// Each watcher calls checkEdit after every edit, so the confirm button state follows the
		// current contents of both fields.
		inputPwd.addTextChangedListener(new inpwdEditChangedListener());
	    surePwd.addTextChangedListener(new supwdEditChangedListener());
	}
	
	
	/**
	 * Sets both the selected look and clickability of the confirm button; a field holding only
	 * spaces counts as empty after trim.
	 */
	private void checkEdit(){
		if(!TextUtils.isEmpty(inputPwd.getText().toString().trim()) && 
				!TextUtils.isEmpty(surePwd.getText().toString().trim()) ){
			sureBtn.setSelected(true);
			sureBtn.setClickable(true);
		}else{
			sureBtn.setSelected(false);
			sureBtn.setClickable(false);	
		}
	}

	private void GetPushSetPwdReqMsg(Context context){
		// The request is built under the "memberBindReqMsg" name from the shared bundle, which by
		// now holds the paypass ciphertext set in onClick.
		JSONObject pushreqmsg = GetHeadMsg.GetupdateMemberInfo("memberBindReqMsg", bundle,context) ;
		String jsonStr = pushreqmsg.toString() ;
		try{
			client_pushSetPayPwd = AsyncHttpUtils.getHttpClient();
			client_pushSetPayPwd.setTimeout(20000);
			// In this client, the settings allow one retry with a 10000 ms wait, on top of the
			// 20000 ms request timeout set above.
			client_pushSetPayPwd.setMaxRetriesAndTimeout(1, 10000); 
			AsyncHttpUtils.post(context,jsonStr,SetPPhttpHandle,Common.UPDATEMEMBERINFO);										
		}catch(Exception e){
			e.printStackTrace() ;
		}

	}
	 /**
	  * Handles the reset response: both onFailure overloads, for non-JSON and JSON error bodies,
	  * show the same network-error dialog and dismiss the progress dialog.
	  */
	 JsonHttpResponseHandler SetPPhttpHandle = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {  
			super.onFailure(statusCode, headers, responseString, throwable);  
			Utils.ErrorClossDialog(ResetPwdActivity.this,"连接超时\n请检查您的网络。") ;
			DownLoadDialog.dismissProgressDialog() ;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i(TAG+"--onfailure====解析重置支付密码返回报文"+errorResponse , throwable.toString()) ;
			Utils.ErrorClossDialog(ResetPwdActivity.this,"连接超时\n请检查您的网络。") ;
			DownLoadDialog.dismissProgressDialog() ;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// The response body is decrypted before parsing, and the plain text is read along the
			// path memberBindRspMsg, then msgrsp, then retcode and retshow.
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response) ;
			Log.i(TAG," --重置支付密码返回报文:"+encryptStr) ;
			try{
				// The progress dialog is dismissed before any parsing, so it closes even when a
				// missing field makes getJSONObject or getString throw into the catch below.
				DownLoadDialog.dismissProgressDialog() ;
				JSONObject jsonobject = new JSONObject(encryptStr) ;
				JSONObject jsonbody = jsonobject.getJSONObject("memberBindRspMsg")  ;
				JSONObject dMsgrspnode = jsonbody.getJSONObject("msgrsp") ;
				String retcode = dMsgrspnode.getString("retcode");
				    String retshow = dMsgrspnode.getString("retshow");
				    // Retcode "0000" means success and uses a fixed reminder message; any other
				    // code sets isSuc to "2" and shows the server's retshow text on the same
				    // result screen.
				    if("0000".equals(retcode)){
				    	bundle.putString("isSuc", "1");
				    	bundle.putString("showMsg", "请牢记您的密码！");
				    	Intent intent  = new Intent(ResetPwdActivity.this,ResetPayPwdFinishActivity.class) ;
						intent.putExtras(bundle) ;
						startActivity(intent);
				    }else{
				    	bundle.putString("isSuc", "2");
				    	bundle.putString("showMsg", retshow);
				    	Intent intent  = new Intent(ResetPwdActivity.this,ResetPayPwdFinishActivity.class) ;
						intent.putExtras(bundle) ;
						startActivity(intent);
				    }
				    

			}catch(JSONException e){
				e.printStackTrace() ;
			}
		}
	}  ;
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == MResource.getIdByName(getApplicationContext(),"id",
                "pay_self_goback_lay")){
			finish() ;
		}else if(v.getId() == MResource.getIdByName(getApplicationContext(),"id",
                "set_pay_pwd_accord_tv")){
			Intent intent  = new Intent();
			intent.setClass(ResetPwdActivity.this, AgreementActivity.class) ;
			startActivity(intent) ;
		}else if (v.getId() == MResource.getIdByName(getApplicationContext(),"id",
                "set_pay_qwd_sure_btn") && !Utils.isFastClick()){
			// The ciphertext is read before validation but is stored in the bundle only when
			// checkPwd passes.
			String inputPwdText = inputPwd.getSM2SM4Ciphertext();
			if(checkPwd()){
				
				// These preset flags are overwritten in onSuccess once the server replies.
				bundle.putString("isSuc", "1");
		    	bundle.putString("showMsg", "请牢记您的密码！");
				bundle.putString("paypass", inputPwdText) ;
				  // The progress dialog is closed in onSuccess and in both onFailure handlers.
				  DownLoadDialog.showMyProgressDialog(ResetPwdActivity.this, "示例e卡") ;
				 GetPushSetPwdReqMsg(getApplicationContext()) ;
			}
			
		}
	}
	
	/**
	 * Runs the checks in a fixed order: both fields non-empty, both lengths within 8 to 14,
	 * matching digests, neither field at level 1, and the agreement box ticked. The first check
	 * that fails shows its toast and returns false. For example, two different 7-character entries
	 * get only the length message.
	 */
	private boolean  checkPwd(){
		boolean isTrue_Pwd = false ;
		boolean acCb = accordCb.isChecked();

		String inputMd5 = inputPwd.getMD5();
		String sureMd5 = surePwd.getMD5();

		int inputLength = inputPwd.getLength();
		int sureLength = surePwd.getLength();

		int[] inptLevels = inputPwd.getPassLevel();
		int[] sueLevels = surePwd.getPassLevel();

		// A first pass-level entry of 0 on either field is reported as an empty password.
		if(!(inptLevels[0] == 0) && !(sueLevels[0] == 0)){
			if(inputLength >= 8 && inputLength <= 14 &&
					sureLength >= 8 && sureLength <= 14 ){

				// The two entries are compared by the MD5 digests the fields provide, not by their
				// plain text.
				if(!(inputMd5.equals(sureMd5))){
					Utils.ToastCenter(getApplicationContext(), "两次输入的密码不一致！");
				}else{
					if(inptLevels[0] == 1 || sueLevels[0] == 1){
						Utils.ToastCenter(getApplicationContext(), "输入密码不能为纯数字或字母！");
					}else{
						if(!acCb){
							Utils.ToastCenter(getApplicationContext(), "请先选中同意协议！");
						}else{
							isTrue_Pwd = true ;
						}
					}
				}
			}else{
				Utils.ToastCenter(getApplicationContext(), "输入密码长度必须为8-14位！");
			}
		}else{
			Utils.ToastCenter(getApplicationContext(), "输入密码不能为空！");
		}
		return isTrue_Pwd ;
	}
	
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A matching result from the password-result screen is passed upward under a different
		// result code with the same data, and this screen then closes.
		if (requestCode == Common.ACTIVITY_FOR_SETPAYPWD_TO_SETPWDRESULT
	    		&& resultCode == Common.ACTIVITY_FOR_SETPWDRESULT_TO_SETPAYPWD ){
			setResult(Common.ACTIVITY_FOR_SETPAYPWD_TO_RCASHIERDESK, data) ;
			finish() ;
		}
	}
   
 	/**
 	 * Only afterTextChanged does any work; the other two callbacks are left empty as TextWatcher
 	 * requires them.
 	 */
 	class inpwdEditChangedListener implements TextWatcher{

 		@Override
 		public void beforeTextChanged(CharSequence s, int start, int count,
 				int after) {
 		}

 		@Override
 		public void onTextChanged(CharSequence s, int start, int before, int count) {
 		}

 		@Override
 		public void afterTextChanged(Editable s) {
 			checkEdit() ;
 		}
 	}
 	
 	class supwdEditChangedListener implements TextWatcher{

 		@Override
 		public void beforeTextChanged(CharSequence s, int start, int count,
 				int after) {
 		}

 		@Override
 		public void onTextChanged(CharSequence s, int start, int before, int count) {
 		}

 		@Override
 		public void afterTextChanged(Editable s) {
 			checkEdit() ;
 		}
 	}
  
 
}
