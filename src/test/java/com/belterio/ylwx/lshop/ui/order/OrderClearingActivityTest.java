/*
 * Walks checkout end to end against the stub shop server. A buyer is seeded with a default
 * address, a pay password and a balance. Checkout is then reached either from the Cart tab or
 * through a SubOrder built as the product screen's buy button builds it. The tests pick delivery
 * and pay radios, submit through the confirm dialog, and read the stored order row back from the
 * server; the next screen is followed with next() to check what it shows. The helpers share the
 * userid and user fields, so givenBuyer, or a direct signIn, has to run first in each test.
 */
package com.belterio.ylwx.lshop.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.entity.OrderInfo;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.entity.order.OrderDetail;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.ShopCarFragmentTest;
import com.belterio.ylwx.lshop.ui.address.AddressManageActivity;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import stub.server.ShopServer;

/** Checkout: address, items, delivery and pay methods, coupons, agreement, and the order kinds it submits. */
public class OrderClearingActivityTest extends ShopTest {
	/**
	 * Filled by givenBuyer, or directly in the no-address test. The cart, order and coupon lookups
	 * filter on it.
	 */
	private String userid;
	/**
	 * The signed-in user's row as signIn returns it. Tests add flags such as isphone to it and
	 * read its balance after paying.
	 */
	private JsonObject user;

	/** Gives a signed-in user a default address (id 901), a pay password "654321" and some balance. */
	public static JsonObject buyer(ShopServer server, JsonObject user) {
		JsonObject a = new JsonObject();
		a.addProperty("_id", "901");
		a.addProperty("userid", user.get("_flduserid").getAsString());
		a.addProperty("_username", "李四");
		a.addProperty("_phone", "13900000009");
		a.addProperty("_province", "河北省");
		a.addProperty("_city", "石家庄市");
		a.addProperty("_country", "长安区");
		a.addProperty("_address", "裕华路9号");
		a.addProperty("_isdefault", "1");
		server.table("addresses").add(a);
		user.addProperty("paypwd", ShopServer.md5("654321"));
		user.addProperty("balance", "500.00");
		return user;
	}

	private void givenBuyer() {
		user = buyer(server, signIn("buyer", "123456"));
		userid = user.get("_flduserid").getAsString();
	}

