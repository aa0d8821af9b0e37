/*
 * Covers the pay-password screens. Member 10002, who has no password, is sent to SetPwdActivity
 * from the desk's common-pay button. A password set there ends on a finish screen. The reset path
 * starts from the password dialog's forget link and checks the bound card and an SMS code before
 * ResetPwdActivity. Robolectric does not hand activity results back on its own, so result() passes
 * each finished screen's result to the screen that started it. Only then does the desk go on to
 * SelectPayWayActivity.
 */
package com.mirolio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.view.View;

import com.belterio.ylwx.lshop.R;
import com.mirolio.pay.CashierTest;

import stub.server.ShopServer;

/** Setting the pay password before the first payment, its rules, and resetting a forgotten one. */
public class PayPasswordTest extends CashierTest {

	/** Member 10002 has no pay password: paying from the desk asks for one first. */
	private SetPwdActivity setPassword(PayCashierDeskActivity desk) {
		// For a member with no pay password, common pay followed by the pay button opens
		// SetPwdActivity, not the pay-way screen.
		click(desk, R.id.pay_cashier_desk_pay_commonpay_ll);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		return next(desk, SetPwdActivity.class);
	}

	private void passwords(Activity screen, String first, String second) {
		type(screen, R.id.set_pay_pwd_edtv, first);
		type(screen, R.id.sure_pay_pwd_edtv, second);
		click(screen, R.id.set_pay_qwd_sure_btn);
	}

	/** Hands the result the screen finished with to the screen that started it. */
	private void result(Activity from, Activity to) {
		// The finished screen's own intent serves as the request intent. Robolectric matches it to
		// the request code the starter used and calls that activity's onActivityResult.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void theFirstPaymentSetsThePayPasswordAndThenGoesOn() {
		PayCashierDeskActivity desk = desk("10002");
		SetPwdActivity set = setPassword(desk);
		assertEquals("设置支付密码", text(set, R.id.pay_self_title_name_tx));
		click(set, R.id.set_pay_pwd_agree_accord_cb);
		passwords(set, PASSWORD, PASSWORD);
		SetPayPwdFinishActivity done = after(set, SetPayPwdFinishActivity.class);
		assertEquals(View.VISIBLE, done.findViewById(R.id.self_pay_result_suc_linlay).getVisibility());
		assertEquals("请牢记您的密码！", text(done, R.id.pay_finish_msg));
		// Both members now hold the same password, so the server stores the same paypass value for
		// each.
		assertEquals(ShopServer.str(member("10001"), "paypass"), ShopServer.str(member("10002"), "paypass"));

		click(done, R.id.self_pay_go_main_btn);
		result(done, set);
		assertTrue(set.isFinishing());
		// Only after set and then desk receive their results does the desk's pay button reach
		// SelectPayWayActivity.
		result(set, desk);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		next(desk, SelectPayWayActivity.class);
	}

	@Test
	public void aPayPasswordMustBe8To14LettersAndDigitsTypedTwiceWithTheAgreement() {
		SetPwdActivity set = setPassword(desk("10002"));
		// The checks are tried in turn: a 5-character password, mismatched entries, and digits
		// only, each with its toast. The last try is valid but the agreement was never ticked.
		// Nothing is saved, so paypass stays "".
		passwords(set, "abc12", "abc12");
		toast("输入密码长度必须为8-14位！");
		passwords(set, PASSWORD, "abc12346");
		toast("两次输入的密码不一致！");
		passwords(set, "12345678", "12345678");
		toast("输入密码不能为纯数字或字母！");
		passwords(set, PASSWORD, PASSWORD);
		toast("请先选中同意协议！");
		assertEquals("", ShopServer.str(member("10002"), "paypass"));
	}

	@Test
	public void aForgottenPasswordIsResetAfterTheBoundCardAndAnSmsCode() {
		String old = ShopServer.str(member("10001"), "paypass");
		SelectPayWayActivity common = commonPay("10001");
		selectCard(common, 0);
		click(common, R.id.pay_select_cardlist_pay_btn);
		click(passwordDialog().findViewById(R.id.dialog_forget_tv));
		FindPwdCheckBankCardAc card = next(common, FindPwdCheckBankCardAc.class);
		// The card number is typed with spaces and still matches the bound card.
		fillCard(card, "6217 0000 1000 1234", "张三", "110101199001011234", "13800138000");
		click(card, R.id.pay_activity_bank_pay_name_btn);
		FindPwdChecSendCodeAc sms = after(card, FindPwdChecSendCodeAc.class);
		assertEquals("请输入138****8000收到的短信验证码", text(sms, R.id.hint_phone_no_tv));
		type(sms, R.id.pay_input_code_edt, smsCode());
		click(sms, R.id.pay_self_pay_ok);
		ResetPwdActivity reset = after(sms, ResetPwdActivity.class);
		click(reset, R.id.set_pay_pwd_agree_accord_cb);
		passwords(reset, "xyz98765", "xyz98765");
		ResetPayPwdFinishActivity done = after(reset, ResetPayPwdFinishActivity.class);
		assertEquals(View.VISIBLE, done.findViewById(R.id.self_pay_result_suc_linlay).getVisibility());
		assertNotEquals(old, ShopServer.str(member("10001"), "paypass"));

		click(done, R.id.self_pay_go_main_btn);
		// Returning to the desk after a reset carries ppswstate "1".
		assertEquals("1", next(done, PayCashierDeskActivity.class).getIntent().getStringExtra("ppswstate"));
	}
}
