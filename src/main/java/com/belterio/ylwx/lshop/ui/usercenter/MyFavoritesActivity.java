/*
 * Shows the signed-in user's favorite products or favorite shops in one pull-to-refresh list, and
 * two tab buttons switch between the two kinds. Loading runs in an AsyncTask that sends typeid,
 * userid, pageindex and pagecount to CollectionGet.ashx and parses the JSON array. When the task
 * finishes, it posts message 101 (replace) or 102 (append) to that kind's Handler, which moves the
 * page into the list bound to the adapter. The shared fields queryType, fType, updateType and
 * currentPage decide which kind, page and merge mode the next task uses, so each entry point sets
 * them before it starts a task. Adapter row callbacks open product or shop screens, or delete a
 * favorite through CollectionDel.ashx.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.FavoriteProductAdapter;
import com.belterio.ylwx.lshop.adapter.usercenter.FavoriteProductCallback;
import com.belterio.ylwx.lshop.adapter.usercenter.FavoriteShopAdapter;
import com.belterio.ylwx.lshop.adapter.usercenter.FavoriteShopCallback;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.FavoriteProduct;
import com.belterio.ylwx.lshop.entity.FavoriteShop;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopActivity;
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

public class MyFavoritesActivity extends Activity{
	
	@ViewInject(R.id.lv_myfavorite_list)
	PullToRefreshListView lv_favoriteList;

	@ViewInject(R.id.txt_myfavorite_product)
	TextView txtProduct;
	
	@ViewInject(R.id.txt_myfavorite_shop)
	TextView txtShop;
	
	@ViewInject(R.id.img_myfavorite_product)
	ImageView imgProduct;
	
	@ViewInject(R.id.img_myfavorite_shop)
	ImageView imgShop;
	
	@ViewInject(R.id.btn_myfavorite_product)
	LinearLayout btnProduct;
	
	@ViewInject(R.id.btn_myfavorite_shop)
	LinearLayout btnShop;
	
	@ViewInject(R.id.btn_myfavorite_back)
	ImageView btnGoBack;
	
	/**
	 * Each kind has a temp list filled on the main thread from each task's own results and a
	 * shown list bound to its adapter;
	 * the handlers copy temp into shown on the main thread.
	 */
	List<FavoriteProduct> productTempList;
	List<FavoriteProduct> productList;
	FavoriteProductAdapter productAdapter;
	
	List<FavoriteShop> shopTempList;
	List<FavoriteShop> shopList;
	FavoriteShopAdapter shopAdapter;
	Context mContext;
	
	/**
	 * Page index sent as pageindex; a tab load or pull down resets it to 1, and pull up increments
	 * it.
	 */
	int currentPage = 1;
	/**
	 * Fixed page size sent as pagecount with every list request.
	 */
	String pageCount = "10";
	/**
	 * The typeid sent to the server: "2" for products and "1" for shops. The load methods set it
	 * together with fType, and deleteFavorite captures it.
	 */
	String queryType = "2";
	String fType = "product";
	/**
	 * Merge mode, read when a task finishes: "init" or "pullDown" replace the shown list (message
	 * 101), and "pullUp" appends to it (message 102).
	 */
	String updateType = "init";
	
	/**
	 * onPreExecute creates and shows the dialog only while this field is null. The 101 handlers
	 * dismiss it but keep the reference, so later loads show no dialog.
	 */
	private ProgressDialog progressDialog = null;
	ProductHandler productHandler;
	ShopHandler shopHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_favorite);
		// Fills the @ViewInject fields, so it must run before initData and setLinstener, which use
		// those views.
		ViewUtils.inject(this);
		
		productHandler = new ProductHandler();
		shopHandler = new ShopHandler();
		
		// The caller picks the first tab with the favoritetype extra. initData calls equals on it,
		// so it must be present, and a value other than "product" or "shop" starts no load and
		// binds no adapter.
		fType = getIntent().getStringExtra("favoritetype");
		// Set before initData because the adapters and the load methods use it.
		mContext = this;
		
		initData();
		setLinstener();
		
	}
	
	
	private void initData(){
	   productList = new ArrayList<FavoriteProduct>();
	   productTempList = new ArrayList<FavoriteProduct>();
	   productAdapter =  new FavoriteProductAdapter(mContext, productList);
	   
	   shopList = new ArrayList<FavoriteShop>();
	   shopTempList = new ArrayList<FavoriteShop>();
	   shopAdapter =  new FavoriteShopAdapter(mContext, shopList);

	   
	   // The load methods already bind the adapter, so the setAdapter that follows rebinds the
	   // same one.
	   if(fType.equals("product")){
		   loadFavoriteProduct();
		   lv_favoriteList.setAdapter(productAdapter);
	   }
	   else if(fType.equals("shop")){
		   loadFavoriteShop();
		   lv_favoriteList.setAdapter(shopAdapter);
	   }
	   
	}
	
	
	private void setLinstener() {		
		
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MyFavoritesActivity.this.finish();
			}
		});
		
		btnProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFavoriteProduct();
			}
		});
		
		
		btnShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFavoriteShop();
			}
		});
		
		// Refreshes reuse fType and keep queryType, so they re-query whichever tab was loaded
		// last.
		lv_favoriteList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
   		  @Override
   			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
   				// Pull down restarts paging and replaces the list: for example, after three
   				// pull-ups currentPage goes from 4 back to 1.
   				currentPage = 1;
				updateType = "pullDown";
				if(fType.equals("product"))
					new FavoriteProductAsyncTask().execute();
				else  if(fType.equals("shop"))
					new FavoriteShopAsyncTask().execute();
   			}

   		  	@Override
   			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up fetches the next page and appends it: from page 1 this sends pageindex 2
				// with pagecount 10.
				currentPage++;
				updateType = "pullUp";
				if(fType.equals("product"))
					new FavoriteProductAsyncTask().execute();
				else  if(fType.equals("shop"))
					new FavoriteShopAsyncTask().execute();
   			}

   		});
		
		   productAdapter.setProductCallback(new FavoriteProductCallback() {
		   
			@Override
			public void showFavoriteProduct(int position) {
				// Only _spid and _usershopid are carried into the new Product, as its _fldautoid
				// and _flduserdetailid.
				final FavoriteProduct itemObj = (FavoriteProduct)productAdapter.getItem(position);
				final Product productObj = new Product();
				
				productObj.set_fldautoid(itemObj.get_spid());
				productObj.set_flduserdetailid(itemObj.get_usershopid());
				
				showProduct(productObj);
			}

			@Override
			public void delteFavoriteProduct(int position) {
				final FavoriteProduct itemObj = (FavoriteProduct)productAdapter.getItem(position);
				// The row at this position is looked up now and removed once the server confirms.
				deleteFavorite(position,itemObj.get_collectionid());
			}
			   
		   });
		   
		   shopAdapter.setShopCallback(new FavoriteShopCallback() {  
				  
			@Override
			public void showFavoriteShop(int position) {
				final FavoriteShop itemObj = (FavoriteShop)shopAdapter.getItem(position);
				// The shop screen receives a BestShop built from four fields of the favorite row.
				final BestShop shopObj = new BestShop();

				shopObj.set_flduserdetailid(itemObj.get_usershopid());
				shopObj.set_flduserid(itemObj.get_userid());
				shopObj.set_fldphotourl(itemObj.getShoplogo());
				shopObj.set_flddianname(itemObj.getShopname());
				
				showShop(shopObj);
			}

			@Override
			public void deleteFavoriteShop(int position) {
				final FavoriteShop itemObj = (FavoriteShop)shopAdapter.getItem(position);
				deleteFavorite(position,itemObj.get_collectionid());
			}
			   
		   });

	}		
	
	/**
	* description: 查看商品详细
	* @param product 商品对象
	*/
	private void showProduct(Product product){
		Intent myIntent = new Intent();
		
		myIntent.putExtra("product", product);
		myIntent.putExtra("target", Constants.GET_PRDOUCT_COLLECTION);
		myIntent.setClass(mContext, ProductDetailActivity.class);
		
		
		startActivity(myIntent);
	}
	
	/**
	* description: 查看商家详细
	*/
	private void showShop(BestShop shopObj){
		Intent intent = new Intent();
		
		intent.setClass(mContext, ShopActivity.class);
		intent.putExtra("shop", shopObj);
		startActivity(intent);
	}
	
	/**
	 * Switches to the product tab and reloads its first page. Because the product adapter is bound
	 * before the task runs, products shown earlier stay visible until the new page replaces them.
	 */
	private void loadFavoriteProduct(){
		   //Products/CollectionGet.ashx  typeid=2(商品) 商店为(1)
		   
		   txtProduct.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
		   imgProduct.setVisibility(View.VISIBLE);
		   
		   txtShop.setTextColor(Color.BLACK);
		   imgShop.setVisibility(View.GONE);
		   
		   queryType = "2";
		   fType = "product";
		   updateType = "init";
		   currentPage = 1;
		   
		   lv_favoriteList.setAdapter(productAdapter);
		   new FavoriteProductAsyncTask().execute();
	}
	
	/**
	 * Shop counterpart of loadFavoriteProduct: it highlights the shop tab, sets typeid 1, and
	 * reloads page 1 into the shop adapter.
	 */
	private void loadFavoriteShop(){
		   //Products/CollectionGet.ashx  typeid=2(商品) 商店为(1)
		   
		   txtProduct.setTextColor(Color.BLACK);
		   imgProduct.setVisibility(View.GONE);
		   
		   txtShop.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
		   imgShop.setVisibility(View.VISIBLE);
		   
		   queryType = "1";
		   fType = "shop";
		   updateType = "init";
		   currentPage = 1;
		   
		   lv_favoriteList.setAdapter(shopAdapter);
		   new FavoriteShopAsyncTask().execute();
	}
	
	/**
	 * Deletes from whichever kind queryType names at call time. The type is captured in a final
	 * local, so the reply updates that kind even if the tab changes before the server answers.
	 */
	private void deleteFavorite(final int position,String collectionId){

		final String type = queryType;
		// The row is fetched by position now and later removed by identity, so rows added or
		// removed meanwhile do not change which one is deleted.
		final Object item = type.equals("2") ? productList.get(position) : shopList.get(position);
		String url =  mContext.getString(R.string.service_url) + "/Products/CollectionDel.ashx";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("CollectionId", collectionId);		
		HttpUtils httpUtils = new HttpUtils();
		
		httpUtils.send(HttpRequest.HttpMethod.GET,
				url, 
				params, 
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// The endpoint signals success with the body "1". Any other body leaves the list
				// as it is and shows a failure toast.
				if(responseInfo.result.toString().equals("1")){
					if(type.equals("2")){
						Toast.makeText(mContext, "已成功取消商品收藏", Toast.LENGTH_SHORT).show();
						productList.remove(item);
						productAdapter.notifyDataSetChanged();
					}
					else if(type.equals("1")){
						Toast.makeText(mContext, "已成功取消店铺收藏", Toast.LENGTH_SHORT).show();
						shopList.remove(item);
						shopAdapter.notifyDataSetChanged();
					}
				}else{
					  Toast.makeText(mContext, "取消收藏失败",Toast.LENGTH_SHORT).show();	
				}

			}
						
			// A request failure leaves the list untouched and shows no message.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			
			});
	}

	
	/**
	 * Created in onCreate, so it handles messages on the main thread. Message 101 replaces
	 * productList with productTempList, message 102 appends it, and both end the pull-to-refresh
	 * state.
	 */
	private class ProductHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				productList.clear();
				productList.addAll(productTempList);
				productAdapter.notifyDataSetChanged();
				lv_favoriteList.onRefreshComplete();
				// Only the replace path dismisses the progress dialog; init loads take this path,
				// so the dialog opened for them is closed here.
				progressDialog.dismiss();
			}
			
			if (msg.what == 102) {
				productList.addAll(productTempList);
				productAdapter.notifyDataSetChanged();
				lv_favoriteList.onRefreshComplete();
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Same replace and append handling as ProductHandler, applied to shopList and shopAdapter.
	 */
	private class ShopHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				shopList.clear();
				shopList.addAll(shopTempList);
				shopAdapter.notifyDataSetChanged();
				lv_favoriteList.onRefreshComplete();
				progressDialog.dismiss();
			}
			
			if (msg.what == 102) {
				shopList.addAll(shopTempList);
				shopAdapter.notifyDataSetChanged();
				lv_favoriteList.onRefreshComplete();
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Fetches one page of favorite products off the main thread, using the queryType and
	 * currentPage values current when doInBackground runs.
	 */
	private class FavoriteProductAsyncTask extends AsyncTask<RequestParams, Integer, Boolean>{
		private final List<FavoriteProduct> items = new ArrayList<FavoriteProduct>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
			}
		}

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			// Each request gathers only its own page in this task's list; onPostExecute hands it over.
			
			RequestParams param = new RequestParams();
			param.addQueryStringParameter("typeid", queryType);
			// The user id comes from the login info held by the GlobleApp application object.
			param.addQueryStringParameter("userid", ((GlobleApp)getApplication()).getLoginInfo().get_flduserid());
			param.addQueryStringParameter("pageindex", ""+currentPage);
			param.addQueryStringParameter("pagecount",pageCount);
			
			String productUrl =  mContext.getString(R.string.service_url) + "/Products/CollectionGet.ashx";
			
			String result = HttpClient.GetSyncByParams(productUrl, param);
			
			// An empty response leaves items empty and the task still returns true, so an init or
			// pull-down load then clears the shown list.
			if (StringUtils.isNotEmpty(result)) {
				FavoriteProduct[] favoriteProducts = JsonUtil.JsonToObject(result, FavoriteProduct[].class);
				for (FavoriteProduct item : favoriteProducts) {
					items.add(item);
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			productTempList.clear();
			productTempList.addAll(items);
			// updateType is read when the task finishes, not when it starts, to choose replace
			// (101) or append (102). Posting to the handler defers the list update to a later pass
			// of the main loop.
			if (updateType.equals("pullDown") || updateType.equals("init")) {
				productHandler.sendEmptyMessage(101);
			} else if (updateType.equals("pullUp")) {
				productHandler.sendEmptyMessage(102);
			}
		}
	}
	
	/**
	 * Shop counterpart of FavoriteProductAsyncTask: it sends the same request and paging, parses
	 * the reply as FavoriteShop[], and posts to shopHandler.
	 */
	private class FavoriteShopAsyncTask extends AsyncTask<RequestParams, Integer, Boolean>{
		private final List<FavoriteShop> items = new ArrayList<FavoriteShop>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
			}
		}

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			
			RequestParams param = new RequestParams();
			
			param.addQueryStringParameter("typeid", queryType);
			param.addQueryStringParameter("userid", ((GlobleApp)getApplication()).getLoginInfo().get_flduserid());
			param.addQueryStringParameter("pageindex", ""+currentPage);
			param.addQueryStringParameter("pagecount",pageCount);
			
			String productUrl =  mContext.getString(R.string.service_url) + "/Products/CollectionGet.ashx";

			String result = HttpClient.GetSyncByParams(productUrl, param);
			// As in the product task, an empty body yields an empty page that still goes through
			// the handler.
			if (StringUtils.isNotEmpty(result)) {
				FavoriteShop[] favoriteShops = JsonUtil.JsonToObject(result, FavoriteShop[].class);
				for (FavoriteShop item : favoriteShops) {
					items.add(item);
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			shopTempList.clear();
			shopTempList.addAll(items);
			// Same merge choice as the product task: init and pull down replace the list, and pull
			// up appends to it.
			if (updateType.equals("pullDown") || updateType.equals("init")) {
				shopHandler.sendEmptyMessage(101);
			} else if (updateType.equals("pullUp")) {
				shopHandler.sendEmptyMessage(102);
			}
		}
	}
}
