/*
 * Shows the user's fans as rows with avatar, name, phone and fan count. Rows are reused through a
 * holder kept in the view tag. The avatar is loaded from the face URL with the shared BitmapHelp
 * utils, or replaced by a placeholder drawable when there is no URL.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.controls.RoundImage;
import com.belterio.ylwx.lshop.entity.MyFance;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyFanseAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MyFance> myFanceList;
	
	public MyFanseAdapter(Context context,List<MyFance> fanceList){
		this.mContext = context;
		this.myFanceList = fanceList;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return myFanceList.size();
	}

	@Override
	public Object getItem(int position) {
		return myFanceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated and injected once, and their holder is put in the tag; recycled
		// rows read the holder back from the tag.
		FanseItemView fanseItem=null;
		if(convertView==null){
			fanseItem = new FanseItemView();
			convertView = mInflater.inflate(R.layout.item_myfanseitem, null);
			ViewUtils.inject(fanseItem, convertView);
			convertView.setTag(fanseItem);
		}else{
			fanseItem = (FanseItemView)convertView.getTag();
		}
		MyFance fance = (MyFance)getItem(position);
		
		// StringUtils.isNotEmpty treats null and "" alike. Either case sets the placeholder
		// explicitly, so a recycled row does not keep the previous fan's avatar.
		if(StringUtils.isNotEmpty(fance.getFace()))
			BitmapHelp.getBitmapUtils(mContext).display(fanseItem.userLogo, fance.getFace());
		else
			fanseItem.userLogo.setImageResource(R.drawable.smallimagebg);
		fanseItem.txtNike.setText(fance.getName());
		fanseItem.txtMobile.setText(fance.getPhone());
		fanseItem.txtFanceNum.setText(fance.getFancount());
		
		return convertView;
	}
	
	/**
	 * Holder injected from the fan item layout; the avatar view is the RoundImage control.
	 */
	private class FanseItemView{
		@ViewInject(R.id.img_myfanceitem_userlogo)
		RoundImage userLogo;
		@ViewInject(R.id.txt_myfanceitem_nike)
		TextView txtNike;
		@ViewInject(R.id.txt_myfanceitem_mobile)
		TextView txtMobile;
		@ViewInject(R.id.txt_myfanceitem_fansenum)
		TextView txtFanceNum;
	}

}
