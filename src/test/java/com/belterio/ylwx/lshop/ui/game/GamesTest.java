/*
 * Robolectric tests for the game centre and its four games: shake, jigsaw, scratch card and
 * turnplate. The games run against ShopServer, a fixed GPS fix from atShijiazhuang() and, for
 * shaking, a shadow accelerometer. gameCentre() and game() open the screens from a new
 * MainActivity. shake() keeps sending fake sensor readings until a prize dialog appears. claim()
 * taps that dialog's claim button, and waitForToast() waits for the server's answer. Most tests
 * end on the CLAIMED toast. The shake tests also check the prizes and claims tables, where the one
 * prize with activityid 31 starts with a stock of one.
 */
package com.belterio.ylwx.lshop.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.game.view.DynamicImage;
import com.belterio.ylwx.lshop.ui.game.view.GamePintuLayout;
import com.belterio.ylwx.lshop.ui.game.view.GuaGuaKa;
import com.belterio.ylwx.lshop.ui.game.view.LotteryView;
import com.belterio.ylwx.lshop.ui.shake.ShakeRecordActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.ShopServer;

/** The game centre and its four games, each prize claimed through ShakePopWin and listed in the records. */
public class GamesTest extends ShopTest {
	/**
	 * Toast text for a successful claim, which every winning path in these tests must reach.
	 */
	private static final String CLAIMED = "奖品领取成功，请到中奖记录中查看";

