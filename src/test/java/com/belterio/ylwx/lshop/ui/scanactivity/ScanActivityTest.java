/*
 * Exercises the QR scanner reached from the Home screen by feeding it a synthetic camera frame.
 * showQr brings up the fake preview surface so the scanner opens its camera. It then builds a
 * grayscale frame that holds a QR code of the text and pushes that frame through the camera's
 * preview callback. Each test then checks which activity the decoded content starts, with what
 * extras, and what the stub server recorded. The content covered is links, an XOR-scrambled order
 * JSON, and "product|" and "sign|" codes.
 */
package com.belterio.ylwx.lshop.ui.scanactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.meeting.MeetingSignActivity;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivity;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.registered.RegisteredActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import stub.server.ShopServer;

/** The QR scanner from Home: the host's camera shows it a code, and the content leads where it says. */
public class ScanActivityTest extends ShopTest {

	/** The surface comes up and the camera's next preview frame shows a QR code of the text. */
	public static void showQr(ScanActivity scan, String text) throws Exception {
		// Every callback registered on the fake holder is told the surface exists. The loop runs
		// over a copy of the list, so a callback that adds or removes callbacks does not break the
		// iteration.
		SurfaceView surface = (SurfaceView) scan.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Reads the camera from the manager's private field, which is why this has to follow the
		// surfaceCreated calls.
		Camera camera = ReflectionHelpers.getField(scan.getCameraManager(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn height × height so every row of modules fits inside the frame.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// Sized as a YUV 4:2:0 frame such as NV21: a width × height luminance plane plus half as
		// many bytes again for chroma, so 640 × 480 gives 460800 bytes. Only the luminance plane
		// is filled, with dark modules at 0 and everything else at 255, including the strip to the
		// right of the code; the chroma bytes stay zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (x < code.getWidth() && code.get(x, y) ? 0 : 255);
			}
		}
		// Hands the frame to the registered preview callback as if the camera had captured it.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * Opens Main, lets the home screen settle, taps the scan icon and returns the ScanActivity it
	 * started.
	 */
	private ScanActivity scanner() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		main.findViewById(R.id.img_homecode_home_fragment).performClick();
		return next(main, ScanActivity.class);
	}

	/** Scans the text and returns the screen it leads to. */
	private Intent scan(String text) throws Exception {
		// Waits until the scanner starts something, then consumes that intent so later
		// getNextStartedActivity calls do not see it again.
		ScanActivity scan = scanner();
		showQr(scan, text);
		waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
		return shadowOf(scan).getNextStartedActivity();
	}

	private static void assertOpens(Class<? extends Activity> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	/**
	 * XORs every char with 'x'. Applying it twice gives back the input, so the scanner has to
	 * reverse it to read the order.
	 */
	private static String xor(String s) {
		char[] ca = s.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			ca[i] = (char) (ca[i] ^ 'x');
		}
		return new String(ca);
	}

	/**
	 * Two lines, 49.00 × 2 + 12.50 × 1 = 110.50, which is the sum checkout must receive.
	 */
	private static final String ORDER = "{\"orderDetails\":[{\"price\":\"49.00\",\"procount\":\"2\"},{\"price\":\"12.50\",\"procount\":\"1\"}]}";

	@Test
	public void referralLinkOpensTheRegistrationWithTheParent() throws Exception {
		Intent next = scan("http://127.0.0.1:8580/Register.aspx?ParentID=1001");
		assertOpens(RegisteredActivity.class, next);
		assertEquals("1001", next.getStringExtra("ParentID"));
	}

	@Test
	public void productLinkOpensTheProductDetail() throws Exception {
		Intent next = scan("http://127.0.0.1:8580/ProductDetail.aspx?id=9101");
		assertOpens(ProductDetailActivity.class, next);
		assertEquals("9101", ((Product) next.getSerializableExtra("product")).get_adminprouctsid());
	}

	@Test
	public void encodedOrderGoesToCheckoutWithItsSum() throws Exception {
		signIn("13900000001", "123456");
		Intent next = scan(xor(ORDER));
		assertOpens(OrderClearingActivity.class, next);
		assertEquals("110.50", ((SubOrder) next.getSerializableExtra("subOrder")).getSummoney());
	}

	@Test
	public void encodedOrderAsksASignedOutUserToSignIn() throws Exception {
		// Without a session the same code leads to login instead of checkout.
		assertOpens(LoginActivity.class, scan(xor(ORDER)));
	}

	@Test
	public void adCodeRewardsOnceAndLeadsToMyMeetings() throws Exception {
		signIn("13900000001", "123456");
		// The first scan of the ad code pays 5.00 and writes one meetingprofits row. A second scan
		// of the same code is refused and adds no row.
		assertOpens(MeetingSignActivity.class, scan("product|7"));
		assertEquals("扫码成功，获得5.00元", ShadowToast.getTextOfLatestToast());
		assertEquals("5.00", ShopServer.str(server.find("meetingprofits", "username", "13900000001"), "FldMoney"));

		ScanActivity again = scanner();
		showQr(again, "product|7");
		waitFor(() -> "您已领取过该奖励".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.where("meetingprofits", "username", "13900000001").size());
	}

	@Test
	public void meetingCodeChecksInAtTheMeetingsPlace() throws Exception {
		signIn("13900000001", "123456");
		ScanActivity away = scanner();
		showQr(away, "sign|2");
		waitFor(() -> "您不在会场，无法签到".equals(ShadowToast.getTextOfLatestToast()));

		// Before any location arrives, the check-in is refused. A fix at these coordinates is then
		// fed to the application's listener, and the same code checks in and fills signdate.
		Location location = new Location("gps");
		location.setLongitude(114.51);
		location.setLatitude(38.04);
		app().onLocationChanged(location);
		assertOpens(MeetingSignActivity.class, scan("sign|2"));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShopServer.str(server.find("meetingsigns", "meetingid", "2"), "signdate").isEmpty());
	}
}
