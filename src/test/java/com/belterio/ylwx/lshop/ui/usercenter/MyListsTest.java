/*
 * Drives the Me tab's list screens against the stub shop server. Each test seeds rows for the
 * signed-in member with row, favorite or fan, then opens the Me tab, enters one screen and reads
 * its PullToRefreshListView column by column. The favourites test shows that rows added after a
 * screen has loaded appear only after a pull. Row order in every list is newest first, so expected
 * columns run in reverse of the order of seeding.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.ui.MeTabTest;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.ShopServer;

/** Coupons, points, favourites, self-media and fans from the Me tab. */
public class MyListsTest extends MeTabTest {

	/**
	 * Builds one JSON row tagged with the current userid and appends it to the named server table.
	 * keyAndValue alternates key and value, so an odd count reads past the end and throws. For
	 * example, row("points", "name", "签到") adds {userid, name: "签到"}.
	 */
	private void row(String table, String... keyAndValue) {
		JsonObject r = new JsonObject();
		r.addProperty("userid", userid);
		for (int i = 0; i < keyAndValue.length; i += 2) {
			r.addProperty(keyAndValue[i], keyAndValue[i + 1]);
		}
		server.table(table).add(r);
	}

	/**
	 * Each call takes a fresh id from server.nextId(), so favouriting the same product twelve
	 * times gives twelve distinct rows, which the paging test relies on. Shop favourites pass null
	 * for proid.
	 */
	private void favorite(String type, String proid, String shopid) {
		row("favorites", "id", server.nextId(), "type", type, "proid", proid, "shopid", shopid);
	}

	/**
	 * Registers a user with password "123456" and sets its parent through _fldparentid. Passing
	 * userid makes it the member's fan; any other id keeps it out of the member's count.
	 */
	private JsonObject fan(String name, String parent) {
		JsonObject fan = server.addUser(name, "123456");
		fan.addProperty("_fldparentid", parent);
		return fan;
	}

	/**
	 * Three coupons are seeded and the third is used (isuse "1"). The header expects 30.00, the
	 * sum of the ¥20 and ¥10 listed for the two unused coupons, and the used coupon appears in
	 * neither.
	 */
	@Test
	public void couponsShowTheUnusedOnesAndTheirSum() {
		member();
		row("usercoupons", "usercouponid", "1", "couponid", "401", "isuse", "0");
		row("usercoupons", "usercouponid", "2", "couponid", "403", "isuse", "0");
		row("usercoupons", "usercouponid", "3", "couponid", "402", "isuse", "1");
		meTab();
		MyCouponActivity a = entry(R.id.layout_person_coupon, MyCouponActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_mycoupon_list);
		// The total is read before the list is awaited, so it must already be set when entry
		// returns.
		assertEquals("￥30.00", text(a, R.id.txt_mycoupon_coupon));
		waitFor(() -> count(lv) == 2);
		assertEquals(Arrays.asList("¥20", "¥10"), column(lv, R.id.shopcoupon_item_mony));
		assertEquals(Arrays.asList("全场通用", "店铺通用:绿源生活馆"), column(lv, R.id.txt_shopcoupon_item_coupontype));
		// Index 1 is the shop-only coupon, the second row listed.
		assertEquals("满100元使用", column(lv, R.id.txt_shopcoupon_item_minimony).get(1));
	}

	/**
	 * The total 12 is 5 + 7. 签到 is dated a day later, so it is listed first.
	 */
	@Test
	public void pointsShowTheTotalAndTheHistory() {
		member();
		row("points", "name", "购物奖励", "date", "2024-06-01", "integral", "5", "ordernum", "202406011");
		row("points", "name", "签到", "date", "2024-06-02", "integral", "7", "ordernum", "");
		meTab();
		MyPointActivity a = entry(R.id.layout_person_point, MyPointActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_mypoint_list);
		assertEquals("12", text(a, R.id.txt_mywalltedetail_point));
		waitFor(() -> count(lv) == 2);
		assertEquals(Arrays.asList("签到", "购物奖励"), column(lv, R.id.txt_wallte_item_name));
	}

