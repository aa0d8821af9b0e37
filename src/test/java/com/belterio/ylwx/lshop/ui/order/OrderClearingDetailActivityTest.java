/*
 * Exercises the order detail screen against ShopServer. orderOf signs the buyer in, submits one
 * order over HTTP the way checkout does, keeps the server's order row in the order field and opens
 * the detail screen for it. Tests then cancel or pay through the screen, answer dialogs with
 * confirm and read prostate through state(), so checks see the server's current value. Payment
 * runs through PayingActivity, whose result is handed back to the detail screen.
 * OrderPaths.billingPays decides when billing reports the order paid.
 */
package com.belterio.ylwx.lshop.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.ui.pay.PayingActivity;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import stub.server.OrderPaths;
import stub.server.ShopServer;

/** Order detail: cancel, the stock check and paying through PayingActivity and the billing stand-in. */
public class OrderClearingDetailActivityTest extends ShopTest {
	/**
	 * The server's row for the order under test, set by orderOf and read live by state() and
	 * detail().
	 */
	private JsonObject order;

	/** A normal order of the product awaiting payment, submitted as checkout submits it, opened as checkout opens its detail. */
	private OrderClearingDetailActivity orderOf(String proid, String count) throws Exception {
		JsonObject user = OrderClearingActivityTest.buyer(server, signIn("buyer", "123456"));
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", user.get("_flduserid").getAsString());
		params.addBodyParameter("addressid", "901");
		params.addBodyParameter("deliverymethod", "送货上门");
		params.addBodyParameter("paymethod", "微信支付");
		params.addBodyParameter("proid", proid);
		// The shop id is the product's own _flduserdetailid from the products table, so any seeded
		// product can be ordered.
		params.addBodyParameter("shopid", server.find("products", "_fldautoid", proid).get("_flduserdetailid").getAsString());
		params.addBodyParameter("procount", count);
		// The reply body is the new order number, which is used to find the order row.
		String number = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, ShopServer.BASE + "/Orders/SubOrderNew.ashx", params).readString();
		order = server.find("orders", "orderid", number);
		return detail();
	}

	/**
	 * Opens the detail screen by order number and waits until that number is shown, the sign that
	 * its load has finished. It can be called again to reopen the same order.
	 */
	private OrderClearingDetailActivity detail() {
		OrderClearingDetailActivity detail = open(OrderClearingDetailActivity.class,
				new Intent().putExtra("ordernum", order.get("orderid").getAsString()));
		waitFor(() -> text(detail, R.id.txt_orderid_orderclearingdetail_activity).equals(order.get("orderid").getAsString()));
		return detail;
	}

	/**
	 * Presses the positive button of the newest dialog without idling the looper, so each caller
	 * waits on the outcome with waitFor.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Reads prostate from the live server row, so the value follows the server's handling of
	 * cancel and payment.
	 */
	private String state() {
		return order.get("prostate").getAsString();
	}

	@Test
	public void cancellingChangesTheStateOnce() throws Exception {
		OrderClearingDetailActivity detail = orderOf("102", "2");
		// Two of product 102 total 25.00 on the detail screen.
		assertEquals("25.00", text(detail, R.id.txt_summoney_orderclearingdetail_activity));
		detail.findViewById(R.id.txt_deldingdan_orderclearingdetail_activity).performClick();
		confirm();
		waitFor(() -> detail.isFinishing());
		assertEquals("取消订单成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("订单已取消", state());

		// Reopened, a cancelled order shows neither a cancel nor a pay control, so it can be
		// cancelled only once.
		OrderClearingDetailActivity again = detail();
		assertEquals(View.GONE, again.findViewById(R.id.txt_deldingdan_orderclearingdetail_activity).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn_fukuan_orderclearingdetail_activity).getVisibility());
	}

	@Test
	public void payingIsUnpaidUntilBillingSaysPaidThenTheOrderWaitsForDelivery() throws Exception {
		OrderClearingDetailActivity detail = orderOf("101", "2");
		// Stock is read before paying so that a drop of exactly the ordered 2 can be checked.
		int stock = server.find("products", "_fldautoid", "101").get("_fldnumlists").getAsInt();
		detail.findViewById(R.id.btn_fukuan_orderclearingdetail_activity).performClick();
		confirm();
		// The pay confirm starts PayingActivity asynchronously. peek leaves the intent in place,
		// and it is kept so the result can later be returned against it.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent request = shadowOf(detail).peekNextStartedActivity();
		PayingActivity paying = next(detail, PayingActivity.class);
		// Two of product 101 cost 98.00, 49.00 each, which matches the one-unit smart order below.
		assertEquals("98.00", text(paying, R.id.txt_summoney_paying_activity));

		paying.findViewById(R.id.btn_pay_paying_activity).performClick();
		// Before billingPays, the pay button only toasts that payment is not complete; the order
		// stays awaiting payment and the paying screen stays open.
		waitFor(() -> "支付未完成!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("待付款", state());
		assertTrue(!paying.isFinishing());

		OrderPaths.billingPays(order.get("orderid").getAsString());
		paying.findViewById(R.id.btn_pay_paying_activity).performClick();
		waitFor(() -> paying.isFinishing());
		// Once billing reports the order paid, the screen finishes with RESULT_PAYOK, the order
		// moves to awaiting delivery and stock drops by 2.
		assertEquals(Constants.RESULT_PAYOK, shadowOf(paying).getResultCode());
		assertEquals("待发货", state());
		assertEquals(stock - 2, server.find("products", "_fldautoid", "101").get("_fldnumlists").getAsInt());
		// Handing that result to the detail screen makes it finish.
		shadowOf(detail).receiveResult(request, shadowOf(paying).getResultCode(), null);
		assertTrue(detail.isFinishing());

		OrderClearingDetailActivity again = detail();
		assertEquals(View.GONE, again.findViewById(R.id.btn_fukuan_orderclearingdetail_activity).getVisibility());
		// A second PayingActivity opened with the same intent must not pay twice: it toasts the
		// incomplete message and stock stays at stock - 2.
		PayingActivity twice = open(PayingActivity.class, paying.getIntent());
		twice.findViewById(R.id.btn_pay_paying_activity).performClick();
		waitFor(() -> "支付未完成!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(stock - 2, server.find("products", "_fldautoid", "101").get("_fldnumlists").getAsInt());
	}

	@Test
	public void aSmartOrderIsCheckedForStockAndOpensThePayingScreen() throws Exception {
		orderOf("101", "1");
		// The kind is switched on the server row, and the screen is opened with the row's id
		// rather than its orderid, plus the zhineng flag.
		order.addProperty("kind", "zhineng");
		OrderClearingDetailActivity detail = open(OrderClearingDetailActivity.class,
				new Intent().putExtra("ordernum", order.get("id").getAsString()).putExtra("zhineng", "true"));
		waitFor(() -> text(detail, R.id.txt_orderid_orderclearingdetail_activity).equals(order.get("orderid").getAsString()));
		detail.findViewById(R.id.btn_fukuan_orderclearingdetail_activity).performClick();
		confirm();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// One unit of 101 gives 49.00, half the 98.00 charged for two.
		assertEquals("49.00", text(next(detail, PayingActivity.class), R.id.txt_summoney_paying_activity));
	}

	@Test
	public void payingIsRefusedWhenStockFellShort() throws Exception {
		OrderClearingDetailActivity detail = orderOf("102", "3");
		// Stock is lowered to 2, below the ordered 3, after the order exists, so only the check
		// made at pay time can catch it.
		server.find("products", "_fldautoid", "102").addProperty("_fldnumlists", 2);
		detail.findViewById(R.id.btn_fukuan_orderclearingdetail_activity).performClick();
		confirm();
		// Short stock closes the detail screen with a toast naming the product, starts no paying
		// screen and leaves the order unpaid.
		waitFor(() -> detail.isFinishing());
		assertEquals("纯棉毛巾库存不足!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("待付款", state());
	}

	@Test
	public void anUnknownSundayOrderSaysSo() {
		signIn("buyer", "123456");
		// An order number the server does not know, with the week flag set and the month flag
		// unset. The screen must toast that the order does not exist and leave the order id blank.
		OrderClearingDetailActivity detail = open(OrderClearingDetailActivity.class,
				new Intent().putExtra("weekAndMonthOrderNum", "20990101999").putExtra("week", "true").putExtra("month", "false"));
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(detail, R.id.txt_orderid_orderclearingdetail_activity));
	}
}
