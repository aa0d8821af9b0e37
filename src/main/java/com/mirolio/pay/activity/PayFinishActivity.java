/*
 * Shows the final payment result screen and then hands the outcome back to the cashier desk.
 * onCreate reads the outcome flag, message, order number and amount from the intent extras, and
 * init shows either the success or the failure panels. init then starts a ten-second MyCount timer
 * whose ticks update a countdown label. When the timer ends, IntentActivity reports "success" or
 * "fail" through PayCashierDeskActivity.mCallback, calls Utils.exitActivity and clears
 * Common.list. The home button and the hardware back key reach IntentActivity early, and the back
 * layout opens an exit dialog instead. xflag is set by each tick so these exits cancel the timer
 * only once it has started ticking.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.Utils;

public class PayFinishActivity extends Activity implements View.OnClickListener{
	private Bundle bundle;
	
	private String payMsg,title,priceStr,orderNo;
	private String isSuc;
	private TextView countTv;
	private String result;
	
	private MyCount mc ;
	private boolean xflag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(),"layout",
				"pay_activity_pay_finish"));
		Utils.addActivity(this);
		bundle = getIntent().getExtras();
		isSuc  = bundle.getString("isSuc");
		// Only the exact string "1" counts as success; every other value gives the failure title
		// and the "fail" result handed to the callback.
		if ("1".equals(isSuc)){
			title = "订单已受理";
			result = "success";
		}else{
			title = "支付失败";
			result = "fail";
		}
		payMsg = bundle.getString("paymsg");
		orderNo = bundle.getString("outTradeNo");
		priceStr = bundle.getString("totalFee");
		
		init();
	}
	
	private void init(){
		LinearLayout paySuc = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"self_pay_result_suc_linlay"));
		LinearLayout payMsgSuc = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"self_pay_result_suc_msg_linlay"));
		
		LinearLayout payError = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"self_pay_result_error_linlay"));
		LinearLayout payMsgError = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"self_pay_result_error_msg_linlay"));
		
		// Exactly one pair of panels is switched to visible here; the other pair keeps whatever
		// visibility the layout gives it.
		if (isSuc.equals("1")){
			paySuc.setVisibility(View.VISIBLE);
			payMsgSuc.setVisibility(View.VISIBLE);
		}else{
			payError.setVisibility(View.VISIBLE);
			payMsgError.setVisibility(View.VISIBLE);
		}
		
		TextView msgPrice = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"pay_finish_price"));
		// The amount extra is shown as received with the yuan suffix appended, so "12.50" displays
		// as "12.50元".
		msgPrice.setText(priceStr+"元");
		
		TextView msgError = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"pay_finish_error_msg"));
		msgError.setText(payMsg);
		
		TextView orderNotv = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"pay_finish_ordernotv"));
		orderNotv.setText(orderNo);

		TextView orderSucPr = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"suc_cozy_pr_tv"));
		// This hint label is only ever made visible on success and is left alone otherwise.
		if ("1".equals(isSuc)){
			orderSucPr.setVisibility(View.VISIBLE);
		}
		
		countTv = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"self_suc_countdown_tv"));
		
		LinearLayout goback = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),"id",
		"pay_self_goback_lay"));
		goback.setOnClickListener(this);
		
		Button goHome = (Button) findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"self_pay_go_main_btn"));
		goHome.setOnClickListener(this);
			
		TextView titletv = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),"id",
				"pay_self_title_name_tx"));
		titletv.setText(title);

		// The timer runs for 10000 ms with a 1000 ms tick interval, so the label counts down about
		// once per second before onFinish exits.
		mc = new MyCount(10000, 1000) ;
		mc.start() ;
	}	
	 
	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(getApplicationContext(),"id",
				"pay_self_goback_lay")){
			// The timer is cancelled before the exit dialog opens so that onFinish cannot close
			// the screen behind the dialog.
			if (xflag){
				mc.cancel() ;
			}
			Utils.exitPayDialog(this,"是否退出？",result);
		}else if (v.getId() == MResource.getIdByName(getApplicationContext(),"id",
				"self_pay_go_main_btn")) {
			// Utils.isFastClick filters rapid repeat taps so the result callback is not fired
			// twice from one burst of clicks.
			if (!Utils.isFastClick()){
				if (xflag){
					mc.cancel() ;
				}
				IntentActivity() ;	
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit path as the home button but without the fast-click
		// check, and the event is still passed on to the default handling afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (xflag){
				mc.cancel() ;
			}
			IntentActivity() ;
		}
		return  super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reports the stored result string to the cashier desk callback first, then calls
	 * Utils.exitActivity, and finally drops the shared Common.list.
	 */
	private void IntentActivity(){
		PayCashierDeskActivity.mCallback.payResult(result);
		Utils.exitActivity();

		if (Common.list != null){
			// The shared list is only cleared and set to null when it holds items; an empty list
			// is left in place.
			if (Common.list.size() > 0){
				Common.list.clear() ;
				Common.list = null ;
			}
		}
		
	}
	
	class MyCount extends CountDownTimer {
		 public MyCount(long millisInFuture, long countDownInterval) {		  
             super(millisInFuture, countDownInterval);		  
		 }		  
		 @Override		  
		 public void onFinish() {
			 xflag = false ;
			 IntentActivity() ;
		 }		  
		 @Override		  
		 public void onTick(long millisUntilFinished) {
		     xflag = true ;
		     // Integer division truncates the remaining time, so 7400 ms left displays as 7
		     // seconds.
		     countTv.setText(millisUntilFinished / 1000+"秒后自动跳转至商户...");
		 }
	}
}
