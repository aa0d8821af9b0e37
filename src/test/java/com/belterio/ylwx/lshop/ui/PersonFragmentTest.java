/*
 * Runs the Me tab through MeTabTest's member and meTab helpers, against rows added straight into
 * ShopServer tables: favorites, orders, user coupons, points and a device record. Each test fills
 * the tables before meTab so that the first load sees them. It then reads the tab's texts, taps
 * its entries and reads the intents the activity started. The last three tests cover logout, a
 * device with no sign-in and a user deleted on the server; these end on the Home tab or the
 * sign-in screen.
 */
package com.belterio.ylwx.lshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.PersonInfo;
import com.belterio.ylwx.lshop.ui.bindingdevice.IntelligentDeviceBinding;
import com.belterio.ylwx.lshop.ui.leagueconstruction.LeagueconstructionInfoActivity;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.meeting.MeetingSignActivity;
import com.belterio.ylwx.lshop.ui.recodephone.TuiPhoneActivity;
import com.belterio.ylwx.lshop.ui.setting.Setting;
import com.belterio.ylwx.lshop.ui.usercenter.AgreementActivity;
import com.belterio.ylwx.lshop.ui.usercenter.DailyActivity;
import com.belterio.ylwx.lshop.ui.usercenter.DiscountOrderActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MediaActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyCouponActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyDirectOrderActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyFavoritesActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyInfoActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyOrderActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyPointActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyRepository;
import com.belterio.ylwx.lshop.ui.usercenter.MySalaryActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MySundayOrderActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyWallteActivity;
import com.belterio.ylwx.lshop.ui.usercenter.MyWallteDetailActivity;
import com.belterio.ylwx.lshop.ui.usercenter.ZhiNengActivity;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.google.gson.JsonObject;

/** The Me tab: the profile, counts and order numbers from ShopServer, its entries, logout, and a user it doesn't know. */
public class PersonFragmentTest extends MeTabTest {

	/**
	 * Reads userid, so member() must run first. A shop favorite is added with a null proid.
	 */
	private void favorite(String type, String proid, String shopid) {
		JsonObject f = new JsonObject();
		f.addProperty("id", server.nextId());
		f.addProperty("userid", userid);
		f.addProperty("type", type);
		f.addProperty("proid", proid);
		f.addProperty("shopid", shopid);
		server.table("favorites").add(f);
	}

	@Test
	public void showsTheProfileCountsAndOrderNumbersOfTheUser() {
		// member() returns the user's server row, so balance and salary are added to it before
		// meTab reads the profile.
		member().addProperty("balance", "88.50");
		user.addProperty("salary", "12.00");
		// Two product favorites and one shop favorite give the counts 2 and 1 that are asserted
		// below.
		favorite("product", "101", "11");
		favorite("product", "104", "12");
		favorite("shop", null, "11");
		// The normal orders give one 待付款, two 待收货 and one 交易完成, which yields 1, 2 and 1 below. The
		// zhineng order in 待付款 is not part of the pay count of 1.
		order("normal", "待付款", "有机大米");
		order("normal", "待收货", "纯棉毛巾");
		order("normal", "待收货", "电热水壶");
		order("normal", "交易完成", "北京烤鸭");
		order("zhineng", "待付款", "智能电饭煲");
		// Three coupons are added for the user. The one with isuse 1 is already used, and the two
		// unused ones, 401 and 403, are expected to total 30.00.
		for (String[] c : new String[][] { { "401", "0" }, { "403", "0" }, { "402", "1" } }) {
			JsonObject u = new JsonObject();
			u.addProperty("usercouponid", server.nextId());
			u.addProperty("userid", userid);
			u.addProperty("couponid", c[0]);
			u.addProperty("isuse", c[1]);
			server.table("usercoupons").add(u);
		}
		JsonObject p = new JsonObject();
		p.addProperty("userid", userid);
		p.addProperty("integral", "7");
		server.table("points").add(p);
		// The device row supplies the imei1 extra checked at the end. layout_phone gets its own
		// wait because it turns visible after the rest of the tab.
		JsonObject jinli = new JsonObject();
		jinli.addProperty("userid", userid);
		jinli.addProperty("imei1", "860000000000001");
		jinli.addProperty("mymoney", "3.00");
		server.table("jinli").add(jinli);

		meTab();
		assertEquals("2", text(main, R.id.txt_person_productcount));
		assertEquals("1", text(main, R.id.txt_person_shopcount));
		assertEquals("88.50", text(main, R.id.txt_person_balance));
		assertEquals("30.00", text(main, R.id.txt_person_coupons));
		assertEquals("7", text(main, R.id.txt_person_point));
		assertEquals("12.00", text(main, R.id.txt_person_salary));
		assertEquals("待付款(1)", text(main, R.id.txt_user_person_payname));
		assertEquals("待收货(2)", text(main, R.id.txt_person_collect));
		assertEquals("已完成(1)", text(main, R.id.txt_person_finished));
		// The user row has no nosign field here, so the daily entry is visible; the next test
		// covers the opposite case.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_user_daily).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_openshop).getVisibility());
		waitFor(() -> main.findViewById(R.id.layout_phone).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.layout_phone).performClick();
		Intent league = shadowOf(main).getNextStartedActivity();
		assertEquals(LeagueconstructionInfoActivity.class.getName(), league.getComponent().getClassName());
		assertEquals("860000000000001", league.getStringExtra("imei1"));
		assertEquals("13900000001", league.getStringExtra("username"));
	}

