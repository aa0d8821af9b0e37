/*
 * Gives the signed-in user a direct balance, an account name and twelve recharge rows on
 * ShopServer, then opens MainActivity and follows the purchase entry to DirectPurchaseActivity.
 * The record list is checked twice: ten rows after the first load and twelve after a pull-up. The
 * extras that the recharge button puts on its intent are checked last.
 */
package com.belterio.ylwx.lshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ListView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.ui.usercenter.BalanceRechargeActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Direct purchase, from the Me tab: store balance and account, paged records, and recharge. */
public class DirectPurchaseActivityTest extends ShopTest {

	@Test
	public void showsBalanceAccountAndPagedRecordsAndOpensRecharge() {
		JsonObject user = signIn("buyer", "123456");
		user.addProperty("directbalance", "88");
		user.addProperty("directaccount", "绿源生活馆");
		// Twelve rows are more than one page, so the first load shows 10 and the pull-up adds the
		// remaining 2.
		for (int i = 1; i <= 12; i++) {
			JsonObject r = new JsonObject();
			r.addProperty("userid", user.get("_flduserid").getAsString());
			r.addProperty("adddate", "2024-05-" + (10 + i));
			r.addProperty("moneys", i + "00.00");
			r.addProperty("ordernum", "CZ" + i);
			r.addProperty("paymethod", "微信支付");
			server.table("directrecharges").add(r);
		}
		// An "allorder" of 3 starts the app on the fourth tab, where the purchase entry lives. The
		// wait covers the time the tab's fragment takes to be added.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("allorder", 3)).setup().get();
		waitFor(() -> main.findViewById(R.id.layout_purchase) != null);
		main.findViewById(R.id.layout_purchase).performClick();
		DirectPurchaseActivity purchase = next(main, DirectPurchaseActivity.class);
		PullToRefreshListView records = (PullToRefreshListView) purchase.findViewById(R.id.ptr_direct_purchase_list);
		ListView list = records.getRefreshableView();
		// The row count is the adapter count minus the header and footer views that the
		// pull-to-refresh list wraps around it. The stored "88" is expected back formatted as
		// "88.00".
		waitFor(() -> text(purchase, R.id.tvValue_direct_purchase_recharge).equals("88.00")
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		assertEquals("绿源生活馆", text(purchase, R.id.tvValue_direct_purchase_signrecharge));
		// Calling the screen's pull-up callback directly asks for the next page without simulating
		// a touch gesture.
		purchase.onPullUpToRefresh(records);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);

		waitFor(() -> purchase.findViewById(R.id.btn_direct_purchase_recharge).isEnabled());
		purchase.findViewById(R.id.btn_direct_purchase_recharge).performClick();
		BalanceRechargeActivity recharge = next(purchase, BalanceRechargeActivity.class);
		assertEquals("绿源生活馆", recharge.getIntent().getStringExtra("shopusername"));
		assertArrayEquals(new String[] { "0", "1", "1", "1", "1", "1" }, recharge.getIntent().getStringArrayExtra("button"));
	}
}
