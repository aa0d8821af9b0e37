/*
 * Covers several Me tab screens, using the inherited signed-in member, its user and userid, and
 * the inherited helpers that open entries and read list columns. Rows are seeded into the stub
 * server through row(), then each screen is opened and checked. The screens are: daily sign-in
 * paying once a day, the notice ticker, the three repository tabs, and the referral shopping
 * balance. League construction is covered too: submitting a fan, profit records, and a withdrawal
 * guarded by the pay password.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.MeTabTest;
import com.belterio.ylwx.lshop.ui.NoticesActivity;
import com.belterio.ylwx.lshop.ui.leagueconstruction.LeagueconstructionInfoActivity;
import com.belterio.ylwx.lshop.ui.leagueconstruction.MySuggestActivity;
import com.belterio.ylwx.lshop.ui.leagueconstruction.MySuggestRecordActivity;
import com.belterio.ylwx.lshop.ui.leagueconstruction.ProfitRecordsActivity;
import com.belterio.ylwx.lshop.ui.leagueconstruction.WithdrawalsActivity;
import com.belterio.ylwx.lshop.ui.recodephone.TuiPhoneActivity;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.ShopServer;

/** Daily sign-in, my repository, the referral phone and league construction, from the Me tab. */
public class DailyAndLeagueTest extends MeTabTest {

	/**
	 * Adds a row owned by the current userid, with fields given as name, value pairs such as
	 * "fanscount", "0". An odd number of strings throws at fields[i + 1].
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
	 * With null, the screen is reached through the Me tab's daily button; with an intent, a second
	 * copy is opened directly. Either way it returns only once the receive button is visible.
	 */
	private DailyActivity daily(Intent intent) {
		DailyActivity daily = intent == null ? entry(R.id.btn_user_daily, DailyActivity.class) : open(DailyActivity.class, intent);
		waitFor(() -> daily.findViewById(R.id.btn_daily_receive).getVisibility() == View.VISIBLE);
		return daily;
	}

	@Test
	public void signingInPaysTheDividendAndThePhoneCreditOnceADay() {
		member().addProperty("userphone", "13900000001");
		meTab();
		DailyActivity daily = daily(null);
		// A second screen opened from the same intent still offers the button. Tapping it after
		// the first payout therefore tests the server's once-a-day rule rather than the first
		// screen's button state.
		DailyActivity other = daily(daily.getIntent());
		assertEquals("1元话费", text(daily, R.id.txt_daily_telcharge));
		assertEquals("1元金额", text(daily, R.id.txt_daily_charge));
		daily.findViewById(R.id.btn_daily_receive).performClick();
		toast("分红成功");
		waitFor(() -> "今日已分红".equals(text(daily, R.id.btn_daily_receive)));
		assertFalse(daily.findViewById(R.id.btn_daily_receive).isEnabled());
		assertEquals("1.00", ShopServer.str(user, "signmoney"));
		waitFor(() -> "1.00".equals(ShopServer.str(user, "telbalance")));

		other.findViewById(R.id.btn_daily_receive).performClick();
		toast("分红失败!");
		// The refused second payout leaves signmoney at 1.00.
		assertEquals("1.00", ShopServer.str(user, "signmoney"));
	}

