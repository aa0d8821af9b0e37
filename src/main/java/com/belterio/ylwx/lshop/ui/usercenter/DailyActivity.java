/*
 * Shows a seven-day daily sign-in screen where the user claims a reward, with a rotating notice
 * strip and an HTML text block. onCreate reads the user id and phone from the "person" extra, then
 * initData starts DaliyAsyncTask, which fetches notices and the sign-in state off the main thread;
 * its onPostExecute fills the notice pager and, through MyHandler, calls bindDaliyInfo to mark the
 * checked days and set up the claim button. Tapping the button runs DaliyReceiveAsyncTask, whose
 * result ReceiveHandler turns into a toast; on success it may run GetTelAsyncTask for the
 * phone-credit part and then reloads through initData. An executor started in onStart and shut
 * down in onStop advances the notice pager every two seconds.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.DaliyAdapter;
import com.belterio.ylwx.lshop.controls.NoScrollGridView;
import com.belterio.ylwx.lshop.entity.Content;
import com.belterio.ylwx.lshop.entity.DaliyCheckInfo;
import com.belterio.ylwx.lshop.entity.DaliyInfo;
import com.belterio.ylwx.lshop.entity.Notice;
import com.belterio.ylwx.lshop.entity.PersonInfo;
import com.belterio.ylwx.lshop.ui.NoticesActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class DailyActivity extends Activity {
	@ViewInject(R.id.btn_daily_back)
	ImageView btnBack;
	@ViewInject(R.id.btn_daily_receive)
	Button btnReceive;
	@ViewInject(R.id.grd_daliy_list)
	NoScrollGridView grdDaliy;
	@ViewInject(R.id.txt_daily_telcharge)
	TextView txtTelCharge;
	@ViewInject(R.id.txt_daily_charge)
	TextView txtCharge;
	// 滚动公告标题
	@ViewInject(R.id.textviewnotices_sign)
	private TextView mTxtNoticeTitle;
	@ViewInject(R.id.viewpagers_sign)
	private ViewPager mViewPagerNotices;
	/**
	 * Pages come from mTextViewsList, which DaliyAsyncTask.onPostExecute rebuilds to match
	 * mNewsList one to one.
	 */
	private NoticesPagerAdapter mNoticesPagerAdapter;
	// 滚动公告集合List<Notice>
	private List<Notice> mNewsList;
	private List<Notice> mNewsTempList;
	// viewpage中单个textview item集合
	private List<TextView> mTextViewsList;

	// Handler
	MyHandler handler;
	DaliyAdapter daliyAdapter;
	DaliyInfo daliyInfo;
	List<DaliyCheckInfo> daliyList;
	ReceiveHandler receiveHandler;
	GetTelHandler getTelHandler;
	public String TAG = "DailyActivity";
	Context mContent;

	/**
	 * Both results are written by a background task and read afterwards by ReceiveHandler or
	 * GetTelHandler on the main thread, after the task posts message 101.
	 */
	String receiveResult = "", getTelResult;
	/**
	 * Stay null when the intent has no "person" extra; both are used as given in the sign-in
	 * requests and signatures.
	 */
	String userId, phone;

	@ViewInject(R.id.content)
	private WebView content;

	List<Content> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		// 注入控件
		ViewUtils.inject(this);
		list = new ArrayList<Content>();
		handler = new MyHandler();
		receiveHandler = new ReceiveHandler();
		getTelHandler = new GetTelHandler();
		mContent = this;
		if (getIntent().getSerializableExtra("person") != null) {
			PersonInfo persionInfo = (PersonInfo) getIntent().getSerializableExtra(
					"person");
			userId = persionInfo.getUserId();
			phone = persionInfo.getUserphone();
		}

		// UI初始化
		initData();
		// Runs on its own, apart from initData; its only output is the WebView content.
		getdata();

		// 绑定事件
		setLinstener();
	}

	/**
	 * Posts with no body to GetSays.ashx with saystype=2, parses the reply with Gson as a list of
	 * Content and loads the first item's HTML into the WebView. On failure nothing happens, so the
	 * WebView stays empty.
	 */
	public void getdata() {
		String url = getString(R.string.service_url) + "/Personal/GetSays.ashx?saystype=2";

		HttpUtils httputils = new HttpUtils();

		httputils.send(HttpRequest.HttpMethod.POST, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						Type type = new TypeToken<ArrayList<Content>>() {
						}.getType();
						list = new Gson().fromJson(result, type);
						// Gson yields null for an empty reply, so the null check also covers a
						// blank response.
						if (list != null && list.size() > 0)
							content.loadDataWithBaseURL(null, list.get(0).getFldContent(), "text/html", "utf-8", null);

					}

				});

	}

	/**
	 * Called from onCreate and again after a successful claim. It rebuilds the day list and
	 * adapter and hides the button. It draws seven days from whatever daliyInfo holds: nothing on
	 * the first call, or the previous state on a reload. Then it starts DaliyAsyncTask to fetch
	 * fresh data.
	 */
	private void initData() {
		daliyList = new ArrayList<DaliyCheckInfo>();

		daliyAdapter = new DaliyAdapter(mContent, daliyList);
		btnReceive.setVisibility(View.GONE);

		bindDaliyInfo(false);

		// 刷新公告
		DaliyAsyncTask daliyAsyncTask = new DaliyAsyncTask();
		daliyAsyncTask.execute();

		// onPostExecute is posted to the main thread, so it cannot run until this method returns.
		// By then mTextViewsList and mNoticesPagerAdapter below are already assigned.
		grdDaliy.setAdapter(daliyAdapter);
		// 公告
		mTextViewsList = new ArrayList<TextView>();

		mNoticesPagerAdapter = new NoticesPagerAdapter();
		mViewPagerNotices.setAdapter(mNoticesPagerAdapter);
		noticePagerLinstener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like btnBack and returns result code 103 to the caller; other keys
		// get default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DailyActivity.this.setResult(103);
			DailyActivity.this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void setLinstener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DailyActivity.this.setResult(103);
				DailyActivity.this.finish();
			}
		});

		// 领取签到
		btnReceive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before the request so repeated taps cannot start a second claim;
				// ReceiveHandler enables it again when the reply arrives.
				btnReceive.setEnabled(false);
				btnReceive.setClickable(false);
				DaliyReceiveAsyncTask daliyReceiveAsyncTask = new DaliyReceiveAsyncTask();
				daliyReceiveAsyncTask.execute();
			}
		});

	}

	/**
	 * Builds seven DaliyCheckInfo entries labelled "1" to "7" and marks the first getDays() as
	 * checked. For example, getDays()=3 checks days 1 to 3 and leaves 4 to 7 open, and any value
	 * of 7 or more checks all seven.
	 */
	private void bindDaliyInfo(boolean isAsyncLoad) {
		daliyList.clear();
		List<DaliyCheckInfo> daliyTempList = new ArrayList<DaliyCheckInfo>();
		for (int i = 0; i < 7; i++) {
			DaliyCheckInfo daliyCheckInfo = new DaliyCheckInfo();
			daliyCheckInfo.setDay((i + 1) + "");
			if (daliyInfo != null) {
				if (i < daliyInfo.getDays())
					daliyCheckInfo.setIsCheck(true);
				else
					daliyCheckInfo.setIsCheck(false);
			} else
				daliyCheckInfo.setIsCheck(false);

			daliyTempList.add(daliyCheckInfo);
		}

		// Clears and refills the same list instance the adapter holds, so notifyDataSetChanged
		// shows the new entries.
		daliyList.addAll(daliyTempList);
		grdDaliy.setAdapter(daliyAdapter);
		daliyAdapter.notifyDataSetChanged();

		if (daliyInfo != null) {
			btnReceive.setVisibility(View.VISIBLE);
			// The rule amount is stored as the tag even when it is "0" and the text is hidden.
			// DaliyReceiveAsyncTask and GetTelAsyncTask read the tag, and ReceiveHandler skips the
			// phone top-up when it is "0".
			if (daliyInfo.getRule().equals("0")) {
				txtTelCharge.setVisibility(View.GONE);
				txtTelCharge.setTag(daliyInfo.getRule());
			} else {
				txtTelCharge.setVisibility(View.VISIBLE);
				txtTelCharge.setText(daliyInfo.getRule() + "元话费");
				txtTelCharge.setTag(daliyInfo.getRule());
			}
			if (daliyInfo.getCalling().equals("0")) {
				txtCharge.setVisibility(View.GONE);
			} else {
				txtCharge.setVisibility(View.VISIBLE);
				txtCharge.setText(daliyInfo.getCalling() + "元金额");
				txtCharge.setTag(daliyInfo.getCalling());
			}
			// An already-signed day shows the claimed label with the disabled colour. Without
			// daliyInfo the button is only disabled, and its visibility is left as initData set
			// it.
			if (daliyInfo.IsSign()) {
				btnReceive.setText("今日已分红");
				btnReceive.setEnabled(false);
				btnReceive.setClickable(false);
				btnReceive.setBackgroundColor(mContent.getResources().getColor(R.color.btn_shopcart_pay_unenable));
			} else {
				btnReceive.setEnabled(true);
				btnReceive.setClickable(true);
				btnReceive.setBackgroundColor(mContent.getResources()
						.getColor(R.color.btn_shopcart_pay_enable));
			}
		} else
			btnReceive.setEnabled(false);
	}

	/**
	 * Keeps currentItem in step with manual swipes, so the timer moves on from the page the user
	 * left showing. The title is taken from mNewsList at the same index.
	 */
	private void noticePagerLinstener() {
		mViewPagerNotices.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				mTxtNoticeTitle.setText(mNewsList.get(i).get_fldtitle());
				currentItem = i;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Each page is a TextView created without text in DaliyAsyncTask.onPostExecute, so the visible
	 * notice title comes from mTxtNoticeTitle instead.
	 */
	public class NoticesPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mTextViewsList.size() > 0 ? mTextViewsList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * 载入公告条目，点击后打开公告列表.
		 * 
		 * @param container
		 * @param position
		 * @return
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Adds the stored TextView itself, so the same instance returns when the page is
			// recreated. A click on any page opens NoticesActivity with the whole list, whatever
			// the position.
			container.addView(mTextViewsList.get(position));

			mTextViewsList.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent();
					myIntent.setClass(mContent, NoticesActivity.class);
					// The cast holds because mNewsList is either an ArrayList or an Arrays.asList
					// view, and both are Serializable.
					myIntent.putExtra("notice", (Serializable) mNewsList);
					myIntent.putExtra("name", "公告");
					mContent.startActivity(myIntent);

				}
			});
			return mTextViewsList.get(position);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new executor is needed on every start because the one shut down in onStop cannot
		// accept new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每两秒钟切换一次公告显示
		if (scheduledExecutorService != null
				&& !scheduledExecutorService.isShutdown()) {
			// The first switch comes two seconds after onStart, then one every two seconds.
			scheduledExecutorService.scheduleAtFixedRate(new ViewPageTask(), 2, 2,
					TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onStop() {
		try {
			// shutdown cancels the periodic ViewPageTask, so the pager stops rotating while the
			// activity is hidden.
			scheduledExecutorService.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	private ScheduledExecutorService scheduledExecutorService;

	private int currentItem = 0;
	/**
	 * The executor thread cannot touch views, so ViewPageTask only works out the next index and
	 * this handler applies it on the main thread.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			mViewPagerNotices.setCurrentItem(currentItem);
		}

	};

	class ViewPageTask implements Runnable {
		@Override
		public void run() {
			// 公告尚未加载时跳过，避免定时任务因异常而终止
			if (mNewsList == null || mNewsList.size() == 0)
				return;
			// Wraps around the list. With three notices and currentItem 2, the next index is
			// (2+1)%3 = 0.
			currentItem = (currentItem + 1) % mNewsList.size();
			handler1.sendEmptyMessage(0);
		}

	}

	// Handler
	private class ReceiveHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 101 is the only message DaliyReceiveAsyncTask.onPostExecute sends.
			if (msg.what == 101) {
				btnReceive.setEnabled(true);
				btnReceive.setClickable(true);
				// "yes" in any letter case means success. "1" to "6" map to specific server
				// errors, and anything else, including null, gives the generic failure toast.
				if (receiveResult != null
						&& receiveResult.toLowerCase().equals("yes")) {
					Toast.makeText(mContent, "分红成功", Toast.LENGTH_SHORT).show();
					// A tag of "0" means the rule grants no phone credit, so no top-up request is
					// made.
					if (!"0".equals(txtTelCharge.getTag()))
						new GetTelAsyncTask().execute();
					// Refetches the sign-in state so the button shows the claimed state for today.
					initData();
				} else if (receiveResult != null && receiveResult.equals("1")) {
					Toast.makeText(mContent, "参数不够!", Toast.LENGTH_SHORT).show();
				} else if (receiveResult != null && receiveResult.equals("2")) {
					Toast.makeText(mContent, "代理商名称不存在!", Toast.LENGTH_SHORT).show();
				} else if (receiveResult != null && receiveResult.equals("3")) {
					Toast.makeText(mContent, "代理商密码错误!", Toast.LENGTH_SHORT).show();
				} else if (receiveResult != null && receiveResult.equals("4")) {
					Toast.makeText(mContent, "用户不存在!", Toast.LENGTH_SHORT).show();
				} else if (receiveResult != null && receiveResult.equals("5")) {
					Toast.makeText(mContent, "验证失败!", Toast.LENGTH_SHORT).show();
				} else if (receiveResult != null && receiveResult.equals("6")) {
					Toast.makeText(mContent, "秘钥验证失败!", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(mContent, "分红失败!", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Requests a phone-credit top-up to the user's phone for the amount held in txtTelCharge's
	 * tag, sent to acctpay_url.
	 */
	private class GetTelAsyncTask extends
			AsyncTask<RequestParams, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			String acct = "YOUR_ACCT";
			String name = null, pwd = "YOUR_ACCT_PWD";

			try {
				// The query sends the lowercased, URL-encoded form of acct, while the signature
				// below uses the unencoded value.
				name = URLEncoder.encode(acct, "UTF-8").toLowerCase();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 签名：MD5(acct + acctpwd + acctname + fee + key)，acct用未编码的原文
			String signStr = acct + pwd + phone + txtTelCharge.getTag().toString();

			// The fee in the signature and the fee parameter both come from the same tag, so the
			// two always match.
			String sign = MD5Util.encryption(signStr + "YOUR_SIGN_KEY");

			RequestParams daliyP = new RequestParams();
			daliyP.addQueryStringParameter("acct", name);
			daliyP.addQueryStringParameter("acctpwd", pwd);
			daliyP.addQueryStringParameter("acctname", phone);
			daliyP.addQueryStringParameter("fee", txtTelCharge.getTag().toString());
			daliyP.addQueryStringParameter("sign", sign);

			String getTelUrl = mContent.getString(R.string.acctpay_url);
			// A blocking call, run here on the AsyncTask's background thread; GetTelHandler reads
			// the stored reply.
			getTelResult = HttpClient.GetSyncByParams(getTelUrl, daliyP);
			return true;
		}

		/**
		 * 显示结果
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			getTelHandler.sendEmptyMessage(101);
		}
	}

	private class GetTelHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// The reply is parsed as markup, and success needs the text of the first <ret>
				// element to be "0". A null reply is parsed as an empty string, which has no
				// <ret>, so it shows the failure toast.
				Elements ret = Jsoup.parse(getTelResult == null ? "" : getTelResult).select("ret");
				if (!ret.isEmpty() && ret.get(0).text().equals("0"))
					Toast.makeText(mContent, "分红成功", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContent, "分红失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Sends the claim to UpdateSign.ashx with the day count, rule amount, a signature and, where
	 * known, location.
	 */
	private class DaliyReceiveAsyncTask extends
			AsyncTask<RequestParams, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			GlobleApp gloableApp = (GlobleApp) mContent.getApplicationContext();

			RequestParams daliyP = new RequestParams();
			// 手机号
			daliyP.addQueryStringParameter("phone", phone);
			// 用户ID
			daliyP.addQueryStringParameter("userid", userId);
			// 天数
			daliyP.addQueryStringParameter("Days", daliyInfo.getDays() + "");
			daliyP.addQueryStringParameter("Rule", txtTelCharge.getTag().toString());
			// MD5
			String mdpwd = phone + daliyInfo.getDays() + userId
					+ txtTelCharge.getTag().toString();
			// The signature is the lowercase MD5 of phone, days, userId and rule joined in that
			// order. For example, phone "p", 3 days, userId "u" and rule "5" sign "p3u5".
			String pass = MD5Util.MD5(mdpwd).toLowerCase();
			daliyP.addQueryStringParameter("sign", pass);
			// 经纬度
			String province = null;
			String city = null;
			String district = null;
			if (StringUtil.isNotBlank(String.valueOf(gloableApp.getLng())))
				daliyP.addQueryStringParameter("lng",
						String.valueOf(gloableApp.getLng()));
			else
				daliyP.addQueryStringParameter("lng", "");

			if (StringUtil.isNotBlank(String.valueOf(gloableApp.getLat())))
				daliyP.addQueryStringParameter("lat",
						String.valueOf(gloableApp.getLat()));
			else
				daliyP.addQueryStringParameter("lat", "");

			if (StringUtil.isNotBlank(gloableApp.getProvince()))
				province = gloableApp.getProvince();
			if (StringUtil.isNotBlank(gloableApp.getCity()))
				city = gloableApp.getCity();
			// Each part is taken only when non-blank. The city parameter below is province+city
			// when district is blank, all three joined when district is present, empty when all
			// three are blank, and left out for any other mix, such as a city with no province.
			if (StringUtil.isNotBlank(gloableApp.getDistrict()))
				district = gloableApp.getDistrict();
			// 城市名称
			if (StringUtil.isNotBlank(province) && StringUtil.isNotBlank(city)
					&& StringUtil.isBlank(district))
				daliyP.addQueryStringParameter("city", province + city);
			else if (StringUtil.isNotBlank(province) && StringUtil.isNotBlank(city)
					&& StringUtil.isNotBlank(district))
				daliyP.addQueryStringParameter("city", province + city + district);
			else if (StringUtil.isBlank(province) && StringUtil.isBlank(city)
					&& StringUtil.isBlank(district))
				daliyP.addQueryStringParameter("city", "");
			String daliyUrl = mContent.getString(R.string.service_url)
					+ "/Personal/UpdateSign.ashx";
			// Always returns true, so onPostExecute posts 101 even when the request fails;
			// ReceiveHandler then reports failure from the stored result.
			receiveResult = HttpClient.GetSyncByParams(daliyUrl, daliyP);
			return true;
		}

		/**
		 * 显示结果
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			receiveHandler.sendEmptyMessage(101);
		}
	}

	/**
	 * Makes two requests in turn: notices for the user's region, then the sign-in state for the
	 * user and device.
	 */
	private class DaliyAsyncTask extends
			AsyncTask<RequestParams, Integer, String> {
		@Override
		protected String doInBackground(RequestParams... params) {
			GlobleApp gloableApp = (GlobleApp) getApplication();
			// 公告
			String daliyUrl = mContent.getString(R.string.service_url)
					+ "/Home/GetAnnouncement.ashx";

			RequestParams daliyP = new RequestParams();
			// The region is sent as province, city and district joined by "|".
			daliyP.addQueryStringParameter("citys", gloableApp.getProvince() + "|"
					+ gloableApp.getCity() + "|" + gloableApp.getDistrict());
			String daliyJson = HttpClient.GetSyncByParams(daliyUrl, daliyP);
			// Reset to an empty list first, so an empty reply leaves no notices rather than stale
			// ones, and ViewPageTask skips rotation.
			mNewsList = new ArrayList<Notice>();
			if (StringUtils.isNotEmpty(daliyJson)) {
				Notice[] notices = JsonUtil.JsonToObject(daliyJson, Notice[].class);

				mNewsList = Arrays.asList(notices);
			}
			// 分红信息
			daliyP = new RequestParams();
			daliyP.addQueryStringParameter("userid", userId);

			TelephonyManager telManager = (TelephonyManager) mContent
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A blank device id is sent as an empty IMEI parameter rather than left out.
			String imei = telManager.getDeviceId();
			if (StringUtil.isNotBlank(imei))
				daliyP.addQueryStringParameter("IMEI", imei);
			else
				daliyP.addQueryStringParameter("IMEI", "");

			daliyUrl = mContent.getString(R.string.service_url) + "/Personal/Sign.ashx";

			daliyJson = HttpClient.GetSyncByParams(daliyUrl, daliyP);
			return daliyJson;
		}

		/**
		 * 显示结果
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Rebuilds one view per notice so the pager count equals mNewsList's size, which the
			// title lookup and ViewPageTask index into.
			mTextViewsList.clear();
			for (int i = 0; i < mNewsList.size(); i++)
				mTextViewsList.add(new TextView(mContent));
			if (mNewsList.size() > 0)
				mTxtNoticeTitle.setText(mNewsList.get(0).get_fldtitle());
			mNoticesPagerAdapter.notifyDataSetChanged();
			// "no" means claiming is forbidden, "noimei" means the device is not bound, and a
			// blank reply is an error; in all three the button stays hidden. Any other reply is
			// parsed as DaliyInfo and bound through MyHandler.
			if (StringUtil.isNotBlank(result)) {
				if (result.equals("no")) {
					Toast.makeText(mContent, "禁止分红", Toast.LENGTH_LONG).show();
				} else if (result.equals("noimei")) {
					Toast.makeText(mContent, "请绑定公司手机", Toast.LENGTH_LONG).show();
				} else {
					daliyInfo = JsonUtil.JsonToObject(result, DaliyInfo.class);
					handler.sendEmptyMessage(101);
				}
			} else
				Toast.makeText(mContent, "获取分红信息有误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles the 101 posted once DaliyInfo is parsed and redraws the days and the button from it.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				bindDaliyInfo(true);
			}

		}
	}
}
