/*
 * Starts the phone module's screens directly, not through the Me tab: the home tab with balance,
 * recharge and hotline, account registration and number binding, the update offer, password
 * change, the older tab frame, and the order reminder. Started services are not run on their own
 * here. Each test takes the started service intent from the application shadow and drives it
 * through Robolectric.buildService(...).startCommand(...). Results are read from toasts, the
 * server log and tables, the contacts provider and notifications.
 */
package com.belterio.ylwx.netphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.netphone.ctrl.SlideShowView;
import com.belterio.ylwx.netphone.engine.PhoneSaveService;
import com.belterio.ylwx.netphone.recevice.MyBroadCast;
import com.belterio.ylwx.netphone.service.MyService;
import com.belterio.ylwx.netphone.utils.GetLoginPhoneNum;
import com.google.gson.JsonObject;

import stub.server.ShopServer;

/** The phone module's own starts: its home tab, the phone account, the older frame and its two services. */
public class PhoneAccountTest extends ShopTest {

	/**
	 * The signed-in number starts at 20.00. Recharging 50 with card 88000001 raises it to 70.00,
	 * and the recharge screen finishes on success.
	 */
	@Test
	public void homeTabQueriesTheBalanceAndACardRechargeRaisesIt() {
		signIn("13800000001", "123456");
		PhoneActivity phone = open(PhoneActivity.class, new Intent());
		settle(200);
		FragmentTabHost host = (FragmentTabHost) phone.findViewById(R.id.tabHost);
		assertEquals("首页", host.getCurrentTabTag());
		assertTrue(phone.getSupportFragmentManager().findFragmentByTag("首页") instanceof HomeFragment);
		SlideShowView banners = (SlideShowView) phone.findViewById(R.id.slideshowView);
		// The banner adapter fills from the server with one slide.
		waitFor(() -> banners.getSlideAdapter().getCount() == 1);
		assertEquals("免费电话资费说明", ((TextView) phone.findViewById(R.id.txt_phone_gg)).getText().toString());

		phone.findViewById(R.id.layout_querybalance).performClick();
		waitFor(() -> "余额为：20.00".equals(ShadowToast.getTextOfLatestToast()));
		phone.findViewById(R.id.layout_rechargein).performClick();
		RechargeInActivity recharge = next(phone, RechargeInActivity.class);
		type(recharge, R.id.txt_phone_money, "50");
		type(recharge, R.id.txt_phone_cardno, "88000001");
		type(recharge, R.id.txt_phone_pwd, "520131");
		recharge.findViewById(R.id.btn_rechargein).performClick();
		waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(recharge.isFinishing());
		phone.findViewById(R.id.layout_querybalance).performClick();
		waitFor(() -> "余额为：70.00".equals(ShadowToast.getTextOfLatestToast()));

		// The hotline opens ACTION_VIEW on a tel: URI built from the call_center string.
		phone.findViewById(R.id.layout_hottel).performClick();
		Intent dialer = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dialer.getAction());
		assertEquals("tel:" + phone.getString(R.string.call_center), dialer.getDataString());
	}

	/**
	 * No sign-in here. The logout entry leads to the bind screen, and registration happens on a
	 * further screen that stores regpwd exactly as typed.
	 */
	@Test
	public void homeTabRegistersAPhoneAccountAndBindsTheCallerNumber() {
		PhoneActivity phone = open(PhoneActivity.class, new Intent());
		settle(200);
		phone.findViewById(R.id.layout_logout).performClick();
		RegisterActivity bind = next(phone, RegisterActivity.class);
		bind.findViewById(R.id.reg_zhuce).performClick();
		RegisteredActivity register = next(bind, RegisteredActivity.class);
		type(register, R.id.txt_reg_phonenum, "13800000009");
		type(register, R.id.txt_reg_pwd, "654321");
		type(register, R.id.txt_reg_pwd2, "654321");
		register.findViewById(R.id.btn_reg_reg).performClick();
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("654321", ShopServer.str(server.find("phoneaccounts", "regnum", "13800000009"), "regpwd"));

		type(bind, R.id.edt_phone, "13800000009");
		bind.findViewById(R.id.reg_bound).performClick();
		// Asserted without waiting: the bind toast is already shown when the click returns.
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// the shop's sign-in and the phone module keep the one number
		assertEquals("13800000009", com.belterio.ylwx.lshop.utils.MD5Util.KL(
				(String) com.belterio.ylwx.lshop.utils.SPUtils.get(app(), "AA441F85211ADF5159FC451713EBE145", "")));
	}

	@Test
	public void withNoBoundNumberTheVersionCheckOffersTheUpdateButInstallsNoForeignPackage() {
		// External storage is reported as mounted before the activity starts. The download is then
		// requested and logged but fails, and no activity, such as an installer, is started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhoneActivity phone = open(PhoneActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", String.valueOf(shadowOf(update).getTitle()));
		assertEquals("1.1版:修复已知问题", String.valueOf(shadowOf(update).getMessage()));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.log().contains("GET /download/lshop.apk"));
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	/**
	 * The new password is set from the login screen's modify page and then used to sign in. The
	 * login number is read back from the cookie.
	 */
	@Test
	public void phoneAccountChangesItsPasswordAndSignsInWithIt() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.txt_login_modifypwd).performClick();
		ModifyPwdActivity modify = next(login, ModifyPwdActivity.class);
		type(modify, R.id.txt_mpwd_phonenum, "13800000001");
		type(modify, R.id.txt_mpwd_oldpwd, "123456");
		type(modify, R.id.txt_mpwd_newpwd, "888888");
		type(modify, R.id.txt_mpwd_pwd2, "888888");
		modify.findViewById(R.id.btn_mpwd_ok).performClick();
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.txt_login_username, "13800000001");
		type(login, R.id.txt_login_pwd, "888888");
		login.findViewById(R.id.btn_login_login).performClick();
		waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13800000001", GetLoginPhoneNum.getLoginNumByCookie(login));
	}

	/**
	 * The frame opens on the dial tab, and checking the contacts radio switches tabs. The first
	 * PhoneSaveService run writes three data rows, two of them phone numbers with types 1 and 2. A
	 * second run makes no new GetCallBackNumber request and adds no rows.
	 */
	@Test
	public void olderFrameSwitchesItsTabsAndSyncsTheCallBackNumbersOnceADay() {
		PhoneCallTest.HostProvider contacts = PhoneCallTest.contacts();
		PhoneMainActivity frame = open(PhoneMainActivity.class, new Intent());
		assertEquals(PhoneMainActivity.TAB_DialWhell, frame.getTabHost().getCurrentTabTag());
		((RadioButton) frame.findViewById(R.id.contacts_tab)).setChecked(true);
		assertEquals(PhoneMainActivity.TAB_Contacts, frame.getTabHost().getCurrentTabTag());

		Intent sync = shadowOf(app()).getNextStartedService();
		assertEquals(PhoneSaveService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(PhoneSaveService.class, sync).create().startCommand(0, 1);
		waitFor(() -> contacts.column("select data1 from data").size() == 3);
		assertEquals("[031185550100|1, 13900000100|2]",
				contacts.column("select data1 || '|' || data2 from data where mimetype = 'vnd.android.cursor.item/phone_v2' order by data1").toString());
		Robolectric.buildService(PhoneSaveService.class, sync).create().startCommand(0, 2);
		settle(300);
		assertEquals(1, server.log().stream().filter(r -> r.contains("GetCallBackNumber")).count());
		assertEquals(3, contacts.column("select data1 from data").size());
	}

	@Test
	public void newOrderReminderPollsForTheBoundNumberAndNotifies() {
		// The default zone is JVM-wide, so it is restored in finally.
		TimeZone zone = TimeZone.getDefault();
		try {
			// the reminder runs between 08:00 and 21:00 of the local clock: a zone where it is now about noon
			int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// The offset is 12 − utcHour, so the local hour is about 12. For example, UTC 03:00
			// gives GMT+9. Offsets run from GMT−11 to GMT+12.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
			signIn("13800000011", "123456"); // the phone of shop 11
			// One pending order each for shops 11 and 12. Only shop 11's order counts for the
			// signed-in number, hence "1条".
			for (String shopid : new String[] { "11", "12" }) {
				JsonObject order = new JsonObject();
				order.addProperty("id", server.nextId());
				order.addProperty("prostate", "待发货");
				order.add("orderdetails", com.google.gson.JsonParser.parseString("[{\"shopid\":\"" + shopid + "\"}]"));
				server.table("orders").add(order);
			}

			// The receiver starts MyService. The service schedules the next alarm back to
			// MyBroadCast and posts notification 100.
			new MyBroadCast().onReceive(app(), new Intent());
			Intent poll = shadowOf(app()).getNextStartedService();
			assertEquals(MyService.class.getName(), poll.getComponent().getClassName());
			Robolectric.buildService(MyService.class, poll).create().startCommand(0, 1);
			AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
			assertEquals(MyBroadCast.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
			NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> shadowOf(notifications).getNotification(100) != null);
			Notification shown = shadowOf(notifications).getNotification(100);
			assertEquals("您有1条未处理订单!", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
