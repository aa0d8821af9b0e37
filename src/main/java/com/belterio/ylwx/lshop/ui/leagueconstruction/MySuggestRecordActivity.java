/*
 * Shows the logged-in user's submitted records in a pull-to-refresh list that uses a
 * SuggestRecordAdapter built over mList. init connects the adapter and starts the first load.
 * setListener enables pulling at both ends, and each pull sets mUpdateType and mCurrentPage before
 * it calls getDatas again. getDatas posts the user id to MySuggest.ashx. On success it replaces
 * the contents of mList with the parsed array, notifies the adapter and ends the pull animation.
 */
package com.belterio.ylwx.lshop.ui.leagueconstruction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.league_construction_adapter.SuggestRecordAdapter;
import com.belterio.ylwx.lshop.entity.SuggestRecord;
import com.belterio.ylwx.lshop.utils.JsonUtil;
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

@ContentView(R.layout.mysuggest_record_activity)
public class MySuggestRecordActivity extends FragmentActivity {
	private Context mContext;
	private SuggestRecordAdapter mAdapter;
	private ListView mListView;
	/**
	 * Handed to the adapter in init. Loads change its contents in place and then call
	 * notifyDataSetChanged.
	 */
	private List<SuggestRecord> mList;
	@ViewInject(R.id.lv_mysuggest_record)
	private PullToRefreshListView mPTRListView;
	// 刷新类型
	private String mUpdateType = "init";
	// 初始化页码
	private int mCurrentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ViewUtils.inject(this);
		init();
		setListener();
	}

	/**
	 * 初始化界面数据
	 */
	private void init() {
		mList = new ArrayList<SuggestRecord>();
		mAdapter = new SuggestRecordAdapter(mContext, mList);
		// The adapter is set on the inner ListView from getRefreshableView, not on the
		// pull-to-refresh wrapper itself.
		mListView = mPTRListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		// 获取数据
		getDatas();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// BOTH allows pulling from the top and from the bottom, which call the two callbacks
		// below.
		mPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPTRListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mUpdateType = "pullDown";
						mCurrentPage = 1;
						getDatas();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mUpdateType = "pullUp";
						mCurrentPage++;
						getDatas();
					}
				});
	}

	/**
	 * 请求服务器获取信息
	 */
	private void getDatas() {
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = (GlobleApp) mContext.getApplicationContext();
		// Without login info no request is sent and neither callback below runs.
		if (gloableApp != null && gloableApp.getLoginInfo() != null) {
			params.addBodyParameter("userid", gloableApp.getLoginInfo()
					.get_flduserid());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.service_url)
					+ "/JinLiSuggest/MySuggest.ashx", params,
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
							SuggestRecord[] res = JsonUtil.JsonToObject(
									responseInfo.result, SuggestRecord[].class);
							// The list is cleared before the null check, so an unparsable response
							// empties the cached data.
							mList.clear();
							if (res != null) {
								// Records are added in the order the parsed array holds them.
								for (SuggestRecord record : res) {
									mList.add(record);
								}
							}
							mAdapter.notifyDataSetChanged();
							// The refresh spinner is stopped whether or not the response parsed.
							mPTRListView.onRefreshComplete();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the rows already shown stay in place. Only a toast
							// appears, and the pull animation is ended.
							Toast.makeText(MySuggestRecordActivity.this.mContext,
									"网络连接失败,请检查网络!", 0).show();
							mPTRListView.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * ViewUtils.inject binds this id to the method. The back image simply finishes the screen.
	 */
	@OnClick({R.id.img_activity_mysuggest_back})
	private void onClick(View view){
		switch (view.getId()){
			case R.id.img_activity_mysuggest_back:
				finish();
				break;
		}
	}
}
