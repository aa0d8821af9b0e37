/*
 * Shows the user's photovoltaic balance, taken from the "pvmoney" extra, above a pull-to-refresh
 * list of records fetched 20 per page from the service. MyPhotovoltaicAsyncTask reads userId,
 * currentPage and pageCount when it runs, copies the parsed page into tempList and posts 101 or
 * 102 to MyHandler. MyHandler then replaces or extends photovoltaicList depending on updateType.
 * onCreate must run initData before initView, because initView builds the adapter over the lists
 * that initData creates and then starts the first fetch.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.MyBackAndPayAdapter;
import com.belterio.ylwx.lshop.entity.BackAndBuyDetails;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 我的光伏记录
 */
@ContentView(R.layout.activity_photovoltaic)
public class MyPhotovoltaicActivity extends Activity{

    private String TAG =  "MyPhotovoltaicActivity" ;

    @ViewInject(R.id.lv_myphotovoltaic_list)
    private PullToRefreshListView lv_myphotovoltaic_list ;

    @ViewInject(R.id.img_myphotovoltaic_goback)
    private ImageView img_myphotovoltaic_goback ;

    @ViewInject(R.id.txt_myphotovoltaic_yue)
    private TextView txt_myphotovoltaic_yue ;


    /**
     * The adapter's backing list. MyHandler edits it in place.
     */
    private List<BackAndBuyDetails> photovoltaicList ;
    private List<BackAndBuyDetails> tempList ;

    /**
     * "init" and "pullDown" make the next result replace the rows, and "pullUp" makes it append
     * them.
     */
    private String updateType ;
    private String userId;

    private int currentPage ;
    private int pageCount ;
    private ListView listView ;

    private MyBackAndPayAdapter myPhotovoltaicAdapter ;

    private ProgressDialog progressDialog ;
    private MyHandler myHandler ;
    private Context mContext ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because of @ContentView on the class, this call sets the layout as well as injecting the
        // fields, so no setContentView is needed.
        ViewUtils.inject(MyPhotovoltaicActivity.this);

        mContext = MyPhotovoltaicActivity.this ;

        initData() ;//设置数据
        initView() ;//初始化视图
        setListener() ;//设置监听器
    }

    /**
     * 初始化数据
     */
    private void initData(){

        if(getIntent().getStringExtra("pvmoney") != null){
            // The extra is checked as a String but read as a Serializable and cast, then shown
            // with a ￥ prefix. Without the extra the text view keeps its layout text.
            String pvmoney = (String) getIntent().getSerializableExtra("pvmoney");
            txt_myphotovoltaic_yue.setText("￥" + pvmoney);
        }

        photovoltaicList = new ArrayList<BackAndBuyDetails>() ;
        tempList = new ArrayList<BackAndBuyDetails>() ;
        // The first fetch replaces the list, starting at page 1 with 20 records per page.
        updateType = "init" ;
        currentPage = 1 ;
        pageCount = 20 ;

        GlobleApp globleApp = ((GlobleApp)getApplication());
        // With no login info, userId stays null. A blank id becomes the empty string.
        if(globleApp != null && globleApp.getLoginInfo() != null){
            if(StringUtil.isNotBlank(globleApp.getLoginInfo().get_flduserid())){
                userId = globleApp.getLoginInfo().get_flduserid();
            }else{
                userId = "" ;
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView(){
        myPhotovoltaicAdapter = new MyBackAndPayAdapter(mContext,photovoltaicList) ;
        // The adapter is attached to the ListView inside the pull-to-refresh wrapper.
        listView = lv_myphotovoltaic_list.getRefreshableView() ;
        listView.setAdapter(myPhotovoltaicAdapter);

        progressDialog = new ProgressDialog(mContext);
        // Not cancelable, so it closes only when MyHandler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在加载...");

        myHandler = new MyHandler() ;
        // Starts the first load. myHandler is assigned just above because the task posts to it.
        new MyPhotovoltaicAsyncTask().execute() ;
    }

    /**
     * 设置监听器
     */
    private void setListener(){
        //点击返回键的监听器
        img_myphotovoltaic_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPhotovoltaicActivity.this.finish();
            }
        });

        //listview的刷新监听事件
        lv_myphotovoltaic_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullDown" ;
                // Reloads from page 1, so the result replaces all rows.
                currentPage = 1 ;
                new MyPhotovoltaicAsyncTask().execute() ;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp" ;
                // Advanced before running so the task asks for the next page. For example, after
                // the first load this requests pageindex 2 with pagesize 20.
                currentPage += 1 ;
                new MyPhotovoltaicAsyncTask().execute() ;
            }
        });
    }

    /**
     * 请求服务端的异步类
     */
    private class MyPhotovoltaicAsyncTask extends AsyncTask<String,Integer,Boolean>{
        private final List<BackAndBuyDetails> items = new ArrayList<BackAndBuyDetails>() ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog != null){
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Each task fills its own list on the background thread; onPostExecute copies it into
            // tempList on the main thread, so overlapping tasks do not share a list.
            RequestParams requestParams = new RequestParams() ;
            requestParams.addQueryStringParameter("userid",userId);
            requestParams.addQueryStringParameter("pageindex",currentPage + "");
            // The page size is sent as pagesize, not the pagecount name used by the order list.
            requestParams.addQueryStringParameter("pagesize",pageCount + "");

            String url = mContext.getString(R.string.service_url) + "/Personal/PVRecord.ashx";
            // A blocking GET, run here off the main thread. The raw response is logged.
            String result = HttpClient.GetSyncByParams(url, requestParams);
            Log.i(TAG,"result:" + result);
            // An empty or null response yields no records, so a refresh clears the list and a
            // pull-up adds nothing.
            if(StringUtils.isNotEmpty(result)){
                BackAndBuyDetails[] myPhotovoltaics = JsonUtil.JsonToObject(result,BackAndBuyDetails[].class) ;
                for (BackAndBuyDetails myPhotovoltaic : myPhotovoltaics){
                    items.add(myPhotovoltaic) ;
                }
            }
            // Always true; onPostExecute ignores it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            tempList.clear();
            tempList.addAll(items);
            // updateType is read when the task finishes, not when it started.
            if(updateType.equals("pullDown") || updateType.equals("init")){
                myHandler.sendEmptyMessage(101);
            }else if(updateType.equals("pullUp")){
                myHandler.sendEmptyMessage(102) ;
            }
        }
    }

    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 101){
                photovoltaicList.clear();
                photovoltaicList.addAll(tempList);
                myPhotovoltaicAdapter.notifyDataSetChanged();
                lv_myphotovoltaic_list.onRefreshComplete();
            }
            if(msg.what == 102){
                photovoltaicList.addAll(tempList);
                myPhotovoltaicAdapter.notifyDataSetChanged();
                lv_myphotovoltaic_list.onRefreshComplete();
            }
            // Dismisses the dialog whatever the message id.
            progressDialog.dismiss();
            super.handleMessage(msg);
        }
    }
}
