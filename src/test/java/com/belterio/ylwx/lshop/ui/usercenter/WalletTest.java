/*
 * Exercises the wallet screens reached from the Me tab: the overview amounts, the paged balance
 * records, bank and Alipay recharge, withdrawal and transfer. rich() seeds the signed-in user's
 * balance, signed money, pay password and bank card. wallet() and detail() open the screens and
 * wait until their first server loads are done, and tests must call rich() first because wallet()
 * waits for "￥800.00". Each money action is then checked through the toast it shows and the user's
 * balance on the server, read back by balance().
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.MeTabTest;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.ShopServer;
import stub.server.WalletPaths;

/** The wallet from the Me tab: overview, balance detail and its records, recharge, withdraw and transfer. */
public class WalletTest extends MeTabTest {

	/** A signed-in user with 800 in the balance, 20 signed money and the pay password 112233. */
	private void rich() {
		// The pay password is stored as its MD5 hash, so payPassword("112233") has to match
		// MD5Util.MD5("112233").
		member();
		user.addProperty("balance", "800.00");
		user.addProperty("signmoney", "20.00");
		user.addProperty("paypwd", MD5Util.MD5("112233"));
		user.addProperty("bankname", "农业银行");
		user.addProperty("bankcardnum", "6228480000000001");
		user.addProperty("bankusername", "张三");
	}

	private void record(String type, String name, String money) {
		// Each record is tied to the signed-in user. It gets a fresh "QB"-prefixed order number
		// from server.nextId(), so no two records share one.
		JsonObject r = new JsonObject();
		r.addProperty("userid", userid);
		r.addProperty("type", type);
		r.addProperty("name", name);
		r.addProperty("date", "2024-06-01 10:00:00");
		r.addProperty("money", money);
		r.addProperty("ordernum", "QB" + server.nextId());
		server.table("walletrecords").add(r);
	}

	private MyWallteActivity wallet() {
		meTab();
		MyWallteActivity wallet = entry(R.id.layout_person_wallte, MyWallteActivity.class);
		// Waiting on the balance text means the overview has loaded before any test clicks on it.
		waitFor(() -> text(wallet, R.id.txt_mywallter_balance).equals("￥800.00"));
		return wallet;
	}

	private MyWallteDetailActivity detail() {
		MyWallteActivity wallet = wallet();
		wallet.findViewById(R.id.layout_balance).performClick();
		MyWallteDetailActivity detail = next(wallet, MyWallteDetailActivity.class);
		// The detail screen counts as loaded once the server log shows a request to
		// MyRecharge.ashx. idle() then lets the reply reach the views.
		waitFor(() -> server.log().stream().anyMatch(l -> l.contains("/Personal/MyRecharge.ashx")));
		idle(detail);
		return detail;
	}

