/*
 * Shows one product's detail screen and turns the user's choices into a cart entry or a buy-now
 * order. A direct-purchase product is drawn from the intent's product and shop extras. Any other
 * product is first fetched from a server endpoint that loadData picks by product kind, and its
 * callback then calls initUI. initUI fills the views and builds the popup, in that order, because
 * initPop reads productDetail and initPopItem adds rows to the view that initPop inflates. The
 * bottom buttons open the popup through shopPop, which records doType. When the popup closes, its
 * dismiss listener reads doType and isClickClose to decide between joincar, joinShareWareHouseCar
 * and the buynow confirmation. orderInfo is shared across all of these and collects the ids,
 * count, color, size and user id. addShopCarUrl is set by loadData and read by joincar.
 */
package com.belterio.ylwx.lshop.ui.productdetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.productdetail.ProductDetailPopItemTypeAdapter;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.entity.OrderInfo;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.ProductDetail;
import com.belterio.ylwx.lshop.entity.ProductDetailPopItemType;
import com.belterio.ylwx.lshop.entity.ProductList;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.entity.order.OrderDetail;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopActivity;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.RoundAngleImageView;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

//产品详情
public class ProductDetailActivity extends FragmentActivity {
	/**
	 * Image slideshow, fed by initUI with comma-split URL lists, or with a single blank entry when
	 * the list is missing.
	 */
	@ViewInject(R.id.slideshowView_product_detail_activity)
	private ProductDetailSlideShowView slideshowView_product_detail_activity;

	@ViewInject(R.id.product_detail_activity_fldname)
	private TextView product_detail_activity_fldname;

	@ViewInject(R.id.product_detail_activity_fldpice)
	private TextView product_detail_activity_fldpice;

	@ViewInject(R.id.product_detail_activity_fldactiveprice)
	private TextView product_detail_activity_fldactiveprice;

	@ViewInject(R.id.product_detail_activity_fldnumlists)
	private TextView product_detail_activity_fldnumlists;

	@ViewInject(R.id.product_detail_activity_fldnumbers)
	private TextView product_detail_activity_fldnumbers;

	@ViewInject(R.id.product_detail_activity_fanwei)
	private TextView product_detail_activity_fanwei;

	@ViewInject(R.id.product_detail_activity_flddianname)
	private TextView product_detail_activity_flddianname;

	@ViewInject(R.id.product_detail_activity_juli)
	private TextView product_detail_activity_juli;

	@ViewInject(R.id.product_detail_activity_flddistance)
	private TextView product_detail_activity_flddistance;

	/**
	 * Receives the product's HTML body through loadDataWithBaseURL. JavaScript is switched on for
	 * it in onCreate.
	 */
	@ViewInject(R.id.product_detail_activity_fldcontent)
	private WebView webView_fldcontent;

	@ViewInject(R.id.product_detail_activity_buynow)
	private Button product_detail_activity_buynow;

	@ViewInject(R.id.product_detail_activity_joincar)
	private Button product_detail_activity_joincar;

	@ViewInject(R.id.product_detail_activity_fldactivity_pice)
	private TextView product_detail_activity_fldactivity_pice;

	@ViewInject(R.id.product_detail_activity_goBack)
	private ImageView product_detail_activity_goBack;

	/**
	 * Row that opens the popup only to pick color, size and count. Its doType makes the dismiss
	 * listener do nothing.
	 */
	@ViewInject(R.id.product_detail_activity_xzguige)
	private RelativeLayout xzguige;

	@ViewInject(R.id.product_detail_activity_jinrudianpu)
	private RelativeLayout product_detail_activity_jinrudianpu;

	/**
	 * Tap target for adding to favourites. initUI hides it for iszhinengbipin and discount
	 * products.
	 */
	@ViewInject(R.id.relayout_product_detail_activity_collection)
	private TextView relayout_product_detail_activity_collection;

	@ViewInject(R.id.relative_xljf)
	private RelativeLayout relative_xljf;

	/**
	 * Set true only by the popup's close icon and false by the confirm button and by initUI. The
	 * dismiss listener skips the cart and buy actions while it is true. Closing the popup any
	 * other way keeps whatever value was last set.
	 */
	private boolean isClickClose = false;

	/**
	 * This and the following popup views stay null until initPop looks them up in a freshly
	 * inflated mPopView.
	 */
	private TextView txt_minus_product_detail_pop;
	private TextView txt_count_product_detail_pop;
	private TextView txt_plus_product_detail_pop;
	private Button product_detail_pop_queding;
	private ImageView product_detail_pop_close;
	private TextView product_detail_pop_fldpice;
	private TextView product_detail_pop_fldactiveprice;
	private RoundAngleImageView product_detail_pop_img_fldphotourl;

	/**
	 * Created only in initPop. Until then shopPop does nothing, so the cart, buy and spec buttons
	 * have no effect before initUI has run.
	 */
	private PopupWindow mPopupWindow;
	private View mPopView;
	private Context context;
	/**
	 * Created in initData. The popup listeners and initUI write into it, and joincar,
	 * joinShareWareHouseCar and buynow send it on.
	 */
	private OrderInfo orderInfo;
	private BestShop shop;
	private Product product;
	private ProductDetail productDetail;

	private ProductList productList;

	/**
	 * Query key for ordinary detail requests that do not come from the favourites list.
	 */
	private String adminprouctsid;

	private String ordernum;

	private String discountUrl;
	/**
	 * Set by loadData to the discount or ordinary add-to-cart endpoint. joincar compares it with
	 * the discount endpoint to choose both the body fields and the response messages. joincar runs
	 * only when productDetail is non-null, which only loadData's callback sets, so this is
	 * assigned by then.
	 */
	private String addShopCarUrl;

	/**
	 * Detail endpoint chosen in loadData for the product kind.
	 */
	private String url;

	private BitmapUtils bitmapUtils;
	/**
	 * One progress dialog shared by the detail, favourite and cart requests. Each shows it in
	 * onStart and dismisses it in its callbacks.
	 */
	private ProgressDialog dialog = null;

	protected String TAG = "ProductDetailActivity";
	private Boolean iszhineng;

	/**
	 * Written by shopPop just before the popup shows and read by the popup's dismiss listener to
	 * choose what closing it triggers.
	 */
	private String doType;

