/*
 * Drives PhoneActivity's four call tabs under Robolectric and checks what each tab shows and what
 * call request reaches the shop server. HostProvider instances registered under the call_log and
 * com.android.contacts authorities serve in-memory SQLite tables as the host's call log and
 * contacts. Each test seeds them before signIn and openFromShop, so the tabs find the rows when
 * they load. Calls are observed as rows in the server's callrequests table, matched by the
 * signed-in caller's number. A dialled call is also expected to add a row to the provider's calls
 * table.
 */
package com.belterio.ylwx.netphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.netphone.ctrl.IndexBarView;
import com.belterio.ylwx.netphone.ctrl.PinnedHeaderListView;
import com.google.gson.JsonObject;

import stub.server.ShopServer;

/** The call tabs of PhoneActivity as the shop's Home opens it: dial, call log, conference call and phone book. */
public class PhoneCallTest extends ShopTest {

	/** The host's call log or contacts: a provider over SQLite tables named as the URIs' last segment. */
	public static class HostProvider extends ContentProvider {
		/**
		 * An in-memory database, one per provider instance, so its data is lost with the provider.
		 * It has no tables until host() creates them.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// db.insert returns -1 when the insert fails, and that -1 is then appended to the URI.
			// Passing "_id" as the null-column hack lets empty values still insert a row, whose
			// _id the integer primary key fills.
			return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), "_id", values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(uri.getLastPathSegment(), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(uri.getLastPathSegment(), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Runs raw SQL and returns the first column of each row as a string, in cursor order.
		 * Tests concatenate fields into that one column, such as number || '|' || type, to compare
		 * several values at once.
		 */
		List<String> column(String sql) {
			List<String> out = new ArrayList<String>();
			Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
			c.close();
			return out;
		}
	}

	/**
	 * Registering through setupContentProvider makes resolver calls for this authority reach this
	 * instance. Each table string is a name plus a column list, appended to "create table".
	 */
	static HostProvider host(String authority, String... tables) {
		HostProvider provider = Robolectric.setupContentProvider(HostProvider.class, authority);
		for (String table : tables) {
			provider.db.execSQL("create table " + table);
		}
		return provider;
	}

	static HostProvider callLog() {
		return host("call_log", "calls (_id integer primary key, number, name, type integer, date integer, duration, new)");
	}

