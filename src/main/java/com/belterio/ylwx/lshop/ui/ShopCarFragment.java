/*
 * Shows the logged-in user's shopping cart inside a tab, loads it from the ShoppingCar service and
 * lets the user select, edit, delete and check out lines. Loading runs in ShopCartAsyncTask, which
 * fetches into a task-local list and hands it to tempProducts in onPostExecute. It then posts
 * message 101, so ShopCarHandler copies the data into products (the list given to
 * ShopCartAdapter), switches between the empty and full layouts and recomputes the total.
 * Selection and quantity changes come back from the adapter through ShopCartCallBack and the
 * check-all box, and each one ends in sum(), which refreshes totalMony. Checkout reads totalMony
 * and the selected lines into a SubOrder and opens OrderClearingActivity.
 */
package com.belterio.ylwx.lshop.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.shopcart.ShopCartAdapter;
import com.belterio.ylwx.lshop.adapter.shopcart.ShopCartCallBack;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.ShopCart;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.entity.order.OrderDetail;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivity;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ShopCarFragment extends Fragment {
	/**
	 * fullCar and emptyCar are shown one at a time by the 101 handler message, depending on
	 * whether the fetched cart has lines.
	 */
	@ViewInject(R.id.fullCar)
	private LinearLayout fullCar;
	@ViewInject(R.id.emptyCar)
	private LinearLayout emptyCar;
	@ViewInject(R.id.carBottomBar)
	RelativeLayout carBottomBar;
	@ViewInject(R.id.shopCartChkAll)
	CheckBox chkAll;
	@ViewInject(R.id.btn_shopCart_edit)
	Button btnEdit;
	@ViewInject(R.id.totalMony)
	TextView totalMony;
	@ViewInject(R.id.goIndex)
	private Button goIndex;
	@ViewInject(R.id.btnPay)
	private Button btnPay;
	@ViewInject(R.id.shopCarList)
	private ListView shopCarList;

	// 单位总金额
	private BigDecimal totMoney;
	/**
	 * Created empty in initData and not replaced anywhere in this class; sum() reads its
	 * week/month discount flags to decide whether each selected line is charged its active price.
	 */
	private Product product;
	private List<String> groups;
	/**
	 * The temp lists are staging lists: loading, editing and select-all fill them, then the real
	 * list is cleared and refilled from them, so the list object handed to the adapter never
	 * changes.
	 */
	private List<String> tempGroups;
	private List<ShopCart> products;
	private List<ShopCart> tempProducts;

	/**
	 * Shared by the load task, the delivery-address request and the 101 handler. It is dismissed
	 * but never set back to null in this class, so the null checks reuse the first instance.
	 */
	private ProgressDialog dialog = null;
	private String url;
	// 清算用商品详情
	private List<OrderDetail> selOrderDetails;
	// 结算子订单
	private SubOrder subOrder;
	// 定义刷新页面事件
	private ShopCarHandler handler;
	private Context mContext;
	private View mView;
	private String TAG = "ShopCarFragment";
	private String type;
	private String normal;
	private String discount;
	/**
	 * Comma-separated shoppid values of the selected lines, built by the pay button; for example,
	 * ids 7 and 9 give "7,9".
	 */
	private String shopcartids;
	private ShopCartAdapter shopCartAdapter;
	/**
	 * Set by getDeliveryAddress to the last address in the response whose isdefault is "1".
	 */
	private DeliveryAddress defDeliveryAddress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view can come back while an earlier load dialog is still showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The inflated view is kept across view recreation, so injection, listeners and the
		// adapter are set up once per fragment instance; later calls only reload or ask for login.
		if (mView == null) {
			mView = inflater.inflate(R.layout.shopcar_fragment, null);
			ViewUtils.inject(this, mView);
			mContext = mView.getContext();
			handler = new ShopCarHandler();
			initData();
			setLinstener();
			setAdapter();
		} else {
			if (LoginUtils.getValLogin(mContext)) {
				totalMony.setText("0");
				new ShopCartAsyncTask().execute();
			} else {
				// When logged out, the shown lists are emptied before LoginActivity opens with
				// request code 103, which onActivityResult watches so it can reload after login.
				products.clear();
				tempProducts.clear();
				if (shopCartAdapter != null) {
					shopCartAdapter.notifyDataSetChanged();
				}
				Intent openLogin = new Intent();
				openLogin.setClass(mContext, LoginActivity.class);
				startActivityForResult(openLogin, 103);
			}
		}
		// A View can have only one parent, so the cached view must be detached from its old
		// container before the framework attaches it again.
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		return mView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 103) {
			if (LoginUtils.getValLogin(mContext)) {
				totalMony.setText("0");
				new ShopCartAsyncTask().execute();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resets the edit button label and reloads from the server, so the list and totalMony are
		// rebuilt on every start.
		btnEdit.setText("编辑");
		if (LoginUtils.getValLogin(mContext)) {
			totalMony.setText("0");
			new ShopCartAsyncTask().execute();
		}
	}

	private void initData() {
		this.product = new Product();
		this.subOrder = new SubOrder();
		this.chkAll.setChecked(false);
		// sum() restarts totMoney from zero on every call, so this value matters only before the
		// first sum.
		this.totMoney = new BigDecimal(0);
		this.groups = new ArrayList<String>();
		this.tempGroups = new ArrayList<String>();
		this.products = new ArrayList<ShopCart>();
		this.tempProducts = new ArrayList<ShopCart>();
		this.selOrderDetails = new ArrayList<OrderDetail>();
		url = mContext.getString(R.string.service_url)
				+ "/Products/ShoppingCar.ashx";
		// The adapter receives groups and products themselves; the rest of the class changes these
		// lists in place and never reassigns them.
		shopCartAdapter = new ShopCartAdapter(mContext, groups, products);
		if (LoginUtils.getValLogin(mContext)) {
			if (dialog != null) {
				dialog = ProgressDialog.show(mContext, "", "正在加载...");
			}
			new ShopCartAsyncTask().execute();
		} else {
			LoginUtils.openLogin(mContext);
		}
	}

	private void setLinstener() {
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (products.size() > 0) {
					shopcartids = "";
					selOrderDetails.clear();
					StringBuffer shopcartid = new StringBuffer();
					// Each selected line becomes an OrderDetail priced at its active price for
					// activity lines and its normal price otherwise, and its shoppid is appended
					// with a trailing comma.
					for (ShopCart shopCart : products) {
						if (shopCart.isClearing()) {
							OrderDetail orderDetail = new OrderDetail(shopCart
									.get_color(), shopCart.get_fldpice(),
									shopCart.get_quantity(), shopCart
											.get_fldname(), shopCart.get_size(),
									shopCart.get_fldphotourl());
							if (shopCart.is_fldisactivity()) {
								orderDetail.setPrice(shopCart
										.get_fldactiveprice());
							} else {
								orderDetail
										.setPrice(shopCart.get_fldpice());
							}
							selOrderDetails.add(orderDetail);

							// shopcartid accumulates across the loop, so each assignment holds all
							// ids so far.
							shopcartids = shopcartid.append(
							shopCart.get_shoppid()).append(",").toString();
						}
					}
					if (selOrderDetails.size() > 0) {

						// Drops the trailing comma: "7,9," becomes "7,9".
						if (shopcartids.length() > 1) {
							shopcartids = shopcartids.substring(0,
									shopcartids.length() - 1);
						}
						if (shopcartids.equals("")) {
							Toast.makeText(mContext, "请选择要结算的商品!",
									Toast.LENGTH_SHORT).show();
						} else {
							// 由购物车结算
							if (LoginUtils.getIsLogin(mContext)) {
								// Checkout uses getIsLogin, while loading uses getValLogin.
								orderClearing();
							} else {
								LoginUtils.openLogin(mContext);
							}
						}
					} else {
						Toast.makeText(mContext, "请选择要结算的商品!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "购物车是空的!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (products.size() > 0) {
					// The button label is the only edit-mode state: "编辑" enters edit mode by
					// setting showEdit on each line, and "完成" asks for confirmation to leave it.
					if (btnEdit.getText().toString().equals("编辑")) {
						tempProducts.clear();
						for (ShopCart shopCart : products) {
							shopCart.setShowEdit(true);
							tempProducts.add(shopCart);
						}
						products.clear();
						products.addAll(tempProducts);
						shopCartAdapter.notifyDataSetChanged();
						btnEdit.setText("完成");
					} else if (btnEdit.getText().toString().equals("完成")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage("确定已修改完成?");

						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										tempProducts.clear();
										for (ShopCart shopCart : products) {
											// Confirming commits the quantity edited in the
											// adapter (quantityTmp) and marks each line with
											// operation type del, then message 201 reruns sum().
											shopCart.set_quantity(shopCart
													.get_quantityTmp());
											shopCart.setOperationType("del");
											shopCart.setShowEdit(false);
											tempProducts.add(shopCart);
										}
										products.clear();
										products.addAll(tempProducts);
										shopCartAdapter.notifyDataSetChanged();
										btnEdit.setText("编辑");

										handler.sendEmptyMessage(201);
									}
								});

						// Cancel keeps edit mode on and leaves quantities uncommitted.
						builder.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});

						builder.create().show();
					}

				} else {
					// With an empty cart, the click only toggles the label.
					if (btnEdit.getText().toString().equals("编辑")) {
						btnEdit.setText("完成");
					} else if (btnEdit.getText().toString().equals("完成")) {
						btnEdit.setText("编辑");
					}
				}
			}
		});
		goIndex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the hosting activity's tab host to its first tab; this needs the
				// fragment to be attached to an activity that contains R.id.tabhost.
				FragmentTabHost mTabHost = (FragmentTabHost) getActivity().findViewById(R.id.tabhost);
				mTabHost.setCurrentTab(0);
			}
		});

		// The callback is attached only when initData created the adapter.
		if (shopCartAdapter != null) {
			shopCartAdapter.setCallBack(new ShopCartCallBack() {

				@Override
				public void changeChkAll(boolean checkAll) {
					// Touches the check-all box only when its state differs, then always
					// recomputes the total.
					if (checkAll) {
						if (!chkAll.isChecked()) {
							chkAll.setChecked(true);
							shopCartAdapter.notifyDataSetChanged();
						}
						sum();
					} else {
						if (chkAll.isChecked()) {
							chkAll.setChecked(false);
							shopCartAdapter.notifyDataSetChanged();
						}
						sum();
					}
				}

				@Override
				public void changeTotal(BigDecimal curProductPrice) {
					// The passed price is ignored; the total is rebuilt from all selected lines.
					sum();
				}

				@Override
				public void delShopCart(ShopCart shopCart) {
					// This method only updates the local list and the total.
					products.remove(shopCart);
					shopCartAdapter.notifyDataSetChanged();
					sum();
				}
			});
		}
		chkAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The box has already toggled by the time the click listener runs, so its new
				// state is applied to every line.
				boolean check = false;
				if (chkAll.isChecked() == true) {
					check = true;
				} else {
					check = false;
				}

				setCheckAll(check);
				shopCartAdapter.notifyDataSetChanged();
				sum();
			}
		});
	}

	private void setCheckAll(boolean check) {
		// Sets the clearing flag on each line and refills products with the same objects, keeping
		// the list the adapter uses.
		tempProducts.clear();
		for (ShopCart shopCart : products) {
			shopCart.setClearing(check);
			tempProducts.add(shopCart);
		}
		products.clear();
		products.addAll(tempProducts);
	}

	private void setAdapter() {
		shopCarList.setAdapter(shopCartAdapter);
	}

	private void sum() {
		totMoney = new BigDecimal("0");
		int num = 0;
		for (ShopCart shopCart : products) {
			if (shopCart.isClearing()) {
				// If the shared product has a week or month discount flag set to true, every
				// selected line is charged its active price; otherwise the line's own activity
				// flag chooses between the active and normal price.
				if (product != null
						&& (product.getIsWeekDiscount() != null || product
								.getIsMonthDiscount() != null)
						&& (product.getIsWeekDiscount() || product
								.getIsMonthDiscount())) {
					BigDecimal curProductPrice = new BigDecimal(
							shopCart.get_fldactiveprice());
					// A selected line with price 12 and quantity 3 adds 36 to the total.
					totMoney = totMoney.add(curProductPrice
							.multiply(new BigDecimal(shopCart.get_quantity())));
				} else {
					if (shopCart.is_fldisactivity()) {
						BigDecimal curProductPrice = new BigDecimal(shopCart
								.get_fldactiveprice());
						totMoney = totMoney.add(curProductPrice
								.multiply(new BigDecimal(shopCart
										.get_quantity())));
					} else {
						BigDecimal curProductPrice = new BigDecimal(shopCart
								.get_fldpice());
						totMoney = totMoney.add(curProductPrice
								.multiply(new BigDecimal(shopCart
										.get_quantity())));
					}
				}
				num++;
			}
		}
		// The box is checked only when every line is selected and the cart is not empty, so an
		// empty cart leaves it unchecked.
		if (num == products.size() && products.size() != 0) {
			chkAll.setChecked(true);
		} else {
			chkAll.setChecked(false);
		}

		String result = totMoney.toString();
		totalMony.setText(result);
		// The pay button gets the enabled colour on every sum, whatever the total.
		btnPay.setBackgroundColor(mContext.getResources().getColor(
				R.color.btn_shopcart_pay_enable));
	}

	private void getDeliveryAddress() {
		RequestParams requestParams = new RequestParams();
		GlobleApp gloableApp = (GlobleApp) mContext.getApplicationContext();
		// A request is sent only when login info exists; otherwise nothing happens.
		if (gloableApp != null && gloableApp.getLoginInfo() != null) {
			requestParams.addBodyParameter("uid", gloableApp.getLoginInfo()
					.get_flduserid());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, mContext
					.getString(R.string.service_url)
					+ "/Personal/GetDeliveryAddress.ashx", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							if (dialog == null) {
								dialog = ProgressDialog.show(mContext, "",
										"正在处理...");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							Toast.makeText(mContext, "请求订单处理失败,请检查网络!",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (arg0 != null && arg0.result != null) {
								DeliveryAddress[] deliveryAddresss = JsonUtil
										.JsonToObject(arg0.result,
												DeliveryAddress[].class);
								if (deliveryAddresss != null) {
									// Later defaults overwrite earlier ones; if no address has
									// isdefault "1", defDeliveryAddress keeps its previous value.
									for (DeliveryAddress deliveryAddress : deliveryAddresss) {
										if (deliveryAddress != null
												&& deliveryAddress
														.get_isdefault().equals(
																"1")) {
											defDeliveryAddress = deliveryAddress;
										}
									}
								}
							} else {
								Toast.makeText(mContext, "订单处理失败!",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}
					});
		}
	}

	private void orderClearing() {
		// Uses state the pay button has just prepared: the selected details, the id list and the
		// total as shown in totalMony, so the display must reflect the current selection.
		subOrder.setJumpType("joincar");
		subOrder.setOrderDetails(selOrderDetails);
		subOrder.setSummoney(totalMony.getText().toString());
		subOrder.setShopcartids(shopcartids);
		Intent intent = new Intent();
		intent.putExtra("subOrder", subOrder);
		intent.setClass(mContext, OrderClearingActivity.class);
		startActivity(intent);
	}

	private class ShopCartAsyncTask extends
			AsyncTask<RequestParams, Integer, Boolean> {
		/**
		 * Filled on the background thread and read only in onPostExecute on the UI thread.
		 */
		private List<ShopCart> fetchedProducts = new ArrayList<ShopCart>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = ProgressDialog.show(mContext, "", "正在加载...");
			}
		}

		/**
		 * Runs off the UI thread, so it fills only a task-local list; onPostExecute copies it into
		 * the temp lists and the adapter-backed lists are swapped in by the 101 message.
		 */
		@Override
		protected Boolean doInBackground(RequestParams... params) {
			RequestParams shopCartParams = new RequestParams();
			GlobleApp gloableApp = (GlobleApp) mContext.getApplicationContext();
			if (gloableApp != null && gloableApp.getLoginInfo() != null) {
				shopCartParams.addBodyParameter("userid", gloableApp
						.getLoginInfo().get_flduserid());
				// This is a blocking call, which is why it lives in doInBackground. An empty
				// result leaves fetchedProducts empty, and the 101 message then shows the
				// empty-cart layout.
				String shopCartResult = HttpClient.GetSyncByParams(url,
						shopCartParams);
				if (StringUtils.isNotEmpty(shopCartResult)) {
					ShopCart[] shopCarts = JsonUtil.JsonToObject(shopCartResult,
							ShopCart[].class);
					for (ShopCart shopCart : shopCarts) {
						// quantityTmp starts equal to quantity; confirming the edit dialog copies
						// quantityTmp back into quantity.
						shopCart.set_quantityTmp(shopCart.get_quantity());
						fetchedProducts.add(shopCart);
					}
				}
			}

			// Returns true even when no user is logged in or the response was empty; onPostExecute
			// does not branch on the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			tempGroups.clear();
			tempProducts.clear();
			tempProducts.addAll(fetchedProducts);
			// The swap into the adapter's lists happens in the handler, not here.
			handler.sendEmptyMessage(101);
		}
	}

	private class ShopCarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 101 follows a load and rebuilds the lists and layout; message 201 follows
			// confirmed edits and only recomputes the total.
			if (msg.what == 101) {
				groups.clear();
				groups.addAll(tempGroups);
				products.clear();
				products.addAll(tempProducts);

				if (products != null && products.size() > 0) {
					btnEdit.setVisibility(View.VISIBLE);
					emptyCar.setVisibility(View.GONE);
					fullCar.setVisibility(View.VISIBLE);
					carBottomBar.setVisibility(View.VISIBLE);
				} else {
					btnEdit.setVisibility(View.GONE);
					emptyCar.setVisibility(View.VISIBLE);
					fullCar.setVisibility(View.GONE);
					carBottomBar.setVisibility(View.GONE);
				}

				shopCartAdapter.notifyDataSetChanged();
				// onPreExecute creates the dialog if it is null, so it exists by the time this
				// message arrives.
				dialog.dismiss();

				sum();
			} else if (msg.what == 201) {
				sum();
			}

			super.handleMessage(msg);
		}
	}
}
