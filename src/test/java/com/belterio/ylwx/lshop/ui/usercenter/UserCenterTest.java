/*
 * Drives the profile screen and the screens it opens, all for user 1 from ShopServer. openMyInfo
 * logs that user in, opens MainActivity on its fourth tab and follows the info label. It returns a
 * controller for MyInfoActivity so tests can also pause and resume it. Each test changes something
 * through the views, waits for the toast or reload with clickFor and waitFor, then reads the
 * user's server row back with field. Region choices go through pickRegion, which works the
 * ProvinceActivity wheels and hands their result back by hand; dialogs are answered with confirm.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.controls.wheel.WheelView;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.address.AddressManageActivity;
import com.belterio.ylwx.lshop.ui.findpassword.PayPwdActivity;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.wheel.ProvinceActivity;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import stub.server.ShopServer;

/** The Me tab's profile screen for the seeded user 13800000001 and what it leads to. */
public class UserCenterTest extends ShopTest {

	/**
	 * Logs in by storing user 1's JSON, builds MainActivity, lets it settle and switches the tab
	 * host to index 3. The user's nickname appearing there shows the profile has loaded. The info
	 * label must start MyInfoActivity, and that same intent is used to build it and run setup.
	 */
	private ActivityController<MyInfoActivity> openMyInfo() {
		LoginUtils.Login(app(), server.user("1").toString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		waitFor(() -> "小明".equals(text(main, R.id.txt_person_usrname)));
		main.findViewById(R.id.txt_user_infolable).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyInfoActivity.class, intent).setup();
	}

	/**
	 * Reads one column of a server row as a string through ShopServer.str.
	 */
	private static String field(JsonObject row, String name) {
		return ShopServer.str(row, name);
	}

