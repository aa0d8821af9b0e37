/*
 * Shows a pull-to-refresh list of product types fetched from the shop service and opens the
 * product list for a tapped type. The first onCreateView inflates and caches the root view, builds
 * the adapter over list, and starts a ProductAsyncTask, and each pull starts another. The task
 * fills list_temp off the UI thread, then onPostExecute posts message 101 to MyHandler. MyHandler
 * copies list_temp into list, refreshes the adapter, ends the pull animation and hides the
 * progress dialog. list is the adapter's backing list, so it is changed in place and never
 * replaced.
 */
package com.belterio.ylwx.lshop.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.ProductTypeAdapter;
import com.belterio.ylwx.lshop.entity.ProductType;
import com.belterio.ylwx.lshop.ui.productlist.ProductListActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeFragment extends Fragment {

    private ListView  listView;
    private View view;
    private Context context;

    /**
     * Filled by the background task, then copied into list on the UI thread once loading ends.
     */
    private List<ProductType> list_temp;   // 临时数据
    /**
     * The same instance the adapter holds, so it is only cleared and refilled, never reassigned.
     */
    private List<ProductType> list; // 数据来源
    private String url;
    private Handler handler;
    private ProductTypeAdapter productTypeAdapter;
    /**
     * Created on the first load only and never reset to null, so later refreshes skip showing it
     * and the handler just checks isShowing.
     */
    private ProgressDialog progressDialog = null;

    @ViewInject(R.id.product_type_frg_list)
    private PullToRefreshListView product_type_frg_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view recreation, so inflation, injection, data setup and
        // the first load run only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.product_type_fragment, null);
            ViewUtils.inject(this, view); // 注入view和事件
            context = view.getContext();
            initData();
            setListener();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initData() {
        // Requested with no parameters, and the response is read as a JSON array of ProductType.
        url = context.getString(R.string.service_url) + "/Products/ProductType.ashx";
        handler = new MyHandler();

        list = new ArrayList<ProductType>();
        list_temp = new ArrayList<ProductType>();

        listView = product_type_frg_list.getRefreshableView(); // 获取原生的listview
        productTypeAdapter = new ProductTypeAdapter(context, list);
        listView.setAdapter(productTypeAdapter);

        new ProductAsyncTask().execute();   // 开始加载数据
    }

    /**
     * 设置监听器
     */
    private void  setListener() {
        product_type_frg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new ProductAsyncTask().execute();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ProductType product = (ProductType)listView.getItemAtPosition(position);
                // 进入商品类型商品列表
                Intent openProductList = new Intent();
                openProductList.setClass(context, ProductListActivity.class);
                // ListView positions run one ahead of list indexes here, so tapping position 1
                // reads list.get(0). The type name is added only when it is non-null.
                if (list.size() >= 1 && list.get(position - 1).get_fldname() != null)
                    openProductList.putExtra("typename", list.get(position - 1).get_fldname());
                context.startActivity(openProductList);
            }
        });
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 101 is the code onPostExecute posts when a load finishes, whether or not any data
            // arrived.
            if (msg.what == 101) {
                list.clear();
                list.addAll(list_temp);

                productTypeAdapter.notifyDataSetChanged();
                // 加载完后隐藏下拉刷新的view
                product_type_frg_list.onRefreshComplete();
                // 关闭加载框
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }

    public class ProductAsyncTask extends AsyncTask<RequestParams,Integer,Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is null only before the first load.
            if (progressDialog == null)  progressDialog = ProgressDialog.show(context, "","正在处理...");
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {

            list_temp.clear();
            // 得到服务器上所有商品类型
            String json = HttpClient.GetSyncByParams(url, null);
            // On a null response list_temp stays empty, so the handler empties the shown list as
            // well.
            if (json != null) {
                ProductType[] types = JsonUtil.JsonToObject(json, ProductType[].class);
                for (ProductType type : types) {
                    list_temp.add(type);
                }
            }
            // Always true, and onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            handler.sendEmptyMessage(101);
        }
    }

}
