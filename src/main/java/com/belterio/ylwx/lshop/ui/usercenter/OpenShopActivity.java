/*
 * Collects a shop-opening application: shop name, owner name, ID number, address, a location from
 * a separate picker screen, and two images (shop logo and ID card photo) taken from the gallery or
 * camera. Tapping an image records it in curImage and clears curImagePath, and selectImage
 * launches a picker. onActivityResult turns the picker's reply into a local file, and uploadMethod
 * posts that file and stores the server's reply in the ImageView's tag. Submitting validates the
 * fields, disables the button and runs RegeditShopAsyncTask, which sends the fields and both tags.
 * Its reply passes through regeditResult to MyHandler, which either finishes the screen with
 * result 103 or re-enables the button.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.wheel.ProvinceActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 开店申请
 * 
 */
public class OpenShopActivity extends Activity {

	Context mContext;
	MyHandler handler;

	@ViewInject(R.id.btn_agreement_back)
	ImageView btnGoBack;

	@ViewInject(R.id.img_openshop_shoplogo)
	ImageView imgShopLogo;

	@ViewInject(R.id.img_openshop_idcard)
	ImageView imgIdCardImage;

	@ViewInject(R.id.txt_openshop_shopname)
	EditText txtShopName;

	@ViewInject(R.id.txt_openshop_shopmaster)
	EditText txtShopMaster;

	@ViewInject(R.id.txt_openshop_idcard)
	EditText txtCardId;

	@ViewInject(R.id.txt_openshop_address)
	EditText txtAddress;

	@ViewInject(R.id.btn_openshop_regedit)
	Button btnRegedit;

	@ViewInject(R.id.txt_openshop_location)
	TextView txtLocation;

	/**
	 * The image being replaced and the local file to upload for it. They are set by the tap
	 * listeners, then read by onActivityResult and the upload callback.
	 */
	ImageView curImage;
	String curImagePath = "";

	/**
	 * Raw reply from OpenShop.ashx. The background task writes it and MyHandler reads it after
	 * onPostExecute.
	 */
	String regeditResult;

	/**
	 * Camera output target. Its name comes from getPhotoFileName when the activity is constructed,
	 * so every photo taken in this instance goes to the same path.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());// 创建一个以当前时间为名称的文件

	/**
	 * Gallery crop output. It is created in onCreate and named with the thread's CPU time from
	 * SystemClock.currentThreadTimeMillis, not the wall clock.
	 */
	private File sdcardTempFile;// sd卡临时文件

