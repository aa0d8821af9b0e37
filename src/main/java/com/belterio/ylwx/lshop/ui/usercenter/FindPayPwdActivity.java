/*
 * Lets a logged-in user reset the payment password. The entered 11-character phone number is
 * posted to a forgot-password endpoint; the reply is kept as the verification code together with
 * the number, and a 60-second countdown runs on the code button. On confirm, the entered phone and
 * code must match those kept values and both passwords must be non-empty. A background task then
 * sends the user id and MD5 hashes of the login and new payment passwords to an update endpoint
 * and stores the raw reply in a shared field. It then posts message 101 to a handler, which turns
 * the reply into a toast and either closes the screen or re-enables the confirm button.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.commons.lang.StringUtils;

/***找回支付密码***/
public class FindPayPwdActivity extends Activity {

    @ViewInject(R.id.txt_findpaypwd_mobile)
    EditText txtMoblie;
    @ViewInject(R.id.txt_findpaypwd_checkcode)
    EditText txtCheckCode;
    @ViewInject(R.id.txt_findpaypwd_loginpwd)
    EditText txtLoginPwd;
    @ViewInject(R.id.txt_findpaypwd_paypwd)
    EditText txtNewPayPwd;

    @ViewInject(R.id.btn_findpaypwd_getcode)
    Button btnGetCode;
    @ViewInject(R.id.btn_findpaypwd_up)
    Button btnOk;
    @ViewInject(R.id.btn_findpaypwd_back)
    ImageView btnBack;


    Context mContext;
    private ProgressDialog progressDialog = null;
    private CountDownTimer countDownTimer;
    /**
     * Phone number for which the server last returned a code; set only in the success branch of
     * valPhone and compared at confirm time.
     */
    String phone;
    /**
     * Raw server reply taken as the verification code; confirm compares the trimmed input against
     * it.
     */
    String checkCode;

    /**
     * Taken from the app's login info in initData; stays null when no login info is present.
     */
    String userId;
    ModifyHandler handler;

