/*
 * Drives the shared-warehouse cart screen against ShopServer, checking both the views and the
 * server's tables. cartOf signs the buyer in and posts each product into the cart over HTTP. It
 * then reaches the cart screen through the shop page and waits until every posted row is listed.
 * It also fills the user and userid fields that the tests later use to read the buyer's balance,
 * carts and orders. Dialogs are answered with confirm, which drains the main looper so the work a
 * click posted has run before the next check.
 */
package com.belterio.ylwx.lshop.ui.car;

import static com.belterio.ylwx.lshop.ui.ShopCarFragmentTest.row;
import static com.belterio.ylwx.lshop.ui.order.OrderClearingActivityTest.editIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.SharedWareHouseCar;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivity;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivityTest;
import com.belterio.ylwx.lshop.ui.shop.ShopActivity;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import stub.server.ShopServer;

/** The shared-warehouse cart, reached from the shop page's cart icon, and paying it from the direct-purchase balance. */
public class SharedWareHouseCarActivityTest extends ShopTest {
	/**
	 * The buyer's row as returned by the sign-in helper, set only by cartOf. A test writes
	 * directbalance into it and later reads the charged balance back from it, so it relies on this
	 * being the row the server updates.
	 */
	private JsonObject user;
	/**
	 * The buyer's _flduserid, used to post cart rows and to find the buyer's carts and orders in
	 * the server tables.
	 */
	private String userid;

