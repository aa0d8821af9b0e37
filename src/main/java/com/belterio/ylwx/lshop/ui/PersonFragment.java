/*
 * Shows the signed-in user's account page: profile figures, order counts, a daily-sign row, an
 * optional phone-activity row, and rows that open other screens. When a login is present, initData
 * starts two background tasks. Each task fetches from the service, stores the reply in a field,
 * then posts message 101 to its own Handler, which binds the views on the main thread. onResume
 * starts a third task for the phone row. Screens started with request code 103 return to
 * onActivityResult, which either reloads the data or, on result code 3, switches the host's tab
 * host to the first tab.
 */
package com.belterio.ylwx.lshop.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.controls.RoundImage;
import com.belterio.ylwx.lshop.entity.PersonInfo;
import com.belterio.ylwx.lshop.entity.PhoneActivityInfo;
import com.belterio.ylwx.lshop.entity.PhoneDataInfo;
import com.belterio.ylwx.lshop.ui.bindingdevice.IntelligentDeviceBinding;
import com.belterio.ylwx.lshop.ui.leagueconstruction.LeagueconstructionInfoActivity;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.meeting.MeetingSignActivity;
import com.belterio.ylwx.lshop.ui.recodephone.TuiPhoneActivity;
import com.belterio.ylwx.lshop.ui.setting.Setting;
import com.belterio.ylwx.lshop.ui.usercenter.AgreementActivity;
import com.belterio.ylwx.lshop.ui.usercenter.DailyActivity;
import com.belterio.ylwx.lshop.ui.usercenter.DiscountOrderActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MediaActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyCouponActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyDirectOrderActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyFavoritesActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyInfoActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyOrderActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyPointActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyRepository;
import com.belterio.ylwx.lshop.ui.usercenter.MySalaryActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MySundayOrderActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyWallteActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyWallteDetailActivity;
import com.belterio.ylwx.lshop.ui.usercenter.ZhiNengActivity;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.SPUtils;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Builds its view once and reuses it across view re-creation. Every load is asynchronous, so a
 * task, its handler and the listeners share mutable fields (person, userId, mOrderQtys, isSign,
 * phoneResult, data) rather than passing values along.
 */
public class PersonFragment extends Fragment {
	/**
	 * Taken from the inflated view's context; the logout handler casts it to MainActivity, so the
	 * fragment relies on being hosted there.
	 */
	private Context mContext;
	/**
	 * Cached root view. Keeping it means the injected fields and listeners are set up only once
	 * per fragment instance.
	 */
	private View mView;

	@ViewInject(R.id.layout_person_pay)
	private RelativeLayout btnPay;
	@ViewInject(R.id.layout_person_collect)
	private RelativeLayout btnCollect;
	@ViewInject(R.id.layout_person_finished)
	private RelativeLayout btnFinished;

	@ViewInject(R.id.btn_user_product)
	private RelativeLayout btnProduct;
	/**
	 * Handler for the profile task; it is created on the main thread in onCreateView, so its
	 * messages are handled there.
	 */
	private MyHandler handler;

	@ViewInject(R.id.txt_person_usrname)
	private TextView txtUserName;
	@ViewInject(R.id.txt_person_productcount)
	private TextView txtProductCount;

	@ViewInject(R.id.txt_person_shopcount)
	private TextView txtShopCount;

	@ViewInject(R.id.layout_person_balance)
	private RelativeLayout layoutBalance;

	@ViewInject(R.id.layout_person_coupon)
	private RelativeLayout layoutCoupon;

	@ViewInject(R.id.layout_person_point)
	private RelativeLayout layoutPoint;

	@ViewInject(R.id.layout_person_salary)
	private RelativeLayout layoutSalary;
	@ViewInject(R.id.btn_user_daily)
	RelativeLayout btnDaily;
	@ViewInject(R.id.layout_person_wallte)
	private RelativeLayout layoutWallte;
	@ViewInject(R.id.layout_person_order)
	private RelativeLayout layoutOrder;

	@ViewInject(R.id.layout_activity_discountorder)
	RelativeLayout layout_activity_discountorder;
	@ViewInject(R.id.layout_activity_directorder)
	private RelativeLayout layout_activity_directorder;

	@ViewInject(R.id.layout_activity_zhineng)
	RelativeLayout layoutactivityzhineng;
	@ViewInject(R.id.layout_media)
	RelativeLayout layoutMedia;
	@ViewInject(R.id.layout_raiders)
	RelativeLayout layoutRaiders;
	@ViewInject(R.id.btn_user_shop)
	private RelativeLayout btnShop;

