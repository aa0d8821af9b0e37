/*
 * Shows one shop's storefront: a header built from the BestShop passed in the intent, a row of tab
 * buttons, one pull-to-refresh grid that every product tab reuses, and a category list. Each tab
 * method restyles the tab bar, resets the paging fields (currentPage, updateType, type,
 * shopTypeId), attaches its adapter to the grid and starts a fetch. Most fetches are AsyncTasks
 * that call the server synchronously in doInBackground, copy the parsed page into a temp list in
 * onPostExecute, and then post a message to a Handler. The Handler replaces the adapter-backed
 * list on "init"/"pullDown" and appends to it on "pullUp". The two shared-warehouse tabs use an
 * xUtils callback instead and parse with Gson in upDate. A switch request sent at startup decides
 * which promotion tabs are visible, and the btnType string tells the refresh and item-click
 * listeners which tab and item type are active.
 */
package com.belterio.ylwx.lshop.ui.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.HuoDongAdapter;
import com.belterio.ylwx.lshop.adapter.shop.ShopProductAdapter;
import com.belterio.ylwx.lshop.adapter.shop.ShopProductListAdapter;
import com.belterio.ylwx.lshop.adapter.shop.ShopProductTypeAdapter;
import com.belterio.ylwx.lshop.adapter.zhigouare.ZhiGouProductAdapter;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.HuoDong;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.ProductList;
import com.belterio.ylwx.lshop.entity.ShopProductType;
import com.belterio.ylwx.lshop.ui.car.SharedWareHouseCarActivity;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * The view fields are filled by ViewUtils.inject in onCreate. Every Handler subclass below is
 * constructed in onCreate on the main thread, so its handleMessage runs there, and that is where
 * the adapter-backed lists are changed after a background fetch.
 */
public class ShopActivity extends Activity {

    public static final String TAG = "ShopActivity";

    @ViewInject(R.id.shoplogo)
    private ImageView shopLogo;
    @ViewInject(R.id.shopname)
    private TextView shopName;
    @ViewInject(R.id.txt_shop_shopps)
    private TextView txtShopPs;
    @ViewInject(R.id.btn_shop_allproduct)
    private LinearLayout btnAllProduct;
    @ViewInject(R.id.btn_shop_hotproduct)
    private LinearLayout btnHotProduct;
    @ViewInject(R.id.btn_shop_typelist)
    private LinearLayout btnShopTypeList;
    @ViewInject(R.id.btn_shop_con)
    private ImageView btnCon;
    @ViewInject(R.id.btn_shop_zhineng)
    private LinearLayout btnZhineng;

    @ViewInject(R.id.shoplin)
    private LinearLayout shoplin;
    @ViewInject(R.id.shoprel)
    private RelativeLayout shoprel;

    /**
     * Each tab has an icon, a label and a bottom indicator image. The tab methods give the chosen
     * tab its _sel drawable, the btn_shopcart_pay_enable color and a VISIBLE indicator, and reset
     * every other tab to its plain drawable, black text and a GONE indicator.
     */
    @ViewInject(R.id.img_shop_homeimage)
    private ImageView img_shop_homeimage;
    @ViewInject(R.id.txt_shop_hometext)
    private TextView txt_shop_hometext;
    @ViewInject(R.id.img_shop_allproduct)
    private ImageView img_shop_allproduct;
    @ViewInject(R.id.img_shop_hotimage)
    private ImageView img_shop_hotimage;
    @ViewInject(R.id.txt_shop_hottext)
    private TextView txt_shop_hottext;
    @ViewInject(R.id.img_shop_hotproduct)
    private ImageView img_shop_hotproduct;
    @ViewInject(R.id.img_shop_typeimage)
    private ImageView img_shop_typeimage;//新品
    @ViewInject(R.id.txt_shop_typetext)
    private TextView txt_shop_typetext;
    @ViewInject(R.id.img_shop_shoptype)
    private ImageView img_shop_shoptype;
    @ViewInject(R.id.img_shop_zhineng_icon)
    private ImageView img_shop_zhineng_icon;
    @ViewInject(R.id.txt_shop_zhineng)
    private TextView txt_shop_zhineng;
    @ViewInject(R.id.img_shop_zhineng)
    private ImageView img_shop_zhineng;

    //专区
    @ViewInject(R.id.btn_shop_perWeek_discount_product)
    LinearLayout btn_shop_perWeek_discount_product;
    @ViewInject(R.id.img_shop_perWeekimage)
    private ImageView img_shop_perWeekimage;//每周优惠
    @ViewInject(R.id.txt_shop_perWeektext)
    private TextView txt_shop_perWeektext;
    @ViewInject(R.id.img_shop_perWeek_bottom)
    private ImageView img_shop_perWeek_bottom;
    @ViewInject(R.id.btn_shop_perMonth_discount_product)
    LinearLayout btn_shop_perMonth_discount_product;
    @ViewInject(R.id.img_shop_perMonthimage)
    private ImageView img_shop_perMonthimage;//每月特价
    @ViewInject(R.id.txt_shop_perMonthtext)
    private TextView txt_shop_perMonthtext;
    @ViewInject(R.id.img_shop_perMonth_bottom)
    private ImageView img_shop_perMonth_bottom;

    //折上折
    @ViewInject(R.id.btn_shop_discount_up_discount)
    LinearLayout btn_shop_discount_up_discount;
    @ViewInject(R.id.img_shop_discount_up_discount)
    private ImageView img_shop_discount_up_discount;//折上折
    @ViewInject(R.id.txt_shop_discount_up_discount)
    private TextView txt_shop_discount_up_discount;
    @ViewInject(R.id.img_shop_discount_up_discount_bottom)
    private ImageView img_shop_discount_up_discount_bottom;
    /**
     * Set from index 3 of the switch response in IsDiscountHandler. It controls both the
     * visibility of the "折上折" button and whether a click opens that tab or only shows a toast.
     */
    private boolean isDiscount_Up_Discount = false;
    /**
     * Rebuilt on each grid click in the "智能大比拼", "优惠星期天" and "月月特价" tabs, because those adapters
     * hold HuoDong or ProductList items rather than Product, and the detail screen is sent a
     * Product.
     */
    protected Product product;

    //公司共享仓专区
    @ViewInject(R.id.btn_shop_directpurchase_company)
    private LinearLayout mLinDirectpurchaseCompany;
    @ViewInject(R.id.img_shop_shop_directpurchase_company)
    private ImageView img_shop_shop_directpurchaseCompany;//公司直购区
    @ViewInject(R.id.txt_shop_shop_directpurchase_company)
    private TextView txt_shop_shop_directpurchaseCompany;
    @ViewInject(R.id.img_shop_shop_directpurchase_company_bottom)
    private ImageView img_shop_shop_directpurchase_bottomCompany;

    //店铺共享仓专区
    @ViewInject(R.id.btn_shop_directpurchase_shop)
    private LinearLayout mLinDirectpurchaseShop;
    @ViewInject(R.id.img_shop_shop_directpurchase_shop)
    private ImageView img_shop_shop_directpurchaseShop;//店铺直购区
    @ViewInject(R.id.txt_shop_shop_directpurchase_shop)
    private TextView txt_shop_shop_directpurchaseShop;
    @ViewInject(R.id.img_shop_shop_directpurchase_shop_bottom)
    private ImageView img_shop_shop_directpurchase_bottomShop;

    //优惠券
    @ViewInject(R.id.shop_layout_coupon)
    RelativeLayout layoutCoupon;

    //收藏
    @ViewInject(R.id.shop_layout_fav)
    RelativeLayout layoutFav;

    /**
     * Top bar controls: the type icon opens the category list, the search icon runs a search with
     * the text in shop_topbar_key, and back finishes the activity.
     */
    @ViewInject(R.id.shop_topbar_type)
    private ImageView shop_topbar_type;
    @ViewInject(R.id.shop_topbar_search)
    private ImageView shop_topbar_search;
    @ViewInject(R.id.shop_topbar_key)
    private EditText shop_topbar_key;

    @ViewInject(R.id.shop_topbar_back)
    private ImageView shop_topbar_back;

