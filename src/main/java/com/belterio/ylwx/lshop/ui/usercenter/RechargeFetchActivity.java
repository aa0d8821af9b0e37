/*
 * Runs the withdrawal screen. It loads the user's withdrawable balance and saved bank details from
 * the server, checks the amount and bank fields the user enters, asks for a six-digit payment
 * password in a dialog, and submits a signed withdrawal request. Two AsyncTasks do the network
 * calls in the background. Each one stores its reply in a field and then posts message 101 to its
 * own Handler, which reads that field and updates the views. A separate request fills a WebView
 * with explanatory HTML. The result code 2 goes back to the caller, along with the negative amount
 * when the withdrawal succeeds.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Content;
import com.belterio.ylwx.lshop.entity.RechargeFetch;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Screen for taking money out to a bank card, as either an ordinary balance withdrawal or a
 * sign-in balance withdrawal, chosen by the radio group.
 */
public class RechargeFetchActivity extends Activity {
    @ViewInject(R.id.txt_chargefecth_cantake)
    TextView txtCantake;

    @ViewInject(R.id.txt_chargefecth_cantakesign)
    private TextView txtCanTakeSign;

    @ViewInject(R.id.txt_rechargefetch_name)
    EditText txtName;

    @ViewInject(R.id.txt_rechargefetch_bankenum)
    EditText txtBankNum;

    @ViewInject(R.id.txt_chargefecth_takemoney)
    EditText txtTakeMoney;

    @ViewInject(R.id.txt_rechargefetch_bankname)
    EditText txtBankeName;

    @ViewInject(R.id.btn_rechargfecth_take)
    Button btnTake;

    @ViewInject(R.id.btn_txtrechargefetch_back)
    ImageView btnBack;

    @ViewInject(R.id.txt_rechargefetch_pwd)
    EditText txtPwd;

    @ViewInject(R.id.rgp_myrecharefetch_taketypes)
    RadioGroup rgpTakeType;

    @ViewInject(R.id.rbtn_recharge)
    RadioButton rbtn_recharge;

    @ViewInject(R.id.rbtn_signrecharge)
    RadioButton rbtn_signrecharge;

    @ViewInject(R.id.content_yue)
    private WebView content;

