/*
 * Lets the user enter a phone number and store it through GetLoginPhoneNum, prefilling the field
 * from the value returned by getLoginNumByCookie. Its other buttons go back or open
 * RegisteredActivity.
 */
package com.belterio.ylwx.netphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.netphone.utils.GetLoginPhoneNum;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private TextView reg_back, reg_zhuce;
	private Button reg_bound;
	private EditText edt_phone;
	private String num;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.register);
		init();
		initLinstenr();
	}

	private void init() {
		reg_back = (TextView) findViewById(R.id.reg_back);
		reg_zhuce = (TextView) findViewById(R.id.reg_zhuce);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		reg_bound = (Button) findViewById(R.id.reg_bound);
		reg_back.setOnClickListener(this);
		reg_zhuce.setOnClickListener(this);
		reg_bound.setOnClickListener(this);
	}

	private void initLinstenr() {
        // The field is prefilled only when that value is non-null; otherwise a prompt to enter a
        // number is shown.
        if(GetLoginPhoneNum.getLoginNumByCookie(context)!=null){
            num =GetLoginPhoneNum.getLoginNumByCookie(context);
            edt_phone.setText(num);
        }else{
            Toast.makeText(context,"请输入要绑定的手机号",Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back:
			finish();
			break;
			case R.id.reg_zhuce:
			Intent myIntent = new Intent();
			myIntent.setClass(context, RegisteredActivity.class);
			startActivity(myIntent);
			break;
			case R.id.reg_bound:
			// Stores the field text exactly as typed, empty text included, then shows a
			// confirmation and closes the screen.
			GetLoginPhoneNum.setLoginNum(context,edt_phone.getText().toString());
			Toast.makeText(context,"绑定成功",Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}
}
