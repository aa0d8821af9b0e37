/*
 * Runs a prize card game. On creation GGLAsyncTask fetches prize products for the app's stored
 * longitude and latitude into productTempList behind a progress dialog, then MyHandler copies them
 * into productList on the UI thread, picks one at random as resultIndex and shows the GuaGuaKa
 * card with its name. The card view reports through GamePCallBack when the claim image should
 * appear; tapping it opens ShakePopWin for the drawn product, whose buttons either open the
 * product page or start GetShakeProductAsyncTask to claim it, with GetShakePHandler turning the
 * server reply into a toast.
 */
package com.belterio.ylwx.lshop.ui.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.entity.ShakeProduct;
import com.belterio.ylwx.lshop.ui.game.view.GuaGuaKa;
import com.belterio.ylwx.lshop.ui.icobutton.ShakePopWin;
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

public class GGLActivity extends Activity implements ShakePopWin.OnActionSheetSelected, DialogInterface.OnCancelListener{
    private GuaGuaKa ggl;
    @ViewInject(R.id.img_game_ggl_lj)
    private ImageView img_game_ggl_lj;
    @ViewInject(R.id.img_ggl_back)
    private ImageView  img_ggl_back;
    @ViewInject(R.id.txt_ggljilu)
    private TextView txt_ggljilu;
    MyHandler handler;
    GetShakePHandler getShakePHandler;
    /**
     * Written on the background thread by GetShakeProductAsyncTask and read by GetShakePHandler
     * after message 101; an empty or null reply shows no toast.
     */
    private String getShakeResult;
    private List<ShakeProduct> productList;
    /**
     * Staging list filled by GGLAsyncTask off the UI thread; productList, which the click handlers
     * read, is changed only in MyHandler on the UI thread.
     */
    private List<ShakeProduct> productTempList;
    /**
     * Index into productList of the product drawn for this card; meaningful only once productList
     * is non-empty.
     */
    private int resultIndex;
    private Context mContext;
    @ViewInject(R.id.txt_ggl_gamename) private TextView txt_ggl_gamename;
    /**
     * Created once in GGLAsyncTask.onPreExecute and afterwards only dismissed, never reset to
     * null.
     */
    private ProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guaguale);
        // Looked up directly rather than injected; it must be assigned before setlistnear
        // registers the game callback.
        ggl= (GuaGuaKa) findViewById(R.id.game_ggl);
        mContext=this;
        ViewUtils.inject(this);
        init();
        setlistnear();
    }
    private void init(){
        getShakePHandler = new GetShakePHandler();
        handler =new MyHandler();
        productList = new ArrayList<ShakeProduct>();
        productTempList = new ArrayList<ShakeProduct>();
        GGLAsyncTask gglAsyncTask = new GGLAsyncTask();
        gglAsyncTask.execute();
        // The prize-record link is only made visible here when LoginUtils.getValLogin returns
        // true; otherwise its layout visibility is kept.
        if(LoginUtils.getValLogin(mContext)){
            txt_ggljilu.setVisibility(View.VISIBLE);
        }

    }
    private void setlistnear(){
        img_ggl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_ggljilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.Intent intent = new android.content.Intent();
                intent.setClass(mContext, ShakeRecordActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        ggl.setGamePCallBack(new GamePCallBack() {
            @Override
            public void gamepcallback(boolean game) {
                // true shows the claim image and false hides it, so the image follows the state
                // the card view reports.
                if(game){
                    img_game_ggl_lj.setVisibility(View.VISIBLE);
                }else{
                    img_game_ggl_lj.setVisibility(View.GONE);
                }
            }
        });
        img_game_ggl_lj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count=productList.size();
                // With, say, 3 products and resultIndex 1, the sheet shows the second product; an
                // empty list instead disables this image, so further taps on it are not delivered.
                if(count>0){
                    ShakePopWin.showSheet(mContext, GGLActivity.this,
                            GGLActivity.this, productList.get(resultIndex));
                            img_game_ggl_lj.setEnabled(true);
                }
                else{
                    img_game_ggl_lj.setEnabled(false);
                    Toast mtoast=Toast.makeText(getApplicationContext(),
                            "抱歉，暂时没有找到\n做活动的宝贝。\n再试一次吧！",
                            Toast.LENGTH_SHORT);
                    mtoast.show();
                }
            }
        });
    }
    @Override
    public void onClick(int whichButton) {
        // Button 0 opens the product page for the drawn product and button 2 claims it; any other
        // value is ignored.
        if (whichButton == 0) {
            android.content.Intent myIntent=new android.content.Intent();
            // The detail screen receives a Product carrying only the prize's pid as its auto id
            // and its shop id as the user detail id.
            com.belterio.ylwx.lshop.entity.Product product=new com.belterio.ylwx.lshop.entity.Product();
            product.set_fldautoid(productList.get(resultIndex).getPid());
            product.set_flduserdetailid(productList.get(resultIndex).getShopid());
            myIntent.putExtra("product",product);
            myIntent.putExtra("target", Constants.GET_PRDOUCT_COLLECTION);
            myIntent.setClass(mContext,
                    ProductDetailActivity.class);
            startActivityForResult(myIntent, 0);

        } else if (whichButton == 2) {
            GetShakeProductAsyncTask getShakeProductAsyncTask = new GetShakeProductAsyncTask();
            getShakeProductAsyncTask.execute();

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
    private class MyHandler extends Handler{

        public MyHandler() {
            super();
        }

        public void handleMessage(Message msg){
            if(msg.what == 101){
                // Replaces rather than appends, so productList mirrors the latest fetch.
                productList.clear();
                productList.addAll(productTempList);
                Random rand = new Random();
                if(productList !=null && productList.size()>0){
                    // nextInt(size) yields 0 to size-1; with 4 products resultIndex is one of 0,
                    // 1, 2 or 3.
                    resultIndex=rand.nextInt(productList.size());
                    // The card is shown only when there is a product to win.
                    ggl.setVisibility(View.VISIBLE);
                    txt_ggl_gamename.setText(productList.get(resultIndex).getProname());
                }else {
                    Toast.makeText(mContext, "暂无活动", Toast.LENGTH_SHORT).show();
                }

            }else{
                // Reached for any message code other than 101.
                Toast.makeText(mContext, "获取图片失败", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }


    }
    private class GGLAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在获取抽奖卷...");
            }
        }
        @Override
        protected Boolean doInBackground(RequestParams... arg0) {

            RequestParams params = new RequestParams();
            GlobleApp app = (GlobleApp)GGLActivity.this.getApplication();
            if(app !=null){
                params.addQueryStringParameter("lng", app.getLng()+"");
                params.addQueryStringParameter("lat", app.getLat()+"");
            }
            String shakeUrl = mContext.getString(R.string.service_url)+"/Home/GetShakeProduct.ashx";
            String shakeResult = HttpClient.GetSyncByParams(shakeUrl, params);
            // On an empty reply productTempList is left untouched, which on the first fetch means
            // empty, leading MyHandler to the no-activity toast.
            if(StringUtils.isNotEmpty(shakeResult)){
                ShakeProduct[] shakeProducts = JsonUtil.JsonToObject(shakeResult, ShakeProduct[].class);
                productTempList.clear();
                for (ShakeProduct shakeProduct : shakeProducts){
                    productTempList.add(shakeProduct);
                }

            }

            // Always true; onPostExecute ignores the result and MyHandler inspects the list
            // instead.
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before message 101 is posted, so it closes whether or not
            // products were found.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handler.sendEmptyMessage(101);
        }


    }

    private class  GetShakePHandler extends Handler{

        public GetShakePHandler() {
            super();
        }

        public void handleMessage(Message msg){
            if(msg.what == 101){
                // Codes: 1 success, nouser, got (already claimed), nopro (no such prize), nostock
                // (all claimed); anything else shows a generic failure toast.
                if(StringUtils.isNotEmpty(getShakeResult)){
                    if(getShakeResult.equals("1")){
                        Toast.makeText(mContext, "奖品领取成功，请到中奖记录中查看", Toast.LENGTH_SHORT).show();
                    }else if (getShakeResult.equals("nouser")) {
                        Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
                    }else if (getShakeResult.equals("got")) {
                        Toast.makeText(mContext, "奖品已领取", Toast.LENGTH_SHORT).show();
                    }else if(getShakeResult.equals("nopro")){
                        Toast.makeText(mContext, "奖品不存在", Toast.LENGTH_SHORT).show();
                    }else if(getShakeResult.equals("nostock")){
                        Toast.makeText(mContext, "奖品已经领取完", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, "奖品已经领取失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            super.handleMessage(msg);
        }
    }
    private class GetShakeProductAsyncTask extends AsyncTask<RequestParams, Integer, Boolean>{

        @Override
        protected Boolean doInBackground(RequestParams... arg0) {
            getShakeResult = "";
            RequestParams params = new RequestParams();
            GlobleApp app = (GlobleApp)GGLActivity.this.getApplication();
            if(app != null){
                String userId =app.getLoginInfo().get_flduserid();
                params.addQueryStringParameter("userid", userId);
                params.addQueryStringParameter("lng", app.getLng()+"");
                params.addQueryStringParameter("lat", app.getLat()+"");
            }
            // Reads productList and resultIndex from the background thread; both are set by
            // MyHandler before the claim sheet can be opened, since it needs a non-empty list.
            params.addQueryStringParameter("activityid", productList.get(resultIndex).getActivityid());
            params.addQueryStringParameter("pid", productList.get(resultIndex).getPid());
            params.addQueryStringParameter("shopid", productList.get(resultIndex).getShopid());
            String shakeUrl = mContext.getString(R.string.service_url)+"/Home/GetLingQuPro.ashx";
            getShakeResult =HttpClient.GetSyncByParams(shakeUrl, params);

            // Always true; the outcome travels in getShakeResult.
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            getShakePHandler.sendEmptyMessage(101);
        }
    }

}
