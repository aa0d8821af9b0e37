/*
 * Lets a user withdraw earnings. On create it reads a PersonInfo extra and, in a background task,
 * fetches the withdrawable amount and saved bank details, then fills a spinner with amounts in
 * multiples of 3000. Separately it loads an HTML notice into a WebView. Pressing the take button
 * validates the selected amount and withdrawal type, disables the button and starts a second
 * background task that sends a signed request. Its raw reply goes to a Handler that either
 * finishes with result code 100 or re-enables the button. Both tasks store their results in
 * activity fields (takeSalary, takeMoneyResult) that are read later on the main thread.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Content;
import com.belterio.ylwx.lshop.entity.MyTakeSalary;
import com.belterio.ylwx.lshop.entity.PersonInfo;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.MD5Util;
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
 * 提现
 */
public class MySalaryTakeActivity extends Activity {

    @ViewInject(R.id.btn_salarytake_back)
    ImageView btnBack;
    @ViewInject(R.id.txt_takesalary_bankenum)
    EditText txtBankNum;
    @ViewInject(R.id.txt_takesalary_name)
    EditText txtUserName;
    @ViewInject(R.id.txt_takesalary_bankname)
    EditText txtBankeName;
    @ViewInject(R.id.txt_takesalary_cantake)
    TextView txtCanTake;
    @ViewInject(R.id.layout_mysalarytake_bankinfo)
    LinearLayout layoutBankInfo;
    @ViewInject(R.id.btn_takesalary_take)
    Button btnTake;
    @ViewInject(R.id.rbtng_mysalary_taketype)
    RadioGroup radioGroup;
    @ViewInject(R.id.spinner_cantakemoney)
    Spinner spinnerCanTake;
    /**
     * Built only once the withdrawable amount arrives; it backs spinnerCanTake with takeMoneyList.
     */
    private ArrayAdapter<String> adapter;

    Context mContext;
    MyHandler handler;
    MyTakeSalary takeSalary;
    /**
     * Set only when the "person" extra is present; both requests send it, so without the extra it
     * stays null.
     */
    String userId;
    TakeHandler takeHandler;
    /**
     * Raw server reply written by TakeMoneyAsyncTask and read by TakeHandler; only the exact
     * string "1" counts as success.
     */
    String takeMoneyResult;
    /**
     * "1" means a bank card withdrawal with bank fields and a longer signature, and any other
     * choice sets "0"; it starts at "1" to match the default bank card option.
     */
    String takeType = "1";
    /**
     * Copied from the edit texts at click time, just before the request task starts, so the task
     * sends those values.
     */
    String bankCardId;
    String bankName;
    String bankUserName;
    /**
     * Spinner choices as decimal strings, indexed by the spinner position, so the two must stay in
     * step; it stays empty until MyHandler fills it, and while empty the take button does nothing.
     */
    private List<String> takeMoneyList = new ArrayList<String>();