	/** The buyer's shared-warehouse cart holding the warehouse products (id, count) of shop 11, opened from its shop page. */
	private SharedWareHouseCarActivity cartOf(String... idAndCount) throws Exception {
		user = OrderClearingActivityTest.buyer(server, signIn("buyer", "123456"));
		userid = user.get("_flduserid").getAsString();
		// Arguments are read as id and count pairs, so an odd count fails at idAndCount[i + 1].
		// For ("301", "2", "302", "1") two rows are posted: 301 with count 2 and 302 with count 1.
		for (int i = 0; i < idAndCount.length; i += 2) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", userid);
			params.addBodyParameter("proid", idAndCount[i]);
			params.addBodyParameter("shopid", "501");
			params.addBodyParameter("count", idAndCount[i + 1]);
			// The cart endpoint must answer the text 1, so any other reply stops the test here
			// before any screen is opened.
			assertEquals("1", new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, ShopServer.BASE + "/ShopRecharge/AddShopingCar.ashx", params)
					.readString());
		}
		// Shop 11 is looked up by _flduserdetailid and turned into a BestShop, the type
		// ShopActivity takes in its shop extra.
		BestShop shop = JsonUtil.JsonToObject(server.find("shops", "_flduserdetailid", "11").toString(), BestShop.class);
		ShopActivity shopPage = open(ShopActivity.class, new Intent().putExtra("shop", shop));
		// The direct-purchase button is clicked before the cart icon, and the cart is reached from
		// that state of the shop page.
		shopPage.findViewById(R.id.btn_shop_directpurchase_shop).performClick();
		shopPage.findViewById(R.id.frl_shop_sharedwarehouse_car).performClick();
		SharedWareHouseCarActivity cart = next(shopPage, SharedWareHouseCarActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.shopCarList);
		// The list fills from an HTTP load, so the helper waits for one row per posted pair, two
		// rows for four arguments.
		waitFor(() -> list.getAdapter().getCount() == idAndCount.length / 2);
		return cart;
	}

	/**
	 * Presses the positive button of the newest dialog, then idles the main looper so anything the
	 * click posted has run before the caller checks.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkedRowsArePaidFromTheDirectPurchaseBalance() throws Exception {
		SharedWareHouseCarActivity cart = cartOf("301", "2", "302", "1");
		// The balance is set after the cart loads and before paying; 100.00 less the 66.00 total
		// leaves the 34.00 checked at the end.
		user.addProperty("directbalance", "100.00");
		// Select-all checks both rows, so the total covers 301 twice and 302 once.
		cart.findViewById(R.id.shopCartChkAll).performClick();
		assertEquals("66.00", text(cart, R.id.totalMony));
		cart.findViewById(R.id.btnPay).performClick();
		OrderClearingActivity checkout = next(cart, OrderClearingActivity.class);
		// The order handed to checkout must carry the direct-purchase flag read by getIsZhiGou.
		assertTrue(((SubOrder) checkout.getIntent().getSerializableExtra("subOrder")).getIsZhiGou());
		// The receiver name appearing shows the delivery address has loaded before the form is
		// filled and submitted.
		waitFor(() -> text(checkout, R.id.txt_receiver_orderclearing_activity).equals("李四"));
		checkout.findViewById(R.id.rdo_songhuoshangmen_orderclearing_activity).performClick();
		checkout.findViewById(R.id.rdo_zhigouzhifu_orderclearing_activity).performClick();
		checkout.findViewById(R.id.btn_tijiaodingdan_orderclearing_activity).performClick();
		// The first dialog confirms the submit; the one after it asks for the pay password.
		confirm();
		AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		editIn(password.getWindow().getDecorView()).setText("654321");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> checkout.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("34.00", user.get("directbalance").getAsString());
		// A paid cart leaves no warehousecarts rows for the buyer, and a single order of kind
		// zhigou records the full 66.00.
		assertTrue(server.where("warehousecarts", "userid", userid).isEmpty());
		JsonObject order = server.where("orders", "userid", userid).get(0);
		assertEquals("zhigou", order.get("kind").getAsString());
		assertEquals("66.00", order.get("summoney").getAsString());
	}

	@Test
	public void quantityAndDeleteGoToTheServer() throws Exception {
		SharedWareHouseCarActivity cart = cartOf("301", "1", "302", "1");
		ListView list = (ListView) cart.findViewById(R.id.shopCarList);
		// Edit mode exposes the plus, save-count and delete controls on each row.
		cart.findViewById(R.id.btn_shopCart_edit).performClick();
		row(list, 0).findViewById(R.id.txt_plus_shopcart_product_item).performClick();
		// The plus changes the row on screen; the save-count button and its confirm send the
		// count, so the server's quantity goes from 1 to 2.
		row(list, 0).findViewById(R.id.btn_sumcount_shopcart_product_item).performClick();
		confirm();
		// first is the live server row, so the wait sees the new quantity once the request lands.
		JsonObject first = server.where("warehousecarts", "userid", userid).get(0);
		waitFor(() -> "2".equals(first.get("_quantity").getAsString()));

		// Deleting the second row must remove it from both the list and the server table, leaving
		// only the first product.
		row(list, 1).findViewById(R.id.shopcartdel).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, server.where("warehousecarts", "userid", userid).size());
		assertEquals("公司仓纯净水", ((TextView) row(list, 0).findViewById(R.id.shopCartName)).getText().toString());
	}

	@Test
	public void aRowWithoutAQuantityCountsUpFromNothing() throws Exception {
		SharedWareHouseCarActivity cart = cartOf("301", "1");
		ListView list = (ListView) cart.findViewById(R.id.shopCarList);
		((SharedWareHouseCar) list.getAdapter().getItem(0)).set_quantity(null);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// With the row's quantity cleared to null above, a minus then a plus must end at 1 rather
		// than throw, so an empty quantity counts as nothing.
		cart.findViewById(R.id.btn_shopCart_edit).performClick();
		row(list, 0).findViewById(R.id.txt_minus_shopcart_product_item).performClick();
		row(list, 0).findViewById(R.id.txt_plus_shopcart_product_item).performClick();
		assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.txt_count_shopcart_product_item)).getText().toString());
	}

	@Test
	public void opensWithoutAShopAndShowsTheEmptyCart() {
		signIn("buyer", "123456");
		// An empty shop extra and no posted rows: the cart must show its empty view and hide the
		// bottom bar that holds the total and pay button.
		SharedWareHouseCarActivity cart = open(SharedWareHouseCarActivity.class, new Intent().putExtra("shop", ""));
		waitFor(() -> cart.findViewById(R.id.emptyCar).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cart.findViewById(R.id.carBottomBar).getVisibility());
	}
}
