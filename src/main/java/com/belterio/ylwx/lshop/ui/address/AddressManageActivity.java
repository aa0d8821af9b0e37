/*
 * Shows the logged-in user's delivery addresses from the server, lets the user add or edit one in
 * a form on the same screen, and hands a chosen address back to the calling activity. Loading runs
 * in AddressInfoAsyncTask, which fills deliveryAddresssTmp in the background; message 101 to
 * MyHandler then has initUI copy that list into the adapter's list. The form holds its state in
 * doType ("add" or "edit") and selDeliveryAddress: initSelAddress fills the fields from an
 * address, setAddressInfo writes them back, and SaveAddress posts them, reloading the list when
 * the server answers "1". Code 103 serves as the province picker's request code, the result code
 * checked from it, and the result code for the chosen address.
 */
package com.belterio.ylwx.lshop.ui.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.address.DeliveryAddressAdapter;
import com.belterio.ylwx.lshop.adapter.address.DeliveryAddressCallBack;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.entity.order.Address;
import com.belterio.ylwx.lshop.entity.order.Order;
import com.belterio.ylwx.lshop.ui.wheel.ProvinceActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends FragmentActivity {

	@ViewInject(R.id.btn_back_address_manage_activity)
	private ImageView btn_back_address_manage_activity;

	@ViewInject(R.id.btn_tijiaodingdan_orderclearing_activity)
	private Button btn_tijiaodingdan_orderclearing_activity;

	@ViewInject(R.id.list_addresss_address_manage_activity)
	private ListView list_addresss_address_manage_activity;

	@ViewInject(R.id.txt_xiugaishouhuodizhi_address_manage_activity)
	private TextView txt_xiugaishouhuodizhi_address_manage_activity;

	@ViewInject(R.id.txt_username_address_manage_activity)
	private EditText txt_username_address_manage_activity;

	@ViewInject(R.id.txt_phone_address_manage_activity)
	private EditText txt_phone_address_manage_activity;

	@ViewInject(R.id.txt_province_address_manage_activity)
	private TextView txt_province_address_manage_activity;

	@ViewInject(R.id.txt_city_address_manage_activity)
	private TextView txt_city_address_manage_activity;

	@ViewInject(R.id.txt_country_address_manage_activity)
	private TextView txt_country_address_manage_activity;

	@ViewInject(R.id.txt_address_address_manage_activity)
	private EditText txt_address_address_manage_activity;

	@ViewInject(R.id.rdo_isdefault_address_manage_activity)
	private CheckBox rdo_isdefault_address_manage_activity;

	@ViewInject(R.id.btn_sel_province_address_manage_activity)
	private Button btn_sel_province_address_manage_activity;

	@ViewInject(R.id.txt_addaddresss_address_manage_activity)
	private Button txt_addaddresss_address_manage_activity;

	/**
	 * Backing list handed to the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, so the adapter keeps seeing the same list object.
	 */
	private List<DeliveryAddress> deliveryAddresss;
	/**
	 * Filled by the background task; only copied into deliveryAddresss on the main thread, in
	 * initUI.
	 */
	private List<DeliveryAddress> deliveryAddresssTmp;
	private DeliveryAddressAdapter deliveryAddressAdapter;
	private Context context;

	/**
	 * Address the form is editing; initSelAddress sets it and setAddressInfo writes the field
	 * values into it before saving.
	 */
	private DeliveryAddress selDeliveryAddress;

	/**
	 * "add" or "edit"; decides the confirm message and whether SaveAddress sends an addressid.
	 */
	private String doType = "add";
	private Order order;
	private String ordernum;
	/**
	 * Shared by loading and saving; each path creates it only while it is still null.
	 */
	private ProgressDialog progressDialog = null;
	private MyHandler myHandler;
	private Address address;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manage_activity);
		// Must be set before initData, because the adapter constructor receives this context.
		context = this;
		// Binds the @ViewInject fields; setAdapter and setListener would otherwise meet null
		// views.
		ViewUtils.inject(this);
		initData();
		setAdapter();
		initAddrees();
		setListener();
	}

	private void initData() {
		deliveryAddresss = new ArrayList<DeliveryAddress>();
		deliveryAddresssTmp = new ArrayList<DeliveryAddress>();
		deliveryAddressAdapter = new DeliveryAddressAdapter(context,
				deliveryAddresss);
		
		// Created on the main thread, so its messages are handled on the main thread.
		myHandler = new MyHandler();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent d) {
		super.onActivityResult(requestCode, resultCode, d);
		// Only result code 103 is handled. The extra is comma-separated: "A,B,C" sets province A,
		// city B and district C; "A,B" sets only province and city and leaves the district text
		// unchanged; a single part changes nothing.
		if (resultCode == 103) {
			if (d.getStringExtra("provinceInfo") != null) {
				String[] proviceInfos = d.getStringExtra("provinceInfo").split(
						",");
				if (proviceInfos != null) {
					if (proviceInfos.length >= 2) {
						txt_province_address_manage_activity
								.setText(proviceInfos[0]);
						txt_city_address_manage_activity
								.setText(proviceInfos[1]);
					}
					if (proviceInfos.length > 2) {
						txt_country_address_manage_activity
								.setText(proviceInfos[2]);
					}
				}
			}
		}
	}

	private void setAdapter() {
		list_addresss_address_manage_activity
				.setAdapter(deliveryAddressAdapter);
	}

	/**
	 * 加载地址信息
	 */
	private void initAddrees() {
		// Sends the user id as "uid"; without login info no task starts and the list stays as it
		// is.
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = (GlobleApp) context.getApplicationContext();
		if (gloableApp != null && gloableApp.getLoginInfo() != null) {
			params.addBodyParameter("uid", gloableApp.getLoginInfo()
					.get_flduserid());

			new AddressInfoAsyncTask().execute(params);
		}
	}

	/**
	 * A null argument clears every field and the checkbox, but this.selDeliveryAddress is only
	 * replaced when a non-null address is passed. Null values show as empty text, and the checkbox
	 * is ticked only for isdefault "1".
	 */
	private void initSelAddress(DeliveryAddress selDeliveryAddress) {
		if (selDeliveryAddress != null) {
			this.selDeliveryAddress = selDeliveryAddress;
			txt_username_address_manage_activity
					.setText(selDeliveryAddress.get_username() != null ? selDeliveryAddress
							.get_username() : "");
			txt_phone_address_manage_activity
					.setText(selDeliveryAddress.get_phone() != null ? selDeliveryAddress
							.get_phone() : "");
			txt_province_address_manage_activity
					.setText(selDeliveryAddress.get_province() != null ? selDeliveryAddress
							.get_province() : "");
			txt_city_address_manage_activity
					.setText(selDeliveryAddress.get_city() != null ? selDeliveryAddress
							.get_city() : "");
			txt_country_address_manage_activity
					.setText(selDeliveryAddress.get_country() != null ? selDeliveryAddress
							.get_country() : "");
			txt_address_address_manage_activity
					.setText(selDeliveryAddress.get_address() != null ? selDeliveryAddress
							.get_address() : "");
			if(selDeliveryAddress.get_isdefault()!=null && selDeliveryAddress.get_isdefault().equals("1"))
				rdo_isdefault_address_manage_activity.setChecked(true);
			else
				rdo_isdefault_address_manage_activity.setChecked(false);
		} else {
			txt_username_address_manage_activity.setText("");
			txt_phone_address_manage_activity.setText("");
			txt_province_address_manage_activity.setText("");
			txt_city_address_manage_activity.setText("");
			txt_country_address_manage_activity.setText("");
			txt_address_address_manage_activity.setText("");
			rdo_isdefault_address_manage_activity.setChecked(false);
		}
	}

	private void setListener() {

		// 选择省市区
		btn_sel_province_address_manage_activity
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the province picker with request code 103; its answer arrives in
						// onActivityResult.
						Intent intent = new Intent();
						intent.setClass(context, ProvinceActivity.class);
						startActivityForResult(intent, 103);
					}
				});

		// 地址项的修改、删除
		deliveryAddressAdapter
				.setDeliveryAddressCallBack(new DeliveryAddressCallBack() {

					@Override
					public void modifyDeliveryAddress(int selposition) {//修改收货地址
						// Switches the form to edit mode and loads the tapped row, so a later save
						// sends that row's id.
						doType = "edit";
						txt_xiugaishouhuodizhi_address_manage_activity
								.setText("修改收货地址:");
						btn_tijiaodingdan_orderclearing_activity.setText("修改");
						initSelAddress(deliveryAddresss.get(selposition));

					}

					@Override
					public void delDeliveryAddress(int selposition) {
						// Removes the row from the shown list only; no request is sent here.
						deliveryAddresss.remove(selposition);
						deliveryAddressAdapter.notifyDataSetChanged();

					}
				});

		// 新增地址
		txt_addaddresss_address_manage_activity
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Switches the form to add mode and clears it.
						doType = "add";
						txt_xiugaishouhuodizhi_address_manage_activity
								.setText("新增收货地址:");
						btn_tijiaodingdan_orderclearing_activity.setText("新增");
						initSelAddress(null);
					}
				});

		// 确定
		btn_tijiaodingdan_orderclearing_activity
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Checks run in this order and stop at the first trimmed-empty field, so
						// only one message is shown per tap.
						if (txt_username_address_manage_activity.getText()
								.toString().trim().length() == 0) {
							Toast.makeText(context, "请填写收货人姓名!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (txt_phone_address_manage_activity.getText()
								.toString().trim().length() == 0) {
							Toast.makeText(context, "请填写收货人电话!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (txt_province_address_manage_activity.getText()
								.toString().trim().length() == 0) {
							Toast.makeText(context, "请选择省份/直辖市!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (txt_city_address_manage_activity.getText()
								.toString().trim().length() == 0) {
							Toast.makeText(context, "请选择城市!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (txt_country_address_manage_activity.getText()
								.toString().trim().length() == 0) {
							Toast.makeText(context, "请选择区/县!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (txt_address_address_manage_activity.getText()
								.toString().trim().length() == 0) {
							Toast.makeText(context, "详细收货地址不能为空!",
									Toast.LENGTH_SHORT).show();
							return;
						}

						String msg = "是否要新增收货地址?";
						// Any doType other than "add" is treated as an edit.
						if (!doType.equals("add"))
							msg = "是否要修改该收货地址?";

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(msg);

						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The save starts only after the user confirms with the
										// positive button.
										SaveAddress();
									}
								});

						builder.setNeutralButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();

					}
				});

		// 选择地址
		list_addresss_address_manage_activity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the tapped position, used directly as an index into
						// deliveryAddresss.
						final DeliveryAddress deliveryAddress = deliveryAddresss
								.get(arg2);

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("是否要选择该地址为收货地址?");

						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent i = new Intent();
										// putExtra accepts this object, so DeliveryAddress is
										// Serializable or Parcelable; the caller reads it under
										// "deliveryAddress" with result code 103.
										i.putExtra("deliveryAddress",
												deliveryAddress);
										setResult(103, i);
										finish();
									}
								});

						builder.setNeutralButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				});

		// 返回键
		btn_back_address_manage_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void setAddressInfo() {
		// In add mode with no earlier selection, a new object is created to hold the form values.
		if (selDeliveryAddress == null)
			selDeliveryAddress = new DeliveryAddress();
		
		selDeliveryAddress.set_username(txt_username_address_manage_activity
				.getText().toString().trim());
		selDeliveryAddress.set_phone(txt_phone_address_manage_activity
				.getText().toString().trim());
		selDeliveryAddress
				.set_province(txt_province_address_manage_activity.getText()
						.toString().trim());
		selDeliveryAddress.set_city(txt_city_address_manage_activity.getText()
				.toString().trim());
		selDeliveryAddress.set_country(txt_country_address_manage_activity
				.getText().toString().trim());
		selDeliveryAddress.set_address(txt_address_address_manage_activity
				.getText().toString().trim());
		// The checkbox becomes "1" or "0", the same encoding initSelAddress reads.
		if(rdo_isdefault_address_manage_activity.isChecked())
			selDeliveryAddress.set_isdefault("1");
		else
			selDeliveryAddress.set_isdefault("0");
		
	}
	
	/**
	 * 保存地址信息
	 */
	private void SaveAddress(){
		// Copies the form into selDeliveryAddress first, so every parameter below comes from the
		// trimmed field values.
		setAddressInfo();
		
		RequestParams params = new RequestParams();
		// When this check fails nothing happens; when it passes but login info is missing, the
		// login screen opens instead.
		if (LoginUtils.getValLogin(context)) {
			GlobleApp gloableApp = (GlobleApp) context.getApplicationContext();
			if (gloableApp != null && gloableApp.getLoginInfo() != null) {

				params.addBodyParameter("userid", gloableApp.getLoginInfo()
						.get_flduserid());
				// Only edit mode sends addressid; add mode posts the same fields without it.
				if(!doType.equals("add"))
					params.addBodyParameter("addressid", selDeliveryAddress.get_id());
				
				params.addBodyParameter("address",
						selDeliveryAddress.get_address());
				params.addBodyParameter("isdefault",
						selDeliveryAddress.get_isdefault());
				params.addBodyParameter("username",
						selDeliveryAddress.get_username());
				params.addBodyParameter("phone",
						selDeliveryAddress.get_phone());
				params.addBodyParameter("province",
						selDeliveryAddress.get_province());
				params.addBodyParameter("city",
						selDeliveryAddress.get_city());
				params.addBodyParameter("country",
						selDeliveryAddress.get_country());
				// Zip is always sent as an empty value.
				params.addBodyParameter("zip",
						"");
				
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, context.getString(R.string.service_url) + "/Personal/AddAddress.ashx",
						params, new RequestCallBack<String>() {

							@Override
							public void onStart() {
								// Shows a dialog only if none was created yet, so a dialog left
								// from an earlier load or save is reused.
								if (progressDialog == null)
									progressDialog = ProgressDialog.show(
											context, "", "正在处理中...");
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (arg0 == null || arg0.result == null)
									return;
								progressDialog.dismiss();
								// A body of exactly "1" counts as success and reloads the list
								// from the server; any other text shows the failure toast.
								if(arg0.result.equals("1")){
									Toast.makeText(context, "保存成功!", Toast.LENGTH_SHORT).show();
									initAddrees();
								}else
									Toast.makeText(context, "保存失败!", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// Dismisses only a dialog that exists and is showing, since a
								// failure may come before any dialog was made.
								if (progressDialog != null
										&& progressDialog.isShowing())
									progressDialog.dismiss();
								Toast.makeText(context, "请求保存失败,请检查网络!",
										Toast.LENGTH_SHORT).show();
							}
						});
			} else
				LoginUtils.openLogin(context);
		}
	}

	private void initUI(){
		// Replaces the contents of the adapter's own list rather than the reference, then
		// refreshes the view.
		deliveryAddresss.clear();
		deliveryAddresss.addAll(deliveryAddresssTmp);
		deliveryAddressAdapter.notifyDataSetChanged();
		// Relies on onPreExecute having created progressDialog before this runs.
		progressDialog.dismiss();
	}
	
	/**
	 * Receives what 101 from onPostExecute; other values are passed to the base class only.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 101:
				initUI();
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Takes one RequestParams, reads params[0], and always returns true; whether the request
	 * succeeded is not reported through the result.
	 */
	public class AddressInfoAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is created only on the first run; later loads reuse the existing
			// one.
			if(progressDialog == null)
				progressDialog = ProgressDialog.show(context, "", "正在加载中...");
		}

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			
			// Clears the temporary list before the request, so a null response or unparsable JSON
			// leaves it empty and initUI then shows an empty list.
			deliveryAddresssTmp.clear();
			String result = HttpClient
					.GetSyncByParams(
							context.getString(R.string.service_url)
									+ "/Personal/GetDeliveryAddress.ashx",
							params[0]);
			if (result != null) {
				DeliveryAddress[] deliveryAddresss = JsonUtil.JsonToObject(
						result, DeliveryAddress[].class);
				if (deliveryAddresss != null) {
					// Copies the parsed array in server order.
					for (DeliveryAddress deliveryAddress : deliveryAddresss)
						deliveryAddresssTmp.add(deliveryAddress);
				}
			}
			return true;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Already on the main thread here; the update is routed through MyHandler message 101,
			// which calls initUI.
			myHandler.sendEmptyMessage(101);
		}

	}
}
