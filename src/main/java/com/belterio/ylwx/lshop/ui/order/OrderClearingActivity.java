/*
 * Checkout screen that reads a SubOrder from the launching Intent and shows its items, total,
 * default delivery address and coupons, along with the payment and delivery choices, then posts
 * the order to one of several server endpoints. onCreate runs initData, setAdapter, setListener
 * and initOrders in that order. initOrders starts background requests for the address, coupons,
 * payment switches and prompt, and their callbacks update the views as replies arrive. The radio
 * groups, address picker and coupon callback write the user's choices into the shared order and
 * subOrder objects. The submit button checks those choices and then picks a submit path from
 * subOrder's flags; a successful submission opens OrderClearingDetailActivity or finishes this
 * screen.
 */
package com.belterio.ylwx.lshop.ui.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.order.OrderDatailAdapter;
import com.belterio.ylwx.lshop.adapter.order.OrderDatailCouponsAdapter;
import com.belterio.ylwx.lshop.adapter.order.OrderDatailCouponsCallBack;
import com.belterio.ylwx.lshop.entity.Content;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.entity.ResultCode;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.entity.order.Address;
import com.belterio.ylwx.lshop.entity.order.Coupon;
import com.belterio.ylwx.lshop.entity.order.Order;
import com.belterio.ylwx.lshop.entity.order.OrderDetail;
import com.belterio.ylwx.lshop.ui.address.AddressManageActivity;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.belterio.ylwx.lshop.utils.PhoneUtils;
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

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

//订单结算
public class OrderClearingActivity extends FragmentActivity {
	/**
	 * This activity itself, used for toasts, dialogs and adapters, and to read
	 * R.string.service_url inside the network callbacks.
	 */
	private Context context;
	/**
	 * Unchanged order total copied from subOrder.getSummoney(). changeSum always adds the coupon
	 * change to this value rather than to the total on screen, so picking one coupon after another
	 * never stacks discounts.
	 */
	private String originalPrice;
	/**
	 * Created once in initData. The submit requests show it in onStart and dismiss it in their
	 * success or failure callbacks.
	 */
	private ProgressDialog progressDialog = null;
	private String TAG = "OrderClearingActivity";
	private View dView;
	/**
	 * Agreement dialog built once in onCreate with the blend_theme_dialog style; xydialog()
	 * replaces its content view on every call.
	 */
	Dialog xydialog;
	/**
	 * Order data passed in by the caller. The coupon callback also writes the chosen coupon here
	 * (couponuserid, plusprice), and SubOrder reads it back when submitting.
	 */
	private SubOrder subOrder;// 结算订单信息
	/**
	 * Collects the user's choices. initSelAddress sets the address and the two radio listeners set
	 * paymethod and deliverymethod; the submit button requires all three before any request is
	 * sent.
	 */
	private Order order;
	/**
	 * Single Address instance. It is created on the first selection and overwritten in place on
	 * later ones, so order keeps pointing at the same object.
	 */
	private Address address;
	/**
	 * Address whose id payZhiGouOrder and sharedWaredHouseCarPay send as addressid. It is set from
	 * the default-address reply or from the first selected address, and initSelAddress copies each
	 * newly selected id onto it.
	 */
	private DeliveryAddress defDeliveryAddress;
	/**
	 * Scratch list shared by getOrderCoupons, the coupon check callback and MyHandler; each fills
	 * it and then copies it into coupons.
	 */
	private List<Coupon> couponTmp;
	/**
	 * List that backs orderDatailCouponsAdapter. It is always changed in place (clear/addAll)
	 * because the adapter was built around this same reference.
	 */
	private List<Coupon> coupons;
	/**
	 * List handed to orderDatailAdapter in initData; initOrders refills it in place from subOrder.
	 */
	private List<OrderDetail> orderDetails;
	private List<OrderDetail> orderDetailsTmp;
	private OrderDatailAdapter orderDatailAdapter;
	private OrderDatailCouponsAdapter orderDatailCouponsAdapter;
	/**
	 * Created in initData on the UI thread, so handleMessage runs on that thread and may touch
	 * views and the progress dialog.
	 */
	private MyHandler myHandler;
	@ViewInject(R.id.list_orders_orderclearing_activity)
	private ListView list_orders_orderclearing_activity;
	@ViewInject(R.id.btn_back_login_activity)
	private ImageView btn_back_login_activity;
	@ViewInject(R.id.img_modifyaddress_orderclearing_activity)
	private ImageView img_modifyaddress_orderclearing_activity;
	@ViewInject(R.id.txt_receiver_orderclearing_activity)
	private TextView txt_receiver_orderclearing_activity;
	@ViewInject(R.id.txt_linkphone_orderclearing_activity)
	private TextView txt_linkphone_orderclearing_activity;
	@ViewInject(R.id.txt_useraddress_orderclearing_activity)
	private TextView txt_useraddress_orderclearing_activity;
	@ViewInject(R.id.txt_summoney_orderclearing_activity)
	private TextView txt_summoney_orderclearing_activity;
	@ViewInject(R.id.txt_couponus_orderclearing_activity)
	private TextView txt_couponus_orderclearing_activity;
	@ViewInject(R.id.txt_originalPrice_orderclearing_activity)
	private TextView txt_originalPrice_orderclearing_activity;
	@ViewInject(R.id.rdogroup_paymethod_orderclearing_activity)
	private RadioGroup rdogroup_paymethod_orderclearing_activity;
	@ViewInject(R.id.rdo_yuezhifu_orderclearing_activity)
	private RadioButton rdo_yuezhifu_orderclearing_activity;// 股本支付
	@ViewInject(R.id.rdo_qiandaoyuezhifu_orderclearing_activity)
	private RadioButton rdo_qiandaoyuezhifu_orderclearing_activity;// 分红支付
	@ViewInject(R.id.rdo_shoujifankuanzhifu_orderclearing_activity)
	private RadioButton rdo_shoujifankuanzhifu_orderclearing_activity;// 手机返款
	@ViewInject(R.id.rdo_kuaizhanfankuanzhifu_orderclearing_activity)
	private RadioButton rdo_kuaizhanfankuanzhifu_orderclearing_activity;// 快赚返款
	@ViewInject(R.id.rdo_tuijiangouwufankuanzhifu_orderclearing_activity)
	private RadioButton rdo_tuijiangouwufankuanzhifu_orderclearing_activity;// 推荐购物返款
	@ViewInject(R.id.rdo_guangfufankuanzhifu_orderclearing_activity)
	private RadioButton rdo_guangfufankuanzhifu_orderclearing_activity;// 光伏返款
	@ViewInject(R.id.rdo_jingshuizhanfankuanzhifu_orderclearing_activity)
	private RadioButton rdo_jingshuizhanfankuanzhifu_orderclearing_activity;// 净水站返款
	@ViewInject(R.id.rdo_diandongchefankuanzhifu_orderclearing_activity)
	private RadioButton rdo_diandongchefankuanzhifu_orderclearing_activity;// 电动车补贴支付
	@ViewInject(R.id.rdo_zhaoshangzhifu_orderclearing_activity)
	private RadioButton rdo_zhaoshangzhifu_orderclearing_activity;// 招商支付
	@ViewInject(R.id.rdo_xingtaizhifu_orderclearing_activity)
	private RadioButton rdo_xingtaizhifu_orderclearing_activity;// 邢银e付
	@ViewInject(R.id.rdo_zhigouzhifu_orderclearing_activity)
	private RadioButton rdo_zhigouzhifu_orderclearing_activity;// 直购支付
	@ViewInject(R.id.rdo_yinlianzhifu_orderclearing_activity)
	private RadioButton rdo_yinlianzhifu_orderclearing_activity;// 银联支付
	@ViewInject(R.id.rdo_nonghangzhifu_orderclearing_activity)
	private RadioButton rdo_nonghangzhifu_orderclearing_activity;// 农行支付
	@ViewInject(R.id.rdo_weixinzhifu_orderclearing_activity)
	private RadioButton rdo_weixinzhifu_orderclearing_activity;// 微信支付
	@ViewInject(R.id.rdo_yunzhifu_orderclearing_activity)
	private RadioButton rdo_yunzhifu_orderclearing_activity;// 云支付
	@ViewInject(R.id.rdo_xianxiazhifu_orderclearing_activity)
	private RadioButton rdo_xianxiazhifu_orderclearing_activity;// 线下支付
	@ViewInject(R.id.rdogroup_deliverymethod_orderclearing_activity)
	private RadioGroup rdogroup_deliverymethod_orderclearing_activity;
	@ViewInject(R.id.rdo_songhuoshangmen_orderclearing_activity)
	private RadioButton rdo_songhuoshangmen_orderclearing_activity;
	@ViewInject(R.id.rdo_shangmenziti_orderclearing_activity)
	private RadioButton rdo_shangmenziti_orderclearing_activity;
	@ViewInject(R.id.txt_summoneydown_orderclearing_activity)
	private TextView txt_summoneydown_orderclearing_activity;
	@ViewInject(R.id.list_OrderCoupons_orderclearing_activity)
	private ListView list_OrderCoupons_orderclearing_activity;
	@ViewInject(R.id.linlayout_youhuiquan_orderclearing_activity)
	private LinearLayout linlayout_youhuiquan_orderclearing_activity;
	@ViewInject(R.id.btn_tijiaodingdan_orderclearing_activity)
	private Button btn_tijiaodingdan_orderclearing_activity;
	@ViewInject(R.id.txt_orderremark_orderclearing_activity)
	private TextView txt_orderremark_orderclearing_activity;
	@ViewInject(R.id.layout_orderclearing_address)
	RelativeLayout layoutAddress;
	@ViewInject(R.id.webview_prompt_orderclearing_activity)
	private WebView webview_prompt_orderclearing_activity;

