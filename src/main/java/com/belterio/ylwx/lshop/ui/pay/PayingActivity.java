/*
 * Shows an order passed in the launching Intent and submits its payment to the server. onCreate
 * reads either an "order" or a "sundayOrder" extra, copies its id and pay method into fields, and
 * fills the labels. pay() later posts those two fields to PayOrder.ashx. A reply body of exactly
 * "1" sets Constants.RESULT_PAYOK as the result and closes the screen; any other reply, or a
 * network failure, leaves the screen open so the user can press pay again.
 */
package com.belterio.ylwx.lshop.ui.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.entity.order.Order;
import com.belterio.ylwx.lshop.entity.order.SundayOrder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 描 述:订单付款(普通订单、月月特价订单传order,优惠星期天订单传sundayOrder);
 * 支付平台确认付款后返回Constants.RESULT_PAYOK(104)
 */
public class PayingActivity extends Activity {
	@ViewInject(R.id.txt_orderid_paying_activity)
	private TextView txt_orderid_paying_activity;
	@ViewInject(R.id.txt_summoney_paying_activity)
	private TextView txt_summoney_paying_activity;
	@ViewInject(R.id.txt_paymethod_paying_activity)
	private TextView txt_paymethod_paying_activity;
	@ViewInject(R.id.btn_pay_paying_activity)
	private Button btn_pay_paying_activity;
	@ViewInject(R.id.img_back_paying_activity)
	private ImageView img_back_paying_activity;

	/**
	 * Kept so the anonymous listeners and request callbacks can build toasts and the progress
	 * dialog from this activity.
	 */
	private Context context;
	/**
	 * Created in onStart of each request and dismissed in onSuccess or onFailure.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The server-side id rather than the displayed order number; it is sent as the "orderid" body
	 * parameter.
	 */
	private String id;
	private String paymethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paying);
		context = this;
		ViewUtils.inject(this);
		// "order" is checked first, so if both extras are present the sundayOrder one is ignored.
		Order order = (Order) getIntent().getSerializableExtra("order");
		SundayOrder sundayOrder = (SundayOrder) getIntent().getSerializableExtra("sundayOrder");
		if (order != null) {
			id = order.getId();
			paymethod = order.getPaymethod();
			txt_orderid_paying_activity.setText(order.getOrderid());
			txt_summoney_paying_activity.setText(order.getSummoney());
		} else if (sundayOrder != null) {
			id = sundayOrder.getId();
			paymethod = sundayOrder.getPaymethod();
			txt_orderid_paying_activity.setText(sundayOrder.getOrderid());
			txt_summoney_paying_activity.setText(sundayOrder.getSummoney());
		} else {
			Toast.makeText(context, "获取订单信息失败!", Toast.LENGTH_SHORT).show();
			// finish does not end onCreate, so the return is what skips the label and listener
			// setup when no order fields were filled.
			finish();
			return;
		}
		txt_paymethod_paying_activity.setText(paymethod);
		btn_pay_paying_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		img_back_paying_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 向支付平台提交付款;平台回复"1"为已付款,其他为未付款
	 */
	private void pay() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", id);
		params.addBodyParameter("paymethod", paymethod);
		// The endpoint is the configured service_url plus a fixed path, and the POST body carries
		// only orderid and paymethod.
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				getString(R.string.service_url) + "/Orders/PayOrder.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						progressDialog = ProgressDialog.show(context, "", "正在支付...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						// Putting the constant first also treats a null result as unpaid instead
						// of throwing.
						if ("1".equals(responseInfo.result)) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							// The caller sees RESULT_PAYOK (104) in onActivityResult, while the
							// back image finishes with the default canceled result.
							setResult(Constants.RESULT_PAYOK);
							finish();
						} else {
							// The screen stays open without a result, so the same order can be
							// submitted again.
							Toast.makeText(context, "支付未完成!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						Toast.makeText(context, "请求支付失败,请检查网络!", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
