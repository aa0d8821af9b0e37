/*
 * Drives the Cart tab of MainActivity against the stub ShopServer. cartOf signs a buyer in and
 * fills the server cart through the same HTTP add-to-cart call the product screen uses. It then
 * opens the tab and waits until both cart loads have landed. Tests act on rows laid out by row,
 * read the total from the screen, and check both the screen and the server tables. The asserted
 * totals show product 101 at an active price of 49.00 and product 102 at 12.50.
 */
package com.belterio.ylwx.lshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.entity.ShopCart;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivity;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import stub.server.ShopServer;

/** The Cart tab: the signed-in user's cart from ShopServer, quantities, delete, select all, total and pay. */
public class ShopCarFragmentTest extends ShopTest {
	/**
	 * Set by cartOf, or directly by the signed-out test.
	 */
	private MainActivity main;
	/**
	 * The id the server gave the signed-in buyer, used to query that user's rows in the carts
	 * table.
	 */
	private String userid;

	/** Signs in, puts the products (id, count) into the cart on the server and opens the Cart tab from the app's start. */
	private ListView cartOf(String... idAndCount) {
		// Arguments must come in (id, count) pairs; with none, the cart stays empty.
		userid = ShopServer.str(signIn("buyer", "123456"), "_flduserid");
		for (int i = 0; i < idAndCount.length; i += 2) {
			addToCart(userid, idAndCount[i], idAndCount[i + 1]);
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 2 is the Cart tab; index 0 is Home, as the empty-cart test shows.
		tab(2);
		// The list view exists only once the fragment is created, and its row count equals the
		// number of pairs once the first load lands.
		waitFor(() -> main.findViewById(R.id.shopCarList) != null && ((ListView) main.findViewById(R.id.shopCarList)).getAdapter()
				.getCount() == idAndCount.length / 2);
		// the cart loads on creation and again on start: the second answer replaces the rows, so it lands before a test acts
		waitFor(() -> server.log().stream().filter(l -> l.contains("/Products/ShoppingCar.ashx")).count() == 2);
		// Gives the screen time to redraw after the second load before a test reads it.
		settle(200);
		return (ListView) main.findViewById(R.id.shopCarList);
	}

	/** Puts a product into the user's cart through the server's add-to-cart path, as the product screen does. */
	public static void addToCart(String userid, String proid, String count) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("proid", proid);
		// The shop id is read from the product's own row in the products table, so the cart row
		// belongs to the product's shop.
		params.addBodyParameter("shopid", ShopServer.get().find("products", "_fldautoid", proid).get("_flduserdetailid").getAsString());
		params.addBodyParameter("count", count);
		try {
			// The endpoint answers the text 1 on success, and anything else fails the test; IO
			// errors are rethrown unchecked so callers need no throws clause.
			assertEquals("1", new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, ShopServer.BASE + "/Products/AddShoppingCar.ashx", params).readString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The row view the list shows at the position, laid out as the screen would lay it out. */
	public static View row(ListView list, int position) {
		// Without a measure and layout pass the ListView has no child views; getChildAt then sees
		// only the rows that fit in this 480 by 1600 area.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Children are indexed from the first visible row, so the adapter position is shifted by
		// it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Switches the main screen to a tab, as a tap on the tab bar does. */
	private void tab(int index) {
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog's click posted to the main looper before the test checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkedRowsMakeTheTotalAndPayOpensCheckoutWithThem() {
		ListView list = cartOf("101", "2", "102", "1");
		assertEquals("有机大米", ((TextView) row(list, 0).findViewById(R.id.shopCartName)).getText().toString());
		click(row(list, 0), R.id.shopCartItemChk);
		assertEquals("98.00", text(R.id.totalMony)); // active price 49.00 x 2
		click(row(list, 1), R.id.shopCartItemChk);
		// 98.00 plus product 102 at 12.50 × 1 gives 110.50.
		assertEquals("110.50", text(R.id.totalMony));

		main.findViewById(R.id.btnPay).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderClearingActivity.class.getName(), next.getComponent().getClassName());
		SubOrder subOrder = (SubOrder) next.getSerializableExtra("subOrder");
		assertEquals("joincar", subOrder.getJumpType());
		assertEquals("110.50", subOrder.getSummoney());
		assertEquals(2, subOrder.getOrderDetails().size());
		assertEquals("49.00", subOrder.getOrderDetails().get(0).getPrice());
		// Checkout receives the cart ids of the checked rows, joined by commas in the order the
		// server lists the user's cart rows.
		assertEquals(server.where("carts", "userid", userid).get(0).get("_shoppid").getAsString() + ","
				+ server.where("carts", "userid", userid).get(1).get("_shoppid").getAsString(), subOrder.getShopcartids());
	}

	@Test
	public void payWithNothingCheckedIsRefused() {
		cartOf("101", "1");
		// With no row checked, pay only shows a toast and starts no activity.
		main.findViewById(R.id.btnPay).performClick();
		assertEquals("请选择要结算的商品!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void selectAllChecksEveryRowAndEditModeShowsTheCounters() {
		ListView list = cartOf("101", "1", "102", "2");
		main.findViewById(R.id.shopCartChkAll).performClick();
		// With every row checked: 49.00 × 1 + 12.50 × 2 = 74.00.
		assertEquals("74.00", text(R.id.totalMony));
		main.findViewById(R.id.btn_shopCart_edit).performClick();
		assertEquals("完成", text(R.id.btn_shopCart_edit));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.shopcart_product_item_relayout_edit).getVisibility());
		// Leaving edit mode asks for confirmation, so the label and the hidden counters return
		// only after the positive button.
		main.findViewById(R.id.btn_shopCart_edit).performClick();
		confirm();
		assertEquals("编辑", text(R.id.btn_shopCart_edit));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.shopcart_product_item_relayout_edit).getVisibility());
	}

	@Test
	public void plusAndConfirmStoresTheQuantityButNeverBeyondStock() {
		ListView list = cartOf("102", "2"); // stock 3
		main.findViewById(R.id.btn_shopCart_edit).performClick();
		// Starting at 2 with a stock of 3, the first plus gives 3 and the second is refused, so
		// the count stays at 3.
		click(row(list, 0), R.id.txt_plus_shopcart_product_item);
		click(row(list, 0), R.id.txt_plus_shopcart_product_item);
		assertEquals("3", ((TextView) row(list, 0).findViewById(R.id.txt_count_shopcart_product_item)).getText().toString());
		// The sum button, once confirmed, sends the count to the server; the wait covers the
		// asynchronous request.
		click(row(list, 0), R.id.btn_sumcount_shopcart_product_item);
		confirm();
		JsonObject stored = server.where("carts", "userid", userid).get(0);
		waitFor(() -> "3".equals(stored.get("_quantity").getAsString()));
		// Three minus clicks from 3 reach 1 after two, and the third is ignored, so the count
		// never drops below 1.
		for (int i = 0; i < 3; i++) {
			click(row(list, 0), R.id.txt_minus_shopcart_product_item);
		}
		assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.txt_count_shopcart_product_item)).getText().toString());
	}

	@Test
	public void aRowWithoutAQuantityCountsUpFromNothing() {
		// The quantity is cleared only on the adapter's own item and the list redrawn, so the
		// server row keeps its count.
		ListView list = cartOf("102", "2");
		((ShopCart) list.getAdapter().getItem(0)).set_quantity(null);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		main.findViewById(R.id.btn_shopCart_edit).performClick();
		// A minus on the missing quantity must not fail, and the following plus yields 1.
		click(row(list, 0), R.id.txt_minus_shopcart_product_item);
		click(row(list, 0), R.id.txt_plus_shopcart_product_item);
		assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.txt_count_shopcart_product_item)).getText().toString());
	}

	@Test
	public void deleteRemovesTheRowOnTheServerAndOnScreen() {
		ListView list = cartOf("101", "1", "102", "1");
		// The delete icon asks for confirmation; both the server row and the adapter row go only
		// after it.
		click(row(list, 0), R.id.shopcartdel);
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, server.where("carts", "userid", userid).size());
		// The remaining row is product 102, the second one added.
		assertEquals("纯棉毛巾", ((TextView) row(list, 0).findViewById(R.id.shopCartName)).getText().toString());
	}

	@Test
	public void anEmptyCartOffersGoingShoppingOnHome() {
		// No pairs means the list loads zero rows, so the empty view shows and the bottom bar with
		// the total and pay is hidden.
		cartOf();
		waitFor(() -> main.findViewById(R.id.emptyCar).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.carBottomBar).getVisibility());
		// The go-shopping button switches the tab host back to Home, tab 0.
		main.findViewById(R.id.goIndex).performClick();
		assertEquals(0, ((FragmentTabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void signedOutFirstOpenAsksForSignInThenLoadsTheCart() {
		// Opened with nobody signed in, the Cart tab starts LoginActivity instead of showing a
		// cart.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(2);
		settle(200);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		userid = ShopServer.str(signIn("buyer", "123456"), "_flduserid");
		addToCart(userid, "102", "3");
		// Leaving the tab and coming back loads the cart again, now for the signed-in buyer.
		tab(0);
		tab(2);
		ListView list = (ListView) main.findViewById(R.id.shopCarList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		main.findViewById(R.id.shopCartChkAll).performClick();
		// 3 × 12.50 = 37.50.
		assertEquals("37.50", text(R.id.totalMony));
		// The screen stays open and shows the full cart, not the empty one.
		assertFalse(main.isFinishing());
		assertTrue(main.findViewById(R.id.fullCar).isShown());
	}
}
