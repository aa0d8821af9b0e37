/*
 * Runs a timed puzzle game whose picture comes from a randomly chosen server product, then lets
 * the player claim that product. On creation a background task fetches the product list, picks one
 * index at random, downloads its image and posts message 101 to handler2, which copies the list
 * into productList and hands the bitmap to the puzzle view. The start button shows the puzzle and
 * starts a counter thread that posts one tick per second to mHandler; reaching 30 ends the game as
 * lost, while the puzzle view's callback ends it as won and reveals the claim button. The claim
 * sheet either opens product details or sends a claim request whose reply code GetShakePHandler
 * turns into a toast.
 */
package com.belterio.ylwx.lshop.ui.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.ShakeProduct;
import com.belterio.ylwx.lshop.ui.game.view.GamePintuLayout;
import com.belterio.ylwx.lshop.ui.icobutton.ShakePopWin;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.shake.ShakeRecordActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

//拼图游戏
@ContentView(R.layout.activity_pintu)
public class PinTActivity extends Activity implements ShakePopWin.OnActionSheetSelected,DialogInterface.OnCancelListener {

	@ViewInject(R.id.id_gameview)
	private GamePintuLayout id_gameview;
	@ViewInject(R.id.img_game_top)
	private ImageView img_game_top;
	@ViewInject(R.id.txt_timer)
	private TextView txt_timer;
	@ViewInject(R.id.img_gamestart)
    private ImageView img_gamestart;
    @ViewInject(R.id.txt_pintujilu)
    private TextView txt_pintujilu;
	@ViewInject(R.id.img_pintu_back)
    private ImageView img_pintu_back;
	@ViewInject(R.id.img_pintu_lj)
    private ImageView img_pintu_lj;
	
