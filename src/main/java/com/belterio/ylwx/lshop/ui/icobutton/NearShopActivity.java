/*
 * Shows a paged list of nearby shops fetched from the service's NearShopProduct endpoint.
 * Pull-down reloads from page one and pull-up fetches the next page. onCreate builds the empty
 * list and adapter, starts the first fetch, wires the listeners, then attaches the adapter to the
 * pull-to-refresh list. Each fetch runs in NearShopAsyncTask, which queries by page index, page
 * size, the application's stored longitude and latitude and an optional shop name. The parsed
 * shops go to NShopHandler on the main thread, which either replaces shopList (what 101) or
 * appends to it (what 102), then notifies the adapter and ends the refresh animation.
 */
package com.belterio.ylwx.lshop.ui.icobutton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.nearshop.NearShopAdapter;
import com.belterio.ylwx.lshop.adapter.nearshop.NearShopCallBack;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.Shop;
import com.belterio.ylwx.lshop.ui.SearchActivity;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopActivity;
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

/**
 * 附近优质商家
 *
 */

public class NearShopActivity extends Activity {

    /**
     * Built in initData over shopList; setLinsenter registers the tap callbacks on it, so it must
     * exist before that call.
     */
    NearShopAdapter nearShopAdapter;
    /**
     * Created by the first task's onPreExecute while still null, and dismissed by the 101
     * (replace) path of NShopHandler.
     */
    private ProgressDialog progressDialog = null;
    @ViewInject(R.id.nearshop_shoplist)
    PullToRefreshListView lvShopList;
    /**
     * The list handed to the adapter; it is changed only in NShopHandler, on the main thread.
     */
    List<Shop> shopList;
    /**
     * One-based page index sent as pageindex. A pull-down resets it to 1, and a pull-up increments
     * it before requesting.
     */
    private int currentPage = 1;
    /**
     * Page size sent as pagecount; it is kept as a string because it goes straight into the task's
     * String parameters.
     */
    private String pageCount = "10";
    NShopHandler handler;
    /**
     * One of "init", "pullDown" or "pullUp"; read in onPostExecute to choose replace (101) or
     * append (102). Each task copies the value when it starts.
     */
    private String updateType;
    @ViewInject(R.id.nshop_back)
    ImageView imageGoBack;
    @ViewInject(R.id.nshop_search)
    ImageView imageSearch;
    /**
     * Optional name filter from the "shopname" extra. It stays null when the extra is absent, and
     * then no shopname parameter is sent.
     */
    private String shopName;

    /**
     * 创建时调用此方法
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearshop);
        ViewUtils.inject(this);
        handler = new NShopHandler();
        if (getIntent().getStringExtra("shopname") != null) {
            shopName = getIntent().getStringExtra("shopname");
        }
        // The order matters: initData creates the adapter that setLinsenter attaches callbacks to,
        // and the adapter is set on the list only after both.
        initData();
        setLinsenter();
        lvShopList.setAdapter(nearShopAdapter);
    }

    /**
     * 初化始数据
     */
    private void initData() {
        shopList = new ArrayList<Shop>();
        nearShopAdapter = new NearShopAdapter(getBaseContext(), shopList);
        updateType = "init";
        // The first request is page 1 with size "10". The array order [pageindex, pagecount]
        // matches params[0] and params[1] in doInBackground.
        new NearShopAsyncTask().execute(new String[]{"" + currentPage, pageCount});
    }

