/*
 * Pays the seeded order from the desk with a card typed into one of the two card forms. Each form
 * leads to an SMS code screen whose hint masks the phone number to its first three and last four
 * digits. The code is read back from the server's paysms table. Clicking the finish screen's
 * button hands "success" to the caller's callback. The paying tests call PayGatewayPaths.payNext()
 * first. The agreement test does not, and never pays.
 */
package com.mirolio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.belterio.ylwx.lshop.R;
import com.mirolio.pay.CashierTest;

import stub.server.PayGatewayPaths;
import stub.server.ShopServer;

/** Paying with a card entered at the desk: UnionPay (银联) and the own bank's quick pay (银行卡); the agreement. */
public class CardPayTest extends CashierTest {

	@Test
	public void unionPayOpensTheCardAndPaysAfterTheSmsCode() {
		PayGatewayPaths.payNext();
		PayCashierDeskActivity desk = desk("10001");
		click(desk, R.id.pay_cashier_desk_pay_unionpay_ll);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		AddUnionpayBankCardAc card = next(desk, AddUnionpayBankCardAc.class);
		fillCard(card, "6228480010002222", "王五", "110101198803033456", "13700137000");
		click(card, R.id.pay_activity_bank_pay_name_btn);
		AddBankSendCodeAc sms = after(card, AddBankSendCodeAc.class);
		assertEquals("请输入137****7000收到的短信验证码", text(sms, R.id.hint_phone_no_tv));
		// The SMS record is keyed by "UT" plus the card number and carries the name typed in the
		// form.
		assertEquals("王五", ShopServer.str(server.find("paysms", "key", "UT6228480010002222"), "name"));
		type(sms, R.id.pay_input_code_edt, smsCode());
		click(sms, R.id.pay_self_pay_ok);
		PayFinishActivity done = after(sms, PayFinishActivity.class);
		assertEquals("订单已受理", text(done, R.id.pay_self_title_name_tx));
		click(done, R.id.self_pay_go_main_btn);
		// The callback has received exactly one value, "success".
		assertEquals(Arrays.asList("success"), results);
	}

	@Test
	public void theOwnBanksQuickPayTakesTheCardAndAnSmsCode() {
		PayGatewayPaths.payNext();
		PayCashierDeskActivity desk = desk("10001");
		click(desk, R.id.pay_cashier_desk_pay_unionpay_ll2);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		AddTheBankCardAc card = next(desk, AddTheBankCardAc.class);
		fillCard(card, "6217000010009999", "张三", "110101199001011234", "13800138000");
		click(card, R.id.pay_activity_bank_pay_name_btn);
		AddBankSendCodeAc sms = after(card, AddBankSendCodeAc.class);
		assertEquals("请输入138****8000收到的短信验证码", text(sms, R.id.hint_phone_no_tv));
		type(sms, R.id.pay_input_code_edt, smsCode());
		click(sms, R.id.pay_self_pay_ok);
		click(after(sms, PayFinishActivity.class), R.id.self_pay_go_main_btn);
		assertEquals(Arrays.asList("success"), results);
		// The payment is also recorded on the server, with the order's status set to paid.
		assertEquals("paid", ShopServer.str(server.find("payorders", "platTransNo", "P20150804001"), "status"));
	}

	@Test
	public void theCardFormsLinkToTheServiceAgreement() {
		PayCashierDeskActivity desk = desk("10001");
		click(desk, R.id.pay_cashier_desk_pay_unionpay_ll);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		AddUnionpayBankCardAc card = next(desk, AddUnionpayBankCardAc.class);
		// The agreement link on the form opens AgreementActivity, with its own title and text.
		click(card, R.id.pay_set_pay_pwd_poster_text2);
		AgreementActivity agreement = next(card, AgreementActivity.class);
		assertEquals("示例快付服务协议", text(agreement, R.id.pay_self_title_name_tx));
		assertTrue(text(agreement, R.id.pay_agreement_tv).startsWith("一、概述"));
	}
}
