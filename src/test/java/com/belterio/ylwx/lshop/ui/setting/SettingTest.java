/*
 * Opens the settings screen the way a signed-in user does, through the Me tab, and checks its two
 * jobs against the stub server. The version test waits for the update marker, accepts the offered
 * update, and expects the package to be requested but refused, with the marker hidden afterwards.
 * The cache test confirms the clearing and waits for the completion toast.
 */
package com.belterio.ylwx.lshop.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ShopTest;
import com.belterio.ylwx.lshop.ui.MainActivity;

/** The settings screen of the Me tab: the version check and update, and clearing the image cache. */
public class SettingTest extends ShopTest {

	/**
	 * Waits for the username on the Me tab before tapping settings, so the profile has loaded when
	 * the entry is clicked.
	 */
	private Setting openSettings() {
		signIn("13800000009", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		waitFor(() -> "13800000009".equals(((TextView) main.findViewById(R.id.txt_person_usrname)).getText().toString()));
		settle(200);
		main.findViewById(R.id.layout_setting).performClick();
		return next(main, Setting.class);
	}

	@Test
	public void offersTheNewerVersionAndRefusesAPackageNotSignedLikeTheApp() {
		// External storage is marked mounted so the update path gets as far as requesting the
		// package.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Setting setting = openSettings();
		View marker = setting.findViewById(R.id.img_version_uptx);
		waitFor(() -> marker.getVisibility() == View.VISIBLE);
		assertEquals("当前版本:    1.0", ((TextView) setting.findViewById(R.id.txt_version_now)).getText().toString());

		setting.findViewById(R.id.layout_version_update).performClick();
		// The offer dialog's message is the server's version text, so polling on it also waits for
		// the version check to finish.
		waitFor(() -> "1.1版:修复已知问题".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.log().contains("GET /download/lshop.apk"));
		assertEquals(View.INVISIBLE, marker.getVisibility());
	}

	@Test
	public void clearsTheImageCache() {
		Setting setting = openSettings();
		setting.findViewById(R.id.layout_bitmap_clearcache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(50);
		// Advances the paused main looper by two seconds so delayed posts, such as the completion
		// toast, get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("清理缓存完成", ShadowToast.getTextOfLatestToast());
	}
}
