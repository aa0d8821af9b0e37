/*
 * Runs a lottery-wheel screen. On creation it lays out the wheel, then posts the device location
 * to the shake-product service, and MyHandler copies the parsed ShakeProduct array into
 * productList. Arrow taps first start the wheel, then draw a random product from productList and
 * show it in a ShakePopWin sheet. The sheet's callback either opens that product's detail page or
 * claims it through GetShakeProductAsyncTask, and GetShakePHandler turns the claim reply into a
 * toast. resultIndex links the draw to both sheet actions.
 */
package com.belterio.ylwx.lshop.ui.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.ShakeProduct;
import com.belterio.ylwx.lshop.ui.game.view.DynamicImage;
import com.belterio.ylwx.lshop.ui.game.view.LotteryView;
import com.belterio.ylwx.lshop.ui.game.view.RotateListener;
import com.belterio.ylwx.lshop.ui.icobutton.ShakePopWin;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.shake.ShakeRecordActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as its own listener for wheel rotation end, arrow taps, dialog cancel and sheet buttons,
 * so the two onClick overloads handle different sources.
 */
public class TurnplateActivity extends Activity implements RotateListener,
        View.OnClickListener, DialogInterface.OnCancelListener, ShakePopWin.OnActionSheetSelected {

    @ViewInject(R.id.lotteryView)
    private LotteryView lotteryView;
    @ViewInject(R.id.info)
    private TextView info;
    @ViewInject(R.id.title)
    private TextView title;

    private Handler hand;

    @ViewInject(R.id.arrowBtn)
    private DynamicImage arrowBtn;
    @ViewInject(R.id.shake_title)
    private TextView shake_title;
    private int[] itemColor;
    private String itemText[];
    private int height; // 屏幕的高度
    private int width; // 屏幕的宽度
    private float surfacViewWidth = 0; // surfaceView的宽度
    private float surfacViewHeight = 0; // surfaceView的高度
    private SoundPool soundPool = null;
    private int explosionId = 0;
    private Bundle state;
    private boolean sg = false;
    /**
     * Holds the products that draws and claims read; it is refilled only through MyHandler.
     */
    private List<ShakeProduct> productList;
    /**
     * Collects products parsed in the network callback before they are copied into productList.
     */
    private List<ShakeProduct> productTempList;
    /**
     * Index into productList of the last drawn product, read by the sheet's button callback and
     * the claim task, so it is only meaningful after a draw with a non-empty list.
     */
    private int resultIndex;
    private ShakeProduct product;
    String result;
    Context mContext;

    /**
     * Reply of the claim request, written by the background task and read by GetShakePHandler
     * after onPostExecute.
     */
    private String getShakeResult;
    GetShakePHandler getShakePHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_rotary);
        ViewUtils.inject(this);
        // 音量键控制媒体音量
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mContext = this;
        // Screen width is measured here because initView passes it to the wheel.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        initView();
        init();
        shakeTk();
        // onSuccess sends to hand, so it has to be assigned before the fetch started in shakeTk()
        // delivers its result.
        hand = new MyHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released and set to null, so the check skips it on a later pause.
        if (soundPool != null) {
            soundPool.stop(explosionId);
            soundPool.release();
            soundPool = null;
        }
        // Disabling rotation means the next arrow tap goes through begin() again.
        if (lotteryView != null) {
            lotteryView.rotateDisable();
        }

    }

    private void init() {
        boolean logined = LoginUtils.getValLogin(mContext);
        if (logined) {
        }

    }

    public void initView() {
        initItem();
        arrowBtn.setOnClickListener(this);
        // 设置宽度
        lotteryView.wit(width);
        lotteryView.initAll(itemColor, itemText);
        lotteryView.setRotateListener(this);
        lotteryView.start();
        surfacViewHeight = lotteryView.getHeight();
        surfacViewWidth = lotteryView.getWidth();
        Log.d("Log", "width = " + surfacViewWidth + ":height = "
                + surfacViewHeight);
        productList = new ArrayList<ShakeProduct>();
        productTempList = new ArrayList<ShakeProduct>();
        shake_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public void initItem() {
        // Two colors alternate and two labels alternate; both arrays go to lotteryView.initAll
        // together.
        itemColor = new int[] { 0xFF5FCCD3, 0xFFFFFFFF, 0xFF5FCCD3, 0xFFFFFFFF,
                0xFF5FCCD3, 0xFFFFFFFF, 0xFF5FCCD3, 0xFFFFFFFF };
        itemText = new String[] { "谢谢惠顾", "恭喜发财",
                "谢谢惠顾", "恭喜发财", "谢谢惠顾", "恭喜发财" };
    }

    /**
     * Passes speed, group and the rotating flag to the view, then enables rotation; onClick calls
     * it with speed 50, group 8 and false.
     */
    public void begin(float speed, int group, boolean isRoating) {
        lotteryView.setDirection(speed, group, isRoating);
        lotteryView.rotateEnable();
    }

    @Override
    public void showEndRotate(String str) {
        // The rotation-end string is wrapped in a message, so the UI work runs on the thread of
        // handler rather than the caller's.
        Message msg = new Message();
        msg.obj = str;
        handler.sendMessage(msg);
    }

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            productList.size();

            // The arrow animation is stopped only when the wheel has rotation disabled.
            if (!lotteryView.isRotateEnabled()) {

                arrowBtn.stopRotation();

            }
        }

    };

    @Override
    public void onClick(View v) {
        // First tap: rotation is off, so the wheel is enabled and the arrow starts alternating its
        // green and red drawables with the interval argument 200.
        if (!lotteryView.isRotateEnabled()) {
            begin(Math.abs(50), 8, false);
            arrowBtn.startRoation(new int[] { R.drawable.arrow_green,
                    R.drawable.arrow_red }, 200);
        } else {
            // A draw happens only while the wheel is not already spinning, so taps during a spin
            // change nothing.
            if (!lotteryView.isRoating()) {
                lotteryView.setAwards(0);
                lotteryView.setRoating(true);

                int pCount = productList.size();
                if (pCount > 0) {
                    lotteryView.rotateEnable();
                    Random rand = new Random();

                    // nextInt(pCount) returns 0 to pCount-1. With 3 products it yields 0, 1 or 2,
                    // so the index is always inside the current list.
                    resultIndex = rand.nextInt(pCount);

                    ShakePopWin.showSheet(mContext, this,
                            this, productList.get(resultIndex));
                    String sss = productList.get(resultIndex).getProname();
                    info.setText("" + sss);

                } else {
                    // With no products loaded, no sheet is shown and only a toast appears.
                    Toast mtoast = Toast.makeText(
                            getApplicationContext(),
                            "抱歉，暂时没有找到\n做活动的宝贝。\n再试一次吧！",
                            Toast.LENGTH_SHORT);
                    mtoast.show();

                }

                // After any draw attempt, the title becomes a link to the winning-record screen,
                // opened with request code 2, and clicking it also stops the wheel.
                title.setText("中奖纪录");
                title.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ShakeRecordActivity.class);
                        startActivityForResult(intent, 2);
                        lotteryView.stopRotate();
                    }
                });

            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101: {
                // Clearing and then adding replaces the contents in place, so productList stays
                // the same object, and the copy happens on this handler's thread.
                productList.clear();
                productList.addAll(productTempList);

            }
                break;
            }
            super.handleMessage(msg);

        }
    }

    /**
     * 摇一摇，按钮抽奖，数据获取，异步获取数据
     */
    private void shakeTk() {

        // lng and lat are added only when the application object is available.
        RequestParams params = new RequestParams();
        GlobleApp aa = (GlobleApp) getApplication();

        if (aa != null) {
            params.addQueryStringParameter("lng", "" + aa.getLng());
            params.addQueryStringParameter("lat", "" + aa.getLat());
        }

        HttpUtils http = new HttpUtils();
        String urlString = mContext.getString(R.string.service_url)
                + "/Home/GetShakeProduct.ashx";

        // POSTs to the shake-product endpoint. onSuccess parses the whole body as a JSON array of
        // ShakeProduct and appends each element to productTempList.
        http.send(HttpRequest.HttpMethod.POST, urlString, params,

        new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                result = responseInfo.result;

                ShakeProduct[] p = JsonUtil.JsonToObject(result,
                        ShakeProduct[].class);
                for (ShakeProduct shakeProduct : p) {
                    productTempList.add(shakeProduct);
                }

                // Message 101 hands the new products to MyHandler.
                hand.sendEmptyMessage(101);

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

        });

    }

    public ArrayList<String> arrayList;

    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {

        case 0:
            Intent myIntent = new Intent();
            // The detail screen gets a Product holding only the pid and shopid of the drawn item.
            // The request code is 0.
            Product p = new Product();
            p.set_fldautoid(productList.get(resultIndex).getPid());
            p.set_flduserdetailid(productList.get(resultIndex).getShopid());
            myIntent.putExtra("product", p);
            myIntent.putExtra("target", Constants.GET_PRDOUCT_COLLECTION);
            myIntent.setClass(mContext, ProductDetailActivity.class);
            int requestResult = 0;
            startActivityForResult(myIntent, requestResult);
            break;
        case 2:

            // The handler is created before the task starts, so onPostExecute has a target for its
            // message.
            getShakePHandler = new GetShakePHandler();
            new GetShakeProductAsyncTask().execute();

            break;
        }
    }

    @Override
    public void onCancel(DialogInterface arg0) {

    }

    private class GetShakePHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101:

                // A null or empty reply shows no toast. "1" reports success, and nouser, got,
                // nopro and nostock each get their own message.
                if (StringUtils.isNotEmpty(getShakeResult)) {
                    if (getShakeResult.equals("1")) {
                        Toast.makeText(mContext, "奖品领取成功，请到中奖记录中查看",
                                Toast.LENGTH_SHORT).show();
                    } else if (getShakeResult.equals("nouser")) {
                        Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT)
                                .show();
                    } else if (getShakeResult.equals("got")) {
                        Toast.makeText(mContext, "奖品已领取", Toast.LENGTH_SHORT)
                                .show();
                    } else if (getShakeResult.equals("nopro")) {
                        Toast.makeText(mContext, "奖品不存在", Toast.LENGTH_SHORT)
                                .show();
                    } else if (getShakeResult.equals("nostock")) {
                        Toast.makeText(mContext, "奖品已经领取完", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(mContext, "奖品已经领取失败",
                                Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            default:
                break;
            }

            super.handleMessage(msg);
        }
    }

    /** 异步获取领取奖品信息 */
    private class GetShakeProductAsyncTask extends
            AsyncTask<RequestParams, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            // Reset at the start of each claim.
            getShakeResult = "";
            RequestParams paramss = new RequestParams();
            GlobleApp aa = (GlobleApp) getApplication();
            // The user id comes from the application's login info.
            String userid = aa.getLoginInfo().get_flduserid();
            if (aa != null) {
                paramss.addQueryStringParameter("userid", userid);
                paramss.addQueryStringParameter("lng", "" + aa.getLng());
                paramss.addQueryStringParameter("lat", "" + aa.getLat());
            }
            productList.get(resultIndex);
            // activityid, pid and shopid of the drawn product identify the prize being claimed.
            paramss.addQueryStringParameter("activityid", productList.get(
                    resultIndex).getActivityid());
            paramss.addQueryStringParameter("pid",
                    productList.get(resultIndex).getPid());
            paramss.addQueryStringParameter("shopid",
                    productList.get(resultIndex).getShopid());

            String getLingQuUrl = mContext
                    .getString(R.string.service_url)
                    + "/Home/GetLingQuPro.ashx";

            // The reply is kept in a field rather than returned; the task always reports true.
            getShakeResult = HttpClient.GetSyncByParams(getLingQuUrl, paramss);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, and message 101 makes GetShakePHandler read
            // getShakeResult and show the matching toast.
            getShakePHandler.sendEmptyMessage(101);
        }

    }
}
