/*
 * Shows the signed-in user's Sunday order list, split into six state tabs, with pull-down to
 * reload and pull-up to load the next page. A tab click, a pull gesture, a status change or a
 * return from the detail screen sets orderType, currentPage and updateType. Each of these then
 * starts a new MySundayOrderAsyncTask, which fetches one page on a worker thread. MyHandler then
 * replaces or extends the shared orderList that the adapter displays. Adapter callbacks open the
 * order detail screen or confirm through a dialog, then post a state change whose success reloads
 * page 1.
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
import com.belterio.ylwx.lshop.adapter.usercenter.MySundayOrderAdapter;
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

/**
 * 星期天我的订单
 */
public class MySundayOrderActivity extends Activity {

    @ViewInject(R.id.img_sundayorder_goback)
    ImageView goBack;

    /**
     * Each tab has an indicator image, a label and a clickable layout with matching suffixes;
     * initTabItem shows exactly one image and highlights one label for the current orderType.
     */
    @ViewInject(R.id.img_sundayorder_orderall)
    ImageView imgAll;
    @ViewInject(R.id.img_sundayorder_orderpay)
    ImageView imgPay;
    @ViewInject(R.id.img_sundayorder_ordercollect)
    ImageView imgCollect;
    @ViewInject(R.id.img_sundayorder_orderfinished)
    ImageView imgFinished;
    @ViewInject(R.id.img_sundayorder_ordercancel)
    ImageView imgcancel;
    @ViewInject(R.id.img_sundayorder_orderdelivery)
    ImageView imgdelivery;


    @ViewInject(R.id.txt_sundayorder_orderall)
    TextView txtAll;
    @ViewInject(R.id.txt_sundayorder_orderpay)
    TextView txtPay;
    @ViewInject(R.id.txt_sundayorder_ordercollect)
    TextView txtCollect;
    @ViewInject(R.id.txt_sundayorder_orderfinished)
    TextView txtFinished;
    @ViewInject(R.id.txt_sundayorder_ordercancel)
    TextView txtcancel;
    @ViewInject(R.id.txt_sundayorder_orderdelivery)
    TextView txtdelivery;

    @ViewInject(R.id.btn_sundayorder_ordercollect)
    LinearLayout layoutCollect;
    @ViewInject(R.id.btn_sundayorder_orderall)
    LinearLayout layoutAll;
    @ViewInject(R.id.btn_sundayorder_orderpay)
    LinearLayout layoutPay;
    @ViewInject(R.id.btn_sundayorder_finished)
    LinearLayout layoutFinished;
    @ViewInject(R.id.btn_sundayorder_ordercancel)
    LinearLayout layoutcancel;
    @ViewInject(R.id.btn_sundayorder_orderdelivery)
    LinearLayout layoutdelivery;

    /**
     * Pull-to-refresh list: pulling down reloads page 1 and pulling up appends the next page, both
     * through the listener set in setLinstener.
     */
    @ViewInject(R.id.lv_sundayorder_orderlist)
    PullToRefreshListView lvOrderList;