    /**
     * The single grid shared by every product tab. Each tab swaps in its own adapter, so the item
     * type seen by the click listener depends on which tab method ran last.
     */
    @ViewInject(R.id.grd_shop_productlist)
    private PullToRefreshGridView gridProductList;
    /**
     * Made visible only by shopTypeList. Picking a category hides it again and refills the grid.
     */
    @ViewInject(R.id.lv_shop_typelist)
    private PullToRefreshListView lvTypeList;
    /**
     * Made VISIBLE only in bntShopSharedArea. Every other tab method hides it. A click opens
     * SharedWareHouseCarActivity.
     */
    @ViewInject(R.id.frl_shop_sharedwarehouse_car)
    private FrameLayout mFrlSharedWareHouseCar;

    private FragmentTabHost mTabHost;

    /**
     * Read from the "shop" intent extra. initData and several listeners dereference it without a
     * null check, so the activity needs that extra.
     */
    private BestShop shop;

    /**
     * Sent as the "types" query parameter to GetShopProduct.ashx. It is "3" for the hot-products
     * button and "2" for the all, category and "折上折" requests.
     */
    private String type;
    /**
     * Taken from the shop's _flduserdetailid in initData. It is sent as "sid" or "shopid" and
     * copied into detail-screen products.
     */
    private String shopId;
    /**
     * Taken from the shop's _flduserid. Only getZhiGouProduct sends it, as "shopuserid".
     */
    private String shopuserid; //用户shopuserid
    /**
     * Sent as "typeid" only when non-empty. It is "" for the all and hot lists, the picked
     * category's id, or "130" for the "折上折" tab.
     */
    private String shopTypeId;
    /**
     * Read from the search box when the search icon is tapped and sent as "proname". The three
     * AsyncTasks reset it to "" after their request, so a keyword reaches only one fetch.
     * getZhiGouProduct sends it without resetting it.
     */
    private String shopProductKey;
    /**
     * 1-based page index. Tab switches and pull-down set it to 1, and pull-up adds 1 before
     * loading. Only the shared-warehouse request undoes that on failure. For example, page 3 plus
     * pull-up becomes 4, and a failed POST puts it back to 3.
     */
    private int currentPage = 1;
    /**
     * Page size sent as "pagesize" or "pagecount". It is kept as a String because the request
     * parameters are Strings.
     */
    private String pageCount = "10";
    /**
     * One of "init", "pullDown" or "pullUp". The first two make the result replace the visible
     * list and "pullUp" appends to it. Any other value makes the AsyncTasks post no message at
     * all.
     */
    private String updateType;
    private Context mContext;
    /**
     * productList backs shopProductAdapter. productTempList holds the latest page until MyHandler
     * moves it into productList on the main thread.
     */
    private List<Product> productList;
    private List<Product> productTempList;
    /**
     * huoDongList backs huodongadapter. huoDongTempList receives each ShopActivityAsyncTask result
     * for HDHandler to copy across.
     */
    private List<HuoDong> huoDongList;
    private List<HuoDong> huoDongTempList;
    /**
     * The switch response split on commas. IsDiscountHandler reads indices 0, 2, 3 and 4 as on/off
     * flags.
     */
    private List<String> isDiscountList;
    /**
     * Recreated together with a new ShopProductTypeAdapter on every shopTypeList call. It stays
     * null until that method first runs, which is also the only way the category list becomes
     * visible.
     */
    private List<ShopProductType> typeList;
    private List<ShopProductType> typeTempList;
    //周周特价
    private List<ProductList> discountProductList;
    private List<ProductList> discountProductTempList;
    private ShopProductAdapter shopProductAdapter;
    private ShopProductTypeAdapter productTypeAdapter;
    /**
     * Created fresh in huodong() around the same huoDongList each time. HDHandler notifies
     * whichever instance was created last.
     */
    private HuoDongAdapter huodongadapter;
    /**
     * Written by IsDiscountAsyncTask on the background thread and read in its onPostExecute. Its
     * first comma field decides whether the shop shared-warehouse tab is shown.
     */
    private String zhiGouResult;

    /**
     * Each handler serves one loader. MyHandler serves the product list, IsDiscountHandler the
     * switches, LvHandler the categories, FavHandler the favorite call and HDHandler the "智能大比拼"
     * list.
     */
    private MyHandler handler;
    private IsDiscountHandler isDiscountHandler;
    //每周优惠 每月特价
    private PerWeekAndMonthProductListHandler perWeekAndMonthProductListHandler;
    /**
     * Created by whichever task's onPreExecute runs first while it is null. The other tasks only
     * create it when it is null, and IsDiscountAsyncTask is the one that re-shows an existing
     * dialog, so most later loads do not bring it back on screen.
     */
    private ProgressDialog progressDialog = null;
    private LvHandler lvHandler;
    private FavHandler favHandler;
    private HDHandler hdHandler;
    /**
     * Names the open tab with one of the literal strings "putong", "智能大比拼", "优惠星期天", "月月特价",
     * "折上折", "公司共享仓专区" or "店铺共享仓专区". loadTabPage and the grid's item click both branch on it.
     */
    private String btnType;
    private ListView listView;
    private ShopProductListAdapter shopProductListAdapter; //每周优惠
    /**
     * These three flags are filled by IsDiscountHandler from the switch response. isDiscount turns
     * them into button visibility, and the click listeners use them to decide between opening a
     * tab and showing a toast.
     */
    private boolean isZhiNengOpened;
    private boolean isWeekOpened;
    private boolean isMonthOpened;
    private String favResult;
    /**
     * "0" for the company shared-warehouse tab and "1" for the shop one. It is sent as "usertype"
     * and also checked by the grid click to pick which iscompany value the product gets.
     */
    private String usertype; //是店铺共享仓或公司共享仓
    private boolean isDirectpurchase;
    //公司共享仓
    private ZhiGouProductAdapter mZhiGouProductAdapter;
    /**
     * mZGPList backs mZhiGouProductAdapter for both shared-warehouse tabs. upDate reassigns
     * mZGPTempList to each Gson result and never reassigns mZGPList.
     */
    private List<Product> mZGPList;
    private List<Product> mZGPTempList;
    /**
     * "-1" makes the search icon reload the all-products tab with the keyword, and "0" makes it
     * reload the shop shared-warehouse tab. While it is null or blank the search icon does
     * nothing.
     */
    private String searchType; //查询时候的条件

    /**
     * The order matters here. Views must be injected before initData writes to them, and the
     * handlers must exist before any task can post to them. initData must set shopId before
     * IsDiscountAsyncTask sends it. initData already starts one product fetch, and productAll at
     * the end starts another with the same page-1 "init" state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_index);

        ViewUtils.inject(this);
        mContext = this;
        handler = new MyHandler();

        btnType = "putong";

        isDiscountHandler = new IsDiscountHandler();
        perWeekAndMonthProductListHandler = new PerWeekAndMonthProductListHandler();

        lvHandler = new LvHandler();
        favHandler = new FavHandler();
        hdHandler = new HDHandler();

        // Without this extra, shop stays null and the dereferences in initData fail.
        if (this.getIntent().getSerializableExtra("shop") != null) {
            shop = (BestShop) this.getIntent().getSerializableExtra("shop");
        }
        initData();
        new IsDiscountAsyncTask().execute();

        initLinstener();
        setAdapter();
        scrolllistener();
        productAll();
    }

    /**
     * Fills the shop header, derives the ids used by every request, and creates the lists and
     * their adapters. The adapters hold these exact list objects, so later code clears and refills
     * them rather than assigning new lists. It ends by requesting the first page of products.
     */
    private void initData() {
        // The logo is loaded only when a photo URL is present. Otherwise the layout's own image
        // stays in place.
        if (StringUtils.isNotEmpty(shop.get_fldphotourl())) {
            BitmapHelp.getBitmapUtils(mContext).display(shopLogo, shop.get_fldphotourl());
        }
        shopName.setText(shop.get_flddianname());
        txtShopPs.setText(shop.get_fldbackup3());

        shopId = this.shop.get_flduserdetailid();
        //平台userid
        shopuserid = shop.get_flduserid();

        // These defaults, type "2", no typeid and an "init" update, make the first
        // ShopProductAsyncTask fetch page 1 of all products and have MyHandler replace the grid
        // list.
        type = "2";
        updateType = "init";
        productList = new ArrayList<>();
        productTempList = new ArrayList<>();
        huoDongList = new ArrayList<>();
        huoDongTempList = new ArrayList<>();
        isDiscountList = new ArrayList<>();

        discountProductList = new ArrayList<>();
        discountProductTempList = new ArrayList<>();
        mZGPList = new ArrayList<>(); //公司共享仓&店铺共享仓
        mZGPTempList = new ArrayList<>();
        mZhiGouProductAdapter = new ZhiGouProductAdapter(mContext, mZGPList); //公司共享仓&店铺共享仓
        shopProductAdapter = new ShopProductAdapter(mContext, productList);
        shopProductListAdapter = new ShopProductListAdapter(mContext, discountProductList);
        new ShopProductAsyncTask().execute();
    }

