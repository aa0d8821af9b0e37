/*
 * Shows each SharedWareHouseCar in the list as a cart row where the user can tick, delete or
 * change the quantity of an item. Rows are recycled through a holder that ViewUtils fills by id
 * and that is kept in the row's tag. Each item's operation type sets the row's mode: "del" shows
 * the delete button, and "sumcount" shows the confirm-quantity button. Minus and plus switch the
 * row to "sumcount" and change the quantity locally. Confirming posts the quantity to the server
 * and returns the row to "del". Deleting and confirming both post to paths under the service_url
 * string, treat a trimmed body of "1" as success, and share one progress dialog.
 */
package com.belterio.ylwx.lshop.adapter.shopcart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.SharedWareHouseCar;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SharedWareHouseShopCartAdapter extends BaseAdapter{
	private BitmapUtils bitmapUtils;
	private Context mContext;	
	private List<String> mGroups;	
	private List<SharedWareHouseCar> mProductList;
	private LayoutInflater mInflater;
	
	private Product product;
	private String type;
    private SharedWareHouseShopCartCallBack callBack;
    /**
     * Created by the first request's onStart and then reused by every later delete or update
     * request from any row, so at most one such dialog exists per adapter.
     */
    private ProgressDialog progressDialog = null;
    
	/**
	 * The list is kept by reference, not copied. The click handlers write quantities, flags and
	 * modes straight into these items, and getCount and getView read the same list.
	 */
	public SharedWareHouseShopCartAdapter(Context context, List<String> groups, List<SharedWareHouseCar> ProductList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mGroups = groups;
		this.mProductList = ProductList;
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		// The row count comes only from mProductList; groups play no part in it.
		return mProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		Shopcart_Product_Item item;
        if (convertView==null){
        	item=new Shopcart_Product_Item();
        	// Inflated without a parent, so the parent's layout params are not applied at inflate
        	// time.
        	convertView=mInflater.inflate(R.layout.shopcart_product_item, null);
        	ViewUtils.inject(item,convertView);

            // The holder rides in the tag so a recycled view can skip inflation and injection in
            // the else branch.
            convertView.setTag(item);
        }else{
            item = (Shopcart_Product_Item) convertView.getTag();
        }
        // These finals are captured by the listeners below. selposition is the position at bind
        // time, and every handler writes back through mProductList.get(selposition).
        final int selposition=position;
        final SharedWareHouseCar shopCart=mProductList.get(position);
        item.shopCartName.setText(shopCart.get_fldname()==null?"":shopCart.get_fldname());
        item.shopcartprice.setText(shopCart.get_fldprice()==null?"":shopCart.get_fldprice());        
        // A quantity of "3" shows as "×3"; a null quantity leaves the label empty.
        item.shopcartprcount.setText(shopCart.get_quantity()==null?"":"×"+shopCart.get_quantity());
        item.shopcart_product_item_color.setText(shopCart.get_color()==null?"":shopCart.get_color());

        // The tag remembers which photo URL the image view last loaded, so a recycled row bound to
        // the same photo is not reloaded. With a null photo the view keeps whatever image it
        // already had.
        if((shopCart.get_fldphoto()!=null)&&!shopCart.get_fldphoto().equals(item.shopCartImage.getTag())) {
        	item.shopCartImage.setTag(shopCart.get_fldphoto());
        	bitmapUtils.display(item.shopCartImage, shopCart.get_fldphoto());
        }
        final Shopcart_Product_Item item2 = item;  
        // The editable count holds the bare quantity, and the minus and plus handlers parse it
        // back from this view.
        item.txt_count_shopcart_product_item.setText(shopCart.get_quantity()==null?"":shopCart.get_quantity());
        
        // Every bind sets both branches explicitly, because a recycled row may still carry the
        // previous item's visibility.
        if(shopCart.isShowEdit()){
        	item.shopcart_product_item_relayout_edit.setVisibility(View.VISIBLE);
        }else{
        	item.shopcart_product_item_relayout_edit.setVisibility(View.GONE);        	
        }
        // getOperationType() must not be null here. Any value other than "del" or "sumcount"
        // leaves both buttons as the recycled view had them.
        if(shopCart.getOperationType().equals("del")){
        	item.shopcartdel.setVisibility(View.VISIBLE);
        	item.btn_sumcount_shopcart_product_item.setVisibility(View.GONE);
        }else if(shopCart.getOperationType().equals("sumcount")){
        	item.btn_sumcount_shopcart_product_item.setVisibility(View.VISIBLE);
        	item.shopcartdel.setVisibility(View.GONE);
        }
        // The check state is reset on every bind from isClearing, so a recycled checkbox never
        // shows another item's tick.
        if(shopCart.isClearing()){
        	item.chk.setChecked(true);
        }
        else{
        	item.chk.setChecked(false);
        }
        item.chk.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is flipped from the captured item rather than the view's check state.
				// The model then drives what the next bind shows. changeTotal gets null rather
				// than a computed total.
				mProductList.get(selposition).setIsClearing(!shopCart.isClearing());
                if (callBack != null) {
                    callBack.changeTotal(null);
                }
			}
        	
        });
        
        item.shopcartdel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no callback set, tapping delete does nothing at all: no dialog and no
				// request.
				if(callBack!=null){
					AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
	            	builder.setMessage("是否要删除该数据?");
	            	builder.setPositiveButton("是",
	   	                new android.content.DialogInterface.OnClickListener() {
	   	                    public void onClick(
	   	                            DialogInterface dialog,
	   	                            int which) {
	   	                    	RequestParams params=new RequestParams();
	   	                    	// The server identifies the row by get_shoppid(), sent as
	   	                    	// shopcarid.
	   	                    	params.addBodyParameter("shopcarid", shopCart.get_shoppid());   	       	          
	   	                    	HttpUtils http=new HttpUtils();
	   	                    	http.send(HttpMethod.POST,mContext.getString(R.string.service_url)+"/ShopRecharge/ShoppingCarDel.ashx",params, new RequestCallBack<String>(){

	   	                    	    @Override
	   	                    	    public void onStart() {
	   	                    	    	// The first request to start builds and shows the dialog.
	   	                    	    	// Later requests reuse the same instance and just show it
	   	                    	    	// again.
	   	                    	    	if(progressDialog==null){
	   	                   	    			progressDialog = ProgressDialog.show(mContext, "", "正在处理...");
	   	            	        		}
	   	            	           		progressDialog.show();        	                    
	   	                    	    }

	   	                    	    @Override
	   	                    	    public void onLoading(long total, long current, boolean isUploading) {
	   	                    	        
	   	                    	    }

	   	                    	    @Override
	   	                    	    public void onSuccess(ResponseInfo<String> responseInfo) {
	   	                    	    	progressDialog.dismiss();
	   	                    	    	if(responseInfo!=null&&responseInfo.result!=null){
	   	                    	    		// Only a trimmed body of "1" counts as success, so
	   	                    	    		// "1\n" passes too. A null response or result only
	   	                    	    		// dismisses the dialog.
	   	                    	    		if(responseInfo.result.trim().equals("1")){
	   	                    	    			if (callBack != null) {
	   	                    	                    // The adapter does not remove the item from the list
	   	                    	                    // itself; that is left to the callback.
	   	                    	                    callBack.delShopCart(shopCart);
	   	                    	                }
	   	                    	    		}else{	   	                    	    			
	   	                    	    			Toast.makeText(mContext, "删除记录失败!",Toast.LENGTH_SHORT).show();
	   	                    	    		}	   	                    	    	
	   	                    	    	}
	   	                    	    }
	   	                    	    @Override
	   	                    	    public void onFailure(HttpException error, String msg) {	   	                    	    		   	                    	    	
	   	                    	    	progressDialog.dismiss();
	   	                    	    	Toast.makeText(mContext, "请求删除记录失败,请检查网络!",Toast.LENGTH_SHORT).show();	   	                    	    	
	   	                    	    }
	   	                    	});	   	                    	
	   	                    }
	   	                });
	            	// "否" has an empty handler, so choosing it only closes the dialog.
	            	builder.setNeutralButton("否", new android.content.DialogInterface.OnClickListener(){
	            		public void onClick(DialogInterface dialog, int which) {
	    	            	}
	            	});
	            	builder.create().show();
					
				}
			}
        	
        });
                
        item.txt_minus_shopcart_product_item.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                // The first minus or plus tap puts the row into "sumcount" mode. The mode is
                // stored on the item as well, so a later rebind keeps the confirm button showing.
                if(item2.btn_sumcount_shopcart_product_item.getVisibility()==View.GONE){  
                	shopCart.setOperationType("sumcount");
                	item2.btn_sumcount_shopcart_product_item.setVisibility(View.VISIBLE);
                	item2.shopcartdel.setVisibility(View.GONE);
                }            
                // The count is read back from the text view, so the view and the model must stay
                // in step. An empty text (a null quantity at bind time) counts as 0.
                String countText = item2.txt_count_shopcart_product_item.getText().toString();
                int count = countText.length() == 0 ? 0 : Integer.parseInt(countText);
                // The quantity never drops below 1 here: "2" becomes "1", while "1" or an empty
                // text (0) stays unchanged and the model is not touched.
                if (count > 1){
                    count--;
                    item2.txt_count_shopcart_product_item.setText(count + "");
                    // The model's quantity is taken from the text just set, keeping view and model
                    // equal.
                    mProductList.get(selposition).set_quantity(item2.txt_count_shopcart_product_item.getText().toString());    

                    // The summary label is refreshed from the model after the change.
                    item2.shopcartprcount.setText(shopCart.get_quantity());
                    if (callBack != null) {
                        callBack.changeTotal(null);
                    }
                }
			}
        	
        });
        item.txt_plus_shopcart_product_item.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(item2.btn_sumcount_shopcart_product_item.getVisibility()==View.GONE){
                	shopCart.setOperationType("sumcount");
                	item2.btn_sumcount_shopcart_product_item.setVisibility(View.VISIBLE);
                	item2.shopcartdel.setVisibility(View.GONE);
                }
                String countText = item2.txt_count_shopcart_product_item.getText().toString();
                int count = countText.length() == 0 ? 0 : Integer.parseInt(countText);
                    // There is no upper bound. Starting from an empty text, the first plus gives
                    // "1".
                    count++;
                    item2.txt_count_shopcart_product_item.setText(count + "");
                    mProductList.get(selposition).set_quantity(item2.txt_count_shopcart_product_item.getText().toString());    

                    item2.shopcartprcount.setText(shopCart.get_quantity());
                    if (callBack != null) {
                        callBack.changeTotal(null);
                    }	
                
			}
        	
        });
        
        item.btn_sumcount_shopcart_product_item.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A confirm dialog opens on every tap. The request itself only goes out if the row
				// is still in "sumcount" mode when the user confirms.
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
            	builder.setMessage("确定要修改购买的数量?");
            	builder.setPositiveButton("确定",
   	                new android.content.DialogInterface.OnClickListener() {
   	                    public void onClick(
   	                            DialogInterface dialog,
   	                            int which) {
   	                    	// This check stops a stale dialog from sending again after the row has
   	                    	// already gone back to "del" mode.
   	                    	if(item2.btn_sumcount_shopcart_product_item.getVisibility()!=View.GONE){
   	                    		 RequestParams params=new RequestParams();
            	                	params.addBodyParameter("shopcarid", shopCart.get_shoppid());
            	                	// The quantity sent is whatever the count view shows at
            	                	// confirm time, not the model value.
            	                	params.addBodyParameter("sumcount",item2.txt_count_shopcart_product_item.getText().toString());            	                	
            	                
            	                	HttpUtils http=new HttpUtils();
            	                	http.send(HttpMethod.POST,mContext.getString(R.string.service_url)+"/ShopRecharge/ShoppingCarUpdate.ashx",params, new RequestCallBack<String>(){

            	                	    @Override
            	                	    public void onStart() {
            	                	    	if(progressDialog==null){
            	               	    			progressDialog = ProgressDialog.show(mContext, "", "正在处理...");
            	        	        		}
            	        	           		progressDialog.show();        	                    
            	                	    }

            	                	    @Override
            	                	    public void onLoading(long total, long current, boolean isUploading) {
            	                	        
            	                	    }

            	                	    @Override
            	                	    public void onSuccess(ResponseInfo<String> responseInfo) {
            	                	    	progressDialog.dismiss();
            	                	    	if(responseInfo!=null&&responseInfo.result!=null){
            	                	    		// On success the row returns to "del" mode and the
            	                	    		// quantity is written both as the current value and
            	                	    		// as quantityTmp. quantityTmp is the last confirmed
            	                	    		// value that "取消" restores.
            	                	    		if(responseInfo.result.trim().equals("1")){
            	                	    			item2.btn_sumcount_shopcart_product_item.setVisibility(View.GONE);
            	                	        		item2.shopcartdel.setVisibility(View.VISIBLE);
            	                	        		shopCart.setOperationType("del");
            	                	        		mProductList.get(selposition).set_quantity(item2.txt_count_shopcart_product_item.getText().toString());
            	                	        		mProductList.get(selposition).set_quantityTmp(item2.txt_count_shopcart_product_item.getText().toString());
            	                	        		item2.shopcartprcount.setText(shopCart.get_quantity());
            	                	                if (callBack != null) {
            	                	                    callBack.changeTotal(null);
            	                	                }
            	                	    		}else{	   	                    	    			
            	                	    			Toast.makeText(mContext, "修改购买数量失败!",Toast.LENGTH_SHORT).show();
            	                	    		}	   	                    	    	
            	                	    	}
            	                	    }
            	                	    @Override
            	                	    public void onFailure(HttpException error, String msg) {	   	                    	    		   	                    	    	
            	                	    	progressDialog.dismiss();
            	                	    	Toast.makeText(mContext, "请求修改购买数量失败,请检查网络!",Toast.LENGTH_SHORT).show();	   	                    	    	
            	                	    }
            	                	});	   	     
   	                    	}
   	                    }
   	                });

            	// Cancelling does not go to the server. It only rolls back the local edit.
            	builder.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener(){
            		public void onClick(DialogInterface dialog, int which) {
    	            	// Restore the last confirmed quantity
    	            	if(item2.shopcartdel.getVisibility()==View.GONE){
    	            		item2.shopcartdel.setVisibility(View.VISIBLE);
    	            		item2.btn_sumcount_shopcart_product_item.setVisibility(View.GONE);
    	            		shopCart.setOperationType("del");
    	            		item2.txt_count_shopcart_product_item.setText((shopCart.get_quantityTmp()==null)?"":shopCart.get_quantityTmp());
    	            		mProductList.get(selposition).set_quantity(item2.txt_count_shopcart_product_item.getText().toString());    

    	                    if (callBack != null) {
    	                        callBack.changeTotal(null);
    	                    }
    	                }
    	            	
    	            }
            	});
            	builder.create().show();
			}
        	
        });         
		return convertView;
	}


	/**
	 * ViewUtils.inject fills these fields from the inflated row by the ids in their annotations.
	 * One instance lives in each row's tag.
	 */
	private static class Shopcart_Product_Item {
		@ViewInject(R.id.txt_count_shopcart_product_item)
        private TextView txt_count_shopcart_product_item;
		@ViewInject(R.id.txt_minus_shopcart_product_item)
		private TextView txt_minus_shopcart_product_item;
		@ViewInject(R.id.txt_plus_shopcart_product_item)
		private TextView txt_plus_shopcart_product_item;
		@ViewInject(R.id.btn_sumcount_shopcart_product_item)
		private Button btn_sumcount_shopcart_product_item;
		@ViewInject(R.id.shopcartdel)
		private Button shopcartdel;
		@ViewInject(R.id.shopCartItemChk)
		private CheckBox chk;
		@ViewInject(R.id.shopCartName)
		private TextView shopCartName;
		@ViewInject(R.id.shopCartImage)
		private ImageView shopCartImage;
		@ViewInject(R.id.shopcartprice)
		private TextView shopcartprice;
		@ViewInject(R.id.shopcartprcount)
		private TextView shopcartprcount;
		@ViewInject(R.id.shopcartsize)
		private TextView shopcartsize;
		@ViewInject(R.id.shopcart_product_item_fldactiveprice)
		private TextView shopcart_product_item_fldactiveprice;
		@ViewInject(R.id.shopcart_product_item_color)
		private TextView shopcart_product_item_color;		
		@ViewInject(R.id.shopcart_product_item_relayout_edit)
		private RelativeLayout shopcart_product_item_relayout_edit;
    }
    
    /**
     * The callback may be set, replaced or cleared at any time, since every handler checks it for
     * null when it fires.
     */
    public void setCallBack(SharedWareHouseShopCartCallBack callBack) {
        this.callBack = callBack;
    }
}
