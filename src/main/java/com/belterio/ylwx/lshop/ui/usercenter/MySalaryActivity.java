/*
 * Shows the user's balance and a paged list of balance-detail records, with pull-to-refresh and a
 * cash button. The balance comes first from an optional "person" intent extra and is then
 * refreshed by PersionAsyncTask, which posts to PersonHandler. PersonHandler opens the login
 * screen when the fetch gives no profile. List pages are fetched by MySalaryAsyncTask, copied into
 * the shared mySalaryTempList on the UI thread, and merged by MyHandler: 101 replaces the list and
 * 102 appends to it. Returning from the cash screen with result code 100 reruns initData, which
 * rebuilds the list state and reloads both the balance and the list.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.MySalaryAdapter;
import com.belterio.ylwx.lshop.entity.MySalary;
import com.belterio.ylwx.lshop.entity.PersonInfo;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MySalaryActivity extends Activity {

    @ViewInject(R.id.img_mysalary_goback)
    ImageView btnBack;
    @ViewInject(R.id.txt_mysalary_salary)
    TextView txtSalary;
    @ViewInject(R.id.btn_mysalary_cash)
    TextView btnCash;

    @ViewInject(R.id.lv_mysalary_list)
    PullToRefreshListView lvSalaryList;

    private List<MySalary> mySalaryList;
    private List<MySalary> mySalaryTempList;
    private Context mContext;
    private MySalaryAdapter mySalaryAdapter;

    private MyHandler handler;
    private PersonHandler personHandler;
    private ProgressDialog progressDialog = null;
    /**
     * "init" and "pullDown" make MyHandler replace the list, "pullUp" makes it append. currentPage
     * is one-based and pageCount is sent as pagecount.
     */
    String updateType = "init";
    int currentPage = 1;
    String pageCount = "10";
    /**
     * Starts from the intent's person and is overwritten with the login's user id when the
     * application has one. MySalaryAsyncTask sends it as uid.
     */
    String userId;
    PersonInfo personInfo;

    /**
     * Result of the last profile fetch, kept apart from personInfo. Null means the fetch returned
     * nothing or "0".
     */
    private PersonInfo person;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysalary);
        ViewUtils.inject(this);
        mContext = this;
        handler = new MyHandler();
        // Both handlers exist before initData starts the tasks that post to them.
        personHandler = new PersonHandler();
        initData();
        setLinstener();
        setAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child activity returning 100 triggers a full
        // reload.
        if (resultCode == 100) {
            initData();
        }
    }

    private void initData() {

        // The extra is optional. When present it gives an immediate balance before the network
        // call completes.
        if (getIntent().getSerializableExtra("person") != null) {
            personInfo = (PersonInfo) getIntent().getSerializableExtra("person");
            userId = personInfo.getUserId();
            txtSalary.setText("￥" + personInfo.getSalary());
        }

        new PersionAsyncTask().execute(new RequestParams[0]);

        updateType = "init";
        currentPage = 1;
        // Fresh list and adapter on every call. When this runs again from onActivityResult, the
        // new adapter is attached by MyHandler's 101 branch, not by setAdapter.
        mySalaryList = new ArrayList<>();
        mySalaryTempList = new ArrayList<>();
        mySalaryAdapter=new MySalaryAdapter(mContext,mySalaryList);
        new MySalaryAsyncTask().execute();
    }


    private void setLinstener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                // Passes personInfo from the intent extra, not the freshly fetched person, so it
                // is null when the activity was started without the extra.
                myIntent.putExtra("person",personInfo);
                myIntent.setClass(mContext, MySalaryTakeActivity.class);
                startActivityForResult(myIntent, 100);
            }
        });

        lvSalaryList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullDown";
                currentPage = 1;
                new MySalaryAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                currentPage = currentPage + 1;
                new MySalaryAsyncTask().execute();
            }
        });

    }

    private void setAdapter() {
        lvSalaryList.setAdapter(mySalaryAdapter);
    }


    private class PersonHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // No profile is treated as a failed login: the stored preferences are cleared, a
                // toast is shown and the login screen is opened with request code 103.
                if (person == null) {
                    SPUtils.clear(mContext);
                    Toast.makeText(mContext, "用户验证失败，请重新登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivityForResult(intent, 103);
                } else {
                    // A profile that arrives overwrites the balance first shown from the intent
                    // extra.
                    txtSalary.setText("￥" + person.getSalary());
                }
            }
        }
    }

    private class PersionAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(RequestParams... params) {
            RequestParams requestParams = new RequestParams();
            GlobleApp app = (GlobleApp) MySalaryActivity.this.getApplication();
            // Without application login info, userId keeps the value taken from the intent, which
            // may still be null.
            if (app != null && app.getLoginInfo() != null) {
                userId = app.getLoginInfo().get_flduserid();
            }
            requestParams.addQueryStringParameter("userid", userId);
            String persionUrl = mContext.getString(R.string.service_url) + "/Personal/PersonalIndex.ashx";
            String personResult = HttpClient.GetSyncByParams(persionUrl, requestParams);
            // An empty response or the literal "0" counts as failure and sets person to null.
            if (StringUtils.isNotEmpty(personResult) && !personResult.equals("0")) {
                person = JsonUtil.JsonToObject(personResult, PersonInfo.class);
                // The parsed profile is stamped with the id that was sent in the request.
                person.setUserId(userId);
            } else {
                person = null;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread. The handler then reads the person field when it handles the
            // message.
            personHandler.sendEmptyMessage(101);
        }
    }

    private class MyHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                mySalaryList.clear();
                mySalaryList.addAll(mySalaryTempList);
                mySalaryAdapter.notifyDataSetChanged();
                // Rebinding here attaches the adapter built by a rerun of initData; otherwise the
                // list view would keep showing the old adapter.
                lvSalaryList.setAdapter(mySalaryAdapter);
                lvSalaryList.onRefreshComplete();
                progressDialog.dismiss();
            }
            // Pull-up adds the new page after the rows already shown.
            if (msg.what == 102) {
                mySalaryList.addAll(mySalaryTempList);
                mySalaryAdapter.notifyDataSetChanged();
                lvSalaryList.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }

    private class MySalaryAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * This task's page only. It reaches MyHandler through mySalaryTempList, not through the
         * message.
         */
        private final List<MySalary> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Only this page's rows are kept in this task's list. MyHandler decides whether they
            // replace or extend the visible list.

            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("uid", userId);
            requestParams.addQueryStringParameter("pageindex", currentPage + "");
            requestParams.addQueryStringParameter("pagecount", pageCount);
            String balanceUrl = mContext.getString(R.string.service_url) + "/Personal/RedPaper_Detail.ashx";
            String balanceResult = HttpClient.GetSyncByParams(balanceUrl, requestParams);
            // An empty response adds nothing; in replace mode MyHandler then clears the list.
            if (StringUtils.isNotEmpty(balanceResult)) {
                MySalary[] myRecharges = JsonUtil.JsonToObject(balanceResult, MySalary[].class);
                for (MySalary mySalary : myRecharges) {
                    items.add(mySalary);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The copy is made on the UI thread just before the message is sent, so MyHandler
            // reads this page from the shared temp list. For example, a pull-up from page 2
            // requests pageindex=3 and appends its rows.
            mySalaryTempList.clear();
            mySalaryTempList.addAll(items);
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
                handler.sendEmptyMessage(102);
            }
        }
    }


}
