/*
 * Shows a user's wallet screen, filling balance rows from a PersonInfo passed in the launching
 * intent under "wallteInfo" and showing each row with its divider only when its amount is non-zero
 * or its flag is "1". Each time the screen resumes, two AsyncTasks fetch more amounts from the
 * service with blocking HTTP calls. They store the replies in activity fields and signal
 * MyHandler, which updates the matching rows on the main thread. Tapping a row opens a detail
 * screen with the person or single amounts as extras. Leaving via the back key or back image
 * returns result code 2 with the plain balance.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.PersonInfo;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.jsoup.helper.StringUtil;

public class MyWallteActivity extends Activity {

    @ViewInject(R.id.img_goback)
    ImageView imgBack;
    @ViewInject(R.id.layout_signbalance)
    RelativeLayout layout_signbalance;
    @ViewInject(R.id.txt_mywallter_signbalance)
    TextView txtsignbalance;
    @ViewInject(R.id.layout_amounttips)
    RelativeLayout layout_amounttips;
    @ViewInject(R.id.txt_mywallter_amounttips)
    TextView txtAmounttips;
    @ViewInject(R.id.layout_capamount)
    private RelativeLayout layout_capamount;

    @ViewInject(R.id.txt_mywallter_balance)
    TextView txtBalance;
    @ViewInject(R.id.txt_mywallter_telbalance)
    TextView txtTelBalance;
    @ViewInject(R.id.txt_mywallter_voucher)
    TextView txtVoucher;
    @ViewInject(R.id.txt_mywallter_point)
    TextView txtPoint;
    @ViewInject(R.id.txt_mywallter_salary)
    TextView txtSalary;
    @ViewInject(R.id.txt_mywallter_telrebates)
    TextView txtTelRebates;
    @ViewInject(R.id.txt_mywallter_kuaizhuanyue)
    TextView txt_mywallter_kuaizhuanyue;
    @ViewInject(R.id.txt_mywallter_tuijiangouwuyue)
    TextView txt_mywallter_tuijiangouwuyue;
    @ViewInject(R.id.txt_mywallter_capamount)
    TextView txtcapamount;


    @ViewInject(R.id.layout_telrebates)
    RelativeLayout layoutTelRebates;//话费返利

    @ViewInject(R.id.layout_balance)
    RelativeLayout layoutBalance;//余额

    @ViewInject(R.id.layout_telbalance)
    RelativeLayout layoutTelBalance;//电话费

    @ViewInject(R.id.layout_point)
    RelativeLayout layoutPoint;//总积分

    @ViewInject(R.id.layout_voucher)
    RelativeLayout layoutVoucher;//优惠券

    @ViewInject(R.id.layout_salary)
    RelativeLayout layoutSalary;//我的工资

    @ViewInject(R.id.layout_kuaizhuanyue)
    RelativeLayout layout_kuaizhuanyue;//快赚余额

    @ViewInject(R.id.layout_tuijiangouwuyue)
    RelativeLayout layout_tuijiangouwuyue;
    @ViewInject(R.id.layout_jingshuizhanyue)
    private RelativeLayout layout_jingshuizhanyue;
    @ViewInject(R.id.txt_mywallter_jingshuizhanyue)
    TextView txt_mywallter_jingshuizhanfuyue;

    @ViewInject(R.id.layout_electricyue)
    private RelativeLayout mRelElectricMoney;
    @ViewInject(R.id.txt_mywallter_electricyue)
    private TextView mTxtElectricMoney;
    @ViewInject(R.id.layout_guangfuyue)
    RelativeLayout layout_guangfuyue;
    @ViewInject(R.id.txt_mywallter_guangfuyue)
    TextView txt_mywallter_guangfuyue;
    @ViewInject(R.id.relative_split)
    private RelativeLayout relative_split;
    /**
     * Set in onCreate and used by listeners and both tasks to build intents, read the service_url
     * string and show toasts.
     */
    Context mContext;

    @ViewInject(R.id.rel_line1)
    private RelativeLayout rel_line1;
    @ViewInject(R.id.rel_line2)
    private RelativeLayout rel_line2;
    @ViewInject(R.id.rel_line3)
    private RelativeLayout rel_line3;
    @ViewInject(R.id.rel_line4)
    private RelativeLayout rel_line4;
    @ViewInject(R.id.rel_line5)
    private RelativeLayout rel_line5;
    @ViewInject(R.id.rel_lin6)
    private RelativeLayout rel_lin6;
    @ViewInject(R.id.rel_line7)
    private RelativeLayout rel_line7;
    @ViewInject(R.id.rel_line8)
    private RelativeLayout rel_line8;
    @ViewInject(R.id.rel_line9)
    private RelativeLayout rel_line9;
    @ViewInject(R.id.rel_line10)
    private RelativeLayout rel_line10;
    @ViewInject(R.id.rel_line11)
    private RelativeLayout rel_line11;
    @ViewInject(R.id.rel_line12)
    private RelativeLayout rel_line12;

    /**
     * Stays null when the intent has no "wallteInfo" extra; in that case initData changes no row
     * and keeps the layout's own visibility.
     */
    private PersonInfo person;


    /**
     * Raw reply from GetBackMoney.ashx, written by BackMoneyTask off the main thread and read by
     * MyHandler when message 1 arrives.
     */
    String BackMoney;
    /**
     * Fifth comma-separated field of the SuggestBuyPhoneUpUser.ashx reply; keeps its old value
     * (null on the first run) when a reply has fewer than five fields.
     */
    String SuggestBuyPhoneUpUserMoney;
    MyHandler handler;

    /**
     * Raw reply from GetPhoneMoney.ashx; MyHandler ignores it when it is empty or the literal
     * "nouser".
     */
    String telCharege;
    /**
     * Raw reply from GetSignMoney.ashx; BackMoneyTask does not check it, so MyHandler tests it for
     * blank and zero itself.
     */
    String capAmount;
    String result;
    String[] results;
    private String TAG = "MyWallteActivity";
    /**
     * Written just before opening BackAndPayRecordsActivity: "0" from the guangfu row, "1" from
     * the jingshuizhan row, "2" from the electric row.
     */
    private String backType;
    String amounttips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallte);
        // Must follow setContentView so the @ViewInject fields can be found in the inflated
        // layout; initData and setLinstener use them at once.
        ViewUtils.inject(this);
        mContext = this;
        // Created on the main thread, so handleMessage also runs there and may touch views that
        // the background tasks cannot.
        handler = new MyHandler();
        // Also stores the user's phone as the tag of txtTelBalance, which TelChargeAsyncTask reads
        // later in onResume.
        initData();
        setLinstener();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both fetches run again on every resume, including after a detail screen opened with
        // request code 2 closes, so the amounts refresh. A new instance is needed each time
        // because an AsyncTask can execute only once.
        BackMoneyTask task = new BackMoneyTask();
        task.execute();

        TelChargeAsyncTask Task = new TelChargeAsyncTask();
        Task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the request-code-2 screens get no handling beyond super; the refresh comes
        // from onResume instead.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Routes the back key through back() so the caller still gets result code 2 and the
        // balance. Returning true stops the default handling, which would finish without that
        // result.
        if (keyCode == event.KEYCODE_BACK) {

            back();//调用返回函数
            return true;//返回真表示返回键被屏蔽掉
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        // The whole setup depends on this extra; without it every row keeps its layout default.
        if (getIntent().getSerializableExtra("wallteInfo") != null) {
            person = (PersonInfo) getIntent().getSerializableExtra("wallteInfo");
            layoutBalance.setVisibility(View.VISIBLE);
            rel_line1.setVisibility(View.VISIBLE);
            // The plain balance row is always shown, even for zero or "null", unlike the optional
            // rows below.
            txtBalance.setText("￥" + person.getBalance());

            // Each optional amount must be either the literal string "null" or a number
            // Double.valueOf can parse. For example "0.00" parses to 0 and hides the row with its
            // divider, and "12.5" shows "￥12.5".
            if (!(person.getSignmoney().equals("null")) && !(Double.valueOf(person.getSignmoney()) == 0)) {
                layout_signbalance.setVisibility(View.VISIBLE);
                rel_line2.setVisibility(View.VISIBLE);
                txtsignbalance.setText("￥" + person.getSignmoney());
            } else {
                layout_signbalance.setVisibility(View.GONE);
                rel_line2.setVisibility(View.GONE);
            }

            if (!(person.getCoupons().equals("null")) && !(Double.valueOf(person.getCoupons()) == 0)) {
                layoutVoucher.setVisibility(View.VISIBLE);
                rel_line3.setVisibility(View.VISIBLE);
                txtVoucher.setText(person.getCoupons());
            } else {
                layoutVoucher.setVisibility(View.GONE);
                rel_line3.setVisibility(View.GONE);
            }
            if (!(person.getPoint().equals("null")) && !(Double.valueOf(person.getPoint()) == 0)) {
                rel_line4.setVisibility(View.VISIBLE);
                layoutPoint.setVisibility(View.VISIBLE);
                txtPoint.setText(person.getPoint());
            } else {
                rel_line4.setVisibility(View.GONE);
                layoutPoint.setVisibility(View.GONE);
            }
            if (!(person.getSalary().equals("null")) && !(Double.valueOf(person.getSalary()) == 0)) {
                layoutSalary.setVisibility(View.VISIBLE);
                rel_line5.setVisibility(View.VISIBLE);
                txtSalary.setText("￥" + person.getSalary());
            } else {
                layoutSalary.setVisibility(View.GONE);
                rel_line5.setVisibility(View.GONE);
            }
            // The rebates row shows with the monthly amount only for "1" and hides for "0". Any
            // other non-null value leaves both it and its divider at the layout default.
            if (person.getIsphone() != null) {
                if (person.getIsphone() != null && person.getIsphone().equals("1")) {
                    layoutTelRebates.setVisibility(View.VISIBLE);
                    rel_line7.setVisibility(View.VISIBLE);
                    txtTelRebates.setText("￥" + person.getMonthmoney());
                } else if (person.getIsphone().equals("0")) {
                    layoutTelRebates.setVisibility(View.GONE);
                    rel_line7.setVisibility(View.GONE);
                }
            } else {
            	layoutTelRebates.setVisibility(View.GONE);
                rel_line7.setVisibility(View.GONE);
                // Only this branch hides the kuaizhuanyue row here, but MyHandler resets that row
                // from BackMoney after BackMoneyTask succeeds anyway.
                layout_kuaizhuanyue.setVisibility(View.GONE);
            }
            // The phone-balance row always starts hidden, though TelChargeAsyncTask still writes
            // into its text view.
            rel_lin6.setVisibility(View.GONE);
            layoutTelBalance.setVisibility(View.GONE);
            // The view tag is how userphone reaches TelChargeAsyncTask and getPhoneMoney.
            txtTelBalance.setTag(person.getUserphone());
            // Each service row shows only when its flag is exactly "1", with its amount after "￥".
            // Null, blank or any other flag hides the row and its divider.
            if (!StringUtil.isBlank(person.getIspv()) && "1".equals(person.getIspv())) {
                rel_line10.setVisibility(View.VISIBLE);
                layout_guangfuyue.setVisibility(View.VISIBLE);
                txt_mywallter_guangfuyue.setText("￥" + person.getPvmoney());
            } else {
                rel_line10.setVisibility(View.GONE);
                layout_guangfuyue.setVisibility(View.GONE);
            }
            if (!StringUtil.isBlank(person.getIswater()) && "1".equals(person.getIswater())) {
                rel_line11.setVisibility(View.VISIBLE);
                layout_jingshuizhanyue.setVisibility(View.VISIBLE);
                txt_mywallter_jingshuizhanfuyue.setText("￥" + person.getWatermoney());
            } else {
                rel_line11.setVisibility(View.GONE);
                layout_jingshuizhanyue.setVisibility(View.GONE);
            }
            if (!StringUtil.isBlank(person.getIsele()) && "1".equals(person.getIsele())) {
                rel_line12.setVisibility(View.VISIBLE);
                mRelElectricMoney.setVisibility(View.VISIBLE);
                mTxtElectricMoney.setText("￥"+person.getElectricmoney());
            } else {
                rel_line12.setVisibility(View.GONE);
                mRelElectricMoney.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置监听方法
     */
    private void setLinstener() {
        //返回
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Opens the same detail screen with the same "person" extra as the balance row below.
        layout_signbalance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.putExtra("person", person);
                myIntent.setClass(mContext, MyWallteDetailActivity.class);
                // Request code 2 is used by every detail screen here; onActivityResult does not
                // tell them apart.
                startActivityForResult(myIntent, 2);
            }
        });
        //余额及其详细信息

        layoutBalance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.putExtra("person", person);
                myIntent.setClass(mContext, MyWallteDetailActivity.class);
                startActivityForResult(myIntent, 2);
            }
        });


        // Opens the tips screen with no extras and without waiting for a result.
        layout_amounttips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, AmountTipsActivity.class);
                startActivity(myIntent);
            }
        });

        //优惠券
        layoutVoucher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.putExtra("person", person);
                myIntent.setClass(mContext, MyCouponActivity.class);

                startActivityForResult(myIntent, 2);

            }
        });

        //我的积分

        layoutPoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.putExtra("person", person);
                myIntent.setClass(mContext, MyPointActivity.class);

                startActivityForResult(myIntent, 2);
            }
        });

        //我的工资
        layoutSalary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.putExtra("person", person);
                myIntent.setClass(mContext, MySalaryActivity.class);
                startActivityForResult(myIntent, 2);
            }
        });

        //手机充值
        layoutTelBalance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, PhoneRechargeActivity.class);
                startActivityForResult(myIntent, 2);
            }
        });

        //话费返利
        layoutTelRebates.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                // Null amounts are replaced with "0", so the rebates screen always gets a string
                // for both extras.
                myIntent.putExtra("monthmoney", person.getMonthmoney() != null ? person.getMonthmoney() : "0");
                myIntent.putExtra("canbackmoney", person.getCanbackmoney() != null ? person.getCanbackmoney() : "0");
                myIntent.setClass(mContext, MyRebates.class);
                startActivityForResult(myIntent, 2);
            }
        });
        //快赚余额，点击不做处理
        layout_kuaizhuanyue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        //光伏余额
        layout_guangfuyue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record screen gets the amount under a key that matches the row, plus
                // backType to choose which records to show.
                backType = "0";
                Intent myIntent = new Intent();
                myIntent.putExtra("pvmoney", person.getPvmoney() != null ? person.getPvmoney() : "0");
                myIntent.putExtra("backType", backType);
                myIntent.setClass(mContext, BackAndPayRecordsActivity.class);
                startActivity(myIntent);
            }
        });
        //净水站余额
        layout_jingshuizhanyue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backType = "1";
                Intent myIntent = new Intent();
                myIntent.putExtra("watermoney", person.getWatermoney() != null ? person.getWatermoney() : "0");
                myIntent.putExtra("backType", backType);
                myIntent.setClass(mContext, BackAndPayRecordsActivity.class);
                startActivity(myIntent);
            }
        });
        //电费余额
        mRelElectricMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backType = "2";
                Intent mIntent = new Intent();
                // Same pattern as the two rows above, with backType "2" and the key
                // "electricmoney".
                mIntent.putExtra("electricmoney",(person.getElectricmoney() != null ? person.getElectricmoney() : "0"));
                mIntent.putExtra("backType",backType);
                mIntent.setClass(mContext,BackAndPayRecordsActivity.class);
                startActivity(mIntent);
            }
        });
    }

    /**
     * 返回
     */
    private void back() {
        Intent intent = new Intent();
        // Sends the displayed balance without the currency sign, for example "￥25.30" becomes
        // "25.30". Without the wallet extra this is whatever text the layout holds.
        intent.putExtra("charge", txtBalance.getText().toString().replace("￥", ""));
        // The caller gets result code 2, not RESULT_OK, and must check for that value.
        setResult(2, intent);
        finish();
    }


    /**
     * 获取用户话费余额
     */
    private void getPhoneMoney() {
        RequestParams params = new RequestParams();
        // Unlike TelChargeAsyncTask, this calls toString on the tag directly, so the tag must
        // already be set by initData.
        params.addQueryStringParameter("userphone", txtTelBalance.getTag().toString());
        HttpUtils http = new HttpUtils();
        // Asynchronous GET to the same endpoint TelChargeAsyncTask calls, with the reply handled
        // in the callback instead of through MyHandler.
        http.send(HttpRequest.HttpMethod.GET,
                mContext.getString(R.string.service_url)
                        + "/Personal/GetPhoneMoney.ashx",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo != null
                                && responseInfo.result != null) {
                            // An empty reply leaves the current phone-balance text as it is; any
                            // other reply is shown after "￥".
                            if (responseInfo.result.equals("")) {

                            } else {
                                txtTelBalance.setText("￥" + responseInfo.result);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network or HTTP failure only a short toast appears and the text
                        // stays unchanged.
                        Toast.makeText(mContext, "请求我的话费失败!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Connects the two tasks to the views: what 101 comes from TelChargeAsyncTask and what 1 from
     * BackMoneyTask. It reads the shared fields those tasks filled in.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 101) {
                // For example a reply of "36.8" shows "￥36.8", while "nouser", empty or null
                // leaves the text untouched.
                if (StringUtils.isNotEmpty(telCharege) && !telCharege.equals("nouser"))
                    txtTelBalance.setText("￥" + telCharege);
            } else if (msg.what == 1) {
                // BackMoneyTask sends message 1 only when BackMoney and SuggestBuyPhoneUpUserMoney
                // are non-blank, but both must still parse as numbers here. Zero hides the row
                // with its divider.
                if (Double.valueOf(BackMoney) == 0) {
                    rel_line8.setVisibility(View.GONE);
                    layout_kuaizhuanyue.setVisibility(View.GONE);
                } else {
                    rel_line8.setVisibility(View.VISIBLE);
                    layout_kuaizhuanyue.setVisibility(View.VISIBLE);
                    txt_mywallter_kuaizhuanyue.setText("￥" + BackMoney);
                }
                if (Double.valueOf(SuggestBuyPhoneUpUserMoney) == 0) {
                    rel_line9.setVisibility(View.GONE);
                    layout_tuijiangouwuyue.setVisibility(View.GONE);
                } else {
                    rel_line9.setVisibility(View.VISIBLE);
                    layout_tuijiangouwuyue.setVisibility(View.VISIBLE);
                    txt_mywallter_tuijiangouwuyue.setText("￥" + SuggestBuyPhoneUpUserMoney);
                }
                // capAmount may be blank, so blank hides the row first. "0" is matched before
                // parsing and "0.00" hides after parsing. For example "8.5" shows "￥8.5" with its
                // split line.
                if (StringUtils.isNotBlank(capAmount)) {
                    if (capAmount.equals("0") || Double.valueOf(capAmount) == 0) {
                        layout_capamount.setVisibility(View.GONE);
                        relative_split.setVisibility(View.GONE);
                    } else {
                        layout_capamount.setVisibility(View.VISIBLE);
                        relative_split.setVisibility(View.VISIBLE);
                        txtcapamount.setText("￥" + capAmount);
                    }
                } else {
                    layout_capamount.setVisibility(View.GONE);
                    relative_split.setVisibility(View.GONE);
                }
            }
        }
    }

    private class BackMoneyTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String kuaizhuan_url = mContext.getString(R.string.service_url)
                    + "/Suggest/GetBackMoney.ashx";
            String tuijiangouwu_url = mContext.getString(R.string.service_url)
                    + "/Suggest/SuggestBuyPhoneUpUser.ashx";
            String capAmount_url = mContext.getString(R.string.service_url)
                    + "/Personal/GetSignMoney.ashx";
            RequestParams kuaizhuan_params = new RequestParams();
            // userid is added only when the application object is present, and the login info it
            // returns must not be null.
            GlobleApp glo = (GlobleApp) getApplication();
            if (glo != null) {
                kuaizhuan_params.addBodyParameter("userid", glo.getLoginInfo()
                        .get_flduserid());
            }
            // The three POSTs run one after another on the background thread with the same params;
            // each blocks until its reply arrives.
            BackMoney = HttpClient.PostSyncByParams(kuaizhuan_url,
                    kuaizhuan_params);
            result = HttpClient.PostSyncByParams(tuijiangouwu_url,
                    kuaizhuan_params);
            capAmount = HttpClient.PostSyncByParams(capAmount_url,
                    kuaizhuan_params);
            // For example a reply "a,b,c,d,15" splits into five fields and field index 4 gives
            // "15". A reply with four or fewer fields leaves the previous value in place.
            if (!StringUtil.isBlank(result)) {
                results = result.split(",");
                if (results.length > 4) {
                    SuggestBuyPhoneUpUserMoney = results[4];
                }
            }
            // Success depends only on the first two amounts; capAmount never makes the task fail.
            if (!(StringUtil.isBlank(BackMoney))
                    && !(StringUtil.isBlank(SuggestBuyPhoneUpUserMoney))) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On false no message is sent, so the kuaizhuan, tuijian and cap rows keep whatever
            // state they already had.
            if (aBoolean) {
                handler.sendEmptyMessage(1);
            }
        }
    }


    /**
     * 用户话费充值余额
     */
    private class TelChargeAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            RequestParams requestParams = new RequestParams();
            // String.valueOf turns a missing tag into the text "null", so the request is still
            // sent rather than throwing.
            requestParams.addQueryStringParameter("userphone", String.valueOf(txtTelBalance.getTag()));
            String telChargeUrl = mContext.getString(R.string.service_url) + "/Personal/GetPhoneMoney.ashx";
            // Blocking GET on the background thread; its reply, possibly empty, goes straight into
            // telCharege for MyHandler to check.
            telCharege = HttpClient.GetSyncByParams(telChargeUrl, requestParams);
            // Always true, so message 101 is always posted and MyHandler alone decides whether the
            // reply gets shown.
            return true;//代表异步操作成功
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            handler.sendEmptyMessage(101);

        }
    }
}
