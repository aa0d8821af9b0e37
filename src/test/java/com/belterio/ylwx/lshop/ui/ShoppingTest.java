/*
 * Runs the shopping screens end to end against the stub ShopServer. Each test starts from
 * MainActivity's Home tab or a directly built activity and follows, through next, the screens each
 * step starts. The helpers read screens as text: rows renders each adapter row with getView and
 * joins its visible TextView texts with '|', and tap clicks the first row containing a text. pull
 * fakes finger drags on pull-to-refresh lists, and at feeds a position straight into GlobleApp.
 * Server tables are edited before or during a test to set up each case.
 */
package com.belterio.ylwx.lshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.ui.icobutton.ActiveCenterActivity;
import com.belterio.ylwx.lshop.ui.icobutton.LocationActivity;
import com.belterio.ylwx.lshop.ui.icobutton.NearShopActivity;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.meeting.MeetingSignActivity;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivity;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.productlist.ProductListActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopCouponActivity;
import com.belterio.ylwx.lshop.ui.youhuiquan.MyQuanListActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import stub.server.ShopServer;

/** Product lists, product detail, shop pages, coupons, nearby shops, the activity centre and meeting coupons. */
@Config(qualifiers = "w360dp-h2400dp")
public class ShoppingTest extends ShopTest {

	// ---- product lists --------------------------------------------------------------------------

	@Test
	public void productListSearchesSortsFiltersByProvinceAndOpensTheDetail() {
		// An empty key lists all eight products the server holds.
		ProductListActivity list = search("");
		AbsListView rows = list(list, R.id.product_list_frg_list);
		waitFor(() -> rows(rows).size() == 8);
		assertTrue(rows(rows).get(0).contains("有机大米"));

		// The second sort order puts a different product on top; the wait covers the new request.
		click(list, R.id.btn_ordertype2_product_list_activity);
		waitFor(() -> !rows(rows).isEmpty() && rows(rows).get(0).contains("北京烤鸭"));

		// A choice in the province popup's grid narrows the list to one product and becomes the
		// button's text.
		click(list, R.id.btn_province_product_list_activity);
		tap(popupGrid(R.id.grid_product_list_province_pop), "北京市");
		waitFor(() -> rows(rows).size() == 1);
		assertEquals("北京市", text(list, R.id.btn_province_product_list_activity));

		click(list, R.id.btn_province_product_list_activity);
		// The all-provinces choice drops the filter again.
		tap(popupGrid(R.id.grid_product_list_province_pop), "全部省份");
		waitFor(() -> rows(rows).size() == 8);
		((TextView) list.findViewById(R.id.edt_search_product_list_activity)).setText("大米");
		// The typed key narrows the list to its single match.
		click(list, R.id.img_search_product_list_activity);
		waitFor(() -> rows(rows).size() == 1);
		// Tapping the row opens its detail, which loads the product's name from the server.
		tap(rows, "有机大米");
		ProductDetailActivity detail = next(list, ProductDetailActivity.class);
		waitFor(() -> "有机大米".equals(text(detail, R.id.product_detail_activity_fldname)));
	}

	@Test
	public void theCategoriesTabListsTheProductsOfTheTappedCategory() {
		// main() settles, so the tab host and the Home fragment are built.
		MainActivity main = main();
		// what a tap on the tab does (Robolectric's TabHost keeps no indicator views)
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		// Lets the categories fragment start its load.
		settle(200);
		AbsListView types = list(main, R.id.product_type_frg_list);
		// Categories arrive from the server, so the test waits for the category before tapping it.
		waitFor(() -> has(types, "家电"));
		tap(types, "家电");
		ProductListActivity list = next(main, ProductListActivity.class);
		AbsListView rows = list(list, R.id.product_list_frg_list);
		// The tapped category yields exactly its two products, in the server's order.
		waitFor(() -> rows(rows).size() == 2);
		assertTrue(rows(rows).get(0).contains("电热水壶"));
		assertTrue(rows(rows).get(1).contains("智能电饭煲"));
	}