	/** Says yes in the dialog the last click opened. */
	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The short settle lets the click's handler run before the caller checks the result.
		settle(50);
	}

	/** Drags a wheel by a distance, finger down to up, and lets it come to rest. */
	private static void drag(WheelView wheel, float dy) {
		// All events share the down time t, with moves every 40 ms and the up at t + 440, so the
		// gesture reads as a steady drag.
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves each add a tenth of dy. For dy = -100 the finger passes y - 10, y - 20, and so
		// on to y - 100, where the up lands.
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Three seconds of looper time let any fling or snap after the release end, so
		// getCurrentItem has settled before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Picks province, city and district on the region wheels and hands the answer back to the screen that asked. */
	private void pickRegion(Activity from, int province, int city, int district) {
		ProvinceActivity picker = next(from, ProvinceActivity.class);
		WheelView provinces = (WheelView) picker.findViewById(R.id.id_province);
		// Each province step drags the wheel up by a fifth of its height, so province 2 drags by
		// two fifths. Index 0 needs no drag, and the assert confirms the wheel already rests
		// there.
		if (province > 0) {
			drag(provinces, -(provinces.getHeight() / 5f) * province);
		}
		// Only the province wheel is moved by touch, so its landing index is checked; city and
		// district are set directly.
		assertEquals(province, provinces.getCurrentItem());
		((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(city);
		((WheelView) picker.findViewById(R.id.id_district)).setCurrentItem(district);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are delivered to the calling screen as if the picker
		// had returned, through an intent naming ProvinceActivity.
		shadowOf(from).receiveResult(new Intent(from, ProvinceActivity.class), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	@Test
	public void showsAndSavesTheProfile() {
		MyInfoActivity info = openMyInfo().get();
		// The shown values come from user 1's row on the server.
		assertEquals("13800000001", text(info, R.id.txt_myinfo_mobile));
		assertEquals("小明", text(info, R.id.txt_myinfo_nikename));
		assertEquals("河北省,石家庄市,长安区", text(info, R.id.txt_myinfo_location));

		info.findViewById(R.id.layout_myinfo_nike).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("阿明");
		confirm();
		assertEquals("阿明", text(info, R.id.txt_myinfo_nikename));
		info.findViewById(R.id.layout_myinfo_location).performClick();
		// Region indexes 2, 1, 1 give the three names checked next.
		pickRegion(info, 2, 1, 1);
		assertEquals("广东省,深圳市,南山区", text(info, R.id.txt_myinfo_location));

		// Saving sends the profile. The district is stored in the country column, and jobs, which
		// was never edited, must keep its value.
		clickFor(info, R.id.btn_myinfo_up, "个人资料修改成功");
		JsonObject user = server.user("1");
		assertEquals("阿明", field(user, "username"));
		assertEquals("广东省", field(user, "province"));
		assertEquals("深圳市", field(user, "city"));
		assertEquals("南山区", field(user, "country"));
		assertEquals("教师", field(user, "jobs"));
	}

	@Test
	public void aNewPhotoBecomesTheAvatar() throws Exception {
		MyInfoActivity info = openMyInfo().get();
		info.findViewById(R.id.img_myinfo_userlogo).performClick();
		// Item 1 of the avatar dialog takes a photo. The camera result leads to a crop request,
		// and the cropped bitmap in the data extra is uploaded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload has finished once the image view's tag holds a URL under /img/upload.
		waitFor(() -> String.valueOf(info.findViewById(R.id.img_myinfo_userlogo).getTag()).startsWith(ShopServer.BASE + "/img/upload"));

		String url = info.findViewById(R.id.img_myinfo_userlogo).getTag().toString();
		// the server serves back the very picture that was sent
		assertArrayEquals(Files.readAllBytes(Paths.get(info.userLogo)), new URL(url).openStream().readAllBytes());
		// Saving the profile stores the uploaded URL as userphoto.
		clickFor(info, R.id.btn_myinfo_up, "个人资料修改成功");
		assertEquals(url, field(server.user("1"), "userphoto"));
	}

	@Test
	public void bindsQqAndWeChatToTheAccount() {
		ActivityController<MyInfoActivity> controller = openMyInfo();
		MyInfoActivity info = controller.get();
		// The QQ class is given the openid to report, and binding must store it as qqopenid.
		Tencent.giveUser("QQ-BIND");
		clickFor(info, R.id.btn_myinfo_bindQQ, "绑定成功");
		assertEquals("QQ-BIND", field(server.user("1"), "qqopenid"));

		WXAPIFactory.giveUser("WX-BIND");
		info.findViewById(R.id.btn_myinfo_bindWX).performClick();
		next(info, WXEntryActivity.class);
		// Toasts are cleared so the wait below can only match a toast raised after the resume.
		ShadowToast.reset();
		// The WeChat binding completes when the profile screen resumes, as it does on coming back
		// from the WeChat screen.
		controller.pause().resume();
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("WX-BIND", field(server.user("1"), "wxopenid"));
	}

	@Test
	public void theWeChatPayRowOpensThePayScreen() {
		MyInfoActivity info = openMyInfo().get();
		info.findViewById(R.id.layout_myinfo_weixinpay).performClick();
		// The WeChat-pay row must open PayActivity with its pay button visible.
		assertTrue(next(info, PayActivity.class).findViewById(R.id.btn_pay).isShown());
	}

	@Test
	public void changesTheLoginPasswordWhichThenSignsIn() {
		MyInfoActivity info = openMyInfo().get();
		info.findViewById(R.id.layout_myinfo_password).performClick();
		ModifyPwdActivity modify = next(info, ModifyPwdActivity.class);
		// A wrong old password is refused and the form keeps its values, so only the old-password
		// field is retyped.
		type(modify, R.id.txt_mpwd_oldpwd, "111111");
		type(modify, R.id.txt_mpwd_newpwd, "abc123");
		type(modify, R.id.txt_mpwd_cpwd, "abc123");
		clickFor(modify, R.id.btn_modifypwd_up, "旧密码不正确，不能修改密码");
		type(modify, R.id.txt_mpwd_oldpwd, "123456");
		clickFor(modify, R.id.btn_modifypwd_up, "密码修改成功");
		// A changed password signs the user out and leads to the login screen.
		assertTrue(modify.isFinishing());
		assertTrue(!LoginUtils.getIsLogin(app()));

		LoginActivity login = next(modify, LoginActivity.class);
		type(login, R.id.edt_phone_login_activity, "13800000001");
		type(login, R.id.edt_word_login_activity, "abc123");
		login.findViewById(R.id.btn_login_login_activity).performClick();
		waitFor(login::isFinishing);
		// Logging in with the new password ends the login screen with result 103.
		assertEquals(103, shadowOf(login).getResultCode());
		// The stored chatpwd becomes the MD5 of the new password; it is awaited rather than
		// asserted, as it may arrive after the login screen finishes.
		waitFor(() -> ShopServer.md5("abc123").equals(field(server.user("1"), "chatpwd")));
	}

	@Test
	public void changesThePayPasswordAndResetsItBySmsCode() {
		MyInfoActivity info = openMyInfo().get();
		info.findViewById(R.id.layout_myinfo_paypwd).performClick();
		PayPwdActivity pay = next(info, PayPwdActivity.class);
		type(pay, R.id.txt_paypwd_loginpwd, "123456");
		type(pay, R.id.txt_paypwd_oldpaypwd, "000000");
		type(pay, R.id.txt_paypwd_newpaypwd, "111111");
		type(pay, R.id.txt_paypwd_confirmpaypwd, "111111");
		// A pay-password change needs the login password and the old pay password. 000000 is
		// refused, then 888888 succeeds and the MD5 of 111111 is stored.
		clickFor(pay, R.id.btn_paypwd_ok, "旧支付密码错误");
		type(pay, R.id.txt_paypwd_oldpaypwd, "888888");
		clickFor(pay, R.id.btn_paypwd_ok, "支付密码修改成功");
		assertEquals(ShopServer.md5("111111"), field(server.user("1"), "paypwd"));

		info.findViewById(R.id.layout_myinfo_paypwd).performClick();
		pay = next(info, PayPwdActivity.class);
		pay.findViewById(R.id.btn_paypwd_findpay).performClick();
		FindPayPwdActivity find = next(pay, FindPayPwdActivity.class);
		type(find, R.id.txt_findpaypwd_mobile, "13800000001");
		find.findViewById(R.id.btn_findpaypwd_getcode).performClick();
		// The code is recorded by the server in smscodes, and the test reads it back from there to
		// type it in.
		waitFor(() -> server.find("smscodes", "phone", "13800000001") != null);
		// The extra settle lets the screen finish handling the send before the code is typed.
		settle(200);
		type(find, R.id.txt_findpaypwd_checkcode, field(server.find("smscodes", "phone", "13800000001"), "code"));
		type(find, R.id.txt_findpaypwd_loginpwd, "123456");
		type(find, R.id.txt_findpaypwd_paypwd, "222222");
		clickFor(find, R.id.btn_findpaypwd_up, "密码修改成功");
		assertEquals(ShopServer.md5("222222"), field(server.user("1"), "paypwd"));

		// The recovery screen is opened again from the same pay screen, this time for a number the
		// server does not know.
		pay.findViewById(R.id.btn_paypwd_findpay).performClick();
		FindPayPwdActivity unknown = next(pay, FindPayPwdActivity.class);
		type(unknown, R.id.txt_findpaypwd_mobile, "13900009999");
		clickFor(unknown, R.id.btn_findpaypwd_getcode, "该手机号码不存在!");
		type(unknown, R.id.txt_findpaypwd_checkcode, "namefalse");
		type(unknown, R.id.txt_findpaypwd_loginpwd, "123456");
		type(unknown, R.id.txt_findpaypwd_paypwd, "333333");
		// No code was sent for that number, so the submit is refused and the pay password stays
		// the MD5 of 222222.
		clickFor(unknown, R.id.btn_findpaypwd_up, "输入的手机号码与获取的验证码不符!");
		assertEquals(ShopServer.md5("222222"), field(server.user("1"), "paypwd"));
	}

	@Test
	public void savesTheBankCard() {
		MyInfoActivity info = openMyInfo().get();
		info.findViewById(R.id.layout_myinfo_mybank).performClick();
		MyBankActivity bank = next(info, MyBankActivity.class);
		// The card number appearing shows the card details have loaded. The notice is HTML loaded
		// into the WebView and must mention bank cards.
		waitFor(() -> "6216610100001234567".equals(text(bank, R.id.txt_mybank_bankenum)));
		WebView notice = (WebView) bank.findViewById(R.id.bankwebview);
		waitFor(() -> shadowOf(notice).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("银行卡"));

		type(bank, R.id.txt_mybank_bankenum, "6222020000001111");
		type(bank, R.id.txt_mybank_bankname, "工商银行");
		type(bank, R.id.txt_mybank_name, "王明");
		// Saving stores the card number, bank name and holder in the user's row.
		clickFor(bank, R.id.btn_mybank_take, "银行卡修改成功");
		JsonObject user = server.user("1");
		assertEquals("6222020000001111", field(user, "bankcardnum"));
		assertEquals("工商银行", field(user, "bankname"));
		assertEquals("王明", field(user, "bankusername"));
	}

	@Test
	public void addsEditsDeletesAndPicksDeliveryAddresses() {
		MyInfoActivity info = openMyInfo().get();
		info.findViewById(R.id.layout_myinfo_address).performClick();
		AddressManageActivity manage = next(info, AddressManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.list_addresss_address_manage_activity);
		// Only address 1 is listed before anything is added.
		waitFor(() -> list.getAdapter().getCount() == 1);

		manage.findViewById(R.id.txt_addaddresss_address_manage_activity).performClick();
		type(manage, R.id.txt_username_address_manage_activity, "李四");
		type(manage, R.id.txt_phone_address_manage_activity, "13700000000");
		manage.findViewById(R.id.btn_sel_province_address_manage_activity).performClick();
		// Region 0, 0, 2 is checked below as the three names joined together.
		pickRegion(manage, 0, 0, 2);
		type(manage, R.id.txt_address_address_manage_activity, "建国路8号");
		// Marking the new address default must clear the flag on address 1, so only one address
		// stays default.
		manage.findViewById(R.id.rdo_isdefault_address_manage_activity).performClick();
		manage.findViewById(R.id.btn_tijiaodingdan_orderclearing_activity).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 2);
		JsonObject added = server.find("addresses", "_username", "李四");
		assertEquals("北京市" + "北京市" + "朝阳区", field(added, "_province") + field(added, "_city") + field(added, "_country"));
		assertEquals("1", field(added, "_isdefault"));
		assertEquals("0", field(server.find("addresses", "_id", "1"), "_isdefault"));

		// populateItems lays out the list rows so that getChildAt can return them.
		shadowOf(list).populateItems();
		// The item shown before the edit is kept, so the reload after the save can be detected
		// below.
		Object edited = list.getAdapter().getItem(0);
		list.getChildAt(0).findViewById(R.id.btn_modifyaddress_address_manage_activity_item).performClick();
		// Editing row 0 loads address 1 into the form.
		assertEquals("中山东路1号", text(manage, R.id.txt_address_address_manage_activity));
		type(manage, R.id.txt_address_address_manage_activity, "中山东路2号");
		manage.findViewById(R.id.btn_tijiaodingdan_orderclearing_activity).performClick();
		confirm();
		waitFor(() -> "中山东路2号".equals(field(server.find("addresses", "_id", "1"), "_address")));
		waitFor(() -> list.getAdapter().getItem(0) != edited); // the reload after the save has landed

		shadowOf(list).populateItems();
		// Row 1 is the added address; after the delete it is gone from both the list and the
		// server.
		list.getChildAt(1).findViewById(R.id.btn_deladdress_address_manage_activity_item).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertNull(server.find("addresses", "_username", "李四"));

		shadowOf(list).populateItems();
		// Clicking a row and confirming hands it back to the caller as result 103, with the
		// DeliveryAddress of id 1 in the deliveryAddress extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		confirm();
		assertEquals(103, shadowOf(manage).getResultCode());
		assertEquals("1", ((DeliveryAddress) shadowOf(manage).getResultIntent().getSerializableExtra("deliveryAddress")).get_id());
	}
}
