/*
 * Shows the logged-in user's shared-warehouse cart, lets them select and edit items, and passes
 * the selected items to order checkout. A background task fetches the cart, stages it in
 * tempProducts and posts message 101 to ShopCarHandler. The handler moves the items into the
 * products list given to the adapter, switches between the empty and full views, and recalculates
 * the total. Selection, quantity and removal changes from the adapter come back through a callback
 * that calls sum(), which also keeps the select-all box in step. Paying builds order lines and a
 * comma-joined id list from the selected items and opens the clearing screen.
 */
package com.belterio.ylwx.lshop.ui.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.shopcart.SharedWareHouseShopCartAdapter;
import com.belterio.ylwx.lshop.adapter.shopcart.SharedWareHouseShopCartCallBack;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.SharedWareHouseCar;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.entity.order.OrderDetail;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopActivity;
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

public class SharedWareHouseCarActivity extends Activity {
	@ViewInject(R.id.carBottomBar)
	RelativeLayout carBottomBar;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.btn_shopCart_edit)
	Button btnEdit;
	@ViewInject(R.id.emptyCar)
	private LinearLayout emptyCar;
	@ViewInject(R.id.fullCar)
	private LinearLayout fullCar;
	@ViewInject(R.id.shopCarList)
	private ListView shopCarList;
	@ViewInject(R.id.shopCartChkAll)
	CheckBox chkAll;
	@ViewInject(R.id.btnPay)
	private Button btnPay;
	
	@ViewInject(R.id.goIndex)
	private Button goIndex;

	@ViewInject(R.id.totalMony)
	TextView totalMony;

	/**
	 * Group list passed to the adapter; it is only refilled from tempGroups, which each fetch
	 * clears first.
	 */
	private List<String> groups;
	private List<String> tempGroups;
	/**
	 * The list instance handed to the adapter. Every update clears and refills this same object
	 * rather than assigning a new list.
	 */
	private List<SharedWareHouseCar> products;
	/**
	 * Scratch list used to rebuild products, and to carry fetched items from the background task
	 * to the handler.
	 */
	private List<SharedWareHouseCar> tempProducts;
	private SharedWareHouseShopCartAdapter shopCartAdapter;

	private Context mContext;
	private View mView;

	private ShopCarHandler handler;

	private ProgressDialog dialog = null;
	private String TAG = "ShopCarFragment";
	private Product product;
	private SubOrder subOrder;

	/**
	 * Total of the selected items, rebuilt from zero by each sum() call.
	 */
	private BigDecimal totMoney;

	private String url;
	private BestShop shop;
	
	 /**
	  * Order lines and comma-separated cart ids for the selected items; each pay click rebuilds
	  * them and orderClearing() reads them.
	  */
	 private List<OrderDetail> selOrderDetails;
	 private String discount;
	 private String normal;
	 private String type;
	 private DeliveryAddress  defDeliveryAddress;
	 private String shopcartids;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharedwarehousecar);
		ViewUtils.inject(this);

		mContext = this;

		handler = new ShopCarHandler();

		// Order matters: initData creates the adapter only when logged in, setLinstener attaches
		// the adapter callback only if it exists, and setAdapter then binds it to the list, which
		// may be null.
		initData();
		setLinstener();
		setAdapter();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 103 reloads the cart once the user is logged in, resetting the shown total
		// first.
		switch (requestCode) {
		case 103:
			/*
			 * 已登录时重新加载购物车内容
			 */
			if (LoginUtils.getValLogin(mContext)) {
				totalMony.setText("0");
				new ShopCartAsyncTask().execute();
			}

			break;

		default:
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Resets the edit button label each time the screen becomes visible.
		btnEdit.setText("编辑");
		
		/*
		 * 已登录时重新加载购物车内容
		 */
		if (LoginUtils.getValLogin(mContext)) {
			totalMony.setText("0");
			new ShopCartAsyncTask().execute();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		this.product = new Product();
		this.subOrder = new SubOrder();

		/* 商品总价 */

		this.chkAll.setChecked(false);
		this.totMoney = new BigDecimal(0);

		this.groups = new ArrayList<String>();
		this.tempGroups = new ArrayList<String>();
		this.products = new ArrayList<SharedWareHouseCar>();
		this.tempProducts = new ArrayList<SharedWareHouseCar>();
		selOrderDetails = new ArrayList<OrderDetail>();
		
		/*
		 * 获取传递的商户信息，没有则为null
		 */
		shop=getIntent().getSerializableExtra("shop") instanceof BestShop?(BestShop)getIntent().getSerializableExtra("shop"):null;

		this.url = mContext.getString(R.string.service_url)
				+ "/ShopRecharge/ShoppingCarList.ashx";

		if (LoginUtils.getValLogin(mContext)) {
			/* 已有用户登录调用获取购物车列表异步获取购物车内容方法 */
			if (dialog != null) {
				dialog = ProgressDialog.show(mContext, "", "正在加载...");
			}

			shopCartAdapter = new SharedWareHouseShopCartAdapter(mContext, groups,
					products);

			// The cart is fetched here and again in onStart, which runs right after onCreate. A
			// logged-in launch therefore starts two requests, each filling its own list.
			new ShopCartAsyncTask().execute();
		} else {
			// When logged out, no adapter is created and no fetch runs here; onStart or result 103
			// load the cart after login.
			LoginUtils.openLogin(mContext);
		}

	}

	private void setLinstener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedWareHouseCarActivity.this.finish();
			}
		});

		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (products.size() > 0) {

					shopcartids = "";
					selOrderDetails.clear();
					
					StringBuffer shopcartid=new StringBuffer();
					// Each item flagged for clearing becomes an order line and has its id appended
					// to the buffer. shopcartids is set to the full buffer text after each append,
					// so ids 7 and 9 give "7,9," after the loop.
					for (SharedWareHouseCar shopCart : products) {
						if (shopCart.isClearing()) {
							OrderDetail orderDetail = new OrderDetail(
									shopCart.get_color(), shopCart.get_fldprice(),
									shopCart.get_quantity(), shopCart.get_fldname(),
									"", shopCart.get_fldphoto());
							selOrderDetails.add(orderDetail);

							shopcartids = shopcartid.append(shopCart.get_shoppid())
									.append(",").toString();
						}
					}
					

					if(selOrderDetails.size()>0){
						// Drops the trailing comma, turning "7,9," into "7,9" and "7," into "7".
						if (shopcartids.length() > 1) {
							shopcartids = shopcartids.substring(0,
									shopcartids.length() - 1);
						}
						
						if (shopcartids.equals("")) {
							Toast.makeText(mContext, "请选择要结算的商品!",
									Toast.LENGTH_SHORT).show();
						} else {
							/*
							 * 判断用户是否已登陆
							 */
							if (LoginUtils.getIsLogin(mContext)) {
								orderClearing();
							} else {
								LoginUtils.openLogin(mContext);
							}
						}
					}
					else{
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
					// The button text doubles as the mode flag. "编辑" shows every item's editor and
					// switches to "完成"; "完成" asks for confirmation before committing the edits and
					// switching back.
					if (btnEdit.getText().toString().equals("编辑")) {
						tempProducts.clear();
						for (SharedWareHouseCar shopCart : products) {
							shopCart.setIsShowEdit(true);
							tempProducts.add(shopCart);
						}
						products.clear();
						products.addAll(tempProducts);
						shopCartAdapter.notifyDataSetChanged();
						btnEdit.setText("完成");
					} else if (btnEdit.getText().toString().equals("完成")) {
						/* 弹出确认修改完成的对话框 */
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("确定已修改完成?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										tempProducts.clear();
										for (SharedWareHouseCar shopCart : products) {
											// Commits the edited quantity. quantityTmp was set to
											// the fetched quantity at load, so an untouched item
											// keeps its value.
											shopCart.set_quantity(shopCart
													.get_quantityTmp());
											shopCart.setOperationType("del");
											shopCart.setIsShowEdit(false);
											tempProducts.add(shopCart);
										}
										products.clear();
										products.addAll(tempProducts);
										shopCartAdapter.notifyDataSetChanged();
										btnEdit.setText("编辑");

										// Message 201 only makes the handler recompute the total.
										SharedWareHouseCarActivity.this.handler
												.sendEmptyMessage(201);
									}
								});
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
					// With an empty cart, the button only flips its label.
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
				Intent mIntent=new Intent();
				mIntent.putExtra("shop", SharedWareHouseCarActivity.this.shop);
				mIntent.setClass(mContext, ShopActivity.class);
				startActivity(mIntent);
			}
		});

		if (shopCartAdapter != null) {
			// changeChkAll copies the all-selected state into the box and refreshes the rows only
			// when the box changes. Every callback path ends in sum().
			shopCartAdapter.setCallBack(new SharedWareHouseShopCartCallBack() {
				@Override
				public void changeChkAll(boolean checkAll) {
					if (checkAll) {
						if (!SharedWareHouseCarActivity.this.chkAll.isChecked()) {
							SharedWareHouseCarActivity.this.chkAll.setChecked(true);
							shopCartAdapter.notifyDataSetChanged();
						}
						sum();
					} else {
						if (SharedWareHouseCarActivity.this.chkAll.isChecked()) {
							SharedWareHouseCarActivity.this.chkAll.setChecked(false);
							shopCartAdapter.notifyDataSetChanged();
						}
						sum();
					}
				}

				@Override
				public void changeTotal(BigDecimal curProductPrice) {
					sum();
				}

				@Override
				public void delShopCart(SharedWareHouseCar shopCart) {
					// Removes the item from the list the adapter reads, so both the rows and the
					// total drop it.
					products.remove(shopCart);
					shopCartAdapter.notifyDataSetChanged();
					sum();
				}
			});
		}

		chkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// By the time onClick runs, the box has already toggled, so its new state is
				// applied to every item.
				boolean check = false;
				if (!SharedWareHouseCarActivity.this.chkAll.isChecked()) {
					check = false;
				} else {
					check = true;
				}
				setCheckAll(check);

				// The adapter is null after a logged-out start, so it is only refreshed when it
				// exists.
				if (shopCartAdapter != null) {
					shopCartAdapter.notifyDataSetChanged();
				}
				sum();
			}
		});
	}

	/**
	 * 修改子项选中状态
	 * 
	 * @param check
	 */
	private void setCheckAll(boolean check) {
		// Sets every item's selection flag, rebuilding products through tempProducts so the same
		// list object is kept.
		tempProducts.clear();
		for (SharedWareHouseCar shopCart : products) {
			shopCart.setIsClearing(check);
			tempProducts.add(shopCart);
		}
		products.clear();
		products.addAll(tempProducts);
	}

	/**
	 * 绑定适配器
	 */
	private void setAdapter() {
		shopCarList.setAdapter(shopCartAdapter);
	}

	/**
	 * 计算当前价格
	 */
	private void sum() {
		// Adds quantity × price for each selected item. For example, "12.50" × 2 plus "3" × 1
		// gives 25.00 + 3 = 28.00, shown as "28.00".
		totMoney = new BigDecimal("0");
		int num = 0;
		for (SharedWareHouseCar shopCart : products) {
			if (shopCart.isClearing()) {
				/* 现价 */
				BigDecimal curProductPrice = new BigDecimal(shopCart
						.get_fldprice());

				/* 总价 = 总价 + 数量 * 现价 ； */
				totMoney = totMoney.add(curProductPrice.multiply(new BigDecimal(
						shopCart.get_quantity())));
				num++;
			}
		}
		// The box is ticked only when every item is selected and the cart is not empty, so an
		// empty cart leaves it unticked.
		if (num == products.size() && products.size() != 0) {
			chkAll.setChecked(true);
		} else {
			chkAll.setChecked(false);
		}
		/* 显示总价 */
		String result = totMoney.toString();

		totalMony.setText(result);

		// The pay button gets the enabled colour on every call, whatever is selected.
		btnPay.setBackgroundColor(mContext.getResources().getColor(
				R.color.btn_shopcart_pay_enable));

	}
	
	/**
	 * 获取用户默认配送地址
	 */
	@SuppressWarnings("deprecation")
	private void getDeliveryAddress() {
		RequestParams params = new RequestParams();
		GlobleApp gloableApp = (GlobleApp) mContext.getApplicationContext();
		// Without login info, no request is sent.
		if (gloableApp != null && gloableApp.getLoginInfo() != null) {
			params.addBodyParameter("uid", gloableApp.getLoginInfo()
					.get_flduserid());
			HttpUtils http = new HttpUtils();
			http.send(
					HttpRequest.HttpMethod.POST,
					mContext.getString(R.string.service_url)
							+ "/Personal/GetDeliveryAddress.ashx", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// A progress dialog is shown only if none exists yet.
							if (dialog == null) {
								dialog = ProgressDialog.show(mContext, "",
										"正在处理...");
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null
									&& responseInfo.result != null) {
								DeliveryAddress[] deliveryAddresss = JsonUtil
										.JsonToObject(responseInfo.result,
												DeliveryAddress[].class);
								if (deliveryAddresss != null) {
									// The last address whose default flag is "1" wins; if none
									// matches, defDeliveryAddress keeps its previous value.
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
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							Toast.makeText(mContext, "请求订单处理失败,请检查网络!",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 下订单
	 */
	private void orderClearing() {
		

		subOrder.setJumpType("joincar");
		subOrder.setOrderDetails(selOrderDetails);
		
		// The order sum is copied from the displayed total text, so it matches the last sum()
		// output.
		subOrder.setSummoney(totalMony.getText().toString());
		subOrder.setShopcartids(shopcartids);
		subOrder.setIscompany("0");
		subOrder.setIsZhiGou(true);
		Intent intent = new Intent();
		intent.putExtra("subOrder", subOrder);
		intent.setClass(mContext, OrderClearingActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取购物车列表异步方法
	 * 
	 */
	private class ShopCartAsyncTask extends
			AsyncTask<RequestParams, Integer, Boolean> {
		/**
		 * Each task run fills its own list, so overlapping runs do not mix items while in the
		 * background. Whichever finishes last decides what products shows.
		 */
		private List<SharedWareHouseCar> fetchedProducts = new ArrayList<SharedWareHouseCar>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = ProgressDialog.show(mContext, "", "正在加载...");
			}
		}

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			// Runs off the UI thread and ignores its params; the request is built from the
			// logged-in user's id.
			RequestParams shopCartParams = new RequestParams();
			GlobleApp gloableApp = (GlobleApp) mContext
					.getApplicationContext();
			if (gloableApp != null && gloableApp.getLoginInfo() != null) {
				shopCartParams.addBodyParameter("userid", gloableApp
						.getLoginInfo().get_flduserid());
				String shopCartResult = HttpClient.GetSyncByParams(url,
						shopCartParams);
				if (StringUtils.isNotEmpty(shopCartResult)) {
					SharedWareHouseCar[] shopCarts = JsonUtil.JsonToObject(
							shopCartResult, SharedWareHouseCar[].class);
					for (SharedWareHouseCar shopCart : shopCarts) {
						// quantityTmp starts equal to the fetched quantity; the edit-confirm step
						// copies it back into the quantity.
						shopCart.set_quantityTmp(shopCart.get_quantity());
						fetchedProducts.add(shopCart);
					}
				}
			}
			// Always returns true. A missing login or an empty response leaves an empty list,
			// which the handler shows as an empty cart.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread: it stages the fetched items in tempProducts, then message 101
			// applies them.
			tempGroups.clear();
			tempProducts.clear();
			tempProducts.addAll(fetchedProducts);
			handler.sendEmptyMessage(101);
		}
	}

	private class ShopCarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 101 publishes the staged fetch. A non-empty cart shows the list, edit button
			// and bottom bar; an empty one shows only the empty view.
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
				if (shopCartAdapter != null) {
					shopCartAdapter.notifyDataSetChanged();
				}
				dialog.dismiss();
				// Recomputing the total for the new list also resets the select-all box from the
				// items' own flags.
				sum();
			} else if (msg.what == 201) {
				sum();
			}

			super.handleMessage(msg);

		}
	}

}
