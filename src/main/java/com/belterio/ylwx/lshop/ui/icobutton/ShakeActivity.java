/*
 * Runs a shake-to-win screen. At start it fetches nearby shake products. Each detected shake
 * animates the logo, plays a sound and vibrates, and after a 2-second delay it picks a random
 * product and opens ShakePopWin for it. Shake detection is stopped while a shake is handled and is
 * restarted from the popup callbacks (onClick, onCancel), from a returning activity with result
 * code 2, from the empty-list path, or after a failed prize claim. Products flow from
 * ShakeAsyncTask into productTempList off the main thread, and MyHandler then copies them into
 * productList. A claim runs GetShakeProductAsyncTask for the chosen product, and GetShakePHandler
 * turns the reply string into a toast.
 */
package com.belterio.ylwx.lshop.ui.icobutton;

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
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.ShakeProduct;
import com.belterio.ylwx.lshop.linstener.ShakeListener;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.shake.ShakeRecordActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * 功能: 摇一摇Activity
 */
public class ShakeActivity extends Activity implements ShakePopWin.OnActionSheetSelected, DialogInterface.OnCancelListener {
    /**
     * Animated with R.anim.shake_y on each shake.
     */
    @ViewInject(R.id.img_shake_logo)
    ImageView shakeLogo;
    // 震动感应类
    ShakeListener mShakeListener = null;
    // 震动器
    Vibrator mVibrator;
    /**
     * This activity, used for resources, dialogs and starting other screens.
     */
    Context mContext;
    // 加载声音池
    private SoundPool soundPool;
    // handler
    MyHandler handler;
    // handler
    GetShakePHandler getShakePHandler;
    // 获取摇动产品的列表数据
    private List<ShakeProduct> productList;
    // 获取摇动产品的List缓存数据
    private List<ShakeProduct> productTempList;
    // 获取结果的索引
    private int resultIndex;
    // 获取摇一摇奖品的结果
    private String getShakeResult;
    // 中奖记录
    @ViewInject(R.id.btn_shakerecode_activity_shake)
    Button btn_shakerecode_activity_shake;
    // 退出
    @ViewInject(R.id.img_shake_back)
    ImageView imgGoBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        ViewUtils.inject(this);

