/*
 * Lets a user move prepaid balance to another account identified by phone number and nickname. On
 * create it fetches an HTML notice into the WebView. When the intent carries "userid", it loads
 * the transferable balance in RechargeTransferWantAsynTask, and WantTakeHandler shows that balance
 * and stores it in recharge. The transfer button checks the amount against recharge and the
 * recipient fields, then asks for the payment password. Confirming starts
 * RechargeTransferAsyncTask, whose reply MyHandler turns into a message, a re-enabled button or a
 * finished activity. userId, recharge, transferResult and wantTakeResult are fields that
 * background threads write and the handlers read on the main thread.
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
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Content;
import com.belterio.ylwx.lshop.utils.HttpClient;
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

public class RechargeTransferActivity extends Activity {
    @ViewInject(R.id.txt_transfer_mobile)
    EditText txtMobile;
    @ViewInject(R.id.txt_transfer_nike)
    EditText txtNike;
    @ViewInject(R.id.txt_transfer_pwd)
    EditText txtPwd;
    @ViewInject(R.id.txt_transfer_recharge)
    TextView txtRecharge;
    @ViewInject(R.id.txt_transfer_takemoney)
    EditText txtTransferMoney;
    @ViewInject(R.id.btn_transfer_back)
    ImageView btnBack;
    @ViewInject(R.id.btn_transfer_take)
    Button btnTransfer;
    @ViewInject(R.id.content)
    private WebView content;
    /**
     * Starts empty and is set from the "userid" extra in onCreate. Transfer validation overwrites
     * it with the logged-in user's id when login info exists. It is sent as "uid" and is also the
     * first part of the sign.
     */
    String userId = "";
    Context mContext;
    RechargeTransferActivity.MyHandler handler;
    List<Content> list;
    
    RechargeTransferActivity.WantTakeHandler wantTakeHandler;
    String wantTakeResult;
    
    /**
     * The balance limit, held as decimal text. It stays "0" until the balance request returns a
     * non-empty reply, so until then any positive amount fails the limit check (5 > 0).
     */
    String recharge = "0";
    /**
     * The raw transfer reply, written on the background thread and read by MyHandler when it gets
     * message 101.
     */
    String transferResult;
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargetransfer);
        ViewUtils.inject(this);
        mContext = this;
        list = new ArrayList<Content>();
        getdata();
        // A Handler created here binds to the main thread's Looper, so the messages posted after
        // each task are handled on the UI thread. Both handlers exist before any task can post to
        // them.
        handler = new RechargeTransferActivity.MyHandler();
        wantTakeHandler = new RechargeTransferActivity.WantTakeHandler();

        // The balance is fetched only when the caller passes "userid"; without it recharge keeps
        // "0".
        if (getIntent().getStringExtra("userid") != null) {
            userId = getIntent().getStringExtra("userid");
            RechargeTransferActivity.RechargeTransferWantAsynTask task = new RechargeTransferActivity.RechargeTransferWantAsynTask();
            task.execute();
        }

        // 设置监听事件
        setLinstener();
    }
    /**
     * Posts to GetSays with saystype=4 and no body, parses the reply as a JSON list of Content and
     * renders the first item's HTML. It runs independently of the balance lookup, and a failure is
     * ignored, leaving the WebView blank.
     */
    public void getdata(){
        HttpUtils httputils = new HttpUtils();
        httputils.send(HttpRequest.HttpMethod.POST,getString(R.string.service_url)+"/Personal/GetSays.ashx?saystype=4", null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Type type = new TypeToken<ArrayList<Content>>(){}.getType();
                // list is replaced by the parsed result, which can be null, hence the null and
                // size check below.
                list = new Gson().fromJson(result,type);
                if (list != null && list.size() > 0)
                    content.loadDataWithBaseURL(null, list.get(0).getFldContent(), "text/html", "utf-8", null);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    /**
     * Back returns result code 2 with no Intent, unlike a successful transfer, which adds a
     * "money" extra. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            this.finish();
            flag = true;
        }
        else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * Shows a non-cancelable password dialog that accepts at most 6 characters. On confirm, the
     * typed text is copied into txtCtrl, then txtPwd is checked; the only caller passes txtPwd, so
     * the check sees the new text. Cancel does nothing and leaves the button enabled.
     */
    private void setText(String title, final TextView txtCtrl) {
        final EditText inputText = new EditText(mContext);
        inputText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The dialer key listener limits typed characters to dialer keys, so the password is
        // effectively numeric.
        inputText.setKeyListener(DialerKeyListener.getInstance());
        inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6)});
        inputText.setHint("请输入支付密码");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputText).setNegativeButton("取消", null);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                txtCtrl.setText(inputText.getText().toString());
                if (StringUtils.isEmpty(txtPwd.getText().toString())) {
                    Toast.makeText(mContext, "支付密码不能为空", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The button is disabled before the request starts so another tap cannot send
                    // a second transfer. MyHandler re-enables it for every reply except success.
                    btnTransfer.setEnabled(false);
                    btnTransfer.setClickable(false);
                    RechargeTransferActivity.RechargeTransferAsyncTask task = new RechargeTransferActivity.RechargeTransferAsyncTask();
                    task.execute();
                }
            }
        });
        builder.show();
    }

    /**
     * 设置监听事件
     */
    private void setLinstener() {
        // 返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeTransferActivity.this.finish();
            }
        });

        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(txtTransferMoney.getText().toString())) {
                    Toast.makeText(mContext, "转账金额不能为空", Toast.LENGTH_SHORT).show();
                }
                else {

                    BigDecimal transferMoney;
                    BigDecimal rechargeMoney;
                    try {
                        transferMoney = new BigDecimal(txtTransferMoney.getText().toString());
                        // recharge is server text, so a non-numeric balance reply also lands in
                        // this catch and shows the amount-format toast.
                        rechargeMoney = new BigDecimal(recharge);
                    }
                    catch (NumberFormatException e) {
                        Toast.makeText(mContext, "转账金额格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // compareTo returns 1 only when the amount exceeds the balance. For example,
                    // "120" against "100.00" is rejected, while "100" against "100.00" compares as
                    // 0 and passes, since scale is ignored.
                    if (transferMoney.compareTo(rechargeMoney) == 1) {
                        Toast.makeText(mContext, "转账金额不能大于预付货", Toast.LENGTH_SHORT).show();
                    }
                    else if (transferMoney.compareTo(new BigDecimal(0)) <= 0) {
                        Toast.makeText(mContext, "转账金额需大于0", Toast.LENGTH_SHORT).show();
                    }
                    else if (StringUtils.isEmpty(txtMobile.getText().toString())) {
                        Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // With login info, userId becomes the logged-in user's id and a transfer
                        // to one's own username is refused. Without it, userId keeps the intent
                        // value.
                        GlobleApp globleApp = (GlobleApp)getApplication();
                        if (globleApp != null && globleApp.getLoginInfo() != null) {
                            userId = globleApp.getLoginInfo().get_flduserid();
                            if (txtMobile.getText().toString().equals(globleApp.getLoginInfo().get_fldusername())) {
                                Toast.makeText(mContext, "不能为自己转账", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (StringUtils.isEmpty(txtNike.getText().toString())) {
                            Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The password is asked for only after every check passes; the request
                            // itself starts from the dialog's confirm button.
                            setText("支付密码", txtPwd);
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles message 101 after the transfer task. Only the reply "1" counts as success. It
     * returns result 2 with "money" set to the amount prefixed by "-", such as "-50", and
     * finishes. Any other reply, including null or an unknown code, shows a toast and re-enables
     * the button.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if ("1".equals(transferResult)) {
                    Toast.makeText(mContext, "转账成功", Toast.LENGTH_SHORT).show();
                    Intent myIntent = new Intent();
                    myIntent.putExtra("money", "-" + txtTransferMoney.getText().toString());
                    setResult(2, myIntent);
                    RechargeTransferActivity.this.finish();
                }
                else if ("nomoney".equals(transferResult)) {
                    Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
                    btnTransfer.setEnabled(true);
                    btnTransfer.setClickable(true);
                }
                else if ("othererror".equals(transferResult)) {
                    Toast.makeText(mContext, "对方账户信息错误", Toast.LENGTH_SHORT).show();
                    btnTransfer.setEnabled(true);
                    btnTransfer.setClickable(true);
                }
                else if ("nouser".equals(transferResult)) {
                    Toast.makeText(mContext, "转账人不存在", Toast.LENGTH_SHORT).show();
                    btnTransfer.setEnabled(true);
                    btnTransfer.setClickable(true);
                }
                else if ("pwderror".equals(transferResult)) {
                    Toast.makeText(mContext, "支付密码错误，不能转账", Toast.LENGTH_SHORT).show();
                    btnTransfer.setEnabled(true);
                    btnTransfer.setClickable(true);
                }
                else {
                    Toast.makeText(mContext, "转账失败", Toast.LENGTH_SHORT).show();
                    btnTransfer.setEnabled(true);
                    btnTransfer.setClickable(true);
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Sends the transfer as query parameters. It always returns true, because success is decided
     * only by the reply text MyHandler reads.
     */
    private class RechargeTransferAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams params2 = new RequestParams();
            params2.addQueryStringParameter("uid", userId);
            params2.addQueryStringParameter("otherphone", txtMobile.getText().toString());
            params2.addQueryStringParameter("othername", txtNike.getText().toString());
            params2.addQueryStringParameter("moneys", txtTransferMoney.getText().toString());
            // The password goes out as its MD5 digest, and it is not part of the sign.
            params2.addQueryStringParameter("pwd", MD5Util.MD5(txtPwd.getText().toString()));

            // The sign is the MD5 of userId, phone, nickname and amount joined in that order with
            // no separators, then lowercased. For example, "7", "13800000000", "a" and "5" give
            // "713800000000a5" before hashing. Changing the order or the fields changes the sign.
            String signStr = userId + txtMobile.getText().toString() + txtNike.getText().toString()
                    + txtTransferMoney.getText().toString();
            String md5sign = MD5Util.MD5(signStr);
            md5sign = md5sign.toLowerCase();

            params2.addQueryStringParameter("sign", md5sign);

            String transferUrl = mContext.getString(R.string.service_url) + "/Personal/TransMoney.ashx";
            // This blocking call runs off the main thread in doInBackground, and its result is
            // kept in a field for the handler.
            transferResult = HttpClient.GetSyncByParams(transferUrl, params2);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // onPostExecute runs on the main thread and hands off to MyHandler with what 101.
            handler.sendEmptyMessage(101);
        }
    }
    
    /**
     * Dismisses the loading dialog and shows the balance. A non-empty reply becomes both the shown
     * text and the recharge limit. An empty or null reply shows "0.0" but leaves recharge at its
     * previous value.
     */
    private class WantTakeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                progressDialog.dismiss();
                if (StringUtils.isNotEmpty(wantTakeResult)) {
                    txtRecharge.setText(wantTakeResult);
                    recharge = wantTakeResult;
                }
                else {
                    txtRecharge.setText("0.0");
                }
            }

            super.handleMessage(msg);
        }
    }
    
    private class RechargeTransferWantAsynTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                // The dialog is created only while the field is null and is dismissed by
                // WantTakeHandler when the reply arrives.
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams params2 = new RequestParams();
            // Only uid is sent, and the reply text itself is used as the balance.
            params2.addQueryStringParameter("uid", userId);

            String wantTakeUrl = mContext.getString(R.string.service_url) + "/Personal/WantTrans.ashx";
            wantTakeResult = HttpClient.GetSyncByParams(wantTakeUrl, params2);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            wantTakeHandler.sendEmptyMessage(101);
        }
    }
}
