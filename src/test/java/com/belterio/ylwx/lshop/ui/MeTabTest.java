package com.belterio.ylwx.lshop.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.ShopServer;

/** The Me tab as a signed-in user reaches it, and what its list screens show; the helpers of the Me tab's tests. */
public abstract class MeTabTest extends ShopTest {
	/**
	 * Set by meTab(); each test that opens the Me tab reads its views from here.
	 */
	protected MainActivity main;
	protected JsonObject user;
	protected String userid;

	/** Signs a user in; its row on the server can be given more fields before the Me tab opens. */
	protected JsonObject member() {
		// meTab() waits for this phone number to show as the user name, so both must change
		// together.
		user = signIn("13900000001", "123456");
		userid = ShopServer.str(user, "_flduserid");
		return user;
	}

	/** Opens the app from its start, taps the Me tab and waits for the profile and the order counts. */
	protected void meTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3); // the Me tab, as its indicator selects it
		// The profile arrives before the order counts, and only the counts put "(" into the pay
		// label (as in "待付款(1)"). Waiting for both means every count has loaded.
		waitFor(() -> text(main, R.id.txt_person_usrname).equals("13900000001") && text(main, R.id.txt_user_person_payname).contains("("));
	}

	/** Taps an entry of the Me tab and opens the screen it starts. */
	protected <T extends Activity> T entry(int id, Class<T> cls) {
		// next() takes the activity the click started, so the click must start exactly one screen.
		main.findViewById(id).performClick();
		return next(main, cls);
	}

	/** An order of the user on the server, as OrderPaths keeps it: one item of the name. */
	protected JsonObject order(String kind, String state, String proname) {
		JsonObject o = new JsonObject();
		// Each order gets a fresh server id. Its orderid is the fixed date prefix plus that id, so
		// orderids never repeat within a test.
		String id = server.nextId();
		o.addProperty("id", id);
		o.addProperty("orderid", "20240601" + id);
		o.addProperty("userid", userid);
		o.addProperty("kind", kind);
		// Every order has the same date and the same 25.00 total, so only kind and prostate set
		// tests apart.
		o.addProperty("adddate", "2024-06-01 10:00:00");
		o.addProperty("summoney", "25.00");
		o.addProperty("prostate", state);
		JsonObject item = new JsonObject();
		item.addProperty("proname", proname);
		item.addProperty("procount", "1");
		JsonArray items = new JsonArray();
		items.add(item);
		o.add("orderdetails", items);
		server.table("orders").add(o);
		return o;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows a list shows (its header and footer left out), laid out as the screen would lay them out. */
	protected static List<View> rows(PullToRefreshListView ptr) {
		// Header and footer views count as list positions, so rows are sorted by adapter position,
		// not by child index.
		ListView list = ptr.getRefreshableView();
		// An 8000px tall exact measure lays out far more rows than a screen holds, so children
		// cover every row the tests create.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children are numbered from the first visible position, not from 0.
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** The texts of one view of every row. */
	protected static List<String> column(PullToRefreshListView ptr, int id) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(ptr)) {
			out.add(text(row, id));
		}
		return out;
	}

	/** How many rows the list holds. */
	protected static int count(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// getCount() includes header and footer views, so they are taken out to leave only data
		// rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Pulls the list as a user does: scrolls it to its end (or top) with the finger, then drags on beyond it and lets go. */
	protected void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		int h = ptr.getHeight();
		// The loop is capped at getCount() drags, so it ends even if the list never reaches its
		// end. Each scroll drag is half the view's height.
		for (int i = 0; i < list.getCount() && (up ? list.getLastVisiblePosition() < list.getCount() - 1 : list.getFirstVisiblePosition() > 0); i++) {
			// "Up" starts 10px above the bottom edge and moves the finger upward, which scrolls
			// toward the end.
			drag(ptr, up ? h - 10 : 10, up ? -h / 2 : h / 2);
		}
		// Once at the edge, one more drag of a full height pulls past it and triggers the load.
		drag(ptr, up ? h - 10 : 10, up ? -h : h);
	}

	private static void drag(View v, float y, float by) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of by/5 each carry the finger to y + 2·by. With by = -h/2 the finger travels
		// one full height. UP is sent where the last move ended, so no jump is added.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + by * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + by * 2, 0));
	}

	/** Answers the question the screen asked last with its first ("是") button. */
	protected static void yes() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first and takes the latest question that is still open.
		for (int i = shown.size() - 1; i >= 0; i--) {
			// ProgressDialog is itself an AlertDialog, so it is excluded or its spinner would be
			// answered instead of the question.
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
				((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return;
			}
		}
		throw new AssertionError("no question shown");
	}

	/** Waits until no request runs for the screen: its progress dialog is gone and the looper is idle. */
	protected void idle(Activity a) {
		// settle() runs first, then the main looper drains whatever the finished requests posted.
		settle(300);
		shadowOf(a.getMainLooper()).idle();
	}

}
