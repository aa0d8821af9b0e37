/*
 * Robolectric tests that open the device-binding screen from MainActivity's fourth tab and bind
 * devices against the in-memory ShopServer. binding() opens the screen. chooseType() picks the
 * device type in a list dialog. bind() confirms the bind and waits for the server's answer as a
 * toast. owner() reads back which user id the devices table now holds for a serial. Each test
 * signs in first, so the bound owner can be compared with that user's _fldusername id.
 */
package com.belterio.ylwx.lshop.ui.bindingdevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.scanactivity.ScanActivityTest;
import com.belterio.ylwx.lshop.ui.scantvcode.ScanTvCodeActivity;
import com.google.gson.JsonObject;

import stub.server.ShopServer;

/** Binding this handset's IMEI or a device's serial, typed or scanned, from the Me tab. */
public class IntelligentDeviceBindingTest extends ShopTest {

	/**
	 * Builds a fresh MainActivity, switches to the fourth tab and taps the binding entry; the
	 * settle pauses let each step's handlers run before the next view lookup.
	 */
	private IntelligentDeviceBinding binding() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3); // the Me tab
		settle(300);
		main.findViewById(R.id.layout_intelligent_around_binding).performClick();
		IntelligentDeviceBinding binding = next(main, IntelligentDeviceBinding.class);
		// Waits until the newest dialog has closed, so later steps that read
		// ShadowDialog.getLatestDialog get the dialog they opened themselves.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return binding;
	}

	/** Picks the device type in the list dialog (0 the handset, 1 the TV). */
	private static void chooseType(IntelligentDeviceBinding binding, int position) {
		binding.findViewById(R.id.relativeLayout_spinner).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_devicelist);
		// Robolectric does no layout pass, so the ListView has no child rows until populateItems
		// creates them; without it getChildAt(position) returns null.
		shadowOf(list).populateItems();
		// The position doubles as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Taps the bind button, says yes to 是否绑定…? and waits for the answer's toast. */
	private void bind(IntelligentDeviceBinding binding, int button, String toast) {
		// Clears the last toast so a toast left over from an earlier bind cannot satisfy the wait
		// below.
		ShadowToast.reset();
		binding.findViewById(button).performClick();
		// The bind button's click is expected to open this confirmation dialog; its positive
		// button sends the request.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Reads the userid column of the devices row whose serial matches, which shows what the server
	 * actually stored.
	 */
	private String owner(String serial) {
		return ShopServer.str(server.find("devices", "serial", serial), "userid");
	}

	@Test
	public void bindsThisHandsetsImei() {
		JsonObject user = signIn("13900000001", "123456");
		// The handset path needs READ_PHONE_STATE and a device id, so both are set on the shadows
		// before the screen opens.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864100000000001");
		IntelligentDeviceBinding binding = binding();
		chooseType(binding, 0);
		assertEquals("移联网信手机", ((TextView) binding.findViewById(R.id.spinner_textItem)).getText().toString());
		bind(binding, R.id.button_binding_phone, "绑定成功");
		assertEquals(ShopServer.str(user, "_flduserid"), owner("864100000000001"));
		// Binding the same handset a second time must produce a different toast.
		bind(binding, R.id.button_binding_phone, "此用户已绑定串号");
	}

	@Test
	public void bindsAScannedSerial() throws Exception {
		JsonObject user = signIn("13900000001", "123456");
		IntelligentDeviceBinding binding = binding();
		chooseType(binding, 1);
		// The scan button must start ScanTvCodeActivity for a result; the test builds that
		// activity itself from the captured intent, shows it a QR code and hands its result intent
		// back through receiveResult.
		binding.findViewById(R.id.button_scan_tvorother_qrcode).performClick();
		ShadowActivity.IntentForResult request = shadowOf(binding).getNextStartedActivityForResult();
		assertEquals(111, request.requestCode);
		ScanTvCodeActivity scan = Robolectric.buildActivity(ScanTvCodeActivity.class, request.intent).setup().get();
		ScanActivityTest.showQr(scan, "TV20150001");
		waitFor(scan::isFinishing);
		assertEquals(112, shadowOf(scan).getResultCode());
		shadowOf(binding).receiveResult(request.intent, 112, shadowOf(scan).getResultIntent());
		assertEquals("TV20150001", ((EditText) binding.findViewById(R.id.editText_tvorother_qrcode)).getText().toString());
		bind(binding, R.id.button_binding_tvorother, "绑定成功");
		assertEquals(ShopServer.str(user, "_flduserid"), owner("TV20150001"));
	}

	@Test
	public void typedSerialsThatCannotBeBoundSayWhy() {
		signIn("13900000001", "123456");
		// Gives TV20150001 to user 999 beforehand, so the typed serial is already taken;
		// TV99999999 is in no row at all. The final assert shows the refused bind left the owner
		// unchanged.
		server.find("devices", "serial", "TV20150001").addProperty("userid", "999");
		IntelligentDeviceBinding binding = binding();
		chooseType(binding, 1);
		EditText serial = (EditText) binding.findViewById(R.id.editText_tvorother_qrcode);
		serial.setText("TV20150001");
		bind(binding, R.id.button_binding_tvorother, "移联网信电视序列号已被注册");
		serial.setText("TV99999999");
		bind(binding, R.id.button_binding_tvorother, "移联网信电视序列号不存在");
		assertEquals("999", owner("TV20150001"));
	}
}
