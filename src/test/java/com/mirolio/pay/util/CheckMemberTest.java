/*
 * Runs CheckMember against the seeded data and checks where it leads. A known member reaches the
 * desk, which shows the order and the pay-way rows the order's payserviceNo allows. An unknown
 * member gets an alert dialog, "fail" on the callback and no screen started.
 */
package com.mirolio.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;

import android.view.View;

import com.belterio.ylwx.lshop.R;
import com.mirolio.pay.CashierTest;
import com.mirolio.pay.activity.PayCashierDeskActivity;

/** The member check that starts the cashier. */
public class CheckMemberTest extends CashierTest {

	@Test
	public void aKnownMemberGetsTheDeskWithTheOrderAndTheMerchantsPayWays() {
		PayCashierDeskActivity desk = desk("10001");
		assertEquals("收银台", text(desk, R.id.pay_self_title_name_tx));
		// The order number is shown as "T20150804001", although the platTransNo passed in is
		// P20150804001.
		assertEquals("T20150804001", text(desk, R.id.pay_self_pay_orderno_tv));
		assertEquals("12.50元", text(desk, R.id.pay_self_pay_ordersum_tv));
		for (int row : new int[] { R.id.pay_cashier_desk_pay_commonpay_ll, R.id.pay_cashier_desk_pay_unionpay_ll,
				R.id.pay_cashier_desk_pay_unionpay_ll1, R.id.pay_cashier_desk_pay_unionpay_ll2,
				R.id.pay_cashier_desk_pay_alipay_ll }) {
			assertEquals(View.VISIBLE, desk.findViewById(row).getVisibility());
		}
		assertEquals("1", desk.getIntent().getStringExtra("ppswstate"));
		// ppswstate "1" and buyerId 10001 are handed to the desk as extras.
		assertEquals(10001, desk.getIntent().getIntExtra("buyerId", 0));
	}

	@Test
	public void aMerchantWithoutWeChatOrAlipayHidesThoseRows() {
		// The seeded order's payserviceNo is changed before the check runs. Two rows are then
		// hidden while the other card row stays visible.
		server.find("payorders", "platTransNo", "P20150804001").addProperty("payserviceNo", "1100011");
		PayCashierDeskActivity desk = desk("10001");
		assertEquals(View.GONE, desk.findViewById(R.id.pay_cashier_desk_pay_unionpay_ll1).getVisibility());
		assertEquals(View.GONE, desk.findViewById(R.id.pay_cashier_desk_pay_alipay_ll).getVisibility());
		assertEquals(View.VISIBLE, desk.findViewById(R.id.pay_cashier_desk_pay_unionpay_ll).getVisibility());
	}

	@Test
	public void anUnknownMemberIsToldSoAndTheCallerGetsFail() {
		pay("99999", "13000000000");
		assertEquals("会员信息不存在", dialogMessage());
		waitFor(() -> !results.isEmpty());
		assertEquals(Arrays.asList("fail"), results);
		// Besides the dialog and "fail", the host starts no activity.
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
