/*
 * Runs a shake-to-win screen: on creation it fetches the promotion product list in the background,
 * sending the app's longitude and latitude. Each detected shake plays a sound, vibrates, animates
 * the logo and, two seconds later, draws a random product and shows it in a pop-up sheet. The
 * sheet's choices open product details, resume listening, or send a claim request whose reply
 * string becomes a toast. Shake detection is stopped while a result is pending and restarted on
 * each dismissal path. resultIndex is shared by the random draw, the details intent and the claim
 * request.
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

public class ShakeActivity extends Activity implements
		ShakePopWin.OnActionSheetSelected, DialogInterface.OnCancelListener {
	ShakeListener mShakeListener = null;
	Vibrator mVibrator;
	Context mContext;

	@ViewInject(R.id.btn_shakerecode_activity_shake)
	Button btn_shakerecode_activity_shake;

	@ViewInject(R.id.img_shake_logo)
	ImageView shakeLogo;

	@ViewInject(R.id.img_shake_back)
	ImageView imgGoBack;

	MyHandler handler;

	/**
	 * Product list the shake draws from; it is only refilled on the main thread by MyHandler.
	 */
	private List<ShakeProduct> productList;

	/**
	 * Filled by the background fetch and then copied into productList by MyHandler, so the worker
	 * thread never writes productList.
	 */
	private List<ShakeProduct> productTempList;

	private SoundPool soundPool;

	/**
	 * Index into productList of the last drawn product; set by the shake callback and read by
	 * onClick and the claim task.
	 */
	private int resultIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		ViewUtils.inject(this);
		mShakeListener = new ShakeListener(this);
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		mContext = this;
		handler = new MyHandler();
		getShakePHandler = new GetShakePHandler();
		productList = new ArrayList<ShakeProduct>();
		productTempList = new ArrayList<ShakeProduct>();
		// 初始化声音资源
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// The shake callback plays sound ID 1, relying on this being the first sample loaded into
		// this pool.
		soundPool.load(mContext, R.raw.shake, 1);
		// The fetch starts before the listener is wired, so a shake that comes before it finishes
		// finds an empty list and gets the "nothing found" toast.
		new ShakeAsyncTask().execute();
		setListener();
		init();
	}

	private void init() {
		// The record button is made visible only for a logged-in user; otherwise its layout
		// visibility stays as it is.
		if (LoginUtils.getValLogin(mContext)) {
			btn_shakerecode_activity_shake.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: only a returning activity that sets result 2
		// restarts shake detection, and any other result leaves it stopped.
		switch (resultCode) {
		// 中奖记录
		case 2:
			mShakeListener.start();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the listener before finishing so no further shake callbacks reach this
			// activity.
			mShakeListener.stop();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(int which) {

		switch (which) {
		// 进入商品详情
		case 0:
			// Builds a minimal Product with only the drawn entry's pid and shop id; listening
			// stays stopped until an activity result restarts it.
			Intent myIntent = new Intent();
			Product product = new Product();
			product.set_fldautoid(productList.get(resultIndex).getPid());
			product.set_flduserdetailid(productList.get(resultIndex)
					.getShopid());
			myIntent.putExtra("product", product);
			myIntent.putExtra("target",
					Constants.GET_PRDOUCT_COLLECTION);
			myIntent.setClass(mContext, ProductDetailActivity.class);
			startActivityForResult(myIntent, 0);
			mVibrator.cancel();
			mShakeListener.stop();
			break;
		// 继续摇一摇
		case 1:
			mVibrator.cancel();
			mShakeListener.start();
			break;
		// 领取奖品
		case 2:
			// The claim task reads productList.get(resultIndex) on its worker thread, and
			// listening restarts right after it is started.
			new GetShakeProductAsyncTask().execute();
			mVibrator.cancel();
			mShakeListener.start();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mVibrator.cancel();
		mShakeListener.start();
	}

	/* 设置监听事件的方法 */
	private void setListener() {
		// 查看中奖记录
		btn_shakerecode_activity_shake
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mShakeListener.stop();
						Intent intent = new Intent();
						intent.setClass(mContext, ShakeRecordActivity.class);
						ShakeActivity.this.startActivityForResult(intent, 2);

					}
				});

		// 返回键监听
		imgGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShakeListener.stop();
				ShakeActivity.this.finish();
			}
		});
		// 手机摇晃监听
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					public void onShake() {
						initAnimation(shakeLogo);
						soundPool.play(1, 1, 1, 0, 0, 1);
						// Stopping here keeps further shakes during the two-second delay and while
						// the sheet is open from triggering again.
						mShakeListener.stop();
						startVibrato(); // 开始 震动
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// The delayed runnable may run after the user has left; a
								// finishing activity gets no sheet or toast.
								if (ShakeActivity.this.isFinishing()) {
									return;
								}
								int count = productList.size();
								if (count > 0) {
									Random rand = new Random();
									// nextInt(count) yields 0 to count-1, e.g. with 3 products the
									// index is 0, 1 or 2.
									resultIndex = rand.nextInt(count);
									ShakePopWin.showSheet(mContext,
											ShakeActivity.this,
											ShakeActivity.this,
											productList.get(resultIndex));
								} else {
									Toast mtoast = Toast
											.makeText(
													ShakeActivity.this
															.getApplicationContext(),
													"抱歉，暂时没有找到\n做活动的宝贝。\n再试一次吧！",
													Toast.LENGTH_SHORT);
									mtoast.show();
									// With no products there is no sheet whose dismissal would
									// restart listening, so it is restarted here.
									mVibrator.cancel();
									mShakeListener.start();
								}
							}
						}, 2000); // 暂停两秒

					}
				});
	}

	public void startVibrato() { // 定义震动
		// The pattern starts with an off time: wait 500 ms, buzz 200 ms, wait 500 ms, buzz 200 ms,
		// 1400 ms in all, which ends before the 2000 ms delay shows the result.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
																		// 第二个参数是重复起始下标，-1为不重复
	}

	// 初始化动画 上下抖动
	private void initAnimation(ImageView imageView) {
		Animation shakeAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.shake_y);
		imageView.startAnimation(shakeAnim);
	}

	private class ShakeAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			// The params passed to execute are ignored; a fresh request is built here.
			RequestParams requestParams = new RequestParams();
			GlobleApp globleApp = (GlobleApp) getApplication();
			// Without the application object the request is sent with no coordinates.
			if (globleApp != null) {
				requestParams.addQueryStringParameter(
						"lng",
						globleApp.getLng() + "");
				requestParams.addQueryStringParameter(
						"lat",
						globleApp.getLat() + "");
			}

			final String shakeUrl = mContext.getString(R.string.service_url)
					+ "/Home/GetShakeProduct.ashx";
			final String shakeResult = HttpClient.GetSyncByParams(shakeUrl,
					requestParams);
			// An empty reply leaves productTempList as it was, and message 101 is still posted, so
			// the handler copies the previous contents again.
			if (StringUtils.isNotEmpty(shakeResult)) {
				ShakeProduct[] shakeProducts = JsonUtil.JsonToObject(
						shakeResult, ShakeProduct[].class);
				productTempList.clear();
				for (ShakeProduct shakeProduct : shakeProducts) {
					productTempList.add(shakeProduct);
				}

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread; the list swap is handed to MyHandler with
			// code 101.
			handler.sendEmptyMessage(101);
		}

	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// Clearing before addAll replaces the whole list rather than appending to it.
				productList.clear();
				productList.addAll(productTempList);
			}

			super.handleMessage(msg);
		}
	}

	GetShakePHandler getShakePHandler;

	/**
	 * Uses the same code 101 as MyHandler, but as a separate handler instance the two messages
	 * never mix.
	 */
	private class GetShakePHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				if (StringUtils.isNotEmpty(getShakeResult)) {
					// A reply of "1" means success; listening was already restarted in onClick, so
					// this branch does not call start, while every failure branch calls it again.
					if (getShakeResult.equals("1")) {
						Toast.makeText(mContext, "奖品领取成功，请到中奖记录中查看",
								Toast.LENGTH_SHORT).show();
					} else if (getShakeResult
							.equals("nouser")) {
						Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT)
								.show();
						mVibrator.cancel();
						mShakeListener.start();
					} else if (getShakeResult
							.equals("got")) {
						Toast.makeText(mContext, "奖品已领取", Toast.LENGTH_SHORT)
								.show();
						mVibrator.cancel();
						mShakeListener.start();
					} else if (getShakeResult
							.equals("nopro")) {
						Toast.makeText(mContext, "奖品不存在", Toast.LENGTH_SHORT)
								.show();
						mVibrator.cancel();
						mShakeListener.start();
					} else if (getShakeResult
							.equals("nostock")) {
						Toast.makeText(mContext, "奖品已经领取完", Toast.LENGTH_SHORT)
								.show();
						mVibrator.cancel();
						mShakeListener.start();
					} else {
						Toast.makeText(mContext, "奖品已经领取失败",
								Toast.LENGTH_SHORT).show();
						mVibrator.cancel();
						mShakeListener.start();
					}

				}
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Written by the claim task's worker thread and read by GetShakePHandler after the task posts
	 * its message.
	 */
	private String getShakeResult;

	private class GetShakeProductAsyncTask extends AsyncTask<RequestParams, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			// Reset first so an earlier reply is never shown again; if the request then returns an
			// empty string, the handler shows no toast.
			getShakeResult = "";
			RequestParams requestParams = new RequestParams();
			GlobleApp globleApp = (GlobleApp) getApplication();
			if (globleApp != null) {
				String userid = globleApp.getLoginInfo().get_flduserid();
				requestParams
						.addQueryStringParameter("userid",
								userid);
				requestParams.addQueryStringParameter(
						"lng",
						globleApp.getLng() + "");
				requestParams.addQueryStringParameter(
						"lat",
						globleApp.getLat() + "");
			}
			// The activity id, product id and shop id all come from the product drawn at
			// resultIndex.
			requestParams.addQueryStringParameter("activityid",
					productList.get(resultIndex).getActivityid());
			requestParams.addQueryStringParameter("pid",
					productList.get(resultIndex).getPid());
			requestParams.addQueryStringParameter("shopid",
					productList.get(resultIndex).getShopid());
			final String getShakeUrl = mContext.getString(R.string.service_url)
					+ "/Home/GetLingQuPro.ashx";
			getShakeResult = HttpClient.GetSyncByParams(getShakeUrl,
					requestParams);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Hands the stored reply to GetShakePHandler on the main thread, where toasts can be
			// shown.
			getShakePHandler.sendEmptyMessage(101);
		}
	}

}
