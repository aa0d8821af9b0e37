/*
 * Shows a user's self-media page with profile details, a QR code, salary and fan count fetched
 * from the service. onCreate reads a serialized "person" extra. If the extra is present, it takes
 * the user id and starts a background task. That task queries the MediaIndex endpoint with the id
 * and parses the JSON into mediaInfo, then posts message 101 to a handler created on the UI
 * thread, which fills the text views and reloads both images. The salary button and the fans
 * layout open other screens, passing the same person extra along.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.controls.RoundImage;
import com.belterio.ylwx.lshop.entity.MyMediaInfo;
import com.belterio.ylwx.lshop.entity.PersonInfo;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.commons.lang.StringUtils;

public class MediaActivity extends Activity {

    @ViewInject(R.id.btn_meidia_back)
    ImageView btnBack;
    @ViewInject(R.id.img_media_qrcode)
    ImageView imgQRCode;
    @ViewInject(R.id.img_media_userlogo)
    RoundImage imgUserLogo;
    @ViewInject(R.id.txt_media_nikename)
    TextView txtNikeName;
    @ViewInject(R.id.txt_media_mobile)
    TextView txtTel;
    @ViewInject(R.id.btn_media_mysalary)
    TextView btnMySalary;
    @ViewInject(R.id.txt_media_mysalary)
    TextView txtSalary;
    @ViewInject(R.id.txt_media_myfance)
    TextView txtFance;
    @ViewInject(R.id.layout_myfance)
    LinearLayout layoutMyfance;

    private String userId;

    private Context mContext;
    private MyHandler handler;

    private PersonInfo personInfo;

    private MyMediaInfo mediaInfo;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        ViewUtils.inject(this);
        mContext = this;
        handler = new MyHandler();
        // Without a "person" extra, no user id is set and no request runs, so the views keep their
        // layout defaults; the click listeners are still attached.
        if (getIntent().getSerializableExtra("person") != null) {
            personInfo = (PersonInfo) getIntent().getSerializableExtra("person");
            userId=personInfo.getUserId();
            initData();
        }
        setLinstener();
    }

    private void initData(){
        // Placeholder shown until the handler displays the fetched QR code image.
        imgQRCode.setImageResource(R.drawable.smallimagebg);
        new MyMediaAsyncTask().execute();
    }

    private void setLinstener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnMySalary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // personInfo is null when the activity was started without the extra; in that case
                // the tap does nothing.
                if (personInfo!=null){
                    Intent intent = new Intent();
                    intent.putExtra("person", personInfo);
                    intent.setClass(mContext, MySalaryTakeActivity.class);
                    startActivity(intent);
                }
            }
        });
        layoutMyfance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo!=null){
                    Intent intent = new Intent();
                    intent.putExtra("person", personInfo);
                    intent.setClass(mContext, MyFanseActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    private class MyMediaAsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userId);
            String mediaUrl = mContext.getString(R.string.service_url) + "/SelfMedia/MediaIndex.ashx";

           String myMediaResult = HttpClient.GetSyncByParams(mediaUrl, requestParams);
            if (StringUtils.isNotEmpty(myMediaResult)){
                mediaInfo= JsonUtil.JsonToObject(myMediaResult,MyMediaInfo.class);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // onPostExecute runs on the UI thread; sending code 101 to the handler keeps all view
            // updates in handleMessage.
            handler.sendEmptyMessage(101);
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message 101 with parsed data updates the views; a failed or empty fetch leaves
            // the screen as it was.
            if (msg.what==101&&mediaInfo!=null){
                txtNikeName.setText(mediaInfo.getUsernick());
                txtTel.setText(mediaInfo.getUserphone());
                txtSalary.setText(mediaInfo.getUsersalary());
                txtFance.setText(mediaInfo.getFanscount());
                //加载二维码
                BitmapHelp.getBitmapUtils(mContext).clearCache(mediaInfo.getQrcodeimg());
                BitmapHelp.getBitmapUtils(mContext).display(imgQRCode, mediaInfo.getQrcodeimg());
                //加载用户头像
                BitmapHelp.getBitmapUtils(mContext).clearCache(mediaInfo.getUserphoto());
                BitmapHelp.getBitmapUtils(mContext).display(imgUserLogo, mediaInfo.getUserphoto());
            }
            super.handleMessage(msg);
        }
    }






}