    /**
     * Built in initData over orderList, so the adapter and the handler share one list instance;
     * the handler's clear and addAll changes are what the adapter shows.
     */
    private MySundayOrderAdapter orderAdapter;
    /**
     * Decides how the next fetch result is applied: "init" and "pullDown" replace the list,
     * "pullUp" appends; these three are the only values ever assigned.
     */
    private String updateType="init";
    private List<MyOrderInfo> orderList;
    /**
     * Sent as the orderstate query value: "-1" all, "1" pending payment, "4" to receive, "2"
     * finished, "0" cancelled, "3" the delivery tab.
     */
    private String orderType="-1";
    /**
     * One-based page index sent as pageindex; reset to 1 on every reload and incremented only by a
     * pull-up, e.g. 1, then 2 and 3 after two pull-ups.
     */
    private int currentPage=1;
    /**
     * Page size, sent to the server as a string in the pagecount parameter.
     */
    private String pageCount="10";
    private Context mContext;
    /**
     * Shown when each fetch begins and dismissed by MyHandler when its result is applied; touches
     * outside it don't close it.
     */
    private ProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sundayorder);
        mContext = this;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("加载中....");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The handler must exist before initData starts the first task, because onPostExecute
        // posts to it; created on the main thread, it runs handleMessage there.
        handler = new MyHandler();
        // Injection must precede initData, since initTabItem writes to the injected tab views and
        // labels.
        ViewUtils.inject(this);
        initData();
        // Listeners are attached after initData because the adapter callback is set on
        // orderAdapter, which initData creates.
        setLinstener();
        setAdapter();
    }


    private void initData() {
        orderList=new ArrayList<MyOrderInfo>();
        orderAdapter=new MySundayOrderAdapter(mContext,orderList);
        initTabItem(orderType);
        // First load: the "all" tab (orderType "-1"), page 1, with updateType "init" so the result
        // replaces the empty list.
        new MySundayOrderAsyncTask().execute();
    }

    private class MySundayOrderAsyncTask extends AsyncTask<RequestParams, Integer,Boolean> {
        /**
         * Each execution creates a new task, so every fetch has its own pageList and one task's
         * results never mix with another's.
         */
        private final List<MyOrderInfo> pageList=new ArrayList<MyOrderInfo>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed only in MyHandler, after the result is applied.
            progressDialog.show();

        }
        @Override
        protected Boolean doInBackground(RequestParams... params) {

            // pageList holds only the page just fetched by this task, never the accumulated list;
            // it is filled on the worker thread and passed to the handler on the main thread after
            // the task ends.
            pageList.clear();
            // The user id comes from the login info held by the application object, so this screen
            // expects a signed-in user.
            String userId=((GlobleApp) MySundayOrderActivity.this.getApplication()).getLoginInfo().get_flduserid();
            RequestParams  requestParams=new RequestParams();
            requestParams.addQueryStringParameter("userid",userId);
            // orderType and currentPage are read when the worker runs, so they reflect the values
            // set just before execute().
            requestParams.addQueryStringParameter("orderstate", orderType);
            requestParams.addQueryStringParameter("pageindex", currentPage + "");
            requestParams.addQueryStringParameter("pagecount", pageCount);
            String orderUrl=mContext.getString(R.string.service_url)+"/Discount/SundayMyOrderList.ashx";
            // A blocking request; it is fine here only because doInBackground runs off the main
            // thread.
            String orderResult= HttpClient.GetSyncByParams(orderUrl,requestParams);
            // An empty or null response leaves pageList empty; the task still returns true,
            // so the handler still runs and dismisses the progress dialog.
            if(StringUtils.isNotEmpty(orderResult)){
                // The response is parsed as a JSON array of orders; each element is copied into
                // pageList in server order.
                MyOrderInfo[] orders=JsonUtil.JsonToObject(orderResult,MyOrderInfo[].class);
                for (MyOrderInfo order:orders) {
                    pageList.add(order);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs on the main thread after the fetch. Because updateType always holds one of the
            // three checked values, exactly one message is posted and the dialog always gets
            // dismissed.
            if(updateType.equals("pullDown") || updateType.equals("init")){
                handler.obtainMessage(101, pageList).sendToTarget();
            }
            else if(updateType.equals("pullUp")){
                handler.obtainMessage(102, pageList).sendToTarget();
            }

        }

    }

    private MyHandler handler;
    /**
     * Applies fetched pages on the main thread: what 101 replaces the list with the page, and what
     * 102 appends it. Both notify the adapter, end the pull-to-refresh animation and close the
     * progress dialog.
     */
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // Replace: e.g. after a pull-down with 10 rows shown and a 4-order page returned,
                // the list holds just those 4.
                orderList.clear();
                orderList.addAll((List<MyOrderInfo>) msg.obj);
                orderAdapter.notifyDataSetChanged();
                lvOrderList.onRefreshComplete();
                progressDialog.dismiss();
            }
            if(msg.what==102){
                // Append: a pull-up page of 10 added after 20 existing rows gives 30 rows.
                orderList.addAll((List<MyOrderInfo>) msg.obj);
                orderAdapter.notifyDataSetChanged();
                lvOrderList.onRefreshComplete();
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Tab layouts change orderType and refetch, pulls change paging, and the adapter callback
     * handles row actions. Each path ends by starting a new fetch task.
     */
    private void setLinstener(){
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                            finish();
            }
        });
        //全部
        layoutAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tab clicks leave updateType unchanged, but initTabItem has already emptied the
                // list and reset the page to 1, so even an append result starts from an empty
                // list.
                orderType="-1";
                initTabItem(orderType);
                new MySundayOrderAsyncTask().execute();
            }
        });
        //待付款
        layoutPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderType="1";
                initTabItem(orderType);
                new MySundayOrderAsyncTask().execute();
            }
        });
        //待收货
        layoutCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderType="4";
                initTabItem(orderType);
                new MySundayOrderAsyncTask().execute();
            }
        });
        layoutFinished.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderType="2";
                initTabItem(orderType);
                new MySundayOrderAsyncTask().execute();
            }
        });
        //已取消
        layoutcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderType="0";
                initTabItem(orderType);
                new MySundayOrderAsyncTask().execute();
            }
        });
        layoutdelivery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderType="3";
                initTabItem(orderType);
                new MySundayOrderAsyncTask().execute();
            }
        });
        //订单列表刷新监听
        lvOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts paging at 1 and replaces the whole list with the first page.
                updateType = "pullDown";
                currentPage = 1;
                new MySundayOrderAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // Pull-up requests the next page index and appends it, e.g. page 2 after the first
                // 10 orders.
                currentPage++;
                new MySundayOrderAsyncTask().execute();
            }
        });
        //订单适配器点击事件
        orderAdapter.setOrderCallback(new OrderCallback() {
            @Override
            public void changeStatus(final int position,String status) {

                // The row's order is looked up from the adapter by position, and the dialog
                // listeners below capture it as final.
                final MyOrderInfo orderInfo=(MyOrderInfo)orderAdapter.getItem(position);
                // Only the pending-payment status opens the settlement screen; any other status
                // goes to the receipt confirmation dialog.
                if(status.equals("待付款")){
                    Intent myIntent = new Intent();
                    myIntent.putExtra("weekAndMonthOrderNum", orderInfo.getOrderid());
                    myIntent.putExtra("bool", "true");
                    myIntent.putExtra("week", "true");
                    myIntent.setClass(mContext, OrderClearingDetailActivity.class);
                    // Started with request code 100, so onActivityResult reloads the list when the
                    // screen returns, whatever its result code.
                    startActivityForResult(myIntent, 100);
                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                    builder.setMessage("是否要确认收货?");

                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // State "1" confirms receipt; the list is reloaded only if this
                            // request succeeds.
                            changeOrderStatus(orderInfo.getId(), "1");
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


                // This reload starts right after the detail screen is launched or the dialog is
                // shown; it does not wait for the user's choice.
                updateType = "init";
                currentPage = 1;
                new MySundayOrderAsyncTask().execute();
            }

            @Override
            public void cancelOrder(int position) {
                // Cancelling goes through a confirmation dialog; "否" only closes it and leaves the
                // order untouched.
                final MyOrderInfo orderInfo=(MyOrderInfo)orderAdapter.getItem(position);
                AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                builder.setMessage("是否要取消该订单?");

                 builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // State "0" cancels the order; on success changeOrderStatus reloads page
                         // 1.
                         changeOrderStatus(orderInfo.getId(), "0");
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
            public void queryOrderDetail(String orderNum, String bool) {
                // Opens the order detail without a request code, so returning from it does not
                // trigger a reload.
                Intent myIntent = new Intent();
                myIntent.putExtra("weekAndMonthOrderNum", orderNum);
                myIntent.putExtra("bool", bool);
                myIntent.putExtra("week", "true");
                myIntent.setClass(mContext, OrderClearingDetailActivity.class);
                startActivity(myIntent);
            }


        });
    }
    private void setAdapter(){
        lvOrderList.setAdapter(orderAdapter);
    }

    /**
     * Resets the list and page for a tab switch, then marks the tab matching ordertype. A value
     * matching no branch leaves the tab indicators and label colours as they were.
     */
    private void initTabItem(String ordertype) {
        orderList.clear();
        // Switching tabs resets paging to page 1 and empties the list before the new fetch, so
        // orders from the previous tab are not mixed in.
        currentPage=1;
        // Each branch sets all six indicators and all six label colours, so the previously
        // selected tab is always cleared.
        if(ordertype.equals("-1")){
            //全部
            imgAll.setVisibility(View.VISIBLE);
            imgPay.setVisibility(View.GONE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.GONE);
            imgcancel.setVisibility(View.GONE);
            imgdelivery.setVisibility(View.GONE);

            txtAll.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtPay.setTextColor(Color.BLACK);
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(Color.BLACK);
            txtcancel.setTextColor(Color.BLACK);
            txtdelivery.setTextColor(Color.BLACK);
        }else if(ordertype.equals("1")){
            //待付款
            imgAll.setVisibility(View.GONE);
            imgPay.setVisibility(View.VISIBLE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.GONE);
            imgcancel.setVisibility(View.GONE);
            imgdelivery.setVisibility(View.GONE);

            txtAll.setTextColor(Color.BLACK);
            txtPay.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(Color.BLACK);
            txtcancel.setTextColor(Color.BLACK);
            txtdelivery.setTextColor(Color.BLACK);
        }else if(ordertype.equals("4")){
            //待收货
            imgAll.setVisibility(View.GONE);
            imgPay.setVisibility(View.GONE);
            imgCollect.setVisibility(View.VISIBLE);
            imgFinished.setVisibility(View.GONE);
            imgcancel.setVisibility(View.GONE);
            imgdelivery.setVisibility(View.GONE);

            txtAll.setTextColor(Color.BLACK);
            txtPay.setTextColor(Color.BLACK);
            txtCollect.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtFinished.setTextColor(Color.BLACK);
            txtcancel.setTextColor(Color.BLACK);
            txtdelivery.setTextColor(Color.BLACK);
        }else if(ordertype.equals("2")){
            imgAll.setVisibility(View.GONE);
            imgPay.setVisibility(View.GONE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.VISIBLE);
            imgcancel.setVisibility(View.GONE);
            imgdelivery.setVisibility(View.GONE);

            txtAll.setTextColor(Color.BLACK);
            txtPay.setTextColor(Color.BLACK);
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtcancel.setTextColor(Color.BLACK);
            txtdelivery.setTextColor(Color.BLACK);
        }else if(ordertype.equals("0")){
            //已取消
            imgAll.setVisibility(View.GONE);
            imgPay.setVisibility(View.GONE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.GONE);
            imgcancel.setVisibility(View.VISIBLE);
            imgdelivery.setVisibility(View.GONE);

            txtAll.setTextColor(Color.BLACK);
            txtPay.setTextColor(Color.BLACK);
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(Color.BLACK);
            txtcancel.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtdelivery.setTextColor(Color.BLACK);
        }else if(ordertype.equals("3")){
            imgAll.setVisibility(View.GONE);
            imgPay.setVisibility(View.GONE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.GONE);
            imgcancel.setVisibility(View.GONE);
            imgdelivery.setVisibility(View.VISIBLE);

            txtAll.setTextColor(Color.BLACK);
            txtPay.setTextColor(Color.BLACK);
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(Color.BLACK);
            txtcancel.setTextColor(Color.BLACK);
            txtdelivery.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        }
    }

    //订单状态改变（orderState：0取消，1已收货）
    private void changeOrderStatus(String orderId,String status) {

        // Sends orderid and orderstate as GET query parameters through the asynchronous HttpUtils
        // client, so this method returns before the request finishes.
        String updateStateUrl = this.getString(R.string.service_url) + "/Discount/SundayUpdateOrderState.ashx";
        // 创建请求参数。
        RequestParams requestParams = new RequestParams();
        // 添加查询字符串参数。
        requestParams.addQueryStringParameter("orderid", orderId);
        requestParams.addQueryStringParameter("orderstate", status);
        HttpUtils http = new HttpUtils();
        // 发出 HTTP request。
        http.send(HttpRequest.HttpMethod.GET,updateStateUrl,requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Success is judged by the HTTP layer alone; the response body is not read before
                // page 1 of the current tab is reloaded.
                updateType = "init";
                currentPage = 1;
                new MySundayOrderAsyncTask().execute();
            }
            // On failure nothing is shown and the list keeps its current contents.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when opening the settlement screen; any result code causes
        // a reload of page 1.
        if (requestCode == 100) {
            // 刷新列表
            updateType = "init";
            currentPage = 1;
            new MySundayOrderAsyncTask().execute();
        }
    }
}
