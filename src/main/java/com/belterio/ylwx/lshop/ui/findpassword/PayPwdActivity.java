/*
 * Lets a logged-in user change the payment password: the OK listener checks that all four fields
 * are filled and that the new and confirmation entries match, then starts ModifyPayPwdAsyncTask.
 * That task sends the user id and the three passwords, each passed through MD5Util.MD5, to the
 * UpdatePayPwd endpoint on a background thread and stores the reply in modifyPayResult. Its
 * onPostExecute posts message 101 to MyHandler, which reads that shared field on the UI thread,
 * maps the reply code to a toast and closes the screen only on success.
 */
package com.belterio.ylwx.lshop.ui.findpassword;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.usercenter.FindPayPwdActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.commons.lang.StringUtils;

public class PayPwdActivity extends Activity{
	
	@ViewInject(R.id.txt_paypwd_oldpaypwd) EditText txtOldPayPwd;
	@ViewInject(R.id.txt_paypwd_loginpwd) EditText txtLoginPwd;
	@ViewInject(R.id.txt_paypwd_newpaypwd) EditText txtNewPayPwd;
	@ViewInject(R.id.txt_paypwd_confirmpaypwd) EditText txtConfirmPwd;
	@ViewInject(R.id.btn_paypwd_back) ImageView imgBack;
	@ViewInject(R.id.btn_paypwd_ok) Button btnOk;
	@ViewInject(R.id.btn_paypwd_findpay) Button btnFindPayPwd;
	
	private Context mContext;
	/**
	 * Filled by initData from the app's login info; stays null when GlobleApp has no login info.
	 */
	private String userId;
	private MyHandler handler;
	/**
	 * Server reply written by ModifyPayPwdAsyncTask off the UI thread and read by MyHandler only
	 * after message 101 is posted from onPostExecute.
	 */
	private String modifyPayResult;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypwd);
		// Fills the @ViewInject fields from the layout just set; setLinsenter relies on them being
		// non-null.
		ViewUtils.inject(this);
		mContext = this;
		handler = new MyHandler();
		initData();
		setLinsenter();
    }
    private void initData(){
    	GlobleApp globleApp = (GlobleApp)this.getApplication();
    	if(globleApp != null && globleApp.getLoginInfo() != null){
    		userId = globleApp.getLoginInfo().get_flduserid();
    	}
    }

    private void setLinsenter(){
    	imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in field order and stop at the first failure, so only one toast is
				// shown per tap.
				if(StringUtils.isEmpty(txtLoginPwd.getText().toString())){
					Toast.makeText(mContext, "登录密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(txtOldPayPwd.getText().toString())){
					Toast.makeText(mContext, "旧支付密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(txtNewPayPwd.getText().toString())){
					Toast.makeText(mContext, "新支付密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(txtConfirmPwd.getText().toString())){
					Toast.makeText(mContext, "确认支付密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the new and confirmation entries are compared, and the comparison is exact,
				// so a trailing space makes them differ.
				if(!txtNewPayPwd.getText().toString().equals(txtConfirmPwd.getText().toString())){
					
					Toast.makeText(mContext, "新支付密码和确认支付密码不一致", Toast.LENGTH_SHORT).show();
					return;
					}
				// A fresh task on each tap, since an AsyncTask instance can execute only once.
				ModifyPayPwdAsyncTask modifyPayPwdAsyncTask = new ModifyPayPwdAsyncTask();
				modifyPayPwdAsyncTask.execute();
				
			}
		});
    	btnFindPayPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.content.Intent myIntent = new android.content.Intent();
				myIntent.setClass(mContext, FindPayPwdActivity.class);
				startActivity(myIntent);
			}
		});
    }
    private class MyHandler extends Handler{
    	
    	 public MyHandler() {
 			super();
 		 }
    	 
    	 public void handleMessage(Message msg){
	    	 // Reply codes: loginpwderr, oldpaypwderr and nouser report the specific error and
	    	 // keep the screen open; 1 reports success and finishes; any other text, or an empty
	    	 // reply, shows the generic failure toast.
	    	 if(msg.what == 101){
	    		 if(StringUtils.isNotEmpty(modifyPayResult)){
	    			 if(modifyPayResult.equals("loginpwderr")){
	    				 Toast.makeText(mContext, "登录密码错误", Toast.LENGTH_SHORT).show();
	    			 }else if (modifyPayResult.equals("oldpaypwderr")) {
	    				 Toast.makeText(mContext, "旧支付密码错误", Toast.LENGTH_SHORT).show();
	    			 }else if(modifyPayResult.equals("nouser")){
	    				 Toast.makeText(mContext, "此用户不存在", Toast.LENGTH_SHORT).show();
	    			 }else if (modifyPayResult.equals("1")) {
	    				 Toast.makeText(mContext, "支付密码修改成功", Toast.LENGTH_SHORT).show();
	    				 finish();
					}else{
	    				 Toast.makeText(mContext, "支付密码修改失败", Toast.LENGTH_SHORT).show();
					}
	    		 }else{
	    			 Toast.makeText(mContext, "支付密码修改失败", Toast.LENGTH_SHORT).show();
	    		 }
	    		 
	    	 }
	    	 super.handleMessage(msg);
	     }
    }
    private class ModifyPayPwdAsyncTask extends AsyncTask<RequestParams, Integer, Boolean>{
    	
		@Override
		protected Boolean doInBackground(RequestParams... arg0) {

			RequestParams params = new RequestParams();
			GlobleApp app = (GlobleApp)PayPwdActivity.this.getApplication();
			params.addQueryStringParameter("userid", userId);
			// The EditText contents are read here, on the background thread, not when the task is
			// created.
			params.addQueryStringParameter("loginpwd", MD5Util.MD5(txtLoginPwd.getText().toString()));
			params.addQueryStringParameter("oldpaypwd", MD5Util.MD5(txtOldPayPwd.getText().toString()));
			params.addQueryStringParameter("newpaypwd", MD5Util.MD5(txtNewPayPwd.getText().toString()));
			String findPayPwd = mContext.getString(R.string.service_url)+"/Personal/UpdatePayPwd.ashx";
			modifyPayResult = HttpClient.GetSyncByParams(findPayPwd, params);
			// Always true; the outcome is carried only by modifyPayResult.
			return true;
		}
		
    	@Override
    	protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		handler.sendEmptyMessage(101);
    	}
    	
    }
}
