/*
 * Lets the user pay an order from the launching Intent with a bound bank card, with loyalty
 * points, or with points plus a card. onCreate reads the order and point figures from the extras.
 * The card list adapter reports the chosen row back through mHandler, and the points panel and its
 * TextWatcher keep integralAmount and the isIntegral error code current. On confirm, checkPay
 * turns the selections into a mode (0 card, 1 points only, 2 mixed), and checkPayBank writes
 * group_pay and the card into mBundle and picks a route: a password dialog that posts the card
 * payment, or an SMS request whose token leads to the code-entry screen. Both responses are
 * decrypted and parsed, and the results travel on in mBundle.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolio.pay.adapter.SelectPayWayListAdapter;
import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.entity.BankCardEntity;
import com.mirolio.pay.http.AsyncHttpClient;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.util.CutOutArith;
import com.mirolio.pay.util.DialogUtils;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.ExtendedEditText;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.MyListView;
import com.mirolio.pay.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择e付方式主页面
 * 
 */
public class SelectPayWayActivity extends Activity {
	private static final String TAG = SelectPayWayActivity.class
			.getSimpleName();
	/**
	 * Set in onCreate and used as the Context for toasts raised from listeners and from the
	 * delayed updateThread runnable.
	 */
	public static SelectPayWayActivity instance;// 该Activity的静态对象

	private LinearLayout mBackLl;
	private TextView mTitleTv;
	/**
	 * Static, so it outlives any single Activity; initView empties it each time the screen is
	 * built.
	 */
	public static List beSelectedData = new ArrayList();
	private MyListView cardLv;
	private SelectPayWayListAdapter adapter;

	private TextView orderInfo, orderNo, orderMoney;

	/**
	 * Maps each card row index to its checked flag. initView rebuilds it with one false entry per
	 * card, and onActivityResult rebuilds it with row 0 set to true.
	 */
	public static Map<Integer, Boolean> isSelected;
	private RelativeLayout addCardLay, selectIntegralLay;
	private Button surePay;

	private RelativeLayout computeIntegralLay;
	private TextView bankName, integralNmb, cashMoney;
	private ExtendedEditText integralEdt;
	private ImageView integralIv;

	private LinearLayout orderIfLay;

	private Bundle mBundle;
	private boolean integralFleg;// 积分标志
	/**
	 * Payload of the last what==2 message; its first element is the selected card row.
	 */
	private List<Object> mlist = new ArrayList<Object>();

	/**
	 * 已绑定的银行卡列表
	 */
	private ArrayList<BankCardEntity> list = null;
	/**
	 * True while the points option is toggled on; together with xflag it decides the payment mode
	 * in checkPay.
	 */
	private boolean inpIntegralTag = false;
	/**
	 * Points balance as a string; null, empty or "0" blocks the points option.
	 */
	private String integral = "";// 会员积分余额
	/**
	 * Points per unit of money: totalFee * pointRate is the number of points that covers the whole
	 * order, and points / pointRate is their money value. For example, "12.5" * "100" gives 1250
	 * points.
	 */
	private String pointRate = "";
	private String acctype = ""; // 账户类型
	private boolean xflag = false; // 是否选择了银行卡
	private int position = -1;// 银行卡下标
	/**
	 * -1 own-bank debit card (or nothing read yet), 1 own-bank credit card, 0 other-bank debit
	 * card, -2 other-bank credit card; getSelectBankInfo sets it.
	 */
	private int isTag = -1;// 用于判断所选卡类型的标识符
	private String totalFee = "";// 订单金额
	private String integralAmount = "0";// 输入的积分金额
	/**
	 * Error code read by checkPay: 0 ok, 1 more than the order needs, 2 more than the balance, 3
	 * empty, 4 not a multiple of excngeScale.
	 */
	private int isIntegral = 0;// 判断是否输入了积分
	private int excngeScale = 0;// 设置的积分兑换倍数
	private AsyncHttpClient client_getPasswordKey;
	/**
	 * This client and client_plugPay are stored when their requests are sent, so that onPause can
	 * cancel them.
	 */
	private AsyncHttpClient client_unionTokenConsumeSMS;
	private AsyncHttpClient client_plugPay;

