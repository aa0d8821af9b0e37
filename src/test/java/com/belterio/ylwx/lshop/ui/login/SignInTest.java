/*
 * Robolectric tests for the sign-in screen and the screens it leads to, run against ShopServer and
 * the QQ and WeChat entry points that the tests prime with giveUser. openSignIn() catches the
 * LoginActivity intent that the fourth tab starts and builds the activity by hand. It keeps the
 * MainActivity in a field so a test can deliver the login result back to it. signInWith() fills in
 * the form and requires result code 103 and a stored login. getCode() reads the SMS code the
 * server recorded, because the registration and password-reset paths need it.
 */
package com.belterio.ylwx.lshop.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.findpassword.FindPasswordActivity;
import com.belterio.ylwx.lshop.ui.findpassword.ModifyPasswordActivity;
import com.belterio.ylwx.lshop.ui.registered.RegisteredActivity;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import stub.server.ShopServer;

/** The sign-in screen as the Me tab opens it for a signed-out user, and what it leads to: QQ, WeChat, registration, a forgotten password. */
public class SignInTest extends ShopTest {
	/**
	 * Set by each openSignIn call; the first test feeds LoginActivity's result back into it.
	 */
	private MainActivity main;

	private ActivityController<LoginActivity> openSignIn() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		settle(200);
		// Robolectric records started activities but does not launch them, so the LoginActivity
		// intent is captured and built as a separate activity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Returns the controller rather than the activity, so the WeChat test can pause and resume
		// it.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup();
	}

	private void signInWith(LoginActivity login, String user, String password) {
		type(login, R.id.edt_phone_login_activity, user);
		type(login, R.id.edt_word_login_activity, password);
		login.findViewById(R.id.btn_login_login_activity).performClick();
		waitFor(login::isFinishing);
		// A finished LoginActivity must report result code 103 and leave both the login flag and
		// the stored username set.
		assertEquals(103, shadowOf(login).getResultCode());
		assertSignedInAs(user);
	}

	private void assertSignedInAs(String user) {
		assertTrue(LoginUtils.getValLogin(app()));
		assertEquals(user, app().getLoginInfo().get_fldusername());
	}

	/** Gets an SMS code for the phone on a screen and returns the code the server sent. */
	private String getCode(Activity a, int phoneId, int buttonId, String phone) {
		type(a, phoneId, phone);
		a.findViewById(buttonId).performClick();
		// Polls the server's smscodes table until it holds a row for this phone, lets the app
		// handle the reply, then returns that row's code.
		waitFor(() -> server.find("smscodes", "phone", phone) != null);
		settle(200);
		return ShopServer.str(server.find("smscodes", "phone", phone), "code");
	}

	@Test
	public void signsInFromTheMeTabWhichThenShowsTheUser() {
		LoginActivity login = openSignIn().get();
		signInWith(login, "13800000001", "123456");
		waitFor(() -> "登录信聊成功!".equals(ShadowToast.getTextOfLatestToast()));

		// Robolectric does not route LoginActivity's result to MainActivity, so result 103 is
		// delivered by hand before the user's name is checked.
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), 103, null);
		waitFor(() -> "小明".equals(((TextView) main.findViewById(R.id.txt_person_usrname)).getText().toString()));
	}

	@Test
	public void refusesEmptyFieldsAnUnknownNameAWrongPasswordAndALockedUser() {
		// Each click fills one more field or changes one input: an empty name, an empty password,
		// an unknown number, a wrong password for user 1, and a locked user. None of these may
		// finish the screen or set the login flag.
		LoginActivity login = openSignIn().get();
		clickFor(login, R.id.btn_login_login_activity, "请输入用户名!");
		type(login, R.id.edt_phone_login_activity, "13899999999");
		clickFor(login, R.id.btn_login_login_activity, "请输入密码!");
		type(login, R.id.edt_word_login_activity, "123456");
		clickFor(login, R.id.btn_login_login_activity, "用户名不存在,请先注册!");
		type(login, R.id.edt_phone_login_activity, "13800000001");
		type(login, R.id.edt_word_login_activity, "654321");
		clickFor(login, R.id.btn_login_login_activity, "登录失败,请确定密码是否正确!");
		type(login, R.id.edt_phone_login_activity, "13800000002");
		type(login, R.id.edt_word_login_activity, "123456");
		clickFor(login, R.id.btn_login_login_activity, "用户处于封锁状态!");
		assertFalse(login.isFinishing());
		assertFalse(LoginUtils.getValLogin(app()));
	}

	@Test
	public void signsInWithABoundQqAccount() {
		// User 1's qqopenid matches the openid given to the QQ sign-in, so the QQ button logs in
		// as that user.
		server.user("1").addProperty("qqopenid", "QQ-OPENID-1");
		LoginActivity login = openSignIn().get();
		Tencent.giveUser("QQ-OPENID-1");
		login.findViewById(R.id.btn_login_qq).performClick();
		waitFor(login::isFinishing);
		assertEquals(103, shadowOf(login).getResultCode());
		assertSignedInAs("13800000001");
	}

	@Test
	public void signsInWithABoundWeChatAccount() {
		server.user("1").addProperty("wxopenid", "WX-OPENID-1");
		ActivityController<LoginActivity> controller = openSignIn();
		WXAPIFactory.giveUser("WX-OPENID-1");
		controller.get().findViewById(R.id.btn_login_weixin).performClick();
		// WXEntryActivity finishes at once. Pausing and resuming LoginActivity simulates the
		// return from WeChat, and only after that does the sign-in complete.
		assertTrue(next(controller.get(), WXEntryActivity.class).isFinishing());
		controller.pause().resume();
		waitFor(controller.get()::isFinishing);
		assertEquals(103, shadowOf(controller.get()).getResultCode());
		assertSignedInAs("13800000001");
	}

	@Test
	public void anUnknownQqAccountRegistersAndIsBound() {
		LoginActivity login = openSignIn().get();
		Tencent.giveUser("QQ-NEW");
		login.findViewById(R.id.btn_login_qq).performClick();
		// An openid unknown to the server opens registration in binding mode rather than signing
		// in.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		RegisteredActivity register = next(login, RegisteredActivity.class);
		assertEquals("绑定信息", ((TextView) register.findViewById(R.id.txt_top_registered_activity)).getText().toString());

		String code = getCode(register, R.id.txt_phone_registered_activity, R.id.btn_registered_activity, "13900000009");
		type(register, R.id.txt_yanzhengma_registered_activity, code);
		clickFor(register, R.id.registered_login_activity, "绑定成功,请登录!");
		JsonObject user = server.find("users", "_fldusername", "13900000009");
		assertEquals("QQ-NEW", ShopServer.str(user, "qqopenid"));
		// The new account's password is the md5 of "000009", the last six digits of 13900000009;
		// likewise 13912345678 later signs in with 345678.
		assertEquals(ShopServer.md5("000009"), ShopServer.str(user, "_fldpassword"));
	}

	@Test
	public void registersANewUserWhoCanThenSignIn() {
		LoginActivity login = openSignIn().get();
		login.findViewById(R.id.registered_login_activity).performClick();
		RegisteredActivity register = next(login, RegisteredActivity.class);
		String code = getCode(register, R.id.txt_phone_registered_activity, R.id.btn_registered_activity, "13912345678");
		type(register, R.id.txt_yanzhengma_registered_activity, code);
		clickFor(register, R.id.registered_login_activity, "注册成功请登录!");
		assertTrue(register.isFinishing());

		signInWith(login, "13912345678", "345678");
	}

	@Test
	public void registrationRefusesATakenNumberAndAWrongCode() {
		LoginActivity login = openSignIn().get();
		login.findViewById(R.id.registered_login_activity).performClick();
		RegisteredActivity register = next(login, RegisteredActivity.class);
		type(register, R.id.txt_phone_registered_activity, "13800000001");
		// A taken number is refused at the code button itself, so a new RegisteredActivity is
		// opened for the wrong-code case.
		clickFor(register, R.id.btn_registered_activity, "该号码已注册!");

		login.findViewById(R.id.registered_login_activity).performClick();
		register = next(login, RegisteredActivity.class);
		String code = getCode(register, R.id.txt_phone_registered_activity, R.id.btn_registered_activity, "13912345678");
		// Types whichever of "000000" and "111111" differs from the real code, so the entry is
		// always wrong.
		type(register, R.id.txt_yanzhengma_registered_activity, code.equals("000000") ? "111111" : "000000");
		clickFor(register, R.id.registered_login_activity, "验证码错误!");
		assertNull(server.find("users", "_fldusername", "13912345678"));
	}

	@Test
	public void aForgottenPasswordIsReplacedByTheNewOne() {
		LoginActivity login = openSignIn().get();
		login.findViewById(R.id.findpassword_login_activity).performClick();
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		String code = getCode(find, R.id.txt_phone_findpassword_activity, R.id.btn_hqyzm_findpassword_activity, "13800000001");
		type(find, R.id.txt_yanzhengma_findpassword_activity, code);
		find.findViewById(R.id.btn_zhaohuimima_findpassword_activity).performClick();
		waitFor(find::isFinishing);

		ModifyPasswordActivity modify = next(find, ModifyPasswordActivity.class);
		type(modify, R.id.txt_password_modifypassword_activity, "abc123");
		type(modify, R.id.txt_newpassword_modifypassword_activity, "abc123");
		clickFor(modify, R.id.btn_zhaohuimima_findpassword_activity, "修改密码成功!");
		// The new password lands in user 1's chatpwd column as an md5, and the final sign-in must
		// accept it.
		waitFor(() -> server.user("1").has("chatpwd"));
		assertEquals(ShopServer.md5("abc123"), ShopServer.str(server.user("1"), "chatpwd"));

		signInWith(login, "13800000001", "abc123");
	}
}
