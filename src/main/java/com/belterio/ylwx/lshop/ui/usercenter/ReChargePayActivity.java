/*
 * Recharge payment page that loads the "payUrl" extra into a JavaScript-enabled WebView, either as
 * an address or as an HTML form string, titled with the "payMethod" extra. Leaving through the
 * back image returns result code 100.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 充值支付页(银行支付页面：payUrl 为地址或 HTML 表单)
 */
public class ReChargePayActivity extends Activity {
    @ViewInject(R.id.img_rechargepay_goback)
    ImageView imgGoBack;
    @ViewInject(R.id.txt_rechargepay_title)
    TextView txtTitle;
    @ViewInject(R.id.web_rechargepay)
    WebView webPay;

    // 支付完成后返回
    private final int mResultPaid = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargepay);
        ViewUtils.inject(this);
        String payUrl = getIntent().getStringExtra("payUrl");
        txtTitle.setText(getIntent().getStringExtra("payMethod"));
        webPay.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation and form redirects inside this WebView
        // instead of passing them to a browser.
        webPay.setWebViewClient(new WebViewClient());
        // Only a string starting exactly with "<html>" is treated as markup; for example "<HTML>"
        // or text with leading spaces goes to loadUrl.
        if (payUrl.startsWith("<html>")) {
            webPay.loadDataWithBaseURL(null, payUrl, "text/html", "utf-8", null);
        } else {
            webPay.loadUrl(payUrl);
        }
        imgGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(mResultPaid);
                finish();
            }
        });
    }
}
