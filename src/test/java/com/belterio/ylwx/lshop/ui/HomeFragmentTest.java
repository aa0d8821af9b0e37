/*
 * Drives MainActivity's Home tab against ShopServer. Each test opens the app, waits for the first
 * load, and then checks the loaded contents, the icons and links, the coupon dialog or the notice
 * ticker. The helpers lay the window out at 480 by 800 so that clicks have child views to hit,
 * write a place into GlobleApp, and fake a pull-down with touch events. Some tests read
 * ShopServer's request log to count coupon checks. One test holds a server route on a latch so
 * that a reload happens while the ticker is paging.
 */
package com.belterio.ylwx.lshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.controls.IcoButton;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.ui.game.ContextActivity;
import com.belterio.ylwx.lshop.ui.icobutton.ActiveCenterActivity;
import com.belterio.ylwx.lshop.ui.icobutton.LocationActivity;
import com.belterio.ylwx.lshop.ui.icobutton.NearShopActivity;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.scanactivity.ScanActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopCouponActivity;
import com.belterio.ylwx.lshop.ui.slide.SlideShowViewMain;
import com.belterio.ylwx.netphone.PhoneActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.ShopServer;

/** The Home tab: what it loads from ShopServer, its coupon prompt, its notices and the web pages it opens. */
public class HomeFragmentTest extends ShopTest {
	/**
	 * Set by openHome, which every test calls before it touches the screen.
	 */
	private MainActivity main;

