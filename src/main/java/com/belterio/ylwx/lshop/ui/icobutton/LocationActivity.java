/*
 * Lists products from the server with paging, pull-to-refresh, a sort toggle and a province
 * filter, and opens a product's detail screen when a row is tapped. Every load builds its request
 * body with setParams from shared fields (page index in productParam, ordertype, province,
 * typename, location) and runs a ProductListAsyncTask. The task's onPostExecute posts the parsed
 * list to MyHandler with code 101, which replaces the rows, or 102, which appends them, chosen
 * from updateType. Sort buttons, province picks and pull down all set updateType to pullDown and
 * the page to 1 first, so their results replace the list.
 */
package com.belterio.ylwx.lshop.ui.icobutton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.productlist.ProductListAdapter;
import com.belterio.ylwx.lshop.adapter.productlist.ProductListPopAdapter;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.ProductParam;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表
 */
public class LocationActivity extends Activity {


    @ViewInject(R.id.img_location_back)
    ImageView imgGoBack;
    @ViewInject(R.id.btn_location_defaultorder)
    Button btnDefaultOrder;
    @ViewInject(R.id.btn_location_salesorder)
    Button btnSalesOrder;
    @ViewInject(R.id.btn_location_province)
    Button btnProvince;
    @ViewInject(R.id.lv_location_productlist)
    PullToRefreshListView lvProductList;
    // 判断是否是下拉还是上拉还是刚进入这个页面
    private String updateType;
    // 定义将要展示的页面
    private int currentPage = 1;
    // 定义页面条目数
    private String pageCount = "10";
    // 地址
    private String url;
    // 参数
    private RequestParams params;
    // ProductParam实体
    private ProductParam productParam;
    // 定义和Handler关联
    private Handler myHandler;
    /**
     * Sent as ordertype: "1" for the default order, "2" for the sales order.
     */
    private String ordertype = "1";
    /**
     * Province filter sent with each request; replaced in initData and by a choice in the popup.
     */
    private String province = "全部省份";

    /**
     * Application object; it supplies a saved province and the lng/lat sent when a specific
     * province is shown.
     */
    private GlobleApp gloableApp;
    // 用来存储Product
    private List<Product> product_list;
    // Product适配器
    private ProductListAdapter productListAdapter;
    // ListView
    private ListView listView;

    /**
     * Optional filter from the launching intent; sent only when present.
     */
    private String typename;



    // 地区筛选的弹出框
    private View mPopView;
    private PopupWindow mPopupWindow;
    private GridView gridView;

    private Context context;

    // 进度条
    private  ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; a missing extra leaves typename null, and setParams then
        // omits it.
        if ( getIntent().getStringExtra("typename")!=null){
            typename = getIntent().getStringExtra("typename");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
          // Must follow setContentView so the injected views exist for initData and setListener.
          ViewUtils.inject(this);

        // initData must run before setListener because it assigns listView, which setListener uses
        // for item clicks.
        context = this;

        // 数据初始化
        initData();

        // 一些监听事件
        setListener();

        // 初始化弹窗
        initPop();
    }

    private void initData() {
        url = context.getString(R.string.service_url) + "/Products/ProductIndex.ashx";
        // Default province from resources, overridden below by a province stored in the
        // application object, which is then also shown on the button.
        province = context.getString(R.string.defprovince);


        this.gloableApp = (GlobleApp) getApplication();
        if (this.gloableApp.getProvince() != null)
        {
            province = gloableApp.getProvince();
            btnProvince.setText(province);
        }

        // The first load uses "init", so its result takes the replace path (101).
        updateType = "init";

        params = new RequestParams();
        productParam = new ProductParam();
        myHandler = new MyHandler();

        product_list = new ArrayList<Product>();

        // Item clicks are attached to this inner ListView, not to the pull-to-refresh wrapper.
        listView = lvProductList.getRefreshableView();
        productListAdapter = new ProductListAdapter(context, product_list);
        listView.setAdapter(productListAdapter);

        btnDefaultOrder.setTextColor(getResources().getColor(R.color.mainGreen));

        productParam.setPageindex(currentPage + "");
        // First request: page 1 with the default order and province.
        new ProductListAsyncTask().execute(setParams(productParam));
    }


