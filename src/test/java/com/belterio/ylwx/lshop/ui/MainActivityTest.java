/*
 * Checks which fragment MainActivity shows. shown() looks up the fragment that the support
 * fragment manager holds under the tab host's current tag. Tabs are selected three ways: through
 * setCurrentTab, through an "allorder" extra at creation, and through onNewIntent on an activity
 * that is already running. The looper is settled after each change so that fragment transactions
 * have committed before the check.
 */
package com.belterio.ylwx.lshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;

public class MainActivityTest extends ShopTest {

	private static Fragment shown(MainActivity activity) {
		FragmentTabHost host = (FragmentTabHost) activity.findViewById(R.id.tabhost);
		return activity.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
	}

	@Test
	public void opensOnHomeAndEachTabShowsItsFragment() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		assertTrue(shown(activity) instanceof HomeFragment);
		FragmentTabHost host = (FragmentTabHost) activity.findViewById(R.id.tabhost);
		Class<?>[] expected = { ProductTypeFragment.class, ShopCarFragment.class, PersonFragment.class, HomeFragment.class };
		// The tabs are visited in the order 1, 2, 3 and then 0, so the return to Home is checked
		// as well. expected[i] belongs to order[i], not to tab i.
		int[] order = { 1, 2, 3, 0 };
		for (int i = 0; i < order.length; i++) {
			host.setCurrentTab(order[i]); // what a tap on the tab does (Robolectric's TabHost keeps no indicator views)
			settle(200);
			assertEquals(order[i], host.getCurrentTab());
			assertTrue(expected[i].isInstance(shown(activity)));
		}
	}

	@Test
	public void allorderExtraOpensTheCartTab() {
		Intent intent = new Intent().putExtra("allorder", 2);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle(200);
		assertTrue(shown(activity) instanceof ShopCarFragment);
	}

	@Test
	public void allorderOnANewIntentSwitchesTheRunningScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// newIntent delivers the extra to the activity that already exists, which covers the path
		// where the screen is not recreated.
		controller.newIntent(new Intent().putExtra("allorder", 2));
		settle(200);
		assertTrue(shown(controller.get()) instanceof ShopCarFragment);
	}
}