	/**
	 * Opens the centre by clicking the yyy view on MainActivity's home screen.
	 */
	private ContextActivity gameCentre() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		main.findViewById(R.id.yyy).performClick();
		return next(main, ContextActivity.class);
	}

	/**
	 * Each call builds a new MainActivity, so every game starts from a fresh game centre.
	 */
	private <T extends android.app.Activity> T game(int tile, Class<T> cls) {
		ContextActivity centre = gameCentre();
		centre.findViewById(tile).performClick();
		return next(centre, cls);
	}

	/** The phone is in Shijiazhuang, near shop 11 and its prize (有机大米, one in stock). */
	private void atShijiazhuang() {
		// The fix is passed straight to the app object's onLocationChanged, so nearby-prize
		// lookups use these coordinates.
		Location location = new Location("gps");
		location.setLongitude(114.51);
		location.setLatitude(38.04);
		app().onLocationChanged(location);
	}

	/**
	 * Dialog and Activity share no common type for findViewById, so the parent is cast by kind;
	 * any other object throws ClassCastException.
	 */
	private static String text(Object parent, int id) {
		View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void claim(Dialog popup) {
		popup.findViewById(R.id.shake_popwin_lq).performClick();
	}

	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Advances the main looper's clock by d and runs every message that falls due, which drives
	 * timers and animations without real waiting.
	 */
	private static void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** Shakes the phone (until the products have loaded) and returns the prize popup. */
	/** Shakes until the prize popup shows (Home's coupon prompt may show its own dialog meanwhile). */
	private Dialog shake(SensorManager sensors) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Snapshot of dialogs already shown, so an older dialog that has the claim button is not
		// mistaken for the new popup.
		List<Dialog> before = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		Dialog[] popup = new Dialog[1];
		// Each attempt sends a resting reading (about gravity, 9.8) and then a jolt of (14, 12,
		// 2), whose magnitude is sqrt(196+144+4), about 18.5. It then idles two seconds and scans
		// for a newly shown dialog that has a claim button; the attempt repeats until one appears.
		waitFor(() -> {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).setTimestamp(1).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 14, 12, 2 }).setTimestamp(2).build());
			idleFor(Duration.ofSeconds(2));
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (!before.contains(d) && d.isShowing() && d.findViewById(R.id.shake_popwin_lq) != null) {
					popup[0] = d;
				}
			}
			return popup[0] != null;
		});
		return popup[0];
	}

	private SensorManager accelerometer() {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Registers a default accelerometer with the shadow SensorManager; the tests call this
		// before opening ShakeActivity.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return sensors;
	}

	@Test
	public void gameCentreFromHomeOpensEachGame() {
		ContextActivity centre = gameCentre();
		int[] tiles = { R.id.txt_yyy, R.id.txt_pintu, R.id.txt_ggl, R.id.txt_zhuanp };
		Class<?>[] games = { ShakeActivity.class, PinTActivity.class, GGLActivity.class, TurnplateActivity.class };
		// Tiles and activity classes are paired by index, and getNextStartedActivity consumes each
		// intent, so every check sees only the launch its own click caused.
		for (int i = 0; i < tiles.length; i++) {
			centre.findViewById(tiles[i]).performClick();
			assertEquals(games[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
		centre.findViewById(R.id.img_game_back).performClick();
		assertTrue(centre.isFinishing());
	}

	@Test
	public void shakeShowsANearbyPrizeThatIsClaimedAndListedInTheRecords() {
		JsonObject user = signIn("13900000001", "123456");
		atShijiazhuang();
		SensorManager sensors = accelerometer();
		ShakeActivity shake = game(R.id.txt_yyy, ShakeActivity.class);
		Dialog popup = shake(sensors);
		assertEquals("有机大米", text(popup, R.id.shake_popwin_productname));
		claim(popup);
		waitForToast(CLAIMED);
		// The single unit in stock drops to zero, and the first claims row carries the signed-in
		// user's id.
		assertEquals("0", ShopServer.str(server.find("prizes", "activityid", "31"), "stock"));
		assertEquals(ShopServer.str(user, "_flduserid"), ShopServer.str(server.table("claims").get(0), "userid"));

		shake.findViewById(R.id.btn_shakerecode_activity_shake).performClick();
		ShakeRecordActivity records = next(shake, ShakeRecordActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.recordlist_shakerecode);
		// A pull-to-refresh ListView wraps its adapter in HeaderViewListAdapter for the header;
		// the wrapped adapter counts only data rows, so one claim gives a count of 1.
		ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 1);
		// A null convertView makes the adapter inflate and bind a fresh row.
		View row = rows.getView(0, null, list.getRefreshableView());
		assertEquals("有机大米", ((TextView) row.findViewById(R.id.txt_chanpinname_shakercod_item)).getText().toString());
		assertEquals("绿源生活馆", ((TextView) row.findViewById(R.id.txt_dianpuname_shakercod_item)).getText().toString());
	}

	@Test
	public void everyClaimAnswerHasItsToast() {
		// Five claims follow in order: a first claim that succeeds, the same prize again, another
		// user after the stock is gone, the prize row deleted, and the signed-in user deleted.
		// Only the first one may write a claims row.
		signIn("13900000001", "123456");
		atShijiazhuang();
		SensorManager sensors = accelerometer();
		game(R.id.txt_yyy, ShakeActivity.class);
		claim(shake(sensors));
		waitForToast(CLAIMED);
		// the same prize again
		claim(shake(sensors));
		waitForToast("奖品已领取");
		// another user after the last one was taken
		JsonObject other = signIn("13900000002", "123456");
		claim(shake(sensors));
		waitForToast("奖品已经领取完");
		server.table("prizes").remove(server.find("prizes", "activityid", "31"));
		claim(shake(sensors));
		waitForToast("奖品不存在");
		// Deletes the second user's row while the app is still signed in as that user.
		server.table("users").remove(other);
		claim(shake(sensors));
		waitForToast("用户不存在");
		assertEquals(1, server.table("claims").size());
	}

	/**
	 * One horizontal stroke at height y, from x = 0 through half width to full width, with events
	 * 10 ms apart.
	 */
	private static void scratch(View card, float y) {
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, card.getWidth() / 2f, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, card.getWidth(), y, 0));
	}

	@Test
	public void scratchingEnoughOfTheCardShowsTheClaim() {
		signIn("13900000001", "123456");
		atShijiazhuang();
		GGLActivity ggl = game(R.id.txt_ggl, GGLActivity.class);
		GuaGuaKa card = (GuaGuaKa) ggl.findViewById(R.id.game_ggl);
		waitFor(() -> card.getVisibility() == View.VISIBLE);
		assertEquals("有机大米", text(ggl, R.id.txt_ggl_gamename));
		View claimButton = ggl.findViewById(R.id.img_game_ggl_lj);
		// A single stroke through the middle must leave the claim button hidden.
		scratch(card, card.getHeight() / 2f);
		assertEquals(View.GONE, claimButton.getVisibility());
		// Five strokes at 0.1, 0.3, 0.5, 0.7 and 0.9 of the card's height, from (2i+1)/10 for i =
		// 0 to 4, cover enough of the card to show the claim button.
		for (int i = 0; i < 5; i++) {
			scratch(card, card.getHeight() * (2 * i + 1) / 10f);
		}
		assertEquals(View.VISIBLE, claimButton.getVisibility());
		claimButton.performClick();
		claim(ShadowDialog.getLatestDialog());
		waitForToast(CLAIMED);
	}

	/**
	 * Waits for all nine pieces, taps start and checks that the puzzle is visible.
	 */
	private PinTActivity jigsaw() {
		PinTActivity pint = game(R.id.txt_pintu, PinTActivity.class);
		GamePintuLayout puzzle = (GamePintuLayout) pint.findViewById(R.id.id_gameview);
		waitFor(() -> puzzle.getChildCount() == 9);
		pint.findViewById(R.id.img_gamestart).performClick();
		assertEquals(View.VISIBLE, puzzle.getVisibility());
		return pint;
	}

	@Test
	public void solvingTheJigsawInTimeShowsTheClaim() {
		signIn("13900000001", "123456");
		atShijiazhuang();
		PinTActivity pint = jigsaw();
		// Waiting for 00:01 makes sure the countdown is running before the solve starts.
		waitFor(() -> text(pint, R.id.txt_timer).equals("00:01"));
		GamePintuLayout puzzle = (GamePintuLayout) pint.findViewById(R.id.id_gameview);
		View claimButton = pint.findViewById(R.id.img_pintu_lj);
		// Puts each position in order. It looks for the piece tagged pos further along and taps
		// pos and then j. The inner loop re-reads pos's tag and ends only once it matches, so the
		// two taps are expected to swap the pieces. For example, if piece 0 sits at child 6, j
		// runs from 1 to 6 and the swap happens at 6.
		for (int pos = 0; pos < 9; pos++) {
			for (int j = pos + 1; (Integer) puzzle.getChildAt(pos).getTag() != pos; j++) {
				if ((Integer) puzzle.getChildAt(j).getTag() == pos) {
					// The claim button has to stay hidden until the last swap finishes the
					// picture.
					assertEquals(View.GONE, claimButton.getVisibility());
					puzzle.getChildAt(pos).performClick();
					puzzle.getChildAt(j).performClick();
				}
			}
		}
		assertEquals(View.VISIBLE, claimButton.getVisibility());
		claimButton.performClick();
		claim(ShadowDialog.getLatestDialog());
		waitForToast(CLAIMED);
	}

	@Test
	public void runningOutOfTimeHidesThePuzzleAndOffersTheStartAgain() {
		// Runs signed out, with only the location set.
		atShijiazhuang();
		PinTActivity pint = jigsaw();
		// Writes 27 into PinTActivity's iCount field. The test then expects the timer to reach
		// 00:00, the puzzle to hide and the start image to return.
		pint.iCount = 27;
		waitFor(() -> pint.findViewById(R.id.img_gamestart).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, pint.findViewById(R.id.id_gameview).getVisibility());
		assertEquals(View.VISIBLE, pint.findViewById(R.id.img_game_top).getVisibility());
		assertEquals(View.GONE, pint.findViewById(R.id.img_pintu_lj).getVisibility());
		assertEquals("00:00", text(pint, R.id.txt_timer));
	}

	@Test
	public void firstTapSpinsTheWheelAndTheSecondStopsItWithAPrize() {
		signIn("13900000001", "123456");
		atShijiazhuang();
		TurnplateActivity turnplate = game(R.id.txt_zhuanp, TurnplateActivity.class);
		// Waits until the server has logged a GetShakeProduct request and then gives the reply's
		// callback time to run, so the wheel has a prize before the first tap.
		waitFor(() -> server.log().stream().anyMatch(l -> l.contains("GetShakeProduct")));
		settle(1000); // the answer's callback
		LotteryView wheel = (LotteryView) turnplate.findViewById(R.id.lotteryView);
		DynamicImage arrow = (DynamicImage) turnplate.findViewById(R.id.arrowBtn);
		// The first tap enables rotation, but isRoating stays false. After 200 ms the arrow shows
		// arrow_red, and rotation is still enabled five seconds later.
		arrow.performClick();
		assertTrue(wheel.isRotateEnabled());
		assertFalse(wheel.isRoating());
		idleFor(Duration.ofMillis(200));
		assertEquals(R.drawable.arrow_red, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		idleFor(Duration.ofSeconds(5));
		assertTrue("spins until the second tap", wheel.isRotateEnabled());

		// The second tap starts the stopping spin and shows the prize at once in the popup and the
		// info text. Ten seconds later rotation has ended and the arrow is back to arrow_green.
		arrow.performClick();
		assertTrue(wheel.isRoating());
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("有机大米", text(popup, R.id.shake_popwin_productname));
		assertEquals("有机大米", text(turnplate, R.id.info));
		assertEquals("中奖纪录", text(turnplate, R.id.title));
		idleFor(Duration.ofSeconds(10));
		assertFalse(wheel.isRotateEnabled());
		assertFalse(wheel.isRoating());
		assertEquals(R.drawable.arrow_green, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		claim(popup);
		waitForToast(CLAIMED);
		// The title view, now showing the records text, opens ShakeRecordActivity.
		turnplate.findViewById(R.id.title).performClick();
		next(turnplate, ShakeRecordActivity.class);
	}
}
