/*
 * Asks the Robolectric shadow of the application which receivers the manifest declares for the
 * refresh action. It expects exactly one, an AppRegister, and then delivers the intent to it by
 * calling onReceive directly.
 */
package com.belterio.ylwx.lshop.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.belterio.ylwx.lshop.ShopTest;

/** WeChat's broadcast reaches AppRegister, which registers the app with WeChat. */
public class AppRegisterTest extends ShopTest {

	@Test
	public void weChatsBroadcastReachesTheReceiver() {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(refresh);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof AppRegister);
		// No assertion follows, so the test passes as long as onReceive returns without throwing.
		receivers.get(0).onReceive(app(), refresh);
	}
}
