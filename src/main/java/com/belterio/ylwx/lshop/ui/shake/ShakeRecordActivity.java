/*
 * Shows the user's draw records, fetched from the service, in a pull-to-refresh list. onCreate
 * injects the views, builds the adapter over shakeRecordList and starts MyOrderAsyncTask, and each
 * pull-down starts the task again. The task fills shakeRecordTempList off the UI thread. Its
 * onPostExecute then posts a message code, and MyHandler on the main thread uses that code to copy
 * the temp list into the adapter's list and end the refresh and the progress dialog. The back
 * image and the back key both return result code 2 to the caller.
 */
package com.belterio.ylwx.lshop.ui.shake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.shake.ShakeRecordAdapter;
import com.belterio.ylwx.lshop.entity.shake.ShakeRecord;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 抽奖记录页面
 */
public class ShakeRecordActivity extends Activity {
    /**
     * ViewUtils.inject in onCreate fills both annotated fields from their view ids, so they are
     * null until then and setLinstener and setAdapter must run after the inject call.
     */
    @ViewInject(R.id.recordlist_shakerecode)
    PullToRefreshListView recordlist;
    @ViewInject(R.id.img_myorder_goback)
    ImageView goBack;

    private Context mContext;
    /**
     * Backs the adapter and is changed only in MyHandler on the main thread; the background task
     * never touches it directly.
     */
    private List<ShakeRecord> shakeRecordList;
    /**
     * Staging list that the background task writes and MyHandler copies out. It is cleared at the
     * start of each fetch.
     */
    private List<ShakeRecord> shakeRecordTempList;
    private ShakeRecordAdapter shakeRecordAdapter;
    private MyHandler handler;
    /**
     * Chooses the message code in onPostExecute: "init" and "pullDown" give 101, which replaces
     * the list, and "pullUp" gives 102, which appends to it.
     */
    private String updateType = "init";
    private String orderType = "0";
    private int currentPage = 1;
    private String pageCount = "10";
    /**
     * Created by the first task's onPreExecute and kept after that; MyHandler dismisses it after
     * each load.
     */
    private ProgressDialog progressDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shakerecode_activity);
        mContext = this;
        // Created on the main thread in onCreate, so handleMessage runs there and may update the
        // adapter and the views.
        handler = new MyHandler();
        ViewUtils.inject(this);
        initData();
        setLinstener();
        setAdapter();
    }

    /**
     * The hardware back key returns result code 2, the same as the back image, instead of the
     * default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void initData() {
        shakeRecordList = new ArrayList<ShakeRecord>();
        shakeRecordTempList = new ArrayList<ShakeRecord>();
        shakeRecordAdapter = new ShakeRecordAdapter(mContext, shakeRecordList);
        // The first load starts here with updateType "init", before the listener and the adapter
        // are attached; MyHandler applies the result later.
        new MyOrderAsyncTask().execute();
    }

    @SuppressWarnings("deprecation")
	private void setLinstener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });
        recordlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down resets to page 1 and reloads, and message 101 then replaces the
                // whole list.
                updateType = "pullDown";
                currentPage = 1;
                new MyOrderAsyncTask().execute();
            }

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
        });
    }

    private void setAdapter() {
        recordlist.setAdapter(shakeRecordAdapter);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 101 replaces the shown records with the fetched ones, and onRefreshComplete stops
            // the pull-to-refresh indicator.
            if (msg.what == 101) {
                shakeRecordList.clear();
                shakeRecordList.addAll(shakeRecordTempList);
                shakeRecordAdapter.notifyDataSetChanged();
                recordlist.onRefreshComplete();
                progressDialog.dismiss();
            }
            // 102 appends the fetched records after those already shown.
            if(msg.what ==102){
            	shakeRecordList.addAll(shakeRecordTempList);
                shakeRecordAdapter.notifyDataSetChanged();
                recordlist.onRefreshComplete();
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 获取抽奖记录
     *
     */
    private class MyOrderAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null){
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... arg0) {
        	 // Cleared before the request. If the user is not logged in or the reply is empty, the
        	 // handler therefore replaces the shown list with nothing.
        	 shakeRecordTempList.clear();
            RequestParams params = new RequestParams();

            GlobleApp globleApp =(GlobleApp)getApplication();
            // Without a login no request is made and the task still returns true. The userid
            // parameter is added only when the app object and its login id are both present.
            if (LoginUtils.getValLogin(mContext)) {
                if (globleApp!=null) {
                    if (globleApp.getLoginInfo().get_flduserid() != null) {
                        params.addQueryStringParameter("userid", globleApp.getLoginInfo().get_flduserid());

                    }
                }
         
                String shakeRecordUrl = mContext.getString(R.string.service_url) + "/Home/GetLingQuCount.ashx";
                String shakeRecordResult = HttpClient.GetSyncByParams(shakeRecordUrl, params);

                if (shakeRecordResult != null) {
                    if (StringUtils.isNotEmpty(shakeRecordResult)) {
                    	// Parses the reply as a JSON array of ShakeRecord and appends each element
                    	// in array order.
                    	ShakeRecord[] shakeRecordArray = JsonUtil.JsonToObject(shakeRecordResult, ShakeRecord[].class);
                        for (ShakeRecord shakeRecord : shakeRecordArray) {
                        	shakeRecordTempList.add(shakeRecord);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread but only posts a message; MyHandler does the
            // list update.
            if (updateType.equals("pullDown") || updateType
                        .equals("init")) {
                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
            
            	handler.sendEmptyMessage(102);
            }
        }
    }
}