    /**
     * Created by WantTakeMoneyAsyncTask only if still null, and dismissed by MyHandler.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Replaced by the parsed notice list when setWebView gets a reply.
     */
    List<Content> list;
    @ViewInject(R.id.xinchou_webView)
    private WebView xinchou_webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysalarytake);
        ViewUtils.inject(this);
        mContext = this;
        handler = new MyHandler();
        list = new ArrayList<Content>();
        takeHandler = new TakeHandler();
        // Without the "person" extra no withdrawable data is fetched, so takeMoneyList stays empty
        // and the take button has no effect.
        if (getIntent().getSerializableExtra("person") != null) {
            PersonInfo personInfo = (PersonInfo) getIntent().getSerializableExtra("person");
            initData(personInfo);
        }

        setLinstener();
        setWebView();
    }

    private void initData(PersonInfo person) {
        //得到用户可提现信息
        userId = person.getUserId();
        new WantTakeMoneyAsyncTask().execute();
    }

    //Web
    private void setWebView() {
        HttpUtils httputils = new HttpUtils();
        // Posts with no parameters; on success the reply is parsed as a JSON array of Content and
        // only the first entry is rendered, while failures are ignored and leave the WebView
        // blank.
        httputils.send(HttpRequest.HttpMethod.POST, getString(R.string.service_url) + "/Personal/GetSays.ashx?saystype=7", null, new RequestCallBack<String>() {
            //如果通讯成功
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Type type = new TypeToken<ArrayList<Content>>() {
                }.getType();
                list = new Gson().fromJson(result, type);
                System.out.println();
                if (list != null) {
                    if (list.size() > 0) {
                        // The content is loaded as an HTML string with a null base URL, so it is
                        // not fetched from any address.
                        xinchou_webView.loadDataWithBaseURL(null, list.get(0).getFldContent(), "text/html", "utf-8", null);
                    }
                }
            }

            //如果失败
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void setLinstener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Compares the checked button's label with the bank card text; any other label
                // hides the bank fields and switches to type "0".
                int rbtnId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(rbtnId);
                //默认银行卡
                if (rb.getText().equals("银行卡")) {
                    layoutBankInfo.setVisibility(View.VISIBLE);
                    takeType = "1";
                } else {
                    layoutBankInfo.setVisibility(View.GONE);
                    takeType = "0";
                }
            }
        });
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against clicks before the withdrawable data has filled the list.
                if (takeMoneyList.isEmpty()) {
                    return;
                }
                // For example, position 1 in ["3000", "6000"] gives 6000.
                BigDecimal takeMoney = new BigDecimal(takeMoneyList.get(spinnerCanTake.getSelectedItemPosition()));

                // The lone "0" entry, added when less than 3000 is available, is rejected here.
                if (takeMoney.compareTo(new BigDecimal(0)) <= 0) {
                    Toast.makeText(mContext, "提现金额需大于0", Toast.LENGTH_SHORT).show();
                } else {
                    if (takeType.equals("1")) {
                        // Bank fields are checked in the order card number, bank name, holder; the
                        // first empty one gets the toast and the focus.
                        if (StringUtils.isEmpty(txtBankNum.getText().toString())) {
                            Toast.makeText(mContext, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
                            txtBankNum.requestFocus();
                        } else if (StringUtils.isEmpty(txtBankeName.getText().toString())) {
                            Toast.makeText(mContext, "开户行不能为空", Toast.LENGTH_SHORT).show();
                            txtBankeName.requestFocus();
                        } else if (StringUtils.isEmpty(txtUserName.getText().toString())) {
                            Toast.makeText(mContext, "持卡人不能为空", Toast.LENGTH_SHORT).show();
                            txtUserName.requestFocus();
                        } else {
                            // Disabling the button before the task starts stops a second
                            // submission while one is pending; TakeHandler re-enables it on
                            // failure.
                            btnTake.setEnabled(false);
                            btnTake.setClickable(false);
                            bankCardId = txtBankNum.getText().toString();
                            bankName = txtBankeName.getText().toString();
                            bankUserName = txtUserName.getText().toString();
                            new TakeMoneyAsyncTask().execute();
                        }
                    } else {
                        btnTake.setEnabled(false);
                        btnTake.setClickable(false);
                        new TakeMoneyAsyncTask().execute();
                    }
                }
            }
        });
    }

    //提现
    private class TakeMoneyAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            requestParams.addQueryStringParameter("taketype", takeType);
            // The amount is read from the spinner's current selection rather than from a value
            // captured at click time.
            requestParams.addQueryStringParameter("takemoney", takeMoneyList.get(spinnerCanTake.getSelectedItemPosition()));
            if (takeType.equals("1")) {
                requestParams.addQueryStringParameter("bankname", bankName);
                requestParams.addQueryStringParameter("banknum", bankCardId);
                requestParams.addQueryStringParameter("username", bankUserName);
                /**
                 * sign  MD5（userid + taketype + takemoney + bankname + banknum + username）
                 */
                String sign = userId + takeType + takeMoneyList.get(spinnerCanTake.getSelectedItemPosition()) + bankName + bankCardId + bankUserName;
                // Signs with the lowercase MD5 of the fields joined with no separators in this
                // order; for example, userid "u1", type "1", amount "3000", bank "B", card "C" and
                // holder "H" hash "u113000BCH".
                String md5sign = MD5Util.MD5(sign).toLowerCase();
                requestParams.addQueryStringParameter("sign", md5sign);
            } else {

                /**
                 * sign  MD5（userid + taketype + takemoney）
                 */
                String sign = userId + takeType + takeMoneyList.get(spinnerCanTake.getSelectedItemPosition());
                // Without bank fields only userid, type and amount are joined; for example, "u1" +
                // "0" + "3000" hashes "u103000".
                String md5sign = MD5Util.MD5(sign).toLowerCase();
                requestParams.addQueryStringParameter("sign", md5sign);
            }

            String takeUrl = mContext.getString(R.string.service_url) + "/SelfMedia/TakeMoney.ashx";
            // A synchronous request run on the worker thread; the reply is stored as-is and the
            // task returns true whatever it holds.
            takeMoneyResult = HttpClient.GetSyncByParams(takeUrl, requestParams);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Message 101 hands the stored reply to TakeHandler on the main thread.
            takeHandler.sendEmptyMessage(101);
        }
    }

    //提现处理
    private class TakeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                // A null or empty reply, or anything other than "1", counts as failure.
                if (StringUtils.isNotEmpty(takeMoneyResult) && takeMoneyResult.equals("1")) {
                    Toast.makeText(mContext, "提现成功", Toast.LENGTH_SHORT).show();
                    // Result code 100 tells the caller that the withdrawal succeeded.
                    setResult(100);
                    finish();
                } else {
                    Toast.makeText(mContext, "提现失败", Toast.LENGTH_SHORT).show();
                    btnTake.setEnabled(true);
                    btnTake.setClickable(true);
                }
            }
        }
    }

    //待提现数据
    private class WantTakeMoneyAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog if one already exists.
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            String telChargeUrl = mContext.getString(R.string.service_url) + "/SelfMedia/WantTakeMoney.ashx";
            // The reply is parsed into MyTakeSalary only when it is non-empty; otherwise
            // takeSalary stays null and MyHandler leaves the form unfilled.
            String takeResult = HttpClient.GetSyncByParams(telChargeUrl, requestParams);
            if (StringUtils.isNotEmpty(takeResult)) {
                takeSalary = JsonUtil.JsonToObject(takeResult, MyTakeSalary.class);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            handler.sendEmptyMessage(101);
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                // Dismissed before the data check, so the dialog closes even when the fetch
                // returned nothing.
                progressDialog.dismiss();

                if (takeSalary != null) {
                    txtCanTake.setText(takeSalary.getCantakemoney());

                    //可提现金额按3000的倍数列出，不足3000时只有0
                    Integer salary = new BigDecimal(takeSalary.getCantakemoney()).intValue();
                    int canTakeSalary = salary;
                    if (canTakeSalary >= 3000) {
                        // For example, 6500 / 3000 = 2 gives the entries "3000" and "6000"; the
                        // remaining 500 is not offered.
                        int cout = canTakeSalary / 3000;
                        for (int i = 1; i <= cout; i++)
                            takeMoneyList.add("" + i * 3000);
                    } else {
                        takeMoneyList.add("0");
                    }

                    // The adapter wraps takeMoneyList, so a spinner position maps directly to a
                    // list index.
                    adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, takeMoneyList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCanTake.setAdapter(adapter);
                    // Pre-fills the bank fields with the details returned by the server so they
                    // need not be retyped.
                    txtBankNum.setText(takeSalary.getBankcardnum());
                    txtBankeName.setText(takeSalary.getBankname());
                    txtUserName.setText(takeSalary.getBankusername());
                }

            }
        }
    }
}
