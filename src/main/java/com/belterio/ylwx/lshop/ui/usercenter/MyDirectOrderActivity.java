/*
 * Lists the orders returned by the ShopRecharge order-list service for the user id in GlobleApp's
 * login info, in a pull-to-refresh list with pages of 10, and lets the user confirm receipt of an
 * order. Each load runs a fresh MyOrderAsyncTask, which shows the shared progress dialog and
 * fetches one page on a worker thread. It then stages the page in orderTempList and posts 101
 * (replace) or 102 (append) to MyHandler, which updates orderList and the adapter and hides the
 * dialog. Confirming receipt goes through the adapter's OrderCallback to a dialog, then
 * confirmOrder. On a success reply, confirmOrder reloads the list from page 1.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.MyDirectOrderAdapter;
import com.belterio.ylwx.lshop.adapter.usercenter.OrderCallback;
import com.belterio.ylwx.lshop.entity.MyDirectOrderInfo;
import com.belterio.ylwx.lshop.utils.HttpClient;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 我的充值订单列表
 */
public class MyDirectOrderActivity extends Activity {
    @ViewInject(R.id.img_mydirect_order_goback)
    ImageView goBack;
    @ViewInject(R.id.lv_directorder_orderlist)
    PullToRefreshListView lvOrderList;

    /**
     * Backing list the adapter reads; MyHandler replaces or extends it on the main thread.
     */
    private List<MyDirectOrderInfo> orderList;
    /**
     * Staging list filled by onPostExecute with the page just loaded and read by MyHandler.
     */
    private List<MyDirectOrderInfo> orderTempList;
    private MyDirectOrderAdapter orderAdapter;
    private Context mContext;
    private MyHandler handler;
    private String updateType = "init";
    /**
     * 1-based page index sent as pageindex; reset to 1 on pull down and after a confirmed receipt,
     * incremented on pull up.
     */
    private int currentPage = 1;
    /**
     * Page size sent as pagesize.
     */
    private String pageCount = "10";
    /**
     * Built once in onCreate and reused: each load shows it and MyHandler dismisses it on both 101
     * and 102.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydirect_order);
        mContext = this;
        // The field starts null, so this branch runs on every onCreate.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("加载中....");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        handler = new MyHandler();
        ViewUtils.inject(this);
        // initData must run first, because it creates orderAdapter, on which setLinstener
        // registers its callback and which setAdapter attaches.
        initData();
        setLinstener();
        setAdapter();
    }

    private void initData() {
        orderList = new ArrayList<>();
        orderTempList = new ArrayList<>();
        orderAdapter = new MyDirectOrderAdapter(mContext, orderList);

        new MyOrderAsyncTask().execute();
    }

    private void setLinstener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lvOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down restarts from page 1 and replaces the list.
                updateType = "pullDown";
                currentPage = 1;
                new MyOrderAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // Advances before the task reads currentPage, so after page 1 this requests page
                // 2, which the handler appends.
                currentPage++;
                new MyOrderAsyncTask().execute();
            }
        });

        // Of the three callbacks, only changeStatus does anything here.
        orderAdapter.setOrderCallback(new OrderCallback() {

            @Override
            public void queryOrderDetail(String orderId, String bool) {
            }

            @Override
            public void changeStatus(int position, final String status) {
                // The order's server call is made only after the user picks the positive button.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要确认收货?");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The status argument is forwarded as the order number sent to the server.
                        confirmOrder(status);
                    }
                });
                // The neutral button closes the dialog without sending a request.
                builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                builder.create().show();

            }

            @Override
            public void cancelOrder(int position) {
            }
        });
    }

    /**
     * Sends the order number as ordernum to UpdateState.ashx through an asynchronous xUtils
     * HttpUtils GET, with the result delivered to the callback below.
     */
    private void confirmOrder(String status) {
        String updateStateUrl = mContext.getString(R.string.service_url) + "/ShopRecharge/UpdateState.ashx";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("ordernum", status);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, updateStateUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a body of exactly "1" counts as success; any other body, including null,
                // shows the failure toast.
                if ("1".equals(responseInfo.result)) {
                    // The reload starts again from page 1 and replaces the list.
                    updateType = "init";
                    currentPage = 1;
                    new MyOrderAsyncTask().execute();
                } else {
                    Toast.makeText(mContext, "确认收货失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    private void setAdapter() {
        lvOrderList.setAdapter(orderAdapter);
    }

    private class MyOrderAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        private final List<MyDirectOrderInfo> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared dialog on every load, including pull-to-refresh loads.
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            RequestParams requestParams = new RequestParams();
            // The user id is read on the worker thread, which requires getLoginInfo() to return a
            // stored login.
            requestParams.addQueryStringParameter("userid", ((GlobleApp) getApplication()).getLoginInfo().get_flduserid());
            requestParams.addQueryStringParameter("pageindex", currentPage + "");
            requestParams.addQueryStringParameter("pagesize", pageCount);
            String orderUrl = mContext.getString(R.string.service_url) + "/ShopRecharge/GetOrderList.ashx";
            // Blocks the worker thread until the response arrives.
            String orderResult = HttpClient.PostSyncByParams(orderUrl, requestParams);
            // An empty or null response leaves items empty, so a replace clears the list and an
            // append adds nothing.
            if (StringUtils.isNotEmpty(orderResult)) {
                MyDirectOrderInfo[] orderResults = JsonUtil.JsonToObject(orderResult, MyDirectOrderInfo[].class);
                for (MyDirectOrderInfo order : orderResults) {
                    items.add(order);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The staging list is refilled on the main thread just before the message is posted,
            // and MyHandler reads it when that message is handled.
            orderTempList.clear();
            orderTempList.addAll(items);
            // updateType is read when the task finishes, so it holds whichever value the latest
            // trigger set.
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                handler.sendEmptyMessage(101);
            }
            if (updateType.equals("pullUp")) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 101 replaces the shown list, for the first load, pull down, or the reload after a
            // confirmed receipt.
            if (msg.what == 101) {
                orderList.clear();
                orderList.addAll(orderTempList);
                orderAdapter.notifyDataSetChanged();
                lvOrderList.onRefreshComplete();
                progressDialog.dismiss();
            }
            // 102 appends the page for pull up, so 10 shown plus 10 loaded gives 20.
            if (msg.what == 102) {
                orderList.addAll(orderTempList);
                orderAdapter.notifyDataSetChanged();
                lvOrderList.onRefreshComplete();
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }
}
