/*
 * Collects a recharge amount and payment method, then starts a payment either for the user's own
 * wallet or for a shop, depending on the caller's "target" extra. The bank-style methods go
 * through RechargeAsyncTask, whose server reply is stored in the shared field rechargeResult and
 * then handled on the UI thread by MyHandler, which opens ReChargePayActivity. WeChat Pay and
 * Alipay each have their own task: one builds and signs a PayReq, the other hands the server's
 * order string to ALiPayUtils. The charge button is disabled on every accepted tap and re-enabled
 * on each failure path, which keeps one request in flight at a time.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.DirectCharge;
import com.belterio.ylwx.lshop.entity.WeipayEntity;
import com.belterio.ylwx.lshop.ui.DirectPurchaseActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvotec.pay.alipay.ALiPayUtils;
import com.zenvotec.pay.alipay.OnPayLitener;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 充值
 *
 */
public class BalanceRechargeActivity extends Activity {

    /**
     * Row holding the shop-name field; it is hidden for wallet recharges, where no shop is sent to
     * the server.
     */
    @ViewInject(R.id.ll_balancecharge_shop)
    LinearLayout ll_shop;
    // 返回
    @ViewInject(R.id.btn_balancerecharge_back)
    ImageView btnGoBack;
    // 金额
    @ViewInject(R.id.txt_balancecharge_value)
    EditText txtChargeValue;
    // 充值方式
    @ViewInject(R.id.rdogroup_balancerecharge_paymethod)
    RadioGroup payMethodGroup;
    //店铺
    @ViewInject(R.id.txt_balancecharge_shop)
    EditText edtShop;
    //充值按钮
    @ViewInject(R.id.btn_balancerecharge_charge)
    Button btnCarchage;
    /**
     * The radio buttons below are shown or hidden by initViews, initButtonVisible and the async
     * result of xtBankSwitch.
     */
    @ViewInject(R.id.rdo_zhaoshangzhifu_orderclearing_activity)
    RadioButton rdo_zhaoshangzhifu; //招商支付
    @ViewInject(R.id.rdo_yinlianzhifu_orderclearing_activity)
    RadioButton rdo_yinlianzhifu;   // 银联支付
    @ViewInject(R.id.rdo_weixinzhifu_orderclearing_activity)
    RadioButton rdo_weixinzhifu;    // 微信支付
    @ViewInject(R.id.rdo_xingtaizhifu_orderclearing_activity)
    RadioButton rdo_xingtaizhifu;   //星台支付
    @ViewInject(R.id.rdo_alipay_orderclearing_activity)
    RadioButton rdo_alipay;      //支付宝支付
    @ViewInject(R.id.rdo_nonghangzhifu_orderclearing_activity)
    RadioButton rdo_nonghangzhifu; //农行支付


    private String TAG = "BalanceRechargeActivity";
    /**
     * Per-method visibility flags passed in the "button" extra; indexes 2 to 5 are read, and "1"
     * means show.
     */
    private String[] chargeButton;
    private String chargeTarget; //充值目标，便于收到充值结果后回调
    private String shopusername;
    // 充值结果
    String rechargeResult;
    // 充值方式
    String paymethod = "农行支付";
    //  获取用户ID
    String userId;
    /**
     * Set in onCreate and used as the context for toasts, dialogs and string lookups, including
     * from background tasks.
     */
    private Context mContext;

    /**
     * Built in a field initializer, so it exists before onCreate and is shared by the click
     * handler and sendPayReq.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Static, so one PayReq is shared by all instances; it is created on each WeChat click before
     * WXRechargeAsyncTask starts and is filled later by genPayReq.
     */
    private static PayReq req;
    private WeipayEntity weixin;

    /**
     * Raw pre-order reply from the server, written on the background thread of
     * WXRechargeAsyncTask.
     */
    String wxRechargeResult;
    /**
     * Created only when null, so the first task to run creates it and later tasks reuse the same
     * dialog.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Result code returned to the caller on back-key and on a finished payment page.
     */
    private final int mResultOk = 2;
    /**
     * Created in onCreate; background tasks post to it so that rechargeResult is handled on the UI
     * thread.
     */
    private MyHandler handler;