    /**
     * Written by doInBackground on the worker thread and read by ModifyHandler only after message
     * 101 arrives.
     */
    String modifyResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpaypwd);
        // Fills the @ViewInject fields, so it must run after setContentView and before
        // setLinstener, which dereferences those views.
        ViewUtils.inject(this);
        mContext = this;
        // Created on the main thread, so handleMessage runs on the UI thread and may touch views
        // and show toasts.
        handler=new ModifyHandler();
        initData();
        setLinstener();
    }

    private void initData(){
        // 60000 ms total with 1000 ms ticks, so the label counts down from "剩余:59秒". onFinish
        // restores the exact idle text that the click listener compares against to allow a new
        // request.
        countDownTimer=new CountDownTimer(1000*60,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText("剩余:"+millisUntilFinished / 1000+"秒");
            }

            @Override
            public void onFinish() {
                btnGetCode.setText("获取验证码");
                btnGetCode.setClickable(true);
            }
        };
        GlobleApp app=(GlobleApp) getApplication();
        if (app!=null&&app.getLoginInfo()!=null){
            userId=app.getLoginInfo().get_flduserid();

        }
    }

    private void setLinstener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer!=null){
                    // The button label doubles as state: only the idle label lets a new code
                    // request start; a countdown label leads to the "already sent" toast instead.
                    if (btnGetCode.getText().equals("获取验证码")){
                        // valPhone returns true as soon as the request is sent for 11-character
                        // input, so the countdown starts before the server has replied.
                        if (valPhone()) {
                            countDownTimer.start();
                            btnGetCode.setClickable(false);
                        }
                    }else{
                        Toast.makeText(mContext,"验证码已发送,请耐心等待信息!",Toast.LENGTH_SHORT).show();
                    }



                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtMoblie.getWindowToken(), 0);
                //使edittext失去焦点
                txtMoblie.clearFocus();

                // Checks run in order (phone, code, login password, payment password), and the
                // first failure shows its toast and stops. Phone and code inputs are trimmed
                // before comparing.
                if (!txtMoblie.getText().toString().trim().equals(phone)){
                    Toast.makeText(mContext,"输入的手机号码与获取的验证码不符!",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkCode.equals(txtCheckCode.getText().toString().trim())){
                    Toast.makeText(mContext,"验证码输入错误!",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(txtLoginPwd.getText().toString())){
                    Toast.makeText(mContext,"登录密码不能为空!",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(txtNewPayPwd.getText().toString())){
                    Toast.makeText(mContext,"支付密码不能为空!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocks repeat submissions while the task runs; ModifyHandler turns the button
                // back on for every reply except success.
                btnOk.setClickable(false);
                btnOk.setEnabled(false);
                new FindPayPwdAsyncTask().execute();

            }
        });
    }

   private boolean valPhone(){
        // Only the length is checked: any 11 characters pass, while 10 or 12 characters show the
        // error toast and return false.
        if (txtMoblie.getText().toString().length()==11){
          RequestParams requestParams=new RequestParams();
            requestParams.addBodyParameter("phone",txtMoblie.getText().toString());

            HttpUtils http=new HttpUtils();
            // Sent asynchronously; the callbacks below run later, after valPhone has already
            // returned.
            http.send(HttpRequest.HttpMethod.POST,mContext.getString(R.string.service_url)+"/login/ForgetPassword.ashx",requestParams,new RequestCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // "namefalse" and "Phonefalse" are error markers. Any other non-empty reply is
                    // stored as the code, along with the phone field's content at the moment the
                    // reply arrives.
                    if (responseInfo!=null&&responseInfo.result!=null&&!responseInfo.result.equals("")){
                        if (responseInfo.result.equals("namefalse")){
                            Toast.makeText(mContext,"该手机号码不存在!",Toast.LENGTH_SHORT).show();
                        }else if (responseInfo.result.equals("Phonefalse")){
                            Toast.makeText(mContext,"获取验证码失败!",Toast.LENGTH_SHORT).show();
                        }else {
                            checkCode=responseInfo.result;
                            phone=txtMoblie.getText().toString();
                        }


                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(mContext,"请求获取验证码失败,请检查网络!",Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }else {
            Toast.makeText(mContext,"请输入正确的手机号码!",Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    private class FindPayPwdAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only while the field is null; ModifyHandler dismisses it when
            // message 101 is handled.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }

        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            // The execute arguments are not used; every parameter is read directly from the views
            // and fields.
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            requestParams.addQueryStringParameter("loginpwd", MD5Util.MD5(txtLoginPwd.getText().toString()));
            requestParams.addQueryStringParameter("newpaypwd", MD5Util.MD5(txtNewPayPwd.getText().toString()));
            String persionUrl = mContext.getString(R.string.service_url) + "/login/UpdatePayPwd.ashx";

            // Blocking call, which is why it runs in doInBackground; the reply string is left in
            // modifyResult for the handler.
            modifyResult = HttpClient.GetSyncByParams(persionUrl, requestParams);

            // Always returns true; onPostExecute ignores the value and relies on modifyResult
            // instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            // 101 is the only message code ModifyHandler reacts to.
            handler.sendEmptyMessage(101);

        }
    }

    private class ModifyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==101){
                progressDialog.dismiss();
                // A reply of "1" means success and closes the screen. "nouser" and "loginpwderr"
                // get their own toasts. Any other reply, or an empty or null one, gets the generic
                // failure toast. Every branch except success re-enables the confirm button.
                if (StringUtils.isNotEmpty(modifyResult)){
                    if (modifyResult.equals("1")){
                        Toast.makeText(mContext,"密码修改成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (modifyResult.equals("nouser")){
                        Toast.makeText(mContext,"用户不存在",Toast.LENGTH_SHORT).show();
                        btnOk.setEnabled(true);
                        btnOk.setClickable(true);
                    }else if (modifyResult.equals("loginpwderr")){
                        Toast.makeText(mContext,"登录密码不正确",Toast.LENGTH_SHORT).show();
                        btnOk.setEnabled(true);
                        btnOk.setClickable(true);
                    } else{
                        Toast.makeText(mContext,"支付密码修改失败",Toast.LENGTH_SHORT).show();
                        btnOk.setEnabled(true);
                        btnOk.setClickable(true);
                    }
                }else{
                    Toast.makeText(mContext,"支付密码修改失败",Toast.LENGTH_SHORT).show();
                    btnOk.setEnabled(true);
                    btnOk.setClickable(true);
                }
            }
        }
    }

}
