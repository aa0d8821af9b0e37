/*
 * Shows a QR code that encodes the username from the app's login info. Each time the activity
 * resumes, init writes an 800 by 800 QR image to a new JPEG file on a background thread. If
 * creation succeeds, that file is decoded into the image view on the UI thread. getFileRoot
 * chooses the directory, and the back button finishes the activity.
 */
package com.belterio.ylwx.lshop.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.belterio.ylwx.qrcode.core.QRcodeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * 二维码支付
 */
@ContentView(R.layout.activity_meeting_pay)
public class MeettingPayActivity extends Activity {
    @ViewInject(R.id.iv_meet_code)    private ImageView iv_meet_code;
    @ViewInject(R.id.rel_meet_pay_back) private RelativeLayout iv_meet_pay_back;  //返回


    private Context mContext;
    private GlobleApp globleApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext = this;
    }

    private void init() {
        globleApp = (GlobleApp) getApplication();
        // Nothing is generated for a blank username, and the image view keeps whatever it showed
        // before.
        if (StringUtil.isNotBlank(globleApp.getLoginInfo().get_fldusername())) {
            final int width = 800; // 二维码宽
            final int heigh = 800;// 二维码高
            // The name contains the current time in milliseconds, so each call writes a new file
            // of the form qr_<millis>.jpg.
            final String path = getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + "." + "jpg";
            new Thread(new Runnable() {//都是通过线程来生成
                @Override
                public void run() {
                    boolean result = QRcodeUtil.createQRImage(globleApp.getLoginInfo().get_fldusername(), width, heigh, null, path);
                    if (result) {
                        // Views may only be changed on the UI thread, so the decoded bitmap is set
                        // through runOnUiThread; a failed creation leaves the view unchanged.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_meet_code.setImageBitmap(BitmapFactory.decodeFile(path));
                            }
                        });
                    }
                }
            }).start();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The image is rebuilt on every resume, not once in onCreate.
        init();
    }
    @OnClick(R.id.rel_meet_pay_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_meet_pay_back:
                finish();
                break;
        }
    }

    private String getFileRoot(Context context) {
        // The app-specific external directory is used only when storage is mounted and the
        // directory is available; otherwise the internal files directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
