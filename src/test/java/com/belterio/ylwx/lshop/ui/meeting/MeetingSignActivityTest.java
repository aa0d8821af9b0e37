/*
 * Drives the meetings screen the way a signed-in user reaches it: through the Me tab of the main
 * screen, with the stub server's tables as its data. One test seeds three sign-ins for the same
 * user. It checks each row's state text and one row's name, and checks that tapping that row opens
 * the coupon list for its meeting. The other test opens the meeting pay screen and decodes its QR
 * image with ZXing to check that it carries the username.
 */
package com.belterio.ylwx.lshop.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.youhuiquan.MyQuanListActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** My meetings from the Me tab: their states, their coupons and my meeting QR code. */
public class MeetingSignActivityTest extends ShopTest {

	/**
	 * Builds and resumes MainActivity, lets pending work settle, switches tabs, then taps the
	 * meetings entry. next() hands back the activity that click started, so the tab switch has to
	 * come before the click.
	 */
	private MeetingSignActivity myMeetings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3); // the Me tab
		settle(300);
		main.findViewById(R.id.layout_huiyi).performClick();
		return next(main, MeetingSignActivity.class);
	}

	@Test
	public void meetingsShowTheirStatesAndOpenTheirCoupons() {
		signIn("13900000001", "123456");
		// Seeds one sign-in row for each meeting id from 1 to 3. The rows are expected in that
		// order, so row i belongs to meeting i + 1.
		for (String id : new String[] { "1", "2", "3" }) {
			JsonObject sign = new JsonObject();
			sign.addProperty("username", "13900000001");
			sign.addProperty("meetingid", id);
			sign.addProperty("signdate", "2015-03-01 09:30:00");
			server.table("meetingsigns").add(sign);
		}
		MeetingSignActivity meetings = myMeetings();
		PullToRefreshListView list = (PullToRefreshListView) meetings.findViewById(R.id.lv_activity_sign_list);
		// The pull-to-refresh list wraps its adapter with header views, so the wrapped adapter is
		// taken to count and build only the data rows. waitFor polls until all three have loaded.
		ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 3);
		String[] states = { "已结束", "进行中", "未开始" };
		for (int i = 0; i < 3; i++) {
			View row = rows.getView(i, null, list.getRefreshableView());
			assertEquals(states[i], ((TextView) row.findViewById(R.id.tv_meeting_zhuangtai)).getText().toString());
		}
		assertEquals("年度合作伙伴大会", ((TextView) rows.getView(1, null, list.getRefreshableView())
				.findViewById(R.id.tv_meeting_sign_name)).getText().toString());
		// Row 1 is meeting id 2, which is why the started intent must carry meetingid "2".
		rows.getView(1, null, list.getRefreshableView()).findViewById(R.id.lin_meeting_info).performClick();
		Intent coupons = shadowOf(meetings).getNextStartedActivity();
		assertEquals(MyQuanListActivity.class.getName(), coupons.getComponent().getClassName());
		assertEquals("2", coupons.getStringExtra("meetingid"));
	}

	@Test
	public void myQrCodeHoldsMyUsername() throws Exception {
		signIn("13900000001", "123456");
		MeetingSignActivity meetings = myMeetings();
		meetings.findViewById(R.id.tv_meetingsign_sign).performClick();
		MeettingPayActivity pay = next(meetings, MeettingPayActivity.class);
		ImageView code = (ImageView) pay.findViewById(R.id.iv_meet_code);
		waitFor(() -> code.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// Copies the ARGB pixels out so ZXing can turn them into luminance and binarize them.
		// decode throws if it finds no QR code, which fails the test through the throws clause.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		assertEquals("13900000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}
}