	/**
	 * productId and shopId are filled only when the intent target equals
	 * Constants.GET_PRDOUCT_COLLECTION. loadData then sends them instead of adminprouctsid.
	 */
	private String productId;
	private String shopId;

	// 默认的配送地址
	private DeliveryAddress defDeliveryAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activity);
		context = this;
		// Binds the @ViewInject fields and the @OnClick method. It must run after setContentView,
		// since it looks views up in that layout, and before any of those fields are used.
		ViewUtils.inject(this);
		if (this.getIntent().getSerializableExtra("product") != null) {
			product = (Product) this.getIntent().getSerializableExtra(
					"product");
			// Favourites entries are looked up by product and shop id rather than by the admin
			// product id.
			if (this.getIntent().getStringExtra("target") != null
					&& this.getIntent().getStringExtra("target")
							.equals(Constants.GET_PRDOUCT_COLLECTION)) {
				productId = product.get_fldautoid();
				shopId = product.get_flduserdetailid();
			}
			adminprouctsid = product.get_adminprouctsid();
		}
		if (this.getIntent().getSerializableExtra("shop") != null) {
			shop = (BestShop) this.getIntent().getSerializableExtra("shop");
		}
		// Enabled before any content is loaded into the WebView.
		webView_fldcontent.getSettings().setJavaScriptEnabled(true);
		// Runs before initUI or loadData, because both use orderInfo, bitmapUtils and the dialog
		// that it creates.
		initData();
		// With no product extra nothing is loaded or drawn, and the popup is never built.
		if (product != null) {
			// Direct purchases skip the network and draw straight from the intent. That path reads
			// shop, so the intent must also carry a shop extra.
			if (product.getIsZhiGou()) {
				// 直购
				initUI();
			} else {
				loadData();
			}
		}
		// Listeners are attached whatever the loading path. Those that need the popup stay inert
		// until initUI creates it.
		setListener();
	}

	private void initData() {
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		orderInfo = new OrderInfo();
		// The guard keeps a single dialog instance if this method is called again.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("加载中.....");
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private void initPop() {
		// A new popup view is inflated each time, so the color and size rows added later never
		// pile up across calls.
		mPopView = LayoutInflater.from(context).inflate(
				R.layout.product_detail_pop, null);
		// The final true makes the popup focusable, so it takes touch and key input while shown.
		mPopupWindow = new PopupWindow(mPopView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		txt_minus_product_detail_pop = (TextView) mPopView
				.findViewById(R.id.txt_minus_product_detail_pop);
		txt_plus_product_detail_pop = (TextView) mPopView
				.findViewById(R.id.txt_plus_product_detail_pop);
		txt_count_product_detail_pop = (TextView) mPopView
				.findViewById(R.id.txt_count_product_detail_pop);
		product_detail_pop_queding = (Button) mPopView
				.findViewById(R.id.product_detail_pop_queding);
		product_detail_pop_fldpice = (TextView) mPopView
				.findViewById(R.id.product_detail_pop_fldpice);
		product_detail_pop_fldactiveprice = (TextView) mPopView
				.findViewById(R.id.product_detail_pop_fldactiveprice);
		product_detail_pop_close = (ImageView) mPopView
				.findViewById(R.id.product_detail_pop_close);
		product_detail_pop_img_fldphotourl = (RoundAngleImageView) mPopView
				.findViewById(R.id.product_detail_pop_img_fldphotourl);

		// Shows the count already held in orderInfo, which the plus and minus buttons then change.
		txt_count_product_detail_pop.setText(orderInfo.getCount() + "");
		// fldpice文本加删除线
		if (productDetail != null) {

			// Activity items show the old price struck through next to the activity price.
			if (productDetail.get_fldisactivity() != null
					&& productDetail.get_fldisactivity().equals("true")) {
				product_detail_pop_fldpice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				product_detail_pop_fldactiveprice
						.setText(productDetail.get_fldactiveprice() == null ? ""
								: productDetail.get_fldactiveprice());
			}
			if (productDetail != null
					|| !productDetail.get_fldphotourl().equals("")) {
				bitmapUtils.display(product_detail_pop_img_fldphotourl,
						productDetail.get_fldphotourl());
			}

			// For iszhinengbipin products that carry an activity price, that price is written into
			// the popup price field.
			if (product != null
					&& product.getIszhinengbipin() != null
					&& product.getIszhinengbipin()
					&& productDetail != null
					&& productDetail.get_fldactivity_pice() != null) {
				product_detail_pop_fldpice.setText(productDetail
						.get_fldactivity_pice());
			}

			// Discount products with a button type and both sale and super-VIP prices take their
			// price and picture from the discount fields.
			if (product != null && StringUtil.isNotBlank(product.getBtnType())
					&& (product.getIsWeekDiscount() != null || product.getIsMonthDiscount() != null)
					&& (Boolean.TRUE.equals(product.getIsWeekDiscount()) || Boolean.TRUE.equals(product.getIsMonthDiscount()))
					&& StringUtil.isNotBlank(productDetail.get_saleprice())
					&& StringUtil.isNotBlank(productDetail.get_supervipprice())) {
				// Only the button type "优惠星期天" writes the sale price here. Other discount button
				// types leave the price field unset in this branch.
				if (product.getBtnType().equals("优惠星期天")) {
					product_detail_pop_fldpice.setText(productDetail .get_saleprice());
					}
				if (productDetail != null
						|| !productDetail.get_img().equals("")) {
					bitmapUtils.display(product_detail_pop_img_fldphotourl,
							productDetail.get_img());
				}
			} else {
				// Products that fail the discount test show the plain detail price. The + "" turns
				// a null into the text "null" rather than throwing.
				product_detail_pop_fldpice.setText(productDetail
						.get_fldpice() + "");
			}
		} else { //直购
			// With no productDetail, the picture and price come from the product extra.
			if(product.getIsZhiGou()){
			bitmapUtils.display(product_detail_pop_img_fldphotourl,product.get_fldphoto());
			product_detail_pop_fldpice.setText(product.get_fldprice() + "");
			}else{
			product_detail_pop_fldpice.setText(productDetail
					.get_fldpice() + "");}
		}
		// Wires the plus, minus and confirm buttons against the views looked up above.
		setPopListener(mPopView);
		mPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Dispatches on the doType that shopPop stored when the popup was opened.
						if (doType.equals("product_detail_activity_xzguige")) {
							// 仅选择规格时关闭弹框不做处理
						} else if (doType
								.equals("product_detail_activity_joincar")) {
							if (!isClickClose) {
								// A missing productDetail means the direct-purchase path, which
								// adds to the shared-warehouse cart instead of calling joincar.
								if (productDetail == null) {
									joinShareWareHouseCar(orderInfo);
								} else {
									joincar(orderInfo);
								}
							}
						} else if (doType
								.equals("product_detail_activity_buynow")) {
							// Buying asks for a second confirmation before buynow builds the
							// order.
							if (!isClickClose) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage("是否要立即购买?");
								builder.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												buynow();
											}
										});
								builder.setNeutralButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
						} else if (doType
								.equals("product_detail_activity_pay")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage("是否要立即支付?");
							builder.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											buynow();
										}
									});
							builder.setNeutralButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}
					}
				});
		// Marks the close as a cancel before dismissing, so the dismiss listener performs no
		// action.
		product_detail_pop_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isClickClose = true;
				mPopupWindow.dismiss();
			}
		});
	}

	private void setPopListener(View mPopView) {
		txt_minus_product_detail_pop
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The count is kept as a string in orderInfo. A non-numeric value throws
						// NumberFormatException here.
						int count = Integer
								.parseInt(orderInfo.getCount());
						// The count never drops below 1. For example, 2 becomes 1, and pressing
						// minus at 1 changes nothing.
						if (count > 1) {
							orderInfo.setCount((count - 1) + "");
							txt_count_product_detail_pop.setText(orderInfo
									.getCount() + "");
						}
					}
				});

		txt_plus_product_detail_pop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 智能大比拼不加减购物数量
				if (product != null && product.getIszhinengbipin() != null
						&& product.getIszhinengbipin()) {

				} else if (null != product && StringUtil.isNotBlank(product.getBtnType())
						&& (product.getIsWeekDiscount() != null || product.getIsMonthDiscount() != null)
						&& (Boolean.TRUE.equals(product.getIsWeekDiscount()) || Boolean.TRUE.equals(product.getIsMonthDiscount()))) {
					// Among discount products only the button type "优惠星期天" lets the count grow,
					// and there is no upper limit for it.
					if(product.getBtnType().equals("优惠星期天")){
					int count = Integer.parseInt(orderInfo.getCount());
					orderInfo.setCount(( count + 1) + "");
					txt_count_product_detail_pop.setText(orderInfo.getCount() + "");
					}
				} else if (productDetail != null) {
					int count = Integer.parseInt(orderInfo.getCount());
					int fldnumbers = Integer.parseInt(productDetail
							.get_fldnumlists());
					// Normal products are capped at the server stock fldnumlists. For example, with
					// stock "5", the count stops at 5.
					if (count < fldnumbers) {
						orderInfo.setCount((count + 1) + "");
						txt_count_product_detail_pop.setText(orderInfo
								.getCount() + "");
					}
				} else {
					// Direct-purchase items have no stock value to check, so the count grows
					// without a limit.
					int count = Integer.parseInt(orderInfo.getCount());
					orderInfo.setCount((count + 1) + "");
					txt_count_product_detail_pop.setText(orderInfo.getCount()
							+ "");
				}
			}
		});

		product_detail_pop_queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears a cancel left over from an earlier close, so this dismiss carries out the
				// chosen action.
				isClickClose = false;
				// 智能大比拼库存不校验，颜色和规格
				if (product != null) {
					// iszhinengbipin and discount products skip the color, size and stock checks
					// and close the popup straight away.
					if ((product.getIszhinengbipin() != null && product
							.getIszhinengbipin())
							|| (product != null
									&& (product.getIsWeekDiscount() != null || product.getIsMonthDiscount() != null) 
									&& (Boolean.TRUE.equals(product.getIsWeekDiscount()) || Boolean.TRUE.equals(product.getIsMonthDiscount())))) {

					} else {
						// Color is required when the product lists colors and orderInfo still
						// holds "无". The check reads the product extra, not productDetail.
						if (product.get_flcolor() != null
								&& !product.get_flcolor().equals("")
								&& "无".equals(orderInfo.getColor())) {
							Toast.makeText(context, "请选择颜色!",
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (product.get_fldsize() != null
								&& !product.get_fldsize().equals("")
								&& "无".equals(orderInfo.getSize())) {
							Toast.makeText(context, "请选择规格!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// A stock value that does not parse is only printed. The popup then still
						// closes and the action goes ahead.
						try {

							// A stock of 0 or less stops the action. For example, fldallcount "0"
							// shows the out-of-stock toast and keeps the popup open.
							if (product.get_fldallcount() != null) {
								int fldnumbers = Integer.parseInt(product
										.get_fldallcount());
								if (fldnumbers <= 0) {
									Toast.makeText(context, "产品库存不足!", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}
							if (productDetail != null) {
								int fldnumbers = Integer.parseInt(productDetail
										.get_fldnumlists());
								if (fldnumbers <= 0) {
									Toast.makeText(context, "产品库存不足!", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Dismissing fires the listener set in initPop, which then acts on doType.
					// With no product, nothing happens.
					mPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Bound by ViewUtils.inject. It opens MainActivity with allorder set to 2, then finishes this
	 * screen.
	 */
	@OnClick(value = R.id.main_tab_shopcar)
	public void goshopcart(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("allorder", 2);
		startActivity(intent);
		finish();
		// 点击购物车
	}

	private void setListener() {

		// Adding to favourites needs a confirmation and a logged-in user. Otherwise the login
		// screen opens.
		relayout_product_detail_activity_collection
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("是否要加入收藏?");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 判断是否登录
										if (LoginUtils.getValLogin(context)) {
											collection();
										} else {
											LoginUtils.openLogin(context);
										}
									}
								});
						builder.setNeutralButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					}
				});

		// Opens the shop screen only once detail data exists. The BestShop it passes is built from
		// productDetail, with each null field replaced by "".
		product_detail_activity_jinrudianpu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (productDetail != null) {
							BestShop shop = new BestShop();
							shop.set_flduserid(productDetail.get_flduserid() != null ? productDetail
									.get_flduserid() : "");
							shop.set_flduserdetailid(productDetail
									.get_flduserdetailid() != null ? productDetail
									.get_flduserdetailid() : "");
							shop.set_flddianname(productDetail.get_flddianname() != null ? productDetail
									.get_flddianname() : "");
							shop.set_fldphotourl(productDetail.get_fldstorephone() != null ? productDetail
									.get_fldstorephone() : "");
							shop.set_fldusername(productDetail.get_fldusername() != null ? productDetail
									.get_fldusername() : "");
							shop.set_fldbackup2(productDetail.get_contactphone() != null ? productDetail
									.get_contactphone() : "");
							shop.set_fldbackup3(productDetail.get_peisong() != null ? productDetail
									.get_peisong() : "");
							Intent openShop = new Intent();
							openShop.setClass(context, ShopActivity.class);
							openShop.putExtra("shop", shop);
							startActivity(openShop);
						}
					}
				});

		xzguige.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shopPop("product_detail_activity_xzguige");
			}
		});
		// Cart and buy both require login before the popup opens. Each passes its own doType.
		product_detail_activity_joincar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 判断是否登录
						if (LoginUtils.getValLogin(context)) {
							shopPop("product_detail_activity_joincar");
						} else {
							LoginUtils.openLogin(context);
						}
					}
				});
		product_detail_activity_buynow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 判断是否登录
						if (LoginUtils.getValLogin(context)) {
							shopPop("product_detail_activity_buynow");
						} else {
							LoginUtils.openLogin(context);
						}
					}
				});
		product_detail_activity_goBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {// 2为返回
						// Result code 2 is set the same way here and in onKeyDown, so the caller
						// receives it on either way back.
						setResult(2);
						ProductDetailActivity.this.finish();
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key after the result is set, so the default back
		// handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			ProductDetailActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Needs loaded detail data and login info. If either is missing the method does nothing, and
	 * no toast is shown.
	 */
	private void collection() {
		if (productDetail != null) {
			final GlobleApp gloableApp = (GlobleApp) context
					.getApplicationContext();
			if (gloableApp != null) {
				if (gloableApp.getLoginInfo() != null) {
					orderInfo.setUserid(gloableApp.getLoginInfo()
							.get_flduserid());

					// The ids are sent as query-string parameters even though the method is POST.
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("proid",
							productDetail.get_fldautoid());
					params.addQueryStringParameter("shopid",
							productDetail.get_flduserdetailid());

					params.addQueryStringParameter("userid", gloableApp
							.getLoginInfo().get_flduserid());

					HttpUtils http = new HttpUtils();
					http.send(HttpMethod.POST, context
							.getString(R.string.service_url)
							+ "/Products/Collection.ashx",
							params, new RequestCallBack<String>() {
								@Override
								public void onStart() {
									if (dialog != null) {
										dialog.show();
									}
								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {

								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									dialog.dismiss();
									if (responseInfo.result != null) {
										// "1" means newly added and "0" means already in
										// favourites. Any other reply only closes the dialog.
										if (responseInfo.result.equals("1")) {
											Toast.makeText(context, "收藏成功",
													Toast.LENGTH_SHORT).show();
										} else if (responseInfo.result
												.equals("0")) {
											Toast.makeText(context, "产品已收藏",
													Toast.LENGTH_SHORT).show();
										}
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									dialog.dismiss();
									Toast.makeText(context, "请求产品收藏失败,请检查网络!",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		}
	}

	private void shopPop(String doType) {
		// Stored before the popup is shown, so the dismiss listener acts on the latest button.
		this.doType = doType;
		if (mPopupWindow != null) {
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(
					android.R.color.white));
			// Anchored to the bottom bar, at the bottom edge and centred horizontally.
			mPopupWindow.showAtLocation(
					(View) findViewById(R.id.product_detail_activity_bottom),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mPopupWindow.isShowing();
		}
	}

	/**
	 * The request and the later cart URL depend on the product kind: smart ranking, discount
	 * ("优惠生活"), or ordinary product. Smart ranking adds to the ordinary product cart.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		if (product != null && product.getIszhinengbipin() != null
				&& product.getIszhinengbipin()) { // 智能榜

			// iszhinengbipin products are looked up by productid on the ordinary detail endpoint.
			params.addQueryStringParameter("productid", product.get_fldautoid());

			url = context.getString(R.string.service_url)
					+ "/Products/ProductDetail.ashx";
			addShopCarUrl = context.getString(R.string.service_url)
					+ "/Products/AddShoppingCar.ashx";
		} else if (product != null && (product.getIsWeekDiscount() != null || product.getIsMonthDiscount() != null)
				&& (Boolean.TRUE.equals(product.getIsWeekDiscount()) || Boolean.TRUE.equals(product.getIsMonthDiscount()))) { // 优惠生活

			// Discount products use their own endpoint and send the id under the key pid.
			params.addQueryStringParameter("pid", product.get_fldautoid());

			url = context.getString(R.string.service_url)
					+ "/Discount/OneProduct.ashx";
			addShopCarUrl = context.getString(R.string.service_url)
					+ "/Discount/AddShoppingCar.ashx";
		} else {
			// Ordinary products are fetched by product and shop id when opened from favourites,
			// and by admin product id otherwise.
			if (this.getIntent().getStringExtra("target") != null
					&& this.getIntent().getStringExtra("target")
							.equals(Constants.GET_PRDOUCT_COLLECTION)) {
				params.addQueryStringParameter("proid", productId);
				params.addQueryStringParameter("shopdetailid", shopId);
			} else {
				params.addQueryStringParameter("adminproductid", adminprouctsid);
			}

			url = context.getString(R.string.service_url)
					+ "/Products/ProductDetail.ashx";
			addShopCarUrl = context.getString(R.string.service_url)
					+ "/Products/AddShoppingCar.ashx";
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (dialog != null) {
							dialog.show();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						if (responseInfo.result != null) {
							// The reply is parsed as a JSON array of details. If parsing gives
							// null, the screen stays unfilled.
							ProductDetail[] list = JsonUtil.JsonToObject(
									responseInfo.result,
									ProductDetail[].class);
							if (list != null) {
								if (list.length > 0) {
									// Only the first element of the returned array is used. An
									// empty array leaves the screen unfilled.
									productDetail = list[0];
									initUI();
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(context, "请求产品详情失败,请检查网络!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initUI() {
		// Server-loaded products use this branch. Direct purchases, where productDetail is null,
		// use the else branch at the end.
		if (productDetail != null) {
			product_detail_activity_fldname
					.setText(productDetail.get_fldname() == null ? ""
							: productDetail.get_fldname());
			product_detail_activity_fldpice
					.setText(productDetail.get_fldpice() == null ? ""
							: productDetail.get_fldpice());
			// Missing stock and count values default to "0" here. The popup's plus button later
			// parses fldnumlists as an integer.
			product_detail_activity_fldnumlists
					.setText(productDetail.get_fldnumlists() == null ? "0"
							: productDetail.get_fldnumlists());
			product_detail_activity_fldnumbers
					.setText(productDetail.get_fldnumbers() == null ? "0"
							: productDetail.get_fldnumbers());
			product_detail_activity_fanwei
					.setText((productDetail.get_peisong() == null ? ""
							: productDetail.get_peisong()));
			
				// iszhinengbipin products with an activity price hide the count row, the
				// favourites button and the cart button, and show the count as 1.
				if (product != null && product.getIszhinengbipin() != null && product.getIszhinengbipin()
					&& productDetail != null
					&& productDetail.get_fldactivity_pice() != null) {
				// 智能榜数量和收藏按钮不显示
				isClickClose = false;
				relative_xljf.setVisibility(View.INVISIBLE);

				product_detail_activity_fldnumbers
						.setText("1");
				relayout_product_detail_activity_collection
						.setVisibility(View.INVISIBLE);
				product_detail_activity_joincar.setVisibility(View.INVISIBLE);
				// fldpice文字划线
				product_detail_activity_fldpice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				// fldactiveprice文本赋值
				product_detail_activity_fldactiveprice
						.setText(productDetail.get_fldactivity_pice() == null ? ""
								: productDetail.get_fldactivity_pice());

				if (product != null && product.getIszhinengbipin() != null
						&& product.getIszhinengbipin()) {
					// 智能榜图片
					if (productDetail.get_fldphotourls() != null) {
						// The image list is comma separated. For example, "a.jpg,b.jpg" gives two
						// slides.
						String[] uri = productDetail.get_fldphotourls().split(
								",");
						if (uri.length > 0) {
							slideshowView_product_detail_activity.setImages(uri);
						} else {
							slideshowView_product_detail_activity
									.setImages(new String[] { "" });
						}
					} else {
						slideshowView_product_detail_activity
								.setImages(new String[] { "" });
					}
					// 产品详情
					webView_fldcontent.loadDataWithBaseURL(null,
							productDetail.get_fldcontent(), "text/html",
							"utf-8", null);
				} else {// 店铺榜数据
					if (productDetail.get_fldbackup2() != null) {
						String[] uri = productDetail.get_fldbackup2().split(",");
						if (uri.length > 0) {
							slideshowView_product_detail_activity.setImages(uri);
						} else {
							slideshowView_product_detail_activity
									.setImages(new String[] { "" });
						}
					} else {
						slideshowView_product_detail_activity
								.setImages(new String[] { "" });
					}
					webView_fldcontent.loadDataWithBaseURL(null,
							productDetail.get_fldcontent(), "text/html",
							"utf-8", null);
				}
			} else if (null != product && StringUtil.isNotBlank(product.getBtnType())
					&& (product.getIsWeekDiscount() != null || product.getIsMonthDiscount() != null)
					&& (Boolean.TRUE.equals(product.getIsWeekDiscount()) || Boolean.TRUE.equals(product.getIsMonthDiscount()))
					&& null != productDetail
					&& productDetail.get_saleprice() != null
					&& StringUtil.isNotBlank(productDetail.get_supervipprice())) {
				isClickClose = false;
				product_detail_activity_fldname
				.setText(productDetail.get_proname() == null ? ""
						: productDetail.get_proname()); // 产品名称
				relative_xljf.setVisibility(View.INVISIBLE);

				product_detail_activity_fldnumbers
						.setText("1");
				relayout_product_detail_activity_collection
						.setVisibility(View.INVISIBLE);
				product_detail_activity_joincar.setVisibility(View.INVISIBLE);

				product_detail_activity_flddianname
						.setText(productDetail.get_flddianname() == null ? ""
								: productDetail.get_flddianname());

				product_detail_activity_fldactiveprice.setText(productDetail.get_saleprice()); // saleprice 销售价格

				if (productDetail.get_imgs() != null) {
					String[] uri = productDetail.get_imgs().split(",");
					if (uri.length > 0) {
						slideshowView_product_detail_activity.setImages(uri);
					} else {
						slideshowView_product_detail_activity
								.setImages(new String[] { "" });
					}
				} else {
					slideshowView_product_detail_activity
							.setImages(new String[] { "" });
				}

				// The discount HTML comes from get_contents rather than get_fldcontent.
				webView_fldcontent.loadDataWithBaseURL(null,
						productDetail.get_contents(), "text/html", "utf-8",
						null);
			} else {
				if (productDetail.get_fldbackup2() != null) {
					String[] uri = productDetail.get_fldbackup2().split(",");
					if (uri.length > 0) {
						slideshowView_product_detail_activity.setImages(uri);
					} else {
						slideshowView_product_detail_activity
								.setImages(new String[] { "" });
					}
				} else {
					slideshowView_product_detail_activity
							.setImages(new String[] { "" });
				}

				webView_fldcontent.loadDataWithBaseURL(null,
						productDetail.get_fldcontent(), "text/html", "utf-8",
						null);
			}
			// Runs after every branch above. When fldisactivity is "true", it overwrites the
			// active price that any branch set.
			if (productDetail.get_fldisactivity() != null
					&& productDetail.get_fldisactivity().equals("true")) {
				// fldpice文字划线
				product_detail_activity_fldpice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				// fldactiveprice文本赋值
				product_detail_activity_fldactiveprice
						.setText(productDetail.get_fldactiveprice() == null ? ""
								: productDetail.get_fldactiveprice());
			}
			product_detail_activity_flddianname
					.setText(productDetail.get_flddianname() == null ? ""
							: productDetail.get_flddianname());
			// The activity price is shown with "积分" in front, or blank when it is missing.
			product_detail_activity_fldactivity_pice
					.setText(productDetail.get_fldactivity_pice() == null ? "": "积分" + productDetail.get_fldactivity_pice());

			
			// A blank distance hides the whole distance row instead of showing an empty value.
			if(product.get_flddistance()!=null&&!product.get_flddistance().equals("")){
			product_detail_activity_flddistance
					.setText(product.get_flddistance() == null ? ""
							: product.get_flddistance());
			}else{
				product_detail_activity_juli.setVisibility(View.GONE);		
			}

			// iszhinengbipin and discount orders use the ids from the product extra. Ordinary
			// orders use the ids returned by the server.
			if (product != null && product.getIszhinengbipin() != null
					&& product.getIszhinengbipin()) {
				// 智能榜产品id
				orderInfo.setProid(product.get_fldautoid());
				orderInfo.setShopid(product.get_flduserdetailid());
			} else if (null != product && (product.getIsWeekDiscount() != null || product.getIsMonthDiscount() != null)
					&& (Boolean.TRUE.equals(product.getIsWeekDiscount()) || Boolean.TRUE.equals(product.getIsMonthDiscount()))) {
				orderInfo.setProid(product.get_fldautoid());
				orderInfo.setShopid(product.get_flduserdetailid());
			} else {
				// 真实id
				orderInfo.setProid(productDetail.get_fldautoid());
				orderInfo.setShopid(productDetail.get_flduserdetailid());
			}

			// 初始化产品详情的弹出框
			initPop();

			// 初始化颜色和规格
			initPopItem(productDetail);
		} else {
			// Direct purchases use the product's fldid and, further down, the shop extra's user id
			// as the shop id.
			orderInfo.setProid(product.get_fldid());
			if (StringUtil.isNotBlank(product.get_fldphoto())) {
				String[] imgs = { product.get_fldphoto() };
				slideshowView_product_detail_activity.setImages(imgs);
			}
			product_detail_activity_fldname
					.setText(product.get_fldname() == null ? "" : product
							.get_fldname());
			product_detail_activity_fldpice
					.setText(product.get_fldprice() == null ? "" : product
							.get_fldprice());
			product_detail_activity_fldnumlists.setText(product
					.get_fldsalecount() == null ? "" : product
					.get_fldsalecount());
			product_detail_activity_fldnumbers
					.setText(product.get_fldallcount() == null ? "" : product
							.get_fldallcount());
			product_detail_activity_fanwei
					.setText(shop.get_fldbackup3() == null ? "" : shop
							.get_fldbackup3());
			product_detail_activity_flddianname
					.setText(shop.get_flddianname() == null ? "" : shop
							.get_flddianname());
            if(product.get_flddistance()!=null&&!product.get_flddistance().equals("")){
			product_detail_activity_flddistance
					.setText(product.get_flddistance() == null ? ""
							: product.get_flddistance());
			}else{
				product_detail_activity_juli.setVisibility(View.GONE);	
						
			}
			// 商店id
			orderInfo.setShopid(shop.get_flduserid());

			// 产品详情
			webView_fldcontent.loadDataWithBaseURL(null,
					product.get_fldcontent(), "text/html", "utf-8", null);
			// Unlike the iszhinengbipin and discount branches, this branch keeps the cart button
			// visible.
			product_detail_activity_joincar.setVisibility(View.VISIBLE);

			// 初始化产品详情的弹出框
			initPop();

			// 初始化颜色和规格
			initPopItem(productDetail);
		}
	}

	/**
	 * Color is added before size, so the popup lists the color row above the size row.
	 */
	private void initPopItem(ProductDetail productDetail) {
		initFlcolor(productDetail);
		initFldsize(productDetail);
	}

	/**
	 * Adds a color row only when there are colors. Otherwise the color is set to null, which the
	 * confirm button's "无" check does not block.
	 */
	private void initFlcolor(ProductDetail productDetail) {
		LinearLayout lin = (LinearLayout) mPopView
				.findViewById(R.id.items_product_detail_pop);
		View view = LayoutInflater.from(context).inflate(
				R.layout.product_detail_pop_item, null);
		TextView v = (TextView) view
				.findViewById(R.id.txt_product_list_province_pop_item);
		final GridView g = (GridView) view
				.findViewById(R.id.grd_product_detail_pop_item);
		if (productDetail != null) {
			if (productDetail.get_flcolor() != null
					&& productDetail.get_flcolor().trim().length() > 0) {
				v.setText("颜色");
				lin.addView(view);

				// Server colors are split on ";". For example, "red;blue" gives two cells.
				String[] flcolors = productDetail.get_flcolor().split(";");
				final List<ProductDetailPopItemType> list = new ArrayList<ProductDetailPopItemType>();
				for (String flcolor : flcolors) {
					ProductDetailPopItemType product = new ProductDetailPopItemType();
					product.setText(flcolor);
					product.setCheck(false);
					list.add(product);
				}
				final ProductDetailPopItemTypeAdapter pr = new ProductDetailPopItemTypeAdapter(
						view.getContext(), list);
				g.setAdapter(pr);
				g.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The tapped color goes into orderInfo, and every other entry with
						// different text is unchecked. Entries are matched by text, so duplicate
						// texts stay checked together.
						orderInfo.setColor(list.get(arg2).getText());
						list.get(arg2).setCheck(true);
						for (ProductDetailPopItemType info : list) {
							if (!info.getText().equals(
									list.get(arg2).getText())) {
								info.setCheck(false);
							}
						}
						pr.notifyDataSetChanged();
					}
				});
			} else {
				orderInfo.setColor(null);
			}
		} else {
			if (this.product.get_flcolor() != null
					&& this.product.get_flcolor().trim().length() > 0) {
				v.setText("颜色");
				lin.addView(view);

				// Direct-purchase colors from the product extra are split on "," rather than ";".
				String[] flcolors = this.product.get_flcolor().split(",");
				final List<ProductDetailPopItemType> list = new ArrayList<ProductDetailPopItemType>();
				for (String flcolor : flcolors) {
					ProductDetailPopItemType product = new ProductDetailPopItemType();
					product.setText(flcolor);
					product.setCheck(false);
					list.add(product);
				}
				final ProductDetailPopItemTypeAdapter pr = new ProductDetailPopItemTypeAdapter(
						view.getContext(), list);
				g.setAdapter(pr);
				g.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						orderInfo.setColor(list.get(arg2).getText());
						list.get(arg2).setCheck(true);
						for (ProductDetailPopItemType info : list) {
							if (!info.getText().equals(
									list.get(arg2).getText())) {
								info.setCheck(false);
							}
						}
						pr.notifyDataSetChanged();
					}
				});
			} else {
				orderInfo.setColor(null);
			}
		}
	}

	/**
	 * Mirrors initFlcolor for sizes. The chosen size is written to orderInfo, or null when there
	 * are no sizes.
	 */
	private void initFldsize(ProductDetail productDetail) {
		LinearLayout lin = (LinearLayout) mPopView
				.findViewById(R.id.items_product_detail_pop);
		View view = LayoutInflater.from(context).inflate(
				R.layout.product_detail_pop_item, null);
		TextView v = (TextView) view
				.findViewById(R.id.txt_product_list_province_pop_item);
		final GridView g = (GridView) view
				.findViewById(R.id.grd_product_detail_pop_item);
		if (productDetail != null) {
			if (productDetail.get_fldsize() != null
					&& productDetail.get_fldsize().trim().length() > 0) {
				v.setText("规格");
				lin.addView(view);

				// Server sizes are split on ";", and those from the product extra are split on ","
				// below.
				String[] fldsizes = productDetail.get_fldsize().split(";");
				final List<ProductDetailPopItemType> list = new ArrayList<ProductDetailPopItemType>();
				for (String fldsize : fldsizes) {
					ProductDetailPopItemType product = new ProductDetailPopItemType();
					product.setText(fldsize);
					product.setCheck(false);
					list.add(product);
				}
				final ProductDetailPopItemTypeAdapter pr = new ProductDetailPopItemTypeAdapter(
						view.getContext(), list);
				g.setAdapter(pr);
				g.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						orderInfo.setSize(list.get(arg2).getText());
						list.get(arg2).setCheck(true);
						for (ProductDetailPopItemType info : list) {
							if (!info.getText().equals(
									list.get(arg2).getText())) {
								info.setCheck(false);
							}
						}
						pr.notifyDataSetChanged();
					}
				});
			} else {
				orderInfo.setSize(null);
			}
		} else {
			if (this.product.get_fldsize() != null
					&& this.product.get_fldsize().trim().length() > 0) {
				v.setText("规格");
				lin.addView(view);

				String[] fldsizes = this.product.get_fldsize().split(",");
				final List<ProductDetailPopItemType> list = new ArrayList<ProductDetailPopItemType>();
				for (String fldsize : fldsizes) {
					ProductDetailPopItemType product = new ProductDetailPopItemType();
					product.setText(fldsize);
					product.setCheck(false);
					list.add(product);
				}
				final ProductDetailPopItemTypeAdapter pr = new ProductDetailPopItemTypeAdapter(
						view.getContext(), list);
				g.setAdapter(pr);
				g.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						orderInfo.setSize(list.get(arg2).getText());
						list.get(arg2).setCheck(true);
						for (ProductDetailPopItemType info : list) {
							if (!info.getText().equals(
									list.get(arg2).getText())) {
								info.setCheck(false);
							}
						}
						pr.notifyDataSetChanged();
					}
				});
			} else {
				orderInfo.setSize(null);
			}
		}
	}

	/**
	 * Without login info the method returns silently and sends nothing.
	 */
	private void joincar(OrderInfo orderInfo) {
		final GlobleApp gloableApp = (GlobleApp) context
				.getApplicationContext();
		if (gloableApp != null) {
			if (gloableApp.getLoginInfo() != null) {
				orderInfo.setUserid(gloableApp.getLoginInfo().get_flduserid());
				RequestParams params = new RequestParams();
				params.addBodyParameter("userid", orderInfo.getUserid());
				// The discount endpoint gets only the ids and the count. The ordinary endpoint
				// also gets the chosen color and size.
				if (addShopCarUrl.equals(context
						.getString(R.string.service_url)
						+ "/Discount/AddShoppingCar.ashx")) {
					params.addBodyParameter("proid", orderInfo.getProid());
					params.addBodyParameter("shopid", orderInfo.getShopid());
					params.addBodyParameter("count", orderInfo.getCount());
				} else {
					params.addBodyParameter("proid", orderInfo.getProid());
					params.addBodyParameter("shopid", orderInfo.getShopid());
					params.addBodyParameter("count", orderInfo.getCount());
					params.addBodyParameter("color", orderInfo.getColor());
					params.addBodyParameter("size", orderInfo.getSize());
				}

				HttpUtils http = new HttpUtils();
				http.send(HttpMethod.POST, addShopCarUrl, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								if (dialog != null) {
									dialog.show();
								}
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								if (dialog != null) {
									dialog.dismiss();
								}

								// Each endpoint has its own reply codes: "1" or "nopro" for
								// discount, and "1" or "0" for ordinary. Other replies show
								// nothing.
								if (addShopCarUrl.equals(context
										.getString(R.string.service_url)
										+ "/Discount/AddShoppingCar.ashx")) {
									if (responseInfo != null
											&& responseInfo.result != null) {
										if (responseInfo.result.equals("1")) {
											Toast.makeText(context, "添加成功",
													Toast.LENGTH_SHORT).show();
										} else if (responseInfo.result
												.equals("nopro")) {
											Toast.makeText(context, "没有此产品",
													Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									if (responseInfo != null
											&& responseInfo.result != null) {
										if (responseInfo.result.equals("1")) {
											Toast.makeText(context, "加入购物车成功!",
													Toast.LENGTH_SHORT).show();
										} else if (responseInfo.result
												.equals("0")) {
											Toast.makeText(context, "加入购物车失败!",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog.dismiss();
								Toast.makeText(context, "网络错误,加入购物车失败!",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

	/**
	 * Builds the order locally and hands it to OrderClearingActivity. Nothing is sent to the
	 * server here, and without login info nothing happens.
	 */
	private void buynow() {
		GlobleApp gloableApp = (GlobleApp) context.getApplicationContext();
		if (gloableApp != null) {
			if (gloableApp.getLoginInfo() != null) {
				SubOrder subOrder = new SubOrder();
				subOrder.setOrderInfo(orderInfo);
				subOrder.setJumpType("buynow");

				List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
				String price;
				// 只有查看智能榜详情才进入此
				if (product != null && product.getIszhinengbipin() != null
						&& product.getIszhinengbipin()) {
					// iszhinengbipin orders are priced at the activity price from the detail data.
					subOrder.setIszhinengdabipin(product.getIszhinengbipin());
					price = productDetail.get_fldactivity_pice();
				} else if (null != product && StringUtil.isNotBlank(product.getBtnType())
						&& (product.getIsWeekDiscount() != null || product.getIsMonthDiscount() != null)
						&& (Boolean.TRUE.equals(product.getIsWeekDiscount()) || Boolean.TRUE.equals(product.getIsMonthDiscount()))) {
					// Copies the discount name and image into the ordinary fields, so the
					// OrderDetail built below reads them.
					productDetail.set_fldname(productDetail.get_proname()); // 产品
					productDetail.set_fldphotourl(productDetail.get_img()); // 设置图片
					// The week flag is set only with the "优惠星期天" button and the month flag only
					// with "月月特价". The sale price is used in both cases.
					if (Boolean.TRUE.equals(product.getIsWeekDiscount()) && product.getBtnType().equals("优惠星期天")) {
						subOrder.setIsWeekDiscount(product.getIsWeekDiscount());
					} else if ( Boolean.TRUE.equals(product.getIsMonthDiscount()) && product.getBtnType().equals("月月特价") ) {
						subOrder.setIsMonthDiscount(product.getIsMonthDiscount());
						}
						price = productDetail.get_saleprice();
				} else if (productDetail != null) {
					// Ordinary products use the active price when fldisactivity is "true", and the
					// list price otherwise.
					if ("true".equals(productDetail.get_fldisactivity())) {
						price = productDetail.get_fldactiveprice();
					} else {
						price = productDetail.get_fldpice();
					}
				} else {
					price = product.get_fldprice();
				}
				OrderDetail orderDetail;
				if (productDetail != null) {
					orderDetail = new OrderDetail(orderInfo.getColor(), price,
							orderInfo.getCount(), productDetail.get_fldname(),
							orderInfo.getSize(),
							productDetail.get_fldphotourl());
				} else {
					// Direct purchases take size, name and photo from the product extra and mark
					// the order as direct, with every discount flag cleared.
					orderDetail = new OrderDetail(orderInfo.getColor(), price,
							orderInfo.getCount(), product.get_fldname(),
							product.get_fldsize(), product.get_fldphoto());
					orderDetail.setPid(product.get_fldid());
					// 单个产品直购标识符
					subOrder.setIsZhiGou(true);
					subOrder.setIsWeekDiscount(false);
					subOrder.setIsMonthDiscount(false);
					subOrder.setIszhinengdabipin(false);
					subOrder.setIscompany(product.getIscompany());
				}

				orderDetails.add(orderDetail);
				// The total is price times count in BigDecimal. For example, "12.50" times "3"
				// gives "37.50". A null or non-numeric price throws here.
				BigDecimal sum = new BigDecimal(price);
				BigDecimal count = new BigDecimal(orderInfo.getCount());
				subOrder.setSummoney(sum.multiply(count).toString());
				subOrder.setBtnType(product.getBtnType());

				subOrder.setOrderDetails(orderDetails);
				Intent intent = new Intent();
				intent.putExtra("subOrder", subOrder);
				intent.setClass(context, OrderClearingActivity.class);
				startActivity(intent);

			}
		}
	}

	/**
	 * 加入共享仓库购物车
	 * 
	 * @param orderInfo
	 */
	private void joinShareWareHouseCar(OrderInfo orderInfo) {

		GlobleApp gloableApp = (GlobleApp) context.getApplicationContext();
		// State 0 is the only case that upDate handles, and it shows the cart toasts.
		int State = 0;
		RequestParams params = new RequestParams(); // 创建请求参数
		// If login info is missing, the first line throws. The exception is printed and the
		// request is still sent with no parameters.
		try {
			params.addBodyParameter("userid", gloableApp.getLoginInfo()
					.get_flduserid());
			params.addBodyParameter("proid", orderInfo.getProid());
			params.addBodyParameter("shopid", orderInfo.getShopid());
			params.addBodyParameter("count", orderInfo.getCount());
			params.addBodyParameter("color", orderInfo.getColor());
			params.addBodyParameter("size", orderInfo.getSize());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A relative path; httpUtils puts the service URL in front of it.
		String url = "/ShopRecharge/AddShopingCar.ashx";

		httpUtils(params, url, State);

	}

	/**
	 * 请求加入共享仓库购物车接口
	 * 
	 * @param params
	 * @param url
	 * @param State
	 */
	private void httpUtils(RequestParams params, String url,
						   final int State) {

		// Unlike the other requests, this one shows no progress dialog.
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, context.getString(R.string.service_url)
				+ url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// A blank reply is ignored with no message.
				if (StringUtil.isNotBlank(responseInfo.result)) {
					upDate(responseInfo.result, State);
					return;
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "网络繁忙，请稍后再试...",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * 接口回调后数据结果相应返回
	 * 
	 * @param responseInfo
	 *            返回的数据
	 * @param State
	 *            不同接口返回数据请求标识， 针对不同接口加以区分。
	 */
	private void upDate(String responseInfo, int State) {
		// State tells the callers apart. Only 0 is handled, where "1" means added and "0" means
		// failed.
		switch (State) {
		case 0:
			if (StringUtil.isNotBlank(responseInfo)) {
				if ("0".equals(responseInfo)) {
					Toast.makeText(this, "加入购物车失败", Toast.LENGTH_SHORT).show();
				} else if ("1".equals(responseInfo)) {
					Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show();
				}
			}

			break;

		default:
			break;
		}

	}

}
