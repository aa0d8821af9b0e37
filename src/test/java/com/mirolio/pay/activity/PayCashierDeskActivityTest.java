/*
 * Exercises PayCashierDeskActivity on top of the CashierTest harness. Every test opens the desk
 * for order 10001 and then reads the outcome from two places: the results list inherited from
 * CashierTest, and the server's payorders rows. The back key and the go-back control both raise
 * the same cancel question. Whether WeChat pay works depends on WXAPIFactory having a user. The
 * Alipay outcome depends only on whether PayTask.payNext() was called before paying.
 */
package com.mirolio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.belterio.ylwx.lshop.R;
import com.mirolio.pay.CashierTest;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import stub.server.ShopServer;

/** The cashier desk: leaving it, and the pay ways it handles itself (WeChat, Alipay). */
public class PayCashierDeskActivityTest extends CashierTest {

	@Test
	public void leavingTheDeskAsksAndThenReportsCancel() {
		PayCashierDeskActivity desk = desk("10001");
		desk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		desk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("是否取消支付？", dialogMessage());
		assertFalse(desk.isFinishing());
		// The positive button leaves the desk open and reports nothing, which is why results holds
		// a single cancel after both rounds.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		click(desk, R.id.pay_self_goback_lay);
		assertEquals("是否取消支付？", dialogMessage());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(Arrays.asList("cancel"), results);
		assertTrue(desk.isFinishing());
	}

	@Test
	public void weChatPayNeedsWeChatAndThenGetsTheGatewaysPrepaidOrder() {
		PayCashierDeskActivity desk = desk("10001");
		click(desk, R.id.pay_cashier_desk_pay_unionpay_ll1);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		assertEquals("微信客户端未安装，请选择其他支付方式!", dialogMessage());

		WXAPIFactory.giveUser("openid-1");
		try {
			click(desk, R.id.pay_cashier_desk_pay_btn);
			// Polls until the gateway stub has written a prepayId to the payorders row with trade
			// number P20150804001.
			waitFor(() -> ShopServer.str(server.find("payorders", "platTransNo", "P20150804001"), "prepayId") != null);
		} finally {
			// Reset in finally so that a failing wait cannot leave a WeChat user in place for
			// later tests.
			WXAPIFactory.giveUser(null);
		}
	}

	@Test
	public void alipayPaidByTheTestReportsSuccess() {
		PayCashierDeskActivity desk = desk("10001");
		// This is the only step that differs from alipayLeftUnpaidReportsFail, and it turns the
		// reported result from fail into success and the order's status into paid.
		PayTask.payNext();
		click(desk, R.id.pay_cashier_desk_pay_alipay_ll);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		toast("支付成功");
		assertEquals(Arrays.asList("success"), results);
		assertEquals("paid", ShopServer.str(server.find("payorders", "platTransNo", "P20150804001"), "status"));
		assertTrue(desk.isFinishing());
	}

	@Test
	public void alipayLeftUnpaidReportsFail() {
		PayCashierDeskActivity desk = desk("10001");
		click(desk, R.id.pay_cashier_desk_pay_alipay_ll);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		toast("支付失败");
		assertEquals(Arrays.asList("fail"), results);
		assertNotNull(server.find("payorders", "status", "unpaid"));
	}
}