	/** Checkout opened from the Cart tab with every row checked, as a user reaches it. */
	private OrderClearingActivity checkoutFromCart(String... idAndCount) {
		for (int i = 0; i < idAndCount.length; i += 2) {
			ShopCarFragmentTest.addToCart(userid, idAndCount[i], idAndCount[i + 1]);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		// The cart list loads asynchronously, so the test waits for one row per pair before
		// tapping select-all. That way select-all checks every row that is meant to go to
		// checkout.
		waitFor(() -> main.findViewById(R.id.shopCarList) != null
				&& ((ListView) main.findViewById(R.id.shopCarList)).getAdapter().getCount() == idAndCount.length / 2);
		main.findViewById(R.id.shopCartChkAll).performClick();
		main.findViewById(R.id.btnPay).performClick();
		OrderClearingActivity checkout = next(main, OrderClearingActivity.class);
		// Returns only once the default address's receiver name is on screen, so callers can
		// assert the address fields without waiting again.
		waitForAddress(checkout);
		return checkout;
	}

	/** Checkout opened as the product screen's 立即购买 opens it. */
	private OrderClearingActivity buyNow(String proid, String price, String count, SubOrder subOrder) {
		JsonObject p = server.find("products", "_fldautoid", proid);
		OrderInfo info = new OrderInfo();
		info.setUserid(userid);
		info.setProid(proid);
		// The shop id comes from the product row's _flduserdetailid field.
		info.setShopid(p.get("_flduserdetailid").getAsString());
		info.setCount(count);
		subOrder.setOrderInfo(info);
		subOrder.setJumpType("buynow");
		List<OrderDetail> details = new ArrayList<OrderDetail>();
		details.add(new OrderDetail(null, price, count, p.get("_fldname").getAsString(), null, null));
		subOrder.setOrderDetails(details);
		subOrder.setSummoney(new java.math.BigDecimal(price).multiply(new java.math.BigDecimal(count)).toString());
		return open(OrderClearingActivity.class, new Intent().putExtra("subOrder", subOrder));
	}

	private void waitForAddress(OrderClearingActivity checkout) {
		waitFor(() -> text(checkout, R.id.txt_receiver_orderclearing_activity).equals("李四"));
	}

	/** Taps 提交订单 and confirms it. */
	private void submit(OrderClearingActivity checkout) {
		checkout.findViewById(R.id.btn_tijiaodingdan_orderclearing_activity).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the confirm click posted to the main looper before the test carries on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the pay password into the dialog that asks for it and confirms. */
	private void payPassword(String pwd) {
		// Relies on the password prompt being the latest alert dialog. editIn searches that
		// dialog's decor view for the field, so the test needs no id for it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		editIn(dialog.getWindow().getDecorView()).setText(pwd);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The text field inside a dialog's view, such as the pay password field. */
	public static EditText editIn(View view) {
		// Depth-first search in child order that returns the first EditText it meets, or null when
		// the tree has none. A leaf view that is not an EditText gives null at once.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		// The instanceof test in the loop condition ends the loop before any cast when the view is
		// not a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private JsonObject onlyOrder() {
		List<JsonObject> orders = server.where("orders", "userid", userid);
		// Fails unless exactly one order exists for the user, which also proves that a refused or
		// repeated submit stored nothing extra.
		assertEquals(1, orders.size());
		return orders.get(0);
	}

	@Test
	public void cartCheckoutSubmitsTheOrderAndItsDetailShowsIt() {
		givenBuyer();
		// The 110.50 below is two of product 101 plus one of product 102. With 102 at 12.50, as
		// buyNow prices it elsewhere, the two of 101 make up 98.00.
		OrderClearingActivity checkout = checkoutFromCart("101", "2", "102", "1");
		assertEquals("13900000009", text(checkout, R.id.txt_linkphone_orderclearing_activity));
		assertEquals("河北省石家庄市长安区裕华路9号", text(checkout, R.id.txt_useraddress_orderclearing_activity));
		assertEquals(2, ((ListView) checkout.findViewById(R.id.list_orders_orderclearing_activity)).getAdapter().getCount());
		assertEquals("110.50", text(checkout, R.id.txt_summoneydown_orderclearing_activity));
		checkout.findViewById(R.id.rdo_songhuoshangmen_orderclearing_activity).performClick();
		// After the balance radio is clicked, the order is expected to be stored with paymethod
		// "股本支付".
		checkout.findViewById(R.id.rdo_yuezhifu_orderclearing_activity).performClick();
		((TextView) checkout.findViewById(R.id.txt_orderremark_orderclearing_activity)).setText("工作日送货");
		submit(checkout);
		waitFor(() -> checkout.isFinishing());

		JsonObject order = onlyOrder();
		assertEquals("110.50", order.get("summoney").getAsString());
		assertEquals("待付款", order.get("prostate").getAsString());
		assertEquals("股本支付", order.get("paymethod").getAsString());
		// Submitting from the cart is expected to remove the user's cart rows.
		assertTrue(server.where("carts", "userid", userid).isEmpty());

		OrderClearingDetailActivity detail = next(checkout, OrderClearingDetailActivity.class);
		waitFor(() -> text(detail, R.id.txt_orderid_orderclearingdetail_activity).equals(order.get("orderid").getAsString()));
		assertEquals("110.50", text(detail, R.id.txt_summoney_orderclearingdetail_activity));
		assertEquals("送货上门", text(detail, R.id.txt_deliverymethod_orderclearingdetail_activity));
		assertEquals("工作日送货", text(detail, R.id.txt_orderremark_orderclearingdetail_activity));
		assertEquals("李四", text(detail, R.id.txt_receiver_orderclearingdetail_activity));
		assertEquals(2, ((ListView) detail.findViewById(R.id.list_orders_orderclearingdetail_activity)).getAdapter().getCount());
		// The detail of an order still in state "待付款" is expected to offer the pay button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_fukuan_orderclearingdetail_activity).getVisibility());
	}

	@Test
	public void aCouponLowersTheTotalAndTheOrderAndUncheckingRestoresIt() throws Exception {
		givenBuyer();
		// Takes coupon 401 for the user straight through the stub server's HTTP endpoint; a body
		// of "1" is the success the test requires.
		RequestParams take = new RequestParams();
		take.addQueryStringParameter("userid", userid);
		take.addQueryStringParameter("couponid", "401"); // shop 11: 10 off from 100
		assertEquals("1", new HttpUtils().sendSync(HttpRequest.HttpMethod.GET, ShopServer.BASE + "/Coupons/TakeCoupon.ashx", take).readString());
		OrderClearingActivity checkout = checkoutFromCart("101", "2", "102", "1");
		ListView coupons = (ListView) checkout.findViewById(R.id.list_OrderCoupons_orderclearing_activity);
		waitFor(() -> coupons.getAdapter().getCount() == 1);
		// The coupon radio toggles. The first tap applies the coupon: 110.50 − 10 = 100.50, shown
		// as -10. The second tap removes it, back to 110.50. The third tap applies it again, so
		// the submitted order carries the discount.
		ShopCarFragmentTest.row(coupons, 0).findViewById(R.id.rdo_coupons_orderclearing_activity_coupons_item).performClick();
		assertEquals("100.50", text(checkout, R.id.txt_summoneydown_orderclearing_activity));
		assertEquals("-10", text(checkout, R.id.txt_couponus_orderclearing_activity));
		ShopCarFragmentTest.row(coupons, 0).findViewById(R.id.rdo_coupons_orderclearing_activity_coupons_item).performClick();
		assertEquals("110.50", text(checkout, R.id.txt_summoneydown_orderclearing_activity));
		ShopCarFragmentTest.row(coupons, 0).findViewById(R.id.rdo_coupons_orderclearing_activity_coupons_item).performClick();

		checkout.findViewById(R.id.rdo_shangmenziti_orderclearing_activity).performClick();
		checkout.findViewById(R.id.rdo_weixinzhifu_orderclearing_activity).performClick();
		submit(checkout);
		waitFor(() -> checkout.isFinishing());
		JsonObject order = onlyOrder();
		// The stored order keeps the discounted total and records the 10 taken off in plusprice;
		// the user's coupon row is then marked used.
		assertEquals("100.50", order.get("summoney").getAsString());
		assertEquals("10", order.get("plusprice").getAsString());
		assertEquals("1", server.where("usercoupons", "userid", userid).get(0).get("isuse").getAsString());
	}

	@Test
	public void payMethodsFollowTheServersSwitchesAndTheTextsLoad() {
		givenBuyer();
		// These two user flags are expected to reveal the two matching rebate pay radios, while
		// the other rebate radios stay gone.
		user.addProperty("isphone", "1");
		user.addProperty("ispv", "1");
		OrderClearingActivity checkout = checkoutFromCart("102", "1");
		waitFor(() -> checkout.findViewById(R.id.rdo_shoujifankuanzhifu_orderclearing_activity).getVisibility() == View.VISIBLE
				&& checkout.findViewById(R.id.rdo_guangfufankuanzhifu_orderclearing_activity).getVisibility() == View.VISIBLE
				&& checkout.findViewById(R.id.rdo_xianxiazhifu_orderclearing_activity).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, checkout.findViewById(R.id.rdo_kuaizhanfankuanzhifu_orderclearing_activity).getVisibility());
		assertEquals(View.GONE, checkout.findViewById(R.id.rdo_jingshuizhanfankuanzhifu_orderclearing_activity).getVisibility());
		assertEquals(View.GONE, checkout.findViewById(R.id.rdo_xingtaizhifu_orderclearing_activity).getVisibility());
		WebView prompt = (WebView) checkout.findViewById(R.id.webview_prompt_orderclearing_activity);
		// The prompt is loaded with loadData and the agreement with loadDataWithBaseURL, so each
		// is read from the matching shadow record.
		waitFor(() -> shadowOf(prompt).getLastLoadData() != null);
		assertTrue(shadowOf(prompt).getLastLoadData().data.contains("24小时内完成付款"));

		checkout.findViewById(R.id.img_wenhao_xieyi).performClick();
		WebView agreement = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_webview_xieyi_gouwu);
		waitFor(() -> shadowOf(agreement).getLastLoadDataWithBaseURL() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The agreement body must be the text of the server's saystype "6" row, passed through
		// unchanged.
		assertEquals(server.where("says", "saystype", "6").get(0).get("FldContent").getAsString(),
				shadowOf(agreement).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void theChosenAddressReplacesTheDefault() {
		givenBuyer();
		OrderClearingActivity checkout = checkoutFromCart("102", "1");
		checkout.findViewById(R.id.layout_orderclearing_address).performClick();
		Intent request = shadowOf(checkout).getNextStartedActivity();
		assertEquals(AddressManageActivity.class.getName(), request.getComponent().getClassName());
		DeliveryAddress chosen = new DeliveryAddress();
		chosen.set_id("902");
		chosen.set_username("王五");
		chosen.set_phone("13700000007");
		chosen.set_city("邢台市");
		chosen.set_address("新华路8号");
		// Hands the chosen address back as the result of the address screen request, with result
		// code 103 and the address in the "deliveryAddress" extra.
		shadowOf(checkout).receiveResult(request, 103, new Intent().putExtra("deliveryAddress", chosen));
		assertEquals("王五", text(checkout, R.id.txt_receiver_orderclearing_activity));
		// Province and country are unset on the chosen address and do not show. The line is the
		// set parts run together, in the same province, city, country, address order as the
		// default's line.
		assertEquals("邢台市新华路8号", text(checkout, R.id.txt_useraddress_orderclearing_activity));

	}

	@Test
	public void anOrderWithoutAddressIsRefused() {
		// Signs in without buyer(), so the user has no address row.
		userid = signIn("buyer", "123456").get("_flduserid").getAsString();
		OrderClearingActivity checkout = buyNow("102", "12.50", "1", new SubOrder());
		// Waits a fixed time instead of calling waitForAddress, because no receiver name will ever
		// load.
		settle(300);
		checkout.findViewById(R.id.rdo_shangmenziti_orderclearing_activity).performClick();
		checkout.findViewById(R.id.rdo_weixinzhifu_orderclearing_activity).performClick();
		checkout.findViewById(R.id.btn_tijiaodingdan_orderclearing_activity).performClick();
		// The submit is refused with this toast before any confirm dialog appears.
		assertEquals("收货地址不能为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSundayOrderIsSubmittedAndItsDetailReadsTheReceiverLine() {
		givenBuyer();
		SubOrder subOrder = new SubOrder();
		// The week-discount flag is expected to hide WeChat pay and to make the server store kind
		// "week". The total is 25.00 × 2 = 50.00.
		subOrder.setIsWeekDiscount(true);
		subOrder.setBtnType("优惠星期天");
		OrderClearingActivity checkout = buyNow("107", "25.00", "2", subOrder);
		waitForAddress(checkout);
		assertEquals(View.GONE, checkout.findViewById(R.id.rdo_weixinzhifu_orderclearing_activity).getVisibility());
		checkout.findViewById(R.id.rdo_songhuoshangmen_orderclearing_activity).performClick();
		checkout.findViewById(R.id.rdo_qiandaoyuezhifu_orderclearing_activity).performClick();
		submit(checkout);
		waitFor(() -> checkout.isFinishing());
		JsonObject order = onlyOrder();
		assertEquals("week", order.get("kind").getAsString());
		assertEquals("50.00", order.get("summoney").getAsString());

		OrderClearingDetailActivity detail = next(checkout, OrderClearingDetailActivity.class);
		waitFor(() -> text(detail, R.id.txt_summoney_orderclearingdetail_activity).equals("50.00"));
		assertEquals("李四", text(detail, R.id.txt_receiver_orderclearingdetail_activity));
		assertEquals("13900000009", text(detail, R.id.txt_linkphone_orderclearingdetail_activity));
		assertEquals("河北省石家庄市长安区裕华路9号", text(detail, R.id.txt_useraddress_orderclearingdetail_activity));
		assertEquals(1, ((ListView) detail.findViewById(R.id.list_orders_orderclearingdetail_activity)).getAdapter().getCount());
	}

	@Test
	public void aMonthOrderIsSubmittedAndItsDetailLoadsAndCancels() {
		givenBuyer();
		SubOrder subOrder = new SubOrder();
		// The month-discount flag hides home delivery, so pickup is chosen, and the detail must
		// show that method.
		subOrder.setIsMonthDiscount(true);
		subOrder.setBtnType("月月特价");
		OrderClearingActivity checkout = buyNow("108", "59.00", "1", subOrder);
		waitForAddress(checkout);
		assertEquals(View.GONE, checkout.findViewById(R.id.rdo_songhuoshangmen_orderclearing_activity).getVisibility());
		checkout.findViewById(R.id.rdo_shangmenziti_orderclearing_activity).performClick();
		checkout.findViewById(R.id.rdo_yuezhifu_orderclearing_activity).performClick();
		submit(checkout);
		waitFor(() -> checkout.isFinishing());

		OrderClearingDetailActivity detail = next(checkout, OrderClearingDetailActivity.class);
		waitFor(() -> text(detail, R.id.txt_summoney_orderclearingdetail_activity).equals("59.00"));
		assertEquals("上门自提", text(detail, R.id.txt_deliverymethod_orderclearingdetail_activity));
		assertEquals("李四", text(detail, R.id.txt_receiver_orderclearingdetail_activity));
		// Confirming the cancel from the detail screen finishes that screen and sets the order's
		// state to "订单已取消".
		detail.findViewById(R.id.txt_deldingdan_orderclearingdetail_activity).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("订单已取消", onlyOrder().get("prostate").getAsString());
	}

	@Test
	public void aSmartRankingPurchaseAsksThePayPasswordAndPaysAtOnce() {
		givenBuyer();
		SubOrder subOrder = new SubOrder();
		// A smart-ranking purchase asks for the pay password after the confirm and pays at once,
		// instead of leaving the order unpaid.
		subOrder.setIszhinengdabipin(true);
		OrderClearingActivity checkout = buyNow("106", "199.00", "1", subOrder);
		waitForAddress(checkout);
		checkout.findViewById(R.id.rdo_songhuoshangmen_orderclearing_activity).performClick();
		checkout.findViewById(R.id.rdo_yuezhifu_orderclearing_activity).performClick();
		submit(checkout);
		// A wrong password shows an error toast and stores no order, so the same checkout can be
		// submitted again.
		payPassword("111111");
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.where("orders", "userid", userid).isEmpty());

		submit(checkout);
		payPassword("654321");
		waitFor(() -> checkout.isFinishing());
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals("待发货", onlyOrder().get("prostate").getAsString());
		// The balance drops from 500.00 by the 199.00 price to 301.00.
		assertEquals("301.00", user.get("balance").getAsString());
	}
}