    /**
     * Maps the four switch flags onto the visibility of the promotion buttons. It is called only
     * from IsDiscountHandler after a successful parse, so if the switch request fails the buttons
     * keep whatever visibility the layout gives them.
     */
    private void isDiscount() {
        if (isZhiNengOpened) {
            btnZhineng.setVisibility(View.VISIBLE);
        } else {
            btnZhineng.setVisibility(View.GONE);
        }

        if (isWeekOpened) {
            btn_shop_perWeek_discount_product.setVisibility(View.VISIBLE);
        } else {
            btn_shop_perWeek_discount_product.setVisibility(View.GONE);
        }

        if (isMonthOpened) {
            btn_shop_perMonth_discount_product.setVisibility(View.VISIBLE);
        } else {
            btn_shop_perMonth_discount_product.setVisibility(View.GONE);
        }

        if (isDiscount_Up_Discount) {
            btn_shop_discount_up_discount.setVisibility(View.VISIBLE);
        } else {
            btn_shop_discount_up_discount.setVisibility(View.GONE);
        }
    }

    /** Loads currentPage of the open tab through the task that filled it. */
    private void loadTabPage() {
        // Pull-to-refresh reuses the loader of the open tab with the updated currentPage and
        // updateType. "putong" and "折上折" both fall into the last branch, because both read the
        // current type and shopTypeId through ShopProductAsyncTask.
        if (btnType.equals("公司共享仓专区") || btnType.equals("店铺共享仓专区")) {
            getZhiGouProduct();//公司和店铺共享仓
        } else if (btnType.equals("智能大比拼")) {
            new ShopActivityAsyncTask().execute();
        } else if (btnType.equals("优惠星期天") || btnType.equals("月月特价")) {
            new perWeekAndMonthAsyncTask().execute();
        } else {
            new ShopProductAsyncTask().execute();
        }
    }

