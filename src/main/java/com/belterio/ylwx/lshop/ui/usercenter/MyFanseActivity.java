/*
 * Shows the logged-in user's followers, fetched from the SelfMedia MyFans service, in a
 * pull-to-refresh list that can be filtered by name. Each load runs a fresh MyFanseAsyncTask. The
 * task reads the filter box and currentPage, fetches one page of 20 on a worker thread, stages it
 * in myFanceTempList and posts 101 (replace) or 102 (append) to MyHandler. Search and pull down
 * both restart at page 1 and replace the list; pull up advances the page and appends. updateType
 * and currentPage must be set before each task starts.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.MyFanseAdapter;
import com.belterio.ylwx.lshop.entity.MyFance;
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
 * @ClassName: MyFanseActivity
 * @Description: 我得关注者
 */
public class MyFanseActivity extends Activity
{

    @ViewInject(R.id.lv_myfanse_fanseList)
    PullToRefreshListView lvFanseList;
    @ViewInject(R.id.btn_myfanse_back)
    ImageView btnBack;
    @ViewInject(R.id.txt_myfance_fancename)
    EditText txtFanseName;
    @ViewInject(R.id.btn_myfanse_search)
    Button btnSearch;

    /**
     * Backing list the adapter reads; MyHandler replaces or extends it on the main thread.
     */
    List<MyFance> myFanceList;
    /**
     * Staging list filled by onPostExecute with the page just loaded and read by MyHandler.
     */
    List<MyFance> myFanceTempList;
    MyFanseAdapter myFanseAdapter;
    private MyHandler handler;
    private Context mContext;
    private String updateType = "init";
    /**
     * 1-based page index sent as pageindex.
     */
    private int currentPage = 1;
    /**
     * Page size 20, sent as pagecount.
     */
    private String pageCount = "20";
    /**
     * Created and shown by the first load only; MyHandler dismisses it on both messages.
     */
    private ProgressDialog progressDialog = null;

    //初始化
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfans);
        // Must follow setContentView so the injected views exist before initData and setLinstener
        // use them.
        ViewUtils.inject(this);
        mContext = this;

        handler = new MyHandler();
        initData();
        setLinstener();
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        myFanceTempList = new ArrayList<>();
        myFanceList = new ArrayList<>();
        myFanseAdapter = new MyFanseAdapter(mContext, myFanceList);
        // The adapter is attached here, before the first load starts.
        lvFanseList.setAdapter(myFanseAdapter);
        new MyFanseAsyncTask().execute();
    }

    /**
     * 加载监听器
     */
    private void setLinstener()
    {
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A search uses "init" so its result replaces the list, and page 1 so it starts
                // from the first match.
                updateType = "init";
                currentPage = 1;
                new MyFanseAsyncTask().execute();
            }
        });

        lvFanseList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                updateType = "pullDown";
                // Pull down restarts from page 1 and replaces the list.
                currentPage = 1;
                new MyFanseAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                updateType = "pullUp";
                // Advances before the task reads currentPage, so after page 1 this requests page
                // 2, which the handler appends.
                currentPage++;
                new MyFanseAsyncTask().execute();
            }
        });
    }

    //异步加载数据
    private class MyFanseAsyncTask extends AsyncTask<RequestParams, Integer, Boolean>
    {
        private final List<MyFance> items = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Later loads find the field set and show no dialog.
            if (progressDialog == null)
            {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params)
        {
            RequestParams requestParams = new RequestParams();
            // Requires getLoginInfo() to return a stored login.
            requestParams.addQueryStringParameter("uid", ((GlobleApp) getApplication()).getLoginInfo().get_flduserid());
            // The filter is read on the worker thread for every page, and an empty box leaves out
            // uname. So pulling up after editing the box without searching pages through the new
            // filter.
            if (StringUtils.isNotEmpty(txtFanseName.getText().toString()))
            {
                requestParams.addQueryStringParameter("uname", txtFanseName.getText().toString());
            }
            requestParams.addQueryStringParameter("pageindex", currentPage + "");
            requestParams.addQueryStringParameter("pagecount", pageCount);
            String myFanseUrl = mContext.getString(R.string.service_url) + "/SelfMedia/MyFans.ashx";
            String omyFanseResult = HttpClient.GetSyncByParams(myFanseUrl, requestParams);
            // An empty or null response leaves items empty, so a replace clears the list and an
            // append adds nothing.
            if (StringUtils.isNotEmpty(omyFanseResult))
            {
                MyFance[] myFanseResult = JsonUtil.JsonToObject(omyFanseResult, MyFance[].class);
                for (MyFance fance : myFanseResult)
                {
                    items.add(fance);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            // The staging list is refilled on the main thread just before the message is posted,
            // and MyHandler reads it when that message is handled.
            myFanceTempList.clear();
            myFanceTempList.addAll(items);
            //数据加载完后发消息
            if (updateType.equals("pullDown") || updateType.equals("init"))
            {
                // updateType is read when the task finishes, so it holds whichever value the
                // latest trigger set.
                handler.sendEmptyMessage(101);
            }
            if (updateType.equals("pullUp"))
            {
                handler.sendEmptyMessage(102);
            }
        }
    }

    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 101 replaces the shown list for the first load, a search or pull down.
            if (msg.what == 101)
            {
                myFanceList.clear();
                myFanceList.addAll(myFanceTempList);
                myFanseAdapter.notifyDataSetChanged();
                lvFanseList.onRefreshComplete();
                progressDialog.dismiss();
            }
            // 102 appends the page for pull up, so 20 shown plus 20 loaded gives 40.
            if (msg.what == 102)
            {
                myFanceList.addAll(myFanceTempList);
                myFanseAdapter.notifyDataSetChanged();
                lvFanseList.onRefreshComplete();
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }
}