	@Test
	public void pagingAddsTheNextPageAndEndsAfterTheLast() {
		// Three copies of product 102, with the fresh ids 201 to 203, raise the catalogue from 8
		// to 11 products, more than the first page holds.
		for (int i = 1; i <= 3; i++) {
			JsonObject p = server.find("products", "_fldautoid", "102").deepCopy();
			p.addProperty("_fldautoid", "20" + i);
			p.addProperty("_adminprouctsid", "920" + i);
			p.addProperty("_fldname", "毛巾" + i);
			server.table("products").add(p);
		}
		ProductListActivity list = search("");
		AbsListView rows = list(list, R.id.product_list_frg_list);
		// The first page shows 10 rows.
		waitFor(() -> rows(rows).size() == 10);
		// Pulling up fetches page 2, which adds the one remaining product.
		pull(list, R.id.product_list_frg_list, true);
		waitFor(() -> rows(rows).size() == 11);
		// A further pull asks for page 3. The list must stay at 11 because the server has nothing
		// more, and the settle gives any wrong append time to show.
		pull(list, R.id.product_list_frg_list, true);
		waitFor(() -> server.log().stream().anyMatch(l -> l.contains("ProductIndex") && l.contains("pageindex=3")));
		settle(300);
		assertEquals(11, rows(rows).size());
		// Pulling down refreshes from page 1, replacing the 11 rows with the first 10.
		pull(list, R.id.product_list_frg_list, false);
		waitFor(() -> rows(rows).size() == 10);
	}

	@Test
	public void localServicesSendThePositionOnlyForAProvinceAndOpenASingleResult() {
		// Sets the position before Home opens the local-service screen.
		at(114.51, 38.04);
		LocationActivity local = fromHome(R.id.localService, LocationActivity.class);
		AbsListView rows = list(local, R.id.lv_location_productlist);
		waitFor(() -> rows(rows).size() == 8);
		// With no province chosen, the rows carry no distance.
		assertFalse(rows(rows).get(0).contains("km"));

		click(local, R.id.btn_location_province);
		// Choosing a province sends the position with the request, and the single result shows its
		// distance in km.
		tap(popupGrid(R.id.grid_product_list_province_pop), "北京市");
		waitFor(() -> rows(rows).size() == 1);
		assertTrue(rows(rows).get(0).contains("北京烤鸭"));
		assertTrue(rows(rows).get(0).contains("km"));
		tap(rows, "北京烤鸭");
		ProductDetailActivity detail = next(local, ProductDetailActivity.class);
		waitFor(() -> "北京烤鸭".equals(text(detail, R.id.product_detail_activity_fldname)));
	}

	// ---- product detail ------------------------------------------------------------------------

