/*
 * Shows the outcome of a payment-password reset and returns to the cashier desk. It reveals either
 * the success or the error panel according to the isSuc extra and displays the showMsg extra. Both
 * the back layout and the confirm button launch PayCashierDeskActivity with the received extras
 * plus a "ppswstate" entry, then finish this screen.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.Utils;

public class ResetPayPwdFinishActivity extends Activity implements View.OnClickListener{
	private Bundle bundle;	
	private String isSuc;
	/**
	 * The empty default is replaced in onCreate by the showMsg extra from the launching intent.
	 */
	private String showMsg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(),"layout",
				"pay_activity_reset_pay_pwd_finish"));
		Utils.addActivity(this);
		bundle = getIntent().getExtras();
		isSuc  = bundle.getString("isSuc");
		showMsg = bundle.getString("showMsg");
		init() ;
		
	}
	
	private void  init(){
	    LinearLayout sucSow = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),"id",
	    		"self_pay_result_suc_linlay")) ;
	    LinearLayout ErrorSow  =  (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),"id",
	    		"self_pay_result_error_linlay")) ;
	    TextView MsgShow = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),"id",
	    		"pay_finish_msg")) ;
	    MsgShow.setText(showMsg);
	    // Only "1" selects the success panel; any other value shows the error panel.
	    if(isSuc.equals("1")){
	    	sucSow.setVisibility(View.VISIBLE) ;
	    	
	    }else{
	    	ErrorSow.setVisibility(View.VISIBLE) ;
	    	
	    }
	    Button srueBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(),"id",
	    		"self_pay_go_main_btn"));
	    srueBtn.setOnClickListener(this);
	    TextView titletv = (TextView)findViewById(MResource.getIdByName(getApplicationContext(),"id",
	    		"pay_self_title_name_tx"));
	    titletv.setText("重置支付密码");
		LinearLayout mBackLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(),"id",
		"pay_self_goback_lay")); 
		mBackLl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// ppswstate is written into the bundle of received extras, so every incoming extra plus
		// this flag ("1" for success, "2" otherwise) is forwarded to the cashier desk.
		if(isSuc.equals("1")){
			bundle.putString("ppswstate", "1");
		}else{
			bundle.putString("ppswstate", "2");
		}
		if(v.getId() == MResource.getIdByName(getApplicationContext(),"id",
                    "pay_self_goback_lay")){
			
			  // The fast-click guard stops a rapid double tap from starting the cashier desk
			  // twice.
			  if (!Utils.isFastClick()){
				  intent.setClass(ResetPayPwdFinishActivity.this, PayCashierDeskActivity.class);
				  intent.putExtras(bundle);
				  startActivity(intent);
				  finish();
			  }
			  
		}else if (v.getId() == MResource.getIdByName(getApplicationContext(),"id",
                  "self_pay_go_main_btn")) {
			  // This branch does the same as the back layout, so either control returns to the
			  // cashier desk with the same extras.
			  if (!Utils.isFastClick()){
			    	intent.setClass(ResetPayPwdFinishActivity.this, PayCashierDeskActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
			   }
	   }
	}

}
