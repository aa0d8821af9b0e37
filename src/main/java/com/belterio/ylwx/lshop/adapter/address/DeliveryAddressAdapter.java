/*
 * Lists delivery addresses in address_manage_activity_item rows, each with a modify button and a
 * delete button, and reports changes back to a DeliveryAddressCallBack. Modify marks the address
 * as being modified and reports its position at once. Delete asks for confirmation, then posts the
 * address id to the DelAddress endpoint on the service URL. It reports the position through the
 * callback only when the server answers 1. The adapter never removes the entry itself, so the
 * callback's owner must update the list. All delete requests share one progress dialog field.
 */
package com.belterio.ylwx.lshop.adapter.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DeliveryAddressAdapter extends BaseAdapter {

	private BitmapUtils bitmapUtils;
	private LayoutInflater mInflater;
	private List<DeliveryAddress> deliveryAddresss;
	private Context context;

	/**
	 * Without a callback, the modify button only sets the flag and the delete button does nothing.
	 */
	private DeliveryAddressCallBack deliveryAddressCallBack;

	/**
	 * Created on the first delete request, then reused, shown and dismissed for later ones.
	 */
	private ProgressDialog progressDialog = null;

	public class DeliveryAddressddItem {

		@ViewInject(R.id.txt_username_address_manage_activity_item)
		private TextView txt_username;

		@ViewInject(R.id.txt_phone_address_manage_activity_item)
		private TextView txt_phone;
		@ViewInject(R.id.txt_address_address_manage_activity_item)
		private TextView txt_address;
		@ViewInject(R.id.btn_modifyaddress_address_manage_activity_item)
		private Button btn_modifyaddress;
		@ViewInject(R.id.btn_deladdress_address_manage_activity_item)
		private Button btn_deladdress;

	}

	public DeliveryAddressAdapter(Context context,
			List<DeliveryAddress> deliveryaddresss) {
		this.deliveryAddresss = deliveryaddresss;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		this.context = context;

	}

	public DeliveryAddressCallBack getDeliveryAddressCallBack() {
		return deliveryAddressCallBack;
	}

	public void setDeliveryAddressCallBack(
			DeliveryAddressCallBack deliveryAddressCallBack) {
		this.deliveryAddressCallBack = deliveryAddressCallBack;
	}

	@Override
	public int getCount() {
		return deliveryAddresss.size();
	}

	@Override
	public Object getItem(int position) {
		return deliveryAddresss.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		DeliveryAddressddItem deliveryAddressddItem = null;
		if (view == null) {
			deliveryAddressddItem = new DeliveryAddressddItem();
			view = mInflater.inflate(R.layout.address_manage_activity_item,
					null);
			ViewUtils.inject(deliveryAddressddItem, view);
			view.setTag(deliveryAddressddItem);
		} else {
			deliveryAddressddItem = (DeliveryAddressddItem) view.getTag();
		}
		// The position is copied into a final local so the click listeners can capture it. The
		// listeners are set again on every bind, so a recycled row's buttons act on its current
		// position.
		final int selposition = position;

		DeliveryAddress d = deliveryAddresss.get(position);
		deliveryAddressddItem.txt_username.setText(d
				.get_username() != null ? d.get_username() : "");
		deliveryAddressddItem.txt_phone.setText(d
				.get_phone() != null ? d.get_phone() : "");
		// Joins province, city, country and street with no separator, skipping null parts. For
		// example, province A, a null city, country C and address D give ACD, and four null parts
		// give an empty line.
		StringBuffer sb = new StringBuffer();
		if (d.get_province() != null)
			sb.append(d.get_province());
		if (d.get_city() != null)
			sb.append(d.get_city());
		if (d.get_country() != null)
			sb.append(d.get_country());
		if (d.get_address() != null)
			sb.append(d.get_address());
		deliveryAddressddItem.txt_address.setText(sb.toString());

		deliveryAddressddItem.btn_modifyaddress
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The flag is set on the entry before the callback is told the position.
						deliveryAddresss.get(selposition).setModify(true);
						if (deliveryAddressCallBack != null) {
							deliveryAddressCallBack
									.modifyDeliveryAddress(selposition);
						}

					}
				});

		deliveryAddressddItem.btn_deladdress
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (deliveryAddressCallBack != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									DeliveryAddressAdapter.this.context);
							builder.setMessage("是否要删除该数据?");

							builder.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											RequestParams params = new RequestParams();
											// The entry's id is read when the user confirms, not
											// when the row was bound.
											params.addBodyParameter("addressid",
													deliveryAddresss
															.get(selposition)
															.get_id());
											HttpUtils http = new HttpUtils();
											http.send(
													HttpRequest.HttpMethod.POST,
													DeliveryAddressAdapter.this.context
															.getString(R.string.service_url)
															+ "/Personal/DelAddress.ashx",
													params,
													new RequestCallBack<String>() {

														@Override
														public void onStart() {
															// The dialog is built only once; later requests show
															// the same instance again.
															if (progressDialog == null) {
																progressDialog = ProgressDialog
																		.show(DeliveryAddressAdapter.this.context,
																				"",
																				"正在处理...");
															}
															progressDialog
																	.show();
														}

														@Override
														public void onLoading(
																long total,
																long current,
																boolean isUploading) {
														}

														@Override
														public void onSuccess(
																ResponseInfo<String> responseInfo) {
															progressDialog
																	.dismiss();
															if (responseInfo != null
																	&& responseInfo.result != null) {
																// Only a trimmed body of exactly 1 counts as
																// success, and any other body shows a failure toast.
																// A null response or body does nothing beyond
																// dismissing the dialog.
																if (responseInfo.result
																		.trim()
																		.equals("1")) {
																	// Checked again because setDeliveryAddressCallBack
																	// can replace the field while the request runs.
																	if (deliveryAddressCallBack != null) {
																		deliveryAddressCallBack
																				.delDeliveryAddress(selposition);
																	}
																} else {
																	Toast.makeText(
																			DeliveryAddressAdapter.this.context,
																			"删除记录失败!",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}

														}

														@Override
														public void onFailure(
																HttpException error,
																String msg) {
															// Network or HTTP errors dismiss the dialog and show
															// a toast. The callback is not called, so the list
															// stays unchanged.
															progressDialog
																	.dismiss();
															Toast.makeText(
																	DeliveryAddressAdapter.this.context,
																	"请求删除记录失败,请检查网络!",
																	Toast.LENGTH_SHORT)
																	.show();

														}
													});
										}
									});

							// The neutral button's listener is empty, so pressing it only closes
							// the dialog.
							builder.setNeutralButton("否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							builder.create().show();
						}

					}
				});
		return view;
	}
}
