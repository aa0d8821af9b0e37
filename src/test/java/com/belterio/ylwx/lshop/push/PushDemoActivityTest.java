/*
 * Builds PushDemoActivity straight from an Intent with no server data, checks that the "title" and
 * "content" extras appear in their two text views, and checks that the back control finishes the
 * screen.
 */
package com.belterio.ylwx.lshop.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;

/** The push message screen (nothing in the app starts it): it shows the message it is given. */
public class PushDemoActivityTest extends ShopTest {

	@Test
	public void showsTheTitleAndContentItIsGivenAndBackCloses() {
		// The keys "title" and "content" are the screen's only input here, and the assertions
		// expect these exact strings back.
		Intent intent = new Intent().putExtra("title", "到货通知").putExtra("content", "您关注的商品已到货");
		PushDemoActivity push = open(PushDemoActivity.class, intent);
		assertEquals("到货通知", ((TextView) push.findViewById(R.id.push_title)).getText().toString());
		assertEquals("您关注的商品已到货", ((TextView) push.findViewById(R.id.push_content)).getText().toString());
		push.findViewById(R.id.push_back).performClick();
		assertTrue(push.isFinishing());
	}
}
