/*
 * Shows a user's point balance and a paged list of point records fetched from the service. On
 * creation it reads the PersonInfo extra, shows its point value and starts a background task for
 * page 1; pull-down restarts at page 1, and pull-up asks for the next page. Each task fetches one
 * page over HTTP, stages the records in a temp list on the main thread, then posts a message to
 * the handler, which either replaces or extends the adapter's list and ends the refresh. The
 * updateType and currentPage fields, set before each task starts, decide which page is requested
 * and how its records are merged.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.MyPointAdapter;
import com.belterio.ylwx.lshop.entity.MyPointRecord;
import com.belterio.ylwx.lshop.entity.PersonInfo;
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

public class MyPointActivity extends Activity {
    private Context mContext;
    private MyHandler handler;
    PersonInfo personInfo;

    /**
     * updateType starts as "init" and is read in onPostExecute to choose message 101 (replace) or
     * 102 (append); userId stays unset when no "person" extra was passed.
     */
    String  userId , updateType = "init";

    int currentPage = 1 ;
    /**
     * Sent unchanged as the pagecount query value, so each request asks for pages of ten records.
     */
    String pageCount = "10" ;

    @ViewInject(R.id.img_mypoint_goback)
    ImageView btnGoBack;

    @ViewInject(R.id.txt_mywalltedetail_point)
    TextView txtPoint;

    @ViewInject(R.id.lv_mypoint_list)
    PullToRefreshListView lvPointListView;

    private MyPointAdapter myPointAdapter;

    /**
     * The list handed to the adapter; it is changed in place and followed by notifyDataSetChanged
     * rather than being replaced, so the adapter keeps the same list.
     */
    private List<MyPointRecord> myPointList;
    /**
     * Staging list that holds the latest task's page until the handler merges it.
     */
    private List<MyPointRecord> myPointTempList;

    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypoint);
        // Injection must come before initData, which writes to txtPoint.
        ViewUtils.inject(this);
        mContext = MyPointActivity.this;
        handler = new MyHandler();
        initData();
        setLinstener();
        setAdapter();
    }

    private void initData()
    {
        if(getIntent().getSerializableExtra("person")!=null) {
            personInfo = (PersonInfo) getIntent().getSerializableExtra("person");
            userId = personInfo.getUserId() ;
            txtPoint.setText(personInfo.getPoint());
        }

        currentPage = 1;
        myPointList = new ArrayList();
        myPointTempList = new ArrayList();
        // The adapter is built before the first task starts, so the handler always has an adapter
        // to notify.
        myPointAdapter = new MyPointAdapter(mContext ,myPointList);

        (new MyPointAsyncTask()).execute();
    }

    private void setLinstener()
    {
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MyPointActivity.this.finish();
            }
        });

        lvPointListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView){
                updateType = "pullDown";
                currentPage = 1;
                (new MyPointAsyncTask()).execute();
            }

            //上拉刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
                updateType = "pullUp";
                // The page number is raised before the request and lowered again if the page
                // comes back empty, so the next pull-up asks for the same page.
                currentPage ++;
                (new MyPointAsyncTask()).execute();
            }
        });
    }

    private void setAdapter()
    {
        lvPointListView.setAdapter(myPointAdapter);
    }

    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 101 follows the initial load or a pull-down: the page replaces the whole
            // list. Only this branch dismisses the progress dialog.
            if (msg.what == 101)
            {
                myPointList.clear();
                myPointList.addAll(myPointTempList);
                myPointAdapter.notifyDataSetChanged();
                lvPointListView.onRefreshComplete();
                progressDialog.dismiss();
            }
            // Message 102 follows a pull-up: the page is appended to the records already shown.
            if (msg.what == 102)
            {
                if (myPointTempList.isEmpty()) {
                    currentPage --;
                }
                myPointList.addAll(myPointTempList);
                myPointAdapter.notifyDataSetChanged();
                lvPointListView.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }

    private class MyPointAsyncTask extends AsyncTask<String,Integer,Boolean> {
        private final List<MyPointRecord> items = new ArrayList<MyPointRecord>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog is created only while the field is still null, and nothing here sets it
            // back to null.
            if(progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // Each task fills its own list on the worker thread. onPostExecute copies it into the
            // temp list on the main thread, and the handler copies that after onPostExecute.

            RequestParams requestParams = new RequestParams();
            // The page number is read when this line runs, so it uses the value set by the
            // listener just before execute.
            requestParams.addQueryStringParameter("uid",userId);
            requestParams.addQueryStringParameter("pageindex", currentPage+"");
            requestParams.addQueryStringParameter("pagecount", pageCount);

            String urlAddress = mContext.getString(R.string.service_url) +"/Personal/IntegralHistory.ashx";

            String balanceResult = HttpClient.GetSyncByParams(urlAddress, requestParams);

            // An empty response leaves items empty, so the handler gets an empty page; on pull-up
            // that rolls the page number back.
            if (StringUtils.isNotEmpty(balanceResult))
            {
                MyPointRecord[] myPoins = JsonUtil.JsonToObject(balanceResult,MyPointRecord[].class);

                for(MyPointRecord myPoint : myPoins) {
                    items.add(myPoint);
                }
            }

            // The result is true in every path and is not read by onPostExecute.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // This runs on the main thread, so the temp list is refilled before the handler reads
            // it.
            myPointTempList.clear();
            myPointTempList.addAll(items);
            // Both "init" and "pullDown" load page 1, so both take the replace path.
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
                handler.sendEmptyMessage(102);
            }
        }
    }
}
