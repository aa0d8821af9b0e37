/*
 * Shows a paged, pull-to-refresh list of activities fetched from the server, and opens a web view
 * with an entry's content when it is tapped. Every load runs an ActiveAsyncTask that requests one
 * page (currentPage, pageCount) off the main thread. The task then posts its parsed list to
 * MyHandler with code 101, which replaces the shown rows, or 102, which appends to them. The code
 * is chosen from updateType, which the refresh callbacks set before starting a task. activeList
 * backs the adapter, so MyHandler changes it in place and then notifies the adapter.
 */
package com.belterio.ylwx.lshop.ui.icobutton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.home.ActiveAdapter;
import com.belterio.ylwx.lshop.entity.Active;
import com.belterio.ylwx.lshop.ui.WebViewActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 活动中心
 */
public class ActiveCenterActivity extends Activity {
    @ViewInject(R.id.lv_active_activeList)
    PullToRefreshListView lvActiveList;
    @ViewInject(R.id.btn_active_back)
    ImageView imgBack;

    Context mContext;
    // 用于数据部分
    private List<Active> activeList;
    /**
     * Latest page received by MyHandler; it is reassigned to the list carried by each message
     * rather than filled directly.
     */
    private List<Active> activeTempList;
    // 用于数据适配器的控制
    ActiveAdapter activeAdapter;
    MyHandler handler;
    // 用于判断是否是上拉下拉还是刚进入进行数据初始化
    private String updateType = "init";
    // 用于定义展示的页数和每页展示的记录数
    private int currentPage = 1;
    /**
     * Sent as pagecount, so the page size stays 10 while only currentPage moves.
     */
    private String pageCount = "10";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activecenter);
        mContext = this;
        // Must come after setContentView so the @ViewInject fields are found in the inflated
        // layout; the listeners set up below would otherwise get null views.
        ViewUtils.inject(this);
        // Created before initData starts the first task, because that task's onPostExecute posts
        // to this handler.
        handler = new MyHandler();
        initData();
        initLinstener();
        initAdapter();
    }

    // 数据初始化
    private void initData() {
        activeList = new ArrayList<Active>();
        activeTempList = new ArrayList<Active>();
        // The adapter wraps activeList itself, so this instance must be kept; MyHandler clears and
        // refills it instead of replacing it.
        activeAdapter = new ActiveAdapter(mContext, activeList);
        new ActiveAsyncTask().execute();
    }

    // 监听事件
    private void initLinstener() {
        //返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 下拉上拉事件
        lvActiveList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullDown";
                // Back to page 1; the result arrives as a 101 message and replaces the whole list.
                currentPage = 1;
                new ActiveAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // Advanced before the fetch, so successive pulls request 2, then 3, and so on; a
                // page that comes back empty still leaves currentPage advanced.
                currentPage++;
                new ActiveAsyncTask().execute();
            }
        });

        lvActiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击查看活动的详情
                Active active = (Active) parent.getAdapter().getItem(position);
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, WebViewActivity.class);
                // The activity's content and name go to WebViewActivity under the extras notice
                // and name.
                myIntent.putExtra("notice",active.getCampaignContent());
                myIntent.putExtra("name",active.getCampaignName());
                startActivity(myIntent);
            }
        });
    }

    // 适配器初始化
    private void initAdapter() {
        lvActiveList.setAdapter(activeAdapter);
    }

    private class ActiveAsyncTask extends AsyncTask<String, Integer, Boolean> {
        // Each task fills its own list and hands it to the handler with its message.
        private final List<Active> taskTempList = new ArrayList<Active>();

        @Override
        protected Boolean doInBackground(String... params) {
            // This task's list is passed to the handler with the message, so overlapping tasks
            // do not overwrite each other's results.
            RequestParams requestParams = new RequestParams();
            // currentPage is read here on the worker thread, at the moment the task runs.
            requestParams.addQueryStringParameter("pageindex", currentPage + "");
            requestParams.addQueryStringParameter("pagecount", pageCount);

            String activeUrl = mContext.getString(R.string.service_url) + "/Home/GetActive.ashx";
            String activeResult = HttpClient.GetSyncByParams(activeUrl, requestParams);
            // A null or empty response leaves taskTempList empty; a 101 message then clears the
            // displayed list.
            if (StringUtils.isNotEmpty(activeResult)) {
                Active[] actives = JsonUtil.JsonToObject(activeResult, Active[].class);

                for (Active active : actives) {
                    taskTempList.add(active);
                }
            }
            // The result is always true, and onPostExecute ignores it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // updateType is read when the task finishes, not when it started, so a pull made while
            // a task is running decides how the earlier result is applied.
            super.onPostExecute(aBoolean);
            //判断是什么拉动
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                handler.obtainMessage(101, taskTempList).sendToTarget();
            } else if (updateType.equals("pullUp")) {
                handler.obtainMessage(102, taskTempList).sendToTarget();
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // obj is the finishing task's own list; if it were null, the previous activeTempList
            // would be used again.
            if (msg.obj != null) {
                activeTempList = (List<Active>) msg.obj;
            }
            // 101 replaces all rows; onRefreshComplete stops the pull indicator.
            if (msg.what == 101) {
                activeList.clear();
                activeList.addAll(activeTempList);
                activeAdapter.notifyDataSetChanged();
                lvActiveList.onRefreshComplete();
            }

            // 102 appends, so a pull up adds the next page below the rows already shown.
            if (msg.what == 102) {
                activeList.addAll(activeTempList);
                activeAdapter.notifyDataSetChanged();
                lvActiveList.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }
}
