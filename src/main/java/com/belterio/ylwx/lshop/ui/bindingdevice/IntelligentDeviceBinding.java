/*
 * Lets a logged-in user bind a device to their account. A background task fetches the device types
 * into a picker dialog, and the chosen type decides which input panel is shown. Picking a type
 * stores its id, name and isold flag in fields that the confirm dialogs and bindingphone read
 * later. For types whose isold is "1", the serial comes from the text box, typed by hand or filled
 * by ScanTvCodeActivity through onActivityResult; for other types the phone's own device id is
 * sent. bindingphone posts the request and turns the server's reply code into a toast.
 */
package com.belterio.ylwx.lshop.ui.bindingdevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.devicelist.DeviceAdapter;
import com.belterio.ylwx.lshop.entity.device.Devices;
import com.belterio.ylwx.lshop.ui.scantvcode.ScanTvCodeActivity;
import com.belterio.ylwx.lshop.utils.ActivityMethods;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.PhoneUtils;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IntelligentDeviceBinding extends Activity {
	private String TAG = IntelligentDeviceBinding.class.getSimpleName();
	private Context context;
	@ViewInject(R.id.button_binding_phone)
	private Button button_binding_phone;
	private Dialog dialog;

	@ViewInject(R.id.button_binding_tvorother)
	private Button button_binding_tvorother;

	@ViewInject(R.id.button_scan_tvorother_qrcode)
	private Button button_scan_tvorother_qrcode;

	private ListView listview_dialog_devicelist;
	@ViewInject(R.id.relativeLayout_phone_option)
	private RelativeLayout relativeLayout_phone_option;

	@ViewInject(R.id.spinner_textItem)
	private TextView spinner_textItem;

	@ViewInject(R.id.relativeLayout_tvorother_option1)
	private RelativeLayout relativeLayout_tvorother_option1;
	@ViewInject(R.id.relativeLayout_tvorother_option2)
	private RelativeLayout relativeLayout_tvorother_option2;
	@ViewInject(R.id.img_back_binding)
	private ImageView img_back_binding;
	@ViewInject(R.id.relativeLayout_spinner)
	private RelativeLayout relativeLayout_spinner;
	@ViewInject(R.id.editText_tvorother_qrcode)
	private EditText editText_tvorother_qrcode;
	private ProgressDialog progressDialog;

	/**
	 * Backing list handed to deviceAdapter in initView. The handler refills it in place, so the
	 * adapter keeps seeing the same object.
	 */
	private List<Devices> listDevice;
	private UpdateDeviceTypeNameHandler updateDeviceTypeNameHandler;
	/**
	 * Written by the background task, and replaced by the parsed list on success. Only the handler
	 * copies it into listDevice, on the main thread.
	 */
	private List<Devices> tempListDevice;
	private DeviceAdapter deviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicebinding);
		context = this;
		// Must run before initView, because initView reads injected views such as spinner_textItem
		// and the relative layouts.
		ViewUtils.inject(this);
		initView();
		setLinsenter();
	}

	private void initView() {
		// Created before GetDeviceTypeNameTask starts, because the task's onPreExecute shows this
		// dialog and the handler dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		listDevice = new ArrayList<Devices>();
		tempListDevice = new ArrayList<Devices>();
		updateDeviceTypeNameHandler = new UpdateDeviceTypeNameHandler();
		deviceAdapter = new DeviceAdapter(listDevice, context);
		new GetDeviceTypeNameTask().execute();
		// Treats the layout's initial label as the default choice. When it matches the phone
		// label, typesid "1" is preset so binding works without opening the picker. isold stays
		// null on this path, so bindingphone then sends neither phoneIMEI nor typesid.
		if (spinner_textItem.getText() != null
				&& !spinner_textItem.getText().equals("")
				&& spinner_textItem.getText().equals("移联网信手机")) {
			typesid = "1";
			typename = "移联网信手机";
			relativeLayout_phone_option.setVisibility(View.VISIBLE);
			relativeLayout_tvorother_option1.setVisibility(View.GONE);
			relativeLayout_tvorother_option2.setVisibility(View.GONE);
		}
	}

	private void setLinsenter() {
		img_back_binding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		relativeLayout_spinner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new dialog is built on each tap, but all of them share deviceAdapter, so the
				// list fetched once at start is shown every time.
				dialog = ActivityMethods.getDialog(context,
						R.layout.dialog_devicelist);
				dialog.setCancelable(true);
				listview_dialog_devicelist = (ListView) dialog
						.findViewById(R.id.listview_dialog_devicelist);
				listview_dialog_devicelist.setAdapter(deviceAdapter);
				listview_dialog_devicelist
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> listview,
									View view, int position, long id) {
								// Cleared on any pick, so a serial entered for the previous type
								// is not carried over to the new one.
								editText_tvorother_qrcode.setText("");
								if (listview.getItemAtPosition(position) != null) {
									Devices device = (Devices) listview
											.getItemAtPosition(position);

									// Entries with a blank id or name are ignored and the previous
									// selection stays, but the dialog still closes.
									if (device != null
											&& StringUtil.isNotBlank(device
													.get_typename())
											&& StringUtil.isNotBlank(device
													.get_id())) {
										typesid = device.get_id();
										typename = device.get_typename();
										spinner_textItem.setText(typename);
										isold = device.get_isold();
										// A blank isold leaves the panels as they were, even
										// though the new id and name are already stored. "1" shows
										// both serial panels and hides the phone panel, and any
										// other value does the reverse.
										if (StringUtil.isNotBlank(isold)) {
											if (isold.equals("1")) {
												relativeLayout_tvorother_option1
														.setVisibility(View.VISIBLE);
												relativeLayout_tvorother_option2
														.setVisibility(View.VISIBLE);
												relativeLayout_phone_option
														.setVisibility(View.GONE);
											} else {
												relativeLayout_phone_option
														.setVisibility(View.VISIBLE);
												relativeLayout_tvorother_option1
														.setVisibility(View.GONE);
												relativeLayout_tvorother_option2
														.setVisibility(View.GONE);
											}
										}
									}
								}
								dialog.dismiss();
							}
						});

			}
		});

		button_binding_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context)
						.setTitle("是否绑定" + typename + "?")
						.setPositiveButton(
								"是",
								new android.content.DialogInterface.OnClickListener() {// 设置确定按钮

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										bindingphone();
									}
								})
						.setNegativeButton(
								"否",
								new android.content.DialogInterface.OnClickListener() {// 设置取消按钮
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								}).show();

			}
		});
		button_binding_tvorother.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Appending "" turns the Editable into a String. bindingphone later reads this
				// field rather than the text box.
				tv_qrcodeorother = editText_tvorother_qrcode.getText() + "";
				if (editText_tvorother_qrcode.getText() != null
						&& !tv_qrcodeorother.equals("")) {
					new AlertDialog.Builder(context)
							.setTitle("是否绑定" + typename + "?")
							.setPositiveButton(
									"是",
									new android.content.DialogInterface.OnClickListener() {// 设置确定按钮

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											bindingphone();
										}
									})
							.setNegativeButton(
									"否",
									new android.content.DialogInterface.OnClickListener() {// 设置取消按钮
										public void onClick(
												DialogInterface arg0, int arg1) {

										}
									}).show();
				} else {
					Toast.makeText(context, "请扫描设备序列号", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		button_scan_tvorother_qrcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ScanTvCodeActivity.class);
				// Request code 111 is matched in onActivityResult, which also requires result code
				// 112.
				startActivityForResult(intent, 111);
			}
		});

	}

	private String userId;
	private String typesid;
	private String typename;
	protected String tv_qrcodeorother;
	private String isold;

	/**
	 * Builds the POST body from the shared selection state. userid is added only when login info
	 * exists, and phoneIMEI plus typesid only when isold is non-blank.
	 */
	private void bindingphone() {
		RequestParams params = new RequestParams();
		GlobleApp globleApp = (GlobleApp) getApplication();
		String deviceId = "";
		if (globleApp != null && globleApp.getLoginInfo() != null) {
			userId = globleApp.getLoginInfo().get_flduserid();
			params.addBodyParameter("userid", userId);
		}
		if (StringUtil.isNotBlank(isold)) {
			if (isold.equals("1")) {

				if (editText_tvorother_qrcode.getText() != null
						&& !tv_qrcodeorother.equals("")) {
					// The box is emptied once its serial is taken, so binding again needs a new
					// scan or entry.
					deviceId = tv_qrcodeorother;
					editText_tvorother_qrcode.setText("");
				}
			} else {
				// If PhoneUtils returns a blank id, deviceId keeps its initial "" and phoneIMEI is
				// sent empty.
				if (StringUtil.isNotBlank(PhoneUtils.getDeviceId(context)))
					deviceId = PhoneUtils.getDeviceId(context);
			}
			params.addBodyParameter("phoneIMEI", deviceId);
			params.addBodyParameter("typesid", typesid);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				context.getString(R.string.service_url)
						+ "/login/BindPhoneByIMEI.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(context, "",
									"绑定中请稍后...");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before the reply is examined, so the spinner closes whatever
						// code comes back.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (responseInfo != null && responseInfo.result != null) {
							String result = responseInfo.result;
							// Each known reply code maps to one toast. "nosale" shows nothing when
							// typename is blank, and any unlisted reply shows no message at all.
							if (result.equals("nouser"))
								Toast.makeText(context, "此用户不存在", Toast.LENGTH_SHORT)
										.show();
							else if (result.equals("noimei"))
								Toast.makeText(context, typename + "序列号不存在",
										Toast.LENGTH_SHORT).show();
							else if (result.equals("nosale")) {
								if (StringUtil.isNotBlank(typename))
									Toast.makeText(context, typename + "还没有被卖",
											Toast.LENGTH_SHORT).show();
							}
							else if (result.equals("haveuser"))
								Toast.makeText(context, typename + "序列号已被注册",
										Toast.LENGTH_SHORT).show();
							else if (result.equals("userbind"))
								Toast.makeText(context, "此用户已绑定串号",
										Toast.LENGTH_SHORT).show();
							else if (result.equals("1"))
								Toast.makeText(context, "绑定成功",
										Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport error lands here. The server's own error codes arrive
						// through onSuccess instead.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(context, "绑定失败，请检查网络", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scan returning 112 fills the box. Other result codes, such as RESULT_CANCELED
		// from backing out, leave it unchanged.
		if (requestCode == 111 && resultCode == 112) {
			editText_tvorother_qrcode.setText(data.getStringExtra("result"));
		}
	}

	/**
	 * 获取设备类型名称和id集合
	 */
	public class GetDeviceTypeNameTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			RequestParams requestParams = new RequestParams();
			// Sent as a query string on a synchronous GET; this is safe here because
			// doInBackground runs off the main thread.
			requestParams.addQueryStringParameter("gets", "3");
			// Cleared before the request, so a failed fetch hands no stale entries to the handler.
			// On success the whole list is replaced rather than appended to.
			tempListDevice.clear();
			String stringByParams = HttpClient
					.GetSyncByParams(
							context.getString(R.string.service_url)
									+ "/Suggest/GetSuggestType.ashx",
							requestParams);
			// A blank response counts as failure. A non-blank one is parsed by Gson as a JSON
			// array of Devices; a reply that is not one also counts as failure.
			if (StringUtil.isNotBlank(stringByParams)) {
				Type listType = new TypeToken<ArrayList<Devices>>() {
				}.getType();
				try {
					List<Devices> parsed = new Gson().fromJson(stringByParams, listType);
					if (parsed != null) {
						tempListDevice = parsed;
						return true;
					}
				} catch (JsonParseException e) {
					return false;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the main thread. The outcome is passed to the handler
			// as 101 for success or 110 for failure, and the handler updates the list and closes
			// the dialog.
			if (result) {
				updateDeviceTypeNameHandler.sendEmptyMessage(101);
			} else {
				updateDeviceTypeNameHandler.sendEmptyMessage(110);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private class UpdateDeviceTypeNameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 101) {
				// Copied in place because deviceAdapter was built over listDevice.
				// notifyDataSetChanged is skipped when the server returned an empty array.
				listDevice.clear();
				listDevice.addAll(tempListDevice);
				if (listDevice.size() > 0) {
					deviceAdapter.notifyDataSetChanged();
				}
				progressDialog.dismiss();
			} else if (msg.what == 110) {
				// On failure, listDevice keeps whatever it held before. The progress dialog is
				// dismissed in both branches.
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		}
	}
}
