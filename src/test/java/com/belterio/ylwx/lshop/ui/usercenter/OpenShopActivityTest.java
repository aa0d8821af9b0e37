/*
 * Walks one shop application from the agreement screen through field checks, region choice, photo
 * choice and submit, against the stub server. uploads() counts image-upload requests in the server
 * log, to show that a cancelled pick or an uncropped camera shot uploads nothing and a finished
 * crop uploads exactly once. The steps run in order: validation toasts are checked before any
 * photo exists, and the final submit relies on the uploaded id-card photo URL kept in the view's
 * tag.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.MeTabTest;
import com.belterio.ylwx.lshop.ui.wheel.ProvinceActivity;
import com.google.gson.JsonObject;

import stub.server.ShopServer;

/** The open-shop application, reached from the Me tab through the agreement: checks, region, photo, submit. */
public class OpenShopActivityTest extends MeTabTest {

	private static void submit(Activity a) {
		a.findViewById(R.id.btn_openshop_regedit).performClick();
	}

	/**
	 * Counts the request lines in the server log that contain the SaveImg.ashx path, one per image
	 * upload.
	 */
	private int uploads() {
		int n = 0;
		for (String request : server.log()) {
			n += request.contains("/Personal/SaveImg.ashx") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void anApplicationWithAValidIdAndItsPhotoIsSubmitted() {
		member();
		meTab();
		AgreementActivity agreement = entry(R.id.layout_openshop, AgreementActivity.class);
		agreement.findViewById(R.id.btn_agreement_agree).performClick();
		OpenShopActivity a = next(agreement, OpenShopActivity.class);
		ShadowActivity shadow = shadowOf(a);

		type(a, R.id.txt_openshop_shopname, "老王便利店");
		type(a, R.id.txt_openshop_shopmaster, "王五");
		// A 16-digit number fails the format check and focus returns to the field. The
		// 18-character value ending in x passes, so the next submit stops at the missing id-card
		// photo instead.
		type(a, R.id.txt_openshop_idcard, "1101011990010112");
		submit(a);
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.txt_openshop_idcard).isFocused());
		type(a, R.id.txt_openshop_idcard, "11010119900101123x");
		type(a, R.id.txt_openshop_address, "中山东路8号");
		submit(a);
		assertEquals("身份证照片不能为空，请上传", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.txt_openshop_location).performClick();
		ShadowActivity.IntentForResult region = shadow.getNextStartedActivityForResult();
		assertEquals(ProvinceActivity.class.getName(), region.intent.getComponent().getClassName());
		// The region screen answers with code 103 and a comma-joined string that ends in a comma.
		// The field shows it without the trailing comma.
		shadow.receiveResult(region.intent, 103, new Intent().putExtra("provinceInfo", "河北省,石家庄市,长安区,"));
		assertEquals("河北省,石家庄市,长安区", text(a, R.id.txt_openshop_location));

		// Dialog item 0 picks from the gallery. Cancelling that pick uploads nothing, so logo
		// stays "" at submit.
		a.findViewById(R.id.img_openshop_shoplogo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadow.receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		settle(300);
		assertEquals(0, uploads());

		// Item 1 takes a camera shot, and the camera's OK result only starts a crop. The upload
		// happens once the crop returns a bitmap in "data"; the returned URL, starting with
		// ShopServer.BASE, is stored as the view's tag.
		a.findViewById(R.id.img_openshop_idcard).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(0, uploads());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> String.valueOf(a.findViewById(R.id.img_openshop_idcard).getTag()).startsWith(ShopServer.BASE));
		assertEquals(1, uploads());

		// On success the activity finishes with result code 103. The stored application keeps the
		// last region part (长安区) as Country and the id-card tag URL as Papers.
		submit(a);
		waitFor(() -> "开店申请提交成功，请等待审核".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(a.isFinishing());
		assertEquals(103, shadow.getResultCode());
		JsonObject apply = server.table("shopapplies").get(0);
		assertEquals(userid, ShopServer.str(apply, "userid"));
		assertEquals("老王便利店", ShopServer.str(apply, "DianName"));
		assertEquals("11010119900101123x", ShopServer.str(apply, "IDNumber"));
		assertEquals("长安区", ShopServer.str(apply, "Country"));
		assertEquals(a.findViewById(R.id.img_openshop_idcard).getTag(), ShopServer.str(apply, "Papers"));
		assertEquals("", ShopServer.str(apply, "logo"));
	}
}
