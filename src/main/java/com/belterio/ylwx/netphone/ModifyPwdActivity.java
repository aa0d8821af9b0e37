package com.belterio.ylwx.netphone;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belterio.ylwx.netphone.utils.HttpClient;
import com.lidroid.xutils.http.RequestParams;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * A password change screen that requires all four fields and requires the new and confirmation
 * passwords to match. If they pass, it disables the OK button and runs ModifyPwdAsyncTask, which
 * sends regnum, oldpwd and newpwd to editpassword.php. The reply is stored in modifyResult and
 * handed to ModifyHandler through message 101. A first ret element equal to "0" closes the screen;
 * anything else shows a failure toast and re-enables the button. No progress dialog is shown while
 * the request runs.
 */
public class ModifyPwdActivity extends Activity{
    Context mContext;
    EditText txtPhoneNum;
    EditText txtOldPwd;
    EditText txtNewPwd;
    EditText txtCPwd;
    Button btnOk;

    /**
     * Created in onCreate on the main thread, which lets handleMessage update the button and show
     * toasts.
     */
    ModifyHandler handler;
    /**
     * Raw reply of the change request, written by the background task and read only by
     * ModifyHandler.
     */
    String modifyResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        mContext = this;
        handler = new ModifyHandler();

        initView();
    }

    private void initView() {
        txtPhoneNum = (EditText) findViewById(R.id.txt_mpwd_phonenum);
        txtOldPwd = (EditText) findViewById(R.id.txt_mpwd_oldpwd);
        txtNewPwd = (EditText) findViewById(R.id.txt_mpwd_newpwd);
        txtCPwd = (EditText) findViewById(R.id.txt_mpwd_pwd2);
        btnOk = (Button) findViewById(R.id.btn_mpwd_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in field order, and the first empty field stops the click with
                // its own toast.
                if (txtPhoneNum.getText().length() == 0) {
                    Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtOldPwd.getText().length() == 0) {
                    Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtNewPwd.getText().length() == 0) {
                    Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtCPwd.getText().length() == 0) {
                    Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exact string comparison, so for example "abc" and "abc " count as different and
                // block the request.
                if (!txtNewPwd.getText().toString().equals(txtCPwd.getText().toString())) {
                    Toast.makeText(mContext, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Disabled until ModifyHandler reports failure, so repeated taps cannot queue more
                // requests.
                btnOk.setClickable(false);
                btnOk.setEnabled(false);

                new ModifyPwdAsyncTask().execute();
            }
        });
    }

    // 修改密码后台交互
    private class ModifyPwdAsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams rparams = new RequestParams();
            // The confirmation field is only checked locally and is not sent; only regnum, oldpwd
            // and newpwd go to the server.
            rparams.addQueryStringParameter("regnum", txtPhoneNum.getText().toString());
            rparams.addQueryStringParameter("oldpwd", txtOldPwd.getText().toString());
            rparams.addQueryStringParameter("newpwd", txtNewPwd.getText().toString());
            String regUrl = mContext.getString(R.string.phone_url) +  "/api/editpassword.php";
            modifyResult = HttpClient.GetSyncByParams(regUrl, rparams);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Message 101 moves result handling to ModifyHandler, which reads modifyResult.
            handler.sendEmptyMessage(101);
        }
    }

    private class ModifyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // A null reply becomes an empty document with no ret element, which is handled as
                // a failure.
                Document doc = Jsoup.parse(modifyResult == null ? "" : modifyResult);
                Elements linksElements = doc.select("ret");

                // Only a first ret text of exactly "0" counts as success. For example,
                // <ret>0</ret> closes the screen, while <ret>2</ret> keeps it open.
                if (linksElements.size() > 0 && linksElements.get(0).text().equals("0")) {
                    Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, "密码修改失败", Toast.LENGTH_SHORT).show();
                    // Re-enabling the button lets the user correct the fields and try again.
                    btnOk.setClickable(true);
                    btnOk.setEnabled(true);
                }
            }
            super.handleMessage(msg);
        }
    }
}
