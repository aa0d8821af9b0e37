/*
 * A login screen that checks that both fields are non-empty, disables the login button and runs
 * LoginAsynTask. The task sends regnum and regpwd to userlogin.php and stores the reply in
 * resultXml. It then posts message 101 to LoginHandler. On the main thread, the handler treats a
 * first ret element equal to "0" as success. On success it saves the account through
 * GetLoginPhoneNum and finishes; on failure it re-enables the button. The other two controls only
 * open the registration and password change screens.
 */
package com.belterio.ylwx.netphone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.netphone.utils.GetLoginPhoneNum;
import com.belterio.ylwx.netphone.utils.HttpClient;
import com.lidroid.xutils.http.RequestParams;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LoginActivity extends Activity {
    Context mContext;
    EditText txtUser;
    EditText txtPwd;

    // 登录按钮
    Button btnLogin;

    // 注册按钮
    Button btnReg;

    // 修改密码
    TextView txtModifyPwd;

    private ProgressDialog progressDialog = null;
    /**
     * Created in initView on the main thread, so its messages are handled where views may be
     * changed.
     */
    LoginHandler loginHandler;

    /**
     * Raw login reply, written by the background task and read by LoginHandler.
     */
    String resultXml;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initLinstenr();
    }

    private void initView() {
        this.mContext = this;

        loginHandler = new LoginHandler();

        txtUser = (EditText) findViewById(R.id.txt_login_username);
        txtPwd = (EditText) findViewById(R.id.txt_login_pwd);
        btnLogin = (Button) findViewById(R.id.btn_login_login);
        btnReg = (Button) findViewById(R.id.btn_login_reg);
        txtModifyPwd =(TextView) findViewById(R.id.txt_login_modifypwd);

    }


    private void initLinstenr() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each empty-field check stops with a toast before any request is made, and the
                // account is checked first.
                if (txtUser.getText().length() == 0) {
                    Toast.makeText(mContext, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtPwd.getText().length() == 0) {
                    Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled while a request is running, so it cannot start a
                // second task. Only the failure branch of LoginHandler turns it back on.
                btnLogin.setClickable(false);
                btnLogin.setEnabled(false);
                new LoginAsynTask().execute();
            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, RegisteredActivity.class);
                startActivity(myIntent);
            }
        });

        txtModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, ModifyPwdActivity.class);
                startActivity(myIntent);
            }
        });

    }

    // 登录
    private class LoginAsynTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the request starts; LoginHandler dismisses it on both the success and
            // the failure path.
            progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams rparams = new RequestParams();
            // The field text is read when the task runs, so it is the value present at that moment
            // that gets sent.
            rparams.addQueryStringParameter("regnum", txtUser.getText().toString());
            rparams.addQueryStringParameter("regpwd", txtPwd.getText().toString());

            String wantTakeUrl = mContext.getString(R.string.phone_url) +  "/api/userlogin.php";
            resultXml = HttpClient.GetSyncByParams(wantTakeUrl, rparams);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Parsing is left to LoginHandler through message 101 instead of being done here.
            loginHandler.sendEmptyMessage(101);
        }
    }

    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                progressDialog.dismiss();
                // A null reply is parsed as an empty document, which has no ret element, so it
                // falls into the failure branch.
                Document doc = Jsoup.parse(resultXml == null ? "" : resultXml);
                Elements linksElements = doc.select("ret");

                // Success needs the text of the first ret element to be exactly "0". A reply of
                // <ret>0</ret> logs in, while <ret>1</ret> or a reply without ret fails.
                if (linksElements.size() > 0 && linksElements.get(0).text().equals("0")) {
                    Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
                    // The typed account is saved before finish, so it is the account that was just
                    // checked by the server.
                    GetLoginPhoneNum.setLoginNum(mContext, txtUser.getText().toString());
                    finish();
                } else {
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                    btnLogin.setClickable(true);
                    btnLogin.setEnabled(true);
                }
            }
            super.handleMessage(msg);
        }
    }
}
