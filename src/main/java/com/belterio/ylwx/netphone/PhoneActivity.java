/*
 * Hosts the phone tabs and, when no login value is stored, checks a web service for a newer app
 * version and offers to download and install it. onCreate builds the tab bar and may start
 * UpdateInfoTasks, which fills updateInfo off the main thread and sends message 105 when the
 * server's version name differs from the installed one. UpdateHandler then shows the upgrade
 * dialog, and its confirm button starts downLoadApk. That method downloads the package on a worker
 * thread, checks its signature and either opens the installer or reports failure through the same
 * handler.
 */
package com.belterio.ylwx.netphone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.netphone.utils.GetLoginPhoneNum;
import com.belterio.ylwx.netphone.utils.HttpClient;
import com.belterio.ylwx.netphone.utils.JsonUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class PhoneActivity extends FragmentActivity {
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	private Context mContext;
	/**
	 * Null until UpdateInfoTasks parses the server reply; afterwards the handler shows element 0
	 * and the download thread reads that element's URL.
	 */
	private VersionInfo[] updateInfo;
	//声明Class数组用来存储在Tab中需要的Activity和Fragment
	
	public Class fragmentArray[] = {HomeFragment.class, DialWhellFragment.class, CallLogFragment.class,
            MultiChatFragment.class, MyContactsFragment.class};
	//RadioButton默认icon
	private int mImageViewArray[] = {R.drawable.tab_home_btn, R.drawable.tab_dialwhell_btn,
            R.drawable.tab_calllog_btn, R.drawable.tab_multichate_btn, R.drawable.tab_contacts_btn};
	//RadioButton标题
	private String mTextviewArray[] = {"首页", "拨号", "通话记录", "多人通话", "电话本"};
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * download thread are handled where Toasts and dialogs can be shown.
	 */
	private UpdateHandler updateHandlers=new UpdateHandler();
	/**
	 * Replaced by the "loadtype" intent extra when present; any value other than "netphone" hides
	 * the first tab and skips the version check.
	 */
	private String loadType="netphone";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.belterio.ylwx.netphone.R.layout.activity_phone);
		this.mContext=this;
		if(getIntent().getStringExtra("loadtype")!=null){
			loadType=getIntent().getStringExtra("loadtype");
		}
		initView();
		String isLogin= GetLoginPhoneNum.getLoginNumByCookie(mContext);
		//未登录时检测版本更新
		if((isLogin==null || isLogin.equals("")) && loadType.equals("netphone")) {
			new UpdateInfoTasks().execute();
		}
	}
	@Override
	protected void onRestart() {
		String isLogin= GetLoginPhoneNum.getLoginNumByCookie(mContext);
		if((isLogin!=null && !isLogin.equals("")) || loadType.equals("netphone")) {
		}
		super.onRestart();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		//实例化布局对象
		layoutInflater = LayoutInflater.from(this);

		//实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) findViewById(R.id.tabHost);
		mTabHost.setup(this, getSupportFragmentManager(), com.belterio.ylwx.netphone.R.id.phoneTabContent);

		//得到fragment的个数
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// With loadType "netphone" all five tabs are added; with any other value i=0 is
			// skipped, so four tabs remain and 拨号 comes first. Each tab's tag is its title string.
			if(loadType.equals("netphone") || i!=0) {
				//为每一个Tab按钮设置图标、文字和内容
				TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
				//将Tab按钮添加进Tab选项卡中
				mTabHost.addTab(tabSpec, fragmentArray[i], null);
			}
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		// Inflated without a parent because FragmentTabHost attaches it as the indicator.
		View view = layoutInflater.inflate(R.layout.tab_item, null);

		ImageView imgTabImage = (ImageView) view.findViewById(R.id.imgTabImage);
		imgTabImage.setImageResource(mImageViewArray[index]);

		TextView txtTabName = (TextView) view.findViewById(R.id.txtTabName);
		txtTabName.setText(mTextviewArray[index]);
		return view;
	}
	protected void showUpdataDialog(VersionInfo updateInfo) {
		if (updateInfo != null) {
			AlertDialog.Builder builers = new AlertDialog.Builder(this.mContext);
			builers.setTitle("版本升级");
			builers.setCancelable(false);
			// A null or empty description falls back to the fixed prompt text.
			if (updateInfo.get_versioninfo() != null && !updateInfo.get_versioninfo().equals("")) {
				builers.setMessage(updateInfo.get_versioninfo());
			}else{
				builers.setMessage("有新版本,点击确定下载!");
			}
			builers.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 下载最新的版本程序
					downLoadApk();
				}
			});
			builers.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builers.create().show();
		}
	}
	private void downLoadApk() {
		final ProgressDialog pd;
		// 进度条对话框
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("下载中,下载完成后等待3秒进行安装!");
		pd.show();
		// Network I/O runs off the main thread; pd is dismissed on each way out: an empty URL, the
		// end of the install or delete branch, or any exception.
		new Thread() {
			@Override
			public void run() {
				try {
					// Reading index 0 is valid because the dialog that leads here is shown only
					// when updateInfo has at least one element.
					String dolwurl=updateInfo[0].get_prourl();
					if(dolwurl==null || dolwurl.equals("")){
						pd.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "请求下载地址失败",Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					File file = getFileFromServer(dolwurl,pd);
					// Matches the three-second wait announced in the progress message before the
					// installer opens.
					sleep(3000);
					// A null file means external storage was not mounted; message 107 has already
					// been sent in that case.
					if (file != null) {
						// A package whose signature does not match the installed app is deleted
						// and reported with message 106 instead of being installed.
						if (hasSameSignature(file)) {
							installApk(file);
						} else {
							file.delete();
							updateHandlers.sendEmptyMessage(106);
						}
					}
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element. Any
	 * unreadable archive or missing installed package yields false.
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The file URI and the package-archive MIME type hand the file to the system installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Streams the URL into a file on external storage named by the downloadname string,
	 * overwriting any earlier copy. The bar's maximum is set from the reported content length, and
	 * its progress from the running byte count.
	 */
	public  File getFileFromServer(String path, ProgressDialog pd) throws Exception{
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
			//获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), mContext.getString(R.string.downloadname));
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len ;
			int total=0;
			// Each read returns up to 1024 bytes. For example, a 2500-byte file is read as 1024,
			// 1024 and 452 bytes, and progress becomes 1024, 2048 and then 2500.
			while((len =bis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
				total+= len;
				//获取当前下载量
				pd.setProgress(total);
			}
			if(fos!=null) {
				fos.close();
				if(bis!=null) {
					bis.close();
					if(is!=null)
						is.close();
				}
			}
			return file;
		}else{
			// Reports unmounted storage and returns null, so the caller skips both the signature
			// check and the install.
			updateHandlers.sendEmptyMessage(107);
			return null;
		}
	}
	private class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 105 shows the upgrade dialog, 106 reports a rejected package, and 107 reports
			// unavailable storage.
			if (msg.what==105){
				if(updateInfo!=null  && updateInfo.length>0){
					showUpdataDialog(updateInfo[0]);
				}
			}
			else if(msg.what==106)
			{
				Toast.makeText(mContext, "下载失败!", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==107) {
				Toast.makeText(mContext, "下载失败,请检查SD卡!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private class UpdateInfoTasks extends  AsyncTask<RequestParams,Integer,Boolean>{
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			String result=null;
			try {
				// Any exception from the request is swallowed and leaves result null, so the task
				// returns false.
				result =
						HttpClient.GetSync(mContext.getString(R.string.service_url)+"/GetNewEdition.ashx?types=1");
			} catch (Exception e) {

			}
			if(result!=null){
				try {
					updateInfo= JsonUtil.JsonToObject(result,VersionInfo[].class);
					PackageManager packageManager = getPackageManager();
					// getPackageName()是你当前类的包名，0代表是获取版本信息
					PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
					String version = packInfo.versionName;
					if(updateInfo!=null  && updateInfo.length>0){
						// The comparison only tests whether the strings differ. A server name of
						// "2.1" against an installed "2.0" returns true, and so does "1.9"; an
						// equal name or an empty one returns false.
						if(updateInfo[0].get_versionname()!=null && !updateInfo[0].get_versionname().equals("") && !updateInfo[0].get_versionname().equals(version))
						{
								return  true;
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread and only posts 105; the handler reads updateInfo again
			// before showing the dialog.
			if(result){
				updateHandlers.sendEmptyMessage(105);
			}
		}
	}

}
