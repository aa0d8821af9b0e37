/*
 * Binds a list of MyRepositoryInfo records to list rows that show image, name, unit price,
 * quantity, total and state. getView reuses rows by keeping a RepositoryProductItem holder in each
 * row's tag, so xUtils injection runs once per inflated row and not on every bind. The list is
 * read directly, so the owner must call notifyDataSetChanged after changing it.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MyRepositoryInfo;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 我的仓库Adapter
 */
public class MyRepositoryAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference, not copied; count and items come straight from it, so it must not be
	 * null.
	 */
	private List<MyRepositoryInfo> mRepositoryInfoList;
	private LayoutInflater mInflater;
	
	public MyRepositoryAdapter(Context context,List<MyRepositoryInfo> repositoryInfoList){
		this.mContext = context;
		this.mRepositoryInfoList = repositoryInfoList;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mRepositoryInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRepositoryInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RepositoryProductItem productItem = null;
		if(convertView == null){
			productItem = new RepositoryProductItem();
			convertView = mInflater.inflate(R.layout.myrepository_repository_item,null);
			ViewUtils.inject(productItem,convertView);
			// The tag carries the holder so the else branch can reuse the injected views when the
			// widget hands back a recycled row.
			convertView.setTag(productItem);
		}else{
			productItem = (RepositoryProductItem)convertView.getTag();
		}
		
		MyRepositoryInfo productInfo = (MyRepositoryInfo)getItem(position);
		BitmapHelp.getBitmapUtils(mContext).display(productItem.imgProductImage, productInfo.getProimg());
		productItem.txtProductName.setText(productInfo.getProname());
		productItem.txtProductPrice.setText("￥" + productInfo.getProprice());
		productItem.txtProductCount.setText("x" + productInfo.getProcount());
		productItem.txtProductTotal.setText("合计：￥" + productInfo.getSummoney());
		productItem.txtProductStatus.setText(productInfo.getProstate());

		return convertView;
	}
	
	private class RepositoryProductItem{
		
		@ViewInject(R.id.img_myrepository_pimage)
		private ImageView imgProductImage;
		
		@ViewInject(R.id.txt_myrepository_pname)
		private TextView txtProductName;
		
		@ViewInject(R.id.txt_myrepository_pprice)
		private TextView txtProductPrice;
		
		@ViewInject(R.id.txt_myrepository_pcount)
		private TextView txtProductCount;
		
		@ViewInject(R.id.txt_myrepository_ptotal)
		private TextView txtProductTotal;
		
		@ViewInject(R.id.txt_myrepository_status)
		private TextView txtProductStatus;
		
	}

}
