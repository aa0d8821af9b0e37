/*
 * Shows a single page: the title from the intent, then either a remote page or inline HTML. A back
 * button finishes the activity.
 */
package com.belterio.ylwx.lshop.ui;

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

import org.apache.commons.lang.StringUtils;

/**
 * 网页：打开 extra url 的网页，没有 url 时显示 extra notice 的 HTML；标题取 extra name
 */
public class WebViewActivity extends Activity {
    @ViewInject(R.id.img_webview_back)
    private ImageView imgBack;
    @ViewInject(R.id.txt_webview_title)
    private TextView txtTitle;
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Injection needs the content view set first, or the annotated fields stay null.
        ViewUtils.inject(this);
        txtTitle.setText(getIntent().getStringExtra("name"));
        // JavaScript is on for every page this screen loads, remote or inline.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // isNotEmpty is false for both null and "", so either case falls back to the notice HTML.
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // The notice string is rendered as UTF-8 HTML with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra("notice"), "text/html", "utf-8", null);
        }
        //返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
