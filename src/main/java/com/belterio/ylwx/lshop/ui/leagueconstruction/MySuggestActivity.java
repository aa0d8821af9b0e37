/*
 * Collects a fan's phone number and two serial codes, checks that none of them is blank, and posts
 * them with the logged-in user's id to Suggest.ashx. xUtils injects the three edit fields and
 * sends clicks from the back image, the record link and the submit button to onClick through
 * @OnClick. The reply is parsed into a Result. Status "200" shows a success toast and finishes the
 * screen, and any other status shows the server's message.
 */
package com.belterio.ylwx.lshop.ui.leagueconstruction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Result;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.mysuggest_activity)
public class MySuggestActivity extends FragmentActivity {
	@ViewInject(R.id.et_mysuggest_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_mysuggest_code_first)
	private EditText et_code_first;
	@ViewInject(R.id.et_mysuggest_code_second)
	private EditText et_code_second;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ViewUtils.inject(this);
		init();
	}

	private void init() {

	}

	/**
	 * ViewUtils.inject binds the listed view ids to this method. An id that is not in this list
	 * never reaches the switch below.
	 */
	@OnClick({ R.id.img_activity_mysuggest_back, R.id.tv_mysuggest_submit,
			R.id.tv_activity_mysuggest_record })
	private void onClick(View view) {
		switch (view.getId()) {
		// 关闭页面
		case R.id.img_activity_mysuggest_back:
			finish();
			break;
		// 跳转提交记录
		case R.id.tv_activity_mysuggest_record:
			// Unlike the back button, opening the record list leaves this screen running, so Back
			// from the list returns to the form.
			Intent intent = new Intent(mContext, MySuggestRecordActivity.class);
			startActivity(intent);

			break;
		// 提交
		case R.id.tv_mysuggest_submit:
			submit();

			break;
		default:
			break;
		}
	}

	/**
	 * 点击提交，数据校验，服务器请求处理
	 */
	private void submit() {
		// The checks run in field order and stop at the first blank field, which then gets focus.
		// Because the text is trimmed, input of only spaces counts as blank.
		if (et_phone.getText().toString().trim().equals("")) {
			Toast.makeText(mContext, "请输入粉丝手机号", Toast.LENGTH_SHORT).show();
			et_phone.requestFocus();
			return;
		}
		if (et_code_first.getText().toString().trim().equals("")) {
			Toast.makeText(mContext, "请输入串号一", Toast.LENGTH_SHORT).show();
			et_code_first.requestFocus();
			return;
		}
		if (et_code_second.getText().toString().trim().equals("")) {
			Toast.makeText(mContext, "请输入串号二", Toast.LENGTH_SHORT).show();
			et_code_second.requestFocus();
			return;
		}

		RequestParams params = new RequestParams();
		// A request is built only when login info is present. Without it the method ends silently,
		// with no toast.
		GlobleApp gloableApp = (GlobleApp) mContext.getApplicationContext();
		if (gloableApp != null && gloableApp.getLoginInfo() != null) {
			// The server links the fan's codes to the current user through this id.
			params.addBodyParameter("upuserid", gloableApp.getLoginInfo()
					.get_flduserid());
			params.addBodyParameter("fansphone", et_phone.getText().toString()
					.trim());
			params.addBodyParameter("imei1", et_code_first.getText().toString()
					.trim());
			params.addBodyParameter("imei2", et_code_second.getText()
					.toString().trim());
			HttpUtils http = new HttpUtils();
			// The full URL is the service_url string resource followed by the endpoint path. It is
			// sent as a POST with form body parameters.
			http.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.service_url)
					+ "/JinLiSuggest/Suggest.ashx", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A body that does not parse into a Result is reported like a failed
							// connection.
							Result result = JsonUtil.JsonToObject(
									responseInfo.result, Result.class);
							if (result == null) {
								// The literal 0 used as the duration equals Toast.LENGTH_SHORT.
								Toast.makeText(MySuggestActivity.this.mContext,
										"网络连接失败,请检查网络!", 0).show();
								return;
							}
							// Only the exact string "200" counts as success. Finishing then
							// returns to the screen that started this one, and the fields stay
							// filled on every other outcome.
							if (result.getStatus().equals("200")) {
								Toast.makeText(MySuggestActivity.this.mContext,
										"提交成功", 0).show();
								MySuggestActivity.this.finish();
							} else {
								Toast.makeText(MySuggestActivity.this.mContext,
										result.getMsg(), 0).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A transport failure shows the same text as a body that does not
							// parse, so the user cannot tell the two apart.
							Toast.makeText(MySuggestActivity.this.mContext,
									"网络连接失败,请检查网络!", 0).show();
						}
					});

		}
	}
}
