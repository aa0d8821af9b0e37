package com.mirolio.pay;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.google.gson.JsonObject;
import com.mirolio.pay.activity.PayCashierDeskActivity;
import com.mirolio.pay.activity.SelectPayWayActivity;
import com.mirolio.pay.util.CheckMember;
import com.mirolio.pay.util.Utils;

import stub.server.ShopServer;

/**
 * Base of the cashier's tests: a plain host activity makes the README's call (the callback set, then
 * new CheckMember) against the pay gateway on ShopServer; the callback's values are kept in {@link #results}.
 * Seeds: order P20150804001 (12.50 元, 100 points a yuan), member 10001 (pay password abc12345, 5000 points,
 * an own-bank and an other bank's card), member 10002 (no pay password, no card).
 */
public abstract class CashierTest extends ShopTest {
	protected static final String PASSWORD = "abc12345";
	protected final List<String> results = new ArrayList<String>();
	protected Activity host;

	/** The fast-click guard keeps the last tap's time in a static, and Robolectric's clock starts again each test. */
	@Before
	public void forgetTheLastTap() {
		// A minute before time zero, so the first tap of each test already clears the 0.8 s guard
		// even while the clock reads 0.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -60000L);
	}

	/** The README's call; returns the bundle it was given. */
	protected Bundle pay(String memberNo, String phoneNo) {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putString("platTransNo", "P20150804001");
		bundle.putString("uuid", "device-1");
		bundle.putString("memberNo", memberNo);
		bundle.putString("phoneNo", phoneNo);
		bundle.putString("pointRate", "100");
		bundle.putString("appId", "wx0123456789");
		// The callback is static: it is set on every call so that values land in this test's list
		// and not in a list from an earlier test.
		PayCashierDeskActivity.mCallback = results::add;
		new CheckMember(host, bundle);
		return bundle;
	}

	/** The desk the member check opens. */
	protected PayCashierDeskActivity desk(String memberNo) {
		pay(memberNo, null);
		return after(host, PayCashierDeskActivity.class);
	}

	/** Waits for the activity to start the next screen, and opens it. */
	protected <T extends Activity> T after(Activity from, Class<T> next) {
		// Peeking leaves the intent queued, so next() can still take it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, next);
	}

	/** A tap, at least the library's fast-click guard (0.8 s) after the last one. */
	protected void click(View view) {
		// Running the main looper for the second also runs whatever was posted in it, such as
		// countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		// Runs the work the click posted, so that assertions see its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** The message of the alert dialog shown last, once one shows. */
	protected String dialogMessage() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog without a message gives the string "null" here.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The code the gateway "sent" last (no SMS goes out). */
	protected String smsCode() {
		List<JsonObject> codes = server.table("paysms");
		// The newest row is the latest code. With no row sent yet, get(-1) throws.
		return ShopServer.str(codes.get(codes.size() - 1), "code");
	}

	protected JsonObject member(String memberNo) {
		return server.find("paymembers", "memberNo", memberNo);
	}

	/** Fills a card form (card no., name, ID no., phone) and ticks its agreement when it has one. */
	protected void fillCard(Activity form, String cardNo, String name, String idNo, String phone) {
		type(form, R.id.pay_self_bankno_edt, cardNo);
		type(form, R.id.pay_self_name_edt, name);
		type(form, R.id.pay_self_idcard_edt, idNo);
		type(form, R.id.pay_self_phone_edt, phone);
		View agree = form.findViewById(R.id.pay_set_pay_pwd_checkBox_cb);
		// Only some card forms have the agreement box.
		if (agree != null) {
			// A click toggles the box, so calling this twice on one form unticks it.
			agree.performClick();
		}
	}

	/** The desk's 普通支付 (the member has a pay password): the common pay screen. */
	protected SelectPayWayActivity commonPay(String memberNo) {
		PayCashierDeskActivity desk = desk(memberNo);
		click(desk, R.id.pay_cashier_desk_pay_commonpay_ll);
		click(desk, R.id.pay_cashier_desk_pay_btn);
		return next(desk, SelectPayWayActivity.class);
	}

	/** Ticks the i-th bound card on the common pay screen. */
	protected void selectCard(SelectPayWayActivity common, int i) {
		ListView cards = common.findViewById(R.id.pay_select_cardlist_lv);
		// Lets the list lay out its rows first. getChildAt only sees rows that are laid out.
		shadowOf(Looper.getMainLooper()).idle();
		click(cards.getChildAt(i).findViewById(R.id.pay_select_cardlist_add_card_lvitem_cb));
	}

	/** The pay password dialog, once it shows. */
	protected Dialog passwordDialog() {
		// Other dialogs can be the latest one, so this waits for one that has the password field.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_tv) != null);
		return ShadowDialog.getLatestDialog();
	}

	protected void enterPayPassword(String password) {
		Dialog dialog = passwordDialog();
		((EditText) dialog.findViewById(R.id.dialog_pwd_tv)).setText(password);
		click(dialog.findViewById(R.id.dialog_btn_ok));
	}
}
