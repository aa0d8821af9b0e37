/*
 * Lets a logged-in user change their password. The modify button checks the three inputs, disables
 * itself and starts a background task. That task sends the user id and MD5 hashes of the old and
 * new passwords to the service's UpdatePwd endpoint. It stores the raw reply in modifyResult and
 * then posts message 101 to ModifyHandler, which reads that shared field on the main thread. A
 * reply of "1" clears stored preferences, resets the chat password with a second POST, closes this
 * screen and opens login; any other reply shows a message and re-enables the button.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.belterio.ylwx.lshop.utils.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.commons.lang.StringUtils;

/**
 * 修改密码页面
 */
public class ModifyPwdActivity extends Activity {
    /**
     * Fields marked with ViewInject stay null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.img_modfiypwd_goback)
    ImageView btnBack;
    @ViewInject(R.id.btn_modifypwd_up)
    Button btnModify;
    @ViewInject(R.id.txt_mpwd_oldpwd)
    EditText txtOldPwd;
    @ViewInject(R.id.txt_mpwd_newpwd)
    EditText txtNewPwd;
    @ViewInject(R.id.txt_mpwd_cpwd)
    EditText txtCpwd;
    Context mContext;
    /**
     * Created lazily by the task's onPreExecute and dismissed by the handler; because it is only
     * created when null, later attempts reuse the same dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Filled from the application's login info inside the task; when no login info exists it keeps
     * its earlier value, which is null on a first attempt.
     */
    String userId;
    /**
     * Raw server reply, written by the background task and read by the handler after message 101.
     */
    String modifyResult;
    ModifyHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        mContext = ModifyPwdActivity.this;
        // Created on the main thread, so handleMessage runs on the UI thread.
        handler = new ModifyHandler();
        // Must run after setContentView and before setLinstener, since the listeners are attached
        // to the injected views.
        ViewUtils.inject(this);
        setLinstener();
    }

    /**
     * 设置监听事件
     */
    private void setLinstener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPwdActivity.this.finish();
            }
        });
        //修改
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so each click shows at
                // most one message.
                if (StringUtils.isEmpty(txtOldPwd.getText().toString())) {
                    Toast.makeText(mContext, "旧密码不能为空", Toast.LENGTH_SHORT).show();
                    txtOldPwd.requestFocus();
                } else if (StringUtils.isEmpty(txtNewPwd.getText().toString())) {
                    Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    txtNewPwd.requestFocus();
                } else if (StringUtils.isEmpty(txtCpwd.getText().toString())) {
                    Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    txtCpwd.requestFocus();
                } else if (!txtNewPwd.getText().toString().equals(txtCpwd.getText().toString())) {
                    Toast.makeText(mContext, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
                    txtNewPwd.requestFocus();
                } else {
                    // Disabling the button blocks a second request while one runs; every
                    // non-success branch of the handler turns it back on.
                    btnModify.setEnabled(false);
                    btnModify.setClickable(false);
                    new ModifyAsyncTask().execute();
                }
            }
        });
    }

    /**
     * The params argument is ignored; doInBackground builds its own request parameters.
     */
    private class ModifyAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            RequestParams requestParams = new RequestParams();
            GlobleApp globleApp = (GlobleApp) getApplication();
            if (globleApp != null && globleApp.getLoginInfo() != null) {
                userId = globleApp.getLoginInfo().get_flduserid();
            }
            requestParams.addQueryStringParameter("userid", userId);
            // Both passwords leave the device as MD5 hashes of the typed text.
            requestParams.addQueryStringParameter("newpwd", MD5Util.MD5(txtNewPwd.getText().toString()));
            requestParams.addQueryStringParameter("oldpwd", MD5Util.MD5(txtOldPwd.getText().toString()));
            String persionUrl = mContext.getString(R.string.service_url) + "/Personal/UpdatePwd.ashx";
            // A synchronous call on the worker thread; the reply is kept in the field rather than
            // returned.
            modifyResult = HttpClient.GetSyncByParams(persionUrl, requestParams);
            // Always returns true, so onPostExecute cannot tell success from failure; the handler
            // decides from modifyResult.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // 101 is the only message code ModifyHandler acts on.
            handler.sendEmptyMessage(101);
        }
    }

    private class ModifyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                progressDialog.dismiss();
                if (StringUtils.isNotEmpty(modifyResult)) {
                    // "1" means success, "oldpwdfalse" a wrong old password and "nouser" an
                    // unknown user; any other non-empty reply falls to the generic failure below.
                    if (modifyResult.equals("1")) {
                        Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
                        //清空缓存
                        SPUtils.clear(mContext);
                        //环信修改密码
                        GlobleApp globleApp = (GlobleApp) getApplication();
                        if (globleApp != null && globleApp.getLoginInfo() != null) {
                            // Passes the plain new password text, which restChatPwd hashes itself
                            // before sending.
                            restChatPwd(mContext, globleApp.getLoginInfo().get_fldusername(), txtNewPwd.getText().toString());
                        }
                        LoginUtils.getValLogin(mContext);
                        // The screen is finished before the login page is opened, so closing login
                        // does not return to this form.
                        ModifyPwdActivity.this.finish();
                        //重新弹出登陆页面
                        LoginUtils.openLogin(mContext);

                    } else if (modifyResult.equals("oldpwdfalse")) {
                        Toast.makeText(mContext, "旧密码不正确，不能修改密码", Toast.LENGTH_SHORT).show();
                        btnModify.setEnabled(true);
                        btnModify.setClickable(true);
                    } else if (modifyResult.equals("nouser")) {
                        Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
                        btnModify.setEnabled(true);
                        btnModify.setClickable(true);
                    } else {
                        Toast.makeText(mContext, "密码修改失败", Toast.LENGTH_SHORT).show();
                        btnModify.setEnabled(true);
                        btnModify.setClickable(true);
                    }
                } else {
                    // An empty or null reply, for example when the request produced no body, is
                    // treated as a plain failure.
                    Toast.makeText(mContext, "密码修改失败", Toast.LENGTH_SHORT).show();
                    btnModify.setEnabled(true);
                    btnModify.setClickable(true);
                }
            }
        }

    }

    /**
     * 修改密码 重置环信密码
     */

    private void restChatPwd(Context context, String chatId, String pwd) {
        // The chat reset sends the user name and the MD5 of the new password as POST body fields.
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", chatId);
        params.addBodyParameter("newpwd", MD5Util.MD5(pwd));

        HttpUtils http = new HttpUtils();
        // The request runs asynchronously, so its callback can arrive after this activity has
        // already finished.
        http.send(HttpRequest.HttpMethod.POST,
                context.getString(R.string.service_url) + "/huanxin/ResetPwd.ashx", params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A reply counts as usable only when it is non-null, does not contain
                        // "404" and contains a "{".
                        if (responseInfo.result != null
                                && responseInfo.result.indexOf("404") == -1
                                && responseInfo.result.indexOf("{") != -1) {

                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }


}