	/** Types the password into the pay-password dialog and confirms it. */
	private static void payPassword(String pwd) {
		// Acts on the most recent alert dialog, whose view is the password EditText. It must run
		// after the click that opens the dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(pwd);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Reads the balance from the server's user row rather than the screen, so the check does not
	 * depend on the UI refreshing.
	 */
	private String balance() {
		return ShopServer.str(server.user(userid), "balance");
	}

	@Test
	public void overviewAndDetailShowTheServersAmountsAndPagedRecords() {
		rich();
		user.addProperty("salary", "6000.00");
		// Even i gives type "1" with "+10.00", and odd i gives type "3" with "-10.00". For
		// example, i=12 gives "记录12" with "+10.00", which is the first row checked after paging.
		for (int i = 1; i <= 12; i++) {
			record(i % 2 == 0 ? "1" : "3", "记录" + i, i % 2 == 0 ? "+10.00" : "-10.00");
		}
		MyWallteActivity wallet = wallet();
		assertEquals("￥20.00", text(wallet, R.id.txt_mywallter_signbalance));
		assertEquals("￥6000.00", text(wallet, R.id.txt_mywallter_salary));

		wallet.findViewById(R.id.layout_balance).performClick();
		MyWallteDetailActivity detail = next(wallet, MyWallteDetailActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.lv_mywalltedetail_list);
		// The 12 records come in a page of 10, and the pull up brings the remaining 2.
		waitFor(() -> count(list) == 10);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_mywalltedetail_fetch).getVisibility());
		pull(list, true);
		waitFor(() -> count(list) == 12);
		assertEquals(Arrays.asList("记录12", "+10.00"), Arrays.asList(column(list, R.id.txt_wallte_item_name).get(0),
				column(list, R.id.txt_wallte_item_money).get(0)));
	}

	@Test
	public void bankRechargeOpensThePayPageAndThePaidOrderRaisesTheBalance() throws Exception {
		rich();
		MyWallteDetailActivity detail = detail();
		detail.findViewById(R.id.btn_mywalltedetail_rrecharge).performClick();
		BalanceRechargeActivity recharge = next(detail, BalanceRechargeActivity.class);
		// A lone "." is rejected with a format toast before any request is made.
		type(recharge, R.id.txt_balancecharge_value, ".");
		clickFor(recharge, R.id.btn_balancerecharge_charge, "充值金额格式不正确");
		type(recharge, R.id.txt_balancecharge_value, "300");
		while (shadowOf(recharge).getNextStartedActivityForResult() != null) {
			// the host keeps one list of the screens started for a result: the wallet's start of this one is in it
		}
		// Because the queue was drained above, the next for-result start seen after this click is
		// the pay page.
		recharge.findViewById(R.id.btn_balancerecharge_charge).performClick();
		waitFor(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
		Intent payIntent = shadowOf(recharge).getNextStartedActivityForResult().intent;
		ReChargePayActivity pay = open(ReChargePayActivity.class, payIntent);
		String page = shadowOf((WebView) pay.findViewById(R.id.web_rechargepay)).getLastLoadedUrl();
		assertTrue(page, page.startsWith(ShopServer.BASE + "/Recharge/Pay.aspx"));
		assertEquals("农行支付", text(pay, R.id.txt_rechargepay_title));
		// Opening the pay page leaves the balance alone. It changes only when the bank pays, after
		// which it reads 800 + 300 = 1100.00.
		assertEquals("800.00", balance());

		assertTrue(read(page).contains("待支付"));
		// the bank takes the payment (the billing stand-in pays only at a test's call)
		assertTrue(WalletPaths.bankPays(Uri.parse(page).getQueryParameter("ordernum")));
		assertEquals("1100.00", balance());

		// Going back finishes the pay page. Its result code is handed to the recharge screen,
		// which then finishes with result code 2.
		pay.findViewById(R.id.img_rechargepay_goback).performClick();
		shadowOf(recharge).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
		assertTrue(recharge.isFinishing());
		assertEquals(2, shadowOf(recharge).getResultCode());
	}

	@Test
	public void alipayNeedsMultiplesOf200Or500AndPaysOnlyWhenPaid() {
		rich();
		MyWallteDetailActivity detail = detail();
		detail.findViewById(R.id.btn_mywalltedetail_rrecharge).performClick();
		BalanceRechargeActivity recharge = next(detail, BalanceRechargeActivity.class);
		recharge.findViewById(R.id.rdo_alipay_orderclearing_activity).performClick();
		// 250 is a multiple of neither 200 nor 500, so it is rejected. 400 (twice 200) passes the
		// check.
		type(recharge, R.id.txt_balancecharge_value, "250");
		recharge.findViewById(R.id.btn_balancerecharge_charge).performClick();
		toast("必须是200或500的倍数！");

		type(recharge, R.id.txt_balancecharge_value, "400");
		recharge.findViewById(R.id.btn_balancerecharge_charge).performClick();
		// Without PayTask.payNext() the Alipay payment fails and the balance stays at 800.00.
		toast("支付失败");
		assertEquals("800.00", balance());

		detail.findViewById(R.id.btn_mywalltedetail_rrecharge).performClick();
		BalanceRechargeActivity again = next(detail, BalanceRechargeActivity.class);
		again.findViewById(R.id.rdo_alipay_orderclearing_activity).performClick();
		type(again, R.id.txt_balancecharge_value, "400");
		// payNext() makes the next payment succeed, so the balance becomes 800 + 400 = 1200.00 and
		// the recharge screen finishes.
		PayTask.payNext();
		again.findViewById(R.id.btn_balancerecharge_charge).performClick();
		toast("支付成功");
		waitFor(again::isFinishing);
		assertEquals("1200.00", balance());
	}

	@Test
	public void withdrawKeepsToMultiplesOf100AndAsksTheRightPayPassword() {
		rich();
		MyWallteDetailActivity detail = detail();
		detail.findViewById(R.id.btn_mywalltedetail_fetch).performClick();
		RechargeFetchActivity fetch = next(detail, RechargeFetchActivity.class);
		waitFor(() -> text(fetch, R.id.txt_chargefecth_cantake).equals("800.00"));
		assertEquals("6228480000000001", text(fetch, R.id.txt_rechargefetch_bankenum));
		// 150 fails the multiple-of-100 rule. 900 exceeds the 800.00 that can be withdrawn. Both
		// are rejected before the password dialog opens.
		type(fetch, R.id.txt_chargefecth_takemoney, "150");
		fetch.findViewById(R.id.btn_rechargfecth_take).performClick();
		toast("提现金额必须是100的倍数");
		type(fetch, R.id.txt_chargefecth_takemoney, "900");
		fetch.findViewById(R.id.btn_rechargfecth_take).performClick();
		toast("提现金额不能大于可提现金额");

		type(fetch, R.id.txt_chargefecth_takemoney, "300");
		fetch.findViewById(R.id.btn_rechargfecth_take).performClick();
		// A wrong password leaves the balance alone. The right one withdraws 300, returns "money"
		// = "-300" to the caller and leaves 800 − 300 = 500.00.
		payPassword("000000");
		toast("支付密码错误，不能提现");
		assertEquals("800.00", balance());

		fetch.findViewById(R.id.btn_rechargfecth_take).performClick();
		payPassword("112233");
		toast("提现成功");
		assertEquals("-300", shadowOf(fetch).getResultIntent().getStringExtra("money"));
		assertEquals("500.00", balance());
	}

	@Test
	public void transferGoesToAKnownUserOnly() {
		rich();
		JsonObject other = server.addUser("13900000002", "123456");
		other.addProperty("username", "小李");
		MyWallteDetailActivity detail = detail();
		detail.findViewById(R.id.btn_mywalltedetail_recharget).performClick();
		RechargeTransferActivity transfer = next(detail, RechargeTransferActivity.class);
		waitFor(() -> text(transfer, R.id.txt_transfer_recharge).equals("800.00"));
		// The unknown mobile number gets through the amount check and the password, and is
		// rejected only by the server with "转账人不存在".
		type(transfer, R.id.txt_transfer_mobile, "13900000009");
		type(transfer, R.id.txt_transfer_nike, "小王");
		type(transfer, R.id.txt_transfer_takemoney, ".");
		clickFor(transfer, R.id.btn_transfer_take, "转账金额格式不正确");
		type(transfer, R.id.txt_transfer_takemoney, "100");
		transfer.findViewById(R.id.btn_transfer_take).performClick();
		payPassword("112233");
		toast("转账人不存在");

		type(transfer, R.id.txt_transfer_mobile, "13900000002");
		type(transfer, R.id.txt_transfer_nike, "小李");
		transfer.findViewById(R.id.btn_transfer_take).performClick();
		payPassword("112233");
		toast("转账成功");
		// A transfer of 100 moves 800.00 to 700.00 for the sender and 0 to 100.00 for the
		// receiver. The user's record names the receiver's mobile.
		assertEquals("700.00", balance());
		assertEquals("100.00", ShopServer.str(other, "balance"));
		assertEquals("转让给13900000002", ShopServer.str(server.where("walletrecords", "userid", userid).get(0), "name"));
	}

	/**
	 * Fetches the page body as UTF-8. It is used to see the pay page still showing "待支付" before
	 * the bank pays.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
