/*
 * Calls getUrlHttp with a handler on the main looper and waits for its message. The message
 * carries a Bundle of download addresses keyed url_<n>. The addresses fetched are also kept in the
 * uxUrlPreference shared preferences.
 */
package com.mirolio.pay.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belterio.ylwx.lshop.ShopTest;

import stub.server.ShopServer;

/** The download addresses the library fetches from the gateway's version service and keeps. */
public class ClientHttpRequestTest extends ShopTest {
	private Message answer;

	private Bundle fetch(Activity activity, String remark2) {
		answer = null;
		ClientHttpRequest.getUrlHttp(activity, remark2, new Handler(Looper.getMainLooper(), msg -> {
			// Copied because the looper recycles the message once the callback returns.
			answer = Message.obtain(msg);
			return true;
		}));
		waitFor(() -> answer != null);
		return (Bundle) answer.obj;
	}

	@Test
	public void theAddressesAreFetchedAndKept() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(ShopServer.BASE + "/download/pay_8.apk", fetch(activity, "8").getString("url_8"));
		// The message's what is 16 when the address is delivered.
		assertEquals(16, answer.what);
		// A second fetch with an empty remark2 still leaves url_8 and url_15 in the shared
		// preferences.
		fetch(activity, "");
		SharedPreferences kept = activity.getSharedPreferences("uxUrlPreference", 0);
		assertEquals(ShopServer.BASE + "/download/pay_8.apk", kept.getString("url_8", null));
		assertEquals(ShopServer.BASE + "/download/pay_15.apk", kept.getString("url_15", null));
	}
}
