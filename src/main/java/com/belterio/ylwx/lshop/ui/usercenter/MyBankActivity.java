/*
 * Loads the signed-in user's saved bank name, card number and holder name into three fields, lets
 * the user submit edited values, and shows an HTML article in a WebView. onCreate injects the
 * views, creates two main-thread handlers, then initData wires the buttons and starts the fetch
 * task, and getData loads the article. Each AsyncTask makes a synchronous request in the
 * background, stores the response in a field (rechargeFetch or modifyResult), and posts message
 * 101 to its own handler. That handler dismisses the shared progress dialog and updates the views
 * from the stored field.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Content;
import com.belterio.ylwx.lshop.entity.RechargeFetch;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyBankActivity extends Activity {
    @ViewInject(R.id.btn_mybank_back)
    ImageView btnBack;
    @ViewInject(R.id.btn_mybank_take)
    Button btnOk;
    @ViewInject(R.id.txt_mybank_bankenum)
    EditText txtCardId;
    @ViewInject(R.id.txt_mybank_bankname)
    EditText txtBankName;
    @ViewInject(R.id.txt_mybank_name)
    EditText txtName;
    /**
     * Displays the HTML content of the first item returned by the GetSays request in getData.
     */
    @ViewInject(R.id.bankwebview)
    WebView bankwview;
    Context mContext;
    /**
     * Shared by both tasks and created only while null, so whichever task runs first creates it
     * and any later task reuses that same instance.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set in initData only when login info exists; it is sent as the userid query parameter by
     * both tasks.
     */
    String userId;
    /**
     * Filled by RechargeCanTakeAsyncTask; it stays null when the response is empty, and
     * CanTakeHandler then leaves the fields unchanged.
     */
    RechargeFetch rechargeFetch;
    CanTakeHandler canTakeHandler;
    ModifyBankHandler modifyBankHandler;
    /**
     * Raw response text from the update request, which ModifyBankHandler compares against "1",
     * "nouser" and "havecard".
     */
    String modifyResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybank);
        // Must run before initData, because initData sets listeners on the injected view fields.
        ViewUtils.inject(this);
        mContext = MyBankActivity.this;
        // Both handlers are created here on the UI thread, so their handleMessage code runs on
        // that thread and may touch views.
        canTakeHandler = new CanTakeHandler();
        modifyBankHandler = new ModifyBankHandler();
        initData();
        getData();
    }

    // 连接接口获取文章
    List<Content> list;

    /**
     * POSTs with saystype=5 in the query and parses the body as a JSON array of Content. Only the
     * first element's fldContent is loaded as UTF-8 HTML. A null or empty body, invalid JSON, an
     * empty list or a request failure all leave the WebView as it was.
     */
    private void getData() {

        HttpUtils httputils = new HttpUtils();
        httputils.send(HttpRequest.HttpMethod.POST, getString(R.string.service_url)
                        + "/Personal/GetSays.ashx?saystype=5",
                null, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println("123456" + result);
                        if (result != null) {
                            if (result.length() > 0) {
                                Type type = new TypeToken<ArrayList<Content>>() {
                                }.getType();
                                try {
                                    list = new Gson().fromJson(result, type);
                                } catch (JsonParseException e) {
                                    // On invalid JSON the method returns before the size check, so
                                    // list keeps whatever value it held before.
                                    return;
                                }
                                if (list != null && list.size() > 0) {
                                    bankwview.loadDataWithBaseURL(null, list.get(0).getFldContent(), "text/html", "utf-8", null);
                                }
                            }
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                });
    }

    private void initData() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBankActivity.this.finish();
            }
        });
        //确定
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order card number, bank name, holder, and only the
                // first empty one produces a toast. StringUtils.isEmpty is true only for null or
                // "", so a field containing only spaces passes.
                if (StringUtils.isEmpty(txtCardId.getText().toString())) {
                    Toast.makeText(mContext, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(txtBankName.getText().toString())) {
                    Toast.makeText(mContext, "开户行不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(txtName.getText().toString())) {
                    Toast.makeText(mContext, "持卡人不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    //保存银行卡信息
                    btnOk.setEnabled(false);
                    btnOk.setClickable(false);
                    new ModifyBankAsyncTask().execute();
                }
            }
        });
        GlobleApp gloabeApp = (GlobleApp) getApplication();
        // The stored bank details are fetched only for a logged-in user; otherwise userId stays
        // null and the three fields start empty.
        if (gloabeApp != null && gloabeApp.getLoginInfo() != null) {
            userId = gloabeApp.getLoginInfo().get_flduserid();
            new RechargeCanTakeAsyncTask().execute();
        }


    }

    /**
     * 获取充值的提现的信息
     */
    private class RechargeCanTakeAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            String rechargeUrl = mContext.getString(R.string.service_url) + "/Personal/WantTakeMoney.ashx";
            // Blocking request, run here on the AsyncTask worker thread.
            String rechargeResult = HttpClient.GetSyncByParams(rechargeUrl, requestParams);
            if (StringUtils.isNotEmpty(rechargeResult)) {
                rechargeFetch = JsonUtil.JsonToObject(rechargeResult, RechargeFetch.class);
            }
            // Always returns true; the outcome reaches the UI through the rechargeFetch field, not
            // through this value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Hands the UI update to CanTakeHandler, which matches what == 101.
            canTakeHandler.sendEmptyMessage(101);
        }
    }

    private class CanTakeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // Dismisses the shared dialog even if ModifyBankAsyncTask is using that same
                // instance.
                progressDialog.dismiss();
                if (rechargeFetch != null) {
                    txtBankName.setText(rechargeFetch.getBankname());
                    txtCardId.setText(rechargeFetch.getBankcardnum());
                    txtName.setText(rechargeFetch.getBankusername());
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 保存银行卡信息
     */
    private class ModifyBankAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The three edit fields are read when the background work starts, so edits made after
            // tapping the button are not sent.
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            requestParams.addQueryStringParameter("bankname", txtBankName.getText().toString());
            requestParams.addQueryStringParameter("banknum", txtCardId.getText().toString());
            requestParams.addQueryStringParameter("username", txtName.getText().toString());
            String modifyBankUrl = mContext.getString(R.string.service_url) + "/Personal/UpdateBank.ashx";
            // A null response, or any text other than the three recognised values, leads to the
            // generic failure toast.
            modifyResult = HttpClient.GetSyncByParams(modifyBankUrl, requestParams);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            modifyBankHandler.sendEmptyMessage(101);
        }
    }

    private class ModifyBankHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                progressDialog.dismiss();
                // Checked in order: "1" means success, so the activity closes; "nouser" means an
                // unknown user; "havecard" means the card number is already in use; anything else
                // is a plain failure.
                if ("1".equals(modifyResult)) {
                    Toast.makeText(mContext, "银行卡修改成功", Toast.LENGTH_SHORT).show();
                    MyBankActivity.this.finish();
                } else if ("nouser".equals(modifyResult)) {
                    Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
                    btnOk.setEnabled(true);
                    btnOk.setClickable(true);
                } else if ("havecard".equals(modifyResult)) {
                    Toast.makeText(mContext, "该银行卡已被使用，请更换卡号", Toast.LENGTH_SHORT).show();
                    btnOk.setEnabled(true);
                    btnOk.setClickable(true);
                } else {
                    Toast.makeText(mContext, "银行卡修改失败", Toast.LENGTH_SHORT).show();
                    btnOk.setEnabled(true);
                    btnOk.setClickable(true);
                }
            }
            // Each message is still passed to the base Handler after it is handled here.
            super.handleMessage(msg);
        }

    }
}
