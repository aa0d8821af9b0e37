/*
 * Shows the signed-in user's orders in a pull-to-refresh list split into tabs, and lets the user
 * pay for, cancel or confirm receipt of an order. Every load goes through MyOrderAsyncTask. It
 * fetches one page for the current orderType and currentPage, puts it in orderTempList, and posts
 * 101 or 102 to MyHandler. MyHandler then copies that page into orderList, the list given to the
 * adapter. Tab clicks, pulls, returning from the payment screen and successful status changes each
 * set orderType, currentPage or updateType first and then start a new task.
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

public class ZhiNengActivity extends Activity {
    /**
     * These fields are filled by ViewUtils.inject in onCreate from the ids in their annotations,
     * so they are null until that call.
     */
    @ViewInject(R.id.img_zhineng_goback)
    ImageView goBack;
    @ViewInject(R.id.img_zhineng_orderall)
    ImageView imgAll;
    @ViewInject(R.id.img_zhineng_ordercollect)
    ImageView imgCollect;
    @ViewInject(R.id.img_zhineng_orderfinished)
    ImageView imgFinished;
    @ViewInject(R.id.btn_zhineng_orderall)
    LinearLayout layoutAll;
    @ViewInject(R.id.btn_zhineng_ordercollect)
    LinearLayout layoutCollect;
    @ViewInject(R.id.btn_zhineng_finished)
    LinearLayout layoutFinished;
    @ViewInject(R.id.txt_zhineng_orderall)
    TextView txtAll;
    @ViewInject(R.id.txt_zhineng_ordercollect)
    TextView txtCollect;
    @ViewInject(R.id.txt_zhineng_orderfinished)
    TextView txtFinished;
    /**
     * Uses OnRefreshListener2, so pull-down and pull-up are reported to separate methods.
     */
    @ViewInject(R.id.lv_zhineng_orderlist)
    PullToRefreshListView lvOrderList;

    private Context mContext;
    private String updateType = "init"; // 更新类型,init/pullDown/pullUp
    /**
     * Tab code sent as the ordertype query parameter: "0" selects the all-orders tab, and "2" and
     * "3" select the other two tabs. "1" is accepted by initTabItem but highlights no tab. The
     * default is "0" unless the starting intent carries an orderType extra.
     */
    private String orderType = "0";
    /**
     * One-based page index sent as pageindex; any full reload resets it to 1 and each pull-up
     * raises it by one.
     */
    private int currentPage = 1;
    /**
     * Page size sent as pagecount, kept as a string because it is only used as a query parameter.
     */
    private String pageCount = "10";
    /**
     * List handed to the adapter; only initTabItem and MyHandler change it, both on the main
     * thread.
     */
    private List<MyOrderInfo> orderList;
    /**
     * Holds the page most recently returned by a task until MyHandler copies it into orderList.
     */
    private List<MyOrderInfo> orderTempList;
    private MyOrderAdapter orderAdapter;
    private MyHandler handler;

    /**
     * One dialog shared by every task: shown in onPreExecute and dismissed in MyHandler after the
     * list is updated.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhineng);
        mContext = this;
        // Created before initData because the first task shows it in onPreExecute.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("加载中....");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        handler = new MyHandler();
        // Must run before initData, since initTabItem there sets the injected tab views'
        // visibility and colors.
        ViewUtils.inject(this);
        initData();
        // Listeners are set after initData because the order callback is attached to the adapter
        // that initData creates.
        setLinstener();
        setAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 belongs to the payment screen started from changeStatus. The list
        // reloads from page 1, replacing its contents, whatever resultCode comes back.
        if (requestCode == 100){
            // 刷新数据
            updateType = "init";
            currentPage = 1;
            new MyOrderAsyncTask().execute();
        }
    }

    private void initData() {
        if (getIntent().getStringExtra("orderType") != null) {
            orderType = getIntent().getStringExtra("orderType");
        }

        orderList = new ArrayList<MyOrderInfo>();
        orderTempList = new ArrayList<MyOrderInfo>();
        // orderList is passed to the adapter; MyHandler later changes it and calls
        // notifyDataSetChanged to redraw.
        orderAdapter = new MyOrderAdapter(mContext, orderList, true);
        // initTabItem clears both lists and resets currentPage before the first task reads them.
        initTabItem(orderType);
        new MyOrderAsyncTask().execute();
    }

    private void setLinstener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab click clears the lists and resets the page through initTabItem but leaves
                // updateType as it was. After a pull-up that means 102 appends, which still shows
                // only the new page because orderList was just cleared.
                orderType = "0";
                initTabItem(orderType);
                new MyOrderAsyncTask().execute();
            }
        });

        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = "2";
                initTabItem(orderType);
                new MyOrderAsyncTask().execute();
            }
        });

        layoutFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = "3";
                initTabItem(orderType);
                new MyOrderAsyncTask().execute();
            }
        });

        lvOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1 and sends 101, so the list is replaced.
                updateType = "pullDown";
                currentPage = 1;
                new MyOrderAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up fetches the next page and appends it. For example, from page 1 with 10
                // items, currentPage becomes 2, pageindex=2 is requested and up to 20 items show.
                // An empty page appends nothing, and currentPage keeps its new value.
                updateType = "pullUp";
                currentPage = currentPage + 1;
                new MyOrderAsyncTask().execute();
            }
        });

        orderAdapter.setOrderCallback(new OrderCallback() {
            @Override
            public void changeStatus(int position, String status) {
                final MyOrderInfo orderInfo = (MyOrderInfo) orderAdapter.getItem(position);
                // The adapter passes the order's status text. The pending-payment value opens the
                // payment detail screen for a result, and any other status is handled as a receipt
                // confirmation.
                if (status.equals("待付款")){
                    Intent myIntent = new Intent();
                    // The detail screen gets getOrderid(), whereas changeOrderStatus below is
                    // given getId().
                    myIntent.putExtra("ordernum", orderInfo.getOrderid());
                    myIntent.putExtra("bool","true");
                    myIntent.putExtra("zhineng","true");
                    myIntent.setClass(mContext, OrderClearingDetailActivity.class);
                    // Code 100 makes onActivityResult reload the list when that screen returns.
                    startActivityForResult(myIntent, 100);
                }
                else {
                    // 确认收货
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("是否要确认收货?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming receipt sends orderstate "2" to the server.
                            changeOrderStatus(orderInfo.getId(), "2");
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
            }

            @Override
            public void cancelOrder(int position) {
                final MyOrderInfo orderInfo = (MyOrderInfo) orderAdapter.getItem(position);
                // 提示用户是否同意取消
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要取消该订单?");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling sends orderstate "0"; as with receipt confirmation, the list
                        // reloads only after the server call succeeds.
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
            public void queryOrderDetail( String orderId, String bool) {
                Intent myIntent = new Intent();
                myIntent.putExtra("ordernum", orderId);
                myIntent.putExtra("bool",bool);
                myIntent.putExtra("zhineng","true");
                myIntent.setClass(mContext, OrderClearingDetailActivity.class);
                // Plain startActivity, so viewing details alone does not reload the list on
                // return.
                startActivity(myIntent);
            }
        });
    }

    private void setAdapter() {
        lvOrderList.setAdapter(orderAdapter);
    }

    /**
     * 初始化标签
     */
    private void initTabItem(String ordertype) {
        // Clearing both lists and resetting the page makes a tab switch start from page 1 with
        // nothing carried over from the previous tab.
        orderList.clear();
        orderTempList.clear();
        currentPage = 1;

        // Only the selected tab's indicator is shown, and its text is drawn in the highlight color
        // while the rest are hidden and black. "1" hides every indicator, and an unknown code
        // leaves the views unchanged.
        if (ordertype.equals("0")) {
            imgAll.setVisibility(View.VISIBLE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.GONE);
            txtAll.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(Color.BLACK);
        } else if (ordertype.equals("1")) {
            imgAll.setVisibility(View.GONE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.GONE);
            txtAll.setTextColor(Color.BLACK);
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(Color.BLACK);
        } else if (ordertype.equals("2")) {
            imgAll.setVisibility(View.GONE);
            imgCollect.setVisibility(View.VISIBLE);
            imgFinished.setVisibility(View.GONE);
            txtAll.setTextColor(Color.BLACK);
            txtCollect.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtFinished.setTextColor(Color.BLACK);
        } else if (ordertype.equals("3")) {
            imgAll.setVisibility(View.GONE);
            imgCollect.setVisibility(View.GONE);
            imgFinished.setVisibility(View.VISIBLE);
            txtAll.setTextColor(Color.BLACK);
            txtCollect.setTextColor(Color.BLACK);
            txtFinished.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        }
    }

    /**
     * 更改订单状态
     * @param orderId
     * @param status
     */
    private void changeOrderStatus(String orderId,String status){
        // The status URL and the order-list URL are both built from the service_url string
        // resource.
        String updateStateUrl = mContext.getString(R.string.service_url) + "/Orders/UpdateState1.ashx";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("orderid", orderId);
        requestParams.addQueryStringParameter("orderstate", status);
        HttpUtils httpUtils = new HttpUtils();
        // The response body is not inspected, so any reply delivered to onSuccess counts as a
        // completed change.
        httpUtils.send(HttpRequest.HttpMethod.GET, updateStateUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // On success the current tab is reloaded from its first page. On failure nothing
                // happens, and the list keeps its old state.
                updateType = "init";
                currentPage = 1;
                new MyOrderAsyncTask().execute();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }


    /**
     * Created in onCreate, so it handles messages on the main thread and the list and adapter are
     * only touched there. 101 replaces orderList with the fetched page, and 102 appends it.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                orderList.clear();
                orderList.addAll(orderTempList);
                orderAdapter.notifyDataSetChanged();
                // 刷新结束
                lvOrderList.onRefreshComplete();
                progressDialog.dismiss();
            }

            if (msg.what == 102) {
                orderList.addAll(orderTempList);
                orderAdapter.notifyDataSetChanged();
                lvOrderList.onRefreshComplete();
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The params argument is unused; the request is built from the activity's current fields when
     * doInBackground runs, and each instance fetches one page.
     */
    private class MyOrderAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        private final List<MyOrderInfo> items = new ArrayList<MyOrderInfo>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request; the handler dismisses it after either message.
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            // This task's own list is filled on the background thread; onPostExecute copies it
            // into orderTempList, so each message carries only the page just fetched.
            RequestParams requestParams = new RequestParams();
            // The user id is read from the login info held by the application object.
            requestParams.addQueryStringParameter("userid", ((GlobleApp)getApplication()).getLoginInfo().get_flduserid());
            requestParams.addQueryStringParameter("ordertype", orderType);
            requestParams.addQueryStringParameter("pageindex", currentPage + "");
            requestParams.addQueryStringParameter("pagecount", pageCount);
            String orderUrl = mContext.getString(R.string.service_url) + "/Orders/MyOrders1.ashx";
            // A synchronous call, which is possible here because doInBackground runs off the main
            // thread. An empty or null reply leaves items empty, so a 101 then clears the list and
            // a 102 adds nothing.
            String orderResult = HttpClient.GetSyncByParams(orderUrl, requestParams);
            if (StringUtils.isNotEmpty(orderResult)) {
                // The reply is parsed as a JSON array of orders, and items keeps them in the
                // server's order.
                MyOrderInfo[] orders = JsonUtil.JsonToObject(orderResult, MyOrderInfo[].class);
                for (MyOrderInfo order : orders) {
                    items.add(order);
                }
            }
            // Always true; the result plays no part in choosing the message.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // orderTempList is reused by every task, so it is cleared before taking this task's
            // page.
            orderTempList.clear();
            orderTempList.addAll(items);
            // The choice of message depends on updateType when the task finishes. "init" and
            // "pullDown" send 101, which replaces the list; "pullUp" sends 102, which appends.
            // updateType is set by the pull listeners and reset to "init" by reloads after a
            // status change or payment.
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
                handler.sendEmptyMessage(102);
            }
        }
    }
}
