/*
 * Settings screen that shows the app version, stored coordinates and device id, clears the bitmap
 * cache, and checks for and installs app updates. onCreate injects the views, starts a background
 * version check and wires the click handlers. Background tasks and the download thread report back
 * through UpdateHandler with integer message codes. The update check stores the server's version
 * list in updateInfo, which the handler reads later. The update path runs from the version check
 * to the upgrade dialog, then downLoadApk, getFileFromServer, a signature check and the installer.
 */
package com.belterio.ylwx.lshop.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.AppDown;
import com.belterio.ylwx.lshop.entity.version.VersionInfo;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.PhoneUtils;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@ContentView(R.layout.activity_setting)
public class Setting extends Activity {
	@ViewInject(R.id.img_version_uptx)
	private ImageView img_version_uptx;

	@ViewInject(R.id.layout_version_update)
	private RelativeLayout layout_version_update;

	@ViewInject(R.id.layout_lat_lng)
	private RelativeLayout layout_lat_lng;

	@ViewInject(R.id.layout_bitmap_clearcache)
	private RelativeLayout layout_bitmap_clearcache;

	@ViewInject(R.id.layout_phoneimei)
	private RelativeLayout layout_phoneimei;

	@ViewInject(R.id.img_back_setting)
	private ImageView img_back_setting;

	@ViewInject(R.id.txt_version_now)
	private TextView txt_version_now;

	@ViewInject(R.id.txt_setting_lng)
	private TextView txt_setting_lng;

	@ViewInject(R.id.txt_setting_lat)
	private TextView txt_setting_lat;