	@Test
	public void detailShowsTheProductAndAddsTheChosenSpecToTheCartTab() {
		// Signs in first, since adding to the cart needs it; the returned JSON gives the user id
		// for the server checks.
		JsonObject user = signIn("13900000001", "123456");
		ProductDetailActivity detail = detail("大米");
		// The detail fields mirror the product's server row and its shop's row.
		assertEquals("59.00", text(detail, R.id.product_detail_activity_fldpice));
		assertEquals("49.00", text(detail, R.id.product_detail_activity_fldactiveprice));
		assertEquals("20", text(detail, R.id.product_detail_activity_fldnumlists));
		assertEquals("35", text(detail, R.id.product_detail_activity_fldnumbers));
		assertEquals("绿源生活馆", text(detail, R.id.product_detail_activity_flddianname));
		assertEquals("5公里内免费配送", text(detail, R.id.product_detail_activity_fanwei));

		// The add-to-cart button opens the spec popup, and confirming without a spec is refused
		// with a toast.
		click(detail, R.id.product_detail_activity_joincar);
		View pop = popup();
		pop.findViewById(R.id.product_detail_pop_queding).performClick();
		assertEquals("请选择规格!", ShadowToast.getTextOfLatestToast());
		// A spec is chosen, and one plus raises the count from 1 to 2; the server's cart row then
		// stores both.
		tap(grid(pop, 0), "10kg");
		pop.findViewById(R.id.txt_plus_product_detail_pop).performClick();
		pop.findViewById(R.id.product_detail_pop_queding).performClick();
		waitFor(() -> "加入购物车成功!".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject cart = server.where("carts", "userid", ShopServer.str(user, "_flduserid")).get(0);
		assertEquals("101", ShopServer.str(cart, "proid"));
		assertEquals("10kg", ShopServer.str(cart, "_size"));
		assertEquals("2", ShopServer.str(cart, "_quantity"));

		// The cart button on the detail screen opens MainActivity, whose Cart tab then lists the
		// product.
		click(detail, R.id.main_tab_shopcar);
		MainActivity main = next(detail, MainActivity.class);
		waitFor(() -> has(main.findViewById(R.id.shopCarList), "有机大米"));
	}

	@Test
	public void buyNowTakesTheChosenSpecToCheckout() {
		signIn("13900000001", "123456");
		ProductDetailActivity detail = detail("大米");
		// Buy now uses the same popup. After the confirm dialog, the checkout screen gets a
		// SubOrder instead of a cart row being written.
		click(detail, R.id.product_detail_activity_buynow);
		View pop = popup();
		tap(grid(pop, 0), "5kg");
		pop.findViewById(R.id.txt_plus_product_detail_pop).performClick();
		pop.findViewById(R.id.product_detail_pop_queding).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent checkout = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderClearingActivity.class.getName(), checkout.getComponent().getClassName());
		SubOrder order = (SubOrder) checkout.getSerializableExtra("subOrder");
		assertEquals("5kg", order.getOrderDetails().get(0).getSize());
		assertEquals("2", order.getOrderInfo().getCount());
		// 2 × 49.00 = 98.00.
		assertEquals("98.00", order.getSummoney());
	}

	@Test
	public void theCountStopsAtTheStockAndAProductWithoutStockCantBeBought() {
		signIn("13900000001", "123456");
		ProductDetailActivity towel = detail("毛巾");
		click(towel, R.id.product_detail_activity_joincar);
		View pop = popup();
		// Five plus clicks from 1 stop at the stock of 3.
		for (int i = 0; i < 5; i++) {
			pop.findViewById(R.id.txt_plus_product_detail_pop).performClick();
		}
		assertEquals("3", ((TextView) pop.findViewById(R.id.txt_count_product_detail_pop)).getText().toString());

		ProductDetailActivity kettle = detail("水壶");
		click(kettle, R.id.product_detail_activity_joincar);
		View kettlePop = popup();
		// This colour and size combination has no stock, so the confirm is refused and no cart row
		// is written.
		tap(grid(kettlePop, 0), "红色");
		tap(grid(kettlePop, 1), "1.8L");
		kettlePop.findViewById(R.id.product_detail_pop_queding).performClick();
		assertEquals("产品库存不足!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("carts").isEmpty());
	}

	@Test
	public void aFavouriteProductIsStoredOnce() {
		JsonObject user = signIn("13900000001", "123456");
		ProductDetailActivity detail = detail("大米");
		// The favourite button asks for confirmation, and the first yes stores the product.
		click(detail, R.id.relayout_product_detail_activity_collection);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second attempt gets the already-stored toast and adds no row.
		click(detail, R.id.relayout_product_detail_activity_collection);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "产品已收藏".equals(ShadowToast.getTextOfLatestToast()));
		List<JsonObject> favs = server.where("favorites", "userid", ShopServer.str(user, "_flduserid"));
		assertEquals(1, favs.size());
		assertEquals("101", ShopServer.str(favs.get(0), "proid"));
	}