	/** Opens the app on its Home tab and waits until the first load is shown. */
	private void openHome() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both conditions are needed. The coupon-switch request in the log shows the coupon check
		// was sent, and a non-empty nearby-shop grid shows the home data was bound. The short
		// settle then lets UI work that was posted afterwards run.
		waitFor(() -> server.log().stream().anyMatch(r -> r.contains("CouponSwitch")) && grid(R.id.grdBestShop).getCount() > 0);
		settle(100);
	}

	private GridView grid(int id) {
		return (GridView) main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private ViewPager ticker() {
		return (ViewPager) main.findViewById(R.id.viewpagers);
	}

	/** Lays the screen out as the device would, so that pagers and grids hold their child views. */
	private void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Puts the device at a place, as a location fix and its address (the host has no geocoder) leave GlobleApp. */
	private void placeAt(double lng, double lat, String province, String city, String district) throws Exception {
		// onLocationChanged receives the fix the way a location update would deliver it.
		// Reflection then writes the province, city and district fields directly.
		Location here = new Location("gps");
		here.setLongitude(lng);
		here.setLatitude(lat);
		app().onLocationChanged(here);
		String[] names = { "province", "city", "district" };
		String[] values = { province, city, district };
		for (int i = 0; i < names.length; i++) {
			Field field = GlobleApp.class.getDeclaredField(names[i]);
			field.setAccessible(true);
			field.set(app(), values[i]);
		}
	}

	/** Drags the page down from its top and lets go, as a finger pulls it to refresh. */
	private void pullDown() {
		layout(main.getWindow().getDecorView());
		View page = main.findViewById(R.id.pull_refresh_scrollview);
		long t = SystemClock.uptimeMillis();
		// All events share one time stamp. The moves step 10 pixels at a time from y 110 to 700,
		// which is 60 moves and a drag of 600 pixels below the down point.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 110; y <= 700; y += 10) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	private Intent started() {
		// Robolectric removes each intent it returns here, so every call consumes one start and
		// the following call sees the next one.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void homeShowsWhatTheServerComputesForTheUsersPlace() throws Exception {
		// The place is set before openHome so that the very first load already carries it.
		placeAt(114.52, 38.05, "河北省", "石家庄市", "长安区");
		openHome();
		// notices for everywhere and for 河北省, not the 北京市 one; the ticker moves on by itself
		assertEquals(2, ticker().getAdapter().getCount());
		assertTrue(Arrays.asList("春节期间配送安排", "河北地区满99包邮").contains(text(R.id.textviewnotices)));
		SlideShowViewMain slides = (SlideShowViewMain) main.findViewById(R.id.slideshowView);
		assertEquals(2, slides.getSlideAdapter().getCount());
		// hot: 2 tiles and the rest in the grid; discount: 3 tiles (activity price when active) and the grid
		assertEquals("有机大米", text(R.id.textBestFirst));
		assertEquals("纯棉毛巾", text(R.id.textBestSecond));
		assertEquals(3, grid(R.id.grdSBestProduct).getCount());
		assertEquals("49.00", text(R.id.textLimitFirstp));
		assertEquals("浓缩洗衣液", text(R.id.textLimitSecond));
		assertEquals("30.00", text(R.id.textLimitSecondp));
		assertEquals("北京烤鸭", text(R.id.textLimitThird));
		assertEquals(2, grid(R.id.grdSLimitProduct).getCount());
		// nearby: the nearest shop first, its products first
		BestShop nearest = (BestShop) grid(R.id.grdBestShop).getItemAtPosition(0);
		assertEquals("绿源生活馆", nearest.get_flddianname());
		assertEquals(3, grid(R.id.grdBestShop).getCount());
		assertEquals("有机大米", ((Product) grid(R.id.grdAreaProduct).getItemAtPosition(0)).get_fldname());
		// The ad image keeps its target link in its view tag. The same URL is expected again when
		// the ad is clicked in the web-page test.
		assertEquals(ShopServer.BASE + "/Web/Auction.aspx", main.findViewById(R.id.imageAd).getTag());
		// the local-service icon names the district
		IcoButton local = (IcoButton) main.findViewById(R.id.localService);
		assertEquals("长安区", ((TextView) local.getChildAt(1)).getText().toString());
		// pictures come from the server
		ImageView first = (ImageView) main.findViewById(R.id.imageBestFirst);
		// Images arrive asynchronously, so the test polls for the drawable instead of asserting at
		// once.
		waitFor(() -> first.getDrawable() != null);

		// a nearby shop opens its shop screen
		layout(main.getWindow().getDecorView());
		GridView shops = grid(R.id.grdBestShop);
		// performItemClick needs a real child view, which exists only after the layout above. The
		// started intent carries the shop as a serializable extra with detail id 11.
		shops.performItemClick(shops.getChildAt(0), 0, 0);
		Intent shop = started();
		assertEquals("11", ((BestShop) shop.getSerializableExtra("shop")).get_flduserdetailid());
	}

	@Test
	public void theIconsOpenTheirScreens() {
		openHome();
		// icons and screens are parallel arrays: index i pairs a tap with the activity it must
		// start. The message icon expects LoginActivity because nobody is signed in during this
		// test.
		int[] icons = { R.id.nearShop, R.id.localService, R.id.yyy, R.id.freeTel,
				R.id.img_homecode_home_fragment, R.id.img_homemessage_home_fragment };
		Class<?>[] screens = { NearShopActivity.class, LocationActivity.class, ContextActivity.class,
				PhoneActivity.class, ScanActivity.class, LoginActivity.class };
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
		main.findViewById(R.id.callCenter).performClick();
		// The call-centre icon is expected to start an intent whose data is a tel: URI built from
		// the call_center string.
		assertEquals("tel:" + main.getString(R.string.call_center), started().getDataString());
	}

	@Test
	public void pullDownReloadsWithoutAskingForTheCouponAgain() {
		openHome();
		// Renaming product 101 on the server gives a visible marker that the pull-down reload
		// really reached the server.
		server.find("products", "_fldautoid", "101").addProperty("_fldname", "新米");
		pullDown();
		waitFor(() -> text(R.id.textBestFirst).equals("新米"));
		// Exactly one coupon-switch request in the log means the first load sent it and the reload
		// did not.
		assertEquals(1, server.log().stream().filter(r -> r.contains("CouponSwitch")).count());
	}

	@Test
	public void aShopCouponOnTheServerIsOfferedAndReceiveOpensThatShopsCoupons() {
		openHome();
		// The seeded server data offers a shop coupon, so the first load leaves a dialog showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.img_dialog_item_coupon_receive).performClick();
		Intent coupons = started();
		assertEquals(ShopCouponActivity.class.getName(), coupons.getComponent().getClassName());
		assertEquals("11", coupons.getStringExtra("shopid"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noCouponLeftForTheUserShowsNoPromptAndTheHomeStaysUp() {
		String userid = ShopServer.str(signIn("buyer", "123456"), "_flduserid");
		// These two claims mark coupons 401 and 404 as already taken by this user, which leaves
		// the coupon check nothing to offer.
		for (String couponid : new String[] { "401", "404" }) {
			JsonObject claim = new JsonObject();
			claim.addProperty("userid", userid);
			claim.addProperty("couponid", couponid);
			server.table("usercoupons").add(claim);
		}
		openHome();
		assertTrue(server.log().stream().anyMatch(r -> r.contains("CouponSwitch") && r.contains(userid)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Either no dialog at all or a dialog that is not showing counts as no prompt. The home
		// text check then shows the load still completed.
		assertTrue(dialog == null || !dialog.isShowing());
		assertEquals("有机大米", text(R.id.textBestFirst));
	}

	@Test
	public void withNoNoticesTheTickerKeepsRunningUntilNoticesCome() {
		// With the notices table empty, the first load returns no notices and the ticker starts
		// with an empty adapter.
		server.table("notices").clear();
		openHome();
		assertEquals(0, ticker().getAdapter().getCount());
		settle(2500); // the ticker's first tick finds no notice
		// The added notices use type 1 and an empty area, the shape this test expects to be shown
		// when no place has been set.
		for (String title : new String[] { "甲", "乙" }) {
			JsonObject notice = new JsonObject();
			notice.addProperty("type", "1");
			notice.addProperty("area", "");
			notice.addProperty("_fldtitle", title);
			notice.addProperty("_fldcontent", "<p>" + title + "</p>");
			server.table("notices").add(notice);
		}
		pullDown();
		waitFor(() -> ticker().getAdapter().getCount() == 2);
		// Reaching page 1 shows that the ticker kept its timer alive through the empty period and
		// advances again once notices exist.
		waitFor(() -> ticker().getCurrentItem() == 1);
		assertEquals("乙", text(R.id.textviewnotices));
	}

	@Test
	public void aNoticeRemovedOnTheServerLeavesTheTickerAsItTurnsDuringThePullDown() throws Exception {
		placeAt(114.52, 38.05, "河北省", "石家庄市", "长安区");
		openHome();
		// After this removal the reload returns one notice, while the ticker still pages over two.
		server.table("notices").remove(server.find("notices", "_fldtitle", "河北地区满99包邮"));
		// the reload is held after it has read the notices, while the ticker turns to its second page
		CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
		// The handler counts down reached, then blocks until release (or for 10 s at most), and
		// answers with an empty banner list.
		server.route("/Home/GetBanner.ashx", req -> {
			reached.countDown();
			release.await(10, TimeUnit.SECONDS);
			return "[]";
		});
		pullDown();
		waitFor(() -> reached.getCount() == 0);
		// Turning to page 0 and then to page 1 while the reload is held leaves the ticker on the
		// page that the reload will take away.
		ticker().setCurrentItem(0);
		ticker().setCurrentItem(1);
		// Releasing the latch lets the reload finish. The ticker must then shrink to one notice
		// and show the one that remains, even though its current page no longer exists.
		release.countDown();
		waitFor(() -> ticker().getAdapter().getCount() == 1);
		assertEquals("春节期间配送安排", text(R.id.textviewnotices));
	}

	@Test
	public void tappingTheTickerListsEveryNoticeWithItsHtmlBody() {
		openHome();
		layout(main.getWindow().getDecorView());
		ViewPager ticker = ticker();
		ticker.getChildAt(0).performClick();
		NoticesActivity notices = next(main, NoticesActivity.class);
		assertEquals("公告", ((TextView) notices.findViewById(R.id.txt_notices_title)).getText().toString());
		ListView list = (ListView) notices.findViewById(R.id.lv_notices);
		// With no place set in this test, only one notice is listed.
		assertEquals(1, list.getAdapter().getCount());
		// getView builds the row straight from the adapter, so the list itself needs no layout.
		// trim removes the whitespace left around the text rendered from the HTML body.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春节期间配送安排", ((TextView) row.findViewById(R.id.noticetitle)).getText().toString());
		assertEquals("春节期间正常配送，初一至初三暂停。",
				((TextView) row.findViewById(R.id.noticecontent)).getText().toString().trim());
	}

	@Test
	public void iconsAndTheAdOpenTheirWebPagesAndTheActivityCentreItsHtml() {
		openHome();
		// icons, names and urls are parallel arrays: each click must open WebViewActivity with
		// that title and that loaded URL. The ad uses the app name as its title.
		int[] icons = { R.id.deposer, R.id.auction, R.id.imageAd };
		String[] names = { "一元夺宝", "积分商城", main.getString(R.string.app_name) };
		String[] urls = { main.getString(R.string.deposer), main.getString(R.string.auction), ShopServer.BASE + "/Web/Auction.aspx" };
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			WebViewActivity web = next(main, WebViewActivity.class);
			assertEquals(names[i], ((TextView) web.findViewById(R.id.txt_webview_title)).getText().toString());
			assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		}
		layout(main.getWindow().getDecorView());
		// Child 0 of SlideShowViewMain is taken to be its inner ViewPager, and a click on its
		// first slide is expected to load /Web/Deposer.aspx from ShopServer.
		ViewPager slides = (ViewPager) ((ViewGroup) main.findViewById(R.id.slideshowView)).getChildAt(0);
		slides.getChildAt(0).performClick();
		WebViewActivity banner = next(main, WebViewActivity.class);
		assertEquals(ShopServer.BASE + "/Web/Deposer.aspx", shadowOf((WebView) banner.findViewById(R.id.webview)).getLastLoadedUrl());

		main.findViewById(R.id.centerAction).performClick();
		ActiveCenterActivity centre = next(main, ActiveCenterActivity.class);
		ListView actives = ((PullToRefreshListView) centre.findViewById(R.id.lv_active_activeList))
				.getRefreshableView();
		// The list must hold more than one item because the click below uses position 1, with
		// position 0 taken by the list's header.
		waitFor(() -> actives.getAdapter() != null && actives.getAdapter().getCount() > 1);
		JsonObject campaign = server.table("campaigns").get(0);
		actives.performItemClick(null, 1, 0);
		WebViewActivity web = next(centre, WebViewActivity.class);
		assertEquals(ShopServer.str(campaign, "CampaignName"), ((TextView) web.findViewById(R.id.txt_webview_title)).getText().toString());
		// The campaign content is loaded as HTML data rather than as a URL, so it is read back
		// through getLastLoadDataWithBaseURL.
		assertEquals(ShopServer.str(campaign, "CampaignContent"),
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
	}
}
