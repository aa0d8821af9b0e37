/*
 * Collects a withdrawal amount, bank card number, bank name and cardholder name, then submits them
 * with an MD5-hashed payment password to the server. The amount comes from the "money" intent
 * extra at creation, while the three bank fields are refilled from the server on every resume. A
 * tap on the take button checks the four fields, disables and greys the button, and opens a
 * password dialog whose confirm button posts the withdrawal. Both requests go through one helper
 * that posts to the service URL plus a path and hands the reply, tagged 0 for bank info or 1 for
 * withdrawal, to update; the cancel, blank-input, failed-reply and network-failure paths re-enable
 * the button.
 */
package com.belterio.ylwx.lshop.ui.leagueconstruction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.PhoneActivityInfo;
import com.belterio.ylwx.lshop.entity.RechargeFetch;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WithdrawalsActivity extends Activity {

    /**
     * Amount to withdraw: prefilled from the launching intent and sent unchanged as takemoney.
     */
    @ViewInject(R.id.txt_chargefecth_takemoney)
    EditText mTxtTakeMoney;

    @ViewInject(R.id.txt_rechargefetch_bankenum)
    EditText mTxtBankeNum;
    @ViewInject(R.id.txt_rechargefetch_bankname)
    EditText mTxtBankeName;
    @ViewInject(R.id.txt_rechargefetch_name)
    EditText mTxtUserName;
    /**
     * Disabled while a withdrawal is pending; enableTake is the only place that turns it back on.
     */
    @ViewInject(R.id.btn_rechargfecth_take)
    Button mBtnTake;

    private Context mContext;
    private GlobleApp globleApp;

    private String type;
    /**
     * Request tag, 0 for the bank-info fetch and 1 for the withdrawal; it is set before each
     * request and passed by value to HttpUtils, so each callback keeps the tag it was sent with
     * even if a later request changes this field.
     */
    private int state;
    /**
     * Last parsed bank-info reply; it is only used to fill the three bank fields.
     */
    private RechargeFetch bankInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        // Injection must follow setContentView so the annotated fields can find their views; until
        // it runs they are null.
        ViewUtils.inject(this);
        mContext = this;
        globleApp = (GlobleApp) getApplication();

        // A missing intent extra or a blank "money" extra leaves the amount field empty.
        if (getIntent() != null && StringUtil.isNotBlank(getIntent().getStringExtra("money"))) {
            mTxtTakeMoney.setText(getIntent().getStringExtra("money"));
        } else {
            mTxtTakeMoney.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs on every resume, so coming back to this screen replaces any edits in the
        // bank fields with the server's values.
        getBankInfo();
    }

    @OnClick({R.id.btn_rechargfecth_take, R.id.img_activity_withdrawals_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rechargfecth_take:

                //提现金额
                if (StringUtil.isBlank("" + mTxtTakeMoney.getText())) {
                    // Checks run in the order amount, card number, bank name, cardholder; the
                    // first blank field shows its own toast and returns, so only one message
                    // appears per tap.
                    Toast.makeText(mContext, "提现金额不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (StringUtil.isBlank("" + mTxtBankeNum.getText())) {
                    Toast.makeText(mContext, "银行卡号不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (StringUtil.isBlank("" + mTxtBankeName.getText())) {
                    Toast.makeText(mContext, "开户行不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (StringUtil.isBlank("" + mTxtUserName.getText())) {
                    Toast.makeText(mContext, "持卡人不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else {

                    //判断提现金额和是否有银行卡在此界面已判断  故只需判断 支付密码
                    mBtnTake.setEnabled(false);
                    // Disabling the button before the dialog opens stops a second tap from opening
                    // another password dialog.
                    mBtnTake.setBackgroundResource(R.color.gray);

                    enterPassWord();
                }

                break;
            case R.id.img_activity_withdrawals_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取银行卡号信息
     */
    private void getBankInfo() {
        // Set before the request is built, because this value becomes the tag that update switches
        // on.
        state = 0;
        String url = "/Personal/WantTakeMoney.ashx";
        RequestParams params = new RequestParams();
        // With no login info or a blank user id, userid is sent as an empty string rather than
        // left out.
        if (globleApp != null && globleApp.getLoginInfo() != null && StringUtil.isNotBlank(globleApp.getLoginInfo().get_flduserid())) {
            params.addBodyParameter("userid", globleApp.getLoginInfo().get_flduserid());
        } else {
            params.addBodyParameter("userid", "");
        }
        HttpUtils(params, url, state);
    }

    /**
     * 收益提现
     */
    private void profitWithdrawals(String password) {
        state = 1;
        String url = "/JinLiSuggest/tixianbank.ashx";
        RequestParams params = new RequestParams();
        if (globleApp != null && globleApp.getLoginInfo() != null && StringUtil.isNotBlank(globleApp.getLoginInfo().get_flduserid())) {
            params.addBodyParameter("userid", globleApp.getLoginInfo().get_flduserid());
        } else {
            params.addBodyParameter("userid", "");
        }
        params.addBodyParameter("takemoney", StringUtil.isNotBlank("" + mTxtTakeMoney.getText()) ? mTxtTakeMoney.getText().toString() : "");
        // Only the MD5 of the password is sent; a blank password sends an empty paypwd, although
        // the dialog already stops blank input before this call.
        params.addBodyParameter("paypwd", StringUtil.isNotBlank(password) ? MD5Util.MD5(password) : "");
        params.addBodyParameter("banknum", StringUtil.isNotBlank(mTxtBankeNum.getText().toString()) ? mTxtBankeNum.getText().toString() : "");
        params.addBodyParameter("bankname", StringUtil.isNotBlank(mTxtBankeName.getText().toString()) ? mTxtBankeName.getText().toString() : "");
        params.addBodyParameter("username", StringUtil.isNotBlank(mTxtUserName.getText().toString()) ? mTxtUserName.getText().toString() : "");

        HttpUtils(params, url, state);
    }

    /**
     * Posts params to service_url plus url and passes a non-blank reply to update with the given
     * tag; a blank reply or a network failure re-enables the take button, and only a network
     * failure shows the busy toast.
     */
    private void HttpUtils(RequestParams params, String url, final int state) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.service_url) + url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (StringUtil.isNotBlank(responseInfo.result)) {
                            update(state, responseInfo.result);
                        } else {
                            enableTake();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        enableTake();
                        Toast.makeText(mContext, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Parses the reply by tag: 0 reads RechargeFetch and fills each bank field, using an empty
     * string for any missing value; 1 reads PhoneActivityInfo and either closes on success or
     * re-enables the button.
     */
    private void update(int state, String result) {
        switch (state) {
            case 0: //获取银行卡信息
                if (StringUtil.isNotBlank(result)) {
                    bankInfo = new Gson().fromJson(result, RechargeFetch.class);
                    if (bankInfo != null) {
                        mTxtBankeNum.setText(StringUtil.isNotBlank(bankInfo.getBankcardnum()) ? bankInfo.getBankcardnum() : "");
                        mTxtBankeName.setText(StringUtil.isNotBlank(bankInfo.getBankname()) ? bankInfo.getBankname() : "");
                        mTxtUserName.setText(StringUtil.isNotBlank(bankInfo.getBankusername()) ? bankInfo.getBankusername() : "");
                    }
                }
                break;
            case 1: //提现
                if (StringUtil.isNotBlank(result)) {
                    PhoneActivityInfo phoneActivityInfo = new Gson().fromJson(result, PhoneActivityInfo.class);
                    if (StringUtil.isNotBlank(phoneActivityInfo.getStatus())) {
                        // Only the exact status "200" counts as success; a status such as "500"
                        // re-enables the button and shows the server's msg text.
                        if (phoneActivityInfo.getStatus().equals("200")) {
                            Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            enableTake();
                            Toast.makeText(this, phoneActivityInfo.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        enableTake();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Undoes the disabled look by swapping the gray color background back to the rounded drawable.
     */
    private void enableTake() {
        mBtnTake.setEnabled(true);
        mBtnTake.setBackgroundResource(R.drawable.btn_roundrect);
    }

    private void enterPassWord() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        final EditText inputText = new EditText(mContext);

        // Masked text input, but the dialer key listener then limits which keys are accepted, and
        // the length filter caps the entry at 15 characters.
        inputText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        inputText.setKeyListener(DialerKeyListener.getInstance());
        inputText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(15)
        });

        inputText.setHint("请输入支付密码");

        // Not cancelable, so the dialog only closes through its buttons, and each button leads
        // either to enableTake or to a request whose outcome handles the button; the take button
        // cannot be left disabled by dismissing it.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("如未设置,请先至掌上便利店个人资料中进行设置!")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputText)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        enableTake();
                    }
                });
        alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed text is both checked and sent, so an entry of " 1234 " posts the MD5
                // of "1234", and an entry of only spaces counts as blank.
                if (!StringUtil.isNotBlank(inputText.getText().toString().trim())) {
                    enableTake();
                    Toast.makeText(mContext, "支付密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    profitWithdrawals(inputText.getText().toString().trim());
                }
            }

        });
        alertDialog.show();
    }
}