	@Test
	public void detailLeadsToItsShop() {
		ProductDetailActivity detail = detail("大米");
		// The enter-shop button opens ShopActivity and passes the shop as a serializable BestShop
		// extra whose fields match the shop's server row.
		click(detail, R.id.product_detail_activity_jinrudianpu);
		ShopActivity shop = next(detail, ShopActivity.class);
		assertEquals("绿源生活馆", text(shop, R.id.shopname));
		assertEquals("5公里内免费配送", text(shop, R.id.txt_shop_shopps));
		BestShop extra = (BestShop) shop.getIntent().getSerializableExtra("shop");
		assertEquals(ShopServer.img("shop11"), extra.get_fldphotourl());
		assertEquals("0311-85550011", extra.get_fldbackup2());
	}

	// ---- shop page -----------------------------------------------------------------------------

	@Test
	public void shopPageListsAllHotAndCategoryProducts() {
		// nearestShop opens the first row of the nearby list for this position, here a shop with
		// six products.
		ShopActivity shop = nearestShop(114.51, 38.04);
		assertEquals("绿源生活馆", text(shop, R.id.shopname));
		AbsListView grid = list(shop, R.id.grd_shop_productlist);
		waitFor(() -> rows(grid).size() == 6);
		// The hot tab reorders the grid with the eggs first.
		click(shop, R.id.btn_shop_hotproduct);
		waitFor(() -> !rows(grid).isEmpty() && rows(grid).get(0).contains("土鸡蛋30枚"));
		// The category list loads three categories, and one of them narrows the grid to two
		// products.
		click(shop, R.id.btn_shop_typelist);
		AbsListView types = list(shop, R.id.lv_shop_typelist);
		waitFor(() -> rows(types).size() == 3);
		tap(types, "生鲜");
		waitFor(() -> rows(grid).size() == 2 && rows(grid).get(1).contains("土鸡蛋30枚"));
		// A grid tap opens the detail, just as a list tap does.
		tap(grid, "有机大米");
		ProductDetailActivity detail = next(shop, ProductDetailActivity.class);
		waitFor(() -> "有机大米".equals(text(detail, R.id.product_detail_activity_fldname)));
	}

	@Test
	public void promotionTabsFollowTheShopsSwitch() {
		ShopActivity shop = nearestShop(114.51, 38.04);
		AbsListView grid = list(shop, R.id.grd_shop_productlist);
		// The promotion buttons show only once the shop's switch answer arrives, so the test waits
		// for it.
		waitFor(() -> shop.findViewById(R.id.btn_shop_zhineng).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_shop_discount_up_discount).getVisibility());
		// The weekly, monthly, discount and smart tabs each load a different single product, and
		// the weekly row shows its promotional price.
		click(shop, R.id.btn_shop_perWeek_discount_product);
		waitFor(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("土鸡蛋30枚"));
		assertTrue(rows(grid).get(0).contains("￥25.00"));
		click(shop, R.id.btn_shop_perMonth_discount_product);
		waitFor(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("食用油5L"));
		click(shop, R.id.btn_shop_discount_up_discount);
		waitFor(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("浓缩洗衣液"));
		click(shop, R.id.btn_shop_zhineng);
		waitFor(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("智能电饭煲"));
		// A pull-down refresh reloads the current tab, a second product request, and keeps the
		// smart product rather than the full list.
		pull(shop, R.id.grd_shop_productlist, false);
		waitFor(() -> server.log().stream().filter(l -> l.contains("GetShopProduct1")).count() == 2);
		settle(200);
		assertTrue(rows(grid).size() == 1 && rows(grid).get(0).contains("智能电饭煲"));
		tap(grid, "智能电饭煲");
		ProductDetailActivity detail = next(shop, ProductDetailActivity.class);
		waitFor(() -> "199.00".equals(text(detail, R.id.product_detail_activity_fldactiveprice)));
		// A smart product's detail hides the add-to-cart button.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.product_detail_activity_joincar).getVisibility());

