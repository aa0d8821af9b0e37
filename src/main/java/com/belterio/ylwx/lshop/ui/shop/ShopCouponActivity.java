/*
 * Lists a shop's coupons in a pull-to-refresh list and lets a logged-in user take one. The shop id
 * comes from the launching Intent's "shopid" extra. onResume either reloads page 1 or sends the
 * user to LoginActivity; a pull-down reloads page 1 and a pull-up fetches the next page.
 * ShopCouponAsyncTask fetches a page in the background, and MyHandler then replaces or appends the
 * shown list according to updateType. Tapping a coupon runs TakeCouponAsyncTask, and TakeHandler
 * reads its reply from takeResult to show a toast and reload.
 */
package com.belterio.ylwx.lshop.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.belterio.ylwx.lshop.adapter.shop.ShopCouponAdapter;
import com.belterio.ylwx.lshop.adapter.shop.ShopCouponCallback;
import com.belterio.ylwx.lshop.entity.ShopCoupon;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 商店优惠劵页面
 *
 */
public class ShopCouponActivity extends Activity {
    @ViewInject(R.id.lv_shopcoupon_list)
    PullToRefreshListView lvCouponList;
    @ViewInject(R.id.btn_shopcoupon_back)
    ImageView imgBack;

    Context mContext;
    ShopCouponAdapter shopCouponAdapter;
    List<ShopCoupon> shopCouponList;
    List<ShopCoupon> shopCouponTempList;
    MyHandler handler;
    TakeHandler takeHandler;
    /**
     * Reply text of the last take request. TakeCouponAsyncTask writes it in the background and
     * TakeHandler reads it after onPostExecute posts its message.
     */
    String takeResult;
    private int couponPosition;

