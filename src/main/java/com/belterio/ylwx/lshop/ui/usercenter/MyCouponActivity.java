/*
 * Shows the coupons of the user passed in the launching intent in a pull-to-refresh list, asking
 * the server for pages of 10. Each load runs a fresh MyCouponAsyncTask. The task fetches one page
 * on a worker thread, copies it into the shared staging list myCouponTempList, then posts message
 * 101 or 102 to MyHandler according to updateType. MyHandler either replaces the visible list
 * (first load, pull down) or appends to it (pull up), and then notifies the adapter. updateType
 * and currentPage must be set before a task starts, because the task reads them when it builds its
 * request and again when it finishes.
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
import com.belterio.ylwx.lshop.adapter.usercenter.MyCouponAdapter;
import com.belterio.ylwx.lshop.entity.MyCoupon;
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

public class MyCouponActivity extends Activity
{

    @ViewInject(R.id.lv_mycoupon_list)
    PullToRefreshListView lvMyCouponList;
    @ViewInject(R.id.txt_mycoupon_coupon)
    TextView txtCoupon;
    @ViewInject(R.id.img_mycoupon_goback)
    ImageView btnGoBack;
    Context mContext;
    private MyHandler handler;
    /**
     * Backing list the adapter reads; after setup only MyHandler changes it, on the main thread.
     */
    private List<MyCoupon> myCouponsList;
    /**
     * Staging list: onPostExecute fills it with the page just loaded, and MyHandler copies it into
     * myCouponsList.
     */
    private List<MyCoupon> myCouponTempList;
    private MyCouponAdapter myCouponAdapter;
    private String userId;
    private String couponValue;
    /**
     * 1-based page index sent as pageindex; reset to 1 on pull down and incremented on pull up.
     */
    private int currentPage = 1;
    private String pageCount = "10";
    /**
     * One of "init", "pullDown" or "pullUp"; decides whether a finished load replaces or appends.
     */
    private String updateType = "init";
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoupon);
        // Must follow setContentView so the @ViewInject fields are bound before initData and
        // setLinstener use them.
        ViewUtils.inject(this);
        handler = new MyHandler();
        mContext = this;
        // initData creates myCouponAdapter, so it must run before setAdapter attaches it.
        initData();
        setLinstener();
        setAdapter();
    }

    private void initData()
    {
        myCouponsList = new ArrayList<>();
        myCouponTempList = new ArrayList<>();
        myCouponAdapter = new MyCouponAdapter(mContext, myCouponsList);

        // Without a person extra, userId and couponValue stay null and the header keeps its layout
        // text, but the load still starts.
        if (getIntent().getSerializableExtra("person") != null)
        {
            userId = ((PersonInfo) getIntent().getSerializableExtra("person")).getUserId();
            couponValue = ((PersonInfo) getIntent().getSerializableExtra("person")).getCoupons();
            txtCoupon.setText("￥" + couponValue);
        }
        // The first load runs with updateType "init" and page 1, so its result replaces the empty
        // list.
        new MyCouponAsyncTask().execute();
    }

    private void setLinstener()
    {
        btnGoBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setResult(2);
                finish();
            }
        });

        lvMyCouponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                updateType = "pullDown";
                // Restarts from page 1; after pages 1 to 3 have been shown, this reloads page 1
                // and the handler drops pages 2 and 3.
                currentPage = 1;
                new MyCouponAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                updateType = "pullUp";
                // Advances before the task reads currentPage, so after page 1 this requests page
                // 2, which the handler appends.
                currentPage++;
                new MyCouponAsyncTask().execute();
            }
        });
    }

    private void setAdapter()
    {
        lvMyCouponList.setAdapter(myCouponAdapter);
    }

    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 101 replaces the shown list with the staging list, for the first load and for pull
            // down.
            if (msg.what == 101)
            {
                myCouponsList.clear();
                myCouponsList.addAll(myCouponTempList);
                myCouponAdapter.notifyDataSetChanged();
                lvMyCouponList.onRefreshComplete();
                progressDialog.dismiss();
            }
            // 102 appends the staging list for pull up, so 10 shown plus 10 loaded gives 20.
            if (msg.what == 102)
            {
                myCouponsList.addAll(myCouponTempList);
                myCouponAdapter.notifyDataSetChanged();
                lvMyCouponList.onRefreshComplete();
            }

            super.handleMessage(msg);
        }
    }

    private class MyCouponAsyncTask extends AsyncTask<RequestParams, Integer, Boolean>
    {
        private final List<MyCoupon> items = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Only the first load creates and shows the dialog; later loads find the field set and
            // show nothing.
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");

        }

        @Override
        protected Boolean doInBackground(RequestParams... params)
        {
            // Fills this task's own list on the worker thread. onPostExecute copies it into the
            // staging list on the main thread, so two loads running at once do not share a list.
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            requestParams.addQueryStringParameter("usestate", "0");
            // currentPage is read on the worker thread, at the moment the request is built.
            requestParams.addQueryStringParameter("pageindex", currentPage + "");
            requestParams.addQueryStringParameter("pagecount", pageCount);
            String myCouponUrl = mContext.getString(R.string.service_url) + "/Coupons/GetCoupons.ashx";
            String resultCoupon = HttpClient.GetSyncByParams(myCouponUrl, requestParams);
            // An empty or null response leaves items empty, so a replace clears the list and an
            // append adds nothing.
            if (StringUtils.isNotEmpty(resultCoupon))
            {
                MyCoupon[] myCouponsResult = JsonUtil.JsonToObject(resultCoupon, MyCoupon[].class);
                for (MyCoupon myCoupon : myCouponsResult)
                {
                    items.add(myCoupon);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            // The staging list is overwritten on the main thread just before the message is
            // posted, and MyHandler reads it when that message is handled.
            myCouponTempList.clear();
            myCouponTempList.addAll(items);
            //数据加载完后发消息
            if (updateType.equals("pullDown") || updateType.equals("init"))
            {
                // updateType is read when the task finishes, not when it started.
                handler.sendEmptyMessage(101);
            }
            if (updateType.equals("pullUp"))
            {
                handler.sendEmptyMessage(102);
            }
        }
    }
}