	/**
	 * Passed to the card list adapter. A what==2 message carries a list whose first item is the
	 * selected row, and -1 means no card. Returning false lets Handler's own handleMessage run as
	 * well. The same handler also runs the delayed updateThread.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mlist = (List<Object>) msg.obj;
				position = (Integer) mlist.get(0);
				if (position == -1) {
					xflag = false;
				} else {
					xflag = true;
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout",
				"pay_activity_select_pay_way"));
		Utils.addActivity(this);
		instance = this;
		createThread();
		mBundle = new Bundle();
		// From here on mBundle is the extras Bundle itself. It gathers more keys through the
		// payment flow and is passed to every following screen.
		mBundle = this.getIntent().getExtras();
		// An empty or absent "pointAvailable" extra falls back to the shared Common.pointAvailable,
		// which onActivityResult updates after a card is added.
		if (mBundle.getString("pointAvailable", "").equals("")) {
			integral = Common.pointAvailable;
		} else {
			integral = mBundle.getString("pointAvailable");
		}
		pointRate = mBundle.getString("pointRate");
		totalFee = mBundle.getString("totalFee");
		integralFleg = mBundle.getBoolean("integralFleg");
		// Shares the Common.list object when one exists, so cards added later show up through both
		// references.
		if (Common.list != null) {
			list = Common.list;
		} else {
			list = new ArrayList<BankCardEntity>();
		}
		initView();
		initLinstener();
	}

	// 延迟检查输入的积分是否为兑换倍数的整数倍
	public void createThread() {
		// Runs TIME ms after reAutoBack. afterTextChanged cancels it before each new check, so the
		// multiple-of warning appears only once typing pauses. An empty amount is reset to "0"
		// with no toast.
		updateThread = new Runnable() {
			public void run() {
				if (integralAmount.equals("")) {
					integralAmount = "0";
					cancelAutoBack();
				} else {
					isIntegral = 4;
					Utils.showToast(instance, "输入的积分必须是" + excngeScale
							+ "的倍数！", Toast.LENGTH_SHORT);
					cancelAutoBack();
				}
			}
		};
	}

	Runnable updateThread;
	static final long TIME = 1500;// 1.5s

	/**
	 * Removes any pending updateThread, so at most one delayed warning is queued at a time.
	 */
	public void cancelAutoBack() {
		mHandler.removeCallbacks(updateThread);
	}

	public void reAutoBack() {
		mHandler.postDelayed(updateThread, TIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the pending warning and cancels in-flight requests, so they do not go on after the
		// screen leaves the foreground.
		cancelAutoBack();
		if (client_getPasswordKey != null) {
			System.out
					.println("========================client_getPasswordKey退出成功！");
			client_getPasswordKey.cancelAllRequests(true);
		}
		if (client_unionTokenConsumeSMS != null) {
			System.out
					.println("========================client_unionTokenConsumeSMS退出成功！");
			client_unionTokenConsumeSMS.cancelAllRequests(true);
		}
		if (client_plugPay != null) {
			System.out
					.println("========================client_plugPay退出成功！");
			client_plugPay.cancelAllRequests(true);
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		mBackLl = (LinearLayout) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_goback_lay"));
		mTitleTv = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("汇通e付");
		cardLv = (MyListView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_select_cardlist_lv"));
		orderInfo = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_orderinfo_tv"));
		orderIfLay = (LinearLayout) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_orderinfo_llay"));
		orderIfLay.setVisibility(View.GONE);
		orderNo = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_orderno_tv"));
		orderMoney = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_paymoney_tv"));
		addCardLay = (RelativeLayout) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_add_card_rlay"));
		selectIntegralLay = (RelativeLayout) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"pay_select_cardlist_integer_pay_rlay"));
		surePay = (Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_select_cardlist_pay_btn"));

		computeIntegralLay = (RelativeLayout) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"pay_select_cardlist_pay_integral_compute_integral_lay"));
		bankName = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_pay_integral_bankname_tv"));
		integralNmb = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_pay_integral_balance_tv"));
		cashMoney = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_pay_integral_cash_money_tv"));
		integralEdt = (ExtendedEditText) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_pay_integral_edit"));
		integralIv = (ImageView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"pay_select_cardlist_pay_integral_cb"));
		// 监听输入框的变化
		integralEdt.addTextChangedListener(new EditChangedListener());
		if (!integralFleg) {
			// 隐藏积分
			selectIntegralLay.setVisibility(View.GONE);
		} else {
			// 显示积分
			selectIntegralLay.setVisibility(View.VISIBLE);
		}