		// At the second position the nearest shop has its switches off. After both of its switch
		// requests, the promotion and shop-warehouse buttons are gone.
		ShopActivity closed = nearestShop(114.50, 37.07);
		assertEquals("邢台百货", text(closed, R.id.shopname));
		waitFor(() -> server.log().stream().filter(l -> l.contains("Switchcontrol")).count() == 2);
		settle(200);
		assertEquals(View.GONE, closed.findViewById(R.id.btn_shop_zhineng).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.btn_shop_perWeek_discount_product).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.btn_shop_directpurchase_shop).getVisibility());
	}

	@Test
	public void aSmartProductWithoutItsActivityPriceGoesToTheCart() {
		JsonObject user = signIn("13900000001", "123456");
		ShopActivity shop = nearestShop(114.51, 38.04);
		AbsListView grid = list(shop, R.id.grd_shop_productlist);
		waitFor(() -> shop.findViewById(R.id.btn_shop_zhineng).getVisibility() == View.VISIBLE);
		click(shop, R.id.btn_shop_zhineng);
		waitFor(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("智能电饭煲"));
		// The activity price is removed from the server row after the grid has loaded, so the
		// detail screen fetches the product without it. Adding it to the cart still works.
		server.find("products", "_fldautoid", "106").remove("_fldactivity_pice");
		tap(grid, "智能电饭煲");
		ProductDetailActivity detail = next(shop, ProductDetailActivity.class);
		waitFor(() -> "智能电饭煲".equals(text(detail, R.id.product_detail_activity_fldname)));
		click(detail, R.id.product_detail_activity_joincar);
		popup().findViewById(R.id.product_detail_pop_queding).performClick();
		waitFor(() -> "加入购物车成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("106", ShopServer.str(server.where("carts", "userid", ShopServer.str(user, "_flduserid")).get(0), "proid"));
	}

	@Test
	public void sharedWarehouseZonesListTheirProductsAndTheShopZoneOpensItsCart() {
		JsonObject user = signIn("13900000001", "123456");
		ShopActivity shop = nearestShop(114.51, 38.04);
		AbsListView grid = list(shop, R.id.grd_shop_productlist);
		waitFor(() -> rows(grid).size() == 6);
		// The company and shop warehouse tabs each list one product of that warehouse.
		click(shop, R.id.btn_shop_directpurchase_company);
		waitFor(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("公司仓纯净水"));
		click(shop, R.id.btn_shop_directpurchase_shop);
		waitFor(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("店铺仓小米"));
		tap(grid, "店铺仓小米");
		ProductDetailActivity detail = next(shop, ProductDetailActivity.class);
		assertEquals("店铺仓小米", text(detail, R.id.product_detail_activity_fldname));
		click(detail, R.id.product_detail_activity_joincar);
		popup().findViewById(R.id.product_detail_pop_queding).performClick();
		// A warehouse product goes into the warehousecarts table with its product and shop ids,
		// not into carts.
		waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject row = server.where("warehousecarts", "userid", ShopServer.str(user, "_flduserid")).get(0);
		assertEquals("302", ShopServer.str(row, "_fldid"));
		assertEquals("501", ShopServer.str(row, "shopid"));

		// The shop-warehouse cart button is shown and starts SharedWareHouseCarActivity, named
		// here by its class name as a string.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.frl_shop_sharedwarehouse_car).getVisibility());
		click(shop, R.id.frl_shop_sharedwarehouse_car);
		assertEquals("com.belterio.ylwx.lshop.ui.car.SharedWareHouseCarActivity",
				shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopSearchFavouriteAndCall() {
		JsonObject user = signIn("13900000001", "123456");
		ShopActivity shop = nearestShop(114.51, 38.04);
		AbsListView grid = list(shop, R.id.grd_shop_productlist);
		// Waits for both the products and the switch request, so no late answer replaces the
		// search result.
		waitFor(() -> rows(grid).size() == 6 && server.log().stream().anyMatch(l -> l.contains("Switches.ashx")));
		settle(200);
		TextView key = (TextView) shop.findViewById(R.id.shop_topbar_key);
		// The key field opens a popup to choose what to search; the product choice makes the
		// search filter this shop's products.
		key.performClick();
		popup().findViewById(R.id.ll_shangpin).performClick();
		key.setText("大米");
		click(shop, R.id.shop_topbar_search);
		waitFor(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("有机大米"));

		// Favouring the shop works once; the second tap reports it is already stored and leaves a
		// single favourites row.
		click(shop, R.id.shop_layout_fav);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		click(shop, R.id.shop_layout_fav);
		waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.where("favorites", "userid", ShopServer.str(user, "_flduserid")).size());

		// The call button starts a dial intent with the shop's phone number as a tel: URI.
		click(shop, R.id.btn_shop_con);
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0311-85550011", dial.getData().toString());
	}

	@Test
	public void aShopCouponIsClaimedOnceAndShowsAsClaimed() {
		JsonObject user = signIn("13900000001", "123456");
		ShopActivity shop = nearestShop(114.51, 38.04);
		click(shop, R.id.shop_layout_coupon);
		ShopCouponActivity coupons = next(shop, ShopCouponActivity.class);
		AbsListView rows = list(coupons, R.id.lv_shopcoupon_list);
		waitFor(() -> rows(rows).size() == 3);
		// The first row view is kept. After the claim, fresh renders show the claimed mark and
		// hide the claim button.
		View first = row(rows, 0);
		assertTrue(rows(rows).get(0).contains("¥10"));
		first.findViewById(R.id.shopcoupon_item_receive).performClick();
		waitFor(() -> "领用成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> row(rows, 0).findViewById(R.id.shopcoupon_item_received).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.shopcoupon_item_receive).getVisibility());

		// Clicking the kept view's button again asks the server a second time, and it refuses. One
		// coupon row exists, and the list still shows three coupons.
		first.findViewById(R.id.shopcoupon_item_receive).performClick();
		waitFor(() -> "优惠劵已领用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.where("usercoupons", "userid", ShopServer.str(user, "_flduserid")).size());
		assertEquals(3, rows(rows).size());
	}

	@Test
	public void couponsWithoutALoginLeaveTheScreenWhenTheLoginIsLeft() {
		// Built with no user signed in, the screen starts LoginActivity at once.
		ActivityController<ShopCouponActivity> coupons = Robolectric.buildActivity(ShopCouponActivity.class,
				new Intent().putExtra("shopid", "11")).setup();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(coupons.get()).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming, as returning from an abandoned login does, makes the screen
		// finish.
		coupons.pause().resume();
		assertTrue(coupons.get().isFinishing());
	}

	// ---- activity centre, nearby shops, meeting coupons ----------------------------------------

	@Test
	public void activityCentreListsCampaignsAndOpensOnesPage() {
		ActiveCenterActivity centre = fromHome(R.id.centerAction, ActiveCenterActivity.class);
		AbsListView rows = list(centre, R.id.lv_active_activeList);
		waitFor(() -> rows(rows).size() == 2);
		// Tapping a campaign opens WebViewActivity with its name and notice text as extras.
		tap(rows, "周末生鲜特惠");
		Intent page = shadowOf(centre).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("周末生鲜特惠", page.getStringExtra("name"));
		assertTrue(page.getStringExtra("notice").contains("每周六日生鲜八折"));
	}

	@Test
	public void nearbyShopsComeNearestFirstWithTheirProducts() {
		// The position equals one shop's coordinates, so that shop comes first at 0.0 km.
		at(116.40, 39.90);
		NearShopActivity near = fromHome(R.id.nearShop, NearShopActivity.class);
		AbsListView rows = list(near, R.id.nearshop_shoplist);
		waitFor(() -> rows(rows).size() == 3);
		assertTrue(rows(rows).get(0).contains("京城优选"));
		assertTrue(rows(rows).get(0).contains("0.0km"));
		assertTrue(rows(rows).get(0).contains("北京市东城区前门大街3号"));
		assertTrue(rows(rows).get(1).contains("绿源生活馆"));
		View first = row(rows, 0);
		// Each shop row holds a grid of its products, and tapping one opens its detail.
		AbsListView products = (AbsListView) first.findViewById(R.id.nearshop_shopitem_grdproduct);
		assertTrue(rows(products).get(0).contains("￥99.00"));
		tap(products, "￥99.00");
		ProductDetailActivity detail = next(near, ProductDetailActivity.class);
		waitFor(() -> "北京烤鸭".equals(text(detail, R.id.product_detail_activity_fldname)));
		// The shop-info part of the row opens that shop's page.
		first.findViewById(R.id.nearshop_shopitem_shopinfo).performClick();
		assertEquals("京城优选", text(next(near, ShopActivity.class), R.id.shopname));

		// The search from the nearby screen opens a new NearShopActivity filtered by the key.
		click(near, R.id.nshop_search);
		Activity search = next(near, SearchActivity.class);
		((TextView) search.findViewById(R.id.txt_search_key)).setText("邢台");
		click(search, R.id.img_search_btn);
		NearShopActivity found = next(search, NearShopActivity.class);
		AbsListView foundRows = list(found, R.id.nearshop_shoplist);
		waitFor(() -> rows(foundRows).size() == 1 && rows(foundRows).get(0).contains("邢台百货"));
	}

	@Test
	public void meetingCouponsShowTheBalanceAndTheRecordsOfTheMeeting() {
		signIn("13912345678", "123456");
		// A sign record ties the user to meeting 1, so the sign list shows one meeting.
		JsonObject sign = new JsonObject();
		sign.addProperty("username", "13912345678");
		sign.addProperty("meetingid", "1");
		sign.addProperty("signdate", "2015-03-01 10:00:00");
		server.table("meetingsigns").add(sign);
		MeetingSignActivity meetings = open(MeetingSignActivity.class, new Intent());
		AbsListView list = list(meetings, R.id.lv_activity_sign_list);
		waitFor(() -> rows(list).size() == 1);
		// The meeting row opens its coupon list, which shows two records and the balance.
		row(list, 0).findViewById(R.id.lin_meeting_info).performClick();
		MyQuanListActivity quan = next(meetings, MyQuanListActivity.class);
		AbsListView rows = list(quan, R.id.lv_myquan_list);
		waitFor(() -> rows(rows).size() == 2 && "42.50".equals(text(quan, R.id.txt_myincomerebate_recharge)));
		View first = row(rows, 0);
		assertEquals("HY20240501001", ((TextView) first.findViewById(R.id.txt_wallte_item_id)).getText().toString());
		assertEquals("会议券", ((TextView) first.findViewById(R.id.txt_wallte_item_name)).getText().toString());
	}

	// ---- helpers -------------------------------------------------------------------------------

	private MainActivity main() {
		// The settle lets Home build and start its loads before a test taps it.
		MainActivity main = open(MainActivity.class, new Intent());
		settle(200);
		return main;
	}

	/** Taps a view of the Home tab and opens the screen it starts. */
	private <T extends Activity> T fromHome(int id, Class<T> cls) {
		MainActivity main = main();
		click(main, id);
		return next(main, cls);
	}

	/** Home's search box, the product search with the key typed, then the list it opens. */
	private ProductListActivity search(String key) {
		SearchActivity search = fromHome(R.id.edt_search_home_fragment, SearchActivity.class);
		((TextView) search.findViewById(R.id.txt_search_key)).setText(key);
		click(search, R.id.img_search_btn);
		return next(search, ProductListActivity.class);
	}

	private ProductDetailActivity detail(String key) {
		// The key must match exactly one product, since the list is expected to hold a single row.
		ProductListActivity list = search(key);
		AbsListView rows = list(list, R.id.product_list_frg_list);
		waitFor(() -> rows(rows).size() == 1);
		tap(rows, key);
		ProductDetailActivity detail = next(list, ProductDetailActivity.class);
		// Uses contains rather than equals, because the shown name can be longer than the key, as
		// 有机大米 is for 大米.
		waitFor(() -> text(detail, R.id.product_detail_activity_fldname).contains(key));
		return detail;
	}

	/** The nearest shop from Home's nearby shops, as the phone at lng/lat sees it. */
	private ShopActivity nearestShop(double lng, double lat) {
		// The position must be set before Home opens the nearby screen, which is expected to list
		// three shops here.
		at(lng, lat);
		NearShopActivity near = fromHome(R.id.nearShop, NearShopActivity.class);
		AbsListView rows = list(near, R.id.nearshop_shoplist);
		waitFor(() -> rows(rows).size() == 3);
		row(rows, 0).findViewById(R.id.nearshop_shopitem_shopinfo).performClick();
		return next(near, ShopActivity.class);
	}

	private void at(double lng, double lat) {
		Location location = new Location("gps");
		location.setLongitude(lng);
		location.setLatitude(lat);
		// Calls the listener method directly, bypassing LocationManager; the coordinates are set
		// at once, and geocoding starts on its own thread.
		app().onLocationChanged(location);
	}

	private static void click(Activity activity, int id) {
		// performClick returns true only when a click listener ran, so a view that ignores clicks
		// fails the test.
		assertTrue(activity.findViewById(id).performClick());
	}

	private static AbsListView list(Activity activity, int id) {
		View v = activity.findViewById(id);
		// A pull-to-refresh wrapper holds the real list inside it; any other id is the list
		// itself.
		return v instanceof PullToRefreshAdapterViewBase ? (AbsListView) ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView()
				: (AbsListView) v;
	}

	/** The data rows of a list (header and footer left out), each rendered as its adapter draws it. */
	private static List<String> rows(AbsListView list) {
		List<String> out = new ArrayList<String>();
		// Counting the wrapped adapter leaves out the header and footer rows that pull-to-refresh
		// lists add.
		int n = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount()
				: list.getAdapter().getCount();
		for (int i = 0; i < n; i++) {
			StringBuilder sb = new StringBuilder();
			texts(row(list, i), sb);
			out.add(sb.toString());
		}
		return out;
	}

	private static View row(AbsListView list, int index) {
		int from = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
		// getView gets no view to reuse, so each call builds a new view from the adapter's current
		// data, separate from what the list shows.
		return list.getAdapter().getView(from + index, null, list);
	}

	/** Taps the first data row showing the text, as the user does. */
	private static void tap(AbsListView list, String text) {
		// The item click needs the adapter position, which counts the headers, while rows is
		// indexed from the first data row.
		int from = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				list.performItemClick(row(list, i), from + i, list.getAdapter().getItemId(from + i));
				return;
			}
		}
		// The message lists every row's text, showing what was there instead.
		throw new AssertionError("no row shows " + text + ": " + rows);
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden views and their children add nothing, so rows hold only what the user sees.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Each text is followed by '|', so neighbouring texts cannot merge into a false match.
			sb.append(((TextView) v).getText()).append('|');
		}
		// Nested adapter views, such as a row's product grid, are skipped; has and rows read those
		// through their adapters.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static boolean has(View v, String text) {
		if (v instanceof AbsListView) {
			// A list is read through its adapter, since its child views need not exist.
			return String.join("", rows((AbsListView) v)).contains(text);
		}
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString().contains(text);
	}

	private View popup() {
		// Takes the latest popup shown anywhere in the app, which must still be showing.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertNotNull(pop);
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private GridView popupGrid(int id) {
		return (GridView) popup().findViewById(id);
	}

	/** The index-th choice grid (colour, then size) of the spec popup. */
	private static GridView grid(View pop, int index) {
		// Each spec group is a child of the items container and holds its own choice grid.
		ViewGroup items = (ViewGroup) pop.findViewById(R.id.items_product_detail_pop);
		return (GridView) items.getChildAt(index).findViewById(R.id.grd_product_detail_pop_item);
	}

	private static void answer(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		// Runs the work the click posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the pull-to-refresh view down (pull-down refresh) or up (next page), as a finger does. */
	private void pull(Activity activity, int id, boolean up) {
		// Advances the main looper by a second, so delayed work from the previous pull runs before
		// the new drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View v = activity.findViewById(id);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		// A 600-pixel drag: negative (finger moving up) for the next page, positive for a refresh.
		float dy = up ? -600 : 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart cover the drag in equal 60-pixel steps, so the view sees a gesture
		// rather than a jump; the up event lands at the full distance after 120 ms.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
