/*
 * Shows one of three subsidy-and-spending record lists, chosen by the "backType" intent extra
 * ("0", "1" or "2"), with a balance taken from the matching amount extra. The records arrive in
 * pages from the server. updateType and currentPage carry state from the pull listeners through
 * httpUtils to upDate. A first load or a pull-down requests page 1 and replaces the list, and a
 * pull-up requests the next page and appends it. Each response is first collected in mTempList and
 * then merged into the list the adapter shows.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.MyBackAndPayAdapter;
import com.belterio.ylwx.lshop.entity.BackAndBuyDetails;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@ContentView(R.layout.activity_backandpay)
public class BackAndPayRecordsActivity extends Activity {

    private Context mContext;

    /**
     * Holds "init", "pullDown" or "pullUp", and upDate uses it to choose between replacing and
     * appending.
     */
    private String updateType; //标示上下拉

    /**
     * Starts at 1; a pull-up raises it before its request is sent, and onFailure lowers it again.
     */
    private int currentPage;//当前页码

    private int pageCount;//每页条数

    /**
     * Stays null without login info; the request methods then send an empty userid.
     */
    private String userId;

    private ProgressDialog progressDialog;

    @ViewInject(R.id.txt_name1)
    private TextView mTxtName1;

    @ViewInject(R.id.txt_name2)
    private TextView mTxtName2;

    @ViewInject(R.id.cartitle)
    private TextView mTxtTitle;

    @ViewInject(R.id.txt_activity_backandpay_yue)
    private TextView mTxtBalance;

    @ViewInject(R.id.img_activity_backandpay_goback)
    private ImageView mBack;

    @ViewInject(R.id.lv_activity_backandpay_list)
    private PullToRefreshListView mPullToRefreshListView;

    private ListView listView;

    private List<BackAndBuyDetails> mBackAndPayList;

    /**
     * Cleared at the start of each request and filled from that single response before upDate
     * copies it into mBackAndPayList.
     */
    private List<BackAndBuyDetails> mTempList;

    private MyBackAndPayAdapter myBackAndPayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        mContext = this;

        // initData must come first because it creates the list view adapter and may already start
        // the first request.
        initData();

        setListener();
    }

    private void initData() {

        mBackAndPayList = new ArrayList<BackAndBuyDetails>();
        mTempList = new ArrayList<BackAndBuyDetails>();

        updateType = "init";

        currentPage = 1;
        pageCount = 20;

        //获取用户信息
        GlobleApp globleApp = (GlobleApp) getApplication();
        if (globleApp != null && globleApp.getLoginInfo() != null) {
            //用户id
            userId = StringUtil.isNotBlank(globleApp.getLoginInfo().get_flduserid()) ? globleApp.getLoginInfo().get_flduserid() : "";
        }

        // The adapter is bound to this list instance, and upDate changes its contents in place.
        myBackAndPayAdapter = new MyBackAndPayAdapter(mContext, mBackAndPayList);
        listView = mPullToRefreshListView.getRefreshableView();
        listView.setAdapter(myBackAndPayAdapter);

        progressDialog = new ProgressDialog(mContext);
        // Not cancelable, so the user cannot close it by hand; the success and failure paths both
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在加载...");

        // If backType is missing or not one of the three codes, the titles keep their layout text
        // and no request is sent, either here or from the pull listeners.
        if (getIntent() != null && StringUtil.isNotBlank(getIntent().getStringExtra("backType"))) {
            if ("0".equals(getIntent().getStringExtra("backType"))) {
                //PV补贴及消费
                mTxtTitle.setText("光伏补贴及消费");
                mTxtName1.setText("我的光伏：");
                mTxtName2.setText("光伏补贴及消费详情");

                if (getIntent() != null && StringUtil.isNotBlank(getIntent().getStringExtra("pvmoney"))) {
                    // If the amount extra is blank or absent, the balance shows ￥0.
                    mTxtBalance.setText("￥" + getIntent().getSerializableExtra("pvmoney"));
                }else{
                    mTxtBalance.setText("￥" + "0");
                }

                getPVBackAndPayRecords();
            } else if ("1".equals(getIntent().getStringExtra("backType"))) {
                //净水站补贴及消费
                mTxtTitle.setText("净水站补贴及消费");
                mTxtName1.setText("我的净水站：");
                mTxtName2.setText("净水站补贴及消费详情");

                if (getIntent() != null && StringUtil.isNotBlank(getIntent().getStringExtra("watermoney"))) {
                    mTxtBalance.setText("￥" + getIntent().getSerializableExtra("watermoney"));
                }else{
                    mTxtBalance.setText("￥" + "0");
                }

                getWaterBackAndPayRecords();
            } else if ("2".equals(getIntent().getStringExtra("backType"))) {
                //电动车补贴及消费
                mTxtTitle.setText("电动车补贴及消费");
                mTxtName1.setText("我的电动车：");
                mTxtName2.setText("电动车补贴及消费详情");

                if (getIntent() != null && StringUtil.isNotBlank(getIntent().getStringExtra("electricmoney"))) {
                    mTxtBalance.setText("￥" + getIntent().getSerializableExtra("electricmoney"));
                }else{
                    mTxtBalance.setText("￥" + "0");
                }

                getElectricVehicleBackAndPayRecords();
            }
        }
    }

    private void setListener() {

        //返回事件
        mBack.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         finish();
                                     }
                                 }
        );

        //上下拉刷新
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullDown";
                // Going back to page 1 together with "pullDown" makes upDate replace the whole
                // list instead of appending.
                currentPage = 1;
                if ("0".equals(getIntent().getStringExtra("backType"))) {
                    //获取PV补贴及消费记录
                    getPVBackAndPayRecords();
                } else if ("1".equals(getIntent().getStringExtra("backType"))) {
                    //获取净水站补贴及消费记录
                    getWaterBackAndPayRecords();
                } else if ("2".equals(getIntent().getStringExtra("backType"))) {
                    //获取电动车补贴及消费记录
                    getElectricVehicleBackAndPayRecords();
                }
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // For example, two pull-ups after the first load request page 3.
                currentPage += 1;
                if ("0".equals(getIntent().getStringExtra("backType"))) {
                    //获取PV补贴及消费记录
                    getPVBackAndPayRecords();
                } else if ("1".equals(getIntent().getStringExtra("backType"))) {
                    //获取净水站补贴及消费记录
                    getWaterBackAndPayRecords();
                } else if ("2".equals(getIntent().getStringExtra("backType"))) {
                    //获取电动车补贴及消费记录
                    getElectricVehicleBackAndPayRecords();
                }
            }
        });
    }

    //获取PV补贴及消费记录
    private void getPVBackAndPayRecords() {
        RequestParams params = new RequestParams();
        // The three loaders differ only in the endpoint path; httpUtils adds the paging
        // parameters.
        params.addBodyParameter("userid", StringUtil.isNotBlank(userId) ? userId : "");
        String url = "/Personal/PVRecord.ashx";
        httpUtils(params, url);
    }

    //获取净水站补贴及消费记录
    private void getWaterBackAndPayRecords() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", StringUtil.isNotBlank(userId) ? userId : "");
        String url = "/Personal/WaterRecord.ashx";
        httpUtils(params, url);
    }

    //获取电动车补贴及消费记录
    private void getElectricVehicleBackAndPayRecords() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", StringUtil.isNotBlank(userId) ? userId : "");
        String url = "/Personal/electricRecord.ashx";
        httpUtils(params, url);
    }

    //网络请求
    private void httpUtils(RequestParams params, String url) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        // Cleared before sending so that upDate merges only this response's rows.
        mTempList.clear();

        // currentPage + "" is never blank, so the number is always sent, e.g. pageindex "1" and
        // pagesize "20" on the first load.
        params.addBodyParameter("pageindex", StringUtil.isNotBlank(currentPage + "") ? currentPage + "" : "");
        params.addBodyParameter("pagesize", StringUtil.isNotBlank(pageCount + "") ? pageCount + "" : "");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.service_url) + url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // upDate also ends the refresh animation and dismisses the dialog.
                        upDate(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        //请求失败时关闭加载框并结束刷新状态
                        if ("pullUp".equals(updateType)) {
                            // Undoes the increment from the pull-up, so a failed page 3 leaves
                            // currentPage at 2 and the next pull-up asks for page 3 again.
                            currentPage -= 1;
                        }
                        mPullToRefreshListView.onRefreshComplete();
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
                    }
                });
    }

    //更新数据
    private void upDate(String result) {

        // An empty result leaves mTempList empty. An init or pull-down then clears the shown list,
        // and a pull-up leaves it as it was while currentPage keeps its increment.
        if (StringUtils.isNotEmpty(result)) {
            BackAndBuyDetails[] mBackAndBuyDetails = JsonUtil.JsonToObject(result, BackAndBuyDetails[].class);
            for (BackAndBuyDetails mBackAndBuyDetail : mBackAndBuyDetails) {
                mTempList.add(mBackAndBuyDetail);
            }
        }

        // For init and pullDown the old rows are discarded, and for pullUp the new page goes after
        // the rows already shown.
        if (updateType.equals("pullDown") || updateType.equals("init")) {
            //每次刷新之前先清空List
            mBackAndPayList.clear();
            mBackAndPayList.addAll(mTempList);
        } else if (updateType.equals("pullUp")) {
            mBackAndPayList.addAll(mTempList);
        }

        myBackAndPayAdapter.notifyDataSetChanged();
        mPullToRefreshListView.onRefreshComplete();
        progressDialog.dismiss();

    }

}