    /**
     * Sent as pageindex. It is 1 for init, pull-down and reload, and rises by one on each pull-up.
     */
    private int currentPage = 1;
    private String pageCount = "10";
    private String updateType = "init";
    private ListView listView;
    private String shopId;
    /**
     * Set once onResume has opened the login screen, so a second resume without a login finishes
     * the screen instead of opening login again.
     */
    private boolean flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcoupon);
        ViewUtils.inject(this);
        // shopId stays null when the extra is missing, and it is still passed as the sid
        // parameter.
        if (getIntent().getStringExtra("shopid")!=null){
            shopId = getIntent().getStringExtra("shopid");

        }
        mContext = this;
        handler = new MyHandler();
        // One handler serves coupon pages and the other serves take replies. Both are created on
        // the main thread, so their messages are handled there.
        takeHandler = new TakeHandler();
        initData();
        setLinstener();
        setAdapter();
    }

    private void initData() {
        // The adapter is set here on the inner ListView, and setAdapter later sets the same
        // adapter on the pull-to-refresh wrapper.
        listView = lvCouponList.getRefreshableView();
        shopCouponList = new ArrayList<ShopCoupon>();
        shopCouponTempList = new ArrayList<ShopCoupon>();
        shopCouponAdapter = new ShopCouponAdapter(mContext, shopCouponList);
        listView.setAdapter(shopCouponAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from LoginActivity, so the coupons reload
        // from page 1 once the user has logged in; backing out of the login leaves this screen.
        if (LoginUtils.getValLogin(mContext)) {
            updateType = "init";
            currentPage = 1;
            // onCreate starts no load, so this call supplies the first page when the screen opens
            // with a login.
            new ShopCouponAsyncTask().execute();
        } else if (flag) {
            finish();
        } else {
            // On the first resume without a login, LoginActivity opens with request code 103. The
            // next onResume, after it closes, checks the login again.
            flag = true;
            Intent openLogin = new Intent();
            openLogin.setClass(mContext, LoginActivity.class);
            startActivityForResult(openLogin, 103);
        }
    }

    private void setLinstener() {
        // 返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // 点击选择优惠券
        shopCouponAdapter.setCouponCallback(new ShopCouponCallback() {
            @Override
            public void onClick(int position, String id) {

                // A tap takes the coupon only for a logged-in user, passing the user id and then
                // the coupon id. Otherwise LoginActivity opens with no request code.
                if (LoginUtils.getValLogin(mContext)) {
                    GlobleApp loginapp = (GlobleApp)getApplication();
                    new TakeCouponAsyncTask().execute(loginapp.getLoginInfo().get_flduserid(),
                            id);

                    couponPosition = position;
                } else {
                    Intent myIntent = new Intent();
                    myIntent.setClass(mContext, LoginActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        // 刷新
        lvCouponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                updateType = "pullDown";
                currentPage = 1;
                new ShopCouponAsyncTask().execute();
            }
            // 上拉加载
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Example: with page 1 shown, the first pull-up sends pageindex 2, and "pullUp"
                // makes the finished task post 102 so the page is appended.
                updateType = "pullUp";
                currentPage++;
                new ShopCouponAsyncTask().execute();
            }
        });
    }

    private void setAdapter() {
        lvCouponList.setAdapter(shopCouponAdapter);
    }

    /**
     * 获取子线程返回优惠券数据
     *
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 101 replaces the shown coupons with the page just fetched, whether from init,
            // pull-down or a reload after a take.
            if (msg.what == 101) {
                shopCouponList.clear();
                shopCouponList.addAll(shopCouponTempList);
                shopCouponAdapter.notifyDataSetChanged();
                lvCouponList.onRefreshComplete();
            }

            if (msg.what == 102) {
                shopCouponList.addAll(shopCouponTempList);
                shopCouponAdapter.notifyDataSetChanged();
                lvCouponList.onRefreshComplete();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 获取子线程返回优惠券领用信息
     *
     */
    private class TakeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // A null or empty reply shows the failure toast. "1" and "taked" each show their
                // own toast and reload page 1, and any other non-empty reply shows nothing.
                if (StringUtils.isNotEmpty(takeResult)) {

                    if (takeResult.equals("1")) {
                        Toast.makeText(mContext, "领用成功", Toast.LENGTH_SHORT).show();
                        // The list reloads from page 1.
                        updateType = "init";
                        currentPage = 1;
                        new ShopCouponAsyncTask().execute();
                    } else if(takeResult.equals("taked")){
                        Toast.makeText(mContext, "优惠劵已领用", Toast.LENGTH_SHORT).show();
                        updateType = "init";
                        currentPage = 1;
                        new ShopCouponAsyncTask().execute();
                    }
                } else {
                    Toast.makeText(mContext, "领用失败", Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 获取商店优惠券信息
     *
     */
    private class ShopCouponAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        private final List<ShopCoupon> items = new ArrayList<ShopCoupon>();

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            // This task's own list is filled off the UI thread; onPostExecute copies it into the
            // temp list, which only MyHandler copies into the adapter's list.

            RequestParams shopCouponParams = new RequestParams();
            // The query carries sid, the current login's userid, the page number and the page size
            // of 10.
            shopCouponParams.addQueryStringParameter("sid",shopId);
            shopCouponParams.addQueryStringParameter("userid",
                    ((GlobleApp)getApplication()).getLoginInfo().get_flduserid());
            shopCouponParams.addQueryStringParameter("pageindex", currentPage + "");
            shopCouponParams.addQueryStringParameter("pagecount", pageCount + "");
            String shopCouponUrl = mContext.getString(R.string.service_url) + "/Coupons/GetShopCoupon.ashx";
            String shopCouponResult = HttpClient.GetSyncByParams(shopCouponUrl, shopCouponParams);
            // Parses the reply as a JSON array of ShopCoupon and keeps the elements in items in
            // reply order.
            ShopCoupon[] shopCouponArray = JsonUtil.JsonToObject(shopCouponResult, ShopCoupon[].class);
            for (ShopCoupon shopCoupon : shopCouponArray) {
                items.add(shopCoupon);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread and replaces the temp list with this task's page before
            // posting, so MyHandler reads only the latest page.
            shopCouponTempList.clear();
            shopCouponTempList.addAll(items);
            // Reads updateType as it stands when the task finishes, not when it started.
            if (updateType.equals("pullDown") || updateType.equals("init")) {

                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    private class TakeCouponAsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams couponParams = new RequestParams();
            // params[0] is the user id and params[1] the coupon id, as the coupon click callback
            // passes them.
            couponParams.addQueryStringParameter("userid", params[0]);
            couponParams.addQueryStringParameter("couponid", params[1]);
            String takeUrl = mContext.getString(R.string.service_url) + "/Coupons/TakeCoupon.ashx";

            // Stores the raw reply without parsing; TakeHandler compares it with "1" and "taked".
            takeResult = HttpClient.GetSyncByParams(takeUrl, couponParams);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Posts to TakeHandler so that the toast and the reload happen only after the reply
            // has been stored.
            takeHandler.sendEmptyMessage(101);
        }
    }
}
