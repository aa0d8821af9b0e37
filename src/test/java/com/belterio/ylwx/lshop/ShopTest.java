package com.belterio.ylwx.lshop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.google.gson.JsonObject;

import stub.server.ShopServer;

/**
 * Base of the app's tests: ShopServer on a fresh state for each test, the app as Robolectric
 * hosts it, and waiting for the work that runs off the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
	protected ShopServer server;

	@Before
	public void startServer() {
		// A fresh server for each test, so data one test adds never reaches the next.
		server = ShopServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected GlobleApp app() {
		return (GlobleApp) RuntimeEnvironment.getApplication();
	}

	/** A user registered on the server and signed in on the device, as a finished login leaves them. */
	protected JsonObject signIn(String username, String password) {
		JsonObject user = server.addUser(username, password);
		LoginUtils.Login(app(), user.toString());
		LoginUtils.getValLogin(app());
		return user;
	}

	/** Runs the main looper until the condition holds, while background work goes on; fails after 10 s. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper runs the callbacks that background work has posted, so their
			// results become visible to the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition met in the last round
			// still passes.
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				// Sleeping gives background threads time between looper runs: 20 ms a round is
				// about 500 rounds in 10 s.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the main looper and the pending background work settle for the given time. */
	protected void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A last idle runs what was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for the toast with this text. */
	protected void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks and waits for the toast that the answer shows. */
	protected void clickFor(Activity activity, int id, String toast) {
		// Resetting first keeps an earlier toast with the same text from ending the wait.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		toast(toast);
	}

	/** Opens the screen the activity started last, as the system would, and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the last started activity is exactly the expected class. The message shows
		// null when nothing was started.
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getName() + " to start, got " + intent);
		}
		// Built from the started intent, so the new screen gets the extras the old one put.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