	@Test
	public void aUserWhoMayNotSignDailyHasNoDailyEntry() {
		// With nosign set to 1 on the user row the daily entry must go; the wait allows it to
		// disappear after the first draw.
		member().addProperty("nosign", "1");
		meTab();
		waitFor(() -> main.findViewById(R.id.btn_user_daily).getVisibility() == View.GONE);
	}

	@Test
	public void everyEntryOpensItsScreen() {
		member();
		meTab();
		// Each pair is a Me-tab view and the activity its click must start. Several views share
		// one screen, such as the four order entries that all open MyOrderActivity.
		Object[][] entries = { { R.id.img_person_personlogo, MyInfoActivity.class }, { R.id.txt_user_infolable, MyInfoActivity.class },
				{ R.id.btn_user_daily, DailyActivity.class }, { R.id.layout_person_balance, MyWallteDetailActivity.class },
				{ R.id.layout_person_coupon, MyCouponActivity.class }, { R.id.layout_person_point, MyPointActivity.class },
				{ R.id.layout_person_salary, MySalaryActivity.class }, { R.id.btn_user_product, MyFavoritesActivity.class },
				{ R.id.btn_user_shop, MyFavoritesActivity.class }, { R.id.layout_person_wallte, MyWallteActivity.class },
				{ R.id.layout_person_order, MyOrderActivity.class }, { R.id.layout_person_pay, MyOrderActivity.class },
				{ R.id.layout_person_collect, MyOrderActivity.class }, { R.id.layout_person_finished, MyOrderActivity.class },
				{ R.id.layout_media, MediaActivity.class }, { R.id.layout_raiders, WebViewActivity.class },
				{ R.id.layout_openshop, AgreementActivity.class }, { R.id.layout_repository, MyRepository.class },
				{ R.id.layout_purchase, DirectPurchaseActivity.class }, { R.id.layout_huiyi, MeetingSignActivity.class },
				{ R.id.layout_activity_zhineng, ZhiNengActivity.class }, { R.id.layout_activity_discountorder, DiscountOrderActivity.class },
				{ R.id.layout_activity_directorder, MyDirectOrderActivity.class },
				{ R.id.layout_activity_discountsunday, MySundayOrderActivity.class }, { R.id.layout_setting, Setting.class },
				{ R.id.layout_intelligent_around_binding, IntelligentDeviceBinding.class }, { R.id.layout_tuijianphone, TuiPhoneActivity.class } };
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			// Reading one started intent after each click keeps clicks and intents in step,
			// because each read consumes one intent.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
			// These two screens receive the user as a PersonInfo extra, which is checked through
			// its user id.
			if (e[1] == MyCouponActivity.class || e[1] == MediaActivity.class) {
				assertEquals(userid, ((PersonInfo) started.getSerializableExtra("person")).getUserId());
			}
		}
		// Both entries are clicked again after the loop to read their extras: the pay entry passes
		// orderType "1" and the shop favorites entry passes favoritetype "shop".
		main.findViewById(R.id.layout_person_pay).performClick();
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("orderType"));
		main.findViewById(R.id.btn_user_shop).performClick();
		assertEquals("shop", shadowOf(main).getNextStartedActivity().getStringExtra("favoritetype"));
	}

	@Test
	public void logoutAsksAndReturnsToHome() {
		member();
		meTab();
		main.findViewById(R.id.btn_logout_person_fragment).performClick();
		// yes() presses the positive button of the latest alert that is showing, which confirms
		// the logout question.
		yes();
		settle(200);
		assertEquals(0, ((FragmentTabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
		// the app opened again in the same process loads its Home
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new activity must still load the Home data, while getValLogin reports that nobody is
		// signed in.
		waitFor(() -> ((GridView) main.findViewById(R.id.grdBestShop)).getCount() > 0);
		assertFalse(LoginUtils.getValLogin(app()));
	}

	@Test
	public void signedOutItOpensSignIn() {
		// member() is never called, so nobody is signed in, and selecting tab 3 is expected to
		// start LoginActivity.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3); // the Me tab, as its indicator selects it
		settle(200);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUserTheServerDoesNotKnowIsSentToSignIn() {
		member();
		// Deleting the user row after sign-in leaves the device holding a login the server no
		// longer knows.
		server.table("users").remove(server.user(userid));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3); // the Me tab, as its indicator selects it
		// This toast signals that the server rejected the user. The sign-in intent and the emptied
		// user name are checked after it.
		waitFor(() -> "用户验证失败，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// The user name field is expected empty rather than still showing the old login.
		assertEquals("", text(main, R.id.txt_person_usrname));
	}
}
