/*
 * Shows the user's direct-purchase recharge screen, with the balance, the account and a paged list
 * of past recharges. On creation it injects the views, asks the server once whether the recharge
 * button is switched on, and connects the pull-to-refresh list to its adapter. Each resume fetches
 * the balance info again and reloads page one of the records. Pulling down reloads page one and
 * pulling up asks for the next page; mPageindex is shared by the request and its failure callback.
 * The recharge button passes the switch values and the shown account on to
 * BalanceRechargeActivity.
 */
package com.belterio.ylwx.lshop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.DirectPurchaseListAdapter;
import com.belterio.ylwx.lshop.entity.DirectPurchaseInfo;
import com.belterio.ylwx.lshop.ui.usercenter.BalanceRechargeActivity;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 直接买单
 *
 */
@ContentView(R.layout.activety_direct_purchase)
public class DirectPurchaseActivity extends Activity implements PullToRefreshBase.OnRefreshListener2 {
	/**充值金额*/
	@ViewInject(R.id.tvValue_direct_purchase_recharge)
	private TextView mTvDirectMoney;
	/**充值账号*/
	@ViewInject(R.id.tvValue_direct_purchase_signrecharge)
	private TextView mTvDirectAcount;
	/**买单记录*/
	@ViewInject(R.id.ptr_direct_purchase_list)
	private PullToRefreshListView mPtrListView;
	/**立即充值*/
	@ViewInject(R.id.btn_direct_purchase_recharge)
	private Button btn_direct_purchase_recharge;

	/**直接买单记录的适配*/
	private DirectPurchaseListAdapter mDirectListAdapter;

	/**直接买单记录的集合*/
	private ArrayList<DirectPurchaseInfo> mDirectList;

