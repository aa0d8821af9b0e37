/*
 * Collects a phone number and a password typed twice, checks them on the main thread, then sends
 * them as query parameters to the registration endpoint from a background task. The task stores
 * the raw reply in the shared field regResult and then posts message 101 to RegHandler, which
 * reads that field on the main thread. A reply whose first ret element holds 0 closes the screen.
 * Any other reply shows a failure toast and re-enables the register button.
 */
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
import android.widget.ImageView;
import android.widget.Toast;

import com.belterio.ylwx.netphone.utils.HttpClient;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class RegisteredActivity extends Activity {

    Context mContext;
    ImageView imgBack;
    EditText txtPhoneNum, txtPwd, txtCpwd;
    Button btnReg;
    RegHandler handler;
    /**
     * Starts as null and is written by the background task before RegHandler reads it; RegHandler
     * treats null as an empty reply.
     */
    String regResult;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        setLinstener();
    }

    private void initView() {
        handler = new RegHandler();
        mContext = this;
        imgBack = (ImageView) findViewById(R.id.img_reg_back);
        txtPhoneNum = (EditText) findViewById(R.id.txt_reg_phonenum);
        txtPwd = (EditText) findViewById(R.id.txt_reg_pwd);
        txtCpwd = (EditText) findViewById(R.id.txt_reg_pwd2);
        btnReg = (Button) findViewById(R.id.btn_reg_reg);
    }

    private void setLinstener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so only one toast shows
                // per click; the last check compares text content, e.g. "abc" against "abd" fails.
                if (txtPhoneNum.getText().length() == 0) {
                    Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (txtPwd.getText().length() == 0) {
                    Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (txtCpwd.getText().length() == 0) {
                    Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!txtPwd.getText().toString().equals(txtCpwd.getText().toString())) {
                    Toast.makeText(mContext, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    //禁止二次点击
                    btnReg.setClickable(false);
                    btnReg.setEnabled(false);
                    // The button stays disabled until RegHandler sees a failed reply; on success
                    // the activity finishes instead.
                    new RegeditAsyncTask().execute();

                }
            }
        });
    }

    /**
     * 注册的异步操作
     */
    private class RegeditAsyncTask extends AsyncTask<String, Integer, Boolean> {



        @Override
        protected Boolean doInBackground(String... strings) {
            //转化ylwx  编码成utf-8
            String ylwx=null;
            try {
                // Percent-encodes the fixed account name as UTF-8 bytes and lowercases the whole
                // result, so each %XX escape uses lowercase hex; if encoding throws, acct is sent
                // as null.
                ylwx =  URLEncoder.encode("移联网信","UTF-8").toLowerCase();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RequestParams params= new RequestParams();
            params.addQueryStringParameter("regnum",txtPhoneNum.getText().toString());
            params.addQueryStringParameter("regpwd",txtPwd.getText().toString());
            params.addQueryStringParameter("acct",ylwx);
            params.addQueryStringParameter("airpwd","AIR_PASSWORD_PLACEHOLDER");

             // The base address comes from the phone_url string resource.
             String url=mContext.getString(R.string.phone_url)+"/api/userregister.php";

            // This runs on the AsyncTask worker thread, so the request does not block the UI; the
            // reply is kept for RegHandler to parse.
            regResult= HttpClient.GetSyncByParams(url,params);


            // Returns true whatever the reply, so success is decided only later from the reply
            // text.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // onPostExecute runs on the main thread after doInBackground returns, so regResult is
            // already set when message 101 is handled.
            handler.sendEmptyMessage(101);
        }
    }
    /**
     * Handler
     */
    private class RegHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // A null reply is parsed as empty text, which yields no ret element and so takes
                // the failure branch.
                Document document= Jsoup.parse(regResult == null ? "" : regResult);
                Elements links = document.select("ret");
                // For example, a reply containing <ret>0</ret> gives text "0" and counts as
                // success, while <ret>1</ret> or a reply with no ret tag counts as failure.
                if(links.size() > 0 && links.get(0).text().equals("0")){
                    Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
                    btnReg.setClickable(true);
                    btnReg.setEnabled(true);
                }
            }
            super.handleMessage(msg);
        }
    }
}
