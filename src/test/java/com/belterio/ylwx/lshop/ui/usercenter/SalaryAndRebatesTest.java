/*
 * Checks the wallet screens reached from the Me tab against the stub server: salary listing and
 * its two cash-out routes, the monthly phone rebate, subsidy records and amount tips. Each test
 * seeds the member's fields and table rows before opening the Me tab. Server-side effects are then
 * read back through field(), so assertions see the values the requests changed. cashOut() is the
 * common path shared by both salary tests.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.MeTabTest;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.ShopServer;

/** Salary and its cash-out, phone rebates, subsidy records and surprise amounts, all from the Me tab. */
public class SalaryAndRebatesTest extends MeTabTest {

	/**
	 * Same row builder as in the other list tests, but it also returns the row. fields alternates
	 * key and value.
	 */
	private JsonObject row(String table, String... fields) {
		JsonObject r = new JsonObject();
		r.addProperty("userid", userid);
		for (int i = 0; i < fields.length; i += 2) {
			r.addProperty(fields[i], fields[i + 1]);
		}
		server.table(table).add(r);
		return r;
	}

	/**
	 * Reads the member's current value from the server's user record, so it reflects changes made
	 * by requests.
	 */
	private String field(String name) {
		return ShopServer.str(server.user(userid), name);
	}

	/**
	 * Seeds a 7000.00 salary, bank details and two salary records (4000 + 3000). It checks that
	 * the list shows April before March, then opens the cash-out screen. It returns once the
	 * withdrawable amount reads "7000".
	 */
	private MySalaryTakeActivity cashOut() {
		member().addProperty("salary", "7000.00");
		user.addProperty("bankname", "农业银行");
		user.addProperty("bankcardnum", "6228480000000001");
		user.addProperty("bankusername", "张三");
		row("salaryrecords", "paymethod", "三月工资", "date", "2024-03-31", "money", "4000.00", "takemoney", "0");
		row("salaryrecords", "paymethod", "四月工资", "date", "2024-04-30", "money", "3000.00", "takemoney", "0");
		meTab();
		MySalaryActivity salary = entry(R.id.layout_person_salary, MySalaryActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) salary.findViewById(R.id.lv_mysalary_list);
		waitFor(() -> count(list) == 2);
		assertEquals(Arrays.asList("四月工资", "三月工资"), column(list, R.id.txt_wallte_item_name));
		assertEquals("￥7000.00", text(salary, R.id.txt_mysalary_salary));
		salary.findViewById(R.id.btn_mysalary_cash).performClick();
		MySalaryTakeActivity take = next(salary, MySalaryTakeActivity.class);
		waitFor(() -> text(take, R.id.txt_takesalary_cantake).equals("7000"));
		return take;
	}

	@Test
	public void salaryCashesOutToTheBankInMultiplesOf3000() {
		MySalaryTakeActivity take = cashOut();
		Spinner amounts = (Spinner) take.findViewById(R.id.spinner_cantakemoney);
		assertEquals(2, amounts.getCount());
		assertEquals("6228480000000001", text(take, R.id.txt_takesalary_bankenum));
		amounts.setSelection(1);
		take.findViewById(R.id.btn_takesalary_take).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0 && "提现成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, shadowOf(take).getResultCode());
		assertEquals("1000.00", field("salary"));
		assertEquals("银行卡提现", ShopServer.str(server.where("salaryrecords", "userid", userid).get(2), "paymethod"));
	}

