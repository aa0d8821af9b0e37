/*
 * Shows one meeting's paged records and a balance figure, both loaded by POST requests.
 * getQuanRecords (State 0) and getQuanyu (State 1) build their parameters and pass them to
 * httpUtils. Its callback sends the reply to upDate, which branches on the same State. updateType
 * is set before each list request and tells upDate whether the new page replaces the list or is
 * added to it. mTempList gathers one parsed page, and mList is the adapter's shared backing list.
 */
package com.belterio.ylwx.lshop.ui.youhuiquan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MyQuan;
import com.belterio.ylwx.lshop.entity.Result;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_myquanlist)
public class MyQuanListActivity extends Activity {

	@ViewInject(R.id.lv_myquan_list)
	PullToRefreshListView mPullListView;
	private ListView mListView;

	@ViewInject(R.id.txt_myincomerebate_recharge)
	TextView mTxtBalance;

	/**
	 * A 1-based page number sent as pageindex; it is reset to 1 on resume and on pull-down.
	 */
	private int currentPage = 1;
	private MyQuanAdapter mquanAdapter;

	private GlobleApp globleApp;
	private Context mContext;
	private List<MyQuan> mList;
	/**
	 * Filled from a single reply and then copied into mList. It is cleared at the start of each
	 * list request.
	 */
	private List<MyQuan> mTempList;

	/**
	 * One of "init", "pullDown" or "pullUp", as read by upDate.
	 */
	private String updateType;
	private String meetingid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout from @ContentView and fills the annotated views. It must run before the
		// listener and init, which use mPullListView.
		ViewUtils.inject(this);

		this.mContext = this;
		this.globleApp = (GlobleApp) getApplication();

		setPullToRefreshListViewListener();
		init();

	}


	private void init() {
		updateType = "init";
		mList = new ArrayList<MyQuan>();
		mTempList = new ArrayList<MyQuan>();
		mListView = mPullListView.getRefreshableView();
		mquanAdapter = new MyQuanAdapter(this.mContext, mList);
		mListView.setAdapter(mquanAdapter);

		// Without the extra, meetingid stays null and is still added to both requests.
		if (getIntent().getStringExtra("meetingid") != null) {
			meetingid = getIntent().getStringExtra("meetingid");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both requests run on every resume, so returning to the screen reloads from the first
		// page and replaces the list.
		updateType = "init";
		currentPage = 1;
		getQuanRecords();
		getQuanyu();
	}

	@OnClick({ R.id.lin_product_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_product_back:
			finish();
			break;
		default:
			break;
		}

	}

	private void setPullToRefreshListViewListener() {
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						updateType = "pullDown";
						currentPage = 1;
						getQuanRecords();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						updateType = "pullUp";
						// The page advances before the request and is rolled back if it fails.
						currentPage++;
						getQuanRecords();

					}
				});
	}

	private void getQuanRecords() {

		mTempList.clear();
		String url = "/MeetingNew/ProfitList";
		int State = 0;

		RequestParams params = new RequestParams();

		// Without a logged-in user name, an empty username is sent.
		if (globleApp != null && globleApp.getLoginInfo() != null
				&& StringUtil.isNotBlank(globleApp.getLoginInfo().get_fldusername())) {
			params.addBodyParameter("username", globleApp.getLoginInfo()
					.get_fldusername());
		} else {
			params.addBodyParameter("username", "");
		}

		params.addBodyParameter("meetingid", meetingid);
		params.addBodyParameter("usertype", "0");
		params.addBodyParameter("pageindex", currentPage + "");
		// With 10 per page, page 3 asks for records 21 to 30.
		params.addBodyParameter("pagesize", "10");

		httpUtils(params, url, State);
	}

	private void getQuanyu() {
		String url = "/MeetingNew/MyProfitMoney";
		int State = 1;

		RequestParams params = new RequestParams();

		if (globleApp != null && globleApp.getLoginInfo() != null
				&& StringUtil.isNotBlank(globleApp.getLoginInfo().get_fldusername())) {
			params.addBodyParameter("username", globleApp.getLoginInfo()
					.get_fldusername());
		} else {
			params.addBodyParameter("username", "");
		}

		params.addBodyParameter("meetingid", meetingid);
		params.addBodyParameter("usertype", "0");
		httpUtils(params, url, State);
	}

	/**
	 * State is final so the anonymous callback can capture it. The full URL is the service base
	 * from resources plus the path.
	 */
	private void httpUtils(RequestParams params, String url, final int State) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.huiyi_service_url)
				+ url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A blank reply is ignored and leaves the list and balance unchanged.
				if (StringUtil.isNotBlank(result)) {
					upDate(result, State);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request still completes the refresh so the pull indicator stops.
				if (State == 0 && "pullUp".equals(updateType)) {
					// Only a failed list pull-up rolls back. For example, a pull-up from page 2
					// asks for page 3, and on failure it returns to 2 so the next pull-up asks for
					// 3 again.
					currentPage -= 1;
				}
				mPullListView.onRefreshComplete();
				Toast.makeText(mContext, "网络繁忙，请稍后再试...",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Routes a non-blank reply by State: 0 for list records, 1 for the balance.
	 */
	private void upDate(String result, int State) {
		switch (State) {
		case 0:
			System.out.println("结果：" + result);
			if (StringUtil.isNotBlank(result)) {
				// The reply must be a JSON array. Anything else completes the refresh and keeps
				// the current list.
				try {
					MyQuan[] myquans = new Gson().fromJson(result,
							MyQuan[].class);
					for (MyQuan myquan : myquans) {
						mTempList.add(myquan);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mPullListView.onRefreshComplete();
					break;
				}
			}

			// "init" and "pullDown" replace mList with the new page, while "pullUp" appends it.
			// For example, 10 shown plus a 4-record pull-up gives 14. Any other value leaves the
			// list and the refresh indicator untouched.
			if (StringUtil.isNotBlank(updateType)) {
				if ("init".equals(updateType) || "pullDown".equals(updateType)) {
					mList.clear();
					mList.addAll(mTempList);
				} else if ("pullUp".equals(updateType)) {
					mList.addAll(mTempList);
				}

				mquanAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
			}
			break;
		case 1:
			System.out.println("余额：" + result);
			if (StringUtil.isNotBlank(result)) {
				try {
					// The reply is parsed as a Result. Status "200" puts its msg in the balance
					// text, and any other status shows msg as a toast. A parse error is printed
					// and nothing changes.
					Result r = new Gson().fromJson(result, Result.class);
					if (r != null) {
						if ("200".equals(r.getStatus())) {
							mTxtBalance.setText(r.getMsg());
						} else {
							Toast.makeText(mContext, r.getMsg(),
									2000).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

}
