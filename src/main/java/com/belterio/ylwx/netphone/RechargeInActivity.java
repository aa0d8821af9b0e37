/*
 * Sends a card top-up request for the stored phone number after checking that the three input
 * fields are filled. PhoneRechargeAsyncTask shows a progress dialog, performs the GET in the
 * background and stores the raw reply in phoneRechargeResult. It then sends message 101. MyHandler
 * reads the reply's ret element and either finishes the screen or re-enables the button for
 * another try.
 */
package com.belterio.ylwx.netphone;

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

import com.belterio.ylwx.netphone.utils.GetLoginPhoneNum;
import com.belterio.ylwx.netphone.utils.HttpClient;
import com.lidroid.xutils.http.RequestParams;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class RechargeInActivity extends Activity {
    ImageView btnBack;
    Button btnRechargeIn;
    EditText txtMoney;
    EditText txtCardNo;
    EditText txtCardPwd;
    private ProgressDialog progressDialog = null;
    Context mContext;
    /**
     * Written on the background thread and read by MyHandler only after onPostExecute has sent
     * 101.
     */
    String phoneRechargeResult;
    MyHandler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargein);
        this.mContext=this;
        handler=new MyHandler();
        btnBack=(ImageView)findViewById(R.id.imgBack);
        btnRechargeIn=(Button)findViewById(R.id.btn_rechargein);
        txtMoney=(EditText)findViewById(R.id.txt_phone_money);
        txtCardNo=(EditText)findViewById(R.id.txt_phone_cardno);
        txtCardPwd=(EditText)findViewById(R.id.txt_phone_pwd);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRechargeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login value is checked first, then money, card number and password in that
                // order, and only the first empty one is reported.
                if(GetLoginPhoneNum.getLoginNum(mContext)!=null && !GetLoginPhoneNum.getLoginNum(mContext).equals("")){
                    if(txtMoney.getText().toString().length()==0){
                        Toast.makeText(mContext,"充值金额不能为空!",Toast.LENGTH_SHORT).show();
                    }else if(txtCardNo.getText().toString().length()==0){
                        Toast.makeText(mContext,"充值卡号不能为空!",Toast.LENGTH_SHORT).show();
                    }else if(txtCardPwd.getText().toString().length()==0){
                        Toast.makeText(mContext,"充值卡密不能为空!",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The button is disabled so that repeated taps cannot start a second
                        // request. Only the failure branch of MyHandler enables it again.
                        btnRechargeIn.setEnabled(false);
                        btnRechargeIn.setClickable(false);
                        new PhoneRechargeAsyncTask().execute();
                    }
                }else{
                    Toast.makeText(mContext,"请先绑定要充值的手机号码!",Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    private class PhoneRechargeAsyncTask extends AsyncTask<String,Integer,Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
        }
        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams requestParams=new RequestParams();
            // regnum is read through getLoginNumByCookie, while the click handler checked
            // getLoginNum.
            requestParams.addQueryStringParameter("regnum", GetLoginPhoneNum.getLoginNumByCookie(mContext));
            requestParams.addQueryStringParameter("cardno", txtCardNo.getText().toString());
            requestParams.addQueryStringParameter("addpwd",txtCardPwd.getText().toString());
            requestParams.addQueryStringParameter("cardtype","全能卡");
            requestParams.addQueryStringParameter("money",txtMoney.getText().toString());
            String phoneRechargeInUrl=mContext.getString(R.string.phone_url)+"/api/addaccount.php";
            phoneRechargeResult= HttpClient.GetSyncByParams(phoneRechargeInUrl, requestParams);
            // Always true; onPostExecute ignores the value and sends 101 in every case, so the
            // reply text alone decides success.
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
            if(msg.what==101){
                // Closes the dialog opened in onPreExecute before the reply is parsed.
                progressDialog.dismiss();
                // 返回结果中ret为充值状态码，0表示成功
                Elements linksElements = Jsoup.parse(phoneRechargeResult == null ? "" : phoneRechargeResult).select("ret");
                // A response with no ret element counts as a failure.
                if(!linksElements.isEmpty() && linksElements.get(0).text().equals("0"))
                {
                    Toast.makeText(mContext,"充值成功",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else{
                    Toast.makeText(mContext,"充值失败，请重试！",Toast.LENGTH_SHORT).show();
                    btnRechargeIn.setClickable(true);
                    btnRechargeIn.setEnabled(true);
                }
                super.handleMessage(msg);
            }
        }
    }
}