		// isSelected is static, so a fresh map replaces any left over from an earlier instance.
		if (isSelected != null) {
			isSelected = null;
		}
		isSelected = new HashMap<Integer, Boolean>();
		// An empty card list hides the ListView; onActivityResult shows it again when the first
		// card is added.
		if (list == null || list.size() == 0) {
			cardLv.setVisibility(View.GONE);
		} else {
			cardLv.setVisibility(View.VISIBLE);

			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}
		if (beSelectedData.size() > 0) {
			beSelectedData.clear();
		}

		adapter = new SelectPayWayListAdapter(getApplicationContext(), list,
				mHandler);
		cardLv.setAdapter(adapter);
		cardLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		orderInfo.setText("");
		orderNo.setText(mBundle.getString("outTradeNo"));
		orderMoney.setText(mBundle.getString("totalFee") + "元");
	}

	private void initLinstener() {
		mBackLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 确认付款
		surePay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick guards against a double tap submitting the payment twice.
				if (!Utils.isFastClick()) {
					Object[] objs = checkPay();
					int isMix = (Integer) objs[0];
					boolean isSelect = (Boolean) objs[1];
					if (isSelect) {
						mBundle.putString("integralAmount", integralAmount);
						double balance = 0.0;
						// Points only: the entered points must equal totalFee * pointRate exactly.
						// With 12.5 and 100 the target is 1250, so 1200 is rejected as too few and
						// 1300 as too many. balance stays 0.0.
						if (isMix == 1) {
							double integralNmb = CutOutArith.mul(CutOutArith
									.strPreDou(totalFee), CutOutArith
									.strPreDou(pointRate));
							double integralDou = CutOutArith
									.strPreDou(integralAmount);
							if (integralDou > integralNmb) {
								Utils.showToast(instance, "输入积分金额已超过订单金额!",
										Toast.LENGTH_SHORT);
								return;
							} else if (integralDou < integralNmb) {
								Utils.showToast(instance, "输入积分金额不足以支付该笔订单!",
										Toast.LENGTH_SHORT);
								return;
							}
						} else if (isMix == 2) {
							// Mixed: money covered = points / pointRate, and the card pays the
							// rest. For example, 500 / 100 = 5, and 12.5 - 5 leaves a balance of
							// 7.5.
							double inputIMoney = CutOutArith.div(CutOutArith
									.strPreDou(integralAmount), CutOutArith
									.strPreDou(pointRate));// 用户输入的钱
							balance = CutOutArith.sub(CutOutArith
									.strPreDou(totalFee), inputIMoney);
						} else if (isMix == 0) {
							balance = CutOutArith
									.strPreDou(mBundle.getString("totalFee"));
						}
						mBundle.putDouble("balance", balance);
						mBundle.putString("isUsedPay", "0");

						// true leads to the password dialog (payDataSure); false sends the SMS
						// request without a password and continues on the code-entry screen.
						boolean isPayBank = checkPayBank(isMix);
						if (isPayBank) {
							mBundle.putString("isCheckMsgCode", "");
							payDataSure();
						} else {
						    mBundle.putString("isCheckMsgCode", "1");
						    mBundle.putString("operate", "");
							// 不输入密码，调用发短信接口
							mBundle.putString("reqWay", "0");
							DownLoadDialog.showMyProgressDialog(
									SelectPayWayActivity.this, "汇通e付");
							GetCommonUnionTokenConsumeSMSReqMsg(
									getApplicationContext(), mBundle);
						}
					}
				}
			}
		});

		// 新增银行卡
		addCardLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastClick()) {
					Intent intent = new Intent(SelectPayWayActivity.this,
							CommonAddBankCardAc.class);
					intent.putExtras(mBundle);
					startActivityForResult(intent,
							Common.ACTIVITY_FOR_COMMONPAY_TO_ADDBANK);
				}
			}
		});

		// 选择积分支付
		selectIntegralLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes isTag from the currently selected card before the credit-card check
				// below.
				getSelectBankInfo();
				if (integral == null || "".equals(integral)
						|| "0".equals(integral)) {
					Utils.ToastCenter(getApplicationContext(),
							"您还未绑定汇通商行储蓄卡或暂时还没有积分！");
				} else if (isTag != -1 && isTag != 0 && xflag) {
					integralAmount = "0";
					if (isTag == 1) {
						Utils.ToastCenter(getApplicationContext(),
								"暂不支持本行信用卡加积分的混合支付方式！");
					} else if (isTag == -2) {
						Utils.ToastCenter(getApplicationContext(),
								"暂不支持他行信用卡加积分的混合支付方式！");
					}
				} else {
					// Toggles the points panel: turning it on prefills the amount through
					// computeIntegralView and sends 1 to the adapter; turning it off hides the
					// panel, sends 2 and resets the amount to "0".
					if (inpIntegralTag == false) {
						inpIntegralTag = true;
						integralIv.setBackgroundResource(MResource
								.getIdByName(getApplicationContext(),
										"drawable", "hx_pay_selected_img"));
						computeIntegralView(mBundle);
						adapter.setCheckBnakCard(1);
					} else {
						inpIntegralTag = false;
						integralIv.setBackgroundResource(MResource
								.getIdByName(getApplicationContext(),
										"drawable", "hx_pay_unselected_img"));
						computeIntegralLay.setVisibility(View.GONE);
						adapter.setCheckBnakCard(2);
						integralAmount = "0";
					}
				}
			}
		});
	}

	/**
	 * 判断是哪种卡
	 * 
	 * @param isMix 支付方式
	 * @return true 输入密码支付 ; false 发短信验证支付
	 */
	private boolean checkPayBank(int isMix) {
		// Defaults to the password route. For modes 0 and 2, checkPay has already required xflag,
		// so position points to a real row. acctype "0" keeps the password route, "1" usually
		// switches to SMS, and any other value keeps the default.
		boolean isPayBank = true;
		if (isMix == 0) {
			// 普通支付
			mBundle.putString("group_pay", "0000");
			BankCardEntity bce = list.get(position);
			mBundle.putSerializable("mEntity", bce);
			String acctype = bce.getAcctype();
			if (acctype.equals("0")) {
				isPayBank = true;
			} else if (acctype.equals("1")) {
				isPayBank = false;
			}
		} else if (isMix == 1) {
			// 积分支付
			mBundle.putString("group_pay", "0002");
			// Points-only payments carry no card, so any card stored earlier is removed.
			mBundle.remove("mEntity");
		} else if (isMix == 2) {
			mBundle.putString("group_pay", "0002");
			// 混合支付
			BankCardEntity bce = list.get(position);
			mBundle.putSerializable("mEntity", bce);
			String acctype = bce.getAcctype();
			if (acctype.equals("0")) {
				isPayBank = true;
			} else if (acctype.equals("1")) {
				// For an acctype "1" card in mixed mode, the password route is used only when the
				// points cover the full order amount; otherwise the SMS route is used.
				double inputIMoney = CutOutArith
						.div(CutOutArith.strPreDou(integralAmount), CutOutArith
								.strPreDou(pointRate));
				double tOrderMoney = CutOutArith.strPreDou(totalFee);
				if (inputIMoney == tOrderMoney) {
					isPayBank = true;
				} else {
					isPayBank = false;
				}
			}
		}
		return isPayBank;
	}

	/**
	 * 判断支付方式
	 * 
	 * @return {支付方式, 是否可以支付}
	 */
	private Object[] checkPay() {
		// Returns {Integer mode, Boolean ok}. When ok is false, a toast has already explained why.
		Object[] objs = new Object[2];
		int isMix = 0;
		boolean isSelect = false;
		// Points on with a card gives mixed mode 2; points on without a card gives mode 1; a card
		// alone gives mode 0; neither is refused.
		if (inpIntegralTag == true && xflag) {
			// 混合支付
			isMix = 2;
			isSelect = true;
			if (isIntegral == 1) {
				Utils.showToast(instance, "输入积分金额已超过订单金额!", Toast.LENGTH_SHORT);
				isSelect = false;
			} else if (isIntegral == 2) {
				Utils.showToast(instance, "输入积分金额已超过积分余额!", Toast.LENGTH_SHORT);
				isSelect = false;
			} else if (isIntegral == 3) {
				Utils.showToast(instance, "输入积分不能为“0”或空", Toast.LENGTH_SHORT);
				isSelect = false;
			} else if (isIntegral == 4) {
				Utils.showToast(instance, "输入的积分必须是" + excngeScale + "的倍数！",
						Toast.LENGTH_SHORT);
				isSelect = false;
			}
		} else if (inpIntegralTag == true && xflag == false) {
			// 积分支付
			isMix = 1;
			isSelect = true;
			if (isIntegral == 1) {
				Utils.showToast(instance, "输入积分金额已超过订单金额!", Toast.LENGTH_SHORT);
				isSelect = false;
			} else if (isIntegral == 2) {
				Utils.showToast(instance, "输入积分金额已超过积分余额!", Toast.LENGTH_SHORT);
				isSelect = false;
			} else if (isIntegral == 3) {
				Utils.showToast(instance, "输入积分不能为“0”或空", Toast.LENGTH_SHORT);
				isSelect = false;
			} else if (isIntegral == 4) {
				Utils.showToast(instance, "输入的积分必须是" + excngeScale + "的倍数！",
						Toast.LENGTH_SHORT);
				isSelect = false;
			}
		} else if (inpIntegralTag == false && xflag) {
			// 普通支付
			isMix = 0;
			isSelect = true;
		} else {
			isSelect = false;
			Utils.showToast(instance, "请先选择支付方式！", Toast.LENGTH_SHORT);
		}

		objs[0] = isMix;
		objs[1] = isSelect;
		return objs;
	}

	/**
	 * 获取选中银行卡信息
	 */
	private void getSelectBankInfo() {
		// With no card selected, isTag keeps whatever value it had before.
		if (xflag) {
			BankCardEntity entity = list.get(position);
			String acctypeStr = entity.getAcctype();
			String cardType = entity.getCardtype();

			// acctype "0" is treated as own-bank and "1" as other-bank; cardtype "1" is credit and
			// "0" is debit.
			if ("0".equals(acctypeStr)) {// 本行卡
				isTag = -1;
				if ("1".equals(cardType)) {// 本行信用卡
					isTag = 1;
				} else if ("0".equals(cardType)) {// 本行储蓄卡
					isTag = -1;
				}
			} else if ("1".equals(acctypeStr)) {// 他行卡
				isTag = 0;
				if ("1".equals(cardType)) {// 他行信用卡
					isTag = -2;
				} else if ("0".equals(cardType)) {// 他行储蓄卡
					isTag = 0;
				}
			}
		}
	}

	/**
	 * 计算积分
	 */
	private void computeIntegralView(Bundle bundle) {
		computeIntegralLay.setVisibility(View.VISIBLE);

		bankName.setText("汇通商行");
		integralNmb.setText(integral);

		String iMoney = "";
		// needed = totalFee * pointRate, rounded by cutOutRound and cast to int for the prefill.
		// If the balance equals needed, the whole balance is used and the cash equals totalFee. If
		// the balance falls short, the whole balance is used and the cash is balance / rate:
		// needing 1250 with a balance of 800 at rate 100 shows 800 and 8.0. Otherwise the needed
		// points are prefilled and the cash equals totalFee.
		double integralNmb = CutOutArith.mul(CutOutArith.strPreDou(totalFee),
				CutOutArith.strPreDou(pointRate));
		double formIntegral = CutOutArith.cutOutRound(integralNmb);
		int integralInt = (int) formIntegral;
		double integralMoney = CutOutArith.div(CutOutArith.strPreDou(integral),
				CutOutArith.strPreDou(pointRate));
		if (integralNmb == CutOutArith.strPreDou(integral)) {
			// setText fires EditChangedListener, which recomputes isIntegral and cashMoney; the
			// cashMoney.setText at the end then overrides the watcher's value.
			integralEdt.setText(integral);
			iMoney = totalFee;
			integralAmount = integral;
		} else if (integralNmb > CutOutArith.strPreDou(integral)) {
			integralEdt.setText(integral);
			iMoney = String.valueOf(integralMoney);
			integralAmount = integral;
		} else if (integralNmb < CutOutArith.strPreDou(integral)) {
			integralEdt.setText(String.valueOf(integralInt));
			iMoney = totalFee;
			integralAmount = String.valueOf(integralInt);
		}
		cashMoney.setText(iMoney);
	}

	// 获取token
	JsonHttpResponseHandler UTCHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i(TAG + "--onfailure====解析常用支付银联无跳转发短信接口返回报文" + errorResponse,
					throwable.toString());
			// Both failure variants show the same prompt and close the progress dialog opened
			// before the request.
			Utils.cacelPayDialog(SelectPayWayActivity.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.cacelPayDialog(SelectPayWayActivity.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// The reply body is decrypted into a JSON string before parsing.
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG
					+ "--常用支付银联无跳转发短信接口返回报文:encryptStr".toString(),
					encryptStr.toString());
			try {
				DownLoadDialog.dismissProgressDialog();
				JSONObject job1 = new JSONObject(encryptStr);
				JSONObject job2 = job1.getJSONObject("openCardBackRspMsg")
						.getJSONObject("msgrsp");
				String retcode = job2.getString("retcode");
				String retshow = job2.getString("retshow");

				// On "0000", token, orderId and txnAmt are copied into mBundle only when present
				// and not null, and the code-entry screen opens with the bundle. Any other code
				// shows retshow.
				if ("0000".equals(retcode)) {

					if (!job2.isNull("token")) {
						String token = job2.getString("token");
						mBundle.putString("token", token);
					}

					if (!job2.isNull("orderId")) {
						String orderId = job2.getString("orderId");
						mBundle.putString("orderId", orderId);
					}

					if (!job2.isNull("txnAmt")) {
						String txnAmt = job2.getString("txnAmt");
						mBundle.putString("txnAmt", txnAmt);
					}

					Intent intent = new Intent(SelectPayWayActivity.this,
							CommonPaySendCodeAc.class);
					intent.putExtras(mBundle);
					startActivity(intent);
				} else {
					Utils.ToastCenter(getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}
	};

	protected void GetCommonUnionTokenConsumeSMSReqMsg(Context context,
			Bundle mBundle2) {
		// Builds the request under root "openCardBackReqMsg" from the keys collected in mBundle2.
		JSONObject rl = GetHeadMsg.GetCommonUnionTokenConsumeSMSReqMsg(
				"openCardBackReqMsg", mBundle2, this);
		String entity = rl.toString();
		try {
			client_unionTokenConsumeSMS = AsyncHttpUtils.getHttpClient();
			// 20 s timeout, then one retry after 10 s.
			client_unionTokenConsumeSMS.setTimeout(20000); // 超时时间20s
			client_unionTokenConsumeSMS.setMaxRetriesAndTimeout(1, 10000); // 超时重发次数，和发送间隔时间
			AsyncHttpUtils.post(getApplicationContext(), entity,
					UTCHandle, Common.UNIONTOKENCONSUMESMS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Revalidates the points amount on every edit and updates the cash equivalent.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed; an empty field is treated as "0".
			integralAmount = s.toString().trim();
			if (integralAmount == null || integralAmount.equals("")) {
				integralAmount = "0";
			}

			cancelAutoBack();
			// Shows the money value of the typed points, points / pointRate.
			double inputIMoney = CutOutArith.div(CutOutArith
					.strPreDou(integralAmount),
					CutOutArith.strPreDou(pointRate));
			cashMoney.setText(String.valueOf(inputIMoney));

			double integralNmb = CutOutArith.mul(CutOutArith
					.strPreDou(totalFee), CutOutArith.strPreDou(pointRate));
			// May replace the text with "0", which runs this watcher again on the new text.
			inputTextIsLegal(integralEdt, integralAmount);

			if (!"".equals(integralAmount) && integralAmount.length() != 0) {
				// Checks run in order: balance first (code 2), then the order's point total (code
				// 1), then the multiple rule (code 4). At rate 100 the scale is 1, so any whole
				// number passes; at rate 150 the scale is 15, so 40 fails and the warning is
				// posted after a delay.
				if (CutOutArith.strPreDou(integralAmount) <= CutOutArith
						.strPreDou(integral)) {

					if (CutOutArith.strPreDou(integralAmount) > integralNmb) {
						isIntegral = 1;
						Utils.showToast(instance, "输入积分金额已超过订单金额!",
								Toast.LENGTH_SHORT);
					} else {
						isIntegral = 0;

						excngeScale = getMinScrore(CutOutArith
								.strPreDou(pointRate));
						boolean isD = isDivisible(CutOutArith
								.strPreDou(integralAmount), excngeScale);
						if (!isD) {
							isIntegral = 4;
							reAutoBack();
						}
					}
				} else {
					isIntegral = 2;
					Utils.showToast(instance, "输入积分金额已超过积分余额!", Toast.LENGTH_SHORT);
				}
			} else {
				isIntegral = 3;
			}
		}
	}

	/**
	 * 判断用户输入是否以"0"开头且超过一位，若是则限制输入字数为1并置为"0"
	 * 
	 * @param edt
	 * @param integralAmount
	 */
	public static void inputTextIsLegal(ExtendedEditText edt,
			String integralAmount) {
		// 限制输入字数为12个字
		if (!"".equals(integralAmount) && integralAmount.length() == 1) {
			// A single character allows up to 12. A longer text starting with "0" is cut to "0"
			// with a limit of 1, so "05" becomes "0". Any other text allows 12.
			edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			// 如果输入的是以"0"开头
		} else if (!"".equals(integralAmount)
				&& String.valueOf(integralAmount.charAt(0)).equals("0")) {
			// 限制输入字数为1个，即只能输入"0"
			edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
			edt.setText("0");
		} else {
			edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		}
	}

	/**
	 * 判断用户输入的积分是否是他所设置积分兑换倍数的倍数
	 * 
	 * @param a1 输入的积分
	 * @param b 兑换倍数
	 * @return
	 */
	private static boolean isDivisible(double a1, double b) {
		// Floating-point remainder: 40 % 15 = 10 gives false, 45 % 15 = 0 gives true.
		return (a1 % b == 0);
	}

	/**
	 * 去掉兑换比例末尾的0，得到显示在Toast中的兑换倍数
	 * 
	 * @param ratio
	 * @return
	 */
	private static int getMinScrore(double ratio) {
		// Strips trailing zeros: 100 becomes 1, 150 becomes 15 and 2000 becomes 2. A fractional
		// rate stops at once and is truncated, so 2.5 becomes 2. The zero branch avoids an endless
		// loop, since 0 % 10 is 0.
		if (ratio != 0) {
			while (true) {
				if (ratio % 10 == 0) {
					ratio /= 10;
				} else {
					break;
				}
			}
		} else {
			ratio = 0;
		}

		return (int) ratio;
	}

	private void payDataSure() {
		// Adds the cipher, ECC key and license values to mBundle, which the card-payment request
		// is later built from.
		mBundle.putString("cipherKey", "YOUR_CIPHER_KEY");
		mBundle.putString("eccKey", Common.ECC_KEY);
		mBundle.putString("license", Common.LICENSE);

		String[] values = new String[1];
		// Shows the amount left to pay, e.g. "￥7.5"; for points-only payments this is 0.0.
		values[0] = "￥" + mBundle.getDouble("balance");// 需支付的金额
		createDialog(values);
	}

	/**
	 * @param values
	 *            动态设置Dlg上面的TextView的Text
	 */
	private void createDialog(String[] values) {
		String dlgXmlName = "pay_dialog_input_pwd_settle_accounts";
		// Dialog上面的按钮id
		String[] btnIds = new String[] { "dialog_btn_ok", "dialog_btn_cancel",
				"dialog_btn_close", "dialog_forget_tv" };
		// 动态设置的Textid
		String[] ids = new String[] { "dialog_money_tv", "dialog_pwd_tv", };
		String classname = SelectPayWayActivity.class.getName();
		// The class name and these method names go to DialogUtils.promptDialog alongside the
		// button ids; submitOrder and forgetPwd match these strings, so renaming either breaks the
		// dialog's link to them.
		String[] methodName = new String[] { "submitOrder", "forgetPwd" };
		DialogUtils.promptDialog(this, dlgXmlName, btnIds, mBundle, ids,
				values, classname, methodName);
	}

	/**
	 * @param payMoney
	 *            支付金额
	 * @param pwdText
	 *            用户输入的密码
	 * @param view
	 *            密码对话框
	 */
	public void submitOrder(String payMoney, String pwdText,
			Dialog view) {
		// The typed password travels to the request builder in mBundle as "payPwd".
		mBundle.putString("payPwd", pwdText);
		DownLoadDialog.showMyProgressDialog(this, "汇通e付");
		GetGoPayHttp(getApplicationContext(), mBundle);
		view.dismiss();
	}

	/**
	 * @param view
	 *            忘记密码
	 */
	public void forgetPwd(Dialog view) {
		// Opens the password-recovery screen with the current bundle and closes the password
		// dialog.
		Intent intent = new Intent(SelectPayWayActivity.this,
				FindPwdCheckBankCardAc.class);
		intent.putExtras(mBundle);
		startActivity(intent);
		view.dismiss();
	}

	// 银行卡支付接口(本行)
	private void GetGoPayHttp(Context context, Bundle mBundle2) {
		// Builds the request under root "plugPayReqMsg" and posts it to Common.PAYNUMBERNO, using
		// the same timeout and retry settings as the SMS request.
		JSONObject rl = GetHeadMsg.GetCheckCardCommPayReqMsg("plugPayReqMsg",
				mBundle2, this);
		String entity = rl.toString();
		try {
			client_plugPay = AsyncHttpUtils.getHttpClient();
			client_plugPay.setTimeout(20000); // 超时时间20s
			client_plugPay.setMaxRetriesAndTimeout(1, 10000); // 超时重发次数，和发送间隔时间
			AsyncHttpUtils.post(context, entity, CheckCardHandle, Common.PAYNUMBERNO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the reply to the card payment sent by GetGoPayHttp.
	 */
	JsonHttpResponseHandler CheckCardHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i(TAG + "--onfailure====解析常用支付返回报文" + errorResponse,
					throwable.toString());
			Utils.cacelPayDialog(SelectPayWayActivity.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.cacelPayDialog(SelectPayWayActivity.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG
					+ "--常用支付返回报文:encryptStr".toString(),
					encryptStr.toString());

			try {
				DownLoadDialog.dismissProgressDialog();
				JSONObject job1 = new JSONObject(encryptStr);
				JSONObject job2 = job1.getJSONObject("plugPayRspMsg")
						.getJSONObject("msgrsp");
				String retcode = job2.getString("retcode");
				String retshow = job2.getString("retshow");
				Intent intent = new Intent();
				// 成功
				if ("0000".equals(retcode)) {
					mBundle.putString("isSuc", "1");
				} else {
					if ("0001".equals(retcode)) {
						Utils.ToastCenter(getApplicationContext(), "验证码错误，请重新输入");
						return;
					} else {
						mBundle.putString("isSuc", "2");
					}
				}
				if (mBundle == null) {
					Utils.promptDialog(SelectPayWayActivity.this, "您的操作已超时，请重新发起支付！");
				} else {
					mBundle.putString("paymsg", retshow);
					intent.putExtras(mBundle);
					intent.setClass(SelectPayWayActivity.this,
							PayFinishActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// =============================================================添加银行卡成功时显示支付信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A card added on CommonAddBankCardAc comes back here together with an updated points
		// balance.
		if (requestCode == Common.ACTIVITY_FOR_COMMONPAY_TO_ADDBANK) {
			if (resultCode == Common.ACTIVITY_FOR_ADDBANK_TO_COMMONPAY) {
				Bundle b = new Bundle();
				b = data.getExtras();// 得到数据序列
				String pointAvailable = b.getString("pointAvailable");
				// Updates the shared, local and bundled balance so later checks and screens see
				// the new figure.
				Common.pointAvailable = pointAvailable;
				integral = pointAvailable;
				mBundle.putString("pointAvailable", pointAvailable);
				BankCardEntity bce = (BankCardEntity) b
						.getSerializable("mEntity");

				// 添加成功之后需要显示到选择支付方式界面，并改变是否选中
				list.add(0, bce);

				Common.list = list;
				isSelected.clear();
				for (int i = 0; i < list.size(); i++) {
					if (i == 0) {
						isSelected.put(i, true);
					} else
						isSelected.put(i, false);
				}
				// Selects the new card directly instead of waiting for a message from the adapter.
				xflag = true;
				position = 0;
				// A size of 1 means the list was empty and hidden by initView, so it is shown now.
				if (list != null && list.size() == 1) {
					cardLv.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