    private void initPop() {
        // 获取弹出pop的View
        mPopView = LayoutInflater.from(context).inflate(
                R.layout.product_list_province_pop, null);
        // 创建popupWindow并且指定宽和高
        mPopupWindow = new PopupWindow(mPopView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        gridView = (GridView) mPopView
                .findViewById(R.id.grid_product_list_province_pop);
        gridView.setAdapter(new ProductListPopAdapter(context));
        // 设置弹出框消失的监听事件
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        // Picking a province sets both the button label and province from the item's text, closes
        // the popup and reloads from page 1, replacing the rows.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TextView textView = (TextView) view
                        .findViewById(R.id.txt_product_list_province_pop_item);
                btnProvince.setText(textView.getText());
                province = textView.getText().toString();
                mPopupWindow.dismiss();
                updateType = "pullDown";
                productParam.setPageindex("1");
                new ProductListAsyncTask().execute(setParams(productParam));
            }


        });

    }


    private void setListener() {
        imgGoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnDefaultOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnDefaultOrder.setTextColor(getResources().getColor(
                        R.color.mainGreen));
                btnSalesOrder
                        .setTextColor(getResources().getColor(R.color.black));
                // A sort change restarts at page 1 and replaces the rows; ordertype is set before
                // setParams reads it.
                updateType = "pullDown";
                productParam.setPageindex("1");

                ordertype = "1";
                new ProductListAsyncTask().execute(setParams(productParam));
            }
        });

        btnSalesOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnDefaultOrder.setTextColor(getResources().getColor(
                        R.color.black));
                btnSalesOrder.setTextColor(getResources().getColor(
                        R.color.mainGreen));
                updateType = "pullDown";
                productParam.setPageindex("1");
                ordertype = "2";
                new ProductListAsyncTask().execute(setParams(productParam));
            }
        });

        // 地区筛选点击事件
        btnProvince.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(
                        android.R.color.white));
                // Shown 2 pixels below btnProvince.
                mPopupWindow.showAsDropDown(btnProvince, 0, 2);

                // These settings change a popup that is already showing, so update() is called to
                // apply them.
                mPopupWindow.setFocusable(true);
                // popupWindow外部的响应
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.update();
            }
        });
        // 下拉上拉列表刷新事件
        lvProductList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                updateType = "pullDown";
                productParam.setPageindex("1");

                productParam.setPagecount(pageCount);
                new ProductListAsyncTask().execute(setParams(productParam));
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // Post-increment sends the current value and then raises currentPage. Example:
                // after a 101 result currentPage is 2, so successive pulls send 2, 3, 4.
                productParam.setPageindex(currentPage++ + "");
                productParam.setPagecount("2");

                new ProductListAsyncTask().execute(setParams(productParam));
            }
        });
        // ListView的每个item事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // With an empty list the detail screen starts without a product extra.
                Intent productDetail = new Intent();
                productDetail.setClass(context, ProductDetailActivity.class);

                // position - 1 skips the pull-to-refresh header row.
                if (product_list.size() >= 1)
                    productDetail.putExtra("product",
                            (Serializable) product_list.get(position - 1));

                startActivity(productDetail);

            }
        });

    }

    private RequestParams setParams(ProductParam prodctParam) {
        // A fresh RequestParams on each call, so nothing from an earlier request carries over;
        // only the page index is taken from prodctParam.
        RequestParams params = new RequestParams();
        if (prodctParam.getPageindex() != null)
            params.addBodyParameter("pageindex", prodctParam.getPageindex());

        // The page size sent is always pageCount (10).
        params.addBodyParameter("pagecount", pageCount);
        params.addBodyParameter("province", province);

        if (typename != null) {
            params.addBodyParameter("typename", typename);
        }

        params.addBodyParameter("ordertype", ordertype);

        // 选了具体省份时附带经纬度
        if (!btnProvince.getText().toString().equals("全部省份"))
        {
            // The test reads the button's label, not the province field.
            params.addBodyParameter("lng", gloableApp.getLng() + "");
            params.addBodyParameter("lat", gloableApp.getLat() + "");
        }


        return params;
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 101 replaces the rows and sets currentPage to 2, so the next pull up asks for page
            // 2.
            if (msg.what == 101) {
                product_list.clear();
                currentPage = 2;
                // Unchecked cast: obj is the finishing task's loaded list.
                product_list.addAll((List<Product>) msg.obj);
                productListAdapter.notifyDataSetChanged();
                lvProductList.onRefreshComplete();
                //产品信息返回后结束进度条
                progressDialog.dismiss();
            }

            // 102 appends below the current rows and leaves currentPage and the progress dialog
            // untouched.
            if (msg.what == 102) {
                product_list.addAll((List<Product>) msg.obj);
                productListAdapter.notifyDataSetChanged();
                lvProductList.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }

    public class ProductListAsyncTask extends
            AsyncTask<RequestParams, Integer, Boolean> {

        private final List<Product> loaded = new ArrayList<Product>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only once and 101 only dismisses it, so later tasks skip this
            // and it appears for the first load alone.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "",  "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            loaded.clear();
            String result = HttpClient.GetSyncByParams(url, params[0]);
            // A null response leaves loaded empty, so a replace (101) then shows an empty list.
            if (result != null) {
                Product[] li = JsonUtil
                        .JsonToObject(result, Product[].class);
                for (Product product : li)
                    loaded.add(product);
            }
            // Always true; the value is not used.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // updateType is read at completion, so an action taken while this task runs decides
            // whether its result replaces or appends.
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                myHandler.obtainMessage(101, loaded).sendToTarget();
            } else if (updateType.equals("pullUp")) {
                myHandler.obtainMessage(102, loaded).sendToTarget();
            }
        }
    }
}
