/*
 * Runs the common-pay flow of the cashier from its card list, paying with a bound card or with
 * points behind the pay password, or with another bank's card behind an SMS code, and binding a
 * new card. Tests open the card list through commonPay(), choose a card or points, then finish on
 * PayFinishActivity. Outcomes are checked in the payorders, paycards and paysms tables and in the
 * results list. The helper result() hands a finished screen's result back by hand to the screen
 * that started it.
 */
package com.mirolio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.mirolio.pay.CashierTest;
import com.mirolio.pay.entity.BankCardEntity;

import stub.server.PayGatewayPaths;
import stub.server.ShopServer;

/** Common pay (普通支付): a bound card or points with the pay password, another bank's card by SMS, adding a card. */
public class CommonPayTest extends CashierTest {

	/**
	 * Every test here pays the same order, so this looks it up by its fixed platTransNo and
	 * returns one field.
	 */
	private String order(String field) {
		return ShopServer.str(server.find("payorders", "platTransNo", "P20150804001"), field);
	}

	/**
	 * Reads the amount shown in the pay-password dialog. That dialog must already be open.
	 */
	private String dialogMoney() {
		return ((TextView) passwordDialog().findViewById(R.id.dialog_money_tv)).getText().toString();
	}

	/** Hands the result the screen finished with to the screen that started it. */
	private void result(Activity from, Activity to) {
		// Only once the screen is finishing do its result code and intent hold their final values.
		// Robolectric does not deliver them to the starter by itself.
		waitFor(from::isFinishing);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void theOwnBanksCardAndThePayPasswordPayTheOrder() {
		// payNext() makes the gateway pay the next order. The following test leaves it out and the
		// order stays unpaid.
		PayGatewayPaths.payNext();
		SelectPayWayActivity common = commonPay("10001");
		assertEquals("12.50元", text(common, R.id.pay_select_cardlist_paymoney_tv));
		assertEquals(2, ((ListView) common.findViewById(R.id.pay_select_cardlist_lv)).getCount());
		selectCard(common, 0);
		click(common, R.id.pay_select_cardlist_pay_btn);
		assertEquals("￥12.5", dialogMoney());
		// A 4-character password is turned away with a length toast, and the dialog stays open for
		// the second try.
		enterPayPassword("abc1");
		toast("支付密码长度应为8-14位！");
		enterPayPassword(PASSWORD);
		PayFinishActivity done = after(common, PayFinishActivity.class);
		assertEquals("订单已受理", text(done, R.id.pay_self_title_name_tx));
		assertEquals("paid", order("status"));
		// Going back to the main screen reports "success" and closes the card list.
		click(done, R.id.self_pay_go_main_btn);
		assertEquals(Arrays.asList("success"), results);
		assertTrue(common.isFinishing());
	}

	@Test
	public void aPaymentTheBankLeavesUnpaidFailsWhenTheCountdownEnds() {
		SelectPayWayActivity common = commonPay("10001");
		selectCard(common, 0);
		click(common, R.id.pay_select_cardlist_pay_btn);
		enterPayPassword(PASSWORD);
		PayFinishActivity done = after(common, PayFinishActivity.class);
		assertEquals("支付失败", text(done, R.id.pay_self_title_name_tx));
		assertEquals(View.VISIBLE, done.findViewById(R.id.self_pay_result_error_msg_linlay).getVisibility());
		assertEquals("支付未完成：银行未扣款", text(done, R.id.pay_finish_error_msg));
		// A failed payment reports nothing at first. After 11 seconds of main-looper time the
		// countdown has run out, and "fail" is reported.
		assertTrue(results.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(Arrays.asList("fail"), results);
		assertEquals("unpaid", order("status"));
	}

	@Test
	public void pointsAlonePayTheWholeOrder() {
		PayGatewayPaths.payNext();
		SelectPayWayActivity common = commonPay("10001");
		click(common, R.id.pay_select_cardlist_integer_pay_rlay);
		// Choosing points fills in 1250 points worth 12.50, the whole amount. The password dialog
		// then shows ￥0.0 to pay by card.
		assertEquals("1250", text(common, R.id.pay_select_cardlist_pay_integral_edit));
		assertEquals("12.50", text(common, R.id.pay_select_cardlist_pay_integral_cash_money_tv));
		click(common, R.id.pay_select_cardlist_pay_btn);
		assertEquals("￥0.0", dialogMoney());
		enterPayPassword(PASSWORD);
		after(common, PayFinishActivity.class);
		// After the 1250 points are used, the member holds 3750.
		assertEquals("3750", ShopServer.str(member("10001"), "points"));
	}

	@Test
	public void anotherBanksCardPaysAfterAnSmsCodeAndThePassword() {
		PayGatewayPaths.payNext();
		SelectPayWayActivity common = commonPay("10001");
		selectCard(common, 1);
		click(common, R.id.pay_select_cardlist_pay_btn);
		CommonPaySendCodeAc sms = after(common, CommonPaySendCodeAc.class);
		assertEquals("请输入138****8000收到的短信验证码", text(sms, R.id.hint_phone_no_tv));
		String code = smsCode();
		// Always types a code that differs from the one sent (222222 if the real code is 111111,
		// else 111111), so this attempt must fail.
		type(sms, R.id.pay_input_code_edt, code.equals("111111") ? "222222" : "111111");
		click(sms, R.id.pay_self_pay_ok);
		enterPayPassword(PASSWORD);
		toast("验证码错误，请重新输入");
		// After a wrong code the send-code control is clickable again, and the right code with the
		// password then completes the payment.
		assertTrue(sms.findViewById(R.id.get_send_code_ll).isClickable());
		type(sms, R.id.pay_input_code_edt, code);
		click(sms, R.id.pay_self_pay_ok);
		enterPayPassword(PASSWORD);
		click(after(sms, PayFinishActivity.class), R.id.self_pay_go_main_btn);
		assertEquals(Arrays.asList("success"), results);
	}

	@Test
	public void aNewCardIsBoundAfterAnSmsCodeAndComesFirstSelected() {
		SelectPayWayActivity common = commonPay("10001");
		click(common, R.id.pay_select_cardlist_add_card_rlay);
		CommonAddBankCardAc add = next(common, CommonAddBankCardAc.class);
		fillCard(add, "6228480010002222", "张三", "110101199001011234", "13800138000");
		click(add, R.id.pay_activity_bank_pay_name_btn);
		CommonAddCardSendCodeAc sms = after(add, CommonAddCardSendCodeAc.class);
		assertEquals("请输入138****8000收到的短信验证码", text(sms, R.id.hint_phone_no_tv));
		// The number of SMS rows is kept so the resend below can be told apart from the first
		// send.
		int sent = server.table("paysms").size();
		// After 60 seconds the countdown ends and the control reads "重新获取". Clicking it sends a
		// new SMS and restarts the countdown text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", text(sms, R.id.pay_self_pay_code));
		click(sms, R.id.get_send_code_ll);
		waitFor(() -> server.table("paysms").size() > sent);
		waitFor(() -> text(sms, R.id.pay_self_pay_code).endsWith("秒后重发"));
		shadowOf(Looper.getMainLooper()).idle();
		type(sms, R.id.pay_input_code_edt, smsCode());
		click(sms, R.id.pay_self_pay_ok);
		// The SMS screen's result goes back to the add-card screen, and that screen's result goes
		// back to the card list, in that order.
		result(sms, add);
		result(add, common);
		// The list now holds three cards, with the new one first and selected. The server binds it
		// to member 10001.
		assertEquals(3, SelectPayWayActivity.isSelected.size());
		assertTrue(SelectPayWayActivity.isSelected.get(0));
		ListView cards = common.findViewById(R.id.pay_select_cardlist_lv);
		assertEquals("6228480010002222", ((BankCardEntity) cards.getAdapter().getItem(0)).getAccountno());
		assertEquals("10001", ShopServer.str(server.find("paycards", "accountno", "6228480010002222"), "memberno"));
	}

	@Test
	public void aCardTheGatewayCannotTypeOrACreditCardIsNotBound() {
		SelectPayWayActivity common = commonPay("10001");
		click(common, R.id.pay_select_cardlist_add_card_rlay);
		CommonAddBankCardAc add = next(common, CommonAddBankCardAc.class);
		fillCard(add, "9999000011112222", "张三", "110101199001011234", "13800138000");
		click(add, R.id.pay_activity_bank_pay_name_btn);
		// A number the gateway cannot identify gets a dialog. A credit card number gets a toast.
		// Neither adds a row to paycards, which keeps its 2 cards.
		assertEquals("无法识别的卡号，请核对后重新输入", dialogMessage());
		type(add, R.id.pay_self_bankno_edt, "5217000011112222");
		click(add, R.id.pay_activity_bank_pay_name_btn);
		toast("暂不支持信用卡绑定！");
		assertEquals(2, server.table("paycards").size());
	}

	@Test
	public void aMemberFoundByPhoneAloneStillReachesCommonPay() {
		// Starting payment with no member number, only a phone, still reaches the cashier desk.
		// Common pay from there shows the same 12.50元.
		pay(null, "13800138000");
		PayCashierDeskActivity desk = after(host, PayCashierDeskActivity.class);
		click(desk, R.id.pay_cashier_desk_pay_commonpay_ll);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		SelectPayWayActivity common = next(desk, SelectPayWayActivity.class);
		assertEquals("12.50元", text(common, R.id.pay_select_cardlist_paymoney_tv));
	}
}
