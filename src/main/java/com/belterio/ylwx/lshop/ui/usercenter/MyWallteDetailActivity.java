/*
 * Shows a user's wallet: the balance, an optional signing amount, and a paged, pull-to-refresh
 * list of transaction records filtered by type. On creation it reads the balance from the "person"
 * intent extra and sets up the tab highlight and adapter. Each resume reloads the profile through
 * GetRechargeAsyncTask and the first page of records through MyBalanceAsyncTask. Both tasks make
 * their HTTP calls in the background and report back through Handler messages, which update views
 * on the main thread. The shared fields orderType, currentPage and updateType are set before a
 * record task starts and read while it runs and when it finishes, and they decide whether a page
 * replaces the list or is added to it.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.MyRechargeAdapter;
import com.belterio.ylwx.lshop.entity.MyRecharge;
import com.belterio.ylwx.lshop.entity.PersonInfo;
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

public class MyWallteDetailActivity extends Activity {

    @ViewInject(R.id.lv_mywalltedetail_list)
    PullToRefreshListView lv_walltedetail;

    @ViewInject(R.id.btn_mywalltedetail_rrecharge)
    LinearLayout btnRechargeIn; //充值
    @ViewInject(R.id.btn_mywalltedetail_recharget)
    LinearLayout btnRechargeT; //转让
    @ViewInject(R.id.btn_mywalltedetail_fetch)
    LinearLayout btnFetch; //提现
    @ViewInject(R.id.img_watlle_goback)
    ImageView btnGoBack;
    @ViewInject(R.id.txt_mywalltedetail_rrecharge)
    TextView txtRechargeIn;
    @ViewInject(R.id.txt_mywalltedetail_recharget)
    TextView txtRechargeT;
    @ViewInject(R.id.txt_mywalltedetail_fetch)
    TextView txtFetch;
    @ViewInject(R.id.img_mywalltedetail_rrecharge)
    ImageView imgRechargeIn;
    @ViewInject(R.id.img_mywalltedetail_recharget)
    ImageView imgRechargeT;
    @ViewInject(R.id.img_mywalltedetail_fetch)
    ImageView imgFetch;
    @ViewInject(R.id.txt_mywalltedetail_recharge)
    TextView txtRecharge;

    @ViewInject(R.id.txt_mywalltedetail_signrecharge)
    TextView txtSignRecharge;
    @ViewInject(R.id.txt_mywalltedetail_signrechargelb)
    TextView txt_mywalltedetail_signrechargelb;

    String userId;
    /**
     * Balance as text without the currency sign; initData parses it with Double.valueOf, so it
     * must be numeric when the "person" extra is present.
     */
    String recharge = "0.0";
    /**
     * May hold the literal text "null", which is checked before parsing.
     */
    String signMoney = "0.0";
    /**
     * "init" and "pullDown" make the next record result replace the list (message 101); "pullUp"
     * appends it (message 102); any other value sends no message.
     */
    String updateType = "init";
    /**
     * Sent as the ordertype query parameter and used by initTabItem to pick which tab is
     * highlighted.
     */
    private String orderType = "0"; //0=全部，1=充值，2=转让，3=提现
    /**
     * One-based page number sent as pageindex; reset to 1 on resume, on pull-down and by
     * initTabItem, and incremented on pull-up.
     */
    int currentPage = 1;
    String pageCount = "10";
    /**
     * The list handed to the adapter; it is changed in place only by MyHandler on the main thread,
     * followed by notifyDataSetChanged.
     */
    private List<MyRecharge> myRechargeList;
    /**
     * Holds only the newest page, passed from MyBalanceAsyncTask to MyHandler.
     */
    private List<MyRecharge> myRechargeTempList;
    private MyRechargeAdapter myRechargeAdapter;

    /**
     * Written on a background thread by GetRechargeAsyncTask and read in GetRechargeHandler; null
     * when the response was empty or "0".
     */
    private PersonInfo person = null;

    private MyHandler handler = null;

    /**
     * Created only while null, and dismissing it does not clear the field, so later record tasks
     * reuse this same dialog object.
     */
    private ProgressDialog progressDialog = null;

    private String TAG = "MyWallteDetailActivity";

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must come before initData, which touches the views; both handlers exist before
        // any task can post to them; setAdapter needs the adapter that initData builds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywalltedetail);
        ViewUtils.inject(this);
        mContext = this;
        handler = new MyHandler();
        getRechargeHandler = new GetRechargeHandler();
        initData();
        setLintener();
        setAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载人基本信息
        new GetRechargeAsyncTask().execute();
        // Reset before MyBalanceAsyncTask starts so its result replaces the list from page 1;
        // orderType is kept, so the last chosen tab's filter is reloaded.
        updateType = "init";
        currentPage = 1;

        new MyBalanceAsyncTask().execute();
    }

    /**
     * Back returns result code 2 with the balance as shown minus the sign, e.g. "￥120.5" gives
     * "120.5" under "charge"; the go-back image returns code 2 without this extra.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("charge", txtRecharge.getText().toString().replace("￥", ""));
                setResult(2, intent);
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Clears both lists and resets the page without notifying the adapter. "0" removes every
     * highlight; "1", "2" or "3" shows one tab's indicator image and enable color; any other value
     * clears the lists but leaves the styling unchanged.
     */
    private void initTabItem(String ordertype) {
        myRechargeList.clear();
        myRechargeTempList.clear();
        currentPage = 1;

        if (ordertype.equals("0")) {
            imgRechargeIn.setVisibility(View.GONE);
            imgRechargeT.setVisibility(View.GONE);
            imgFetch.setVisibility(View.GONE);
            txtRechargeIn.setTextColor(Color.BLACK);
            txtRechargeT.setTextColor(Color.BLACK);
            txtFetch.setTextColor(Color.BLACK);
        } else if (ordertype.equals("1")) {
            imgRechargeIn.setVisibility(View.VISIBLE);
            imgRechargeT.setVisibility(View.GONE);
            imgFetch.setVisibility(View.GONE);
            txtRechargeIn.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtRechargeT.setTextColor(Color.BLACK);
            txtFetch.setTextColor(Color.BLACK);

        } else if (ordertype.equals("2")) {
            imgRechargeIn.setVisibility(View.GONE);
            imgRechargeT.setVisibility(View.VISIBLE);
            imgFetch.setVisibility(View.GONE);
            txtRechargeIn.setTextColor(Color.BLACK);
            txtRechargeT.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
            txtFetch.setTextColor(Color.BLACK);

        } else if (ordertype.equals("3")) {
            imgRechargeIn.setVisibility(View.GONE);
            imgRechargeT.setVisibility(View.GONE);
            imgFetch.setVisibility(View.VISIBLE);
            txtRechargeIn.setTextColor(Color.BLACK);
            txtRechargeT.setTextColor(Color.BLACK);
            txtFetch.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));

        }
    }

    private void initData() {
        // Without the extra, userId stays null until GetRechargeAsyncTask takes it from the login
        // info; the lists and adapter are created in either case.
        if (getIntent().getSerializableExtra("person") != null) {
            userId = ((PersonInfo) getIntent().getSerializableExtra("person")).getUserId();
            recharge = ((PersonInfo) getIntent().getSerializableExtra("person")).getBalance();
            signMoney = ((PersonInfo) getIntent().getSerializableExtra("person")).getSignmoney();

            //判断是否显示提现
            double money = Double.valueOf(recharge);
            // The withdrawal button is shown only for a balance of 500 or more: "499.99" hides it
            // and "500" shows it.
            if (money < 500) {
                btnFetch.setVisibility(View.GONE);
            } else {
                btnFetch.setVisibility(View.VISIBLE);
            }

            txtRecharge.setText("￥" + recharge);

            //存在签约款则显示
            if (signMoney.equals("null") || Double.valueOf(signMoney) == 0.0) {
                txt_mywalltedetail_signrechargelb.setVisibility(View.GONE);
                txtSignRecharge.setVisibility(View.GONE);
            } else {
                txt_mywalltedetail_signrechargelb.setVisibility(View.VISIBLE);
                txtSignRecharge.setVisibility(View.VISIBLE);
                txtSignRecharge.setText("￥" + signMoney);
            }
        }
        myRechargeList = new ArrayList<MyRecharge>();
        myRechargeTempList = new ArrayList<MyRecharge>();
        myRechargeAdapter = new MyRechargeAdapter(mContext, myRechargeList);
        initTabItem(orderType);
    }

    private void setLintener() {
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });

        //充值
        btnRechargeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab sets the filter, restyles, then opens its screen with request code 2;
                // the record list itself is refilled by onResume on return.
                orderType = "1";
                initTabItem(orderType);
                Intent myIntent = new Intent();
                myIntent.putExtra("userid", userId);
                myIntent.putExtra("target", MyWallteDetailActivity.class.getSimpleName());
                myIntent.setClass(mContext, BalanceRechargeActivity.class);
                startActivityForResult(myIntent, 2);
            }
        });

        //转让
        btnRechargeT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = "2";
                initTabItem(orderType);
                Intent myIntent = new Intent();
                myIntent.putExtra("userid", userId);
                // The transfer screen receives the displayed balance, which may already be the
                // newer value set by GetRechargeHandler.
                myIntent.putExtra("recharge", txtRecharge.getText().toString().replace("￥", ""));
                myIntent.setClass(mContext, RechargeTransferActivity.class);
                startActivityForResult(myIntent, 2);
            }
        });

        //提现
        btnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = "3";
                initTabItem(orderType);
                Intent myIntent = new Intent();
                myIntent.putExtra("userid", userId);
                myIntent.setClass(mContext, RechargeFetchActivity.class);
                startActivityForResult(myIntent, 2);
            }
        });

        lv_walltedetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                updateType = "pullDown";
                // Going back to page 1 with "pullDown" makes MyHandler replace the list.
                currentPage = 1;
                new MyBalanceAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                updateType = "pullUp";
                // Incremented before the task runs, so after page 1 the request asks for pageindex
                // 2.
                currentPage++;
                new MyBalanceAsyncTask().execute();
            }
        });
    }

    private void setAdapter() {
        lv_walltedetail.setAdapter(myRechargeAdapter);
    }

    private GetRechargeHandler getRechargeHandler;

    /**
     * Applies the loaded profile on the main thread; it does nothing when the fetch produced no
     * person.
     */
    private class GetRechargeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (person != null) {
                    txtRecharge.setText("￥" + person.getBalance());

                    // Same visibility rule as in initData, applied to the freshly loaded signing
                    // amount.
                    if (person.getSignmoney().equals("null") || Double.valueOf(person.getSignmoney()) == 0.0) {
                        txt_mywalltedetail_signrechargelb.setVisibility(View.GONE);
                        txtSignRecharge.setVisibility(View.GONE);
                    } else {
                        txt_mywalltedetail_signrechargelb.setVisibility(View.VISIBLE);
                        txtSignRecharge.setVisibility(View.VISIBLE);
                        //设置签约款
                        txtSignRecharge.setText("￥" + person.getSignmoney());
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    //获取充值
    private class GetRechargeAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Uses the logged-in user's id when available and loads the profile synchronously on this
         * background thread.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            GlobleApp globleApp = (GlobleApp) getApplication();
            if (globleApp != null && globleApp.getLoginInfo() != null) {
                // Overwrites the shared userId, so record tasks started afterwards query for the
                // logged-in user.
                userId = globleApp.getLoginInfo().get_flduserid();
            }
            requestParams.addQueryStringParameter("userid", userId);
            String persionUrl = mContext.getString(R.string.service_url) + "/Personal/PersonalIndex.ashx";
            String personResult = HttpClient.GetSyncByParams(persionUrl, requestParams);
            // A response of "0" is treated like an empty one and clears person.
            if (StringUtils.isNotEmpty(personResult) && !personResult.equals("0")) {
                person = JsonUtil.JsonToObject(personResult, PersonInfo.class);
                person.setUserId(userId);
            } else {
                person = null;
            }

            // Always true; onPostExecute does not look at the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Sent even when person is null; the handler checks for that.
            getRechargeHandler.sendEmptyMessage(101);
        }
    }


    /**
     * Loads one page of records for the current filter and page, then hands it to MyHandler
     * through the temp list.
     */
    private class MyBalanceAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Each task has its own list, so tasks running at the same time do not add to each other's
         * results in the background.
         */
        private final List<MyRecharge> items = new ArrayList<MyRecharge>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "",
                        "正在处理...");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // This task fills its own list here; onPostExecute copies it into the temp list that
            // MyHandler reads, so the temp list holds only the newest page. An empty response
            // leaves it empty.
            RequestParams requestParams = new RequestParams();
            // Read from the shared fields when the task runs, so values set before execute()
            // apply.
            requestParams.addQueryStringParameter("uid", userId);
            requestParams.addQueryStringParameter("pageindex", "" + currentPage);
            requestParams.addQueryStringParameter("pagecount", pageCount);
            requestParams.addQueryStringParameter("ordertype", orderType);

            String balanceUrl = mContext.getString(R.string.service_url) + "/Personal/MyRecharge.ashx";
            String balanceResult = HttpClient.GetSyncByParams(balanceUrl, requestParams);
            // An empty response adds no rows; a non-empty one is parsed as an array of records.
            if (StringUtils.isNotEmpty(balanceResult)) {
                MyRecharge[] myRecharges = JsonUtil.JsonToObject(balanceResult, MyRecharge[].class);
                for (MyRecharge myRecharge : myRecharges) {
                    items.add(myRecharge);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            myRechargeTempList.clear();
            myRechargeTempList.addAll(items);

            // Chooses replace or append by updateType as it stands when the task ends.
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    /**
     * With pages of 10, init shows 10 rows, a pull-up adds 10 more for 20, and a pull-down goes
     * back to 10. Only message 101 dismisses the dialog.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                myRechargeList.clear();
                myRechargeList.addAll(myRechargeTempList);
                myRechargeAdapter.notifyDataSetChanged();
                lv_walltedetail.onRefreshComplete();
                // Dismisses only while showing, so a dialog that is already hidden is left alone.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (msg.what == 102) {
                // Appends without clearing, so the new page follows the rows already shown.
                myRechargeList.addAll(myRechargeTempList);
                myRechargeAdapter.notifyDataSetChanged();
                lv_walltedetail.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }
}
