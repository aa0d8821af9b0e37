/*
 * Scan screen that returns the decoded text instead of showing it: the text goes into a "result"
 * extra, the result code is set to Constants.TV_RESULTCODE, and the screen closes.
 */
package com.belterio.ylwx.lshop.ui.scantvcode;

import android.content.Intent;
import android.graphics.Bitmap;

import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.ui.scanactivity.ScanActivity;
import com.google.zxing.Result;

/**
 * 描 述:扫描设备序列号二维码，把扫到的内容交回绑定界面
 */
public class ScanTvCodeActivity extends ScanActivity {

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        Intent intent = new Intent();
        intent.putExtra("result", rawResult.getText());
        setResult(Constants.TV_RESULTCODE, intent);
        finish();
    }
}
