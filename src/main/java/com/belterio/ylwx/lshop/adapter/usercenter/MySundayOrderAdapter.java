/*
 * Renders MyOrderInfo orders as rows whose action controls depend on the order's state text, and
 * forwards user actions to an OrderCallback that the owner sets. getView fills the text fields and
 * picks which of the status button, cancel button and detail link are visible. It then attaches
 * fresh click listeners that capture this row's position and order. Clicks do nothing until
 * setOrderCallback has been called, because each listener checks for a null callback.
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

/**
 * 星期天订单Adapter
 *
 */
public class MySundayOrderAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Stays null until setOrderCallback is called, and every click handler tests it before use.
	 */
	private OrderCallback orderCallback;
	
	public void setOrderCallback(OrderCallback orderCallback) {
		this.orderCallback = orderCallback;
	}

	private List<MyOrderInfo> mOrderList;
	
	public MySundayOrderAdapter(Context context,List<MyOrderInfo> orderList){
		this.mContext = context;
		this.mOrderList = orderList;
		mInflater = LayoutInflater.from(mContext);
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
		OrderItemView orderItem = null;
		if(convertView == null){
			orderItem = new OrderItemView();
			convertView = mInflater.inflate(R.layout.myorder_order_item, null);
			ViewUtils.inject(orderItem, convertView);
			convertView.setTag(orderItem);
		}else{
			orderItem = (OrderItemView)convertView.getTag();
		}
		
		final MyOrderInfo order = (MyOrderInfo)getItem(position);
		
		orderItem.txtOrderName.setText(order.getProname());
		orderItem.txtOrderStatus.setText(order.getProstate());
		orderItem.txtOrderId.setText(order.getOrderid());
		orderItem.txtOrderTime.setText(order.getAdddate());
		orderItem.txtOrderTatol.setText(order.getSummoney());
		// getProstate must be non-null here, since equals is called on it; for this state the
		// status button is relabelled and shown alone.
		if(order.getProstate().equals("待收货")){
			//显示"收货"按钮
			orderItem.btnOrdereStatus.setText("收货");
			orderItem.btnOrdereStatus.setVisibility(View.VISIBLE);
			orderItem.txtOrderDetail.setVisibility(View.GONE);
			orderItem.btnOrderCancle.setVisibility(View.GONE);
		}else if(order.getProstate().equals("交易完成")||order.getProstate().equals("订单已取消")
				||order.getProstate().equals("待发货")){
			orderItem.btnOrdereStatus.setVisibility(View.GONE);
			orderItem.btnOrderCancle.setVisibility(View.GONE);
			orderItem.txtOrderDetail.setVisibility(View.VISIBLE);
		}else{
			orderItem.btnOrdereStatus.setText("付款");
			orderItem.txtOrderDetail.setVisibility(View.GONE);
			orderItem.btnOrdereStatus.setVisibility(View.VISIBLE);
			orderItem.btnOrderCancle.setVisibility(View.VISIBLE);
		}
		
		// Listeners are replaced on every bind, so a recycled row never keeps the position or
		// order captured for another item.
		orderItem.btnOrderCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//取消订单
				if(orderCallback != null){
					orderCallback.cancelOrder(position);
				}
			}
		});
		orderItem.btnOrdereStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//修改状态
				if(orderCallback != null){
					// Passes the state read at bind time, so the callback decides from it whether
					// the press means receive or pay.
					orderCallback.changeStatus(position,order.getProstate());
				}
			}
		});
		orderItem.txtOrderDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(orderCallback != null){
					orderCallback.queryOrderDetail(order.getOrderid(), "true");
				}
			}
		});
		// The anonymous listener can read only a final variable, so the holder is copied here.
		final OrderItemView view = orderItem;
		orderItem.txtOrderName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(orderCallback != null){
					// The flag is the inverse of the detail link's visibility at click time:
					// hidden sends "true" and visible sends "false", so a 待收货 row sends "true".
					if(view.txtOrderDetail.getVisibility() == View.INVISIBLE || view.txtOrderDetail.getVisibility() == View.GONE){
						orderCallback.queryOrderDetail(order.getOrderid(), "true");
					}else if(view.txtOrderDetail.getVisibility() == View.VISIBLE){
						orderCallback.queryOrderDetail(order.getOrderid(), "false");
					}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * xUtils fills these fields from the R.id annotations; the buttons are typed as TextView, so
	 * any TextView subclass in the layout fits.
	 */
	private class OrderItemView{
		
		@ViewInject(R.id.txt_myorder_orderitemname)
		private TextView txtOrderName;
		
		@ViewInject(R.id.txt_myorder_orderstatus)
		private TextView txtOrderStatus;
		
		@ViewInject(R.id.txt_myorder_orderid)
		private TextView txtOrderId;
		
		@ViewInject(R.id.txt_myorder_ordertime)
		private TextView txtOrderTime;
		
		@ViewInject(R.id.txt_myorder_ordertotal)
		private TextView txtOrderTatol;
		
		@ViewInject(R.id.btn_myorder_status)
		private TextView btnOrdereStatus;
		
		@ViewInject(R.id.txt_myorder_orderdetail)
		private TextView txtOrderDetail;
		
		@ViewInject(R.id.btn_myorder_cancel)
		private TextView btnOrderCancle;
		
	}
	
}
