/*
 * Drives the order lists reached from the Me tab (all, smart-device, discount, Sunday and recharge
 * orders) through switching tabs, paging, paying, confirming receipt, cancelling and opening the
 * detail screen. Each test seeds orders with order() and then waits on the visible list. The local
 * helpers work together: list() fetches a list view, shows() waits until it holds exactly the
 * expected order numbers, and row() finds one order's row so its buttons can be clicked. After a
 * confirmation, tests check both the row's status text and the order object's "prostate" field,
 * which the server side updates.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.MeTabTest;
import com.belterio.ylwx.lshop.ui.order.OrderClearingDetailActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.ShopServer;

/** My orders, smart-device, discount, Sunday and recharge orders from the Me tab: tabs, paging, pay, receipt, cancel, detail. */
public class MyOrdersTest extends MeTabTest {

	/**
	 * The caller picks the id because each screen has its own list view id (lv_myorder_orderlist,
	 * lv_zhineng_orderlist, lv_discountorder and so on).
	 */
	private static PullToRefreshListView list(Activity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** The row that shows the order number. */
	private static View row(PullToRefreshListView lv, int idOfNumber, JsonObject order) {
		// Matches on the order's "orderid" field and returns the first row that matches. When no
		// row shows that number it throws AssertionError rather than returning null, so a missing
		// order fails the test at once.
		for (View row : rows(lv)) {
			if (text(row, idOfNumber).equals(ShopServer.str(order, "orderid"))) {
				return row;
			}
		}
		throw new AssertionError("no row for " + order);
	}

	/**
	 * Reads the order object again on every call, so a wait such as waitFor(() ->
	 * "交易完成".equals(state(x))) picks up a change made after the click.
	 */
	private static String state(JsonObject order) {
		return ShopServer.str(order, "prostate");
	}

	/** Waits until the list shows exactly these orders, newest first. */
	private void shows(PullToRefreshListView lv, JsonObject... orders) {
		// Orders are passed in creation order and the list shows newest first, so the array is
		// filled from the end. For orders (a, b, c), i=0 writes a to index 2 and i=2 writes c to
		// index 0, giving [c, b, a]. The comparison is exact, so an extra or missing row keeps the
		// wait going until it fails.
		String[] numbers = new String[orders.length];
		for (int i = 0; i < orders.length; i++) {
			numbers[orders.length - 1 - i] = ShopServer.str(orders[i], "orderid");
		}
		waitFor(() -> column(lv, R.id.txt_myorder_orderid).equals(Arrays.asList(numbers)));
	}

	@Test
	public void myOrdersTabsShowTheOrdersInTheirState() {
		member();
		JsonObject pay1 = order("normal", "待付款", "有机大米"), pay2 = order("normal", "待付款", "纯棉毛巾");
		JsonObject receive = order("normal", "待收货", "电热水壶"), done = order("normal", "交易完成", "北京烤鸭");
		JsonObject cancelled = order("normal", "订单已取消", "食用油5L");
		// This week order must not show up in the all-orders list, because shows() below names
		// only the five normal orders.
		order("week", "待付款", "土鸡蛋30枚");
		meTab();
		MyOrderActivity a = entry(R.id.layout_person_order, MyOrderActivity.class);
		PullToRefreshListView lv = list(a, R.id.lv_myorder_orderlist);
		shows(lv, pay1, pay2, receive, done, cancelled);
		View r = row(lv, R.id.txt_myorder_orderid, pay1);
		assertEquals("有机大米", text(r, R.id.txt_myorder_orderitemname));
		// A to-pay order offers "付款" on the status button and also shows a cancel button. A
		// to-receive order offers "收货" on the same button, and a finished order hides it.
		assertEquals("付款", text(r, R.id.btn_myorder_status));
		assertEquals(View.VISIBLE, r.findViewById(R.id.btn_myorder_cancel).getVisibility());
		assertEquals("收货", text(row(lv, R.id.txt_myorder_orderid, receive), R.id.btn_myorder_status));
		assertEquals(View.GONE, row(lv, R.id.txt_myorder_orderid, done).findViewById(R.id.btn_myorder_status).getVisibility());

		// Each tab button filters the same list view: pay shows both to-pay orders, collect shows
		// the to-receive one, and finished shows the completed one. The all tab brings back every
		// normal order, including the cancelled one.
		a.findViewById(R.id.btn_myorder_orderpay).performClick();
		shows(lv, pay1, pay2);
		a.findViewById(R.id.btn_myorder_ordercollect).performClick();
		shows(lv, receive);
		a.findViewById(R.id.btn_myorder_finished).performClick();
		shows(lv, done);
		a.findViewById(R.id.btn_myorder_orderall).performClick();
		shows(lv, pay1, pay2, receive, done, cancelled);

		// Entering from layout_person_collect opens the same activity already filtered to the
		// to-receive tab.
		a.finish();
		shows(list(entry(R.id.layout_person_collect, MyOrderActivity.class), R.id.lv_myorder_orderlist), receive);
	}

	@Test
	public void confirmingReceiptFinishesTheOrderAndCancellingCancelsIt() {
		member();
		JsonObject pay = order("normal", "待付款", "有机大米"), receive = order("normal", "待收货", "电热水壶");
		meTab();
		MyOrderActivity a = entry(R.id.layout_person_order, MyOrderActivity.class);
		PullToRefreshListView lv = list(a, R.id.lv_myorder_orderlist);
		shows(lv, pay, receive);

		// The status button asks for confirmation first, and yes() accepts it. The test waits for
		// the row text to change before checking the order's state, because the row updates only
		// after the server answers.
		row(lv, R.id.txt_myorder_orderid, receive).findViewById(R.id.btn_myorder_status).performClick();
		yes();
		waitFor(() -> text(row(lv, R.id.txt_myorder_orderid, receive), R.id.txt_myorder_orderstatus).equals("交易完成"));
		assertEquals("交易完成", state(receive));

		row(lv, R.id.txt_myorder_orderid, pay).findViewById(R.id.btn_myorder_cancel).performClick();
		yes();
		waitFor(() -> text(row(lv, R.id.txt_myorder_orderid, pay), R.id.txt_myorder_orderstatus).equals("订单已取消"));
		assertEquals("订单已取消", state(pay));
		// Once an order is cancelled, its row hides the cancel button.
		assertEquals(View.GONE, row(lv, R.id.txt_myorder_orderid, pay).findViewById(R.id.btn_myorder_cancel).getVisibility());
	}

	@Test
	public void payOpensTheOrderDetailAndTheListReloadsOnReturn() {
		member();
		JsonObject pay = order("normal", "待付款", "有机大米"), done = order("normal", "交易完成", "北京烤鸭");
		meTab();
		MyOrderActivity a = entry(R.id.layout_person_order, MyOrderActivity.class);
		PullToRefreshListView lv = list(a, R.id.lv_myorder_orderlist);
		shows(lv, pay, done);

		// On a to-pay order, the status button starts the detail screen for a result. It passes
		// the order number as "ordernum" together with "bool" = "true".
		row(lv, R.id.txt_myorder_orderid, pay).findViewById(R.id.btn_myorder_status).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OrderClearingDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(ShopServer.str(pay, "orderid"), detail.intent.getStringExtra("ordernum"));
		assertEquals("true", detail.intent.getStringExtra("bool"));
		// Changing the state here plays the part of the detail screen, so the reloaded list has a
		// new value to show.
		pay.addProperty("prostate", "待发货"); // paid on the detail screen
		// Delivering this result makes the list reload, which the wait on "待发货" below proves.
		shadowOf(a).receiveResult(detail.intent, 104, null);
		waitFor(() -> text(row(lv, R.id.txt_myorder_orderid, pay), R.id.txt_myorder_orderstatus).equals("待发货"));

		// The detail link on a finished order starts the detail screen without expecting a result,
		// and it sends no "zhineng" extra.
		row(lv, R.id.txt_myorder_orderid, done).findViewById(R.id.txt_myorder_orderdetail).performClick();
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderClearingDetailActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(ShopServer.str(done, "orderid"), shown.getStringExtra("ordernum"));
		assertNull(shown.getStringExtra("zhineng"));
	}

	@Test
	public void pullingUpPagesToTheEndAndAReloadOrPullingDownStartsAgain() {
		member();
		// With 23 orders and pages of 10, the list grows 10 → 20 → 23 as it is pulled up.
		for (int i = 0; i < 23; i++) {
			order("normal", "待付款", "商品" + i);
		}
		meTab();
		MyOrderActivity a = entry(R.id.layout_person_order, MyOrderActivity.class);
		PullToRefreshListView lv = list(a, R.id.lv_myorder_orderlist);
		waitFor(() -> count(lv) == 10);
		pull(lv, true);
		waitFor(() -> count(lv) == 20);
		// Row 0 is the newest order. Cancelling it reloads from the first page, so the count drops
		// back to 10, and that row now reads "订单已取消".
		rows(lv).get(0).findViewById(R.id.btn_myorder_cancel).performClick();
		yes();
		waitFor(() -> count(lv) == 10 && text(rows(lv).get(0), R.id.txt_myorder_orderstatus).equals("订单已取消"));
		pull(lv, true);
		waitFor(() -> count(lv) == 20);
		pull(lv, true);
		waitFor(() -> count(lv) == 23);
		// A pull past the last page adds nothing. settle() gives any load time to arrive before
		// the count is checked again.
		pull(lv, true);
		settle(500);
		assertEquals(23, count(lv));
		assertEquals("商品22", text(rows(lv).get(0), R.id.txt_myorder_orderitemname));
		// Pulling down starts again from the first page.
		pull(lv, false);
		waitFor(() -> count(lv) == 10);
	}

	@Test
	public void smartDeviceOrdersCancelAndConfirmReceiptApart() {
		member();
		JsonObject pay = order("zhineng", "待付款", "智能电饭煲"), receive = order("zhineng", "待收货", "智能电饭煲");
		JsonObject other = order("zhineng", "待付款", "智能电饭煲");
		// The normal order stays out of the smart-device list, which shows only the three zhineng
		// orders.
		order("normal", "待付款", "有机大米");
		meTab();
		ZhiNengActivity a = entry(R.id.layout_activity_zhineng, ZhiNengActivity.class);
		PullToRefreshListView lv = list(a, R.id.lv_zhineng_orderlist);
		shows(lv, pay, receive, other);

		row(lv, R.id.txt_myorder_orderid, pay).findViewById(R.id.btn_myorder_cancel).performClick();
		yes();
		// The waits check the order objects rather than the rows. The check on "other" confirms
		// that cancel and receipt changed only the orders that were clicked.
		waitFor(() -> "订单已取消".equals(state(pay)));
		row(lv, R.id.txt_myorder_orderid, receive).findViewById(R.id.btn_myorder_status).performClick();
		yes();
		waitFor(() -> "交易完成".equals(state(receive)));
		assertEquals("待付款", state(other));
		a.findViewById(R.id.btn_zhineng_finished).performClick();
		shows(lv, receive);

		row(lv, R.id.txt_myorder_orderid, receive).findViewById(R.id.txt_myorder_orderitemname).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		// For smart-device orders, "ordernum" carries the order's "id" field, not its "orderid". A
		// "zhineng" extra of "true" marks the detail screen, both here and when paying below.
		assertEquals(ShopServer.str(receive, "id"), detail.getStringExtra("ordernum"));
		assertEquals("true", detail.getStringExtra("zhineng"));
		a.findViewById(R.id.btn_zhineng_orderall).performClick();
		shows(lv, pay, receive, other);
		row(lv, R.id.txt_myorder_orderid, other).findViewById(R.id.btn_myorder_status).performClick();
		assertEquals("true", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("zhineng"));
	}

	@Test
	public void discountOrdersFilterByRangeAndStateAndOpenTheMonthDetail() {
		member();
		JsonObject week = order("week", "待付款", "土鸡蛋30枚");
		JsonObject receive = order("month", "待收货", "食用油5L"), waiting = order("month", "待发货", "食用油5L");
		meTab();
		DiscountOrderActivity a = entry(R.id.layout_activity_discountorder, DiscountOrderActivity.class);
		PullToRefreshListView lv = list(a, R.id.lv_discountorder);
		// The discount screen first lists month orders only. The week tab shows the week order,
		// and the all tab shows all three.
		shows(lv, receive, waiting);
		a.findViewById(R.id.lin_discountorder_week).performClick();
		shows(lv, week);
		a.findViewById(R.id.lin_discountorder_all).performClick();
		shows(lv, week, receive, waiting);
		// lin_discount_ordertake lists the waiting-for-dispatch order ("待发货"), and
		// lin_discount_ordersend lists the waiting-for-receipt one ("待收货").
		a.findViewById(R.id.lin_discount_ordertake).performClick();
		shows(lv, waiting);
		a.findViewById(R.id.lin_discount_ordersend).performClick();
		shows(lv, receive);

		row(lv, R.id.txt_myorder_orderid, receive).findViewById(R.id.btn_myorder_status).performClick();
		yes();
		waitFor(() -> "交易完成".equals(state(receive)));
		a.findViewById(R.id.lin_discount_finished).performClick();
		shows(lv, receive);
		row(lv, R.id.txt_myorder_orderid, receive).findViewById(R.id.txt_myorder_orderdetail).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		// Discount orders reach the detail screen through "weekAndMonthOrderNum", with string
		// flags for month and week.
		assertEquals(ShopServer.str(receive, "orderid"), detail.getStringExtra("weekAndMonthOrderNum"));
		assertEquals("true", detail.getStringExtra("month"));
		assertEquals("false", detail.getStringExtra("week"));
		// Opening the detail screen with that same intent checks that it loads and shows this
		// order's number.
		OrderClearingDetailActivity month = open(OrderClearingDetailActivity.class, detail);
		waitFor(() -> ShopServer.str(receive, "orderid").equals(
				((android.widget.TextView) month.findViewById(R.id.txt_orderid_orderclearingdetail_activity)).getText().toString()));
	}

	@Test
	public void sundayOrdersTabsReceiptAndCancel() {
		member();
		JsonObject pay = order("week", "待付款", "土鸡蛋30枚"), receive = order("week", "待收货", "土鸡蛋30枚");
		JsonObject send = order("week", "待发货", "土鸡蛋30枚");
		order("month", "待付款", "食用油5L");
		meTab();
		MySundayOrderActivity a = entry(R.id.layout_activity_discountsunday, MySundayOrderActivity.class);
		PullToRefreshListView lv = list(a, R.id.lv_sundayorder_orderlist);
		// The month order does not show in the Sunday list. Each tab below filters by state:
		// delivery shows "待发货", collect shows "待收货", and cancel shows the order cancelled here.
		shows(lv, pay, receive, send);
		a.findViewById(R.id.btn_sundayorder_orderdelivery).performClick();
		shows(lv, send);
		a.findViewById(R.id.btn_sundayorder_ordercollect).performClick();
		shows(lv, receive);
		row(lv, R.id.txt_myorder_orderid, receive).findViewById(R.id.btn_myorder_status).performClick();
		yes();
		waitFor(() -> "交易完成".equals(state(receive)));
		a.findViewById(R.id.btn_sundayorder_orderpay).performClick();
		shows(lv, pay);
		row(lv, R.id.txt_myorder_orderid, pay).findViewById(R.id.btn_myorder_cancel).performClick();
		yes();
		waitFor(() -> "订单已取消".equals(state(pay)));
		a.findViewById(R.id.btn_sundayorder_ordercancel).performClick();
		shows(lv, pay);
	}

	private JsonObject directOrder(String state) {
		// Builds a direct ("zhigou") order whose first item gets a shop id, colour, size and a
		// count of "2". Its "address" points at addressid 77 and it carries iscompany "1". The
		// recharge-orders test checks each of these fields in the row.
		JsonObject o = order("zhigou", state, "净水器");
		JsonObject item = o.getAsJsonArray("orderdetails").get(0).getAsJsonObject();
		item.addProperty("shopid", "501");
		item.addProperty("color", "白色");
		item.addProperty("size", "大号");
		item.addProperty("procount", "2");
		JsonObject to = new JsonObject();
		to.addProperty("addressid", "77");
		to.addProperty("username", "李四");
		to.addProperty("userphone", "13800000099");
		o.add("address", to);
		o.addProperty("iscompany", "1");
		return o;
	}

	@Test
	public void rechargeOrdersShowTheirDeliveryAndConfirmReceipt() {
		member();
		JsonObject address = new JsonObject();
		address.addProperty("_id", "77");
		address.addProperty("_province", "河北省");
		address.addProperty("_city", "石家庄市");
		address.addProperty("_country", "长安区");
		address.addProperty("_address", "中山东路1号");
		// The row with _id 77 is the one the orders' addressid refers to. The row's address text
		// is its province, city, district and street joined with no separator.
		server.table("addresses").add(address);
		JsonObject receive = directOrder("待收货"), taken = directOrder("待收货"), send = directOrder("待发货");
		meTab();
		MyDirectOrderActivity a = entry(R.id.layout_activity_directorder, MyDirectOrderActivity.class);
		PullToRefreshListView lv = list(a, R.id.lv_directorder_orderlist);
		waitFor(() -> count(lv) == 3);
		View r = row(lv, R.id.txt_directorder_orderid, receive);
		assertEquals("净水器", text(r, R.id.txt_directorder_name));
		assertEquals("河北省石家庄市长安区中山东路1号", text(r, R.id.txt_directorder_address));
		assertEquals("李四", text(r, R.id.txt_directorder_addressname));
		assertEquals("绿源生活馆", text(r, R.id.txt_directorder_shop));
		// iscompany "1" is shown as "是", and procount "2" as the count.
		assertEquals("是", text(r, R.id.txt_directorder_iscompany));
		assertEquals("2", text(r, R.id.txt_directorder_count));
		assertEquals(View.GONE, row(lv, R.id.txt_directorder_orderid, send).findViewById(R.id.btn_directorder_status).getVisibility());

		// The state changes on the server after the tap but before the confirmation. The confirm
		// request therefore fails and only a toast ("确认收货失败") appears.
		row(lv, R.id.txt_directorder_orderid, taken).findViewById(R.id.btn_directorder_status).performClick();
		taken.addProperty("prostate", "交易完成"); // confirmed meanwhile elsewhere
		yes();
		waitFor(() -> "确认收货失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		row(lv, R.id.txt_directorder_orderid, receive).findViewById(R.id.btn_directorder_status).performClick();
		yes();
		// A successful confirmation updates the row to "交易完成" and hides its status button.
		waitFor(() -> text(row(lv, R.id.txt_directorder_orderid, receive), R.id.txt_directorder_orderstatus).equals("交易完成"));
		assertEquals(View.GONE, row(lv, R.id.txt_directorder_orderid, receive).findViewById(R.id.btn_directorder_status).getVisibility());
	}
}
