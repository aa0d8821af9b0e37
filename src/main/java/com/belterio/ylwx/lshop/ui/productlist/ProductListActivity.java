/*
 * Shows a pageable, filterable product list. Each user action sets shared query state (page index,
 * sort order, province, search text) and starts a ProductListAsyncTask, which downloads one page
 * and posts the products to MyHandler on the main thread. setParams turns the current state into
 * request body parameters at the moment each task is built. When a task ends, updateType decides
 * whether the handler replaces the list (message 101) or appends to it (message 102). onCreate
 * must run initData before setListener, because the listeners use the list view and query object
 * that initData creates.
 */
package com.belterio.ylwx.lshop.ui.productlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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

public class ProductListActivity extends FragmentActivity {

    @ViewInject(R.id.product_list_frg_list)
    private PullToRefreshListView product_list_frg_list;

    private ListView listView;

    @ViewInject(R.id.btn_ordertype1_product_list_activity)
    private Button btn_ordertype1;

    @ViewInject(R.id.btn_ordertype2_product_list_activity)
    private Button btn_ordertype2;

    @ViewInject(R.id.btn_province_product_list_activity)
    private Button btn_province;

    private View mPopView;

    private PopupWindow mPopupWindow;

    private GridView gridView;

    private Context context;

    /**
     * Backing list shared with productListAdapter; the handler changes it in place and then
     * notifies the adapter, so this instance must not be replaced.
     */
    private List<Product> product_list;

    private ProductListAdapter productListAdapter;

    private RequestParams params;

    private Handler myHandler;

    private String url;

    /**
     * Page index the next pull-up requests: it is sent and then incremented, and every replacing
     * load resets it to 2.
     */
    private int currentPage = 1;

    /**
     * Page size that setParams sends with every request.
     */
    private String pageCount = "10";

    /**
     * One of "init", "pullDown" or "pullUp"; onPostExecute reads it to choose between replacing
     * and appending.
     */
    private String updateType;

    /**
     * Created only while this field is null, and dismissing leaves it set, so the dialog appears
     * at most once.
     */
    private ProgressDialog progressDialog = null;

    private ProductParam productParam;

    /**
     * Sort order sent to the server; the two sort buttons set it to "1" or "2".
     */
    private String ordertype = "1";

    /**
     * Province filter, overwritten in initData by the resource default or the app-wide province.
     */
    private String province = "全部省份";

    /**
     * Category taken from the launching intent; setParams sends it only when it is non-null.
     */
    private String typename;

    @ViewInject(R.id.img_close_product_list_activity)
    private ImageView img_close;

    @ViewInject(R.id.img_search_product_list_activity)
    private ImageView img_search;

    @ViewInject(R.id.edt_search_product_list_activity)
    private EditText edt_search;