	@Test
	public void favouritesOpenTheirProductOrShopAndCanBeRemoved() {
		member();
		favorite("product", "101", "11");
		favorite("product", "104", "12");
		favorite("shop", null, "11");
		meTab();
		MyFavoritesActivity a = entry(R.id.btn_user_product, MyFavoritesActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_myfavorite_list);
		// Three favourites are seeded, but the product tab shows only the two of kind "product".
		waitFor(() -> count(lv) == 2);
		// Product 104, seeded second, comes first. Row 1 is product 101, which carries the 49.00
		// price and is the product opened below.
		assertEquals(Arrays.asList("电热水壶", "有机大米"), column(lv, R.id.favoriteitem_pname));
		assertEquals("￥49.00", column(lv, R.id.favoriteitem_price).get(1));

		rows(lv).get(1).findViewById(R.id.favoriteitem_pimage).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", ((Product) detail.getSerializableExtra("product")).get_fldautoid());
		assertEquals(Constants.GET_PRDOUCT_COLLECTION, detail.getStringExtra("target"));

		// Cancelling row 0 removes product 104 from the server's favorites table. Two rows remain
		// for the user: product 101 and the shop.
		rows(lv).get(0).findViewById(R.id.favoriteitem_cfavorite).performClick();
		waitFor(() -> count(lv) == 1);
		assertEquals("已成功取消商品收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("有机大米"), column(lv, R.id.favoriteitem_pname));
		assertEquals(2, server.where("favorites", "userid", userid).size());

		a.findViewById(R.id.btn_myfavorite_shop).performClick();
		// The list still holds one product row just after the tab switch, so the wait also checks
		// the shop name to know the reload has happened.
		waitFor(() -> count(lv) == 1 && column(lv, R.id.favoriteitem_shopname).equals(Arrays.asList("绿源生活馆")));
		assertEquals("河北省石家庄市长安区中山东路1号", column(lv, R.id.favoriteitem_adress).get(0));
		rows(lv).get(0).findViewById(R.id.favoriteitem_shopname).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		// The favourite stores shopid 11, while the opened BestShop carries the shop owner's user
		// id, 501.
		assertEquals("501", ((BestShop) shop.getSerializableExtra("shop")).get_flduserid());
		rows(lv).get(0).findViewById(R.id.favoriteitem_csfavorite).performClick();
		waitFor(() -> count(lv) == 0);
		assertEquals("已成功取消店铺收藏", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Twelve product favourites are seeded. The first page holds 10, and pull(lv, true) brings in
	 * the remaining 2.
	 */
	@Test
	public void favouritesRefreshTheKindShownAndSwitchingTabsStartsAgain() {
		member();
		for (int i = 0; i < 12; i++) {
			favorite("product", "101", "11");
		}
		favorite("shop", null, "11");
		meTab();
		MyFavoritesActivity a = entry(R.id.btn_user_product, MyFavoritesActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_myfavorite_list);
		waitFor(() -> count(lv) == 10);
		pull(lv, true);
		waitFor(() -> count(lv) == 12);

		a.findViewById(R.id.btn_myfavorite_shop).performClick();
		waitFor(() -> count(lv) == 1);
		// Switching back to products starts again from page one. After settle(300) the count is
		// checked again, to show that no second page was appended late.
		a.findViewById(R.id.btn_myfavorite_product).performClick();
		waitFor(() -> count(lv) == 10);
		settle(300);
		assertEquals(10, count(lv));

		a.findViewById(R.id.btn_myfavorite_shop).performClick();
		waitFor(() -> count(lv) == 1);
		// The new shop favourite is added after the list loaded. Only the pull-down reload shows
		// it, and it is placed ahead of the older one.
		favorite("shop", null, "12");
		pull(lv, false);
		waitFor(() -> column(lv, R.id.favoriteitem_shopname).equals(Arrays.asList("邢台百货", "绿源生活馆")));
	}

	@Test
	public void selfMediaShowsTheUserAndOpensTheFans() {
		// member() returns a JsonObject that takes the salary later shown on the media screen.
		member().addProperty("salary", "66.00");
		fan("fan1", userid);
		fan("fan2", userid);
		fan("stranger", "1");
		meTab();
		MediaActivity a = entry(R.id.layout_media, MediaActivity.class);
		// The fan count is 2 because "stranger" has parent "1", not the member.
		waitFor(() -> text(a, R.id.txt_media_myfance).equals("2"));
		assertEquals("13900000001", text(a, R.id.txt_media_nikename));
		assertEquals("66.00", text(a, R.id.txt_media_mysalary));

		a.findViewById(R.id.btn_media_mysalary).performClick();
		assertEquals(MySalaryTakeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.layout_myfance).performClick();
		MyFanseActivity fans = next(a, MyFanseActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) fans.findViewById(R.id.lv_myfanse_fanseList);
		waitFor(() -> count(lv) == 2);
		assertEquals(Arrays.asList("fan2", "fan1"), column(lv, R.id.txt_myfanceitem_nike));
	}

	/**
	 * The member has 25 direct fans: fan00–fan23 plus 张三. fan-of-fan belongs to fan00, so it is
	 * not counted. Pages hold 20, so the first load shows 20 and one pull adds the last 5.
	 */
	@Test
	public void fansAreSearchedByNameAndPagedByTwenty() {
		member();
		JsonObject first = null;
		for (int i = 0; i < 24; i++) {
			JsonObject f = fan(String.format("fan%02d", i), userid);
			// Keeps the first fan created (fan00), so a second-level fan can be attached to it.
			first = first == null ? f : first;
		}
		fan("张三", userid);
		fan("fan-of-fan", ShopServer.str(first, "_flduserid"));
		meTab();
		MediaActivity media = entry(R.id.layout_media, MediaActivity.class);
		media.findViewById(R.id.layout_myfance).performClick();
		MyFanseActivity a = next(media, MyFanseActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_myfanse_fanseList);
		waitFor(() -> count(lv) == 20);
		pull(lv, true);
		waitFor(() -> count(lv) == 25);
		// Newest first puts fan00 last, at index 24. Its fansenum is 1, counting only fan-of-fan.
		assertEquals("1", column(lv, R.id.txt_myfanceitem_fansenum).get(24));

		((EditText) a.findViewById(R.id.txt_myfance_fancename)).setText("张");
		// The search replaces the list with the matches for "张", leaving only 张三.
		a.findViewById(R.id.btn_myfanse_search).performClick();
		waitFor(() -> column(lv, R.id.txt_myfanceitem_nike).equals(Arrays.asList("张三")));
	}
}