	@ViewInject(R.id.layout_openshop)
	RelativeLayout layoutOpenShop;

	@ViewInject(R.id.img_person_personlogo)
	private RoundImage personLogo;
	@ViewInject(R.id.layout_repository)
	RelativeLayout layoutRepository;

	@ViewInject(R.id.layout_purchase)
	RelativeLayout layoutPurchase;

	@ViewInject(R.id.layout_huiyi)
	RelativeLayout layoutHuiyi;

	@ViewInject(R.id.layout_setting)
	RelativeLayout layoutSetting;

	@ViewInject(R.id.layout_activity_discountsunday)
	private RelativeLayout layout_activity_discountsunday;
	@ViewInject(R.id.layout_intelligent_around_binding)
	private RelativeLayout layout_intelligent_around_binding;
	/**
	 * Raw reply of the order-count request, expected as three comma-separated counts; it is
	 * written by OrderQtyAsyncTask and read by OrderHandler.
	 */
	private String mOrderQtys;
	/**
	 * Raw reply of the daily-sign request; "0" hides the daily row, "1" shows it, and any other
	 * value leaves the row unchanged.
	 */
	private String isSign;
	/**
	 * Shared by all three tasks. Each task overwrites it only when login info exists, so without
	 * login info it keeps the previous value, or null on the first run.
	 */
	private String userId;
	private OrderHandler mOrderHandle;

	@ViewInject(R.id.txt_person_orderdetail_btn)
	TextView txtOrderDetail;

	@ViewInject(R.id.txtPerson_wallte_btn)
	TextView txtWallteDetail;

	@ViewInject(R.id.txt_user_infolable)
	TextView btnUserInfo;

	/**
	 * Key under which PersionAsyncTask stores the parsed profile through SPUtils.put.
	 */
	private final String personKey = "0292A6ADE84E47CE90E7DFBB4225D2DA";
	private PhoneHandler phoneHandler;
	/**
	 * Raw reply of the phone request. It starts empty so PhoneHandler skips binding until a
	 * request has returned something.
	 */
	private String phoneResult = "";
	/**
	 * Phone-activity records from the last "200" reply; the layout_phone click reads only the
	 * first entry.
	 */
	List<PhoneDataInfo> data = new ArrayList<PhoneDataInfo>();
	private String TAG = "PersonFragment";
	/**
	 * Created by whichever of PhoneAsyncTask or OrderQtyAsyncTask runs onPreExecute first and
	 * never reset to null. Later tasks therefore skip creating it and only dismiss it if it is
	 * still showing.
	 */
	private ProgressDialog progressDialog = null;
	@ViewInject(R.id.txt_user_person_payname)
	private TextView txtPay;
	@ViewInject(R.id.rel_phone_line)
	private RelativeLayout rel_phone_line;
	@ViewInject(R.id.txt_person_collect)
	private TextView txtCollect;
	@ViewInject(R.id.layout_phone)
	private RelativeLayout layout_phone;
	@ViewInject(R.id.txt_person_finished)
	private TextView txtFinished;

	@ViewInject(R.id.txt_person_salary)
	private TextView txtSalary;

	@ViewInject(R.id.txt_person_point)
	private TextView txtPoint;

	@ViewInject(R.id.txt_person_coupons)
	private TextView txtCoupons;

