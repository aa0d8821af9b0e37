/*
 * Displays Product entries as shop rows with photo, name and price, plus a corner image whose
 * visibility depends on the current time. getView binds through a holder kept in the adapter-wide
 * field zhiGouProductItem. isShowConner reads that same field, so it must be called only right
 * after getView has set it for the row being bound.
 */
package com.belterio.ylwx.lshop.adapter.zhigouare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 直供专区adapter
 *
 */
public class ZhiGouProductAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound, shared between getView and isShowConner instead of being
	 * passed as an argument.
	 */
	private ZhiGouProductItem zhiGouProductItem;
	
	public ZhiGouProductAdapter(Context context,
			List<Product> mZGPList) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mZGPList = mZGPList;
	}

	private List<Product> mZGPList;

	@Override
	public int getCount() {
		return mZGPList.size();
	}

	@Override
	public Object getItem(int position) {
		return mZGPList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			zhiGouProductItem = new ZhiGouProductItem();
			convertView = mInflater.inflate(R.layout.shop_product_item,null);
			ViewUtils.inject(zhiGouProductItem, convertView);
			convertView.setTag(zhiGouProductItem);
		}else{
			zhiGouProductItem = (ZhiGouProductItem)convertView.getTag();
		}
		
		Product product = mZGPList.get(position);
		// A null product leaves the row's views as they were, which for a recycled row means the
		// previous item's content.
		if(product != null){
			// A null or empty photo URL gets the local placeholder drawable instead of a network
			// load, which also replaces any image a recycled row still shows.
			if(StringUtils.isNotEmpty(product.get_fldphoto())){
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
				bitmapUtils.display(zhiGouProductItem.imgProductImage, product.get_fldphoto());				
			}else{
				zhiGouProductItem.imgProductImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.midlleimagebg));
			}
			zhiGouProductItem.txtProductName.setText(product.get_fldname());
			zhiGouProductItem.txtProductPrice.setText("￥"+product.get_fldprice());
			//是否显示角标
			isShowConner();
		}
		return convertView;
	}
	
	private void isShowConner(){
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long m12HaoTimeMillis = 0;
		try {
			// parse(String) reads only as much text as the pattern covers, so the trailing seconds
			// are ignored. If parsing fails, the cutoff stays 0 and the corner is always hidden.
			Date m12hao = mSimpleDateFormat.parse("2016-11-12 00:00:00");
			m12HaoTimeMillis = m12hao.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(System.currentTimeMillis() < m12HaoTimeMillis){
			zhiGouProductItem.mImgConner.setVisibility(View.VISIBLE);
		}else{
			zhiGouProductItem.mImgConner.setVisibility(View.GONE);
		}
	}
	
	private class ZhiGouProductItem{
		
		@ViewInject(R.id.img_conner)
		private ImageView mImgConner;
		
		@ViewInject(R.id.img_shop_all_productImg)
		private ImageView imgProductImage;
		
		@ViewInject(R.id.txt_shop_all_productname)
		private TextView txtProductName;
		
		@ViewInject(R.id.txt_shop_all_productprice)
		private TextView txtProductPrice;
	}

}