        // Stopped and started at several points below to gate shake handling.
        mShakeListener = new ShakeListener(this);
        // The vibrator is obtained through the application context.
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        mContext = this;
        handler = new MyHandler();
        getShakePHandler = new GetShakePHandler();
        // productTempList is filled by the background task; productList is read by the shake
        // handling and by claims, and is refreshed from the temp list on the main thread.
        productList = new ArrayList<ShakeProduct>();
        productTempList = new ArrayList<ShakeProduct>();
        //通过代码创建SoundPool
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        //加载音频文件到SoundPool
        soundPool.load(mContext, R.raw.shake, 1);
        // 获取摇一摇数据
        new ShakeAsyncTask().execute(new RequestParams[0]);
        // The fetch starts before the listeners are set. productList stays empty until MyHandler
        // copies the results, so a shake before then shows the "nothing found" toast.
        setListener();
        init();
    }

    /**
     * 登录后显示中奖记录按钮
     */
    private void init(){
        // 是否登陆
        if (LoginUtils.getValLogin(mContext)){
            // The record button is shown only to logged-in users; otherwise it keeps the
            // visibility set in the layout.
            btn_shakerecode_activity_shake.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 页面返回处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 2 restarts shake detection; any other result leaves it as it was.
        if (resultCode == 2) {
            mShakeListener.start();
        }
    }

    /**
     * 返回键退出事件处理
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops detection before finishing, the same as the back image does.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            mShakeListener.stop();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 窗口处理
     * @param which
     */
    public void onClick(int which) {
        // 查看商品详情
        if (which == 0) {
            // which 0: builds a Product that carries only the chosen item's pid and shop id, opens
            // the detail screen for a result, and keeps detection stopped while it is open.
            Intent myIntent = new Intent();
            Product product = new Product();
            product.set_fldautoid(productList.get(resultIndex).getPid());
            product.set_flduserdetailid(productList.get(resultIndex).getShopid());
            myIntent.putExtra("product",product);
            myIntent.putExtra("target",Constants.GET_PRDOUCT_COLLECTION);
            myIntent.setClass(mContext, ProductDetailActivity.class);
            startActivityForResult(myIntent, 0);
            mVibrator.cancel();
            mShakeListener.stop();
        } else if (which == 1) {
            // which 1 (close icon): stops any remaining vibration and resumes shake detection.
            mVibrator.cancel();
            mShakeListener.start();
        } else if (which == 2) {
            // which 2 (claim): the task reads productList.get(resultIndex), so resultIndex must
            // still point at the product shown in the popup when the task runs.
            new GetShakeProductAsyncTask().execute(new RequestParams[0]);
            mVibrator.cancel();
            mShakeListener.start();
        }
    }

    /**
     * 取消时
     * @param dialog
     */
    public void onCancel(DialogInterface dialog) {
        // Called when the popup is cancelled, for example by the back key, since touching outside
        // does not cancel it; shaking then resumes.
        mVibrator.cancel();
        mShakeListener.start();
    }

    /**
     * 设置监听事件
     */
    private void setListener(){
        // Stops detection before opening the record screen with request code 2, so that a result
        // code of 2 from it resumes shaking.
        btn_shakerecode_activity_shake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShakeListener.stop();
                Intent intent = new Intent();
                intent.setClass(mContext, ShakeRecordActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        imgGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShakeListener.stop();
                finish();
            }
        });

        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            public void onShake() {
                // 启动动画
                initAnimation(shakeLogo);
                //播放声音
                soundPool.play(1,1,1,0,0,1);
                // Stopping here keeps further shakes during the 2-second wait from starting
                // another round.
                mShakeListener.stop();
                startVibrato();
                //开始处理摇一摇
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // If the activity is finishing during the delay, the round is skipped
                        // instead of opening a popup on a closing screen.
                        if (ShakeActivity.this.isFinishing()) {
                            return;
                        }
                        int count = productList.size();
                        if(count > 0) {
                            //显示随机的商品
                            Random rand = new Random();
                            // For example, with 5 products the index is in 0 to 4. It is kept in
                            // the field so the popup callbacks and the claim task use the same
                            // product.
                            resultIndex = rand.nextInt(count);
                            //弹出商品信息
                            ShakePopWin.showSheet(mContext, ShakeActivity.this, ShakeActivity.this, productList.get(resultIndex));
                        } else {
                            // With no products, the user sees a try-again toast and shaking
                            // resumes at once.
                            Toast mtoast = Toast.makeText(getApplicationContext(),"抱歉，暂时没有找到\n做活动的宝贝。\n再试一次吧！",Toast.LENGTH_SHORT);
                            mtoast.show();
                            mVibrator.cancel();
                            mShakeListener.start();
                        }
                    }
                }, 2000L);
            }
        });
    }

    /**
     * 开始震动
     */
    public void startVibrato(){
        // Android treats the first value as a delay, so the pattern waits 500 ms, vibrates 200 ms,
        // pauses 500 ms and vibrates 200 ms. It ends about 1.4 s in, before the 2 s popup delay.
        mVibrator.vibrate( new long[]{500,200,500,200}, -1);     //第一个｛｝里面是节奏数组，第二个参数是重复次数，-1为不重复，非-1为从pattern的指定下标开始重复
    }

    /**
     * 播放Animation
     *
     * @param imageView Imageview
     */
    private void initAnimation(ImageView imageView) {
        // The animation is loaded anew on each shake.
        Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_y);
        imageView.startAnimation(shakeAnim);
    }

    /**
     * 获取摇一摇产品列表数据
     */
    private class ShakeAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(RequestParams... params) {
            RequestParams requestParams = new RequestParams();
            GlobleApp globleApp = (GlobleApp) getApplication();
            // Longitude and latitude are sent only when the application object is present.
            if (globleApp != null) {
                requestParams.addQueryStringParameter("lng", "" + globleApp.getLng());
                requestParams.addQueryStringParameter("lat", "" + globleApp.getLat());
            }

            String shakeUrl = mContext.getString(R.string.service_url) + "/Home/GetShakeProduct.ashx";
            String shakeResult = HttpClient.GetSyncByParams(shakeUrl, requestParams);
            // An empty reply leaves productTempList unchanged, since it is cleared only inside
            // this branch, so MyHandler copies the previous products again.
            if (StringUtils.isNotEmpty(shakeResult)) {
                ShakeProduct[] shakeProducts = JsonUtil.JsonToObject(shakeResult, ShakeProduct[].class);
                productTempList.clear();
                for (ShakeProduct pro : shakeProducts) {
                    productTempList.add(pro);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // 101 tells MyHandler to copy the fetched products into productList on the main
            // thread.
            handler.sendEmptyMessage(101);
        }
    }

    /**
     * Claims the prize for the product at resultIndex and stores the raw reply in getShakeResult.
     */
    private class GetShakeProductAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(RequestParams... params) {
            // Cleared first, so the handler sees only this request's reply.
            getShakeResult = "";
            RequestParams requestParams = new RequestParams();
            GlobleApp globleApp = (GlobleApp) getApplication();
            if (globleApp != null) {
                // 用户ID
                String userId = globleApp.getLoginInfo().get_flduserid();
                // The user id is taken from the stored login info.
                requestParams.addQueryStringParameter("userid", userId);
                requestParams.addQueryStringParameter("lng", "" + globleApp.getLng());
                requestParams.addQueryStringParameter("lat", "" + globleApp.getLat());
            }
            // 活动ID
            requestParams.addQueryStringParameter("activityid", productList.get(resultIndex).getActivityid());
            // 产品ID
            requestParams.addQueryStringParameter("pid", productList.get(resultIndex).getPid());
            // 商家ID
            requestParams.addQueryStringParameter("shopid", productList.get(resultIndex).getShopid());

            // The claim endpoint, under the same service_url base as the product fetch.
            String shakeUrl = mContext.getString(R.string.service_url) + "/Home/GetLingQuPro.ashx";
            getShakeResult = HttpClient.GetSyncByParams(shakeUrl, requestParams);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // 101 hands the reply to GetShakePHandler on the main thread.
            getShakePHandler.sendEmptyMessage(101);
        }
    }

    /**
     * 刷新页面
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // The contents are replaced rather than appended, so productList always mirrors
                // the last copied fetch.
                productList.clear();
                productList.addAll(productTempList);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 处理领取奖品的结果
     */
    private class GetShakePHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // An empty reply shows no toast.
                if(StringUtils.isNotEmpty(getShakeResult)){
                    // "1" means success; the other known codes are "nouser", "got", "nopro" and
                    // "nostock", and any other reply is treated as failure. Every non-success case
                    // toasts and then resumes shaking.
                    if (getShakeResult.equals("1")) {
                        Toast.makeText(mContext,"奖品领取成功，请到中奖记录中查看", Toast.LENGTH_SHORT).show();
                    } else if(getShakeResult.equals("nouser")) {
                        Toast.makeText(mContext,"用户不存在", Toast.LENGTH_SHORT).show();
                        mVibrator.cancel();
                        mShakeListener.start();
                    } else if(getShakeResult.equals("got")){
                        Toast.makeText(mContext,"奖品已领取", Toast.LENGTH_SHORT).show();
                        mVibrator.cancel();
                        mShakeListener.start();
                    }else if(getShakeResult.equals("nopro")){
                        Toast.makeText(mContext,"奖品不存在", Toast.LENGTH_SHORT).show();
                        mVibrator.cancel();
                        mShakeListener.start();
                    }else if(getShakeResult.equals("nostock")){
                        Toast.makeText(mContext,"奖品已经领取完", Toast.LENGTH_SHORT).show();
                        mVibrator.cancel();
                        mShakeListener.start();
                    } else {
                        Toast.makeText(mContext,"奖品已经领取失败", Toast.LENGTH_SHORT).show();
                        mVibrator.cancel();
                        mShakeListener.start();
                    }
                }
            }
            super.handleMessage(msg);
        }
    }
}