	/**
	 * Loop flag for the counter thread; progressGame sets it true and mHandler clears it on both
	 * game-over messages so the thread's while loop exits.
	 */
	private boolean isRun=true;
	/**
	 * Seconds elapsed in the current round, written by the counter thread and read by mHandler to
	 * draw the timer text.
	 */
	int iCount;
	private Context mContext;
	/**
	 * Products shown to the user; only replaced on the main thread from productTempList, which the
	 * background task fills.
	 */
	private List<ShakeProduct> productList;
	private List<ShakeProduct> productTempList;
	private GetShakePHandler getShakePHandler;
	private String getShakeResult;
	/**
	 * Index of the randomly picked product; both the puzzle picture and every later claim or
	 * detail action use this same entry.
	 */
	private int resultIndex;
	private Bitmap bitmap;
	Handler handler2;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        ViewUtils.inject(this);
        init();
        setlistnear();
    }
	
	/**
	 * Receives the counter thread's messages on the main thread: 1 redraws the elapsed time, 2
	 * means time ran out, 3 means the puzzle was solved.
	 */
	private Handler mHandler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
			case 1://正常显示时间
				if(!Thread.currentThread().isInterrupted())
				{
					// Pads single digits so the text keeps two digits, e.g. iCount 7 shows "00:07"
					// and 15 shows "00:15".
					if (iCount<10)
							txt_timer.setText("00:0"+iCount);
					else
						txt_timer.setText("00:"+iCount);
				}
				break;
			case 2://时间停止，游戏失败
				
				// Time ran out: hide the puzzle and bring back the start image so the player can
				// begin another round.
				img_gamestart.setVisibility(View.VISIBLE);
				img_game_top.setVisibility(View.VISIBLE);
				id_gameview.setVisibility(View.INVISIBLE);
				txt_timer.setText("00:00");
				isRun=false;
				id_gameview.invalidate();
				break;
			case 3://时间停止，游戏成功
				isRun=false;
				txt_timer.setText("00:00");
				id_gameview.invalidate();
				break;
			}
		}
		
	};
	
	private void init(){
		getShakePHandler=new GetShakePHandler();
    	handler2=new MyHandler();
    	productList=new ArrayList<ShakeProduct>();
		productTempList=new ArrayList<ShakeProduct>();
    	// Starts loading the puzzle picture immediately, so the image is usually ready before the
    	// player presses start.
    	new PintuAsyncTask().execute();
    	if( LoginUtils.getValLogin(mContext)){
			txt_pintujilu.setVisibility(View.VISIBLE);
		}
    	
	}
	
	private void setlistnear(){
		img_pintu_lj.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// productList is still empty until handler2 receives message 101, or if the server
				// returned nothing, so the sheet is only opened when a product exists.
				int count=productList.size();
				if(count>0)
				{
					ShakePopWin.showSheet(mContext, PinTActivity.this,PinTActivity.this,
							productList.get(resultIndex));
				}
				else
				{
					Toast mtoast=Toast.makeText(getApplicationContext(), "抱歉，暂时没有找到\n做活动的宝贝。\n再试一次吧！", Toast.LENGTH_SHORT);//提示
					mtoast.show();
					
				}
			}});
		setlistnear1();
      }
	
	private void setlistnear1(){
		img_gamestart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				img_gamestart.setVisibility(View.INVISIBLE);
      			img_game_top.setVisibility(View.INVISIBLE);
      			id_gameview.setVisibility(View.VISIBLE);
      			// Each press resets the counter and starts a new counter thread.
      			progressGame();
			
			}});
		
		img_pintu_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				finish();
			}});
		
		txt_pintujilu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, ShakeRecordActivity.class);
				startActivityForResult(intent, 2);
			}});
		
		id_gameview.setGamePCallBack(new GamePCallBack(){
			@Override
			public void gamepcallback(boolean game) {
				// Only a finished puzzle reveals the claim button and stops the clock.
				if(game){
					img_pintu_lj.setVisibility(View.VISIBLE);
					Message msg=new Message();
					msg.what=3;
					mHandler.sendEmptyMessage(msg.what);
				}
			}
			});
	}
	
	/**
	   * 设置时间显示
	   */
	  private void progressGame()
	  {
		  isRun=true;
		  iCount=0;
		  // Counts up once per second; at iCount 30 it posts message 2 instead of a tick, so a
		  // round lasts at most 30 seconds.
		  Thread thread = new Thread(
					new Runnable() {
						@Override
						public void run() {
							// 开始游戏
							while (isRun) {
								try {
									iCount++;
									if (iCount == 30) {
										Message msg=new Message();
										msg.what=2;
										mHandler.sendMessage(msg);
									} else {
										Message msg=new Message();
										msg.what=1;
										mHandler.sendMessage(msg);
									}
									// Sleeping after posting means the first tick (iCount 1) is
									// shown at once and message 2 arrives about 29 seconds later.
									Thread.sleep(1000);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
			thread.start();
	  }

	@Override
	public void onClick(int whichButton) {
		// Choice 0 opens details for the product at resultIndex; choice 2 submits a claim for that
		// same product.
		switch (whichButton) {
		case 0:
			// 查看商品详情
			Intent myIntent = new Intent();
			Product product = new Product();
			// Only the product's id and shop id are copied, which is what the detail screen is
			// given to identify it.
			product.set_fldautoid(productList.get(resultIndex).getPid());
			product.set_flduserdetailid(productList.get(resultIndex).getShopid());
			myIntent.putExtra("product", product);
			myIntent.putExtra("target", Constants.GET_PRDOUCT_COLLECTION);
			myIntent.setClass(mContext, ProductDetailActivity.class);
			startActivityForResult(myIntent, 0);
			break;		
		case 2:
			//领取该商品
			new GetShakeProductAsyncTask().execute();
			break;
		   }
		
		
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	/**
	 * 异步获取摇一摇产品
	 */
	private class PintuAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("1111111111");
		}
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			System.out.println("2222222222");
			RequestParams requestParams = new RequestParams();
			// Passes the application's stored longitude and latitude as query parameters, skipped
			// if the application object is missing.
			GlobleApp app = (GlobleApp) getApplication();
			if (app != null) {
				requestParams.addQueryStringParameter("lng", ""+ app.getLng());
				requestParams.addQueryStringParameter("lat", ""+ app.getLat());
			}
			String url = mContext.getString(R.string.service_url) + "/Home/GetShakeProduct.ashx";
			String result = HttpClient.GetSyncByParams(url, requestParams);
			if (StringUtils.isNotEmpty(result)) {
				// The response is parsed as a JSON array of products and copied into the temporary
				// list, not into productList, because this runs off the main thread.
				ShakeProduct[] products = JsonUtil.JsonToObject(result, ShakeProduct[].class);
				productTempList.clear();
				for (ShakeProduct p : products) {
					productTempList.add(p);
				}
				//随机选取一张图片，在后台下载
				try {
					// With an empty array nextInt throws, the catch swallows it and bitmap stays
					// unchanged; the same catch covers a failed download or decode.
					resultIndex=new Random().nextInt(productTempList.size());
					byte[] imageBytes=getImage(productTempList.get(resultIndex).getProimg());
					bitmap=BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				} catch (Exception e) {
				}
			}
			// Always reports success, so handler2 is always sent 101 and its failure toast never
			// shows from this path.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			handler2.sendEmptyMessage(101);
		}
	}
	
	/**
	 * Returns the full response body for an HTTP 200 reply and null for any other status; the
	 * connect timeout is six seconds.
	 */
	public byte[] getImage(String urlpath) throws Exception {
        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(6 * 1000);
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            byte[] data = readStream(inputStream);
            return data;
        }
        return null;
    }
    public byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams
        // before returning the collected bytes.
        while ((len = inStream.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }
        outstream.close();
        inStream.close();
        return outstream.toByteArray();
    }
    
	/**
	 * 摇一摇 异步更新产品
	 * 
	 */
	private class MyHandler extends Handler{
		public void handleMessage(Message msg) {
			// Runs on the main thread after the fetch: replaces productList wholesale with the
			// fetched entries and sets the puzzle image only if one was decoded.
			if (msg.what == 101) {
				//更新前先清空
				productList.clear();
				productList.addAll(productTempList);
				if (bitmap != null) {
					id_gameview.setBitmap(bitmap);
				}
				
			} else {
				Toast.makeText(mContext, "获取图片 失败", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * 摇一摇领取产品
	 * 
	 */
	private class GetShakeProductAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			// Cleared first so a failed request leaves an empty string, which GetShakePHandler
			// treats as no reply and shows nothing.
			getShakeResult="";
			RequestParams requestParams = new RequestParams();
			GlobleApp app = (GlobleApp) getApplication();

			if (app != null) {
				// The user id comes from the stored login info of the application object.
				String userId = app.getLoginInfo().get_flduserid();
				requestParams.addQueryStringParameter("userid", userId);
				requestParams.addQueryStringParameter("lng", ""
						+ app.getLng());
				requestParams.addQueryStringParameter("lat", ""
						+ app.getLat());
			}
			// Activity id, product id and shop id all come from the entry picked at resultIndex.
			requestParams.addQueryStringParameter("activityid", productList.get(resultIndex).getActivityid());
			requestParams.addQueryStringParameter("pid", productList.get(resultIndex).getPid());
			requestParams.addQueryStringParameter("shopid", productList.get(resultIndex).getShopid());
			String url = mContext.getString(R.string.service_url)+"/Home/GetLingQuPro.ashx";
			getShakeResult = HttpClient.GetSyncByParams(url, requestParams);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			getShakePHandler.sendEmptyMessage(101);
		}
	}
	
	private class GetShakePHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// Maps the server's reply text to a message: "1" is success, "nouser", "got",
				// "nopro" and "nostock" are specific refusals, and any other non-empty reply gets
				// a generic failure toast.
				if (StringUtils.isNotEmpty(getShakeResult)) {
					if (getShakeResult.equals("1")) {
						Toast.makeText(mContext, "奖品领取成功，请到中奖记录中查看", Toast.LENGTH_SHORT).show();
					} else if (getShakeResult.equals("nouser")) {
						Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
					} 
					else if (getShakeResult.equals("got")) {
						Toast.makeText(mContext, "奖品已领取", Toast.LENGTH_SHORT).show();
					} 
					else if (getShakeResult.equals("nopro")) {
						Toast.makeText(mContext, "奖品不存在", Toast.LENGTH_SHORT).show();
					} 
					else if (getShakeResult.equals("nostock")) {
						Toast.makeText(mContext, "奖品已经领取完", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "奖品已经领取失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			super.handleMessage(msg);
		}
	}
	
	
}