	@ViewInject(R.id.img_wenhao_xieyi)
	private ImageView img_wenhao_xieyi;
	/**
	 * Holds the agreement entries parsed by getXieYi; only the first entry's content is displayed.
	 */
	List<Content> list;

	/**
	 * Without the subOrder extra, only a toast is shown: no adapter, listener or request is set
	 * up, so the screen stays inert. initData must run first because it creates order, the lists
	 * and both adapters, which setAdapter, setListener and initOrders all use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderclearing_activity);
		context = this;
		// Must follow setContentView, because the @ViewInject fields are looked up in the inflated
		// layout; before this call every view field is null.
		ViewUtils.inject(this);
		// Built here rather than on click so that repeated taps on the question-mark icon reuse
		// one dialog.
		xydialog = new Dialog(context, R.style.blend_theme_dialog);
		if (this.getIntent().getSerializableExtra("subOrder") != null) {
			subOrder = (SubOrder) this.getIntent().getSerializableExtra(
					"subOrder");
			initData();
			setAdapter();
			setListener();
			initOrders();
		} else {
			Toast.makeText(context, "获取结算订单信息失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the empty model objects and adapters that the rest of the screen shares, then sets
	 * which delivery buttons are visible based on the discount type of subOrder.
	 */
	private void initData() {
		order = new Order();
		orderDetails = new ArrayList<OrderDetail>();
		orderDetailsTmp = new ArrayList<OrderDetail>();
		orderDatailAdapter = new OrderDatailAdapter(context, orderDetails);
		coupons = new ArrayList<Coupon>();
		couponTmp = new ArrayList<Coupon>();
		orderDatailCouponsAdapter = new OrderDatailCouponsAdapter(context,
				coupons);
		myHandler = new MyHandler();
		// This is an ordinary order, with both delivery choices, when both discount flags are
		// null, or neither flag is Boolean.TRUE, or btnType is blank. Example: week = TRUE, month
		// = null, btnType "优惠星期天" fails this test and reaches the next branch. A true flag with
		// any other non-blank btnType leaves the layout's visibility unchanged.
		if ((subOrder.getIsWeekDiscount() == null && subOrder
				.getIsMonthDiscount() == null)
				|| ((!Boolean.TRUE.equals(subOrder.getIsWeekDiscount()) && !Boolean.TRUE.equals(subOrder
						.getIsMonthDiscount())) || !StringUtil
							.isNotBlank(subOrder.getBtnType()))) {
			rdo_songhuoshangmen_orderclearing_activity.setVisibility(View.VISIBLE);
			rdo_shangmenziti_orderclearing_activity.setVisibility(View.VISIBLE);
		} else if (subOrder.getBtnType().equals("优惠星期天")) {
			rdo_songhuoshangmen_orderclearing_activity.setVisibility(View.VISIBLE);
		} else if (subOrder.getBtnType().equals("月月特价")) {
			// For the monthly special only pickup remains: the home-delivery button is hidden.
			rdo_songhuoshangmen_orderclearing_activity.setVisibility(View.GONE);
		}
		// The null check keeps a single dialog instance if initData ever runs again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("处理中...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Both adapters exist only after initData, so this must run after it.
	 */
	private void setAdapter() {
		list_orders_orderclearing_activity.setAdapter(orderDatailAdapter);
		list_OrderCoupons_orderclearing_activity
				.setAdapter(orderDatailCouponsAdapter);
	}

	/**
	 * Seeds the payable total, the original price and the bottom total from summoney, and sets the
	 * coupon discount to "0". If summoney is null the views show empty text and originalPrice
	 * stays null.
	 */
	private void initOrders() {
		if (subOrder.getSummoney() != null) {
			originalPrice = subOrder.getSummoney();
		}
		txt_summoney_orderclearing_activity.setText((subOrder.getSummoney() != null ? subOrder
				.getSummoney() : ""));
		txt_couponus_orderclearing_activity.setText("0");
		txt_originalPrice_orderclearing_activity.setText((subOrder.getSummoney() != null ? subOrder
				.getSummoney() : ""));
		txt_summoneydown_orderclearing_activity.setText((subOrder.getSummoney() != null ? subOrder
				.getSummoney() : ""));
		// Starts the address request first. Its reply arrives later through initSelAddress, so
		// order has no address until then.
		getDeliveryAddress();
		if (orderDetails.size() > 0) {
			orderDetails.clear();
		}
		// Replaces the item list in place with subOrder's details so the adapter sees the change;
		// getOrderDetails() must not return null.
		orderDetails.addAll(subOrder.getOrderDetails());
		orderDatailAdapter.notifyDataSetChanged();
		// getDiscount decides the payment buttons before xtBankSwitch runs. The rdo_xingtaizhifu
		// button can therefore still be shown or hidden afterwards by upDate state 0.
		getDiscount();
		getOrderCoupons();
		
		xtBankSwitch();
	}
	
	// 邢银e付开关
	private void xtBankSwitch() {
		// Asks the server whether the rdo_xingtaizhifu payment is switched on. httpUtils passes
		// the reply to upDate with state 0, which shows the button for "1" and hides it for "0";
		// any other reply leaves it as it is.
		RequestParams params = new RequestParams();
		params.addBodyParameter("paytype", "1");
		String url = "/login/GetOnXTEpay.ashx";
		int State = 0;
		httpUtils(params, url, State);
	}
	
	/**
	 * Wires every interactive control; it relies on order, subOrder and orderDatailCouponsAdapter
	 * already existing.
	 */
	private void setListener() {
		img_wenhao_xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				xydialog();
			}
		});
		rdogroup_deliverymethod_orderclearing_activity
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Turns the checked delivery radio into the deliverymethod string. An
						// order counts as ordinary when both flags are null, or when the week flag
						// is not TRUE and either the month flag is not TRUE or btnType is blank.
						// Ordinary and "优惠星期天" orders record either choice.
						if (order != null) {
							if ((subOrder.getIsWeekDiscount() == null && subOrder
									.getIsMonthDiscount() == null)
									|| (!Boolean.TRUE.equals(subOrder.getIsWeekDiscount()) && (!Boolean.TRUE.equals(subOrder
											.getIsMonthDiscount()) || !StringUtil
												.isNotBlank(subOrder
														.getBtnType())))) {
								if (arg1 == rdo_songhuoshangmen_orderclearing_activity
										.getId()) {
									order.setDeliverymethod("送货上门");
								} else if (arg1 == rdo_shangmenziti_orderclearing_activity
										.getId()) {
									order.setDeliverymethod("上门自提");
								}
							} else if (subOrder.getBtnType().equals(
									"优惠星期天")) {
								if (arg1 == rdo_shangmenziti_orderclearing_activity
										.getId()) {
									order.setDeliverymethod("上门自提");
								} else if (arg1 == rdo_songhuoshangmen_orderclearing_activity
										.getId()) {
									order.setDeliverymethod("送货上门");
								}
							} else if (subOrder.getBtnType().equals(
									"月月特价")) {
								// For "月月特价" only pickup is recorded. Checking home delivery here
								// leaves deliverymethod as it was.
								if (arg1 == rdo_shangmenziti_orderclearing_activity
										.getId()) {
									order.setDeliverymethod("上门自提");
								}
							}
						}
					}
				});
		rdogroup_paymethod_orderclearing_activity
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Maps each payment radio id to a fixed label. Every submit path sends
						// that label verbatim as the paymethod parameter, so editing a label
						// changes what is sent. A radio id not listed here leaves paymethod
						// unchanged.
						if (order != null) {
							if (arg1 == rdo_yuezhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("股本支付");
							} else if (arg1 == rdo_yinlianzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("银联支付");
							} else if (arg1 == rdo_nonghangzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("农行支付");
							} else if (arg1 == rdo_weixinzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("微信支付");
							} else if (arg1 == rdo_yunzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("云支付");
							} else if (arg1 == rdo_qiandaoyuezhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("分红支付");
							} else if (arg1 == rdo_shoujifankuanzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("手机返款支付");
							} else if (arg1 == rdo_kuaizhanfankuanzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("快赚返款支付");
							} else if (arg1 == rdo_tuijiangouwufankuanzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("推荐购物返款支付");
							} else if (arg1 == rdo_guangfufankuanzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("光伏返款支付");
							} else if (arg1 == rdo_jingshuizhanfankuanzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("净水站返款支付");
							} else if (arg1 == rdo_diandongchefankuanzhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("电动车补贴支付");
							}else if (arg1 == rdo_xianxiazhifu_orderclearing_activity
									.getId()) {
								order.setPaymethod("线下支付");
							} else if (arg1 == rdo_zhaoshangzhifu_orderclearing_activity.getId()) {
								order.setPaymethod("招商支付");
							} else if (arg1 == rdo_xingtaizhifu_orderclearing_activity.getId()) {
								order.setPaymethod("邢银e付");
							} else if (arg1 == rdo_zhigouzhifu_orderclearing_activity.getId()) {
								order.setPaymethod("直购支付");
							}
						}
					}
				});
		btn_tijiaodingdan_orderclearing_activity
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The checks run in this order: address id, payment method, delivery
						// method, then a positive total. The first failing check shows its toast
						// and stops the click. deliverymethod is required even for the paths that
						// do not send it.
						if (order.getAddress() == null
								|| order.getAddress().getAddressid() == null
								|| order.getAddress().getAddressid().equals("")) {
							Toast.makeText(context, "收货地址不能为空!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (order.getPaymethod() == null
								|| order.getPaymethod().equals("")) {
							Toast.makeText(context, "请选择支付方式!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (order.getDeliverymethod() == null
								|| order.getDeliverymethod().equals("")) {
							Toast.makeText(context, "请选择配送方式!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The total is read back from the bottom text view, which changeSum keeps
						// up to date. "100.50" passes; "0" or "-3" fails the sign test; "" or
						// other non-numeric text throws NumberFormatException, which the catch
						// turns into the same toast.
						try {
							BigDecimal sum = new BigDecimal(txt_summoneydown_orderclearing_activity
									.getText().toString());
							if (sum.doubleValue() <= 0) {
								Toast.makeText(context, "结算金额错误!",
										Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e) {
							Toast.makeText(context, "结算金额错误!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Nothing is sent until the user confirms; pressing cancel only closes the
						// dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("确定提交订单?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Login is checked when the user confirms. A logged-out
										// user is sent to the login screen and the order is left
										// untouched.
										if (LoginUtils.getIsLogin(context)) {
											// The checks run in priority order. iszhinengdabipin
											// wins over the week/month discount flags, which win
											// over isZhiGou; any order without these flags goes
											// through the plain SubOrder request.
											if (subOrder != null
													&& subOrder
															.getIszhinengdabipin() != null
													&& subOrder
															.getIszhinengdabipin()) {
												zfdialog();
											} else if (subOrder != null
													&& (subOrder
															.getIsWeekDiscount() != null || subOrder
															.getIsMonthDiscount() != null)
													&& (Boolean.TRUE.equals(subOrder
															.getIsWeekDiscount()) || Boolean.TRUE.equals(subOrder
															.getIsMonthDiscount()))) {
												weekAndMonthDiscountSubOrder();
											} else if (subOrder != null
													&& subOrder
															.getIsZhiGou()) {
												// The hint text doubles as the title of the password
												// dialog for direct-buy and shared-warehouse
												// payment.
												setText("如未设置,请先在个人资料中进行设置!");
											} else {
												SubOrder();
											}
										} else {
											LoginUtils.openLogin(context);
										}
									}
								});
						builder.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				});
		// Opens the address manager with request code 103. The chosen address comes back through
		// onActivityResult.
		layoutAddress.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddressManageActivity.class);
				startActivityForResult(intent, 103);
			}
		});
		orderDatailCouponsAdapter
				.setOrderDatailCouponsCallBack(new OrderDatailCouponsCallBack() {
					@Override
					public void updateCheckInfo(final int selPosition) {
						couponTmp.clear();
						String changeMoney;
						for (Coupon coupon : coupons) {
							// Coupons are matched by usercouponid, not by position. If two coupons
							// share an id, both toggle and each calls changeSum, so the last one
							// processed decides the total.
							if (coupon
									.getUsercouponid()
									.equals(coupons.get(selPosition)
											.getUsercouponid())) {
								if (coupon.isCheck()) {
									coupon.setCheck(false);
									if (subOrder != null) {
										// Unchecking passes a change of "0", which restores the
										// original total. It also clears couponuserid and
										// plusprice so that SubOrder leaves out the coupon
										// parameters.
										changeMoney = "0";
										changeSum(changeMoney);
										subOrder.setCouponuserid(null);
										subOrder.setPlusprice(null);
									}
								} else if (coupon.isCheck() == false) {
									coupon.setCheck(true);
									if (subOrder != null) {
										// Checking a coupon of moneys "15" passes "-15". The same
										// coupon id and amount go into subOrder for submission.
										changeMoney = "-" + coupon.getMoneys();
										changeSum(changeMoney);
										subOrder.setCouponuserid(coupon.getUsercouponid());
										subOrder.setPlusprice(coupon.getMoneys());
									}
								}
							} else {
								coupon.setCheck(false);
							}
							couponTmp.add(coupon);
						}
						// Rebuilds the list in place from couponTmp so the adapter keeps its
						// reference and redraws the new check states.
						coupons.clear();
						coupons.addAll(couponTmp);
						orderDatailCouponsAdapter.notifyDataSetChanged();
					}
				});
		btn_back_login_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
	// 支付密码输入框
		private void zfdialog() {
			// Password dialog for the iszhinengdabipin path. It cannot be dismissed by touch or
			// back, and its cancel button finishes the whole activity. If confirm is pressed with
			// a blank password, the dialog shows a toast and closes without submitting.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final EditText inputText = new EditText(context);
			inputText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// DialerKeyListener limits typing to dialer characters, and the filter caps input at
			// 15 characters.
			inputText.setKeyListener(DialerKeyListener.getInstance());
			inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					15) });
			inputText.setHint("请输入支付密码");
			builder.setCancelable(false);
			builder.setTitle("如未设置,请先在个人资料中进行设置!")
					.setIcon(android.R.drawable.ic_dialog_info).setView(inputText)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				

				public void onClick(DialogInterface dialog,
						int which) {

					// 点击“确认”后的操作
					if (StringUtils.isEmpty(inputText.getText().toString()
							.trim())) {
						Toast.makeText(context, "支付密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// The flag is checked again before submitting; ZhiNengSubOrder receives
						// the trimmed password, which it hashes before sending.
						if (subOrder != null
								&& subOrder.getIszhinengdabipin() != null
								&& subOrder.getIszhinengdabipin()) {
							ZhiNengSubOrder(inputText.getText().toString()
									.trim());
						}
					}
				}
			});
			builder.show();
		}

	/**
	 * Requires originalPrice and changeMoney to be numeric strings. Example: originalPrice
	 * "120.50" with changeMoney "-20" gives "100.50", shown as both payable totals, while the
	 * coupon view shows "-20". With "0" the result is "120.50".
	 */
	private void changeSum(String changeMoney) {
		BigDecimal sum = new BigDecimal(originalPrice);
		BigDecimal change = new BigDecimal(changeMoney);
		String result = sum.add(change).toString();
		txt_couponus_orderclearing_activity.setText(changeMoney);
		txt_summoney_orderclearing_activity.setText(result);
		txt_summoneydown_orderclearing_activity.setText(result);
	}

	/**
	 * Inflates a new layout into the shared dialog each time, sets the window's width and height
	 * in the attributes to half the display, shows the dialog, and only then starts loading the
	 * text.
	 */
	private void xydialog() {
		dView = LayoutInflater.from(context).inflate(
				R.layout.dialog_xieyi_webview, null);
		xydialog.setContentView(dView);
		WebView webView = (WebView) xydialog
				.findViewById(R.id.dialog_webview_xieyi_gouwu);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		Window window = xydialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.5);
		params.height = (int) (d.getHeight() * 0.5);
		xydialog.show();
		// The WebView is filled asynchronously, so the dialog first appears empty.
		getXieYi(webView);
	}

	/**
	 * Fetches the agreement text (saystype=6) as a JSON array of Content. If the request fails,
	 * nothing is shown to the user.
	 */
	private void getXieYi(final WebView webView) {
		com.lidroid.xutils.HttpUtils httputils = new com.lidroid.xutils.HttpUtils();
		httputils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				getString(R.string.service_url)
						+ "/Personal/GetSays.ashx?saystype=6", null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Type type = new TypeToken<ArrayList<Content>>() {
						}.getType();
						list = new Gson().fromJson(result, type);
						// Only the first entry's HTML is rendered. An empty or unparsable array
						// shows the failure toast.
						if (list != null && list.size() > 0) {
							// 显示网页
							webView.loadDataWithBaseURL(null, list.get(0)
									.getFldContent(), "text/html", "utf-8", null);
						} else {
							Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}

				});
	}
	
	/**
	 * This tests the result code, not the request code: the address picker must return 103 with a
	 * "deliveryAddress" extra for the selection to be applied.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if ((resultCode == 103) && (intent.getSerializableExtra("deliveryAddress") != null)) {
			DeliveryAddress deliveryAddress = (DeliveryAddress) intent
					.getSerializableExtra("deliveryAddress");
			initSelAddress(deliveryAddress);
		}
	}

	/**
	 * When it receives what == 101, it appends couponTmp to coupons and dismisses the progress
	 * dialog; other message codes only reach the default handling.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				coupons.addAll(couponTmp);
				progressDialog.dismiss();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Applies a chosen address to order and to the receiver, phone and address views. The full
	 * address is province, city, country and detail joined without separators, so "A", "B", null,
	 * "D" gives "ABD". A null id becomes "", which the submit check then rejects.
	 */
	private void initSelAddress(DeliveryAddress deliveryAddress) {
		if (address == null) {
			address = new Address();
		}
		order.setAddress(address);
		address.setAddressid((deliveryAddress.get_id() != null ? deliveryAddress
				.get_id() : ""));
		// The first address seen becomes defDeliveryAddress. Later selections only copy their id
		// onto it, so its other fields stay those of the first address.
		if (defDeliveryAddress == null) {
			defDeliveryAddress = deliveryAddress;
		}
		defDeliveryAddress.set_id(deliveryAddress.get_id() != null ? deliveryAddress
				.get_id() : "");
		StringBuffer sb = new StringBuffer();
		if (deliveryAddress.get_province() != null) {
			sb.append(deliveryAddress.get_province());
		}
		if (deliveryAddress.get_city() != null) {
			sb.append(deliveryAddress.get_city());
		}
		if (deliveryAddress.get_country() != null) {
			sb.append(deliveryAddress.get_country());
		}
		if (deliveryAddress.get_address() != null) {
			sb.append(deliveryAddress.get_address());
		}
		address.setUseraddress(sb.toString());
		address.setUsername((deliveryAddress.get_username() != null ? deliveryAddress
				.get_username() : ""));
		address.setUserphone((deliveryAddress.get_phone() != null ? deliveryAddress
				.get_phone() : ""));
		if (address != null) {
			txt_receiver_orderclearing_activity
					.setText((address.getUsername() != null ? address
							.getUsername() : ""));
			txt_linkphone_orderclearing_activity
					.setText((address.getUserphone() != null ? address
							.getUserphone() : ""));
			txt_useraddress_orderclearing_activity
					.setText((address.getUseraddress() != null ? address
							.getUseraddress() : ""));
		}
	}

	/**
	 * Plain order submission. It returns silently if there is no login info. The remark is trimmed
	 * and apostrophes are removed before sending.
	 */
	private void SubOrder() {
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = ((GlobleApp) context.getApplicationContext());
		if (gloableApp == null || gloableApp.getLoginInfo() == null) {
			return;
		}
		params.addBodyParameter("userid", gloableApp.getLoginInfo()
				.get_flduserid());
		params.addBodyParameter("addressid", order.getAddress().getAddressid());
		params.addBodyParameter("deliverymethod", order.getDeliverymethod());
		params.addBodyParameter("paymethod", order.getPaymethod());
		params.addBodyParameter("lng", gloableApp.getLng() + "");
		params.addBodyParameter("lat", gloableApp.getLat() + "");
		params.addBodyParameter(
				"orderremark",
				txt_orderremark_orderclearing_activity.getText().toString()
						.trim().replace("'", ""));
		params.addBodyParameter("isandroid", "1");
		// jumpType must not be null. "joincar" sends the cart ids, "buynow" sends the single
		// product, and any other value sends neither.
		if (subOrder.getJumpType().equals("joincar")) {
			params.addBodyParameter("shopcartids", subOrder.getShopcartids());
		} else if (subOrder.getJumpType().equals("buynow")) {
			params.addBodyParameter("proid", subOrder.getOrderInfo().getProid());
			params.addBodyParameter("shopid", subOrder.getOrderInfo().getShopid());
			params.addBodyParameter("procount", subOrder.getOrderInfo().getCount());
			params.addBodyParameter("color", subOrder.getOrderInfo().getColor());
			params.addBodyParameter("size", subOrder.getOrderInfo().getSize());
		}
		// The coupon fields are sent only while the coupon callback has a coupon checked.
		if (subOrder.getCouponuserid() != null) {
			params.addBodyParameter("couponuserid", subOrder.getCouponuserid());
			params.addBodyParameter("plusprice", subOrder.getPlusprice());
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, context.getString(R.string.service_url)+"/Orders/SubOrderNew.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (progressDialog != null) {
							progressDialog.show();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo == null || responseInfo.result == null) {
							return;
						}
						progressDialog.dismiss();
						// Fixed reply words map to failure toasts, and the screen stays open so
						// the user can change the order.
						if (responseInfo.result.equals("nopro")) {
							Toast.makeText(context,
									"提交订单失败,购买的产品已删除或下架!", Toast.LENGTH_SHORT)
									.show();
						} else if (responseInfo.result.equals("noshopcar")) {
							Toast.makeText(context,
									"提交订单失败,此购物车id不存在!", Toast.LENGTH_SHORT)
									.show();
						} else if (responseInfo.result.equals("nomoney")) {
							Toast.makeText(context, "您的预付货不足，不能使用云支付！",
									Toast.LENGTH_SHORT).show();
						} else if (responseInfo.result.equals("-5")) {
							Toast.makeText(context,
									"mpos支付方式订单中只能选一个店铺产品!",
									Toast.LENGTH_SHORT).show();
						} else if (responseInfo.result.equals("paymethodErr")) {
							Toast.makeText(context,
									"不支持此支付方式!",
									Toast.LENGTH_SHORT).show();
						} else if (responseInfo.result.equals("orderErr")) {
							Toast.makeText(context,
									"订单不满300元!",
									Toast.LENGTH_SHORT).show();
						} else if (responseInfo.result.equals("-6")) {
							Toast.makeText(context,
									"一折活动专区产品不能与其他类别产品并单!",
									Toast.LENGTH_SHORT).show();
						} else if (responseInfo.result.equals("nocount")) {
							Toast.makeText(context,
									"本月活动已参加4次!",
									Toast.LENGTH_SHORT).show();
						}  else if (!responseInfo.result.equals("")) {
							// Any other non-empty reply is taken as the new order number and
							// passed to the detail screen as "ordernum", after which this screen
							// finishes. An empty reply only dismisses the progress dialog.
							Intent intent = new Intent();
							intent.setClass(context, OrderClearingDetailActivity.class);
							intent.putExtra("ordernum", responseInfo.result);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(context,
								"请求提交订单失败,请检查网络!", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Submission for the iszhinengdabipin path. It always orders one unit of the product in
	 * subOrder's OrderInfo and adds the device id and the hashed payment password.
	 */
	private void ZhiNengSubOrder(String pwd) {
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = ((GlobleApp) context.getApplicationContext());
		if (gloableApp == null || gloableApp.getLoginInfo() == null) {
			return;
		}
		params.addBodyParameter("userid", gloableApp.getLoginInfo()
				.get_flduserid());
		params.addBodyParameter("addressid", order.getAddress().getAddressid());
		params.addBodyParameter("paymethod", order.getPaymethod());
		params.addBodyParameter("lng", gloableApp.getLng() + "");
		params.addBodyParameter("lat", gloableApp.getLat() + "");
		params.addBodyParameter(
				"orderremark",
				txt_orderremark_orderclearing_activity.getText().toString()
						.trim().replace("'", ""));
		params.addBodyParameter("proid", subOrder.getOrderInfo().getProid());
		params.addBodyParameter("shopid", subOrder.getOrderInfo().getShopid());
		params.addBodyParameter("procount", "1");
		String phoneImei = PhoneUtils.getDeviceId(context);
		params.addBodyParameter("phoneimei", phoneImei);
		// Only the MD5 hash of the typed password is sent.
		params.addBodyParameter("paypwd", MD5Util.MD5(pwd));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, context.getString(R.string.service_url)+"/Orders/SubOrderNew1.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (progressDialog != null) {
							progressDialog.show();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo == null || responseInfo.result == null) {
							return;
						}
						progressDialog.dismiss();
						// The reply codes listed below map to toasts. Only "1" reports success and
						// finishes the screen; any code not listed is ignored and the screen stays
						// open.
						String result = responseInfo.result;
						// noshop 店铺不存在
						// nopaymethod 不支持此支付方式
						// noactive 当前此店铺没有活动
						// havejoin 已经参加此店铺此活动
						// nopro 产品不存在
						// pwdfalse 支付密码错误
						// havefinish 此活动产品已被抢完
						// nomoney 金额不足
						// usererr 登录人信息有误,请使用本公司手机
						// 1 购买成功
						if (result.equals("noshop")) {
							Toast.makeText(context, "店铺不存在", Toast.LENGTH_SHORT).show();
						} else if (result.equals("nopaymethod")) {
							Toast.makeText(context,
									"不支持此支付方式", Toast.LENGTH_SHORT)
									.show();
						} else if (result.equals("noactive")) {
							Toast.makeText(context,
									"当前此店铺没有活动", Toast.LENGTH_SHORT)
									.show();
						} else if (result.equals("havejoin")) {
							Toast.makeText(context,
									"已经参加此店铺此活动", Toast.LENGTH_SHORT)
									.show();
						} else if (result.equals("nopro")) {
							Toast.makeText(context, "产品不存在", Toast.LENGTH_SHORT).show();
						} else if (result.equals("pwdfalse")) {
							Toast.makeText(context, "支付密码错误", Toast.LENGTH_SHORT)
									.show();
						} else if (result.equals("havefinish")) {
							Toast.makeText(context,
									"此活动产品已被抢完", Toast.LENGTH_SHORT).show();
						} else if (result.equals("nomoney")) {
							Toast.makeText(context, "金额不足",
									Toast.LENGTH_SHORT).show();
						} else if (result.equals("usererr")) {
							Toast.makeText(
									context,
									"登录人信息有误,请使用本公司手机",
									Toast.LENGTH_SHORT).show();
						} else if (result.equals("1")) {
							Toast.makeText(context, "购买成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(context,
								"请求提交订单失败,请检查网络!", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Submission for the weekly or monthly discount. The endpoint is chosen from both the flag and
	 * btnType, and it returns early if there is no login info.
	 */
	private void weekAndMonthDiscountSubOrder() {
		String url = null;
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = ((GlobleApp) context.getApplicationContext());
		if (gloableApp == null || gloableApp.getLoginInfo() == null) {
			return;
		}
		// A true week flag with btnType "优惠星期天" goes to the Sunday endpoint with the ordered
		// count. A true month flag with "月月特价" goes to the monthly endpoint with activetype "2"
		// and a count of 1. Any other mix leaves url null.
		if (subOrder != null
				&& (subOrder.getIsWeekDiscount() != null || subOrder
						.getIsMonthDiscount() != null)
				&& StringUtil.isNotBlank(subOrder.getBtnType())) {
			if (Boolean.TRUE.equals(subOrder.getIsWeekDiscount())
					&& subOrder.getBtnType().equals("优惠星期天")) {// 星期天
				params.addBodyParameter("procount", subOrder.getOrderInfo().getCount());
				url = context.getString(R.string.service_url)+"/Discount/SubSundayOrder.ashx";
			} else if (Boolean.TRUE.equals(subOrder.getIsMonthDiscount())
					&& subOrder.getBtnType().equals("月月特价")) {// 每月
				// activetype is also stored on subOrder, so it stays set after the request.
				subOrder.setActivetype("2");
				params.addBodyParameter("activetype", subOrder.getActivetype());
				params.addBodyParameter("procount", "1");
				url = context.getString(R.string.service_url)+"/Discount/SubOrder.ashx";
			}
		}
		// If no endpoint matched, a failure toast is shown and nothing is sent.
		if (url == null) {
			Toast.makeText(context, "提交订单失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		// These parameters are shared by both discount endpoints; this path sends no
		// deliverymethod, location or coupon.
		params.addBodyParameter("userid", gloableApp.getLoginInfo()
				.get_flduserid());
		params.addBodyParameter("addressid", order.getAddress().getAddressid());
		params.addBodyParameter("paymethod", order.getPaymethod());
		params.addBodyParameter("orderremark", txt_orderremark_orderclearing_activity.getText().toString().trim().replace("'", ""));
		params.addBodyParameter("proid", subOrder.getOrderInfo().getProid());
		params.addBodyParameter("shopid", subOrder.getOrderInfo().getShopid());
		PhoneUtils.getDeviceId(context);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (progressDialog != null) {
							progressDialog.show();
						}
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo == null || responseInfo.result == null) {
							return;
						}
						progressDialog.dismiss();
						// Four reply words are failures. Every other reply, including an empty
						// one, is treated as the discount order number.
						String result = responseInfo.result;
						if (result.equals("nopro")) {
							Toast.makeText(context,
									"购物车中有产品已删除或下架", Toast.LENGTH_SHORT)
									.show();
						} else if (result.equals("noactive")) {
							Toast.makeText(context,
									"没有活动", Toast.LENGTH_SHORT)
									.show();
						} else if (result.equals("productover")) {
							Toast.makeText(context,
									"超出购买数量", Toast.LENGTH_SHORT)
									.show();
						} else if (result.equals("paymethoderr")) {
							Toast.makeText(context,
									"不支持此支付方式", Toast.LENGTH_SHORT)
									.show();
						} else {
							// The detail screen gets the order number and the flags turned into
							// strings with +"", so each is "true", "false" or "null", together
							// with btnType.
							Intent intent = new Intent();
							intent.putExtra("weekAndMonthOrderNum", result);
							intent.putExtra("week", subOrder.getIsWeekDiscount()+"");
							intent.putExtra("month", subOrder.getIsMonthDiscount()+"");
							intent.putExtra("btnType", subOrder.getBtnType());
							intent.setClass(OrderClearingActivity.this, OrderClearingDetailActivity.class);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(context,
								"请求提交订单失败,请检查网络!", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Loads the user's addresses and applies the default one. A null result shows a toast, and the
	 * address stays empty until the user picks one.
	 */
	private void getDeliveryAddress() {
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = ((GlobleApp) context.getApplicationContext());
		if (gloableApp == null || gloableApp.getLoginInfo() == null) {
			return;
		}
		params.addBodyParameter("uid", gloableApp.getLoginInfo().get_flduserid());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				context.getString(R.string.service_url)+"/Personal/GetDeliveryAddress.ashx",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo == null || responseInfo.result == null) {
							Toast.makeText(context,
									"获取默认收货地址失败!", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						DeliveryAddress[] deliveryAddresss = JsonUtil
								.JsonToObject(responseInfo.result,
										DeliveryAddress[].class);
						if (deliveryAddresss != null) {
							// Every entry whose isdefault is "1" is applied in turn, so if there
							// are several defaults the last one in the array is the one used.
							for (DeliveryAddress deliveryAddress : deliveryAddresss) {
								if (deliveryAddress != null
										&& deliveryAddress.get_isdefault()
												.equals("1")) {
									defDeliveryAddress = deliveryAddress;
									initSelAddress(deliveryAddress);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context,
								"请求获取默认收货地址失败,请检查网络!", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Requests the coupons that can be used on this order, sending the same product parameters as
	 * getOrderPay for the given jumpType.
	 */
	private void getOrderCoupons() {
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = ((GlobleApp) context.getApplicationContext());
		if (gloableApp == null || gloableApp.getLoginInfo() == null) {
			return;
		}
		params.addBodyParameter("userid", gloableApp.getLoginInfo().get_flduserid());
		if (subOrder.getJumpType().equals("joincar")) {
			params.addBodyParameter("shopcartids", subOrder.getShopcartids());
		} else if (subOrder.getJumpType().equals("buynow")) {
			params.addBodyParameter("proid", subOrder.getOrderInfo().getProid());
			params.addBodyParameter("shopid", subOrder.getOrderInfo().getShopid());
			params.addBodyParameter("procount", subOrder.getOrderInfo().getCount());
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				context.getString(R.string.service_url)+"/Orders/GetOrderCoupons.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is collected in couponTmp, and an unparsable reply adds
						// nothing.
						couponTmp.clear();
						if (responseInfo != null
								&& responseInfo.result != null) {
							Coupon[] coupons = JsonUtil.JsonToObject(
									responseInfo.result, Coupon[].class);
							if (coupons != null) {
								for (Coupon coupon : coupons) {
									couponTmp.add(coupon);
								}
							}
						}
						// New coupons are appended to coupons rather than replacing them. If the
						// combined list is empty, the coupon section is hidden.
						coupons.addAll(couponTmp);
						orderDatailCouponsAdapter.notifyDataSetChanged();
						if (coupons.size() == 0) {
							linlayout_youhuiquan_orderclearing_activity
									.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context,
								"请求获取优惠券失败,请检查网络!", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Sets which payment buttons are visible. The iszhinengdabipin and week/month discount orders
	 * get fixed sets; only ordinary orders ask the server for switches and the prompt.
	 * rdo_zhigouzhifu is never changed here.
	 */
	private void getDiscount() {
		if (subOrder != null && subOrder.getIszhinengdabipin() != null
				&& subOrder.getIszhinengdabipin()) {
			rdo_yuezhifu_orderclearing_activity.setVisibility(View.VISIBLE);
			rdo_yinlianzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_nonghangzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_weixinzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_yunzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_qiandaoyuezhifu_orderclearing_activity.setVisibility(View.VISIBLE);
			rdo_shoujifankuanzhifu_orderclearing_activity.setVisibility(View.VISIBLE);
			rdo_kuaizhanfankuanzhifu_orderclearing_activity.setVisibility(View.VISIBLE);
			rdo_tuijiangouwufankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_guangfufankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_jingshuizhanfankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_diandongchefankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_xianxiazhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_zhaoshangzhifu_orderclearing_activity.setVisibility(View.GONE);
			rdo_xingtaizhifu_orderclearing_activity.setVisibility(View.GONE);
		} else if (subOrder != null
				&& (subOrder.getIsWeekDiscount() != null || subOrder
						.getIsMonthDiscount() != null)
				&& (Boolean.TRUE.equals(subOrder.getIsWeekDiscount()) || Boolean.TRUE.equals(subOrder
						.getIsMonthDiscount()))
				&& StringUtil.isNotBlank(subOrder.getBtnType())) {
			// A true discount flag with any other btnType leaves every payment button as laid out.
			if (subOrder.getBtnType().equals("优惠星期天")
					|| subOrder.getBtnType().equals("月月特价")) {
				rdo_yuezhifu_orderclearing_activity.setVisibility(View.VISIBLE);
				rdo_yinlianzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_nonghangzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_weixinzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_yunzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_qiandaoyuezhifu_orderclearing_activity.setVisibility(View.VISIBLE);
				rdo_shoujifankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_kuaizhanfankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_tuijiangouwufankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_guangfufankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_jingshuizhanfankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_diandongchefankuanzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_xianxiazhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_zhaoshangzhifu_orderclearing_activity.setVisibility(View.GONE);
				rdo_xingtaizhifu_orderclearing_activity.setVisibility(View.GONE);
			}
		} else {
			// These three requests run independently, and each callback changes only its own
			// buttons.
			getOrderPay();
			isOffLine();// 线下支付开关
			showPrompt();
		}
	}

	/**
	 * Two requests share one HttpUtils and one RequestParams. GetOrderPaymethod controls the
	 * phone, kuaizhan and recommendation refund buttons, and GetIsPV controls the remaining three
	 * refund buttons.
	 */
	private void getOrderPay() {
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = ((GlobleApp) context.getApplicationContext());
		if (gloableApp == null || gloableApp.getLoginInfo() == null) {
			return;
		}
		params.addBodyParameter("userid", gloableApp.getLoginInfo().get_flduserid());
		if (subOrder.getJumpType().equals("joincar")) {
			params.addBodyParameter("shopcartids", subOrder.getShopcartids());
		} else if (subOrder.getJumpType().equals("buynow")) {
			params.addBodyParameter("proid", subOrder.getOrderInfo().getProid());
			params.addBodyParameter("shopid", subOrder.getOrderInfo().getShopid());
			params.addBodyParameter("procount", subOrder.getOrderInfo().getCount());
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				context.getString(R.string.service_url)+"/Orders/GetOrderPaymethod.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo == null || responseInfo.result == null) {
							return;
						}
						// The reply holds two flags. The first controls rdo_shoujifankuanzhifu;
						// the second controls both rdo_kuaizhanfankuanzhifu and
						// rdo_tuijiangouwufankuanzhifu. Example: "0,1" hides shouji and shows the
						// other two. Any other string leaves all three unchanged.
						if (responseInfo.result.equals("0,0")) {
							rdo_kuaizhanfankuanzhifu_orderclearing_activity
									.setVisibility(View.GONE);
							rdo_shoujifankuanzhifu_orderclearing_activity
									.setVisibility(View.GONE);
							rdo_tuijiangouwufankuanzhifu_orderclearing_activity
									.setVisibility(View.GONE);
						} else if (responseInfo.result.equals("1,0")) {
							rdo_kuaizhanfankuanzhifu_orderclearing_activity
									.setVisibility(View.GONE);
							rdo_shoujifankuanzhifu_orderclearing_activity
									.setVisibility(View.VISIBLE);
							rdo_tuijiangouwufankuanzhifu_orderclearing_activity
									.setVisibility(View.GONE);
						} else if (responseInfo.result.equals("0,1")) {
							rdo_kuaizhanfankuanzhifu_orderclearing_activity
									.setVisibility(View.VISIBLE);
							rdo_shoujifankuanzhifu_orderclearing_activity
									.setVisibility(View.GONE);
							rdo_tuijiangouwufankuanzhifu_orderclearing_activity
									.setVisibility(View.VISIBLE);
						} else if (responseInfo.result.equals("1,1")) {
							rdo_kuaizhanfankuanzhifu_orderclearing_activity
									.setVisibility(View.VISIBLE);
							rdo_shoujifankuanzhifu_orderclearing_activity
									.setVisibility(View.VISIBLE);
							rdo_tuijiangouwufankuanzhifu_orderclearing_activity
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "请求数据失败,请检查网络!",
								Toast.LENGTH_SHORT).show();
					}
				});
		new HttpUtils();
		// The second request sends the same parameters to GetIsPV.
		http
				.send(HttpRequest.HttpMethod.POST,
						context.getString(R.string.service_url)
								+ "/Orders/GetIsPV.ashx", params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// 光伏-净水站-电动车返款
								if (responseInfo == null
										|| responseInfo.result == null) {
									return;
								}
								// The reply holds three flags, in this order:
								// rdo_guangfufankuanzhifu, rdo_jingshuizhanfankuanzhifu,
								// rdo_diandongchefankuanzhifu. Example: "1,0,1" shows the first
								// and third buttons. A string not matched here leaves all three
								// unchanged.
								if (responseInfo.result.equals("1,0,0")) {
									rdo_guangfufankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
									rdo_jingshuizhanfankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
									rdo_diandongchefankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
								} else if (responseInfo.result.equals("1,0,1")) {
									rdo_guangfufankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
									rdo_jingshuizhanfankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
									rdo_diandongchefankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
								} else if (responseInfo.result.equals("1,1,1")) {
									rdo_guangfufankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
									rdo_jingshuizhanfankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
									rdo_diandongchefankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
								} else if (responseInfo.result.equals("1,1,0")) {
									rdo_guangfufankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
									rdo_jingshuizhanfankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
									rdo_diandongchefankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
								} else if (responseInfo.result.equals("0,0,0")) {
									rdo_guangfufankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
									rdo_jingshuizhanfankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
									rdo_diandongchefankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
								} else if (responseInfo.result.equals("0,0,1")) {
									rdo_guangfufankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
									rdo_jingshuizhanfankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
									rdo_diandongchefankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
								} else if (responseInfo.result.equals("0,1,0")) {
									rdo_guangfufankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
									rdo_jingshuizhanfankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
									rdo_diandongchefankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
								} else if (responseInfo.result.equals("0,1,1")) {
									rdo_guangfufankuanzhifu_orderclearing_activity
											.setVisibility(View.GONE);
									rdo_jingshuizhanfankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
									rdo_diandongchefankuanzhifu_orderclearing_activity
											.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(context, "请求数据失败,请检查网络!",
										Toast.LENGTH_SHORT).show();
							}
						});
	}
	
	// 线下支付开关
	private void isOffLine() {
		// Asks whether offline payment is enabled: "1" shows its button, "0" hides it, and
		// anything else leaves it alone. Failures show the library's message in a long toast.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				context.getString(R.string.service_url)
						+ "/Orders/OffLinePaySwitch.ashx", null,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo == null
								|| responseInfo.result == null) {
							return;
						}
						// 线下支付
						if (responseInfo.result.equals("1")) {
							rdo_xianxiazhifu_orderclearing_activity
									.setVisibility(View.VISIBLE);
						} else if (responseInfo.result.equals("0")) {
							rdo_xianxiazhifu_orderclearing_activity
									.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "错误信息：" + msg, Toast.LENGTH_LONG)
								.show();
					}
				});
	}
	
	// 获取提示信息
	private void showPrompt() {
		// Loads the server's reply straight into the prompt WebView as UTF-8 HTML; a null reply
		// leaves it blank.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				context.getString(R.string.service_url)+"/Orders/GetOrderTishi.ashx", null,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo == null
								|| responseInfo.result == null) {
							return;
						}
						webview_prompt_orderclearing_activity.loadData(responseInfo.result, "text/html; charset=UTF-8", null);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "错误信息：" + msg, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	
	// 支付直购订单
		private void payZhiGouOrder(String paypwd) {
			// Direct-buy payment. The product comes from the first order detail, the address from
			// defDeliveryAddress and the password as an MD5 hash. Any exception while building the
			// parameters is printed, and the request is still sent with the parameters added so
			// far.
			GlobleApp gloableApp = ((GlobleApp) context.getApplicationContext());
			RequestParams params = new RequestParams();
			try {
				params.addBodyParameter("userid", gloableApp.getLoginInfo()
						.get_flduserid());
				params.addBodyParameter("pid", subOrder.getOrderDetails().get(0)
						.getPid());
				params.addBodyParameter("procount", subOrder.getOrderDetails()
						.get(0).getProcount());
				params.addBodyParameter("color", subOrder.getOrderDetails().get(0)
						.getColor());
				params.addBodyParameter("size", subOrder.getOrderDetails().get(0)
						.getSize());
				params.addBodyParameter("addressid", defDeliveryAddress.get_id());
				params.addBodyParameter("paypwd", MD5Util.MD5(paypwd));
				params.addBodyParameter("paymethod", order.getPaymethod());
				params.addBodyParameter("phonetype", "1");
				params.addBodyParameter("iscompany", subOrder.getIscompany());
				params.addBodyParameter("shopuserid", subOrder.getOrderInfo()
						.getShopid());
				params.addBodyParameter("remark", txt_orderremark_orderclearing_activity.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The path is relative; httpUtils prefixes service_url, and state 1 sends the reply to
			// the JSON handling in upDate.
			String url = "/ShopRecharge/SubAndPayOrder.ashx";
			int State = 1;
			httpUtils(params, url, State);
		}
		
		// 共享仓库购物车支付
		private void sharedWaredHouseCarPay(String paypwd) {
			// Shared-warehouse cart payment. It sends the cart ids as cids, the defDeliveryAddress
			// id and the hashed password, with the same error handling while building parameters
			// as payZhiGouOrder.
			GlobleApp gloableApp = ((GlobleApp) context.getApplicationContext());
			RequestParams params = new RequestParams();
			try {
				params.addBodyParameter("userid", gloableApp.getLoginInfo()
						.get_flduserid());
				params.addBodyParameter("cids", subOrder.getShopcartids());
				params.addBodyParameter("addressid", defDeliveryAddress.get_id());
				params.addBodyParameter("paypwd", MD5Util.MD5(paypwd));
				params.addBodyParameter("paymethod", order.getPaymethod());
				params.addBodyParameter("phonetype", "1");
				params.addBodyParameter("iscompany", subOrder.getIscompany());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String url = "/ShopRecharge/PayOrder.ashx";
			int State = 1;
			httpUtils(params, url, State);
		}
		
		/**
		 * POSTs to service_url plus the given path. A blank reply is ignored, and any network
		 * failure shows the same busy toast. The state value picks how upDate reads the reply.
		 */
		private void httpUtils(RequestParams params, final String url, final int State) {
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, context.getString(R.string.service_url)+url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (StringUtil.isNotBlank(responseInfo.result)) {
								upDate(responseInfo.result, State);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(context, "网络繁忙，请稍后再试...",
									Toast.LENGTH_LONG).show();
						}
					});
		}

		/**
		 * State 0 handles the switch reply for the rdo_xingtaizhifu button; state 1 handles a
		 * payment reply. Any other state is ignored.
		 */
		private void upDate(String result, int state) {
			switch (state) {
			case 0:
					if (StringUtil.isNotBlank(result)) {
						if ("1".equals(result)) {
							rdo_xingtaizhifu_orderclearing_activity.setVisibility(View.VISIBLE);
						} else if ("0".equals(result)) {
							rdo_xingtaizhifu_orderclearing_activity.setVisibility(View.GONE);
						}
					}
				break;
			case 1:
				try {
					// The payment reply is parsed as a ResultCode. If parsing fails, the error is
					// only printed and the user sees nothing.
					ResultCode resultCode = new Gson().fromJson(result,ResultCode.class);
					if (resultCode != null) {
						// Status "200" means success and closes the screen. Any other status shows
						// the server's msg text.
						if ("200".equals(resultCode.getStatus())) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(context, resultCode.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Password dialog for the isZhiGou path, with the given title. Cancel finishes the
		 * activity, and confirm chooses the payment endpoint from jumpType.
		 */
		private void setText(String title) {
			final EditText inputText = new EditText(context);
			inputText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			inputText.setKeyListener(DialerKeyListener.getInstance());
			inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			inputText.setHint("请输入支付密码");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(false);
			builder.setTitle(title)
					.setIcon(android.R.drawable.ic_dialog_info).setView(inputText)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (StringUtils.isEmpty(inputText.getText().toString()
							.trim())) {// 点击“确认”后的操作
						Toast.makeText(context, "支付密码不能为空",
								Toast.LENGTH_SHORT).show();
						// With a blank password, the private mShowing field of the dialog's
						// superclass is set to false through reflection; any failure there is
						// printed and ignored.
						try {
			                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );                
			                field.setAccessible(true);         
			                // 将mShowing变量设为false，表示对话框已关闭  
			                field.set(dialog , false);   
			            } catch (Exception e) {  
			                e.printStackTrace(); 
			            } 
					} else {
						// "joincar" pays the shared-warehouse cart; every other jumpType pays the
						// direct-buy order.
						if (subOrder.getJumpType().equals("joincar")) {
							sharedWaredHouseCarPay(inputText.getText().toString().trim());
						} else {
							payZhiGouOrder(inputText.getText().toString()
									.trim());
						}
					}
				}
			});
			builder.show();
		}
}