	@ViewInject(R.id.txt_setting_phoneimei)
	private TextView txt_setting_phoneimei;
	private Context context;
	/**
	 * Written by whichever version-check task finished last; the handler reads element 0 when it
	 * gets message 105.
	 */
	private VersionInfo[] updateInfo;
	private String userId;
	BitmapUtils bitmaputils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Injection must run before setlisnear, because the listeners are attached to the injected
		// views and would otherwise hit null fields.
		ViewUtils.inject(this);
		// The startup check runs in the background; it only reveals the update marker and never
		// opens the dialog.
		UpdateInfoTaskNow getupdateinfo = new UpdateInfoTaskNow();
		getupdateinfo.execute();
		init();
		setlisnear();
		version();
	}

	private void init() {
		bitmaputils = new BitmapUtils(context);
	}

	// 设置响应
	private void setlisnear() {
		// 清理缓存响应
		layout_bitmap_clearcache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("确定清理缓存?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The cache is cleared synchronously before the progress
										// dialog appears, so the two-second dialog is only visual
										// feedback.
										bitmaputils.clearCache();

										// Reuses a dialog that is still showing, so a second tap
										// within the delay doesn't stack another one.
										if (progressDialog == null
												|| !progressDialog.isShowing()) {
											progressDialog = ProgressDialog
													.show(context, "", "正在清理缓存...");
										}
										// Message 3000 arrives after 2000 ms and dismisses the
										// dialog, then shows the completion toast.
										updateHandler.sendMessageDelayed(
												updateHandler.obtainMessage(3000),
												2 * 1000);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
		});

		// 获取经纬度
		layout_lat_lng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lnglat();
			}
		});

		// 版本更新响应
		layout_version_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new AsyncTask is created on each tap because an AsyncTask instance can only be
				// executed once.
				UpdateInfoTask updateTask = new UpdateInfoTask();
				updateTask.execute();
			}
		});

		// 返回按钮响应
		img_back_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Result code 103 with an empty intent tells the calling activity that the user
				// left settings through the back icon.
				Setting.this.setResult(103, intent);
				Setting.this.finish();
			}
		});

		layout_phoneimei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The device id is fetched twice; if the first check fails, only a toast is shown
				// and the text view keeps its old value.
				if (StringUtil.isNotBlank(PhoneUtils.getDeviceId(context))) {
					String phoneIMEI = PhoneUtils.getDeviceId(context);
					txt_setting_phoneimei.setText(phoneIMEI);
				} else {
					Toast.makeText(context, "该手机串号不存在", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * These keep their last values, so without login info the screen shows 0.0 or the previously
	 * read coordinates.
	 */
	private double lng = 0;
	private double lat = 0;

	// 获取经纬度方法
	private void lnglat() {
		GlobleApp globleApp = (GlobleApp) getApplication();

		// 得到现在所在的经度和纬度
		if (globleApp != null && globleApp.getLoginInfo() != null) {
			lng = globleApp.getLng();
			lat = globleApp.getLat();
		}

		txt_setting_lat.setText(lat + "");
		txt_setting_lng.setText(lng + "");
	}

	// 获取版本号
	private void version() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			txt_version_now.setText("当前版本:    " + version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "获取版本信息失败", Toast.LENGTH_SHORT).show();
		}
	}

	protected void showUpdataDialog(VersionInfo updateInfo) {
		if (updateInfo != null) {
			AlertDialog.Builder builer = new AlertDialog.Builder(context);
			builer.setTitle("版本升级");
			// The dialog can't be dismissed with the back key; the user must press one of the two
			// buttons.
			builer.setCancelable(false);
			// An empty or null version description falls back to a generic "new version, tap OK to
			// download" message.
			if (updateInfo.get_versioninfo() != null
					&& !updateInfo.get_versioninfo().equals("")) {
				builer.setMessage(updateInfo.get_versioninfo());
			} else {
				builer.setMessage("有新版本,点击确定下载!");
			}
			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Hides the new-version marker as soon as the user accepts the download.
					img_version_uptx.setVisibility(View.INVISIBLE);
					downLoadApk();
				}
			});
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builer.create();
			dialog.show();
		}
	}

	// 下载APK进度框
	private void downLoadApk() {
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		// The horizontal bar's maximum and progress are set in bytes by getFileFromServer.
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("下载中,下载完成后等待3秒进行安装!");
		pd.show();
		// The download runs on a plain thread because HttpClient.GetSync blocks until the server
		// answers.
		new Thread() {
			@Override
			public void run() {
				try {
					// 同步调用
					String dolwurl = HttpClient.GetSync(context
							.getString(R.string.service_url)
							+ "/login/appdown.ashx");
					// The response is JSON describing an AppDown, whose getShopApp value is the
					// APK's URL.
					if (dolwurl != null && !dolwurl.equals("")) {
						AppDown shopApp = JsonUtil.JsonToObject(dolwurl,
								AppDown.class);
						if (shopApp.getShopApp() != null
								&& !shopApp.getShopApp().equals("")) {
							File file = getFileFromServer(shopApp.getShopApp(),
									pd);
							// Waits two seconds after the download, matching the message that
							// installation begins about 3 seconds after completion.
							sleep(2000);
							// Only an APK with this app's package name and signatures is handed to
							// the installer; any other file is deleted and message 106 shows the
							// failure toast.
							if (file != null && isSignedLikeThisApp(file)) {
								installApk(file);
							} else {
								if (file != null) {
									file.delete();
								}
								updateHandler.sendEmptyMessage(106);
							}
							pd.dismiss(); // 结束掉进度条对话框
						} else {
							pd.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(context, "获取下载地址失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						pd.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "请求下载地址失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					// Any exception from the request, parsing or download ends here: the dialog
					// closes and message 106 shows the failure toast.
					pd.dismiss();
					updateHandler.sendEmptyMessage(106);
				}
			}
		}.start();

	}

	// 校验下载的APK与当前应用包名及签名一致
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			// getPackageArchiveInfo parses the file without installing it and returns null when it
			// isn't a readable package.
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays pairwise in order, so both the count
			// and each Signature must match.
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	// 安装下载后的APK
	private void installApk(File file) {
		Intent intent = new Intent();
		// ACTION_VIEW on a file URI with the package-archive MIME type opens the system installer
		// for that file.
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	public File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// Without mounted external storage, nothing is downloaded; message 106 is sent and null is
		// returned.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// getContentLength returns -1 when the server sends no length, so the bar then has no
			// usable maximum.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// Opening a FileOutputStream truncates any earlier download with the same
			// resource-defined name in the storage root.
			File file = new File(Environment.getExternalStorageDirectory(),
					context.getString(R.string.downloadname));
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Each read returns at most 1024 bytes, and progress is the running byte count; for a
			// 3,000,000-byte file the bar ends at 3,000,000 of 3,000,000.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
			if (fos != null) {
				fos.close();
				if (bis != null) {
					bis.close();
					if (is != null) {
						is.close();
					}
				}
			}
			return file;
		} else {
			updateHandler.sendEmptyMessage(106);
			return null;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the handler runs its
	 * messages there and can update views.
	 */
	private UpdateHandler updateHandler = new UpdateHandler();
	private ProgressDialog progressDialog = null;

	private class UpdateHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 105, 106 and 107 are exclusive; 1000, 2000 and 3000 are tested separately,
			// each with its own if.
			if (msg.what == 105) {
				if (updateInfo != null && updateInfo.length > 0) {
					showUpdataDialog(updateInfo[0]);
				}
			} else if (msg.what == 106) {
				Toast.makeText(context, "下载失败!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 107) {
				Toast.makeText(context, "下载失败,请检查SD卡!", Toast.LENGTH_SHORT)
						.show();
			}

			if (msg.what == 1000) {
				Toast.makeText(context, "不需要更新", Toast.LENGTH_SHORT).show();
			}

			if (msg.what == 2000) {
				img_version_uptx.setVisibility(View.VISIBLE);
			}
			// Sent only by the cache-clearing confirmation, which creates progressDialog first.
			if (msg.what == 3000) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "清理缓存完成", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 后台检查版本更新，有新版本则弹出升级对话框
	 */
	private class UpdateInfoTask extends AsyncTask<RequestParams, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			Boolean result = false;
			String serverUrl = null;
			try {
				serverUrl = HttpClient.GetSync(context
						.getString(R.string.service_url)
						+ "/GetNewEdition.ashx");
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "请求获取版本信息失败!", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// A request failure leaves serverUrl null, so the result stays false and onPostExecute
			// still posts 1000 after the failure toast.
			if (serverUrl != null) {
				try {
					updateInfo = JsonUtil.JsonToObject(serverUrl,
							VersionInfo[].class);
					PackageManager packageManager = getPackageManager();
					PackageInfo packInfo = packageManager.getPackageInfo(
							getPackageName(), 0);
					String version = packInfo.versionName;
					// Any difference between the server's first versionName and the installed one
					// counts as an update; for example, installed "2.0" and server "2.1" give
					// true, and so would server "1.9".
					if (updateInfo != null && updateInfo.length > 0
							&& StringUtil.isNotBlank(updateInfo[0].get_versionname())
							&& !updateInfo[0].get_versionname().equals(version)) {
						result = true;
					}
				} catch (NameNotFoundException e) {
					Toast.makeText(context, "获取版本信息失败!", Toast.LENGTH_SHORT).show();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// True opens the upgrade dialog through message 105; false shows the "no update
			// needed" toast through 1000.
			if (result)
				updateHandler.sendEmptyMessage(105);
			else {
				updateHandler.sendEmptyMessage(1000);
			}

		}
	}

	/**
	 * 启动时检查版本更新，有新版本则显示更新提示
	 */
	private class UpdateInfoTaskNow extends AsyncTask<RequestParams, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			Boolean result = false;
			String serverUrl = null;
			try {
				serverUrl = HttpClient.GetSync(context
						.getString(R.string.service_url)
						+ "/GetNewEdition.ashx");
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "请求获取版本信息失败!", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			if (serverUrl != null) {
				try {
					// Same request and comparison as UpdateInfoTask, and it also overwrites
					// updateInfo.
					updateInfo = JsonUtil.JsonToObject(serverUrl,
							VersionInfo[].class);
					PackageManager packageManager = getPackageManager();
					PackageInfo packInfo = packageManager.getPackageInfo(
							getPackageName(), 0);
					String version = packInfo.versionName;
					if (updateInfo != null && updateInfo.length > 0
							&& StringUtil.isNotBlank(updateInfo[0].get_versionname())
							&& !updateInfo[0].get_versionname().equals(version)) {
						result = true;
					}
				} catch (NameNotFoundException e) {
					Toast.makeText(context, "获取版本信息失败!", Toast.LENGTH_SHORT).show();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only a newer version produces a message, 2000, which shows the marker; no toast
			// appears at startup when no update is found.
			if (result)
				updateHandler.sendEmptyMessage(2000);
		}
	}
}
