/*
 * Shows the signed-in user's profile from a PersonInfo passed in the starting intent and lets the
 * user edit it, change the avatar, bind QQ or WeChat accounts and save. onCreate injects the
 * views, reads the optional "person" extra, fills the views in initData and wires the click
 * handlers in setLinstener. For the avatar, selectImage starts an album pick (request 100) or a
 * camera shot (101, then a crop as 102), and onActivityResult uploads the resulting file through
 * uploadMethod. The upload stores the server's reply in the avatar view's tag, which the save task
 * later sends as photourl. The two AsyncTasks write the raw server replies into fields and then
 * post message 101 to their own handler, which reads those fields on the UI thread and shows
 * toasts.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.controls.RoundImage;
import com.belterio.ylwx.lshop.entity.PersonInfo;
import com.belterio.ylwx.lshop.ui.address.AddressManageActivity;
import com.belterio.ylwx.lshop.ui.findpassword.PayPwdActivity;
import com.belterio.ylwx.lshop.ui.wheel.ProvinceActivity;
import com.belterio.ylwx.lshop.utils.BindCallBack;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.TencentQQHelper;
import com.belterio.ylwx.lshop.utils.WeiXinHelper;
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

import org.apache.commons.lang.StringUtils;

public class MyInfoActivity extends Activity {
	/**
	 * Set to this activity in onCreate and used for dialogs, resource strings, toasts and the
	 * image loader.
	 */
	Context mContext;
	/**
	 * Read again from the GlobleApp login info before each use; it keeps its previous value when
	 * no login info is present.
	 */
	String userId;
	@ViewInject(R.id.txt_myinfo_job)
	TextView txtJob;
	@ViewInject(R.id.txt_myinfo_location)
	TextView txtLocation;
	@ViewInject(R.id.txt_myinfo_mobile)
	TextView txtMobile;
	@ViewInject(R.id.txt_myinfo_nikename)
	TextView txtNikeName;
	@ViewInject(R.id.txt_myinfo_username)
	TextView txtUserName;
	@ViewInject(R.id.btn_myinfo_bindQQ)
	Button btnQQ;
	@ViewInject(R.id.btn_myinfo_bindWX)
	Button btnWx;
	/**
	 * 头像
	 */
	@ViewInject(R.id.img_myinfo_userlogo)
	RoundImage imgUserLogo;
	@ViewInject(R.id.img_myinfo_goback)
	ImageView btnGoBack;
	@ViewInject(R.id.layout_myinfo_username)
	RelativeLayout layoutUserName;
	@ViewInject(R.id.layout_myinfo_location)
	RelativeLayout layoutLocation;
	@ViewInject(R.id.layout_myinfo_address)
	RelativeLayout layoutAdress;
	@ViewInject(R.id.layout_myinfo_nike)
	RelativeLayout layoutNike;
	@ViewInject(R.id.layout_myinfo_job)
	RelativeLayout layoutJobs;
	@ViewInject(R.id.layout_myinfo_password)
	RelativeLayout layoutPassword;
	@ViewInject(R.id.layout_myinfo_paypwd)
	RelativeLayout layoutPayPwd;
	@ViewInject(R.id.layout_myinfo_userlogo)
	RelativeLayout layoutUserLogo;
	@ViewInject(R.id.btn_myinfo_up)
	Button btnOk;
	@ViewInject(R.id.layout_myinfo_weixinpay)
	RelativeLayout layoutWxPay;

	/**
	 * 我的个人信息对象
	 */
	PersonInfo person;
	@ViewInject(R.id.layout_myinfo_mybank)
	RelativeLayout layoutMyBank;

	/**
	 * Built when the activity object is constructed, before onCreate, with a name that has second
	 * precision. The camera writes its full-size photo here, and the same file is then handed to
	 * the cropper.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/**
	 * Used as outputX and outputY for the album crop only; startPhotoZoom passes its own literal
	 * 300.
	 */
	private int crop = 300;// 设置裁切图片的大小

	/**
	 * 处理信息的handler
	 */
	MyInfoHandler handler;
	/**
	 * 绑定
	 */
	BindHandler bindHandler;
	/**
	 * Written by ModifyMyInfoAsyncTask on its worker thread and read by MyInfoHandler after
	 * onPostExecute posts message 101.
	 */
	String myInfoResult;
	String openId;
	/**
	 * Cleared to "" in each bind callback before the task runs, then filled with BindOpenid's
	 * reply.
	 */
	String openIdResult;
	/**
	 * "1" is sent for the QQ button and "0" for the WeChat button.
	 */
	String bindType;
	/**
	 * Local path of the image to upload; it is not cleared after an upload, and onSuccess decodes
	 * it again for the preview.
	 */
	String userLogo;//用户头像
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		mContext = this;
		// Both handlers are created here on the main thread, so their handleMessage runs on the UI
		// thread and may touch views.
		this.handler=new MyInfoHandler();
		this.bindHandler=new BindHandler();
		// Must run before initData and setLinstener, because both use the injected view fields.
		ViewUtils.inject(this);
		// Output path for the album crop (request 100); currentThreadTimeMillis is the thread's
		// CPU time, not the wall clock.
		this.sdcardTempFile=new File("/mnt/sdcard/", "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
       
		// The extra is optional; without it initData leaves every view as the layout defines it.
		if (getIntent().getSerializableExtra("person") != null) {
			person = (PersonInfo) getIntent().getSerializableExtra("person");
		}
		//实例化各种数据
		initData();
		//设置监听事件
		setLinstener();
		
	}

	/**
	 * 重写onActivityResult，获取从activity返回的参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result code 103 comes from ProvinceActivity. A RESULT_OK result goes to the image
		// branches below, which are picked by request code.
		if (resultCode == 103) {// 获取地址
			// Example: "A,B,C," splits into three parts, because trailing empty strings are
			// dropped, so the last character is cut and "A,B,C" is shown. "A,B,C,D," has four
			// parts: the trailing character is cut, then everything from the last comma on, which
			// also shows "A,B,C". This keeps the three-part form that the save task splits.
			if (intent.getStringExtra("provinceInfo") != null) {
				String proviceInfo = intent.getStringExtra("provinceInfo");
				String[] locations= proviceInfo.split(",");
				if(locations.length>3){
					String location= proviceInfo.substring(0, proviceInfo.length()-1);
					txtLocation.setText(location.substring(0,location.lastIndexOf(",")));
				}else{
					txtLocation.setText(proviceInfo.substring(0,proviceInfo.length()-1));
				}
			}
		} else if (requestCode != 103 && resultCode == RESULT_OK) {
			if (requestCode == 100) {// 从相册选择的照片
				// The album crop wrote its output to sdcardTempFile through EXTRA_OUTPUT, so that
				// path is uploaded directly.
				userLogo=sdcardTempFile.getPath();
			} else if (requestCode == 101) {// 拍照的照片
				// The camera photo in tempFile goes to the cropper; the cropped image arrives
				// later as request 102.
				startPhotoZoom(Uri.fromFile(tempFile));
			} else if (requestCode == 102) {// 裁减完的照片
					// A fresh cache file named by the current second; it is created before the
					// null-intent check.
					File f = new File(mContext.getCacheDir(), getPhotoFileName());
					try {
						f.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (intent == null) {
						return;
					}
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// startPhotoZoom asks for return-data, so the cropper returns the bitmap
						// in the "data" extra rather than in a file.
						Bitmap photo = bundle.getParcelable("data");
						// 创建压缩图片
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// The bitmap is encoded at JPEG quality 100 in memory and then written
							// to the cache file; userLogo changes only if the write succeeds.
							photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] photodata = baos.toByteArray();
							FileOutputStream fos = new FileOutputStream(f);
							fos.write(photodata);
							fos.close();
							userLogo=f.getPath();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
			// Reached after any of the three image branches, and uploads whatever path userLogo
			// holds.
			if(StringUtils.isNotEmpty(userLogo)){
				//上传客户选择的头像
				RequestParams params = new RequestParams();
				params.addBodyParameter("action", "addImg");
				// The file is sent as a multipart body part under the key as written.
				params.addBodyParameter("flie", new File(userLogo));
				uploadMethod(params);
			}
		}
	}

	/**
	 * 剪裁图片
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks the system crop action for a 1:1 area scaled to 300x300 pixels; its result comes
		// back as request 102.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX",1);
		intent.putExtra("aspectY",1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 102);
	}
	
	

	/**
	 * 初始化数据
	 */
	private void initData() {
		if(person!=null){
			// The loader's cache for this URL is cleared first, so the photo is fetched again
			// rather than reused.
			BitmapHelp.getBitmapUtils(mContext).clearCache(person.getUserphoto());
			if(StringUtils.isNotEmpty(person.getUserphoto())){
				BitmapHelp.getBitmapUtils(mContext).display(imgUserLogo, person.getUserphoto());
			}
			// The tag holds the current server photo URL; the save task sends it, and a successful
			// upload replaces it.
			imgUserLogo.setTag(person.getUserphoto());
			txtMobile.setText(person.getUserphone());
			txtNikeName.setText(person.getUsername());
			txtUserName.setText(person.getTruename());
			txtJob.setText(person.getJobs());
			if (StringUtils.isNotEmpty(person.getProvince())) {
				// Joined with commas into the three-part form the save task splits back into
				// province, city and country.
				txtLocation.setText(person.getProvince()+","+person.getCity()+","+person.getCountry());
			}
		}
	}

	
	/**
	 * 设置监听器
	 */
	private void setLinstener() {
		//返回按钮监听事件
		btnGoBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 103 is set only on this button, not on the system back key.
				setResult(103);
				finish();
			}
		});
		//上传头像监听事件
		imgUserLogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectImage();
			}
		});
		layoutNike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the three rows opens the same dialog, and the entered text replaces the
				// row's value.
				setText("昵称", txtNikeName);
			}
		});
		layoutUserName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setText("姓名", txtUserName);
			}
		});
		layoutJobs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setText("职业", txtJob);
			}
		});
		layoutLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ProvinceActivity.class);
				// ProvinceActivity answers with result code 103, which onActivityResult checks
				// before the request code.
				startActivityForResult(intent,103);
			}
		});
		layoutAdress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, AddressManageActivity.class);
				startActivity(myIntent);
			}
		});
		layoutPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, ModifyPwdActivity.class);
				startActivity(myIntent);

			}
		});
		layoutPayPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, PayPwdActivity.class);
				startActivity(myIntent);
			}
		});
		layoutMyBank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				// The bank screen receives the logged-in user id, or the last known value if there
				// is no login info.
				GlobleApp globleApp = (GlobleApp) MyInfoActivity.this.getApplication();
				if (globleApp != null && globleApp.getLoginInfo() != null) {
					userId = globleApp.getLoginInfo().get_flduserid();
				}
				myIntent.putExtra("userid", userId);
				myIntent.setClass(mContext, MyBankActivity.class);
				startActivity(myIntent);
			}
		});
		layoutWxPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(mContext, PayActivity.class);
				startActivity(myIntent);
			}
		});
		btnQQ.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {

				TencentQQHelper qqHelper = new TencentQQHelper(mContext);
				// 绑定回调函数，调用后执行绑定动作
				qqHelper.setBindCallBack(new BindCallBack() {
					@Override
					public void LoginCallback(String openId) {
					}
					@Override
					public void GetOpenIdCallback(String openId) {
						// Cleared so that a reply from an earlier bind can't be shown for this
						// one.
						openIdResult="";
						MyInfoActivity.this.openId =openId;
						MyInfoActivity.this.bindType ="1";
						new BindOpenIdAsyncTask().execute(new RequestParams[] {});
					}
				});
				qqHelper.login();
			}
		});
		btnWx.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// WeiXinHelper is used through static members, so its context and callback are
				// shared by every screen that uses it.
				WeiXinHelper.context=mContext;
				// 绑定回调函数，调用后执行绑定动作
				WeiXinHelper.setBindCallBack(new BindCallBack() {
					@Override
					public void LoginCallback(String openId) {
					}
					@Override
					public void GetOpenIdCallback(String openId) {
						openIdResult="";
						MyInfoActivity.this.openId =openId;
						MyInfoActivity.this.bindType ="0";
						new BindOpenIdAsyncTask().execute(new RequestParams[] {});
					}
				});
				// After the user comes back from WeChat, onResume checks WeiXinHelper.isWXLogin
				// and calls getOpenId.
				WeiXinHelper.requestAuth();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until MyInfoHandler re-enables it, so the profile can't be submitted
				// twice at once.
				btnOk.setEnabled(false);
				btnOk.setClickable(false);
				new ModifyMyInfoAsyncTask().execute(new RequestParams[] {});
			}
		});
	}

	
	/**
	 * 当Activity回到前台发生
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset on every resume, so getOpenId runs at most once each time the flag is
		// set.
		if (WeiXinHelper.isWXLogin) {
			WeiXinHelper.getOpenId();
		}
		WeiXinHelper.isWXLogin = false;
	}

	/**
	 * 设置参数信息
	 * @param title
	 * @param txtCtrl
	 */
	private void setText(String title, final TextView txtCtrl) {
		final EditText inputText = new EditText(mContext);
		// Input is capped at 15 characters. The field starts empty, so confirming without typing
		// sets the row to an empty string.
		inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		Builder builder = new Builder(mContext);
		builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(inputText).setNegativeButton("取消", null);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				txtCtrl.setText(inputText.getText().toString());
			}
		});
		builder.show();
	}
	
	/**
	 * 选择图片
	 */
	private void selectImage() {
		// Index 0 opens the album and index 1 opens the camera; the click handler checks only for
		// index 1.
		final CharSequence[] items = { "相册","拍照" };
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("选择照片").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// 选择拍照时调用相机，否则调用相册
				if (item == 1) {
					Intent cameraintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// 下面这句指定调用相机拍照后的照片存储的路径
					cameraintent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(cameraintent, 101);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
					// The album picker crops in place and writes its result to sdcardTempFile,
					// which branch 100 then uploads.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
					intent.putExtra("crop", "true");

					// aspectX aspectY 是宽高的比例
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);

					// outputX  outputY  是裁剪图片宽高
					intent.putExtra("outputX", crop);
					intent.putExtra("outputY", crop);
					startActivityForResult(intent, 100);
				}
			}
		}).create();
		dlg.show();
	}
	

	
	// 用当前时间给取得的图片命名 ，精确到秒
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Produces names like IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second give
		// the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	
	
	/**
	 * 选择上传头像
	 */
	//文件路径，头像
	private File sdcardTempFile;
	public void uploadMethod(RequestParams params) {
		HttpUtils http = new HttpUtils();
		// Every endpoint in this class is built from the service_url string resource plus a fixed
		// path.
		String uploadUrl =mContext.getString(R.string.service_url)+"/Personal/SaveImg.ashx";
		http.send(HttpRequest.HttpMethod.POST, uploadUrl, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 decodes at half the width and height, so a 300x300 crop is
				// shown as 150x150.
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(userLogo, options);
				imgUserLogo.setImageBitmap(bm);
				// The server's reply becomes the tag, so the next save sends it as photourl; on
				// failure the image and tag stay as they were.
				imgUserLogo.setTag(responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	
	/**
	 * 修改我的个人信息
	 */
	private class ModifyMyInfoAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			// The varargs are ignored; the request is built entirely from the current view
			// contents.
			RequestParams requestParams = new RequestParams();
			GlobleApp globleApp = (GlobleApp) MyInfoActivity.this.getApplication();
			if (globleApp != null && globleApp.getLoginInfo() != null) {
				userId = globleApp.getLoginInfo().get_flduserid();
			}
			requestParams.addQueryStringParameter("uid", userId);
			// photourl goes in the body, while every other field is sent as a query string
			// parameter.
			requestParams.addBodyParameter("photourl", imgUserLogo.getTag() != null ? imgUserLogo.getTag().toString() : "");
			requestParams.addQueryStringParameter("userdesc", txtNikeName.getText().toString());
			requestParams.addQueryStringParameter("truename", txtUserName.getText().toString());
			requestParams.addQueryStringParameter("job", txtJob.getText().toString());
			// Example: "A,B,C" gives three parts for province, city and country; fewer than three
			// parts, including an empty field, sends empty strings for all three.
			String[] locations=txtLocation.getText().toString().split(",");
			if(locations.length>2){
				requestParams.addQueryStringParameter("province",locations[0]);
				requestParams.addQueryStringParameter("city",locations[1]);
				requestParams.addQueryStringParameter("country",locations[2]);
			}else{
				requestParams.addQueryStringParameter("province","");
				requestParams.addQueryStringParameter("city","");
				requestParams.addQueryStringParameter("country","");
			}
			String persionUrl =mContext.getString(R.string.service_url)+"/Personal/UpdatePersonalInfo.ashx";
			// The raw reply is stored for MyInfoHandler; the task returns true either way, and
			// onPostExecute does not look at it.
			myInfoResult = HttpClient.GetSyncByParams(persionUrl, requestParams);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both handlers use what 101, but they are separate objects, so each message reaches
			// only its own handler.
			handler.sendEmptyMessage(101);
		}
	}
	
	
	/**
	 * 绑定第三方账号
	 */
	private class BindOpenIdAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			RequestParams requestParams = new RequestParams();
			GlobleApp globleApp = (GlobleApp) MyInfoActivity.this.getApplication();
			if (globleApp != null && globleApp.getLoginInfo() != null) {
				userId = globleApp.getLoginInfo().get_flduserid();
			}
			requestParams.addQueryStringParameter("userid", userId);
			requestParams.addQueryStringParameter("openid", openId);
			requestParams.addQueryStringParameter("bindtype", bindType);
			String bindOpenIdUrl =mContext.getString(R.string.service_url)+"/login/BindOpenid.ashx";
			openIdResult = HttpClient.GetSyncByParams(bindOpenIdUrl, requestParams);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			bindHandler.sendEmptyMessage(101);
		}
	}
	
	
	/**
	 * 第三方账号绑定的handler
	 */
	private class BindHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// Only "0", "wxbinded", "qqbinded" and "1" show a toast; any other non-empty reply
				// shows nothing.
				if (StringUtils.isNotEmpty(openIdResult)) {
					if(openIdResult.equals("0")){
						Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
					}else if(openIdResult.equals("wxbinded")){
						Toast.makeText(mContext, "该账户已绑定微信号", Toast.LENGTH_SHORT).show();
					}else if(openIdResult.equals("qqbinded")){
						Toast.makeText(mContext, "该账户已绑定QQ号", Toast.LENGTH_SHORT).show();
					}else if(openIdResult.equals("1")){
						Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Reached when the reply is empty or null, and ends with the failure toast.
					Toast.makeText(mContext, openIdResult, Toast.LENGTH_SHORT).show();
					Toast.makeText(mContext, "绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	
	

	/**
	 * 个人信息处理的handler
	 */
	private class MyInfoHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				if (StringUtils.isNotEmpty(myInfoResult)) {
					// Only the exact reply "1" counts as success; any other reply, including an
					// empty one, shows the failure toast.
					if (myInfoResult.equals("1")) {
						Toast.makeText(mContext, "个人资料修改成功", Toast.LENGTH_SHORT).show();
						
					} else {
						Toast.makeText(mContext, "个人资料修改失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "个人资料修改失败", Toast.LENGTH_SHORT).show();
				}
				// Re-enabled on every outcome, which undoes the disabling done in the save click
				// handler.
				btnOk.setEnabled(true);
				btnOk.setClickable(true);
			}
		}
	}

	
}
