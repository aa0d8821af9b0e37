/*
 * Shows the signed-in user's discount orders in a paged pull-to-refresh list, filtered by a time
 * range tab (type) and an order state tab (orderState). Every load runs through
 * DiscountOrderAsyncTask. It sends type, orderState, currentPage and pageCount to the MyOrderList
 * service, then hands the page to MyHandler, which either replaces or appends to orderList
 * depending on updateType. Tab clicks, pulls, a returning payment screen and a successful state
 * change all set these shared fields first and then start a new task. Row actions from the adapter
 * either open the order detail screen or post a state change whose success triggers a reload.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.DiscountOrderAdapter;
import com.belterio.ylwx.lshop.adapter.usercenter.OrderCallback;
import com.belterio.ylwx.lshop.entity.MyOrderInfo;
import com.belterio.ylwx.lshop.ui.order.OrderClearingDetailActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import org.apache.commons.lang.StringUtils;

public class DiscountOrderActivity extends Activity {
	// 返回按钮
	@ViewInject(R.id.img_discountorder_goback)
	private ImageView img_discountorder_goback;

	// 全部
	@ViewInject(R.id.txt_discountorder_all)
	private TextView txt_discountorder_all;
	// 按周
	@ViewInject(R.id.txt_discountorder_week)
	private TextView txt_discountorder_week;
	// 按月
	@ViewInject(R.id.txt_discountorder_month)
	private TextView txt_discountorder_month;

	/**
	 * Indicator images for the range tabs; after a range tab click only the clicked tab's image is
	 * VISIBLE.
	 */
	@ViewInject(R.id.img_discountorder_all)
	private ImageView img_discountorder_all;
	@ViewInject(R.id.img_discountorder_week)
	private ImageView img_discountorder_week;
	@ViewInject(R.id.img_discountorder_month)
	private ImageView img_discountorder_month;

	/**
	 * Click targets for the range tabs, which set type to 0, 1 or 2 respectively.
	 */
	@ViewInject(R.id.lin_discountorder_all)
	private LinearLayout lin_discountorder_all;
	@ViewInject(R.id.lin_discountorder_week)
	private LinearLayout lin_discountorder_week;
	@ViewInject(R.id.lin_discountorder_month)
	private LinearLayout lin_discountorder_month;

	// 全部
	@ViewInject(R.id.lin_discount_orderall)
	private LinearLayout lin_discount_orderall;
	// 待付款
	@ViewInject(R.id.lin_discount_orderpay)
	private LinearLayout lin_discount_orderpay;
	// 待收货
	@ViewInject(R.id.lin_discount_ordersend)
	private LinearLayout lin_discount_ordersend;
	// 待提货
	@ViewInject(R.id.lin_discount_ordertake)
	private LinearLayout lin_discount_ordertake;
	// 已完成
	@ViewInject(R.id.lin_discount_finished)
	private LinearLayout lin_discount_finished;
	// 已取消
	@ViewInject(R.id.lin_discount_cancel)
	private LinearLayout lin_discount_cancel;

	/**
	 * Indicators for the state tabs, toggled by initTabItem so that only the selected tab's image
	 * is visible.
	 */
	@ViewInject(R.id.img_discount_orderall)
	private ImageView img_discount_orderall;
	@ViewInject(R.id.img_discount_orderpay)
	private ImageView img_discount_orderpay;
	@ViewInject(R.id.img_discount_ordersend)
	private ImageView img_discount_ordersend;
	@ViewInject(R.id.img_discount_ordertake)
	private ImageView img_discount_ordertake;
	@ViewInject(R.id.img_discount_orderfinished)
	private ImageView img_discount_orderfinished;
	@ViewInject(R.id.img_discount_cancel)
	private ImageView img_discount_cancel;

	/**
	 * Labels for the state tabs; initTabItem gives the selected one the highlight colour and
	 * paints the rest black.
	 */
	@ViewInject(R.id.tv_discount_orderall)
	private TextView tv_discount_orderall;
	@ViewInject(R.id.tv_discount_orderpay)
	private TextView tv_discount_orderpay;
	@ViewInject(R.id.tv_discount_ordersend)
	private TextView tv_discount_ordersend;
	@ViewInject(R.id.tv_discount_ordertake)
	private TextView tv_discount_ordertake;
	@ViewInject(R.id.tv_discount_orderfinished)
	private TextView tv_discount_orderfinished;
	@ViewInject(R.id.tv_discount_cancel)
	private TextView tv_discount_cancel;

	/**
	 * Its refresh listener drives paging, and MyHandler calls onRefreshComplete after every load
	 * to end the pull animation.
	 */
	@ViewInject(R.id.lv_discountorder)
	PullToRefreshListView lv_discountorder;
	

	/**
	 * Set to this in onCreate and used for dialogs, intents, the adapter and reading the
	 * service_url string.
	 */
	private Context mContext;
	/**
	 * One dialog shared by every load: each task shows it in onPreExecute and MyHandler dismisses
	 * it.
	 */
	private ProgressDialog progressDialog = null;
	private DiscountOrderAdapter orderAdapter;

	/**
	 * The list instance handed to the adapter; MyHandler only clears and refills this same
	 * instance before calling notifyDataSetChanged.
	 */
	private List<MyOrderInfo> orderList;
	/**
	 * Holds the page from the most recent task, copied in onPostExecute and then merged into
	 * orderList by MyHandler.
	 */
	private List<MyOrderInfo> orderTempList;

	/**
	 * Range filter sent as ordertype: the all, week and month tabs set 0, 1 and 2, so the initial
	 * 2 equals the month tab's value.
	 */
	String type="2";
	/**
	 * State filter sent as orderstate; -1 belongs to the all tab, and the other state tabs set 1,
	 * 3, 4, 2 and 0.
	 */
	private String orderState="-1";
	private String updateType = "init";  //init:初始加载    pullDown:下拉刷新    pullUp:上拉加载
	/**
	 * 1-based page sent as pageindex; pull-up increments it, and every other reload resets it to
	 * 1.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent as pagecount, kept as a string because it goes straight into the query.
	 */
	private String pageCount = "10";
	

	/**
	 * Created on the UI thread in onCreate, so its messages are handled there and may touch views.
	 */
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discountorder);
		// Binds the @ViewInject fields, so it must come before any code that touches them,
		// including initTabItem called from initData.
		ViewUtils.inject(this);
		mContext = this;

		// The dialog must exist before initData, because AsyncTask.execute runs onPreExecute,
		// which shows it, on the calling thread.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("加载中....");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// Created before the first task starts, so that onPostExecute has a handler to post to.
		handler = new MyHandler();
		initData();
		// Comes after initData because it registers the callback on orderAdapter, which initData
		// creates.
		setLinstener();
		setAdapter();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the payment screen opened from the "待付款" action. Any result from it
		// reloads the list from page 1 and replaces what is shown.
		if (requestCode == 100) {			
			updateType = "init";
			currentPage = 1;
			new DiscountOrderAsyncTask().execute();
		}
	}

	private void setAdapter() {
		lv_discountorder.setAdapter(orderAdapter);
	}

	/**
	 * Creates both lists and the adapter, highlights the state tab for the initial orderState of
	 * -1, and starts the first load with updateType init and page 1.
	 */
	private void initData() {
		orderList = new ArrayList<MyOrderInfo>();
		orderTempList = new ArrayList<MyOrderInfo>();
		orderAdapter = new DiscountOrderAdapter(mContext, orderList, false);

		initTabItem(orderState);
		DiscountOrderAsyncTask discountOrderAsyncTask = new DiscountOrderAsyncTask();
		discountOrderAsyncTask.execute();
	}

	public void setLinstener() {
		img_discountorder_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The range tabs change type and reload from page 1, replacing the shown list.
		lin_discountorder_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this tab's label gets the highlight colour and only its indicator stays
				// visible; the week and month tabs do the same for their own views.
				type="0";
				updateType = "init";
				currentPage = 1;
				txt_discountorder_all.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
				txt_discountorder_week.setTextColor(getResources().getColor(R.color.text_gray));
				txt_discountorder_month.setTextColor(getResources().getColor(R.color.text_gray));
				img_discountorder_all.setVisibility(View.VISIBLE);
				img_discountorder_week.setVisibility(View.GONE);
				img_discountorder_month.setVisibility(View.GONE);
				new DiscountOrderAsyncTask().execute();
			}
		});
		lin_discountorder_week.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type="1";
				updateType = "init";
				currentPage = 1;
				txt_discountorder_all.setTextColor(getResources().getColor(R.color.text_gray));
				txt_discountorder_week.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
				txt_discountorder_month.setTextColor(getResources().getColor(R.color.text_gray));
				img_discountorder_all.setVisibility(View.GONE);
				img_discountorder_week.setVisibility(View.VISIBLE);
				img_discountorder_month.setVisibility(View.GONE);
				new DiscountOrderAsyncTask().execute();
			}
		});
		lin_discountorder_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type="2";
				updateType = "init";
				currentPage = 1;
				txt_discountorder_all.setTextColor(getResources().getColor(R.color.text_gray));
				txt_discountorder_week.setTextColor(getResources().getColor(R.color.text_gray));
				txt_discountorder_month.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
				img_discountorder_all.setVisibility(View.GONE);
				img_discountorder_week.setVisibility(View.GONE);
				img_discountorder_month.setVisibility(View.VISIBLE);
				new DiscountOrderAsyncTask().execute();
			}
		});

		// The state tabs go through initTabItem, which clears both lists and resets currentPage to
		// 1 before the new task reads it.
		lin_discount_orderall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				orderState = "-1";				
				initTabItem(orderState);			
				new DiscountOrderAsyncTask().execute();
			}
		});

		lin_discount_orderpay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				orderState = "1";
				initTabItem(orderState);
				new DiscountOrderAsyncTask().execute();
			}
		});

		lin_discount_ordersend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				orderState = "3";
				initTabItem(orderState);
				new DiscountOrderAsyncTask().execute();
			}
		});

		lin_discount_ordertake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				orderState = "4";
				initTabItem(orderState);
				new DiscountOrderAsyncTask().execute();
			}
		});

		lin_discount_finished.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				orderState = "2";
				initTabItem(orderState);
				new DiscountOrderAsyncTask().execute();
			}
		});

		lin_discount_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				orderState = "0";
				initTabItem(orderState);
				new DiscountOrderAsyncTask().execute();
			}
		});

		// Pull down reloads page 1 and replaces the list; pull up asks for the next page and
		// appends it. Example: after two pull-ups currentPage is 3, so the request carries
		// pageindex=3 with pagecount=10.
		lv_discountorder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateType = "pullDown";
				currentPage = 1;
				new DiscountOrderAsyncTask().execute();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateType = "pullUp";
				currentPage = currentPage + 1;
				new DiscountOrderAsyncTask().execute();
			}

		});

		// Row actions from the adapter; each handler looks up the order by its list position.
		orderAdapter.setOrderCallback(new OrderCallback() {

			@Override
			public void changeStatus(int position, String status) {
				final MyOrderInfo orderInfo = (MyOrderInfo) orderAdapter.getItem(position);
				// Only the exact text 待付款 opens the payment screen; any other status shows the
				// confirm-receipt dialog.
				if(status.equals("待付款"))
				{
					Intent myIntent = new Intent();
					// The payment screen receives getOrderid(), whereas the state change in the
					// else branch posts getId().
					myIntent.putExtra("weekAndMonthOrderNum", orderInfo.getOrderid());
					myIntent.putExtra("week", "false");
		    		myIntent.putExtra("month", "true");
					myIntent.putExtra("bool", "true");
		    		myIntent.setClass(mContext, OrderClearingDetailActivity.class);
		    		// Started with request code 100, so onActivityResult reloads the list when
		    		// this screen returns.
		    		startActivityForResult(myIntent, 100);
					
				}else{
				  	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			    	builder.setMessage("是否要确认收货?");
			    	builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    			// Confirming receipt posts orderstate 1 for this row; the list reloads
			    			// only if that request succeeds.
			    			changeOrderStatus(orderInfo.getId(), "1");						
			    		}
			    	});
			    	builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
			
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    			dialog.dismiss();
			    		}
			    	});
			    	builder.create().show();
				}			
			}

			@Override
			public void cancelOrder(int position) {
				final MyOrderInfo orderInfo = (MyOrderInfo) orderAdapter.getItem(position);
				AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
		    	builder.setMessage("是否要取消该订单?");
		    	builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			// Cancelling posts orderstate 0 for this row; the list reloads only after
		    			// the request succeeds.
		    			changeOrderStatus(orderInfo.getId(), "0");						
		    		}
		    	});
		    	builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
		    	});
		    	builder.create().show();
								
			}

			@Override
			public void queryOrderDetail(String orderid, String pay) {
				Intent myIntent = new Intent();
				myIntent.putExtra("weekAndMonthOrderNum", orderid);
				myIntent.putExtra("week", "false");
	    		myIntent.putExtra("month", "true");
				myIntent.putExtra("bool", pay);
	    		myIntent.setClass(mContext, OrderClearingDetailActivity.class);
	    		startActivity(myIntent);				
			}			

		});		
	}

	/**
	 * The parameter shadows the field type, so here it holds an order state value. Clearing both
	 * lists and resetting currentPage makes the next load start from page 1. An unknown value
	 * matches no branch and leaves the indicators as they were.
	 */
	private void initTabItem(String type) {
		orderList.clear();
		orderTempList.clear();
		currentPage = 1;

		if (type.equals("-1")) {// 全部
			img_discount_orderall.setVisibility(View.VISIBLE);
			img_discount_orderpay.setVisibility(View.GONE);
			img_discount_ordersend.setVisibility(View.GONE);
			img_discount_ordertake.setVisibility(View.GONE);
			img_discount_orderfinished.setVisibility(View.GONE);
			img_discount_cancel.setVisibility(View.GONE);

			tv_discount_orderall.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
			tv_discount_orderpay.setTextColor(Color.BLACK);
			tv_discount_ordersend.setTextColor(Color.BLACK);
			tv_discount_ordertake.setTextColor(Color.BLACK);
			tv_discount_orderfinished.setTextColor(Color.BLACK);
			tv_discount_cancel.setTextColor(Color.BLACK);
		} else if (type.equals("1")) {// 待付款
			img_discount_orderall.setVisibility(View.GONE);
			img_discount_orderpay.setVisibility(View.VISIBLE);
			img_discount_ordersend.setVisibility(View.GONE);
			img_discount_ordertake.setVisibility(View.GONE);
			img_discount_orderfinished.setVisibility(View.GONE);
			img_discount_cancel.setVisibility(View.GONE);

			tv_discount_orderall.setTextColor(Color.BLACK);
			tv_discount_orderpay.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
			tv_discount_ordersend.setTextColor(Color.BLACK);
			tv_discount_ordertake.setTextColor(Color.BLACK);
			tv_discount_orderfinished.setTextColor(Color.BLACK);
			tv_discount_cancel.setTextColor(Color.BLACK);
		} else if (type.equals("3")) {// 待收货
			img_discount_orderall.setVisibility(View.GONE);
			img_discount_orderpay.setVisibility(View.GONE);
			img_discount_ordersend.setVisibility(View.VISIBLE);
			img_discount_ordertake.setVisibility(View.GONE);
			img_discount_orderfinished.setVisibility(View.GONE);
			img_discount_cancel.setVisibility(View.GONE);

			tv_discount_orderall.setTextColor(Color.BLACK);
			tv_discount_orderpay.setTextColor(Color.BLACK);
			tv_discount_ordersend.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
			tv_discount_ordertake.setTextColor(Color.BLACK);
			tv_discount_orderfinished.setTextColor(Color.BLACK);
			tv_discount_cancel.setTextColor(Color.BLACK);
		} else if (type.equals("4")) {// 待提货
			img_discount_orderall.setVisibility(View.GONE);
			img_discount_orderpay.setVisibility(View.GONE);
			img_discount_ordersend.setVisibility(View.GONE);
			img_discount_ordertake.setVisibility(View.VISIBLE);
			img_discount_orderfinished.setVisibility(View.GONE);
			img_discount_cancel.setVisibility(View.GONE);

			tv_discount_orderall.setTextColor(Color.BLACK);
			tv_discount_orderpay.setTextColor(Color.BLACK);
			tv_discount_ordersend.setTextColor(Color.BLACK);
			tv_discount_ordertake.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
			tv_discount_orderfinished.setTextColor(Color.BLACK);
			tv_discount_cancel.setTextColor(Color.BLACK);
		} else if (type.equals("2")) {// 已完成
			img_discount_orderall.setVisibility(View.GONE);
			img_discount_orderpay.setVisibility(View.GONE);
			img_discount_ordersend.setVisibility(View.GONE);
			img_discount_ordertake.setVisibility(View.GONE);
			img_discount_orderfinished.setVisibility(View.VISIBLE);
			img_discount_cancel.setVisibility(View.GONE);

			tv_discount_orderall.setTextColor(Color.BLACK);
			tv_discount_orderpay.setTextColor(Color.BLACK);
			tv_discount_ordersend.setTextColor(Color.BLACK);
			tv_discount_ordertake.setTextColor(Color.BLACK);
			tv_discount_orderfinished.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
			tv_discount_cancel.setTextColor(Color.BLACK);
		} else if (type.equals("0")) {// 已取消
			img_discount_orderall.setVisibility(View.GONE);
			img_discount_orderpay.setVisibility(View.GONE);
			img_discount_ordersend.setVisibility(View.GONE);
			img_discount_ordertake.setVisibility(View.GONE);
			img_discount_orderfinished.setVisibility(View.GONE);
			img_discount_cancel.setVisibility(View.VISIBLE);

			tv_discount_orderall.setTextColor(Color.BLACK);
			tv_discount_orderpay.setTextColor(Color.BLACK);
			tv_discount_ordersend.setTextColor(Color.BLACK);
			tv_discount_ordertake.setTextColor(Color.BLACK);
			tv_discount_orderfinished.setTextColor(Color.BLACK);
			tv_discount_cancel.setTextColor(getResources().getColor(R.color.btn_shopcart_pay_enable));
		}
	}
	
	/**
	 * Sends the new state as the GET query parameters orderid and orderstate to UpdateOrderState
	 * under service_url. The response body is not inspected; reaching onSuccess is enough to
	 * trigger the reload.
	 */
	private void changeOrderStatus(String id, String orderStatus) {
		String updateStateUrl = mContext.getString(R.string.service_url) + "/Discount/UpdateOrderState.ashx";
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("orderid", id);
		requestParams.addQueryStringParameter("orderstate", orderStatus);	
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, updateStateUrl, requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {			
		    	// The reload starts again from page 1 and replaces the shown list.
		    	updateType = "init";
		    	currentPage = 1;
		    	new DiscountOrderAsyncTask().execute();				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Both message codes end the same way: the handler notifies the adapter, ends the
	 * pull-to-refresh animation and dismisses the dialog the task showed. Any other code goes
	 * straight to Handler.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Example: an init load of page 1 that returns 10 rows leaves orderList holding
			// exactly those 10 rows, whatever it held before.
			if (msg.what == 101) {
				orderList.clear();
				orderList.addAll(orderTempList);
				orderAdapter.notifyDataSetChanged();
				lv_discountorder.onRefreshComplete();
				progressDialog.dismiss();
			}
			if (msg.what == 102) {
				// Example: with 10 rows shown, a pull-up page of 10 rows grows orderList to 20.
				orderList.addAll(orderTempList);
				orderAdapter.notifyDataSetChanged();
				lv_discountorder.onRefreshComplete();
				progressDialog.dismiss();
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Each load fills its own list off the UI thread and copies it into orderTempList in
	 * onPostExecute, so two tasks started close together do not mix or drop rows.
	 */
	private class DiscountOrderAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
		/**
		 * Filled only in doInBackground and read only in onPostExecute, which AsyncTask runs after
		 * doInBackground finishes.
		 */
		private final List<MyOrderInfo> items = new ArrayList<MyOrderInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown for every load, pulls included, and dismissed by MyHandler once the page is
			// merged.
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			// Each task starts with an empty list, so an empty or failed response ends in an empty
			// page. In replace mode that empties the list, and in append mode it adds nothing.
			RequestParams requestParams = new RequestParams();
			// type, orderState and currentPage are read here on the worker thread when the task
			// runs, so callers must set them before calling execute().
			requestParams.addQueryStringParameter("userid", ((GlobleApp) getApplication()).getLoginInfo().get_flduserid());
			requestParams.addQueryStringParameter("ordertype", type);
			requestParams.addQueryStringParameter("orderstate", orderState);
			requestParams.addQueryStringParameter("pageindex", "" + currentPage);
			requestParams.addQueryStringParameter("pagecount", pageCount);
			String orderUrl = mContext.getString(R.string.service_url) + "/Discount/MyOrderList.ashx";
			// This is a synchronous request, which is why it runs in doInBackground; the response
			// is parsed as a JSON array of orders.
			String orderResult = HttpClient.GetSyncByParams(orderUrl, requestParams);
			if (StringUtils.isNotEmpty(orderResult)) {
				MyOrderInfo[] orders = JsonUtil.JsonToObject(orderResult, MyOrderInfo[].class);
				for (MyOrderInfo order : orders) {
					items.add(order);
				}
			}
			// Returns true whatever the response; onPostExecute does not use the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so orderTempList is written here and then read by MyHandler
			// on that same thread.
			orderTempList.clear();
			orderTempList.addAll(items);
			// The message code picks the merge mode. 101 replaces the visible list with this page,
			// and 102 appends it. The state tabs do not reset updateType, so after a pull they
			// still follow the mode of the last pull.
			if (updateType.equals("pullDown") || updateType.equals("init")) {
				handler.sendEmptyMessage(101);
			}

			if (updateType.equals("pullUp")) {
				handler.sendEmptyMessage(102);
			}
		}

	}

}