	/**充值管理的开关*/
	private String[] chargeButton;
	/**一页的数据数量*/
	private static final String PAGESIZE = "10";
	/**当前页数*/
	private int mPageindex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and binds the @OnClick methods; both calls below use those
		// views, so this must come first.
		ViewUtils.inject(this);
		// Unlike the two requests in onResume, the switch state is fetched only once per activity
		// creation.
		getChargeButtonVisible();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, coming back from BalanceRechargeActivity shows the
		// new balance and the first page of records again.
		getDirectPurchaseInfo();
		getDirectPurchaseList(true);
	}

	private void initData() {
		mDirectList = new ArrayList<>();
		// The adapter wraps mDirectList itself, so the list callbacks change this same list and
		// then call notifyDataSetChanged instead of creating a new adapter.
		mDirectListAdapter = new DirectPurchaseListAdapter(this, mDirectList);
		mPtrListView.setAdapter(mDirectListAdapter);
		mPtrListView.setOnRefreshListener(this);
	}

	/**
	 * 获取直接买单的权限
	 */
	private void getChargeButtonVisible() {
		String myDirectPurchaseUrl = getString(R.string.service_url) + "/ShopRecharge/Switches.ashx";
		HttpUtils httpUtils = new HttpUtils(15000);
		// No body parameters are sent, so the switch values do not depend on the user.
		RequestParams params = new RequestParams();
		// Expects a comma-separated reply; index 1 decides whether the recharge button is enabled
		// ("1" enables it, any other non-blank value disables it). A reply without a comma leaves
		// the button as it is.
		RequestCallBack<? extends String> callback = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (StringUtil.isNotBlank(result)) {
					// The whole split array is kept, e.g. "0,1" gives ["0","1"] and enables the
					// button; click2Charge treats null as not loaded and forwards the array as the
					// "button" extra.
					chargeButton = result.split(",");
					if (chargeButton.length > 1 && StringUtil.isNotBlank(chargeButton[1])) {
						btn_direct_purchase_recharge.setEnabled(chargeButton[1].equals("1"));
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// After a failure chargeButton stays null, so tapping recharge only shows a toast.
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		};
		httpUtils.send(HttpRequest.HttpMethod.POST, myDirectPurchaseUrl, params, callback);
	}

	/**
	 * 获取充值信息
	 */
	private void getDirectPurchaseInfo() {
		String myDirectPurchaseUrl = getString(R.string.service_url) + "/ShopRecharge/MyInfo.ashx";

		HttpUtils httpUtils = new HttpUtils(15000);
		RequestParams params = new RequestParams();
		// The same login user id is sent with the records request.
		params.addBodyParameter("userid", ((GlobleApp) getApplication()).getLoginInfo().get_flduserid());
		RequestCallBack<? extends String> callback = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (StringUtil.isBlank(result)) {
					// A blank reply only shows a toast; the money and account views keep their
					// earlier text.
					Toast.makeText(getApplicationContext(), "\u7a7a", Toast.LENGTH_SHORT).show();
				} else {
					// Expects at least "amount,account"; the first part goes to the money view and
					// the second to the account view. A reply without a comma changes nothing.
					String[] ar = result.split(",");
					if (ar.length < 2) {
						return;
					}
					mTvDirectMoney.setText(ar[0]);
					mTvDirectAcount.setText(ar[1]);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				// Logs the exception as well, since the toast shows only the message.
				Log.w(getClass().getName(), msg, error);
			}
		};
		httpUtils.send(HttpRequest.HttpMethod.POST, myDirectPurchaseUrl, params, callback);
	}

	/**
	 * 获取充值的记录的列表
	 * @param isRefresh 是否下拉刷新
	 */
	private void getDirectPurchaseList(boolean isRefresh) {
		// Unlike the other two requests, this one is created without a timeout argument.
		HttpUtils httpUtils = new HttpUtils();
		RequestCallBack<? extends String> callback = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				// The reply is parsed as a JSON array in which each element is one
				// DirectPurchaseInfo record.
				DirectPurchaseInfo[] dpArray = new Gson().fromJson(responseInfo.result, DirectPurchaseInfo[].class);
				// A refresh clears the list so page one replaces it, while load-more appends to
				// it.
				if (isRefresh) {
					mDirectList.clear();
				}
				mDirectList.addAll(Arrays.asList(dpArray));
				mDirectListAdapter.notifyDataSetChanged();
				mPtrListView.onRefreshComplete();
				// An empty page still updates the list and ends the refresh, then shows a toast.
				if (dpArray.length == 0) {
					Toast.makeText(getApplicationContext(), "\u6ca1\u6709\u66f4\u591a\u4e86", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				// Load-more raises mPageindex before sending, so a failure lowers it again; e.g.
				// if page 3 fails the index returns to 2 and the next pull-up asks for page 3
				// again.
				if (!isRefresh) {
					mPageindex -= 1;
				}
				mPtrListView.onRefreshComplete();
			}
		};
		// 下拉刷新时从第一页开始,上拉加载下一页
		if (isRefresh) {
			mPageindex = 1;
		} else {
			mPageindex++;
		}

		String myDirectPurchaseListUrl = getString(R.string.service_url) + "/ShopRecharge/MyRecharge.ashx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", ((GlobleApp) getApplication()).getLoginInfo().get_flduserid());
		// The page number is sent as a string; with PAGESIZE "10", pageindex 2 asks for the second
		// block of ten records.
		params.addBodyParameter("pageindex", ""+mPageindex);
		params.addBodyParameter("pagesize", PAGESIZE);
		httpUtils.send(HttpRequest.HttpMethod.POST, myDirectPurchaseListUrl, params, callback);
	}

	/**
	 * 返回
	 * @param view 返回按钮
	 */
	@OnClick(R.id.back_direct_purchase)
	private void click(View view) {
		finish();
	}

	/**
	 * 进入充值页面
	 * @param view 充值按钮
	 */
	@OnClick(R.id.btn_direct_purchase_recharge)
	private void click2Charge(View view) {
		// The switch reply may not have arrived yet or may have failed; without it there are no
		// switch values to pass on.
		if (chargeButton == null || chargeButton.length == 0) {
			Toast.makeText(this, "\u6570\u636e\u672a\u52a0\u8f7d\u5b8c\u6210", Toast.LENGTH_SHORT).show();
			return;
		}
		GlobleApp app = (GlobleApp) getApplication();
		Intent myIntent = new Intent();
		myIntent.putExtra("userid", app.getLoginInfo().get_flduserid());
		myIntent.putExtra("target", DirectPurchaseActivity.class.getSimpleName());
		// The account shown by getDirectPurchaseInfo, trimmed; it is the layout's text if that
		// reply has not arrived.
		myIntent.putExtra("shopusername", mTvDirectAcount.getText().toString().trim());
		myIntent.putExtra("button", chargeButton);
		myIntent.setClass(this, BalanceRechargeActivity.class);
		// Request code 2; the result is not read, and the page refreshes through onResume instead.
		startActivityForResult(myIntent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pulling down reloads from page one.
		getDirectPurchaseList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pulling up asks for the page after the current one.
		getDirectPurchaseList(false);
	}
}