    /**
     * Message code for the "multiple of 200 or 500" toast; any value that differs from 101 keeps
     * the two branches of MyHandler apart.
     */
    private final int ERROR_MONEYS = 11189196;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balancerecharge);
        ViewUtils.inject(this);
        // Prepares the Alipay helper with this activity before any payment can start.
        ALiPayUtils.getIntence(this);
        chargeButton = getIntent().getStringArrayExtra("button");
        mContext = this;
        handler = new MyHandler();
        // Target and shop name are read only when a user id was passed; otherwise all three fields
        // stay null.
        if (getIntent().getStringExtra("userid") != null) {
            userId = getIntent().getStringExtra("userid");
            chargeTarget = getIntent().getStringExtra("target");
            shopusername = getIntent().getStringExtra("shopusername");
        }
        // Order matters: initViews sets visibility by target, then initButtonVisible applies the
        // caller's flags, so for the buttons both touch the flags win.
        initViews();
        setLintener();
        initButtonVisible();
    }

    private void initViews() {
        // Wallet recharge: WeChat and the shop field are hidden, and the 邢银 button's visibility is
        // decided later by the server's switch reply.
        if (chargeTarget.equals(MyWallteDetailActivity.class.getSimpleName())) {
            rdo_weixinzhifu.setVisibility(View.GONE);
            ll_shop.setVisibility(View.GONE);
            xtBankSwitch();
        } else if (chargeTarget.equals(DirectPurchaseActivity.class.getSimpleName())) {

            // Shop recharge hides three methods; the shop field is locked when a real shop name
            // was passed, and left editable when it is blank or "无".
            rdo_weixinzhifu.setVisibility(View.GONE);
            rdo_xingtaizhifu.setVisibility(View.GONE);
            rdo_zhaoshangzhifu.setVisibility(View.GONE);

            if (StringUtil.isBlank(shopusername) || shopusername.trim().equals("无")) {
                edtShop.setEnabled(true);
            } else {
                edtShop.setText(shopusername);
                edtShop.setEnabled(false);
            }
        }
    }

    private void initButtonVisible() {
        try {

            // Each index maps to one method: 2 农行, 3 银联, 4 微信, 5 支付宝. If the array is missing or
            // shorter, the exception is caught and the remaining buttons keep their current
            // visibility.
            rdo_nonghangzhifu.setVisibility(chargeButton[2].equals("1") ? View.VISIBLE : View.GONE);
            rdo_yinlianzhifu.setVisibility(chargeButton[3].equals("1") ? View.VISIBLE : View.GONE);
            rdo_weixinzhifu.setVisibility(chargeButton[4].equals("1") ? View.VISIBLE : View.GONE);
            rdo_alipay.setVisibility(chargeButton[5].equals("1") ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 星台开关
     */
    private void xtBankSwitch() {
        // State 0 tells upDate to treat the reply as the 邢银 on/off flag.
        int State = 0;
        RequestParams params = new RequestParams();
        params.addBodyParameter("paytype", "2");
        String url = "/login/GetOnXTEpay.ashx";
        httpUtils(params, url, State);
    }

    /**
     * Only resultCode 100 from ReChargePayActivity counts as completion; it passes mResultOk back
     * to this activity's caller and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 100) {
            setResult(mResultOk);
            finish();
        }
    }

    /**
     * Back key finishes with mResultOk; the on-screen back button finishes without setting a
     * result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(mResultOk);
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void setLintener() {
        // 返回
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Turns the selected button's label into the paymethod string sent to the server and used
        // in signatures. Labels not listed leave paymethod unchanged, and the default is 农行支付.
        payMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取被选中的radioButton的id
                int rbtnId = group.getCheckedRadioButtonId();
                RadioButton rbtn = (RadioButton) findViewById(rbtnId);
                if (rbtn.getText().toString().equals("农行支付")) {
                    paymethod = "农行支付";
                } else if (rbtn.getText().toString().equals("银联支付")) {
                    paymethod = "银联支付";
                } else if (rbtn.getText().toString().equals("微信支付")) {
                    paymethod = "微信支付";
                } else if (rbtn.getText().toString().equals("一网通支付")) {
                    paymethod = "招商支付";
                } else if (rbtn.getText().toString().equals("邢银e付")) {
                    paymethod = "邢银e付";
                } else if (rbtn.getText().toString().equals("支付宝支付")) {
                    paymethod = "支付宝支付";
                }

            }
        });

        btnCarchage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation order: empty text, then a BigDecimal parse, then a value greater than
                // zero; each failure toasts and leaves the button enabled.
                if (StringUtils.isEmpty(txtChargeValue.getText().toString())) {
                    Toast.makeText(mContext, "充值金额不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    BigDecimal takeMoney;
                    try {
                        takeMoney = new BigDecimal(txtChargeValue.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "充值金额格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (takeMoney.compareTo(new BigDecimal(0)) <= 0) {
                        Toast.makeText(mContext, "充值金额需大于0", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Disabled before dispatch; every failure branch below and in the tasks
                        // re-enables it.
                        btnCarchage.setEnabled(false);
                        // Read here so the WeChat and Alipay tasks, which do not re-read the
                        // field, sign with the current shop name.
                        shopusername = edtShop.getText().toString().trim();
                        if (paymethod.equals("微信支付")) {

                            // Accepts amounts that are whole multiples of 500 or 200. Example:
                            // 600/200 = 3 passes, while 700 gives 1.4 and 3.5 and is rejected.
                            // compareTo ignores scale, so 3 and 3.00 count as equal.
                            BigDecimal d500 = takeMoney.divide(new BigDecimal(500));
                            BigDecimal d200 = takeMoney.divide(new BigDecimal(200));
                            if (new BigDecimal(d500.intValue()).compareTo(d500) == 0 || new BigDecimal(d200.intValue()).compareTo(d200) == 0) {
                                req = new PayReq();
                                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                                // Minimum WeChat API level for payment; on older clients the user
                                // is told and the button is re-enabled.
                                if (msgApi.getWXAppSupportAPI() >= 570425345) {
                                    new WXRechargeAsyncTask().execute();
                                } else {
                                    Toast.makeText(mContext, "该手机上的微信不支持支付", Toast.LENGTH_SHORT).show();
                                    btnCarchage.setEnabled(true);
                                }
                            } else {
                                Toast.makeText(mContext, "必须是200或500的倍数！", Toast.LENGTH_SHORT).show();
                                btnCarchage.setEnabled(true);
                            }

                        } else if (paymethod.equals("支付宝支付")) {
                            // Same 200-or-500 rule as WeChat; on failure the toast goes through
                            // the handler instead of being shown directly.
                            BigDecimal d500 = takeMoney.divide(new BigDecimal(500));
                            BigDecimal d200 = takeMoney.divide(new BigDecimal(200));
                            if (new BigDecimal(d500.intValue()).compareTo(d500) == 0 || new BigDecimal(d200.intValue()).compareTo(d200) == 0) {
                                aLIPay(takeMoney);
                            } else {
                                handler.sendEmptyMessage(ERROR_MONEYS);
                                btnCarchage.setEnabled(true);
                            }
                        } else {
                            // Every other method goes to RechargeAsyncTask, which applies the
                            // 200/500 rule only for shop recharges.
                            RechargeAsyncTask mTask = new RechargeAsyncTask(takeMoney);
                            mTask.execute();
                        }
                    }
                }
            }
        });
    }

    private void aLIPay(BigDecimal takeMoney) {
        ALiPayAsyncTask task = new ALiPayAsyncTask(takeMoney);
        task.execute();
    }


    /**
     * 自定义Handler，处理充值结果、更新界面
     *
     */
    private class MyHandler extends Handler {
        /**
         * Handles message 101 after RechargeAsyncTask and ERROR_MONEYS from the Alipay branch.
         */
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 101) {
                Log.i(TAG, "rechargeResult:" + rechargeResult);
                // An empty or null reply means failure: the dialog is dismissed, the button
                // re-enabled and 充值失败 shown.
                if (StringUtils.isNotEmpty(rechargeResult)) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The reply's prefix picks the case: an https URL opens the pay page with
                    // request code 100, raw HTML with 101, and JSON is parsed as DirectCharge.
                    if (rechargeResult.startsWith("https")) {
                        Intent myIntent = new Intent();
                        myIntent.putExtra("payUrl", rechargeResult);
                        myIntent.putExtra("payMethod", paymethod);
                        myIntent.setClass(mContext, ReChargePayActivity.class);
                        startActivityForResult(myIntent, 100);
                    } else if (rechargeResult.startsWith("<html>")) {
                        Intent myIntent = new Intent();
                        myIntent.putExtra("payUrl", rechargeResult);
                        myIntent.putExtra("payMethod", paymethod);
                        myIntent.setClass(mContext, ReChargePayActivity.class);
                        startActivityForResult(myIntent, 101);
                    } else if (rechargeResult.startsWith("{")) {
                        // For JSON, status 200 means getMsg holds the pay URL opened with code
                        // 102; any other status shows getMsg as the error text.
                        DirectCharge dc = new Gson().fromJson(rechargeResult, DirectCharge.class);
                        if (dc.getStatus() != 200) {
                            Toast.makeText(mContext, dc.getMsg(), Toast.LENGTH_SHORT).show();
                            btnCarchage.setEnabled(true);
                        } else {
                            Intent myIntent = new Intent();
                            myIntent.putExtra("payUrl", dc.getMsg());
                            myIntent.putExtra("payMethod", paymethod);
                            myIntent.setClass(mContext, ReChargePayActivity.class);
                            startActivityForResult(myIntent, 102);
                        }
                    } else {
                        // Any other text is read as the amount still allowed in the current
                        // campaign. Example: a reply of "300" produces "本次活动您还能充值300元", and the
                        // amount field is focused for editing.
                        Toast.makeText(mContext, "本次活动您还能充值" + rechargeResult
                                + "元，\r\n请修改充值金额！", Toast.LENGTH_SHORT).show();
                        txtChargeValue.setFocusable(true);
                        txtChargeValue.findFocus();
                        btnCarchage.setEnabled(true);
                        btnCarchage.setClickable(true);
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    btnCarchage.setEnabled(true);
                    btnCarchage.setClickable(true);
                    Toast.makeText(mContext, "充值失败", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == ERROR_MONEYS) {
                // Only shows the toast; the sender has already re-enabled the charge button.
                Toast.makeText(BalanceRechargeActivity.this, "必须是200或500的倍数！", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 充值异步操作
     *
     */
    private class RechargeAsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Validated amount from the click handler; its toString is sent as "moneys" and is part of
         * the signature.
         */
        private final BigDecimal mChargeMoney;

        RechargeAsyncTask(BigDecimal taleMoney) {
            mChargeMoney = taleMoney;
        }

        @Override
        protected void onPreExecute() {
            shopusername = edtShop.getText().toString().trim();
            // Shown only on first use; MyHandler or onPostExecute dismisses it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在处理...");
            }

            super.onPreExecute();
        }

        /**
         * Builds the request for the current target and blocks on HttpClient.GetSyncByParams; the
         * reply goes into rechargeResult for MyHandler instead of being returned.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            // GPS考虑(经度和维度)
            GlobleApp gloableApp = (GlobleApp) mContext
                    .getApplicationContext();

            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            requestParams.addQueryStringParameter("paymethod", paymethod);
            requestParams.addQueryStringParameter("moneys",
                    mChargeMoney.toString());

            String urlPath = null;
            String md5sign = null;

            // Wallet and shop recharges differ in path, extra parameters, signature string and hex
            // case; only these two targets set a path and a signature.
            if (chargeTarget.contentEquals(
                    MyWallteDetailActivity.class.getSimpleName())) {

                // Location is optional; a failing getter is caught and the request is sent without
                // lng and lat.
                if (gloableApp != null) {
                    try {
                        requestParams.addQueryStringParameter("lng",
                                String.valueOf(gloableApp.getLng()));
                        requestParams.addQueryStringParameter("lat",
                                String.valueOf(gloableApp.getLat()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Example: userId "7", 银联支付 and 100 sign "7银联支付100", whose MD5 is sent in lower
                // case.
                String sign = userId + paymethod + mChargeMoney.toString();
                urlPath = "/Personal/AddRecharge.ashx";
                md5sign = MD5Util.MD5(sign).toLowerCase();
            } else if (chargeTarget.contentEquals(DirectPurchaseActivity
                    .class.getSimpleName())) {

                // Shop recharges repeat the 200/500 check here, because this task also serves
                // methods the click handler does not check; returning false skips the request.
                BigDecimal d500 = mChargeMoney.divide(new BigDecimal(500));
                BigDecimal d200 = mChargeMoney.divide(new BigDecimal(200));
                if (new BigDecimal(d500.intValue()).compareTo(d500) == 0 || new BigDecimal(d200.intValue()).compareTo(d200) == 0) {

                } else {
                    return false;
                }

                requestParams.addQueryStringParameter("shopusername", shopusername);
                requestParams.addQueryStringParameter("phonetype", "1");
                // Field order is userId, shop, amount, phonetype "1", method, and the MD5 is sent
                // in upper case; the server must build the same string.
                String sign = userId + shopusername + mChargeMoney.toString() + "1" + paymethod;
                urlPath = "/ShopRecharge/AddRecharge.ashx";
                md5sign = MD5Util.MD5(sign).toUpperCase();
            }
            requestParams.addQueryStringParameter("sign", md5sign);
            String rechargeUrl = mContext
                    .getString(R.string.service_url) + urlPath;

            rechargeResult = HttpClient.GetSyncByParams(rechargeUrl,
                    requestParams);
            // true only means the request was made; MyHandler judges the reply.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                handler.sendEmptyMessage(101);
            } else {
                // false comes only from the 200/500 check, so the toast names that rule.
                progressDialog.dismiss();
                Toast.makeText(BalanceRechargeActivity.this, "必须是200或500的倍数！", Toast.LENGTH_SHORT).show();
                btnCarchage.setEnabled(true);
            }
        }
    }

    /**
     * 获得微信预定单
     *
     */
    private class WXRechargeAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Read from the field when the task is created; this raw text, not a parsed BigDecimal, is
         * what is sent and signed.
         */
        private String moneys = txtChargeValue.getText().toString();

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在处理...");
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            requestParams.addQueryStringParameter("paymethod", paymethod);
            requestParams.addQueryStringParameter("moneys", moneys.toString());
            requestParams.addQueryStringParameter("shopusername", shopusername);
            requestParams.addQueryStringParameter("phonetype", "1");
            // Same field order and upper-case MD5 as the shop branch of RechargeAsyncTask, posted
            // to the same endpoint.
            String sign = userId + shopusername + moneys.toString() + "1" + paymethod;
            sign = MD5Util.MD5(sign).toUpperCase();
            requestParams.addQueryStringParameter("sign", sign);
            String rechargeUrl = mContext
                    .getString(R.string.service_url) + "/ShopRecharge/AddRecharge.ashx";

            wxRechargeResult = HttpClient.GetSyncByParams(rechargeUrl,
                    requestParams);
            return wxRechargeResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("调用后的的结果:" + result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // A null reply or any reply containing "-1" is a failure, and the button is
            // re-enabled.
            if (result == null || result.contains("-1")) {
                Toast.makeText(mContext, "获取预订单失败", Toast.LENGTH_SHORT).show();
                btnCarchage.setEnabled(true);
            } else {
                // Otherwise the reply is parsed as WeipayEntity; a result_code of FAIL closes the
                // activity, and any other value goes on to signing.
                weixin = new Gson().fromJson(result,
                        WeipayEntity.class);
                if (weixin.getResult_code().equals("FAIL")) {
                    Toast.makeText(mContext, "获取预订单失败", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    genPayReq();
                }
            }
        }

    }


    /**
     * Fills the static req from the pre-order reply, signs it, and passes it to the WeChat API.
     */
    private void genPayReq() {

        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = weixin.getPrepay_id();
        // package carries the same prepay id with a "prepay_id=" prefix.
        req.packageValue = "prepay_id=" + weixin.getPrepay_id();
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());

        // Entries are added in ascending name order, and genSign keeps list order, so reordering
        // them changes the signature.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = genSign(signParams);

        sendPayReq();
    }

    /**
     * Registers the app id again before sending, so the send does not depend on the registration
     * done in the click handler.
     */
    private void sendPayReq() {
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
    }

    /**
     * 生成随机串
     *
     */
    private String genNonceStr() {
        // Nonce is the digest of a random number from 0 to 9999 written in decimal.
        Random random = new Random();
        return MD5Util.getMessageDigest(String.valueOf(
                random.nextInt(10000)).getBytes());
    }

    /**
     * Seconds, not milliseconds: 12345678 ms gives 12345.
     */
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    // 生成签名
    private String genSign(List<NameValuePair> params) {
        // Builds "appid=A&noncestr=N&...&timestamp=T&" from the list, then adds the key and takes
        // an upper-case MD5.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");
        String packageSign = MD5Util.getMessageDigest(sb
                .toString().getBytes()).toUpperCase();
        System.out.println("签名:" + packageSign);
        return packageSign;
    }

    /**
     * httpUtils模板
     *
     */
    private void httpUtils(RequestParams params, String url, final int State) {
        // Generic POST to service_url plus path; a non-blank reply goes to upDate with the
        // caller's state, and a network failure only shows a toast.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.service_url) + url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (StringUtil.isNotBlank(responseInfo.result)) {
                            upDate(responseInfo.result, State);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(mContext, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * state selects how the reply is read; only 0, the 邢银 switch, is handled.
     */
    private void upDate(String result, int state) {
        switch (state) {
            case 0:
                // "1" shows the 邢银 button and "0" hides it; any other reply leaves it unchanged.
                if (StringUtil.isNotBlank(result))
                    if ("1".equals(result)) {
                        rdo_xingtaizhifu.setVisibility(View.VISIBLE);
                    } else if ("0".equals(result)) {
                        rdo_xingtaizhifu.setVisibility(View.GONE);
                    }
                break;
        }
    }

    /**
     * Alipay path: requests a shop recharge order on a background thread and then hands the
     * returned order string to ALiPayUtils; unlike the other tasks it shows no progress dialog.
     */
    private class ALiPayAsyncTask extends AsyncTask {

        BigDecimal takeMoney;

        ALiPayAsyncTask(BigDecimal takeMoney) {
            this.takeMoney = takeMoney;
        }

        /**
         * Writes the reply into the shared rechargeResult field and returns null; onPostExecute
         * reads the field.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            requestParams.addQueryStringParameter("paymethod", paymethod);
            requestParams.addQueryStringParameter("moneys", takeMoney.toString());
            requestParams.addQueryStringParameter("shopusername", shopusername);
            requestParams.addQueryStringParameter("phonetype", "1");
            // Signature layout matches the shop recharge in RechargeAsyncTask: userId, shop,
            // amount, "1", method, with the MD5 in upper case.
            String sign = userId + shopusername + takeMoney.toString() + "1" + paymethod;
            sign = MD5Util.MD5(sign).toUpperCase();
            requestParams.addQueryStringParameter("sign", sign);
            String rechargeUrl = mContext
                    .getString(R.string.service_url) + "/ShopRecharge/AddRecharge.ashx";

            rechargeResult = HttpClient.GetSyncByParams(rechargeUrl,
                    requestParams);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // An empty reply becomes null and shows 充值失败; a status other than 200 shows the
            // server's message; both re-enable the button.
            DirectCharge dc = StringUtils.isEmpty(rechargeResult) ? null : new Gson().fromJson(rechargeResult, DirectCharge.class);
            if (dc == null || dc.getStatus() != 200) {
                Toast.makeText(mContext, dc == null ? "充值失败" : dc.getMsg(), Toast.LENGTH_SHORT).show();
                btnCarchage.setEnabled(true);
            } else {
                // getMsg holds the Alipay order string when status is 200.
                ALiPayUtils.pay(dc.getMsg(), new OnPayLitener() {
                    @Override
                    public void onPaySuccess() {
                        // Success closes the activity without setting a result.
                        finish();
                    }

                    @Override
                    public void onPayError() {
                        // Error and user cancel both only re-enable the button, so the user can
                        // retry with the same input.
                        btnCarchage.setEnabled(true);
                    }

                    @Override
                    public void onUserCanclePay() {
                        btnCarchage.setEnabled(true);
                    }
                });
            }
        }
    }
}