	/**
	 * Arguments alternate name then number, so an odd count overruns the array. Only phones gets
	 * rows, and only display_name and data1 are set. raw_contacts and data stay empty.
	 */
	static HostProvider contacts(String... namesAndNumbers) {
		HostProvider provider = host("com.android.contacts",
				"phones (_id integer primary key, display_name, data1, sort_key, contact_id, photo_id, lookup)",
				"raw_contacts (_id integer primary key, display_name)",
				"data (_id integer primary key, raw_contact_id, mimetype, data1, data2)");
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			provider.db.execSQL("insert into phones (display_name, data1) values (?, ?)", new Object[] { namesAndNumbers[i], namesAndNumbers[i + 1] });
		}
		return provider;
	}

	private PhoneActivity openFromShop(String tab) {
		// The loadtype extra "lshop" marks the activity as opened from the shop. The tab is
		// switched after creation, and settle(200) lets its fragment attach and load before any
		// asserts.
		PhoneActivity phone = open(PhoneActivity.class, new Intent().putExtra("loadtype", "lshop"));
		((FragmentTabHost) phone.findViewById(R.id.tabHost)).setCurrentTabByTag(tab);
		settle(200);
		return phone;
	}

	private static void dial(PhoneActivity phone, String number) {
		GridView keys = (GridView) phone.findViewById(R.id.np_dial_keys);
		for (char c : number.toCharArray()) {
			// A character's index in "123456789*0#" is its key's position in the 12-key grid, so
			// '0' is position 10 and '#' is 11. A character not in that string gives -1.
			int key = "123456789*0#".indexOf(c);
			keys.performItemClick(null, key, key);
		}
	}

	private JsonObject waitForCallRequest(String caller) {
		// Polls until a callrequests row with this caller exists, then returns the first such row.
		waitFor(() -> !server.where("callrequests", "caller", caller).isEmpty());
		return server.where("callrequests", "caller", caller).get(0);
	}

	@Test
	public void shopHomeFreeCallOpensTheFourCallTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		main.findViewById(com.belterio.ylwx.lshop.R.id.freeTel).performClick();
		PhoneActivity phone = next(main, PhoneActivity.class);
		settle(200);
		FragmentTabHost host = (FragmentTabHost) phone.findViewById(R.id.tabHost);
		// When opened from the shop, the 首页 tab is missing but the phone book tab is present, and
		// dial is the tab shown.
		assertNull(shadowOf(host).getSpecByTag("首页"));
		assertNotNull(shadowOf(host).getSpecByTag("电话本"));
		assertEquals("拨号", host.getCurrentTabTag());
		assertTrue(phone.getSupportFragmentManager().findFragmentByTag("拨号") instanceof DialWhellFragment);
	}

	@Test
	public void dialledNumberIsCalledBackFromTheBoundNumberAndLogged() {
		HostProvider calls = callLog();
		signIn("13800000001", "123456");
		PhoneActivity phone = openFromShop("拨号");
		// Twelve digits are typed and the delete key removes the last one: "139111122223" becomes
		// 13911112222.
		dial(phone, "139111122223");
		phone.findViewById(R.id.np_dial_delete).performClick();
		assertEquals("13911112222", ((TextView) phone.findViewById(R.id.np_dial_number)).getText().toString());
		phone.findViewById(R.id.np_dial_call).performClick();
		CallBackActivity waiting = next(phone, CallBackActivity.class);
		JsonObject request = waitForCallRequest("13800000001");
		assertEquals("13911112222", ShopServer.str(request, "called"));
		// A dialled call also writes one row to the host's call log, with the number and type 2.
		assertEquals("[13911112222|2]", calls.column("select number || '|' || type from calls").toString());
		settle(300);
		// A request the server accepts leaves the waiting screen open after 300 ms.
		assertFalse(waiting.isFinishing());
	}

	@Test
	public void withoutABoundNumberNoCallIsMade() {
		// Without signIn there is no bound number, so the call button only shows a toast and
		// starts no activity.
		PhoneActivity phone = openFromShop("拨号");
		dial(phone, "13911112222");
		phone.findViewById(R.id.np_dial_call).performClick();
		assertEquals("请先绑定要拨打的手机号码!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	@Test
	public void aRefusedCallShowsWhyAndClosesTheWaitingScreen() {
		signIn("13800000002", "123456"); // a phone account without balance
		PhoneActivity phone = openFromShop("拨号");
		dial(phone, "13911112222");
		phone.findViewById(R.id.np_dial_call).performClick();
		CallBackActivity waiting = next(phone, CallBackActivity.class);
		// A refusal shows the server's reason as a toast, closes the waiting screen and records no
		// callrequests row.
		waitFor(() -> "余额不足,请先充值!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(waiting.isFinishing());
		assertTrue(server.where("callrequests", "caller", "13800000002").isEmpty());
	}

	@Test
	public void callLogListsNewestFirstAndATapCallsBack() {
		HostProvider calls = callLog();
		// The second row's date of 2000000 is later than 1000000, so it must be listed first. A
		// row with a name shows the name in text1, and one without shows its number. Type 3 shows
		// text that starts with 未接.
		calls.db.execSQL("insert into calls (number, name, type, date) values ('13911110001', null, 1, 1000000)");
		calls.db.execSQL("insert into calls (number, name, type, date) values ('13911110002', '李四', 3, 2000000)");
		signIn("13800000001", "123456");
		PhoneActivity phone = openFromShop("通话记录");
		// The fragment's root view is the list itself.
		ListView list = (ListView) phone.getSupportFragmentManager().findFragmentByTag("通话记录").getView();
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("李四", ((TextView) newest.findViewById(android.R.id.text1)).getText().toString());
		assertTrue(((TextView) newest.findViewById(android.R.id.text2)).getText().toString().startsWith("未接"));
		assertEquals("13911110001", ((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)).getText().toString());
		// Tapping a row calls back that row's number.
		list.performItemClick(newest, 0, 0);
		next(phone, CallBackActivity.class);
		assertEquals("13911110002", ShopServer.str(waitForCallRequest("13800000001"), "called"));
	}

	@Test
	public void conferenceCallSubmitsTheTypedAndTheChosenNumbers() {
		contacts("张三", "13911110001", "李四", "13911110003");
		signIn("13800000001", "123456");
		PhoneActivity phone = openFromShop("多人通话");
		ListView list = (ListView) phone.findViewById(R.id.np_multi_contacts);
		// Both contacts are checked. The expected string puts the typed number first, then
		// 13911110003 ahead of 13911110001, the reverse of insertion order.
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		((EditText) phone.findViewById(R.id.np_multi_numbers)).setText("13922220000");
		phone.findViewById(R.id.np_multi_call).performClick();
		next(phone, CallBackActivity.class);
		JsonObject request = waitForCallRequest("13800000001");
		assertEquals("conference", ShopServer.str(request, "kind"));
		assertEquals("13922220000,13911110003,13911110001", ShopServer.str(request, "called"));
	}

	@Test
	public void phoneBookIsInPinyinOrderWithPinnedLettersAndAnIndexBar() {
		List<String> rows = new ArrayList<String>();
		for (String name : new String[] { "张三", "110", "李四", "Bob", "阿明", "报警", "移联网信" }) {
			rows.add(name);
			// The number's suffix is 1000 plus the list size right after the name was added, so
			// the names get 1001, 1003, 1005 and so on. The first name, 张三, gets 13911111001.
			rows.add("1391111" + (1000 + rows.size()));
		}
		// Twelve more names fill the list past one screen, so reaching the last entries needs the
		// index bar.
		for (int i = 0; i < 12; i++) {
			rows.add("丁" + (char) ('a' + i));
			rows.add("1392222" + (1000 + i));
		}
		contacts(rows.toArray(new String[0]));
		signIn("13800000001", "123456");
		PhoneActivity phone = openFromShop("电话本");
		PinnedHeaderListView list = (PinnedHeaderListView) phone.findViewById(R.id.np_contacts_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((com.belterio.ylwx.netphone.info.ContactInfo) list.getItemAtPosition(i)).getName());
		}
		// Names are grouped by initial A, B, D, L, Z. The name that starts with a digit comes
		// last, and the list opens at the top.
		assertEquals("[阿明, 报警, Bob, 丁a, 丁b, 丁c, 丁d, 丁e, 丁f, 丁g, 丁h, 丁i, 丁j, 丁k, 丁l, 李四, 张三, 110]", names.toString());
		assertEquals(0, list.getFirstVisiblePosition());

		IndexBarView bar = (IndexBarView) phone.findViewById(R.id.np_contacts_index);
		// The touch lands in the middle of the 26th of 27 equal bands. For a 270-pixel bar that is
		// y = 255. The asserts that follow expect it to bring position 16, the only Z name, into
		// view.
		float zY = bar.getHeight() * 25.5f / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, zY, 0));
		settle(200);
		int first = list.getFirstVisiblePosition();
		// first > 0 proves the list scrolled. The remaining bounds prove position 16 is on screen.
		assertTrue(first > 0 && first <= 16 && list.getLastVisiblePosition() >= 16);
		list.performItemClick(null, 16, 16);
		next(phone, CallBackActivity.class);
		// Position 16 is 张三, so the call goes to 13911111001.
		assertEquals("13911111001", ShopServer.str(waitForCallRequest("13800000001"), "called"));
	}
}