    /**
     * Both handlers are created on the UI thread in onCreate, so handleMessage runs there. Both
     * treat only what == 101 as meaningful.
     */
    RechargeTakeHandler rechargeTakeHandler;
    CanTakeHandler canTakeHandler;
    /**
     * Set by RechargeCanTakeAsyncTask from the server reply. It stays null if the reply was empty
     * or initData never started the load, and CanTakeHandler skips the view update in that case.
     */
    RechargeFetch rechargeFetch;
    Context mContext;
    String userId;
    /**
     * Raw reply text from the withdrawal request, written in the background and read later by
     * RechargeTakeHandler.
     */
    String rechargeTakeResult;
    /**
     * Created only once, in RechargeCanTakeAsyncTask.onPreExecute, and dismissed by
     * CanTakeHandler.
     */
    private ProgressDialog progressDialog = null;
    private String TAG = "RechargeFetchActivity";
    List<Content> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activety_rechargefetch);
        // Injection has to come before getdata, because the getdata callback writes into the
        // injected WebView.
        ViewUtils.inject(this);
        mContext = this;
        list = new ArrayList<Content>();
        getdata();
        // The handlers must exist before initData, since the task it starts posts to
        // canTakeHandler when it finishes.
        canTakeHandler = new CanTakeHandler();
        rechargeTakeHandler = new RechargeTakeHandler();
        initData();
        setLinstener();
    }

    /**
     * Fetches the explanatory texts asynchronously through xUtils and shows the first one as HTML
     * in the WebView. It runs independently of the balance load.
     */
    public void getdata() {
        HttpUtils httputils = new HttpUtils();
        httputils.send(HttpRequest.HttpMethod.POST,
                getString(R.string.service_url) + "/Personal/GetSays.ashx?saystype=3",
                null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // An anonymous TypeToken subclass keeps the generic ArrayList<Content>
                        // type, so Gson can build Content items instead of untyped maps.
                        Type type = new TypeToken<ArrayList<Content>>() {
                        }.getType();
                        list = new Gson().fromJson(result, type);
                        // Only the first entry is shown. If the list is empty or null, the WebView
                        // stays blank.
                        if (list != null && list.size() > 0)
                            content.loadDataWithBaseURL(null,list.get(0).getFldContent(), "text/html", "utf-8", null);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }
    /**
     * The back key ends the screen with result code 2 and no data, the same as the on-screen back
     * button. All other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void initData() {
        // The balance is loaded only when the caller passed a userid extra. Without it, userId
        // stays null and the amounts are never filled in.
        if (getIntent().getStringExtra("userid") != null) {
            userId = getIntent().getStringExtra("userid");
            new RechargeCanTakeAsyncTask().execute();
        }
    }

    /**
     * Shows a modal password dialog. Confirm copies the typed text into txtCtrl (txtPwd here) and
     * checks it before submitting, so the copy has to happen first. Cancel just closes the dialog.
     */
    private void setText(String title, final TextView txtCtrl) {
        final EditText inputText = new EditText(mContext);
        inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // DialerKeyListener limits input to dial-pad characters, and the LengthFilter caps the
        // entry at 6 characters.
        inputText.setKeyListener(DialerKeyListener.getInstance());
        inputText.setHint("请输入支付密码");
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputText)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtCtrl.setText(inputText.getText().toString());
                if (StringUtils.isEmpty(txtPwd.getText().toString())) {
                    Toast.makeText(mContext, "支付密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling the button stops a second submission while the request is running.
                    // RechargeTakeHandler turns it back on after any reply other than "1".
                    btnTake.setEnabled(false);
                    btnTake.setClickable(false);
                    new RechargeTakeAsyncTask().execute();
                }
            }
        });
        builder.show();
    }

    private void setLinstener() {
        // Switching the withdrawal type reuses the loaded rechargeFetch. Message 101 only
        // re-decides whether the button is enabled for the newly checked type; nothing is fetched
        // again.
        rbtn_recharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                canTakeHandler.sendEmptyMessage(101);

            }
        });
        rbtn_signrecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                canTakeHandler.sendEmptyMessage(101);

            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no radio button is checked, neither case matches and the amount checks are
                // skipped, but the bank field checks below still run.
                int checkId = rgpTakeType.getCheckedRadioButtonId();
                // an empty amount is reported by the checks below instead of failing to parse
                BigDecimal takeMoney = StringUtils.isEmpty(txtTakeMoney.getText().toString())
                        ? BigDecimal.ZERO : new BigDecimal(txtTakeMoney.getText().toString());
                switch (checkId) {
                    case R.id.rbtn_recharge:
                        if (StringUtils.isEmpty(txtTakeMoney.getText().toString())) {
                            Toast.makeText(mContext, "提现金额不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (takeMoney.remainder(BigDecimal.valueOf(100)).compareTo(BigDecimal.valueOf(0)) != 0) {
                            Toast.makeText(mContext, "提现金额必须是100的倍数", Toast.LENGTH_SHORT).show();
                            return;
                        } else if ((takeMoney.compareTo(new BigDecimal(0)) <= 0)) {
                            Toast.makeText(mContext, "提现金额需大于0", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (takeMoney.compareTo(new BigDecimal(rechargeFetch.getCantakemoney())) == 1) {
                            Toast.makeText(mContext, "提现金额不能大于可提现金额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case R.id.rbtn_signrecharge:
                        if (StringUtils.isEmpty(txtTakeMoney.getText().toString())) {
                            Toast.makeText(mContext, "提现金额不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (takeMoney.remainder(BigDecimal.valueOf(100)).compareTo(BigDecimal.valueOf(0)) != 0) {
                            Toast.makeText(mContext, "提现金额必须是100的倍数", Toast.LENGTH_SHORT).show();
                            return;
                        } else if ((takeMoney.compareTo(new BigDecimal(0)) <= 0)) {
                            Toast.makeText(mContext, "提现金额需大于0", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (takeMoney.compareTo(new BigDecimal(rechargeFetch.getCantakesign())) == 1) {
                            Toast.makeText(mContext, "提现签到金额不能大于可提现签到金额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                }

                // The bank fields are checked in this order, and the first empty one is reported.
                // Only when all three are filled does the password dialog open.
                if (StringUtils.isEmpty(txtBankNum.getText().toString())) {
                    Toast.makeText(mContext, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(txtBankeName.getText().toString())) {
                    Toast.makeText(mContext, "开户行不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(txtName.getText().toString())) {
                    Toast.makeText(mContext, "持卡人不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    setText("支付密码", txtPwd);
                }
            }
        });
    }

    /**
     * Once the balance has loaded, or the type changes, this dismisses the loading dialog, fills
     * the balances and bank fields, and enables the button only if the checked type has a balance
     * above zero. Example: cantakemoney "0" and cantakesign "50" leave the button disabled while
     * the ordinary type is checked, and enable it after switching to the sign-in type.
     */
    private class CanTakeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (rechargeFetch != null) {
                    // This also overwrites whatever the user typed in the bank fields with the
                    // saved values, every time a radio button is clicked.
                    txtCantake.setText(rechargeFetch.getCantakemoney());
                    txtBankeName.setText(rechargeFetch.getBankname());
                    txtBankNum.setText(rechargeFetch.getBankcardnum());
                    txtName.setText(rechargeFetch.getBankusername());
                    txtCanTakeSign.setText(rechargeFetch.getCantakesign());
                    BigDecimal canTakemoney = new BigDecimal(rechargeFetch.getCantakemoney());
                    BigDecimal canTakegingmoney = new BigDecimal(rechargeFetch.getCantakesign());
                    if (canTakemoney.compareTo(new BigDecimal("0")) == 1 && rbtn_recharge.isChecked()) {
                        btnTake.setEnabled(true);
                        btnTake.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_roundrect));
                    } else if (canTakegingmoney.compareTo(new BigDecimal("0")) == 1 && rbtn_signrecharge.isChecked()) {
                        btnTake.setEnabled(true);
                        btnTake.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_roundrect));
                    } else {
                        btnTake.setEnabled(false);
                        btnTake.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_roundrect_uneable));
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Turns the withdrawal reply into feedback. "1" means success: the screen finishes with result
     * code 2 and a "money" extra holding the negated amount, so typing 300 returns "-300". Every
     * other reply shows an error and re-enables the button so the user can try again.
     */
    private class RechargeTakeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (StringUtils.isNotEmpty(rechargeTakeResult) && rechargeTakeResult.equals("1")) {
                    Toast.makeText(mContext, "提现成功", Toast.LENGTH_SHORT).show();
                    Intent myIntent = new Intent();
                    myIntent.putExtra("money", "-" + txtTakeMoney.getText().toString());
                    setResult(2, myIntent);
                    finish();
                } else if ("pwderror".equals(rechargeTakeResult)) {
                    Toast.makeText(mContext, "支付密码错误，不能提现", Toast.LENGTH_SHORT).show();
                    btnTake.setEnabled(true);
                    btnTake.setClickable(true);
                } else if ("havecard".equals(rechargeTakeResult)) {
                    Toast.makeText(mContext, "该银行卡已被使用，请更换卡号", Toast.LENGTH_SHORT).show();
                    btnTake.setEnabled(true);
                    btnTake.setClickable(true);
                } else if ("0".equals(rechargeTakeResult)) {
                    Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
                    btnTake.setEnabled(true);
                    btnTake.setClickable(true);
                } else {
                    Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
                    btnTake.setEnabled(true);
                    btnTake.setClickable(true);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Loads the withdrawable amounts and saved bank details for userId. It always reports true. An
     * empty reply leaves rechargeFetch as it was, and the handler still runs.
     */
    private class RechargeCanTakeAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null check means the loading dialog is shown only once, even if the task runs
            // again.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            String rechargeUrl = mContext.getString(R.string.service_url) + "/Personal/WantTakeMoney.ashx";
            // This blocks, which is only acceptable here because doInBackground runs off the UI
            // thread.
            String rechargeResult = HttpClient.GetSyncByParams(rechargeUrl, requestParams);
            if (StringUtils.isNotEmpty(rechargeResult)) {
                rechargeFetch = JsonUtil.JsonToObject(rechargeResult, RechargeFetch.class);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // onPostExecute already runs on the UI thread. The message sends the view update
            // through the same handler the radio buttons use.
            canTakeHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Builds and sends the withdrawal request from the current form values, then hands the raw
     * reply to RechargeTakeHandler through rechargeTakeResult.
     */
    private class RechargeTakeAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            GlobleApp gloableApp = (GlobleApp) mContext.getApplicationContext();
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            requestParams.addQueryStringParameter("takemoney", txtTakeMoney.getText().toString());
            requestParams.addQueryStringParameter("bankname", txtBankeName.getText().toString());
            requestParams.addQueryStringParameter("banknum", txtBankNum.getText().toString());
            requestParams.addQueryStringParameter("username", txtName.getText().toString());
            // The password is sent as an MD5 digest of the typed text, not as plain text.
            requestParams.addQueryStringParameter("pwd", MD5Util.MD5(txtPwd.getText().toString()));

            int checkId = rgpTakeType.getCheckedRadioButtonId();
            RadioButton chkRButton;
            String takeType;
            // The taketype value sent to the server is the tag set on the checked radio button in
            // the layout, not its id or label.
            chkRButton = (RadioButton) findViewById(checkId);
            takeType = chkRButton.getTag().toString();
            requestParams.addQueryStringParameter("taketype", takeType);
            // The signature concatenates userId, amount, bank name, card number and holder name in
            // that exact order, with no separators. It is then MD5-hashed and lowercased. Any
            // change to the order or the field values produces a different sign.
            String sign = userId + txtTakeMoney.getText().toString() + txtBankeName.getText().toString() + txtBankNum.getText().toString() + txtName.getText().toString();
            String md5sign = MD5Util.MD5(sign).toLowerCase();
            requestParams.addQueryStringParameter("sign", md5sign);

            // 当前位置信息
            String province = null, city = null, district = null;
            // String.valueOf turns the numeric coordinate into text before the blank check.
            if (StringUtil.isNotBlank(String.valueOf(gloableApp.getLng()))) {
                requestParams.addQueryStringParameter("lng", String.valueOf(gloableApp.getLng()));
            } else {
                requestParams.addQueryStringParameter("lng", "");
            }
            if (StringUtil.isNotBlank(String.valueOf(gloableApp.getLat()))) {
                requestParams.addQueryStringParameter("lat", String.valueOf(gloableApp.getLat()));
            } else {
                requestParams.addQueryStringParameter("lat", "");
            }
            if (StringUtil.isNotBlank(gloableApp.getProvince())) {
                province = gloableApp.getProvince();
            }
            if (StringUtil.isNotBlank(gloableApp.getCity())) {
                city = gloableApp.getCity();
            }
            if (StringUtil.isNotBlank(gloableApp.getDistrict())) {
                district = gloableApp.getDistrict();
            }
            // City is sent as province+city, or province+city+district, or as an empty value when
            // all three are blank. Any other mix, such as a province without a city, adds no city
            // parameter.
            if (StringUtil.isNotBlank(province) && StringUtil.isNotBlank(city) && StringUtil.isBlank(district)) {
                requestParams.addQueryStringParameter("city", province + city);
            } else if (StringUtil.isNotBlank(province) && StringUtil.isNotBlank(city) && StringUtil.isNotBlank(district)) {
                requestParams.addQueryStringParameter("city", province + city + district);
            } else if (StringUtil.isBlank(province) && StringUtil.isBlank(city) && StringUtil.isBlank(district)) {
                requestParams.addQueryStringParameter("city", "");
            }

            String rechargeUrl = mContext.getString(R.string.service_url) + "/Personal/TakeMoney.ashx";

            // The reply is stored in a shared field rather than returned, because the handler
            // reads it after onPostExecute posts message 101.
            rechargeTakeResult = HttpClient.GetSyncByParams(rechargeUrl, requestParams);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            rechargeTakeHandler.sendEmptyMessage(101);
        }
    }
}