	@Test
	public void salaryCashesOutIntoTheBalance() {
		MySalaryTakeActivity take = cashOut();
		((RadioButton) take.findViewById(R.id.rbtn_salarytake_balance)).performClick();
		take.findViewById(R.id.btn_takesalary_take).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0 && "提现成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4000.00", field("salary"));
		assertEquals("3000.00", field("balance"));
	}

	/**
	 * The device id is set equal to the seeded phoneimei, and READ_PHONE_STATE is granted before
	 * the Me tab opens. The wallet shows the monthly 30.00, and the first rebate adds 30.00 to the
	 * balance. A second try in the same month is refused with "本月已返款".
	 */
	@Test
	public void phoneRebatePaysOnceAMonthAndIsListed() {
		member().addProperty("isphone", "1");
		user.addProperty("monthmoney", "30.00");
		row("imeis", "typeid", "1", "typename", "移联网信手机", "phoneimei", "864100000000009", "counts", "12", "haveback", "0",
				"subback", "360.00");
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864100000000009");
		meTab();
		MyWallteActivity wallet = entry(R.id.layout_person_wallte, MyWallteActivity.class);
		assertEquals("￥30.00", text(wallet, R.id.txt_mywallter_telrebates));
		wallet.findViewById(R.id.layout_telrebates).performClick();
		MyRebates rebates = next(wallet, MyRebates.class);
		idle(rebates);
		rebates.findViewById(R.id.but_rebates_phonerebate).performClick();
		// Each rebate asks for confirmation first, which yes() answers.
		yes();
		waitFor(() -> ShadowToast.shownToastCount() > 0 && "返款成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("30.00", field("balance"));
		rebates.findViewById(R.id.but_rebates_phonerebate).performClick();
		yes();
		waitFor(() -> ShadowToast.shownToastCount() > 0 && "本月已返款".equals(ShadowToast.getTextOfLatestToast()));

		PullToRefreshListView list = (PullToRefreshListView) rebates.findViewById(R.id.listview_rebates);
		// The rebate record is created after the screen opened, so a pull-down reload is needed to
		// list it.
		pull(list, false);
		waitFor(() -> count(list) == 1);
		assertEquals("30.00", column(list, R.id.txt_rebates_moneys).get(0));
	}

	/**
	 * Only the two "pv" records are listed, newest first; the "water" record is left out. The
	 * header expects ￥50.00, which equals both pvmoney and the sum 60.00 − 10.00 of the listed
	 * records.
	 */
	@Test
	public void subsidyRecordsAndSurpriseAmountsShowWhatTheServerHolds() {
		member().addProperty("ispv", "1");
		user.addProperty("pvmoney", "50.00");
		row("backrecords", "kind", "pv", "paymethod", "光伏补贴", "adddate", "2024-05-01", "moneys", "60.00", "ordernum", "PV1");
		row("backrecords", "kind", "pv", "paymethod", "电费消费", "adddate", "2024-05-02", "moneys", "-10.00", "ordernum", "PV2");
		row("backrecords", "kind", "water", "paymethod", "净水补贴", "adddate", "2024-05-03", "moneys", "5.00", "ordernum", "W1");
		row("amounttips", "content", "充值500送50", "money", "500.00", "signMoney", "50.00");
		meTab();
		MyWallteActivity wallet = entry(R.id.layout_person_wallte, MyWallteActivity.class);
		wallet.findViewById(R.id.layout_guangfuyue).performClick();
		BackAndPayRecordsActivity records = next(wallet, BackAndPayRecordsActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.lv_activity_backandpay_list);
		waitFor(() -> count(list) == 2);
		assertEquals(Arrays.asList("电费消费", "光伏补贴"), column(list, R.id.txt_wallte_item_name));
		assertEquals("￥50.00", text(records, R.id.txt_activity_backandpay_yue));

		// The wallet activity is reused after the records screen. Each tip shows its signMoney
		// (50.00) in the bonus column.
		wallet.findViewById(R.id.layout_amounttips).performClick();
		AmountTipsActivity tips = next(wallet, AmountTipsActivity.class);
		PullToRefreshListView tipList = (PullToRefreshListView) tips.findViewById(R.id.lv_amounttips_list);
		waitFor(() -> count(tipList) == 1);
		assertEquals("充值500送50", column(tipList, R.id.txt_amounttips_content).get(0));
		assertEquals("50.00", column(tipList, R.id.txt_amounttips_beforgivebalance).get(0));
	}
}
