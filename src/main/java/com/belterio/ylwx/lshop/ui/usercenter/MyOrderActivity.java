/*
 * Shows the signed-in user's orders under four status tabs and lets the user pay, cancel, confirm
 * receipt or open an order's details. Every fetch goes through MyOrderAsyncTask. The task reads
 * the shared fields orderType, currentPage and pageCount when it runs, downloads one page, copies
 * it into orderTempList and posts message 101 or 102 to MyHandler. MyHandler then replaces or
 * extends orderList, which backs the adapter, depending on updateType. Tab clicks, pull gestures,
 * a return from payment and a successful status change each reset or advance these fields first
 * and then start a new task.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belterio.ylwx.lshop.adapter.usercenter.MyOrderAdapter;
import com.belterio.ylwx.lshop.adapter.usercenter.OrderCallback;
import com.belterio.ylwx.lshop.entity.MyOrderInfo;
import com.belterio.ylwx.lshop.ui.order.OrderClearingDetailActivity;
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

public class MyOrderActivity extends Activity {

    @ViewInject(R.id.btn_myorder_orderpay)
    LinearLayout layoutPay;
    @ViewInject(R.id.btn_myorder_orderall)
    LinearLayout layoutAll;
    @ViewInject(R.id.btn_myorder_ordercollect)
    LinearLayout layoutCollect;
    @ViewInject(R.id.btn_myorder_finished)
    LinearLayout layoutFinished;

    @ViewInject(R.id.img_myorder_orderall)
    ImageView imgAll;
    @ViewInject(R.id.img_myorder_orderpay)
    ImageView imgPay;
    @ViewInject(R.id.img_myorder_ordercollect)
    ImageView imgCollect;
    @ViewInject(R.id.img_myorder_orderfinished)
    ImageView imgFinished;

    @ViewInject(R.id.txt_myorder_orderall)
    TextView txtAll;
    @ViewInject(R.id.txt_myorder_orderpay)
    TextView txtPay;
    @ViewInject(R.id.txt_myorder_ordercollect)
    TextView txtCollect;
    @ViewInject(R.id.txt_myorder_orderfinished)
    TextView txtFinished;

    /**
     * Pull-to-refresh list: pulling down reloads page 1 and pulling up loads the next page, both
     * through the OnRefreshListener2 registered in setLinstener.
     */
    @ViewInject(R.id.lv_myorder_orderlist)
    PullToRefreshListView lvOrderList;

    @ViewInject(R.id.img_myorder_goback)
    ImageView goBack;

    private Context mContext;
    /**
     * Rows the adapter shows. They change only on the main thread, in MyHandler, and are also
     * cleared by initTabItem.
     */
    private List<MyOrderInfo> orderList;
    /**
     * Holds the latest fetched page. onPostExecute fills it and MyHandler reads it right after.
     */
    private List<MyOrderInfo> orderTempList;
    private MyOrderAdapter orderAdapter;
    private MyHandler handler;

    /**
     * Decides how the next finished fetch is applied: "init" and "pullDown" replace the rows, and
     * "pullUp" appends them. Tab clicks leave it unchanged.
     */
    private String updateType = "init";

    private String orderType = "0";//0全部、1待付款、2待收货、3完成
    /**
     * 1-based page index, sent as pageindex. The task reads it when doInBackground runs, so it
     * must be set before execute(). For example, after page 1 a pull-up sets it to 2 and requests
     * pageindex=2.
     */
    private int currentPage = 1;
    /**
     * Kept as a string because it goes straight into the pagecount query parameter.
     */
    private String pageCount = "10";//每页显示的条数
    /**
     * One dialog shared by all fetches. onPreExecute shows it and MyHandler dismisses it.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);

        mContext = this;
        if(progressDialog == null){
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("加载中....");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Order matters here. The handler must exist before initData starts the first task, which
        // posts to it. Views must be injected before initData, because initData calls initTabItem
        // on them. setLinstener must follow initData, because it registers a callback on the
        // adapter created there.
        handler = new MyHandler();
        ViewUtils.inject(this);
        initData();
        setLinstener();
        setAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used only for the payment screen started from an awaiting-payment
        // order. On return the current tab is fetched again from page 1 whatever the resultCode.
        if (requestCode == 100){ //从待付款执行付款订单之后，返回页面执行重新加载订单列表
            updateType = "init";
            currentPage = 1;
            new MyOrderAsyncTask().execute();
        }
    }

    private void initData() {
        // A caller may preselect a tab with the "orderType" extra; without it the "0" default
        // stays. A value outside 0 to 3 highlights no tab but is still sent to the server.
        if (getIntent().getStringExtra("orderType") != null){
            orderType = getIntent().getStringExtra("orderType");
        }
        orderList = new ArrayList<MyOrderInfo>();
        orderTempList = new ArrayList<MyOrderInfo>();
        // The adapter is given orderList itself. MyHandler edits this same instance in place and
        // then calls notifyDataSetChanged.
        orderAdapter = new MyOrderAdapter(mContext,orderList,false);

        // This call also clears both lists and sets currentPage to 1 before the first fetch.
        initTabItem(orderType);//设置头部tab

        new MyOrderAsyncTask().execute(); //更新订单列表
    }

    private void setLinstener() {

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.this.finish();
            }
        });

        layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateType is not reset here. Because initTabItem empties orderList first, even
                // an append (102) after an earlier pull-up leaves only the new tab's first page.
                orderType = "0";
                initTabItem(orderType);
                new MyOrderAsyncTask().execute(); //更新订单列表
            }
        });

        layoutPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = "1";
                initTabItem(orderType);
                new MyOrderAsyncTask().execute(); //更新订单列表
            }
        });

        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = "2";
                initTabItem(orderType);
                new MyOrderAsyncTask().execute(); //更新订单列表
            }
        });

        layoutFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = "3";
                initTabItem(orderType);
                new MyOrderAsyncTask().execute(); //更新订单列表
            }
        });

        lvOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullDown";
                // Goes back to page 1, so the result replaces all rows.
                currentPage = 1;
                new MyOrderAsyncTask().execute(); //更新订单列表
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // Advanced before the task runs so that it requests the following page. For
                // example, with two pages shown this asks for pageindex 3.
                currentPage += 1;
                new MyOrderAsyncTask().execute(); //更新订单列表
            }
        });

        orderAdapter.setOrderCallback(new OrderCallback() {

            @Override
            public void changeStatus(int position,String status) { //position按位置确认是哪个订单
                // The position is resolved through the adapter, so it refers to the rows currently
                // in orderList.
                final MyOrderInfo orderInfo = (MyOrderInfo)orderAdapter.getItem(position);

                // Only the exact status text "待付款" opens payment. Any other status passed here
                // gets the confirm-receipt dialog.
                if (status.equals("待付款")){
                    Intent myIntent = new Intent();
                    // The payment screen receives getOrderid() as ordernum, while the status
                    // changes below send getId(). These are two different getters; keep each call
                    // on the one it uses now.
                    myIntent.putExtra("ordernum", orderInfo.getOrderid());
                    myIntent.putExtra("bool", "true");
                    myIntent.setClass(mContext, OrderClearingDetailActivity.class);
                    // onActivityResult checks for request code 100 to reload the list after
                    // payment.
                    startActivityForResult(myIntent,100);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("是否要确认收货?");
                    // "Yes" sends state "2" for this order's getId(). The list reloads only if
                    // that request succeeds.
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //确认收货
                            changeOrderStatus(orderInfo.getId(),"2");
                        }
                    });
                    // The neutral button only closes the dialog and sends nothing.
                    builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }



            }

            @Override
            public void cancelOrder(int position) { //position按位置确认是哪个订单
                final MyOrderInfo orderInfo = (MyOrderInfo)orderAdapter.getItem(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要取消该订单?");
                // "Yes" sends state "0" to cancel the order, followed by the same reload on
                // success.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消订单
                        changeOrderStatus(orderInfo.getId(),"0");
                    }
                });
                builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }

            @Override
            public void queryOrderDetail(String orderId,String bool) {
                Intent myIntent = new Intent();
                myIntent.putExtra("ordernum", orderId);
                myIntent.putExtra("bool",bool);
                myIntent.setClass(mContext, OrderClearingDetailActivity.class);
                startActivity(myIntent);
            }
        });

    }

    private void setAdapter() {
        lvOrderList.setAdapter(orderAdapter);
    }


    /**
     * Resets the paging state for a tab switch and highlights the chosen tab. Its marker image
     * becomes visible and its label takes the btn_shopcart_pay_enable color, while the other three
     * images go GONE and their labels turn black.
     */
    private void initTabItem(String ordertype) {
        orderList.clear();
        orderTempList.clear();
        currentPage = 1; //要重置，因为切换不同的Tab之后，currentPage不是1
        if (ordertype.equals("0")){
            imgAll.setVisibility(View.VISIBLE);
            imgPay.setVisibility(View.GONE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.GONE);

            txtAll.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtPay.setTextColor(Color.BLACK);
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(Color.BLACK);

        } else if(ordertype.equals("1")){
            imgAll.setVisibility(View.GONE);
            imgPay.setVisibility(View.VISIBLE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.GONE);

            txtAll.setTextColor(Color.BLACK);
            txtPay.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(Color.BLACK);
        } else if (ordertype.equals("2")){
            imgAll.setVisibility(View.GONE);
            imgPay.setVisibility(View.GONE);
            imgCollect.setVisibility(View.VISIBLE);
            imgFinished.setVisibility(View.GONE);

            txtAll.setTextColor(Color.BLACK);
            txtPay.setTextColor(Color.BLACK);
            txtCollect.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtFinished.setTextColor(Color.BLACK);
        } else if (ordertype.equals("3")){
            imgAll.setVisibility(View.GONE);
            imgPay.setVisibility(View.GONE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.VISIBLE);

            txtAll.setTextColor(Color.BLACK);
            txtPay.setTextColor(Color.BLACK);
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        }

    }

    /**
     * Fetches one page of orders for the tab and page held in the activity's fields at the moment
     * doInBackground runs.
     */
    private class MyOrderAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        private final List<MyOrderInfo> items = new ArrayList<MyOrderInfo>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for every fetch, including pull gestures. MyHandler dismisses it on both
            // message types.
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            // Each task fills its own list on the background thread; onPostExecute copies it into
            // orderTempList on the main thread, so a second task cannot change the first's page.

            RequestParams requestParams = new RequestParams();
            // Requires a logged-in user: the id is read from the application's login info with no
            // null check.
            requestParams.addQueryStringParameter("userid", ((GlobleApp) getApplication()).getLoginInfo().get_flduserid());
            requestParams.addQueryStringParameter("ordertype", orderType);
            requestParams.addQueryStringParameter("pageindex", currentPage + "");
            requestParams.addQueryStringParameter("pagecount", pageCount);
            // service_url is a string resource, and the order-list endpoint is appended to it.
            String orderUrl = mContext.getString(R.string.service_url) + "/Orders/MyOrders.ashx";
            // A blocking GET, which is why it runs here off the main thread.
            String orderResult = HttpClient.GetSyncByParams(orderUrl, requestParams);

            // An empty or null response leaves items empty, so a refresh then shows no rows and a
            // pull-up adds none.
            if (StringUtils.isNotEmpty(orderResult)) {
                // The body is parsed as a JSON array of orders.
                MyOrderInfo[] orders = JsonUtil.JsonToObject(orderResult, MyOrderInfo[].class);
                for (MyOrderInfo order : orders) {
                    items.add(order);
                }
            }
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, so orderTempList is written here and read by MyHandler on
            // that same thread.
            orderTempList.clear();
            orderTempList.addAll(items);
            // updateType is read now, when the task finishes, so a gesture made while the task ran
            // decides how this page is applied.
            if (updateType.equals("pullDown") || updateType.equals("init")){
                // The update is posted to MyHandler rather than done inline, so it runs after
                // onPostExecute returns.
                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")){
                handler.sendEmptyMessage(102);
            }
        }
    }

    /**
     * Created on the main thread in onCreate, so its messages are handled on that thread.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) { //刷新数据，重新拉去第一页，其他页面会清空
                orderList.clear();
                orderList.addAll(orderTempList);
                orderAdapter.notifyDataSetChanged();
                // Both branches end the pull animation and close the progress dialog. Any other
                // message id does neither.
                lvOrderList.onRefreshComplete();
                progressDialog.dismiss();
            }
            if (msg.what == 102){ //刷新数据，继续下一页，目前逻辑每页只显示10条
                orderList.addAll(orderTempList);
                orderAdapter.notifyDataSetChanged();
                lvOrderList.onRefreshComplete();
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sends the new state with GET. On success the list for the current tab is refetched from page 1.
     * A failure is ignored, so the list stays unchanged.
     */
    private void changeOrderStatus(final String orderId,String status){

        // Uses the same service base as the list fetch.
        String updateStateUrl = mContext.getString(R.string.service_url) + "/Orders/UpdateState.ashx";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("orderid", orderId);
        // Callers pass "2" to confirm receipt and "0" to cancel.
        requestParams.addQueryStringParameter("orderstate", status);

        // The request is sent asynchronously, so this method returns before the server answers.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, updateStateUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Reloads from page 1 and replaces the list.
                updateType = "init";
                currentPage = 1;
                // currentPage and updateType are set first because the task reads them when it
                // runs.
                new MyOrderAsyncTask().execute(); //点确定之后，更新订单列表
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
}