    /**
     * Wires every click and refresh listener. Most handlers set btnType and, for the
     * shared-warehouse tabs, usertype before calling the tab method, because the loaders and the
     * grid click read those fields.
     */
    private void initLinstener() {
        shop_topbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         *查询
         */
        shop_topbar_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyword is captured before dispatching. productAll empties the search box
                // text but leaves shopProductKey alone, so a "-1" search still sends the keyword
                // as proname. A "0" search passes it to getZhiGouProduct through
                // bntShopSharedArea.
                shopProductKey = shop_topbar_key.getText().toString();
                if (StringUtil.isNotBlank(searchType)) {
                    if (searchType.equals("-1")) {
                        productAll(); //商品
                    } else if (searchType.equals("0")) {
                        bntShopSharedArea();  //店铺共享仓专区
                    }
                }
            }
        });

        /***
         * 优惠券
         */
        layoutCoupon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The coupon screen needs a logged-in user. Otherwise the login screen opens and
                // the coupon request is not made.
                if (LoginUtils.getValLogin(mContext)) {
                    Intent myInten = new Intent();
                    myInten.putExtra("shopid", shop.get_flduserdetailid());
                    myInten.setClass(mContext, ShopCouponActivity.class);
                    startActivity(myInten);
                } else {
                    Intent myIntent = new Intent();
                    myIntent.setClass(mContext, LoginActivity.class);
                    startActivity(myIntent);
                }
            }
        });
        /***
         * 收藏
         */
        layoutFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Favoriting sends the logged-in user's id, so FavoriteAsyncTask is only started
                // after LoginUtils.getValLogin returns true.
                if (LoginUtils.getValLogin(mContext)) {
                    new FavoriteAsyncTask().execute();
                } else {
                    Intent myIntent = new Intent();
                    myIntent.setClass(mContext, LoginActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        // Opens the category list the same way as the category tab button, but without resetting
        // btnType.
        shop_topbar_type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shopTypeList();
            }
        });

        btnZhineng.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // huodong() starts its request before btnType changes. That order does not matter
                // for the request, because ShopActivityAsyncTask does not read btnType, while the
                // grid click later relies on the new value.
                if (isZhiNengOpened) {
                    huodong();
                    btnType = "智能大比拼";
                } else {
                    Toast.makeText(mContext, "智能大比拼活动暂未开放!", Toast.LENGTH_SHORT).show();
                }

            }
        });
        /*
         * 全部
         */
        btnAllProduct.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // btnType goes back to "putong" so grid clicks treat the items as Product again.
                btnType = "putong";
                productAll();
            }
        });
        /*
         * 热销
         */
        btnHotProduct.setOnClickListener(new OnClickListener() {

            // Hot products use the same endpoint as the all-products tab, with types "3" and no
            // typeid. The keyword is cleared first so an earlier search does not narrow this list.
            @Override
            public void onClick(View v) {
                shop_topbar_key.setText("");
                shopProductKey = "";
                btnType = "putong";
                img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home));
                txt_shop_hometext.setTextColor(Color.BLACK);
                img_shop_allproduct.setVisibility(View.GONE);
                img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product_sel));
                txt_shop_hottext.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
                img_shop_hotproduct.setVisibility(View.VISIBLE);
                //新品
                img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new));
                txt_shop_typetext.setTextColor(Color.BLACK);
                img_shop_shoptype.setVisibility(View.GONE);
                //智能大比拼
                img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng));
                txt_shop_zhineng.setTextColor(Color.BLACK);
                img_shop_zhineng.setVisibility(View.GONE);

                //每周优惠
                txt_shop_perWeektext.setTextColor(Color.BLACK);
                img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount));
                img_shop_perWeek_bottom.setVisibility(View.GONE);
                //月月特价
                txt_shop_perMonthtext.setTextColor(Color.BLACK);
                img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont));
                img_shop_perMonth_bottom.setVisibility(View.GONE);
                //折上折
                img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount));
                txt_shop_discount_up_discount.setTextColor(Color.BLACK);
                img_shop_discount_up_discount_bottom.setVisibility(View.GONE);
                //公司直购区
                img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
                txt_shop_shop_directpurchaseCompany.setTextColor(Color.BLACK);
                img_shop_shop_directpurchase_bottomCompany.setVisibility(View.GONE);
                //店铺直购区
                img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
                txt_shop_shop_directpurchaseShop.setTextColor(Color.BLACK);
                img_shop_shop_directpurchase_bottomShop.setVisibility(View.GONE);


                gridProductList.setVisibility(View.VISIBLE);
                lvTypeList.setVisibility(View.GONE);
                mFrlSharedWareHouseCar.setVisibility(View.GONE);

                // The page state is reset before the shared lists are emptied and the product
                // adapter is reattached, so MyHandler's 101 message replaces, not appends to,
                // whatever the previous tab left.
                currentPage = 1;
                type = "3";
                shopTypeId = "";
                updateType = "init";
                productList.clear();
                productTempList.clear();
                gridProductList.setAdapter(shopProductAdapter);
                new ShopProductAsyncTask().execute();
            }
        });
        /*
         * 类别
         */
        btnShopTypeList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnType = "putong";
                shopTypeList();
            }
        });

        // Prefers the shop's _fldbackup2 and falls back to _fldusername when it is empty.
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed from
        // here.
        btnCon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNumber;
                if (StringUtils.isNotEmpty(shop.get_fldbackup2())) {
                    phoneNumber = shop.get_fldbackup2();
                } else {
                    phoneNumber = shop.get_fldusername();
                }
                String number = phoneNumber;
                Intent intent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + number));
                mContext.startActivity(intent);
            }
        });

        btn_shop_perWeek_discount_product.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // btnType must be set before perWeekDiscount, because perWeekAndMonthAsyncTask
                // reads it on the background thread to choose activetype. Any value other than
                // "月月特价" yields "1".
                if (isWeekOpened) {
                    btnType = "优惠星期天";
                    perWeekDiscount();
                } else {
                    Toast.makeText(mContext, "优惠星期天活动暂未开放!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_shop_perMonth_discount_product.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Setting "月月特价" first makes the shared perWeekAndMonthAsyncTask send activetype
                // "2" for this tab.
                if (isMonthOpened) {
                    btnType = "月月特价";
                    perMonthDiscount();
                } else {
                    Toast.makeText(mContext, "月月特价活动暂未开放!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_shop_discount_up_discount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This tab reuses the plain product request with typeid "130", so btnType only
                // affects how grid clicks and refreshes are routed.
                if (isDiscount_Up_Discount) {
                    btnType = "折上折";
                    discount_up_discount();
                } else {
                    Toast.makeText(mContext, "折上折活动暂未开放!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mLinDirectpurchaseCompany.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { //公司直购专区
                // usertype must be set before bntCompanySharedArea, because getZhiGouProduct
                // copies it into the POST body and the grid click checks it against "0".
                btnType = "公司共享仓专区";
                usertype = "0";
                bntCompanySharedArea();
            }
        });
        mLinDirectpurchaseShop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { //店铺共享仓专区
                // usertype "1" is sent with the request and matched by the grid click for this
                // tab.
                btnType = "店铺共享仓专区";
                usertype = "1";
                bntShopSharedArea();
            }
        });
        /**
         * 商品列表
         */
        gridProductList.setOnRefreshListener(new OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                updateType = "pullDown";
                currentPage = 1;
                loadTabPage();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                updateType = "pullUp";
                currentPage++;
                loadTabPage();
            }
        });

        // The cast on each branch must match the adapter the tab attached: HuoDong for "智能大比拼",
        // ProductList for the two discount tabs, and Product for the rest. When btnType is null,
        // or a shared-warehouse tab's usertype does not match, the click does nothing.
        gridProductList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (btnType != null) {
                    // HuoDong items are copied field by field into a new Product, which gets the
                    // shop id and the zhineng flag so the detail screen knows where the item came
                    // from.
                    if (btnType.equals("智能大比拼")) {
                        HuoDong huodong = (HuoDong) parent.getAdapter().getItem(position);
                        product = new Product();
                        product.set_fldactivity_pice(huodong.get_fldactivity_pice());
                        product.set_fldphotourls(huodong.get_fldphotourls());
                        product.set_flcolor(huodong.get_flcolor());
                        product.set_fldautoid(huodong.get_fldautoid());
                        product.set_fldname(huodong.get_fldname());
                        product.set_fldphotourl(huodong.get_fldphotourl());
                        product.set_fldpice(huodong.get_fldpice());
                        product.set_fldsize(huodong.get_fldsize());
                        product.set_fldcontent(huodong.get_fldcontent());
                        product.set_flduserdetailid(shopId);
                        product.setIszhinengbipin(true);
                        product.setBtnType(btnType);

                        Intent myIntent = new Intent();
                        myIntent.putExtra("product", product);
                        myIntent.setClass(mContext, ProductDetailActivity.class);
                        mContext.startActivity(myIntent);
                    } else if (btnType.equals("优惠星期天")) {
                        if (productList != null) {
                            ProductList productlist = (ProductList) parent.getAdapter().getItem(position);
                            product = new Product();
                            product.set_fldphotourls(productlist.get_imgs());
                            product.set_fldautoid(productlist.get_id());
                            product.set_fldname(productlist.get_proname());
                            product.set_fldphotourl(productlist.get_img());
                            product.set_fldpice(productlist.get_saleprice());
                            product.set_supervipprice(productlist.get_supervipprice());
                            product.set_flduserdetailid(shopId);
                            product.setIsWeekDiscount(true);
                            product.setBtnType(btnType);

                            Intent myIntent = new Intent();
                            myIntent.putExtra("product", product);
                            myIntent.setClass(mContext, ProductDetailActivity.class);
                            mContext.startActivity(myIntent);
                        } else {
                            Toast.makeText(mContext, "" + String.valueOf(productList), Toast.LENGTH_SHORT).show();
                        }

                    } else if (btnType.equals("月月特价")) {
                        if (productList != null) {
                            ProductList productlist = (ProductList) parent.getAdapter().getItem(position);
                            product = new Product();
                            product.set_fldphotourls(productlist.get_imgs());
                            product.set_fldautoid(productlist.get_id());
                            product.set_fldname(productlist.get_proname());
                            product.set_fldphotourl(productlist.get_img());
                            product.set_fldpice(productlist.get_saleprice());
                            product.set_flduserdetailid(shopId);
                            product.setIsMonthDiscount(true);
                            product.setBtnType(btnType);

                            Intent myIntent = new Intent();
                            myIntent.putExtra("product", product);
                            myIntent.setClass(mContext, ProductDetailActivity.class);
                            mContext.startActivity(myIntent);
                        } else {
                            Toast.makeText(mContext, "" + String.valueOf(productList), Toast.LENGTH_SHORT).show();
                        }

                    } else if (btnType.equals("putong")) {
                        Product product = (Product) parent.getAdapter().getItem(position);
                        Intent myIntent = new Intent();
                        myIntent.putExtra("product", product);
                        myIntent.setClass(mContext, ProductDetailActivity.class);
                        mContext.startActivity(myIntent);
                    } else if (btnType.equals("折上折")) {
                        Product product = (Product) parent.getAdapter().getItem(position);
                        Intent myIntent = new Intent();
                        myIntent.putExtra("product", product);
                        myIntent.setClass(mContext, ProductDetailActivity.class);
                        mContext.startActivity(myIntent);
                    } else if (btnType.equals("公司共享仓专区") && usertype.equals("0")) {
                        Product product = (Product) parent.getAdapter().getItem(position);
                        product.setIsZhiGou(true);
                        product.setIsMonthDiscount(false);
                        product.setIsWeekDiscount(false);
                        product.setIszhinengbipin(false);
                        product.setIscompany("1");
                        Intent myIntent = new Intent();
                        myIntent.putExtra("shop", shop);
                        myIntent.putExtra("product", product);
                        myIntent.setClass(mContext, ProductDetailActivity.class);
                        mContext.startActivity(myIntent);
                    } else if (btnType.equals("店铺共享仓专区") && usertype.equals("1")) {
                        Product product = (Product) parent.getAdapter().getItem(position);
                        product.setIsZhiGou(true);
                        product.setIsMonthDiscount(false);
                        product.setIsWeekDiscount(false);
                        product.setIszhinengbipin(false);
                        product.setIscompany("0");
                        Intent myIntent = new Intent();
                        myIntent.putExtra("shop", shop);
                        myIntent.putExtra("product", product);
                        myIntent.setClass(mContext, ProductDetailActivity.class);
                        mContext.startActivity(myIntent);
                    }

                }
            }
        });

        /**
         * 商品分类
         */
        lvTypeList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                typeList.clear();
                typeTempList.clear();
                new ProductTypeAsyncTask().execute();
            }
        });

        // Picking a category switches back to the grid and loads page 1 of that category with
        // types "2" and the category id as typeid. The grid already has shopProductAdapter from
        // shopTypeList, so MyHandler's update shows up there.
        lvTypeList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                gridProductList.setVisibility(View.VISIBLE);
                lvTypeList.setVisibility(View.GONE);

                currentPage = 1;
                type = "2";
                shopTypeId = ((ShopProductType) parent.getAdapter().getItem(position)).getId();
                updateType = "init";
                productList.clear();
                productTempList.clear();
                new ShopProductAsyncTask().execute();
            }
        });

        // When shop is null an empty String is sent in its place, so the "shop" extra always holds
        // a Serializable.
        mFrlSharedWareHouseCar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("shop", shop != null ? (Serializable) shop : "");
                mIntent.setClass(mContext, SharedWareHouseCarActivity.class);
                startActivity(mIntent);
            }
        });

    }

    /**
     * Each setAdapter call replaces the previous one, so the grid ends with mZhiGouProductAdapter
     * until productAll, at the end of onCreate, attaches shopProductAdapter.
     */
    private void setAdapter() {
        gridProductList.setAdapter(shopProductAdapter);
        gridProductList.setAdapter(shopProductListAdapter);//每周优惠 每月特价
        gridProductList.setAdapter(mZhiGouProductAdapter); //公司共享仓
    }

    /**
     * Highlights the category tab, hides the grid and shows the category list, then loads the
     * categories. It also attaches shopProductAdapter to the hidden grid so a later category pick
     * shows products there.
     */
    private void shopTypeList() {
        shop_topbar_key.setText("");
        shopProductKey = "";
        img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home));
        txt_shop_hometext.setTextColor(Color.BLACK);
        img_shop_allproduct.setVisibility(View.GONE);

        img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product));
        txt_shop_hottext.setTextColor(Color.BLACK);
        img_shop_hotproduct.setVisibility(View.GONE);

        img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new_sel));
        txt_shop_typetext.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        img_shop_shoptype.setVisibility(View.VISIBLE);

        img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng));
        txt_shop_zhineng.setTextColor(Color.BLACK);
        img_shop_zhineng.setVisibility(View.GONE);
        //每周优惠
        txt_shop_perWeektext.setTextColor(Color.BLACK);
        img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount));
        img_shop_perWeek_bottom.setVisibility(View.GONE);
        //每月特价
        txt_shop_perMonthtext.setTextColor(Color.BLACK);
        img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont));
        img_shop_perMonth_bottom.setVisibility(View.GONE);
        //折扣上折扣
        img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount));
        txt_shop_discount_up_discount.setTextColor(Color.BLACK);
        img_shop_discount_up_discount_bottom.setVisibility(View.GONE);
        //公司直购区
        img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseCompany.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomCompany.setVisibility(View.GONE);
        //店铺直购区
        img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseShop.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomShop.setVisibility(View.GONE);

        gridProductList.setVisibility(View.GONE);
        lvTypeList.setVisibility(View.VISIBLE);
        mFrlSharedWareHouseCar.setVisibility(View.GONE);

        // New lists and a new adapter are made on every call. LvHandler and the refresh listener
        // reach them through the fields, so they always work on the latest pair.
        typeList = new ArrayList<>();
        typeTempList = new ArrayList<>();
        productTypeAdapter = new ShopProductTypeAdapter(mContext, typeList);
        // Starting the task before the list's adapter is set is harmless: the result reaches
        // typeList only later, through LvHandler on the main thread.
        new ProductTypeAsyncTask().execute();
        gridProductList.setAdapter(shopProductAdapter);
        lvTypeList.setAdapter(productTypeAdapter);
    }

    //智能大比拼
    private void huodong() {
        img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home));
        txt_shop_hometext.setTextColor(Color.BLACK);
        img_shop_allproduct.setVisibility(View.GONE);
        img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product));
        img_shop_hotproduct.setVisibility(View.GONE);
        txt_shop_hottext.setTextColor(Color.BLACK);
        //新品
        img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new));
        txt_shop_typetext.setTextColor(Color.BLACK);
        img_shop_shoptype.setVisibility(View.GONE);
        //智能大比拼
        img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng_sel));
        txt_shop_zhineng.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        img_shop_zhineng.setVisibility(View.VISIBLE);
        //每周优惠
        txt_shop_perWeektext.setTextColor(Color.BLACK);
        img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount));
        img_shop_perWeek_bottom.setVisibility(View.GONE);
        //每月特价
        txt_shop_perMonthtext.setTextColor(Color.BLACK);
        img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont));
        img_shop_perMonth_bottom.setVisibility(View.GONE);
        //折扣上折扣
        img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount));
        txt_shop_discount_up_discount.setTextColor(Color.BLACK);
        img_shop_discount_up_discount_bottom.setVisibility(View.GONE);
        //公司直购区
        img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseCompany.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomCompany.setVisibility(View.GONE);
        //店铺直购区
        img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseShop.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomShop.setVisibility(View.GONE);

        gridProductList.setVisibility(View.VISIBLE);
        lvTypeList.setVisibility(View.GONE);
        mFrlSharedWareHouseCar.setVisibility(View.GONE);

        huodongadapter = new HuoDongAdapter(mContext, huoDongList);
        gridProductList.setAdapter(huodongadapter);
        new ShopActivityAsyncTask().execute();
    }

    //优惠星期天
    private void perWeekDiscount() {
        img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home));
        txt_shop_hometext.setTextColor(Color.BLACK);
        img_shop_allproduct.setVisibility(View.GONE);
        img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product));
        img_shop_hotproduct.setVisibility(View.GONE);
        txt_shop_hottext.setTextColor(Color.BLACK);
        img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new));
        txt_shop_typetext.setTextColor(Color.BLACK);
        img_shop_shoptype.setVisibility(View.GONE);
        img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng));
        txt_shop_zhineng.setTextColor(Color.BLACK);
        img_shop_zhineng.setVisibility(View.GONE);
        //每周优惠
        txt_shop_perWeektext.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount_sel));
        img_shop_perWeek_bottom.setVisibility(View.VISIBLE);
        //每月特价
        txt_shop_perMonthtext.setTextColor(Color.BLACK);
        img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont));
        img_shop_perMonth_bottom.setVisibility(View.GONE);
        //折扣上折扣
        img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount));
        txt_shop_discount_up_discount.setTextColor(Color.BLACK);
        img_shop_discount_up_discount_bottom.setVisibility(View.GONE);
        //公司直购区
        img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseCompany.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomCompany.setVisibility(View.GONE);
        //店铺直购区
        img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseShop.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomShop.setVisibility(View.GONE);

        gridProductList.setVisibility(View.VISIBLE);
        lvTypeList.setVisibility(View.GONE);
        mFrlSharedWareHouseCar.setVisibility(View.GONE);

        // The page state and the discount lists are reset before the request so
        // PerWeekAndMonthProductListHandler's 101 message starts the grid from page 1.
        currentPage = 1;
        updateType = "init";
        discountProductList.clear();
        discountProductTempList.clear();
        gridProductList.setAdapter(shopProductListAdapter);
        new perWeekAndMonthAsyncTask().execute();
    }

    //月月特价
    private void perMonthDiscount() {
        img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home));
        txt_shop_hometext.setTextColor(Color.BLACK);
        img_shop_allproduct.setVisibility(View.GONE);
        img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product));
        img_shop_hotproduct.setVisibility(View.GONE);
        txt_shop_hottext.setTextColor(Color.BLACK);
        img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new));
        txt_shop_typetext.setTextColor(Color.BLACK);
        img_shop_shoptype.setVisibility(View.GONE);
        img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng));
        txt_shop_zhineng.setTextColor(Color.BLACK);
        img_shop_zhineng.setVisibility(View.GONE);
        //每周优惠
        txt_shop_perWeektext.setTextColor(Color.BLACK);
        img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount));
        img_shop_perWeek_bottom.setVisibility(View.GONE);
        //每月特价
        txt_shop_perMonthtext.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont_sel));
        img_shop_perMonth_bottom.setVisibility(View.VISIBLE);
        //折扣上折扣
        img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount));
        txt_shop_discount_up_discount.setTextColor(Color.BLACK);
        img_shop_discount_up_discount_bottom.setVisibility(View.GONE);
        //公司直购区
        img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseCompany.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomCompany.setVisibility(View.GONE);
        //店铺直购区
        img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseShop.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomShop.setVisibility(View.GONE);

        gridProductList.setVisibility(View.VISIBLE);
        lvTypeList.setVisibility(View.GONE);
        mFrlSharedWareHouseCar.setVisibility(View.GONE);

        currentPage = 1;
        updateType = "init";
        discountProductList.clear();
        discountProductTempList.clear();
        gridProductList.setAdapter(shopProductListAdapter);
        new perWeekAndMonthAsyncTask().execute();
    }

    //折上折
    private void discount_up_discount() {
        img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home));
        txt_shop_hometext.setTextColor(Color.BLACK);
        img_shop_allproduct.setVisibility(View.GONE);
        img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product));
        img_shop_hotproduct.setVisibility(View.GONE);
        txt_shop_hottext.setTextColor(Color.BLACK);
        img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new));
        txt_shop_typetext.setTextColor(Color.BLACK);
        img_shop_shoptype.setVisibility(View.GONE);
        img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng));
        txt_shop_zhineng.setTextColor(Color.BLACK);
        img_shop_zhineng.setVisibility(View.GONE);
        //每周优惠
        txt_shop_perWeektext.setTextColor(Color.BLACK);
        img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount));
        img_shop_perWeek_bottom.setVisibility(View.GONE);
        //每月特价
        txt_shop_perMonthtext.setTextColor(Color.BLACK);
        img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont));
        img_shop_perMonth_bottom.setVisibility(View.GONE);
        //折扣上折扣
        img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount_sel));
        txt_shop_discount_up_discount.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        img_shop_discount_up_discount_bottom.setVisibility(View.VISIBLE);
        //公司直购区
        img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseCompany.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomCompany.setVisibility(View.GONE);
        //店铺直购区
        img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseShop.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomShop.setVisibility(View.GONE);

        gridProductList.setVisibility(View.VISIBLE);
        lvTypeList.setVisibility(View.GONE);
        mFrlSharedWareHouseCar.setVisibility(View.GONE);

        currentPage = 1;
        type = "2";
        shopTypeId = "130";
        updateType = "init";
        productList.clear();
        productTempList.clear();
        gridProductList.setAdapter(shopProductAdapter);
        new ShopProductAsyncTask().execute();
    }

    //全部
    private void productAll() {
        shop_topbar_key.setText("");
        img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home_sel));
        txt_shop_hometext.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        img_shop_allproduct.setVisibility(View.VISIBLE);

        img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product));
        img_shop_hotproduct.setVisibility(View.GONE);
        txt_shop_hottext.setTextColor(Color.BLACK);

        img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new));
        txt_shop_typetext.setTextColor(Color.BLACK);
        img_shop_shoptype.setVisibility(View.GONE);

        img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng));
        txt_shop_zhineng.setTextColor(Color.BLACK);
        img_shop_zhineng.setVisibility(View.GONE);
        //每周优惠
        txt_shop_perWeektext.setTextColor(Color.BLACK);
        img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount));
        img_shop_perWeek_bottom.setVisibility(View.GONE);
        //每月特价
        txt_shop_perMonthtext.setTextColor(Color.BLACK);
        img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont));
        img_shop_perMonth_bottom.setVisibility(View.GONE);
        //折扣上折扣
        img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount));
        txt_shop_discount_up_discount.setTextColor(Color.BLACK);
        img_shop_discount_up_discount_bottom.setVisibility(View.GONE);
        //公司直购区
        img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseCompany.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomCompany.setVisibility(View.GONE);
        //店铺直购区
        img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseShop.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomShop.setVisibility(View.GONE);

        gridProductList.setVisibility(View.VISIBLE);
        gridProductList.setVisibility(View.VISIBLE);
        lvTypeList.setVisibility(View.GONE);
        mFrlSharedWareHouseCar.setVisibility(View.GONE);

        currentPage = 1;
        type = "2";
        shopTypeId = "";
        updateType = "init";
        productList.clear();
        productTempList.clear();
        gridProductList.setAdapter(shopProductAdapter);
        new ShopProductAsyncTask().execute();
    }

    //公司共享仓专区
    private void bntCompanySharedArea() {
        img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home));
        txt_shop_hometext.setTextColor(Color.BLACK);
        img_shop_allproduct.setVisibility(View.GONE);
        img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product));
        img_shop_hotproduct.setVisibility(View.GONE);
        txt_shop_hottext.setTextColor(Color.BLACK);
        img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new));
        txt_shop_typetext.setTextColor(Color.BLACK);
        img_shop_shoptype.setVisibility(View.GONE);
        img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng));
        txt_shop_zhineng.setTextColor(Color.BLACK);
        img_shop_zhineng.setVisibility(View.GONE);
        txt_shop_perWeektext.setTextColor(Color.BLACK);
        img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount));
        img_shop_perWeek_bottom.setVisibility(View.GONE);
        txt_shop_perMonthtext.setTextColor(Color.BLACK);
        img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont));
        img_shop_perMonth_bottom.setVisibility(View.GONE);
        img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount));
        txt_shop_discount_up_discount.setTextColor(Color.BLACK);
        img_shop_discount_up_discount_bottom.setVisibility(View.GONE);
        //公司直购区
        img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea_sel));
        txt_shop_shop_directpurchaseCompany.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        img_shop_shop_directpurchase_bottomCompany.setVisibility(View.VISIBLE);
        //店铺直购区
        img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseShop.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomShop.setVisibility(View.GONE);

        gridProductList.setVisibility(View.VISIBLE);
        lvTypeList.setVisibility(View.GONE);
        mFrlSharedWareHouseCar.setVisibility(View.GONE);

        currentPage = 1;
        type = "2";
        shopTypeId = "130";
        updateType = "init";
        productList.clear();
        productTempList.clear();
        gridProductList.setAdapter(mZhiGouProductAdapter);
        getZhiGouProduct();//公司和店铺共享仓
    }

    //店铺共享仓专区
    private void bntShopSharedArea() {
        img_shop_homeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_home));
        txt_shop_hometext.setTextColor(Color.BLACK);
        img_shop_allproduct.setVisibility(View.GONE);

        img_shop_hotimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_product));
        img_shop_hotproduct.setVisibility(View.GONE);
        txt_shop_hottext.setTextColor(Color.BLACK);

        img_shop_typeimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_new));
        txt_shop_typetext.setTextColor(Color.BLACK);
        img_shop_shoptype.setVisibility(View.GONE);

        img_shop_zhineng_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_zhineng));
        txt_shop_zhineng.setTextColor(Color.BLACK);
        img_shop_zhineng.setVisibility(View.GONE);
        //每周优惠
        txt_shop_perWeektext.setTextColor(Color.BLACK);
        img_shop_perWeekimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.perweek_discount));
        img_shop_perWeek_bottom.setVisibility(View.GONE);
        //每月特价
        txt_shop_perMonthtext.setTextColor(Color.BLACK);
        img_shop_perMonthimage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.permonth_discont));
        img_shop_perMonth_bottom.setVisibility(View.GONE);
        //折扣上折扣
        img_shop_discount_up_discount.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shop_btn_discount_up_discount));
        txt_shop_discount_up_discount.setTextColor(Color.BLACK);
        img_shop_discount_up_discount_bottom.setVisibility(View.GONE);
        //公司直购区
        img_shop_shop_directpurchaseCompany.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea));
        txt_shop_shop_directpurchaseCompany.setTextColor(Color.BLACK);
        img_shop_shop_directpurchase_bottomCompany.setVisibility(View.GONE);
        //店铺直购区
        img_shop_shop_directpurchaseShop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.directpurchasearea_sel));
        txt_shop_shop_directpurchaseShop.setTextColor(mContext.getResources().getColor(R.color.btn_shopcart_pay_enable));
        img_shop_shop_directpurchase_bottomShop.setVisibility(View.VISIBLE);

        gridProductList.setVisibility(View.VISIBLE);
        lvTypeList.setVisibility(View.GONE);
        // The frame is shown only while this tab is open.
        mFrlSharedWareHouseCar.setVisibility(View.VISIBLE);
        currentPage = 1;
        type = "2";
        shopTypeId = "130";
        updateType = "init";
        productList.clear();
        productTempList.clear();
        gridProductList.setAdapter(mZhiGouProductAdapter);
        getZhiGouProduct(); //店铺共享仓
    }


    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When a touch ends, shoprel is VISIBLE if the grid's own scrollY is at or below 0 and GONE
     * otherwise. Returning false leaves the touch to the grid, so scrolling and pulling still
     * work.
     */
    public void scrolllistener() {
        gridProductList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (gridProductList.getScrollY() <= 0) {
                            shoprel.setVisibility(View.VISIBLE);
                        } else if (gridProductList.getScrollY() == 0) {
                            shoprel.setVisibility(View.INVISIBLE);
                        } else {
                            shoprel.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 获取店铺共享仓&公司共享仓
     */
    private void getZhiGouProduct() {
        RequestParams params = new RequestParams();
        int State;
        try {
            params.addBodyParameter("pageindex", String.valueOf(currentPage));
            params.addBodyParameter("pagesize", pageCount);
            params.addBodyParameter("usertype", usertype);
            params.addBodyParameter("shopuserid", shopuserid);
            params.addBodyParameter("proname", shopProductKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is relative; httpUtils prefixes it with the service_url string resource.
        String url = "/ShopRecharge/GetProducts.ashx";
        State = 0;
        // The temp list is emptied before the request so an earlier page is not left in it.
        mZGPTempList.clear();
        httpUtils(params, url, State);
    }

    /**
     * 获取网络请求结果
     *
     * @param params 参数
     * @param url    地址
     * @param State  状态值
     */
    private void httpUtils(RequestParams params, String url, final int State) {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.service_url) + url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (StringUtil.isNotBlank(responseInfo.result)) {
                    upDate(responseInfo.result, State);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure a toast is shown, the refresh indicator is completed and a pull-up's
                // page increment is undone.
                Toast.makeText(mContext, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
                if ("pullUp".equals(updateType)) {
                    currentPage -= 1;
                }
                gridProductList.onRefreshComplete();
            }
        });

    }

    /**
     * 更新处理方法
     *
     * @param result 网络连接的结果
     * @param State  状态值
     */
    private void upDate(String result, int State) {
        switch (State) {
            case 0: {
                try {
                    Gson gson = new Gson();
                    // The TypeToken carries the generic List<Product> type to Gson, which a plain
                    // class literal cannot express.
                    mZGPTempList = gson.fromJson(result, new TypeToken<List<Product>>() {
                    }.getType());
                    if (updateType.equals("pullDown") || updateType.equals("init")) {
                        mZGPList.clear();
                        mZGPList.addAll(mZGPTempList);
                    } else if (updateType.equals("pullUp")) {
                        mZGPList.addAll(mZGPTempList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mZhiGouProductAdapter.notifyDataSetChanged();
                gridProductList.onRefreshComplete();
                progressDialog.dismiss();
                break;
            }
        }
    }

    /**
     * 查询共享仓
     */
    private void searchSharedWareHouse() {
        shop_topbar_key.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    selectPopwindow1();
                }
            }
        });
        shop_topbar_key.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                selectPopwindow1();
            }
        });

    }

    /**
     * The popup is three quarters as wide as the search box, so a 400-pixel box gives a 300-pixel
     * popup. The background drawable together with setOutsideTouchable lets a tap outside dismiss
     * it.
     */
    private void selectPopwindow1() {
        View view = getLayoutInflater().inflate(R.layout.popupview, null);
        final PopupWindow pop = new PopupWindow(view, (shop_topbar_key.getWidth() * 3) / 4, LayoutParams.WRAP_CONTENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        if (pop.isShowing()) {
            pop.dismiss();// 关闭
        } else {
            pop.showAsDropDown(shop_topbar_key);
        }

        // Each row sets searchType and closes the popup: ll_shangpin chooses "-1" and ll_dianpu
        // chooses "0".
        view.findViewById(R.id.ll_shangpin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = "-1";
                pop.dismiss();
            }
        });
        view.findViewById(R.id.ll_dianpu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = "0";
                pop.dismiss();
            }
        });
    }

    /**
     * On 101 it replaces the visible categories with the fetched ones, stops the list's refresh
     * indicator and closes the dialog if it is up.
     */
    private class LvHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                typeList.clear();
                typeList.addAll(typeTempList);
                productTypeAdapter.notifyDataSetChanged();
                lvTypeList.onRefreshComplete();

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Loads the "智能大比拼" items from GetShopProduct1.ashx with the shop id and the app's stored
     * coordinates. If the reply is empty, items stays null and huoDongTempList keeps its previous
     * contents, which HDHandler then shows again.
     */
    private class ShopActivityAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        private List<HuoDong> items;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            boolean result = true;

            String allProductUrl = mContext.getString(R.string.service_url) + "/Shops/GetShopProduct1.ashx";
            RequestParams huodongparams = new RequestParams();
            // When the application object is not GlobleApp-backed or is null, the request is sent
            // with no parameters.
            GlobleApp gloab = (GlobleApp) ShopActivity.this.getApplication();
            if (gloab != null) {
                huodongparams.addQueryStringParameter("sid", shopId);
                huodongparams.addQueryStringParameter("lng", gloab.getLng() + "");
                huodongparams.addQueryStringParameter("lat", gloab.getLat() + "");
            }

            // A synchronous call, which is why it runs in doInBackground rather than on the main
            // thread.
            String allProductResult = HttpClient.GetSyncByParams(allProductUrl, huodongparams);
            if (StringUtils.isNotEmpty(allProductResult)) {
                items = new ArrayList<HuoDong>();
                HuoDong[] li = JsonUtil.JsonToObject(allProductResult, HuoDong[].class);
                for (HuoDong huodong : li) {
                    items.add(huodong);
                }
            }
            // Clears any pending keyword so it does not carry over to the next request.
            shopProductKey = "";
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (items != null) {
                huoDongTempList.clear();
                huoDongTempList.addAll(items);
            }
            if (result) {
                hdHandler.sendEmptyMessage(100);
            } else {
                hdHandler.sendEmptyMessage(101);
            }
        }
    }

    /**
     * Fetches one page of shop products from GetShopProduct.ashx. For the initial all-products
     * load, the query is sid, types "2", pageindex "1" and pagecount "10", with typeid and proname
     * added only when non-empty. onPostExecute picks replace or append from updateType.
     */
    private class ShopProductAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        private List<Product> items;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            boolean result = true;

            String allProductUrl = mContext.getString(R.string.service_url) + "/Shops/GetShopProduct.ashx";
            RequestParams shopProductparams = new RequestParams();
            shopProductparams.addQueryStringParameter("sid", shopId);
            shopProductparams.addQueryStringParameter("types", type);
            shopProductparams.addQueryStringParameter("pageindex", currentPage + "");
            shopProductparams.addQueryStringParameter("pagecount", pageCount);
            if (StringUtils.isNotEmpty(shopTypeId))
                shopProductparams.addQueryStringParameter("typeid", shopTypeId);
            if (StringUtils.isNotEmpty(shopProductKey))
                shopProductparams.addQueryStringParameter("proname", shopProductKey);

            String allProductResult = HttpClient.GetSyncByParams(allProductUrl, shopProductparams);
            if (StringUtils.isNotEmpty(allProductResult)) {
                items = new ArrayList<Product>();
                Product[] li = JsonUtil.JsonToObject(allProductResult, Product[].class);
                for (Product product : li) {
                    items.add(product);
                }
            }
            // A keyword applies to this one request only. Any following refresh or page load goes
            // out without proname.
            shopProductKey = "";
            return result;
        }

        /**
         * Results cross to the main thread in two steps: productTempList is filled here, then
         * MyHandler moves it into productList. Message 101 replaces the list and 102 appends to
         * it.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (items != null) {
                productTempList.clear();
                productTempList.addAll(items);
            }
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    private class ProductTypeAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        private final List<ShopProductType> items = new ArrayList<ShopProductType>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在处理...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            boolean result = true;
            // This task fills its own list on the background thread; onPostExecute copies it into
            // the temp list, which LvHandler copies on the main thread.
            RequestParams typeParams = new RequestParams();
            typeParams.addQueryStringParameter("sid", shopId);
            String typeUrl = mContext.getString(R.string.service_url) + "/Shops/GetProductType.ashx";
            String typeresult = HttpClient.GetSyncByParams(typeUrl, typeParams);
            // The null check only guards the reply string. Each parsed type is tagged with shopId
            // before it is collected.
            if (typeresult != null) {
                ShopProductType[] li = JsonUtil.JsonToObject(typeresult, ShopProductType[].class);
                for (ShopProductType type : li) {
                    type.setShopId(shopId);
                    items.add(type);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread and only stages the data. LvHandler moves it into the
            // adapter's list.
            typeTempList.clear();
            typeTempList.addAll(items);
            lvHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Fetches both switch replies before the UI is shaped. The Switchcontrol reply is split on
     * commas into isDiscountList, and the Switches reply is kept whole in zhiGouResult. Both
     * requests send the shop id as the "shopid" body parameter.
     */
    private class IsDiscountAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            boolean result = false;
            RequestParams param = new RequestParams();
            param.addBodyParameter("shopid", shopId);

            String serviceUrl = mContext.getString(R.string.service_url) + "/Discount/Switchcontrol.ashx";
            String resultStr = HttpClient.GetSyncByParams(serviceUrl, param);
            String zhiGouUrl = mContext.getString(R.string.service_url) + "/ShopRecharge/Switches.ashx";
            zhiGouResult = HttpClient.GetSyncByParams(zhiGouUrl, param);
            if (StringUtils.isNotEmpty(resultStr)) {
                isDiscountList.clear();
                // The reply is split on commas into flags. For example, "1,0,1,0,1" gives five
                // entries: index 0 "1" opens "智能大比拼", index 2 "1" opens the monthly tab, index 3
                // "0" keeps "折上折" closed, and index 4 "1" opens the weekly tab. Index 1 is not
                // read.
                String pattern = ",";
                Pattern pat = Pattern.compile(pattern);
                String[] results = pat.split(resultStr);
                for (String isDiscount : results) {
                    isDiscountList.add(isDiscount);
                }
                result = true;
            } else {

                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // 110 is the empty-reply case. IsDiscountHandler then leaves all flags unchanged and
            // only dismisses the dialog.
            if (result) {
                isDiscountHandler.sendEmptyMessage(101);
            } else {
                isDiscountHandler.sendEmptyMessage(110);
            }
            // Only the first field is used. "0" hides the shop shared-warehouse tab, and any other
            // non-blank value shows it. "1" also installs the search popup, while any other
            // non-blank value fixes searchType at "-1" so the search icon searches products. The
            // company tab is not affected.
            if (StringUtil.isNotBlank(zhiGouResult)) {
                String[] zhiGou = zhiGouResult.split(",");
                if (StringUtil.isNotBlank(zhiGou[0])) {
                    mLinDirectpurchaseShop.setVisibility(zhiGou[0].equals("0") ? View.GONE : View.VISIBLE);
                    if("1".equals(zhiGou[0])){ //店铺共享仓
                        searchSharedWareHouse();
                    }else {
                        searchType = "-1"; //传值商品
                    }
                }
            }
        }
    }

    /**
     * For message 101 it reads isDiscountList positions 0, 2, 3 and 4 into the "智能大比拼", monthly,
     * "折上折" and weekly flags. A value other than "0" or "1" leaves that flag as it was. isDiscount
     * then applies the flags, and the dialog is dismissed whatever the message.
     */
    private class IsDiscountHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (isDiscountList.size() > 0) {
                    if (StringUtils.isNotEmpty(isDiscountList.get(0))) {
                        if (isDiscountList.get(0).equals("0")) {
                            isZhiNengOpened = false;
                        } else if (isDiscountList.get(0).equals("1")) {
                            isZhiNengOpened = true;
                        }
                    }
                    if (StringUtils.isNotEmpty(isDiscountList.get(2))) {
                        if (isDiscountList.get(2).equals("0")) {
                            isMonthOpened = false;
                        } else if (isDiscountList.get(2).equals("1")) {
                            isMonthOpened = true;
                        }
                    }
                    if (StringUtils.isNotEmpty(isDiscountList.get(3))) {
                        if (isDiscountList.get(3).equals("0")) {
                            isDiscount_Up_Discount = false;
                        } else if (isDiscountList.get(3).equals("1")) {
                            isDiscount_Up_Discount = true;
                        }
                    }
                    if (StringUtils.isNotEmpty(isDiscountList.get(4))) {
                        if (isDiscountList.get(4).equals("0")) {
                            isWeekOpened = false;
                        } else if (isDiscountList.get(4).equals("1")) {
                            isWeekOpened = true;
                        }
                    }
                    isDiscount();
                }
            } else if (msg.what == 102) {
                Toast.makeText(mContext, "结果为空！！！", Toast.LENGTH_SHORT).show();
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 101 replaces productList with the fetched page and closes the dialog. 102 appends the page
     * and leaves the dialog alone. Both notify shopProductAdapter and stop the grid's refresh
     * indicator.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                productList.clear();
                productList.addAll(productTempList);
                shopProductAdapter.notifyDataSetChanged();
                gridProductList.onRefreshComplete();
                progressDialog.dismiss();
            }
            if (msg.what == 102) {
                productList.addAll(productTempList);
                shopProductAdapter.notifyDataSetChanged();
                gridProductList.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }

    //每周优惠 每月特价
    private class perWeekAndMonthAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        private List<ProductList> items;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            boolean result = true;

            String allProductUrl = mContext.getString(R.string.service_url) + "/Discount/ProductList.ashx";
            RequestParams productListParams = new RequestParams();
            productListParams.addQueryStringParameter("pageindex", currentPage + "");
            productListParams.addQueryStringParameter("pagecount", pageCount);
            // activetype "2" is the monthly discount, as the order submit sends it; "1" the weekly one.
            productListParams.addQueryStringParameter("activetype", btnType.equals("月月特价") ? "2" : "1");

            String productListResult = HttpClient.GetSyncByParams(allProductUrl, productListParams);
            if (StringUtils.isNotEmpty(productListResult)) {
                items = new ArrayList<ProductList>();
                ProductList[] li = JsonUtil.JsonToObject(productListResult, ProductList[].class);
                for (ProductList productList : li) {
                    items.add(productList);
                }
            }
            shopProductKey = "";
            return result;
        }

        /**
         * Stages the page in discountProductTempList. 101 tells the handler to replace
         * discountProductList and 102 tells it to append, as with MyHandler.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (items != null) {
                discountProductTempList.clear();
                discountProductTempList.addAll(items);
            }
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                perWeekAndMonthProductListHandler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
                perWeekAndMonthProductListHandler.sendEmptyMessage(102);
            }
        }
    }

    //每周优惠 每月特价
    private class PerWeekAndMonthProductListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                discountProductList.clear();
                discountProductList.addAll(discountProductTempList);
                shopProductListAdapter.notifyDataSetChanged();
                gridProductList.onRefreshComplete();
                progressDialog.dismiss();
            }
            if (msg.what == 102) {
                discountProductList.addAll(discountProductTempList);
                shopProductListAdapter.notifyDataSetChanged();
                gridProductList.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 100 replaces huoDongList with the staged items and refreshes the adapter created by the last
     * huodong() call. 101 only shows a failure toast.
     */
    private class HDHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                huoDongList.clear();
                huoDongList.addAll(huoDongTempList);
                huodongadapter.notifyDataSetChanged();
                gridProductList.onRefreshComplete();
            } else if (msg.what == 101) {
                Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The reply "0" means the shop was already saved, "1" means it was saved now, and any other
     * non-empty reply shows the failure toast. An empty reply shows no toast for message 101.
     */
    private class FavHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (StringUtils.isNotEmpty(favResult)) {
                    if ("0".equals(favResult)) {
                        Toast.makeText(mContext, "已收藏", Toast.LENGTH_SHORT).show();
                    } else if ("1".equals(favResult)) {
                        Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sends the shop id as "sid" and the logged-in user's id as "uid". The reply is left in
     * favResult for FavHandler, and 101 is posted regardless of the result.
     */
    private class FavoriteAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(RequestParams... params) {
            RequestParams favparams = new RequestParams();
            favparams.addQueryStringParameter("sid", shop.get_flduserdetailid());
            favparams.addQueryStringParameter("uid", ((GlobleApp) ShopActivity.this.getApplication()).getLoginInfo().get_flduserid());
            String favUrl = mContext.getString(R.string.service_url) + "/Products/Collection.ashx";
            favResult = HttpClient.GetSyncByParams(favUrl, favparams);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            favHandler.sendEmptyMessage(101);
        }
    }
}
