/*
 * Shows the signed-in user's orders as a paged list that can be pulled to refresh and switched
 * between three tabs. Each tab click, pull or the first load sets paging fields on the activity
 * and starts a MyRepositoryAsyncTask. That task fetches one page of JSON into its own batch and
 * posts it to MyHandler. MyHandler either replaces the visible list (code 101) or appends to it
 * (code 102), then stops the refresh indicator and dismisses the progress dialog. The fields
 * updateType, currentPage, pageCount and queryType are shared state that the tasks read when they
 * run.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.MyRepositoryAdapter;
import com.belterio.ylwx.lshop.entity.MyRepositoryInfo;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyRepository extends Activity {

    @ViewInject(R.id.img_myrepository_goback)
    ImageView imgGoBack;
    @ViewInject(R.id.lv_myrepository_repositorylist)
    PullToRefreshListView lv_Repository;

    @ViewInject(R.id.btn_myrepository_repository)
    LinearLayout layoutAll;

    @ViewInject(R.id.btn_myrepository_saling)
    LinearLayout layoutSaling;

    @ViewInject(R.id.btn_myrepository_saled)
    LinearLayout layoutSaled;

    @ViewInject(R.id.img_myrepository_repository)
    ImageView imgRepository;
    @ViewInject(R.id.txt_myrepository_repository)
    TextView txtRepository;

    @ViewInject(R.id.img_myrepository_saling)
    ImageView imgSaling;
    @ViewInject(R.id.txt_myrepository_saling)
    TextView txtSaling;

    @ViewInject(R.id.img_myrepository_saled)
    ImageView imgSaled;
    @ViewInject(R.id.txt_myrepository_saled)
    TextView txtSaled;

    /**
     * The list object handed to the adapter in initData, so it is always changed in place
     * (clear/addAll) and never reassigned.
     */
    private List<MyRepositoryInfo> repositoryList;
    /**
     * Set by MyHandler to the batch a background task filled, then copied into repositoryList on
     * the UI thread.
     */
    private List<MyRepositoryInfo> repositoryTepmList;
    private Context mContext;
    private MyRepositoryAdapter repositoryAdapter;
    private ProgressDialog progressDialog = null;
    private MyHandler handler;
    /**
     * Chooses how a finished task's page is merged: "init" and "pullDown" send 101 (replace),
     * "pullUp" sends 102 (append); it is read in onPostExecute, not when the task starts.
     */
    private String updateType = "init";
    /**
     * One-based page index sent as pageindex; tabs and pull-down reset it to 1 and pull-up adds
     * one.
     */
    private int currentPage = 1;
    /**
     * Page size sent as pagecount, kept as a string because it only goes into the query string.
     */
    private String pageCount="10";
    /**
     * Sent as ordertype; each tab sets its own value, and the default matches the first tab, which
     * is the one highlighted at startup.
     */
    private String queryType="4";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrepository);
        // Fills the @ViewInject fields, so it must follow setContentView and come before any
        // method below that touches the views.
        ViewUtils.inject(this);
        // The handler is created before initData starts the first task, because that task posts to
        // it when it finishes.
        handler=new MyHandler();
        mContext=this;
        initData();
        setLinstener();
        // Runs after initData because initData is where the adapter is created.
        setAdapter();
    }

    private void initData(){
        repositoryList=new ArrayList<>();
        repositoryTepmList=new ArrayList<>();
        repositoryAdapter=new MyRepositoryAdapter(mContext,repositoryList);
        // First load: page 1, queryType "4", updateType "init". The empty params array is ignored
        // because doInBackground builds its own request.
        new MyRepositoryAsyncTask().execute(new RequestParams[0]);

    }

    private void setLinstener(){
        imgGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab restarts paging at page 1 in replace mode, highlights its own label and
                // marker and greys the other two before loading.
                currentPage=1;
                updateType="init";
                queryType="4";
                txtRepository.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
                imgRepository.setVisibility(View.VISIBLE);
                txtSaling.setTextColor(Color.BLACK);
                imgSaling.setVisibility(View.GONE);
                txtSaled.setTextColor(Color.BLACK);
                imgSaled.setVisibility(View.GONE);
                new MyRepositoryAsyncTask().execute(new RequestParams[0]);

            }
        });

        layoutSaling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage=1;
                updateType="init";
                queryType="5";
                txtRepository.setTextColor(Color.BLACK);
                imgRepository.setVisibility(View.GONE);
                txtSaling.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
                imgSaling.setVisibility(View.VISIBLE);
                txtSaled.setTextColor(Color.BLACK);
                imgSaled.setVisibility(View.GONE);
                new MyRepositoryAsyncTask().execute(new RequestParams[0]);
            }
        });

        layoutSaled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage=1;
                updateType="init";
                queryType="6";
                txtRepository.setTextColor(Color.BLACK);
                imgRepository.setVisibility(View.GONE);
                txtSaling.setTextColor(Color.BLACK);
                imgSaling.setVisibility(View.GONE);
                txtSaled.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
                imgSaled.setVisibility(View.VISIBLE);
                new MyRepositoryAsyncTask().execute(new RequestParams[0]);
            }
        });

        lv_Repository.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullDown";
                currentPage = 1;
                new MyRepositoryAsyncTask().execute(new RequestParams[0]);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // For example, after two pull-ups from page 1 the next request asks for
                // pageindex=3, and its rows are appended after the 20 rows already shown.
                currentPage = currentPage + 1;
                new MyRepositoryAsyncTask().execute(new RequestParams[0]);
            }
        });


    }

    private void setAdapter(){
        lv_Repository.setAdapter(repositoryAdapter);
    }

    /**
     * Created on the main thread in onCreate, so handleMessage runs there and may change the list
     * and views.
     */
    private class MyHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replace: the page becomes the whole list, which is how tab switches and pull-down
            // discard older pages.
            if (msg.what==101){
                repositoryTepmList=(List<MyRepositoryInfo>) msg.obj;
                repositoryList.clear();
                repositoryList.addAll(repositoryTepmList);
                repositoryAdapter.notifyDataSetChanged();
                // Ends the pull gesture's spinner. It is called for both codes so the list never
                // stays in its refreshing state.
                lv_Repository.onRefreshComplete();
                progressDialog.dismiss();
            }
            // Append: the page is added after the rows already loaded by earlier pages.
            if (msg.what==102){
                repositoryTepmList=(List<MyRepositoryInfo>) msg.obj;
                repositoryList.addAll(repositoryTepmList);
                repositoryAdapter.notifyDataSetChanged();
                lv_Repository.onRefreshComplete();
                progressDialog.dismiss();
            }

            super.handleMessage(msg);
        }
    }

    private class MyRepositoryAsyncTask extends AsyncTask<RequestParams,Integer,Boolean>{
        /**
         * A separate list for each task, so two tasks that overlap never fill the same list.
         */
        private final List<MyRepositoryInfo> batch=new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is only created while the field is still null.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }

        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            // Each task is executed once, so the batch starts empty here.
            batch.clear();
            RequestParams requestParams=new RequestParams();
            requestParams.addQueryStringParameter("userid",((GlobleApp)MyRepository.this.getApplication()).getLoginInfo().get_flduserid());
            requestParams.addQueryStringParameter("ordertype",queryType);
            requestParams.addQueryStringParameter("pageindex",currentPage+"");
            requestParams.addQueryStringParameter("pagecount",pageCount);
            String repositoryUrl=mContext.getString(R.string.service_url)+"/Orders/MyOrders.ashx";
            String repositoryResult=HttpClient.GetSyncByParams(repositoryUrl, requestParams);
            // An empty response leaves the batch empty; in replace mode this clears the visible
            // list.
            if (StringUtils.isNotEmpty(repositoryResult)) {
                batch.addAll(Arrays.asList(JsonUtil.JsonToObject(repositoryResult, MyRepositoryInfo[].class)));
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // An unrecognised updateType sends no message, so the list and dialog stay as they
            // are.
            if (updateType.equals("pullDown")||updateType.equals("init")){
                handler.sendMessage(handler.obtainMessage(101, batch));
            }else if (updateType.equals("pullUp")) {
                handler.sendMessage(handler.obtainMessage(102, batch));
            }
        }
    }


}
