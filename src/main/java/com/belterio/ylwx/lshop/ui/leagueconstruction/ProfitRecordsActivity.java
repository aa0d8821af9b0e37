/*
 * Lists the user's profit records under a total taken from the "money" Intent extra, and offers a
 * withdrawal screen. This screen has no @ContentView annotation, so it sets its layout with
 * setContentView before ViewUtils.inject. onResume calls getProfitRecords whenever the screen
 * comes to the front. That call empties the list and posts the user id to MyProfit.ashx through
 * httpUtils. httpUtils passes a non-blank body to upDate together with a state code, and state 0
 * parses a JSON array with Gson and appends it. Withdrawal forwards the same money extra and
 * finishes this screen.
 */
package com.belterio.ylwx.lshop.ui.leagueconstruction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.league_construction_adapter.ProfitRecordsAdapter;
import com.belterio.ylwx.lshop.entity.ProfitRecords;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ProfitRecordsActivity extends Activity {

	@ViewInject(R.id.txt_activity_profitrecords_totalmoney)
	private TextView mTxtTotalMoney;
	@ViewInject(R.id.pull_refreshlist_activity_profitrecords)
	private PullToRefreshListView mPullToRefreshListView;
	@ViewInject(R.id.img_activityprofitrecords_withdrawals)
	private TextView mTxtWithdrawals;
	private ListView mListView;
	private List<ProfitRecords> mList;
	private ProfitRecordsAdapter mProfitRecordsAdapter;
	private Context mContext;
	private GlobleApp globleApp;
	private String updateType = "init";

	private int currentPage = 1;
	private String pageCount = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come first, because ViewUtils.inject finds the @ViewInject ids in the
		// content view that is already set.
		setContentView(R.layout.activity_profitrecords);
		ViewUtils.inject(this);
		mContext = this;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate the first time and again on every return to this screen, so the list
		// is reloaded each time.
		getProfitRecords();
	}

	private void init() {
		globleApp = (GlobleApp) getApplication();

		if (getIntent() != null
				&& StringUtil.isNotBlank(getIntent().getStringExtra("money"))) {
			mTxtTotalMoney.setText(getIntent().getStringExtra("money") + "元");
		} else {
			mTxtTotalMoney.setText("- - -元");
		}
		mList = new ArrayList<ProfitRecords>();
		mProfitRecordsAdapter = new ProfitRecordsAdapter(mList, mContext);
		mListView = mPullToRefreshListView.getRefreshableView();

		mListView.setAdapter(mProfitRecordsAdapter);

	}

	private void getProfitRecords() {
		// The list is cleared and the adapter notified before the request is sent, so rows from an
		// earlier load vanish at once.
		mList.clear();
		mProfitRecordsAdapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();

		// A blank user id is sent as an empty string instead of the blank value.
		params.addBodyParameter("userid",
				StringUtil.isNotBlank(globleApp.getLoginInfo().get_flduserid()) ? globleApp
						.getLoginInfo().get_flduserid() : "");

		String url = "/JinLiSuggest/MyProfit.ashx";
		// State 0 selects the profit-list branch in upDate, which handles no other value.
		int State = 0;
		httpUtils(params, url, State);
	}

	private void httpUtils(RequestParams params, String url, final int State) {
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.service_url)
				+ url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A blank body skips upDate, so the list stays as empty as getProfitRecords left
				// it.
				if (StringUtil.isNotBlank(responseInfo.result)) {
					upDate(responseInfo.result, State);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure only shows a long toast. The list stays empty after the clear in
				// getProfitRecords.
				Toast.makeText(mContext, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG)
						.show();
			}
		});

	}

	private void upDate(String result, int State) {
		switch (State) {
			case 0:
				if (StringUtil.isNotBlank(result)) {
					ProfitRecords[] profitRecords = new Gson().fromJson(result,
							ProfitRecords[].class);
					// Rows are appended in array order after the clear in getProfitRecords, so one
					// onResume shows a single copy of each record.
					for (ProfitRecords profitRecordp : profitRecords) {
						mList.add(profitRecordp);
					}

				}
				mProfitRecordsAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

	/**
	 * ViewUtils.inject binds both ids to this method, as long as it is called after
	 * setContentView.
	 */
	@OnClick({R.id.img_activity_profitrecords_back, R.id.img_activityprofitrecords_withdrawals})
	public void onClick(View view) {
		switch (view.getId()) {
			// 返回
			case R.id.img_activity_profitrecords_back:
				finish();
				break;
			// 提现
			case R.id.img_activityprofitrecords_withdrawals:
				Intent mIntent = new Intent();
				// Reads the extra again from the starting Intent rather than the shown text. A
				// missing extra therefore passes null on, not the placeholder.
				mIntent.putExtra("money", getIntent().getStringExtra("money"));
				mIntent.setClass(mContext, WithdrawalsActivity.class);
				startActivity(mIntent);
				finish();
				break;

			default:
				break;
		}
	}
}
