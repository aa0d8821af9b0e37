/*
 * Shows the user's referral shopping balance. onCreate wires the back button and starts a
 * background task that posts the logged-in user id to SuggestBuyPhoneUpUser.ashx. The reply is a
 * comma-separated string, and its fifth field is displayed as the amount.
 */
package com.belterio.ylwx.lshop.ui.recodephone;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 推荐手机(推荐购机所得的推荐购物余额)
 */
public class TuiPhoneActivity extends Activity {
	@ViewInject(R.id.img_tuiphone_goback)
	ImageView imgGoBack;
	@ViewInject(R.id.txt_tuiphone_money)
	TextView txtMoney;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuiphone);
		ViewUtils.inject(this);
		imgGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new TuiPhoneAsyncTask().execute();
	}

	/**
	 * 推荐购机信息：逗号分隔，第五项为推荐购物余额
	 */
	private class TuiPhoneAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			RequestParams requestParams = new RequestParams();
			// Reads the user id from the application's login info while on the worker thread, so a
			// login must already exist.
			requestParams.addBodyParameter("userid", ((GlobleApp) getApplication()).getLoginInfo().get_flduserid());
			return HttpClient.PostSyncByParams(getString(R.string.service_url) + "/Suggest/SuggestBuyPhoneUpUser.ashx", requestParams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A blank or null reply becomes an empty array, so the length check below covers it
			// too.
			String[] results = StringUtil.isNotBlank(result) ? result.split(",") : new String[0];
			// Index 4 is the fifth field, e.g. "a,b,c,d,12.50" shows ￥12.50; a reply with fewer
			// than five fields shows ￥0.
			txtMoney.setText("￥" + (results.length > 4 ? results[4] : "0"));
		}
	}
}