	/**
	 * Side length in pixels of the square gallery crop, used for both outputX and outputY.
	 */
	private int crop = 300;// 裁剪

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_openshop);

		ViewUtils.inject(this);

		handler = new MyHandler();

		// An empty tag means nothing has been uploaded yet. The submit check and the logo/Papers
		// parameters call toString on these tags, so they must be non-null before any click.
		imgIdCardImage.setTag("");
		imgShopLogo.setTag("");

		// 添加绑定事件
		setLinstener();

		// Assigned after the listeners are attached. This works because the listeners read
		// mContext only when clicked.
		mContext = this;

		sdcardTempFile = new File("/mnt/sdcard/", "tmp_pic_"
				+ SystemClock.currentThreadTimeMillis() + ".jpg");

	}

	/**
	 * 设置绑定事件
	 */
	private void setLinstener() {

		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 103 is what this screen's caller receives on every exit that this
				// class starts itself.
				OpenShopActivity.this.setResult(103);
				OpenShopActivity.this.finish();
			}
		});

		// 商店logo
		imgShopLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the path first means a cancelled or failed pick leaves it empty, so
				// onActivityResult skips the upload instead of resending an earlier file.
				curImagePath = "";
				curImage = imgShopLogo;
				selectImage();
			}
		});

		// 店主身份证照片
		imgIdCardImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curImagePath = "";
				curImage = imgIdCardImage;
				selectImage();
			}
		});

		txtLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ProvinceActivity.class);
				// The location picker's reply is recognised in onActivityResult by result code
				// 103, not by this request code.
				startActivityForResult(intent, 103);
			}
		});

		btnRegedit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run top to bottom and stop at the first failure, which shows a toast and
				// focuses a field. The logo is not required; only the ID card photo tag is
				// checked.
				if (StringUtils.isEmpty(txtShopName.getText().toString())) {
					Toast.makeText(mContext, "店铺名称不能为空",
							Toast.LENGTH_SHORT).show();
					txtShopName.requestFocus();
				} else if (StringUtils.isEmpty(txtShopMaster.getText()
						.toString())) {
					Toast.makeText(mContext, "店主姓名不能为空",
							Toast.LENGTH_SHORT).show();
					txtShopMaster.requestFocus();
				} else if (StringUtils.isEmpty(txtCardId.getText().toString())) {
					Toast.makeText(mContext, "身份证号不能为空",
							Toast.LENGTH_SHORT).show();
					txtCardId.requestFocus();
				} else {

					// Accepts 15 digits, 18 digits, or 17 digits followed by a digit or X. For
					// example, "12345678901234567X" matches and "1234" fails. CASE_INSENSITIVE
					// also lets a lowercase x through.
					String regEx = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";

					Pattern pattern = Pattern.compile(regEx,
							Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(txtCardId.getText()
							.toString());

					if (!matcher.matches()) {
						Toast.makeText(mContext, "身份证号格式不正确",
								Toast.LENGTH_SHORT).show();
						txtCardId.requestFocus();
					} else if (StringUtils.isEmpty(txtAddress.getText()
							.toString())) {
						Toast.makeText(mContext, "店铺地址不能为空",
								Toast.LENGTH_SHORT).show();
						txtAddress.requestFocus();
					} else if (StringUtils.isEmpty(imgIdCardImage.getTag()
							.toString())) {
						Toast.makeText(mContext, "身份证照片不能为空，请上传",
								Toast.LENGTH_SHORT).show();
						txtAddress.requestFocus();
					} else {
						// The button stays disabled until MyHandler re-enables it on failure, so
						// repeated taps cannot start a second submission while one is running.
						btnRegedit.setEnabled(false);
						btnRegedit.setClickable(false);
						new RegeditShopAsyncTask().execute();
					}

				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The hardware back key behaves like the back button, result 103 then finish. Other keys
		// keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			OpenShopActivity.this.setResult(103);
			OpenShopActivity.this.finish();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 上传文件到服务器
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 103 is what the location picker returns. Any other result code is handled as
		// an image flow. The upload at the end runs only when an image flow finished with a picture
		// in curImagePath.
		if (resultCode == 103) {

			if (data.getStringExtra("provinceInfo") != null) {
				String proviceInfo = data.getStringExtra("provinceInfo");
				// split drops trailing empty strings, so the length counts only non-empty parts.
				// "Prov,City,County,Extra," gives 4 parts: the last character is cut, then
				// everything from the last comma on, leaving "Prov,City,County". "Prov,City,"
				// gives 2 parts and becomes "Prov,City".
				String[] locations = proviceInfo.split(",");
				// 区县
				if (locations.length > 3) {
					String location = proviceInfo.substring(0,
							proviceInfo.length() - 1);
					txtLocation.setText(location.substring(0,
							location.lastIndexOf(",")));
				}
				// 城市
				else {
					txtLocation.setText(proviceInfo.substring(0,
							proviceInfo.length() - 1));
				}
			}

		} else {

			if (requestCode == 100) {
				// A gallery reply sets the path whatever the result code. The RESULT_OK check at
				// the end still decides whether an upload happens.
				curImagePath = sdcardTempFile.getPath();
			}

			// 拍照返回后进行裁剪
			if (requestCode == 101 && resultCode == RESULT_OK) {

				// A camera photo is cropped first (request 102). curImagePath is still empty here,
				// so no upload happens on this pass.
				startPhotoZoom(Uri.fromFile(tempFile));
			}

			else if (requestCode == 102) {// 裁剪结果
				// The crop returns its bitmap inline in the "data" extra. It is re-encoded as JPEG
				// at quality 100 into a new cache file named from the current time. curImagePath
				// is set only after the write, so an exception leaves it empty and the upload is
				// skipped.
				File f = new File(mContext.getCacheDir(), getPhotoFileName());
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bundle bundle = data != null ? data.getExtras() : null;
				if (bundle != null) {
					Bitmap photo = bundle.getParcelable("data");
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] photodata = baos.toByteArray();
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(photodata);
						fos.close();

						curImagePath = f.getPath();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Cancelled pickers, the location picker and any flow that produced no file stop here.
		if (resultCode != RESULT_OK || StringUtils.isEmpty(curImagePath)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "addImg");
		// Sends the image as a file part of a multipart POST, next to the action field.
		params.addBodyParameter("flie", new File(curImagePath));
		uploadMethod(params);
	}

	/**
	 * 上传文件
	 * 
	 * @param params
	 *            参数
	 */
	public void uploadMethod(RequestParams params) {

		// Posts to service_url plus /Personal/SaveImg.ashx. On success it shows the local file in
		// curImage and stores the server's reply string as that view's tag; the task later sends
		// that string as logo or Papers. onFailure does nothing, so the tag keeps its previous
		// value.
		HttpUtils http = new HttpUtils();

		// 获取url
		String uploadUrl = mContext.getString(R.string.service_url)
				+ "/Personal/SaveImg.ashx";
		http.send(HttpRequest.HttpMethod.POST, uploadUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes at half size in each dimension. A 400x300 crop is shown as
						// 200x150.
						options.inSampleSize = 2;
						Bitmap bm = BitmapFactory.decodeFile(curImagePath,
								options);
						curImage.setImageBitmap(bm);
						curImage.setTag(responseInfo.result.toString());
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {

		// Asks for a 4:3 crop scaled to 400x300. return-data delivers the bitmap in the reply,
		// which onActivityResult reads under request 102.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, 102);
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		// 'IMG' is quoted so it stays literal. Names have one-second resolution, so two calls
		// within the same second give the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 选择图片对话框
	 */
	private void selectImage() {
		// 定义选择类型
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("选择照片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item index: 1 is the second item (camera), and any other
						// index opens the gallery.
						if (which == 1) {
							Intent cameraintent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its full image to tempFile, which is cropped next
							// under request 101.
							cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							// 采用ForResult打开
							startActivityForResult(cameraintent, 101);
						} else {
							// 从相册选择图片并裁剪
							Intent intent = new Intent(Intent.ACTION_PICK);
							// The gallery picker gets crop extras for a square crop of crop
							// pixels, written to sdcardTempFile. Its reply arrives under request
							// 100.
							intent.setDataAndType(
									MediaStore.Images.Media.INTERNAL_CONTENT_URI,
									"image/*");
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(sdcardTempFile));
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("outputX", crop);
							intent.putExtra("outputY", crop);
							startActivityForResult(intent, 100);

						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * 注册异步任务
	 * 
	 */
	private class RegeditShopAsyncTask extends
			AsyncTask<RequestParams, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(RequestParams... params) {

			GlobleApp gloabeApp = (GlobleApp) OpenShopActivity.this
					.getApplication();

			RequestParams requestParams = new RequestParams();

			// 当前id
			if (gloabeApp != null && gloabeApp.getLoginInfo() != null) {
				// userid is added only when login info exists. Otherwise the request goes without
				// it.
				String userId = gloabeApp.getLoginInfo().get_flduserid();
				requestParams.addQueryStringParameter("userid", userId);
			}

			requestParams.addQueryStringParameter("DianName", txtShopName
					.getText().toString());
			requestParams.addQueryStringParameter("UserName", txtShopMaster
					.getText().toString());
			requestParams.addQueryStringParameter("IDNumber", txtCardId
					.getText().toString());
			requestParams.addQueryStringParameter("logo", imgShopLogo.getTag()
					.toString());
			requestParams.addQueryStringParameter("Papers", imgIdCardImage
					.getTag().toString());
			
			// Expects the "Province,City,County" form set in onActivityResult, indexing parts 0 to
			// 2; a missing county is sent empty. Text without a comma sends all three fields empty.
			if (txtLocation.getText().toString().indexOf(",") != -1) {
				String[] locations = txtLocation.getText().toString()
						.split(",");
				requestParams.addQueryStringParameter("Province", locations[0]);
				requestParams.addQueryStringParameter("City", locations[1]);
				requestParams.addQueryStringParameter("Country", locations.length > 2 ? locations[2] : "");
			} else {
				requestParams.addQueryStringParameter("Province", "");
				requestParams.addQueryStringParameter("City", "");
				requestParams.addQueryStringParameter("Country", "");
			}

			requestParams.addQueryStringParameter("address",
					txtAddress.getText().toString());

			requestParams.addQueryStringParameter("lng",
					gloabeApp.getLng() + "");
			requestParams.addQueryStringParameter("lat",
					gloabeApp.getLat() + "");
			String regeditUrl = mContext.getString(R.string.service_url)
					+ "/Personal/OpenShop.ashx";
			// A blocking call, allowed here because doInBackground runs off the main thread.
			// Success is judged only from regeditResult, since the task always returns true.
			regeditResult = HttpClient.GetSyncByParams(regeditUrl,
					requestParams);

			return true;
		}

		/**
		 * 通知界面处理提交结果
		 * 
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread. Message 101 hands control to MyHandler.
			handler.sendEmptyMessage(101);
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// The comparison ignores case, so "OK" and "Ok" also count as success. An empty,
				// null or any other reply shows the failure toast and re-enables the button.
				if (StringUtils.isNotEmpty(regeditResult)
						&& regeditResult.toLowerCase().equals("ok")) {
					Toast.makeText(mContext, "开店申请提交成功，请等待审核",
							Toast.LENGTH_SHORT).show();

					OpenShopActivity.this.setResult(103);
					OpenShopActivity.this.finish();

				} else {
					Toast.makeText(mContext, "开店申请提交失败",
							Toast.LENGTH_SHORT).show();
					btnRegedit.setEnabled(true);
					btnRegedit.setClickable(true);
				}

			}
			super.handleMessage(msg);
		}
	}

}
