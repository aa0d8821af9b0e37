/*
 * Test screen that runs a two-step WeChat payment through static fields on WeiXinPayHelper:
 * onCreate gives the helper this context and initialises it, the first button fills in product,
 * order id and amount and then calls getPerOrderId, and the second button only calls sendReqWeiXin
 * with no data of its own.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.belterio.ylwx.lshop.utils.WeiXinPayHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Random;

public class WeiXinPayTestActivity extends Activity {
    @ViewInject(R.id.btn_init)
    Button btnInit;
    @ViewInject(R.id.btn_pay)
    Button btnPay;
    @ViewInject(R.id.txt_result)
    TextView txtResult;
    Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixinpay);

        ViewUtils.inject(this);
        mContext = this;
        // The context is set before init() is called, so the helper already holds it when init
        // runs.
        WeiXinPayHelper.context = mContext;
        WeiXinPayHelper.init();

        btnInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiXinPayHelper.productName = "测试";
                WeiXinPayHelper.orderId = genOutTradNo();
                WeiXinPayHelper.moneys = "1";
                WeiXinPayHelper.getPerOrderId();
            }
        });
        
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiXinPayHelper.sendReqWeiXin();
            }
        });
    }
    
    /**
     * Builds the order id by hashing a random decimal string from 0 to 9999, so a draw of 42 gives
     * the digest of the bytes of "42".
     */
    private String genOutTradNo() {
        Random random = new Random();
        return MD5Util.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }
}