    /**
     * 设置点击事件监听。
     */
    private void setLinsenter() {
        imageGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the search screen with the extra type "s".
        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.putExtra("type", "s");
                myIntent.setClass(getBaseContext(), SearchActivity.class);
                startActivity(myIntent);
            }
        });

        // A shop tap passes the BestShop as the "shop" extra to ShopActivity, and a product tap
        // passes the Product as "product" to ProductDetailActivity.
        nearShopAdapter.setCallBack(new NearShopCallBack() {

            @Override
            public void goToShopDetail(BestShop shop) {
                Intent myIntent = new Intent();
                myIntent.putExtra("shop", shop);
                myIntent.setClass(getBaseContext(), ShopActivity.class);
                startActivity(myIntent);
            }

            @Override
            public void goToProductDetail(Product product) {
                Intent myIntent = new Intent();
                myIntent.putExtra("product", product);
                myIntent.setClass(getBaseContext(), ProductDetailActivity.class);
                startActivity(myIntent);
            }
        });

        lvShopList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set before execute because onPreExecute reads it on the main thread; this task's
                // result will therefore replace the list.
                updateType = "pullDown";
                currentPage = 1;
                new NearShopAsyncTask().execute(new String[]{"" + currentPage, pageCount});
            }

            // 上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // For example, after the initial load the page is 1, so the first pull-up requests
                // page 2 and the next requests page 3; a pull-down sets it back to 1.
                currentPage++;
                new NearShopAsyncTask().execute(new String[]{"" + currentPage, pageCount});
            }
        });
    }

    /**
     * 异步任务，获取数据
     */
    private class NearShopAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Because of this snapshot, a later pull in the other direction, which rewrites
         * updateType, cannot change how this task's result is applied.
         */
        private String taskType;
        /**
         * Created fresh on each run and passed to the handler as msg.obj, so each message carries
         * only one page.
         */
        private List<Shop> tempList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskType = updateType;
            // Only the first task shows the dialog, since later tasks find it already set.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(NearShopActivity.this, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            tempList = new ArrayList<Shop>();
            GlobleApp globleApp = (GlobleApp) getApplication();
            RequestParams requestParams = new RequestParams();
            // The shopname parameter is added only for a non-empty name.
            if (StringUtils.isNotEmpty(shopName)) {
                requestParams.addQueryStringParameter("shopname", shopName);
            }
            requestParams.addQueryStringParameter("pageindex", params[0]);
            requestParams.addQueryStringParameter("pagecount", params[1]);
            // Longitude and latitude are read from GlobleApp and turned into strings by
            // concatenation.
            requestParams.addQueryStringParameter("lng", "" + globleApp.getLng());
            requestParams.addQueryStringParameter("lat", "" + globleApp.getLat());
            String nShopUrl = getBaseContext().getString(R.string.service_url) + "/Shops/NearShopProduct.ashx";
            String nShopResult = HttpClient.GetSyncByParams(nShopUrl, requestParams);
            // An empty or null response leaves the fetched list empty, so a replace clears the list
            // and an append adds nothing; the task still returns true.
            if (StringUtils.isNotEmpty(nShopResult)) {
                // Parses the body as a JSON array of Shop objects.
                Shop[] shops = JsonUtil.JsonToObject(nShopResult, Shop[].class);
                Shop shop;
                for (int i = 0, len = shops.length; i < len; i++) {
                    shop = shops[i];
                    tempList.add(shop);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // init and pullDown send 101 (replace) and pullUp sends 102 (append); any other value
            // sends nothing.
            if (taskType.equals("pullDown") || taskType.equals("init")) {
                handler.obtainMessage(101, tempList).sendToTarget();
            } else if (taskType.equals("pullUp")) {
                handler.obtainMessage(102, tempList).sendToTarget();
            }
        }
    }

    /**
     * 101：替换列表数据，102：追加列表数据
     */
    private class NShopHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replace: clears the list before adding the new page, then notifies the adapter and
            // closes the loading dialog.
            if (msg.what == 101) {
                shopList.clear();
                shopList.addAll((List<Shop>) msg.obj);
                nearShopAdapter.notifyDataSetChanged();
                // Ends the pull animation of the PullToRefreshListView.
                lvShopList.onRefreshComplete();
                progressDialog.dismiss();
            }
            // Append: adds the page after the existing rows and leaves the dialog untouched.
            if (msg.what == 102) {
                shopList.addAll((List<Shop>) msg.obj);
                nearShopAdapter.notifyDataSetChanged();
                lvShopList.onRefreshComplete();
            }

            super.handleMessage(msg);
        }
    }
}