	@Test
	public void theNoticeTickerOpensTheNotices() {
		member();
		meTab();
		DailyActivity daily = daily(null);
		waitFor(() -> text(daily, R.id.textviewnotices_sign).equals("春节期间配送安排"));
		ViewPager pager = (ViewPager) daily.findViewById(R.id.viewpagers_sign);
		// Measuring and laying out the pager makes it create its page views, which the test
		// environment does not do on its own. Without this, getChildAt(0) would have no page to
		// tap.
		pager.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 240, 64);
		pager.getChildAt(0).performClick();
		NoticesActivity notices = next(daily, NoticesActivity.class);
		assertEquals("公告", notices.getIntent().getStringExtra("name"));
	}

	@Test
	public void repositoryTabsShowTheGoodsInStockOnSaleAndSold() {
		member();
		// Two rows are in state 仓库, one is 在售 and none are sold, so the three tabs must show 2, 1
		// and 0 rows.
		row("repository", "proname", "有机大米", "proprice", "50.00", "procount", "2", "summoney", "100.00", "prostate", "仓库",
				"proimg", ShopServer.img("rice"));
		row("repository", "proname", "纯棉毛巾", "proprice", "10.00", "procount", "5", "summoney", "50.00", "prostate", "仓库");
		row("repository", "proname", "电热水壶", "proprice", "99.00", "procount", "1", "summoney", "99.00", "prostate", "在售");
		meTab();
		MyRepository repository = entry(R.id.layout_repository, MyRepository.class);
		PullToRefreshListView list = (PullToRefreshListView) repository.findViewById(R.id.lv_myrepository_repositorylist);
		waitFor(() -> count(list) == 2);
		assertEquals(Arrays.asList("有机大米", "纯棉毛巾"), column(list, R.id.txt_myrepository_pname));
		// The first row's total is its summoney, 50.00 × 2 = 100.00.
		assertEquals("合计：￥100.00", column(list, R.id.txt_myrepository_ptotal).get(0));
		repository.findViewById(R.id.btn_myrepository_saling).performClick();
		waitFor(() -> count(list) == 1);
		assertEquals("在售", column(list, R.id.txt_myrepository_status).get(0));
		repository.findViewById(R.id.btn_myrepository_saled).performClick();
		waitFor(() -> count(list) == 0);
	}

	@Test
	public void theReferralPhoneShowsTheReferralShoppingBalance() {
		member().addProperty("suggestmoney", "12.50");
		meTab();
		main.findViewById(R.id.layout_tuijianphone).performClick();
		TuiPhoneActivity tui = next(main, TuiPhoneActivity.class);
		waitFor(() -> text(tui, R.id.txt_tuiphone_money).equals("￥12.50"));
	}

	/**
	 * Seeds what league construction reads: the pay password "112233" stored as its MD5, a bank
	 * card for withdrawal, and a jinli row with 80.00 in profit and no fans. It returns the intent
	 * the phone entry starts rather than an activity, so each link() call can open a fresh info
	 * screen from it.
	 */
	private Intent league() {
		member().addProperty("paypwd", MD5Util.MD5("112233"));
		user.addProperty("bankname", "农业银行");
		user.addProperty("bankcardnum", "6228480000000001");
		user.addProperty("bankusername", "张三");
		row("jinli", "adddate", "2024-01-01", "fanscount", "0", "imei1", "860000000000001", "imei2", "860000000000002",
				"mymoney", "80.00", "upusername", "13900000000");
		meTab();
		waitFor(() -> main.findViewById(R.id.layout_phone).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.layout_phone).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Opens a new info screen from the league intent, taps the given link and returns the screen
	 * that tap starts.
	 */
	private <T extends Activity> T link(Intent league, int id, Class<T> cls) {
		LeagueconstructionInfoActivity info = open(LeagueconstructionInfoActivity.class, league);
		info.findViewById(id).performClick();
		return next(info, cls);
	}

	@Test
	public void aSubmittedFanIsListed() {
		Intent league = league();
		LeagueconstructionInfoActivity info = open(LeagueconstructionInfoActivity.class, league);
		assertEquals("收益余额：80.00", text(info, R.id.tv_leagueconstruction_money));
		MySuggestActivity suggest = link(league, R.id.rel_leagueconstruction_suggest, MySuggestActivity.class);
		((EditText) suggest.findViewById(R.id.et_mysuggest_phone)).setText("13700000001");
		((EditText) suggest.findViewById(R.id.et_mysuggest_code_first)).setText("861000000000001");
		((EditText) suggest.findViewById(R.id.et_mysuggest_code_second)).setText("861000000000002");
		suggest.findViewById(R.id.tv_mysuggest_submit).performClick();
		toast("提交成功");
		// The submitted fan raises fanscount from 0 to 1 and must then appear in the records list.
		assertEquals("1", ShopServer.str(server.find("jinli", "userid", userid), "fanscount"));

		MySuggestRecordActivity records = link(league, R.id.rel_leagueconstruction_suggest_list, MySuggestRecordActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.lv_mysuggest_record);
		waitFor(() -> count(list) == 1);
		assertEquals("粉丝用户名：13700000001", column(list, R.id.txt_item_suggest_fansname).get(0));
	}

	@Test
	public void profitRecordsAndWithdrawingTheProfit() {
		Intent league = league();
		// Adds an 80.00 profit record after league(), so the records list has one row and the
		// total reads 80.00元.
		row("profits", "fansname", "13700000001", "moneys", "80.00", "paymethod", "购机分润", "adddate", "2024-02-01");
		ProfitRecordsActivity profits = link(league, R.id.rel_leagueconstruction_profit_list, ProfitRecordsActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) profits.findViewById(R.id.pull_refreshlist_activity_profitrecords);
		waitFor(() -> count(list) == 1);
		assertEquals("交易金额：80.00", column(list, R.id.txt_item_profitrecords_money).get(0));
		assertEquals("80.00元", text(profits, R.id.txt_activity_profitrecords_totalmoney));

		profits.findViewById(R.id.img_activityprofitrecords_withdrawals).performClick();
		WithdrawalsActivity withdraw = next(profits, WithdrawalsActivity.class);
		waitFor(() -> text(withdraw, R.id.txt_rechargefetch_bankenum).equals("6228480000000001"));
		((EditText) withdraw.findViewById(R.id.txt_chargefecth_takemoney)).setText("50");
		withdraw.findViewById(R.id.btn_rechargfecth_take).performClick();
		// The dialog's view is the password field itself, so the next line casts it directly.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("000000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("支付密码错误");
		// A wrong password leaves the take button enabled for a retry.
		assertEquals(true, withdraw.findViewById(R.id.btn_rechargfecth_take).isEnabled());

		withdraw.findViewById(R.id.btn_rechargfecth_take).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("112233");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("成功");
		// Withdrawing 50 from 80.00 leaves 30.00.
		assertEquals("30.00", ShopServer.str(server.find("jinli", "userid", userid), "mymoney"));
	}
}