	@ViewInject(R.id.txt_person_balance)
	private TextView txtBalance;
	@ViewInject(R.id.layout_tuijianphone)
	private RelativeLayout layout_tuijianphone;
	private PersonInfo person;
	@ViewInject(R.id.btn_logout_person_fragment)
	private Button btn_logout_person_fragment;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First call inflates, injects views, creates the handlers and attaches listeners. Later
		// calls reuse all of that and only reload the data.
		if (mView == null) {
			mView = inflater.inflate(R.layout.person_fragment, null);
			mContext = mView.getContext();
			ViewUtils.inject(this, mView);
			handler = new MyHandler();
			mOrderHandle = new OrderHandler();
			phoneHandler = new PhoneHandler();
			// initData must come after inject and handler creation, because it touches injected
			// views and its tasks post to these handlers.
			initData();
			setLinstener();
		} else {
			initData();
		}
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView); // the cached view must be detached from its old parent first
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		new PhoneAsyncTask().execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 is checked first. For example, a return with request 103 and result 3
		// switches to tab 0 and does not reload.
		if (resultCode == 3) {
			FragmentTabHost tabHost = (FragmentTabHost) getActivity()
					.findViewById(R.id.tabhost);
			tabHost.setCurrentTab(0);
		} else if (requestCode == 103 || resultCode == 103 || resultCode == 2) {
			initData();
		}
	}

	/**
	 * The logo and phone rows are reset before loading so stale content is not shown while the
	 * tasks run. The phone rows stay hidden unless a later "200" reply reveals them.
	 */
	private void initData() {
		personLogo.setImageResource(R.drawable.smallimagebg);
		rel_phone_line.setVisibility(View.GONE);
		layout_phone.setVisibility(View.GONE);
		// When logged in, the two tasks run in parallel and bind independently, in whatever order
		// their replies arrive. Otherwise LoginActivity is started with 103, and its result leads
		// back here through onActivityResult.
		if (LoginUtils.getValLogin(mContext)) {
			new PersionAsyncTask().execute();
			new OrderQtyAsyncTask().execute();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivityForResult(intent, 103);
		}
	}

	/**
	 * Called once per fragment instance. Most listeners read the person field at click time, so
	 * they pass the most recently loaded profile, which is null until PersionAsyncTask has
	 * succeeded.
	 */
	private void setLinstener() {
		personLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("person", person);
				myIntent.setClass(mContext, MyInfoActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});
		btnUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("person", person);
				myIntent.setClass(mContext, MyInfoActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		btnDaily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("person", person);
				myIntent.setClass(mContext, DailyActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		// Passes the balance as currently displayed, as text, along with the profile.
		layoutBalance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("person", person);
				myIntent.putExtra("recharge", txtBalance.getText());
				myIntent.setClass(mContext, MyWallteDetailActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		layoutCoupon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("person", person);
				// The coupon count travels as the displayed text, not as a number.
				myIntent.putExtra("coupon", txtCoupons.getText());
				myIntent.setClass(mContext, MyCouponActivity.class);
				startActivity(myIntent);
			}
		});

		layoutPoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("person", person);
				myIntent.setClass(mContext, MyPointActivity.class);
				startActivity(myIntent);
			}
		});

		layoutSalary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("person", person);
				myIntent.setClass(mContext, MySalaryActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});
		// The product and shop rows open the same favorites screen; only the "favoritetype" extra
		// tells them apart.
		btnProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("favoritetype", "product");
				myIntent.setClass(mContext, MyFavoritesActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		btnShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("favoritetype", "shop");
				myIntent.setClass(mContext, MyFavoritesActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		layoutWallte.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("wallteInfo", person);
				myIntent.setClass(mContext, MyWallteActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		// With no "orderType" extra the order screen gets no filter, while the three rows below
		// pass "1", "2" and "3".
		layoutOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, MyOrderActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});
		// orders awaiting payment
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("orderType", "1");
				myIntent.setClass(mContext, MyOrderActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		/* orders awaiting delivery */
		btnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("orderType", "2");
				myIntent.setClass(mContext, MyOrderActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		/* finished orders */
		btnFinished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("orderType", "3");
				myIntent.setClass(mContext, MyOrderActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});

		layoutMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.putExtra("person", person);
				myIntent.setClass(mContext, MediaActivity.class);
				startActivity(myIntent);
			}
		});
		layoutRaiders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target URL comes from a string resource, and the escaped "name" extra is the
				// title handed to WebViewActivity.
				String url = mContext.getString(R.string.deposerrecord);
				Intent myIntent = new Intent();
				myIntent.putExtra("url", url);
				myIntent.putExtra("name", "\u593a\u5b9d\u8bb0\u5f55");
				myIntent.setClass(mContext, WebViewActivity.class);
				startActivity(myIntent);
			}
		});

		layoutOpenShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, AgreementActivity.class);
				startActivityForResult(myIntent, 103);
			}
		});
		layoutRepository.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, MyRepository.class);
				startActivity(myIntent);
			}
		});
		layoutPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, DirectPurchaseActivity.class);
				startActivity(myIntent);
			}
		});
		layoutHuiyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, MeetingSignActivity.class);
				startActivity(myIntent);
			}
		});
		layoutactivityzhineng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, ZhiNengActivity.class);
				startActivity(myIntent);
			}
		});
		layout_activity_discountorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, DiscountOrderActivity.class);
				startActivity(intent);
			}
		});
		layout_activity_directorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyDirectOrderActivity.class);
				startActivity(intent);
			}
		});

		layout_activity_discountsunday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, MySundayOrderActivity.class);
				startActivity(intent);
			}
		});
		layoutSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, Setting.class);
				startActivityForResult(myIntent, 103);
			}
		});
		layout_intelligent_around_binding
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent myIntent = new Intent();
						myIntent.setClass(mContext,
								IntelligentDeviceBinding.class);
						startActivity(myIntent);
					}
				});
		// Reachable only after PhoneHandler made this row visible on a "200" reply. The extras are
		// copied from the first record of data at click time.
		layout_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, LeagueconstructionInfoActivity.class);
				intent.putExtra("adddate", data.get(0).getAdddate());
				intent.putExtra("fanscount", data.get(0).getFanscount());
				intent.putExtra("imei1", data.get(0).getImei1());
				intent.putExtra("imei2", data.get(0).getImei2());
				intent.putExtra("money", data.get(0).getMymoney());
				intent.putExtra("username", data.get(0).getUsername());
				intent.putExtra("upusername", data.get(0).getUpusername());
				// Started through the context rather than startActivityForResult, so nothing comes
				// back to onActivityResult.
				mContext.startActivity(intent);
			}
		});
		layout_tuijianphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TuiPhoneActivity.class);
				mContext.startActivity(intent);
			}
		});
		btn_logout_person_fragment
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage("\u662f\u5426\u8981\u9000\u51fa\u767b\u5f55?");
						builder.setPositiveButton("\u662f",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The stored login is cleared first, then the host's tab
										// host switches to the first tab.
										LoginUtils.loginOut(mContext);
										((FragmentTabHost) ((MainActivity) mContext)
												.findViewById(R.id.tabhost))
												.setCurrentTab(0);
									}
								});
						// The neutral button's listener does nothing, so choosing it only
						// dismisses the dialog.
						builder.setNeutralButton("\u5426",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								});
						builder.create().show();
					}
				});
	}

	// binds the user's profile data to the views
	private void bindPersonInfo(PersonInfo pInfo) {

		// The cached image for this URL is dropped first, so display below fetches it again
		// instead of reusing the cached bitmap.
		BitmapHelp.getBitmapUtils(mContext).clearCache(pInfo.getUserphoto());

		if (StringUtils.isNotEmpty(pInfo.getUserphoto())) {
			BitmapHelp.getBitmapUtils(mContext).display(personLogo,
					pInfo.getUserphoto());
		} else {
			personLogo.setImageResource(R.drawable.smallimagebg);
		}

		txtUserName.setText(pInfo.getUsername());
		txtProductCount.setText(pInfo.getCollectionprocount());
		txtShopCount.setText(pInfo.getCollectionshopcount());
		// Keeps the balance string in a field that starts as "0".
		balance = pInfo.getBalance();
		txtBalance.setText(pInfo.getBalance());
		txtCoupons.setText(pInfo.getCoupons());
		txtPoint.setText(pInfo.getPoint());
		txtSalary.setText(pInfo.getSalary());
		// Reads the person field, which is the same object MyHandler passes in as pInfo. The
		// open-shop row is only made visible here, never hidden again.
		if (person.getIssuper().equals("0")) {
			layoutOpenShop.setVisibility(View.VISIBLE);
		}
	}

	// binds the comma-separated order counts (to pay, to receive, finished)
	private void bindOrderQty(String quantity) {
		// For example, "3,1,7" gives the counts 3, 1 and 7 in the three labels. A reply with fewer
		// than three parts leaves the labels unchanged, and parts beyond the third are ignored.
		String[] orderQtys = quantity.split(",");
		if (orderQtys.length < 3) {
			return;
		}
		txtPay.setText("\u5f85\u4ed8\u6b3e(" + orderQtys[0] + ")");
		txtCollect.setText("\u5f85\u6536\u8d27(" + orderQtys[1] + ")");
		txtFinished.setText("\u5df2\u5b8c\u6210(" + orderQtys[2] + ")");
	}

	private class PhoneHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// An empty reply skips everything below, so the rows keep the hidden state set by
			// initData.
			if (msg.what == 101) {
				if (StringUtils.isNotEmpty(phoneResult)) {

					PhoneActivityInfo info = JsonUtil.JsonToObject(phoneResult,
							PhoneActivityInfo.class);
					String phoneStatus = info.getStatus();
					String PhoneMsg = info.getMsg();
					// "200" stores the records and shows the row, "202" hides it quietly, and any
					// other status shows the server's message as a toast and hides it.
					if ("200".equals(phoneStatus)) {
						data = info.getData();

						rel_phone_line.setVisibility(View.VISIBLE);
						layout_phone.setVisibility(View.VISIBLE);
					} else if ("202".equals(phoneStatus)) {

						rel_phone_line.setVisibility(View.GONE);
						layout_phone.setVisibility(View.GONE);
					}else {
						Toast.makeText(mContext, PhoneMsg,
								Toast.LENGTH_SHORT).show();
						rel_phone_line.setVisibility(View.GONE);
						layout_phone.setVisibility(View.GONE);

					}

				}
			}
		}
	}

	private class PhoneAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created here only when no earlier task has created it.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(mContext, "", "\u6b63\u5728\u83b7\u53d6\u4e2a\u4eba\u8d44\u6599...");
			}

		}

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			RequestParams requestParams = new RequestParams();
			GlobleApp globleApp = (GlobleApp) mContext.getApplicationContext();
			if (globleApp != null && globleApp.getLoginInfo() != null) {
				userId = globleApp.getLoginInfo().get_flduserid();
			}
			requestParams.addQueryStringParameter("userid", userId);

			String phoneUrl = mContext.getString(R.string.service_url)
					+ "/JinLiSuggest/GetUserInfo.ashx";

			// Blocking request on the worker thread. The result goes into a field, and only
			// PhoneHandler interprets it.
			phoneResult = HttpClient.GetSyncByParams(phoneUrl, requestParams);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// onPostExecute already runs on the main thread; the message defers the parsing to a
			// later turn of the main looper.
			phoneHandler.sendEmptyMessage(101);
		}
	}

	private class OrderHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// order quantity data
				if (StringUtils.isNotEmpty(mOrderQtys)) {
					bindOrderQty(mOrderQtys);
				}
			}
		}
	}

	private class OrderQtyAsyncTask extends
			AsyncTask<RequestParams, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(mContext, "", "\u6b63\u5728\u83b7\u53d6\u4e2a\u4eba\u8d44\u6599...");
			}
		}

		@Override
		protected Boolean doInBackground(RequestParams... params) {

			RequestParams requestParams = new RequestParams();
			GlobleApp globleApp = (GlobleApp) mContext.getApplicationContext();
			if (globleApp != null && globleApp.getLoginInfo() != null) {
				userId = globleApp.getLoginInfo().get_flduserid();
			}
			requestParams.addQueryStringParameter("userid", userId);

			String persionUrl = mContext.getString(R.string.service_url)
					+ "/Orders/GetOrderCount.ashx";

			String dailyStwichUrl = mContext.getString(R.string.service_url)
					+ "/Personal/GetIsSign.ashx";
			// The two requests run one after the other with the same userid parameter.
			mOrderQtys = HttpClient.GetSyncByParams(persionUrl, requestParams);

			isSign = HttpClient.GetSyncByParams(dailyStwichUrl, requestParams);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The daily row is updated here directly, while the order counts go through
			// OrderHandler.
			if (StringUtil.isNotBlank(isSign)) {
				if ("0".equals(isSign)) {
					btnDaily.setVisibility(View.GONE);
				} else if ("1".equals(isSign)) {
					btnDaily.setVisibility(View.VISIBLE);
				}
			}
			mOrderHandle.sendEmptyMessage(101);
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// no profile loaded: clear stored data and ask for a new login
				 if (person == null) {
					 SPUtils.clear(mContext);
					Toast.makeText(mContext, "\u7528\u6237\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivityForResult(intent, 103);
				} else {
					bindPersonInfo(person);
				}

			}
		}
	}

	private class PersionAsyncTask extends
			AsyncTask<RequestParams, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(RequestParams... params) {

			RequestParams requestParams = new RequestParams();
			GlobleApp globleApp = (GlobleApp) mContext.getApplicationContext();
			if (globleApp != null && globleApp.getLoginInfo() != null) {
				userId = globleApp.getLoginInfo().get_flduserid();
			}
			requestParams.addQueryStringParameter("userid", userId);

			String persionUrl = mContext.getString(R.string.service_url)
					+ "/Personal/PersonalIndex.ashx";

			String personResult = HttpClient.GetSyncByParams(persionUrl,
					requestParams);

			// parse input data

			if (StringUtils.isNotEmpty(personResult)
					&& !personResult.equals("0")) {
				person = JsonUtil.JsonToObject(personResult, PersonInfo.class);
				// The parsed profile gets the userid used for the request before it is stored, so
				// the stored copy carries it.
				person.setUserId(userId);
				SPUtils.put(mContext, personKey, person);
			} else {
				person = null;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// No progress dialog is used here; only the handler message follows, and it binds or
			// re-prompts for login.
			handler.sendEmptyMessage(101);
		}
	}

	/**
	 * Returns false for a null context or when there is no active network. Otherwise it returns
	 * whether the active network reports itself available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Starts as "0" and is replaced by each bindPersonInfo call.
	 */
	String balance = "0";
}
