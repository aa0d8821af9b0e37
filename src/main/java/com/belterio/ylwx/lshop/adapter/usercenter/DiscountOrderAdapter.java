/*
 * Shows MyOrderInfo orders, one myorder_order_item row each, and turns row clicks into
 * OrderCallback calls that pass the position or an order id. getView fills the five text fields,
 * then picks which of the status button, cancel button and detail link are visible from the
 * order's status text. Listeners are reassigned on every bind, so a recycled row always reports
 * the position and order it currently shows. The status button's label, set here, is read back by
 * the name click handler.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MyOrderInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DiscountOrderAdapter extends BaseAdapter {
	// 上下文参数
	private Context mContext;
	// 订单列表
	private List<MyOrderInfo> mOrderList;
	// layoutinflater对象
	private LayoutInflater mInflater;
	/**
	 * This may be null until setOrderCallback is called. Each listener checks for null, so clicks
	 * before then do nothing.
	 */
	private OrderCallback orderCallback;
	
	/**
	 * When set, the detail link sends the order's getId; otherwise it sends getOrderid.
	 */
	private Boolean isZhiNeng;

	public void setOrderCallback(OrderCallback orderCallback) {
		this.orderCallback = orderCallback;
	}

	public DiscountOrderAdapter(Context context, List<MyOrderInfo> orderList,
			boolean isZhiNeng) {
		mContext = context;
		mOrderList = orderList;
		mInflater = LayoutInflater.from(mContext);

		this.isZhiNeng = isZhiNeng;
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderItemView orderItem;

		if (convertView == null) {
			orderItem = new OrderItemView();
			convertView = mInflater.inflate(R.layout.myorder_order_item, null);
			ViewUtils.inject(orderItem, convertView);
			convertView.setTag(orderItem);
		} else {
			orderItem = (OrderItemView) convertView.getTag();
		}

		// Declared final so the anonymous listeners below can capture it.
		final MyOrderInfo order = (MyOrderInfo) getItem(position);

		orderItem.txtOrderName.setText(order.getProname());
		orderItem.txtOrderStatus.setText(order.getProstate());
		orderItem.txtOrderId.setText(order.getOrderid());
		orderItem.txtOrderTime.setText(order.getAdddate());
		orderItem.txtOrderTatol.setText(order.getSummoney());

		// For "待收货", only the status button is shown, labelled "收货".
		if (order.getProstate().equals("待收货")) {
			orderItem.btnOrdereStatus.setText("收货");
			orderItem.btnOrdereStatus.setVisibility(View.VISIBLE);
			orderItem.txtOrderDetail.setVisibility(View.GONE);
			orderItem.btnOrderCancle.setVisibility(View.GONE);
		} else if (order.getProstate().equals("交易完成")
				|| order.getProstate().equals("订单已取消")
				|| order.getProstate().equals("待发货")) {
			// Completed, cancelled and "待发货" orders offer only the detail link.
			orderItem.btnOrdereStatus.setVisibility(View.GONE);
			orderItem.btnOrderCancle.setVisibility(View.GONE);
			orderItem.txtOrderDetail.setVisibility(View.VISIBLE);
		} else {
			// Every other status shows the "付款" button and the cancel button, and hides the detail
			// link.
			orderItem.btnOrdereStatus.setText("付款");
			orderItem.txtOrderDetail.setVisibility(View.GONE);
			orderItem.btnOrdereStatus.setVisibility(View.VISIBLE);
			orderItem.btnOrderCancle.setVisibility(View.VISIBLE);
		}

		orderItem.btnOrderCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (orderCallback != null) {
					orderCallback.cancelOrder(position);
				}
			}
		});

		// changeStatus receives the status text as it was when this row was bound, not the current
		// button label.
		orderItem.btnOrdereStatus
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (orderCallback != null) {
							orderCallback
									.changeStatus(position, order.getProstate());
						}
					}
				});

		orderItem.txtOrderDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (orderCallback != null) {
					if(isZhiNeng){//智能屏订单
						orderCallback.queryOrderDetail(order.getId(),"false");
					}else{
						orderCallback.queryOrderDetail(order.getOrderid(),"false");
					}
				}
			}
		});

		// A final copy is needed because the anonymous class below must capture the holder, and
		// the orderItem variable itself is not final.
		final OrderItemView orderItemRef = orderItem;

		orderItem.txtOrderName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (orderCallback != null) {
					// The second argument is derived from the visibility state chosen above. "付款"
					// rows hide the detail link and their button does not read "收货", so they send
					// "true". "收货" rows and rows with the detail link visible send "false".
					if(orderItemRef.txtOrderDetail.getVisibility() == View.INVISIBLE
							|| orderItemRef.txtOrderDetail.getVisibility() == View.GONE){
						if(orderItemRef.btnOrdereStatus.getText().toString().equals("收货")){
							orderCallback.queryOrderDetail(order.getOrderid(),"false");
						}else{
							orderCallback.queryOrderDetail(order.getOrderid(),"true");
						}
						
					}else if(orderItemRef.txtOrderDetail.getVisibility() == View.VISIBLE){
						orderCallback.queryOrderDetail(order.getOrderid(),"false");
					}
					
				}
			}
		});

		return convertView;
	}

	/**
	 * Both action controls are declared as TextView, so the layout may use TextView or a subclass
	 * for them.
	 */
	private class OrderItemView {
		@ViewInject(R.id.txt_myorder_orderitemname)
		TextView txtOrderName;
		@ViewInject(R.id.txt_myorder_orderstatus)
		TextView txtOrderStatus;
		@ViewInject(R.id.txt_myorder_orderid)
		TextView txtOrderId;
		@ViewInject(R.id.txt_myorder_ordertime)
		TextView txtOrderTime;
		@ViewInject(R.id.txt_myorder_ordertotal)
		TextView txtOrderTatol;
		@ViewInject(R.id.btn_myorder_status)
		TextView btnOrdereStatus;
		@ViewInject(R.id.btn_myorder_cancel)
		TextView btnOrderCancle;
		@ViewInject(R.id.txt_myorder_orderdetail)
		TextView txtOrderDetail;

	}

}