    private GlobleApp gloableApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getStringExtra("typename") != null)
        {
            typename = getIntent().getStringExtra("typename");
        }
        setContentView(R.layout.product_list_activity);
        context = this;

        // Binds the @ViewInject fields; the search text set just below needs edt_search to be
        // injected first.
        ViewUtils.inject(this);
        if (getIntent().getStringExtra("proname") != null && getIntent().getStringExtra("proname").length() > 0)
        {
            edt_search.setText(getIntent().getStringExtra("proname"));
        }

        // initData must run before setListener and initPop, which use listView, productParam and
        // the handler that it creates.
        initData();
        setListener();
        initPop();

    }

    private void initData()
    {
        url = context.getString(R.string.service_url) + "/Products/ProductIndex.ashx";
        province = context.getString(R.string.defprovince);
        gloableApp = (GlobleApp) getApplication();

        // An app-wide province overrides the resource default and is shown on the button;
        // otherwise the button keeps its layout text while the default is still sent.
        if (gloableApp.getProvince() != null)
        {
            province = gloableApp.getProvince();
            btn_province.setText(province);
        }

        updateType = "init";
        params = new RequestParams();
        productParam = new ProductParam();
        // Created on the main thread, so its messages are handled there, where changing the list
        // and the adapter is allowed.
        myHandler = new MyHandler();
        product_list = new ArrayList<Product>();
        listView = product_list_frg_list.getRefreshableView();
        productListAdapter = new ProductListAdapter(context, product_list);
        listView.setAdapter(productListAdapter);


        btn_ordertype1.setTextColor(getResources().getColor(R.color.mainGreen));

        // The first request asks for page 1 with updateType "init", so its result replaces the
        // empty list and sets currentPage to 2.
        productParam.setPageindex(currentPage + "");

        new ProductListAsyncTask().execute(setParams(productParam));

    }

    private void initPop() {

        mPopView = LayoutInflater.from(context).inflate(R.layout.product_list_province_pop, null);
        // Full-size and focusable, so the popup takes input until an item is picked or it is
        // dismissed.
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        gridView = (GridView) mPopView.findViewById(R.id.grid_product_list_province_pop);
        gridView.setAdapter(new ProductListPopAdapter(context));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 选择条目监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The province is read from the cell's text, so the label shown in the grid is
                // exactly the value sent to the server.
                TextView textView = (TextView) view.findViewById(R.id.txt_product_list_province_pop_item);
                btn_province.setText(textView.getText());
                province = textView.getText().toString();
                mPopupWindow.dismiss();

                // A new province starts over from page 1 and replaces the list.
                updateType = "pullDown";
                productParam.setPageindex("1");

                new ProductListAsyncTask().execute(setParams(productParam));
            }
        });




    }

    private void setListener() {

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is reset before the check, even when blank input sends no request.
                updateType = "pullDown";
                productParam.setPageindex("1");
                // Only non-blank input starts a search; setParams then sends the untrimmed text.
                if (edt_search.getText().toString().trim().length() > 0)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                    edt_search.clearFocus();
                    new ProductListAsyncTask().execute(setParams(productParam));
                }
                else
                {
                    edt_search.requestFocus();
                    Toast.makeText(context, "请输入要查询的内容!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_ordertype1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching sort order recolours the buttons and reloads from page 1.
                btn_ordertype1.setTextColor(getResources().getColor(R.color.mainGreen));
                btn_ordertype2.setTextColor(getResources().getColor(R.color.black));
                updateType = "pullDown";
                productParam.setPageindex("1");
                ordertype = "1";
                new ProductListAsyncTask().execute(setParams(productParam));
            }
        });

        btn_ordertype2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_ordertype1.setTextColor(getResources().getColor(R.color.black));
                btn_ordertype2.setTextColor(getResources().getColor(R.color.mainGreen));
                updateType = "pullDown";
                productParam.setPageindex("1");
                ordertype = "2";
                new ProductListAsyncTask().execute(setParams(productParam));
            }
        });

        btn_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.white));
                // Drops the popup below the button with a 2-pixel vertical offset.
                mPopupWindow.showAsDropDown(btn_province, 0, 2);
                // 使其聚集
                mPopupWindow.setFocusable(true);
                // 设置允许在外点击消失
                mPopupWindow.setOutsideTouchable(true);
                // 刷新状态
                mPopupWindow.update();
            }
        });

        product_list_frg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down reloads page 1 and replaces the list through message 101.
                updateType = "pullDown";
                productParam.setPageindex("1");
                productParam.setPagecount(pageCount);
                new ProductListAsyncTask().execute(setParams(productParam));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                updateType = "pullUp";
                // Post-increment: with currentPage at 2 after a reload, this requests page 2 and
                // leaves 3 for the next pull-up. The page advances at request time, so an empty or
                // failed page is not requested again.
                productParam.setPageindex((currentPage++) + "");
                productParam.setPagecount("2");
                new ProductListAsyncTask().execute(setParams(productParam));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent productDetail = new Intent();
                productDetail.setClass(context, ProductDetailActivity.class);

                // Row 0 of the pull-to-refresh list is its header, so product rows start at
                // position 1 and position - 1 indexes product_list; with an empty list the detail
                // screen opens with no extra.
                if (product_list.size() >= 1)
                {
                    productDetail.putExtra("product", (Serializable) product_list.get(position - 1));
                }

                startActivity(productDetail);

            }
        });

    }

    /**
     * Applies a finished task's rows on the main thread: 101 replaces the list and restarts paging
     * at 2, and 102 appends to it.
     */
    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101)
            {
                product_list.clear();
                currentPage = 2;
                product_list.addAll((List<Product>) msg.obj);
                productListAdapter.notifyDataSetChanged();

                product_list_frg_list.onRefreshComplete();
                // Only the replacing path dismisses the progress dialog, and every "init" or
                // "pullDown" load ends here, including the first one.
                progressDialog.dismiss();
            }
            if (msg.what == 102)
            {
                product_list.addAll((List<Product>) msg.obj);
                productListAdapter.notifyDataSetChanged();
                // The append path stops the pull-up animation but leaves the dialog as it is.
                product_list_frg_list.onRefreshComplete();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Builds a new parameter set on each call. Only pageindex comes from the argument; pagecount,
     * province, typename, search text, ordertype and location are read from fields when it runs.
     * For example, after a tap on the second sort button with no search text, the body holds
     * pageindex=1, pagecount=10, the current province, ordertype=2, lng and lat.
     */
    private RequestParams setParams(ProductParam prodctParam)
    {
        RequestParams params = new RequestParams();
        if (prodctParam.getPageindex() != null)
        {
            params.addBodyParameter("pageindex", prodctParam.getPageindex());
        }
        params.addBodyParameter("pagecount", pageCount);
        params.addBodyParameter("province", province);
        if (typename != null)
        {
            params.addBodyParameter("typename", typename);
        }
        if (edt_search.getText().toString().trim().length() > 0)
        {
            params.addBodyParameter("proname", edt_search.getText().toString());
        }

        params.addBodyParameter("ordertype", ordertype);

        // Coordinates are turned into strings by concatenation, whatever their numeric type.
        params.addBodyParameter("lng", gloableApp.getLng() + "");
        params.addBodyParameter("lat", gloableApp.getLat() + "");


        return params;
    }

    /**
     * Loads one page off the main thread and passes its rows to myHandler instead of touching the
     * list directly.
     */
    public class ProductListAsyncTask extends AsyncTask<RequestParams, Integer, Boolean>
    {

        /**
         * Each task has its own list, so rows from overlapping tasks are never mixed before they
         * reach the handler.
         */
        private final List<Product> loaded = new ArrayList<Product>();

        public ProductListAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the download.
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(context, "", "正在加载...");
        }

        @Override
        protected Boolean doInBackground(RequestParams... params)
        {
            // Each task fills its own list, which the handler receives with the message.
            // A null result leaves the list empty. The task still returns true, so a refresh
            // clears the list and a pull-up adds nothing.
            String result = HttpClient.GetSyncByParams(url,params[0]);
            if (result != null){
                // The response is parsed as a JSON array of products and copied into this task's
                // list in server order.
                Product[] products = JsonUtil.JsonToObject(result,Product[].class);

                for (Product product:products)
                {
                    loaded.add(product);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // updateType is read when the task ends, not when it starts, so a result is applied in
            // whatever mode the latest action set.
            if (updateType.equals("pullDown") || updateType.equals("init"))
            {
                // Message 101 replaces the list with this task's rows, and message 102 appends
                // them to it.
                myHandler.sendMessage(myHandler.obtainMessage(101, loaded));
            }
            else if (updateType.equals("pullUp"))
            {
                myHandler.sendMessage(myHandler.obtainMessage(102, loaded));
            }
        }
    }

}
