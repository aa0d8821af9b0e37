/*
 * Builds the shop's home screen: a pull-to-refresh scroll view with a banner slideshow, a rotating
 * notice pager, product sections, a mid-page ad, a shop grid and shortcut buttons that open other
 * screens. HomeAsyncTask fetches each section from the service URL on a background thread into the
 * *TempList fields. Its onPostExecute then sends message 101 to MyHandler, which on the main
 * thread copies each temp list into the list that an adapter or bind method reads, and refreshes
 * the views. The view is inflated and wired once and reused on later onCreateView calls. onStart
 * and onStop start and stop a scheduler whose ViewPageTask advances the notice pager every two
 * seconds through handler1, and each handled message also updates the location title and may show
 * a coupon dialog.
 */
package com.belterio.ylwx.lshop.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.home.BestShopAdapter;
import com.belterio.ylwx.lshop.adapter.home.HomeBestProductAdapter;
import com.belterio.ylwx.lshop.adapter.home.HomeProductAdapter;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.controls.DialogView;
import com.belterio.ylwx.lshop.controls.IcoButton;
import com.belterio.ylwx.lshop.controls.NoScrollGridView;
import com.belterio.ylwx.lshop.entity.Banner;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.Notice;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.ui.game.ContextActivity;
import com.belterio.ylwx.lshop.ui.icobutton.ActiveCenterActivity;
import com.belterio.ylwx.lshop.ui.icobutton.LocationActivity;
import com.belterio.ylwx.lshop.ui.icobutton.NearShopActivity;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.scanactivity.ScanActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopActivity;
import com.belterio.ylwx.lshop.ui.shop.ShopCouponActivity;
import com.belterio.ylwx.lshop.ui.slide.SlideShowViewMain;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.belterio.ylwx.netphone.PhoneActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class HomeFragment extends Fragment {

    /**
     * Top banner slideshow. The background task clears and refills its getImageUrlsTmp list. The
     * handler rebuilds the slides only when that list is non-empty, so an empty banner response
     * leaves the slideshow as it was.
     */
    @ViewInject(R.id.slideshowView)
    SlideShowViewMain slideShowMain;
    @ViewInject(R.id.pull_refresh_scrollview)
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    @ViewInject(R.id.edt_search_home_fragment)
    private EditText edt_search_home_fragment;

    /**
     * grdSBestProduct shows bestSecondList, grdSLimitProduct shows limitSecondList and
     * grdAreaProduct shows areaList. Their adapters are bound in setAdapter, and each item click
     * casts the adapter item to Product, so these adapters must return Product from getItem.
     */
    @ViewInject(R.id.grdSBestProduct)
    NoScrollGridView grdSBestProduct;
    @ViewInject(R.id.grdSLimitProduct)
    NoScrollGridView grdSLimitProduct;
    @ViewInject(R.id.grdAreaProduct)
    NoScrollGridView grdAreaProduct;

    /**
     * Fixed tiles for the first two best products. bindBestFirstLine stores each Product in the
     * tile's tag, and the click handlers open details only when a tag is set, so taps before the
     * first successful load do nothing.
     */
    @ViewInject(R.id.bestFirst)
    LinearLayout bestFirst;
    @ViewInject(R.id.bestSecond)
    LinearLayout bestSecond;

    /**
     * Fixed tiles for the first three limit products, tagged by bindLimitFirstLine in the same way
     * as the best tiles.
     */
    @ViewInject(R.id.limitFirst)
    RelativeLayout limitFirst;
    @ViewInject(R.id.limitSecond)
    LinearLayout limitSecond;
    @ViewInject(R.id.limitThird)
    LinearLayout limitThird;

    @ViewInject(R.id.nearShop)
    IcoButton nearShop;
    @ViewInject(R.id.deposer)
    IcoButton deposer;
    @ViewInject(R.id.centerAction)
    IcoButton centerAction;

    @ViewInject(R.id.auction)
    IcoButton auction;
    /**
     * Its title is replaced by the district, or by the city when the district is empty, whenever
     * MyHandler handles a message.
     */
    @ViewInject(R.id.localService)
    IcoButton localService;
    @ViewInject(R.id.yyy)
    IcoButton shake;

    @ViewInject(R.id.callCenter)
    IcoButton callCenter;
    @ViewInject(R.id.freeTel)
    IcoButton freeTel;

    /**
     * Mid-page ad. Its tag holds the jump URL of the first homemid banner and is opened in
     * WebViewActivity on click when that URL is non-empty.
     */
    @ViewInject(R.id.imageAd)
    ImageView imageAd;

    @ViewInject(R.id.grdBestShop)
    NoScrollGridView grdBestShop;

    @ViewInject(R.id.viewpagers)
    private ViewPager viewpager;
    /**
     * Index of the current notice page. It is written by onPageSelected on swipes and by
     * ViewPageTask on the scheduler thread, and it is read by handler1.
     */
    private int currentItem = 0;
    /**
     * textviews backs MyAdapter's page count with one TextView per notice. textviewstemps is built
     * alongside the notice temp list and copied in on message 101, so after each swap both lists
     * hold the same number of entries as listnotices.
     */
    private List<TextView> textviews, textviewstemps;
    /**
     * Label above the pager that shows the selected notice's title. The page TextViews themselves
     * only act as click targets.
     */
    @ViewInject(R.id.textviewnotices)
    private TextView title;

    private MyAdapter noticesadapter;
    /**
     * Last parsed notice array; its elements are copied into listnoticesTempList.
     */
    private Notice[] notices;
    /**
     * Each section in this class uses a pair of lists. The background task writes only the temp
     * list, and MyHandler clears the displayed list and adds the temp contents, so adapters see
     * changes only on the main thread.
     */
    private List<Notice> listnotices, listnoticesTempList;
    /**
     * Holds either "init" or "pullDown" and is passed as the task's first parameter. Only a load
     * that is not "pullDown" asks for the coupon switch.
     */
    private String initType;

    private HomeProductAdapter areaProductAdapter;

    private List<Product> areaList, areaTempList;
    private List<Banner> areaBannerList, areaBannerTempList;

    // 销量最好的商品：
    private List<Product> bestFirstList, bestFirstTempList;
    /**
     * The first two products of the typeid 1 response go to the bestFirst lists for the fixed
     * tiles, and the rest go to the bestSecond lists for the grid. For example, with 5 products,
     * indexes 0 and 1 become tiles and 2 to 4 appear in the grid.
     */
    private List<Product> bestSecondList, bestSecondTempList;

    /**
     * Created in initData with price display turned off, unlike the other product grids.
     */
    private HomeBestProductAdapter bestSecondAdapter;

    //限时折扣
    private List<Product> limitFirstList, limitFirsTemptList;
    /**
     * The first three products of the typeid 2 response fill the limitFirst, limitSecond and
     * limitThird tiles, and the rest go to grdSLimitProduct.
     */
    private List<Product> limitSecondList, limitSecondTempList;

    private HomeProductAdapter limitSecondAdapter;
    private BestShopAdapter bestShopAdapter;

    /**
     * Shops from the typeid 5 response, shown in grdBestShop.
     */
    private List<BestShop> bestShopList, bestShopTempList;

    /**
     * Kept across onCreateView calls so the layout, injected fields and loaded data survive when
     * the fragment's view is requested again.
     */
    private View mView;

    @ViewInject(R.id.img_homemessage_home_fragment)
    private ImageView img_homemessage_home_fragment;
    @ViewInject(R.id.img_homecode_home_fragment)
    private ImageView img_homecode_home_fragment;

    // 右上角标
    @ViewInject(R.id.img_conner_bestfrist)
    private ImageView mImgConnerBestFrist;
    @ViewInject(R.id.img_conner_bestsecond)
    private ImageView mImgConnerBestSecond;
    @ViewInject(R.id.img_conner_limitfirst)
    private ImageView mImgConnerLimitFirst;
    @ViewInject(R.id.img_conner_limitsecond)
    private ImageView mImgConnerLimitSecond;
    @ViewInject(R.id.img_conner_limitthrid)
    private ImageView mImgConnerLimitThrid;

    private Context mContext;
    /**
     * A MyHandler created in onCreateView on the main thread, so its handleMessage runs there. It
     * must exist before initData starts the task, because onPostExecute posts to it.
     */
    private Handler handler;
    private Dialog couponDialog;
    /**
     * Raw coupon switch response. The background load resets it to empty only when the application
     * object is available and fills it only on loads that are not pull-downs. MyHandler then
     * parses it as comma-separated fields.
     */
    private String couponResult;
    private String[] couponResults;
    /**
     * Second comma field of the coupon response, or empty. It is passed to ShopCouponActivity when
     * the receive image is tapped.
     */
    private String shopId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires everything. initData must come before setAdapter
        // because it creates the lists and adapters that setAdapter binds, and it also starts the
        // first HomeAsyncTask.
        if (mView == null) {
            mView = inflater.inflate(R.layout.home_fragment, null);
            // Fills every @ViewInject field from mView; all of the following steps read those
            // fields.
            ViewUtils.inject(this, mView);
            mContext = mView.getContext();
            handler = new MyHandler();
            initScrollView();
            initData();
            setLinstener();
            setAdapter();
        }

        // A reused mView can still be attached to the container from an earlier creation. Android
        // throws if a view that already has a parent is added again, so it is detached before
        // being returned.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            Log.i(TAG, "parent:" + parent);
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Picks the message icon from the chat SDK's unread count: any unread message shows the
        // "have" drawable, and zero or no manager shows the "no" drawable.
        if (EMChatManager.getInstance() != null) {
            int counts = EMChatManager.getInstance().getUnreadMsgsCount();
            if (counts > 0) {
                img_homemessage_home_fragment.setBackgroundResource(R.drawable.homemessage_have);
            } else {
                img_homemessage_home_fragment.setBackgroundResource(R.drawable.homemessage_no);
            }
        } else {
            img_homemessage_home_fragment.setBackgroundResource(R.drawable.homemessage_no);
        }
        // A new executor is made on every onStart because onStop shuts the previous one down, and
        // a shut-down executor accepts no more tasks. The first tick runs after 2 seconds and then
        // every 2 seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ViewPageTask(), 2, 2, TimeUnit.SECONDS);
    }

    private void initScrollView() {
        // A pull-down reloads every section except the coupon check. The refresh indicator is
        // released right after the task starts, and MyHandler calls onRefreshComplete again once
        // the data has been applied.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initType = "pullDown";
                new HomeAsyncTask().execute(initType);
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }

    @Override
    public void onStop() {
        // Stops future ticks. A tick already posted to handler1 can still move the pager.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Creates all lists and adapters before the task starts, because both the task's
        // background thread and MyHandler use them without null checks.
        title.setText("公告");
        initType = "init";
        listnotices = new ArrayList<Notice>();
        listnoticesTempList = new ArrayList<Notice>();
        noticesadapter = new MyAdapter();

        // 通知新闻
        textviews = new ArrayList<TextView>();
        textviewstemps = new ArrayList<TextView>();

        // 销售最好的商品: 热卖+新品
        bestFirstList = new ArrayList<Product>();
        bestFirstTempList = new ArrayList<Product>();
        bestSecondList = new ArrayList<Product>();
        bestSecondTempList = new ArrayList<Product>();
        bestSecondAdapter = new HomeBestProductAdapter(mContext, bestSecondList);
        bestSecondAdapter.setDisplayPrice(false);

        // 限时折扣
        limitFirstList = new ArrayList<Product>();
        limitFirsTemptList = new ArrayList<Product>();
        limitSecondList = new ArrayList<Product>();
        limitSecondTempList = new ArrayList<Product>();
        limitSecondAdapter = new HomeProductAdapter(mContext, limitSecondList);

        // 相关商品：
        areaList = new ArrayList<Product>();
        areaTempList = new ArrayList<Product>();
        areaProductAdapter = new HomeProductAdapter(mContext, areaList);
        areaBannerList = new ArrayList<Banner>();
        areaBannerTempList = new ArrayList<Banner>();
        // 附近商铺之低价优选:
        bestShopList = new ArrayList<BestShop>();
        bestShopTempList = new ArrayList<BestShop>();
        bestShopAdapter = new BestShopAdapter(mContext, bestShopList);

        // The first load uses "init", so this is the load that asks for the coupon switch.
        new HomeAsyncTask().execute(initType);
    }

    /**
     * 设置界面事件等逻辑
     */
    private void setLinstener() {
        // The page count comes from textviews, which holds one view per notice after each swap, so
        // a selected position is also a valid index into listnotices.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldposition = 0;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                title.setText(listnotices.get(position).get_fldtitle());
                oldposition = position;
                currentItem = position;
            }
        });
        // 主页搜索栏
        edt_search_home_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with type "p".
                Intent searchIntent = new Intent(mContext, SearchActivity.class);
                searchIntent.putExtra("type", "p");
                startActivity(searchIntent);
            }
        });
        // 主页二维码
        img_homecode_home_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(mContext, ScanActivity.class);
                startActivityForResult(openCameraIntent, 0);
            }
        });

        // 主页信聊
        img_homemessage_home_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes. If the user is logged into both the app and chat, the
                // chat splash screen opens. If they are logged into the app but not chat, the
                // login screen opens again when Constants.isLoginChar is false, and otherwise a
                // connecting toast appears. If they are not logged into the app, the login screen
                // opens.
                if (LoginUtils.getValLogin(mContext)) {
                    if (DemoHXSDKHelper.getInstance().isLogined()) {
                        Intent chatUI = new Intent(mContext, com.easemob.chatuidemo.activity.SplashActivity.class);
                        startActivity(chatUI);
                    } else {
                        // 如果登录了，却没有登录成功聊天，就手动登录一次
                        if (!Constants.isLoginChar) {
                            LoginUtils.openLogin(mContext);
                        } else {
                            Toast.makeText(mContext, "正在连接信聊中....", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    LoginUtils.openLogin(mContext);
                }

            }
        });

        // 附件的商铺
        nearShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, NearShopActivity.class);
                startActivity(myIntent);
            }
        });

        // 一元夺宝
        deposer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web shortcuts pass the page address as "url" and a screen title as "name" to
                // WebViewActivity, and the address comes from a string resource.
                String url = mContext.getString(R.string.deposer);
                Intent myIntent = new Intent();
                myIntent.putExtra("url", url);
                myIntent.putExtra("name", "一元夺宝");
                myIntent.setClass(mContext, WebViewActivity.class);
                startActivity(myIntent);
            }
        });

        // 活动中心
        centerAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, ActiveCenterActivity.class);
                startActivity(myIntent);
            }
        });

        // 产品拍卖
        auction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mContext.getString(R.string.auction);
                Intent myIntent = new Intent();
                myIntent.putExtra("url", url);
                myIntent.putExtra("name", "积分商城");
                myIntent.setClass(mContext, WebViewActivity.class);
                startActivity(myIntent);
            }
        });

        // 本地生活服务
        localService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, LocationActivity.class);
                startActivity(myIntent);
            }
        });

        // 遥遥乐
        shake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, ContextActivity.class);
                startActivity(myIntent);
            }
        });

        // 商城热线
        callCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a tel: URI passes the hotline number to whichever app handles
                // it. The start goes through mContext rather than the fragment and carries
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + mContext.getString(R.string.call_center)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        // 免费电话
        freeTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("loadtype", "lshop");
                intent.setClass(mContext, PhoneActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if PhoneActivity is already in the task, the
                // activities above it are closed instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // 销量最好的商品
        // 详情
        bestFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until bindBestFirstLine has bound a product to this tile.
                if (bestFirst.getTag() != null) {
                    Product bestProduct = (Product) bestFirst.getTag();
                    Intent myIntent = new Intent();
                    myIntent.putExtra("product", bestProduct);
                    myIntent.setClass(mContext, ProductDetailActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        bestSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bestSecond.getTag() != null) {
                    Product bestSecondProduct = (Product) bestSecond.getTag();
                    Intent myIntent = new Intent();
                    myIntent.putExtra("product", bestSecondProduct);
                    myIntent.setClass(mContext, ProductDetailActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        grdSBestProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's item, which is the same Product shown in
                // that cell, and it is sent whole as the "product" extra.
                Product bestProduct = (Product) grdSBestProduct.getItemAtPosition(position);
                Intent myIntent = new Intent();
                myIntent.putExtra("product", bestProduct);
                myIntent.setClass(mContext, ProductDetailActivity.class);
                startActivity(myIntent);
            }
        });

        // 限时折扣商品
        limitFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (limitFirst.getTag() != null) {
                    Product firstLimitProduct = (Product) limitFirst.getTag();
                    Intent myIntent = new Intent();
                    myIntent.putExtra("product", firstLimitProduct);
                    myIntent.setClass(mContext, ProductDetailActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        limitSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (limitSecond.getTag() != null) {
                    Product secondLimitProduct = (Product) limitSecond.getTag();
                    Intent myIntent = new Intent();
                    myIntent.putExtra("product", secondLimitProduct);
                    myIntent.setClass(mContext, ProductDetailActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        limitThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (limitThird.getTag() != null) {
                    Product limitThirdProduct = (Product) limitThird.getTag();
                    Intent myIntent = new Intent();
                    myIntent.putExtra("product", limitThirdProduct);
                    myIntent.setClass(mContext, ProductDetailActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        grdSLimitProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product limitProduct = (Product) grdSLimitProduct.getItemAtPosition(position);
                Intent myIntent = new Intent();
                myIntent.putExtra("product", limitProduct);
                myIntent.setClass(mContext, ProductDetailActivity.class);
                startActivity(myIntent);
            }
        });

        // 周边商城
        grdAreaProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product areaProduct = (Product) grdAreaProduct.getItemAtPosition(position);
                Intent myIntent = new Intent();
                myIntent.putExtra("product", areaProduct);
                myIntent.setClass(mContext, ProductDetailActivity.class);
                startActivity(myIntent);
            }
        });
        // 周边商城广告
        imageAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only by bindAreaAd, from the first banner's path URL. A missing
                // tag or an empty URL makes the tap do nothing.
                if (imageAd.getTag() != null) {
                    String jumpUrl = imageAd.getTag().toString();
                    if (StringUtils.isNotEmpty(jumpUrl)) {
                        Intent myIntent = new Intent();
                        myIntent.putExtra("url", jumpUrl);
                        myIntent.putExtra("name", mContext.getString(R.string.app_name));
                        myIntent.setClass(mContext, WebViewActivity.class);
                        startActivity(myIntent);
                    }
                }
            }
        });

        // 附件商铺
        grdBestShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shop cells pass a BestShop as the "shop" extra to ShopActivity.
                BestShop bestShop = (BestShop) grdBestShop.getItemAtPosition(position);
                Intent myIntent = new Intent();
                myIntent.putExtra("shop", bestShop);
                myIntent.setClass(mContext, ShopActivity.class);
                startActivity(myIntent);
            }
        });
    }

    /**
     * Binds the adapters that initData created to their views. The adapters keep references to the
     * displayed lists, so later clear and addAll calls show up after notifyDataSetChanged.
     */
    private void setAdapter() {
        viewpager.setAdapter(noticesadapter);
        grdSBestProduct.setAdapter(bestSecondAdapter);
        grdSLimitProduct.setAdapter(limitSecondAdapter);
        grdAreaProduct.setAdapter(areaProductAdapter);
        grdBestShop.setAdapter(bestShopAdapter);
    }

    class ViewPageTask implements Runnable {

        @Override
        public void run() {
            // This wraps the pager index, so with 3 notices the sequence runs 0→1→2→0. It runs on
            // the executor thread, so it only computes the index and hands the page change to
            // handler1, which runs on the main thread. With no notices the tick does nothing.
            int size = listnotices.size();
            if (size > 0) {
                currentItem = (currentItem + 1) % size;
                handler1.sendEmptyMessage(0);
            }
        }
    }

    /**
     * The pages are the TextViews in textviews. instantiateItem returns the view itself as the
     * page key, and isViewFromObject compares the two by identity.
     */
    class MyAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return textviews.size();
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the same TextView that instantiateItem added at this position.
            view.removeView(textviews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // A tap on any page opens NoticesActivity with the whole notice list, not only the
            // tapped notice. The list is cast to Serializable, which works because listnotices is
            // created as an ArrayList.
            view.addView(textviews.get(position));
            textviews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent();
                    myIntent.setClass(mContext, NoticesActivity.class);
                    myIntent.putExtra("notice", (Serializable) listnotices);
                    myIntent.putExtra("name", "公告");
                    startActivity(myIntent);
                }
            });
            return textviews.get(position);
        }

    }

    private ScheduledExecutorService scheduledExecutorService;
    private String TAG = "HomeFragment";

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper. It only moves
     * the pager to whatever currentItem holds when the message arrives.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            viewpager.setCurrentItem(currentItem);
        }
    };


    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Message 101 comes only from onPostExecute, which means every temp list has been
            // fully written and can be swapped in.
            if (msg.what == 101) {
                // 主页轮播图设置内容
                if (slideShowMain.getImageUrlsTmp().size() > 0) {
                    slideShowMain.reinitUI(mContext);
                    slideShowMain.getSlideAdapter().notifyDataSetChanged();
                }

                // 公告
                listnotices.clear();
                listnotices.addAll(listnoticesTempList);
                textviews.clear();
                textviews.addAll(textviewstemps);
                // The title is set only when both lists have content. With no notices it keeps its
                // previous text, which is "公告" after initData.
                if (textviews != null && textviews.size() > 0 && listnotices != null && listnotices.size() > 0) {
                    String temp = listnotices.get(0).get_fldtitle();
                    title.setText(temp);
                }
                noticesadapter.notifyDataSetChanged();

                // 热卖
                bestFirstList.clear();
                bestFirstList.addAll(bestFirstTempList);
                // Binds the tiles from the displayed list. If there are fewer than two products,
                // the tiles beyond the list keep their earlier content and tag.
                bindBestFirstLine(bestFirstList);
                bestSecondList.clear();
                bestSecondList.addAll(bestSecondTempList);
                bestSecondAdapter.notifyDataSetChanged();

                // 限时折扣
                limitFirstList.clear();
                limitFirstList.addAll(limitFirsTemptList);
                bindLimitFirstLine(limitFirstList);
                limitSecondList.clear();
                limitSecondList.addAll(limitSecondTempList);
                limitSecondAdapter.notifyDataSetChanged();

                // 周边商品
                areaList.clear();
                areaList.addAll(areaTempList);
                areaProductAdapter.notifyDataSetChanged();

                // 周边商品广告
                areaBannerList.clear();
                areaBannerList.addAll(areaBannerTempList);
                // Only the first banner is shown. An empty list leaves the previous ad image and
                // tag in place.
                bindAreaAd(areaBannerList);

                // 附近商铺
                bestShopList.clear();
                bestShopList.addAll(bestShopTempList);
                bestShopAdapter.notifyDataSetChanged();

                // 完成下拉刷新
                mPullRefreshScrollView.onRefreshComplete();
            }

            // 设置主页右上角的目前的位置
            if (getActivity() != null) {
                // This runs for every message, not only 101. The district is preferred, then the
                // city, and if both are empty the button title is left unchanged.
                GlobleApp gloableApp = (GlobleApp) getActivity().getApplication();
                if (gloableApp != null && StringUtils.isNotEmpty(gloableApp.getDistrict())) {
                    localService.setTitle(gloableApp.getDistrict());
                } else if (gloableApp != null && StringUtils.isNotEmpty(gloableApp.getCity())) {
                    localService.setTitle(gloableApp.getCity());
                }
            }
            // The response needs a comma. For "1,88", the dialog is shown and shopId becomes "88".
            // For "1,", split drops the trailing empty field, so shopId is "". For "0,x",
            // showCouponDialog(false) is called. A response without a comma, such as "1", is
            // ignored. shopId is set after the dialog is shown, but it is read only when the
            // receive image is tapped.
            if (StringUtil.isNotBlank(couponResult) && couponResult.contains(",")) {
                couponResults = couponResult.split(",");
                if (couponResults != null && couponResults.length > 0) {
                    if (couponResults[0].equals("1")) {
                        showCouponDialog(true);
                        shopId = couponResults.length > 1 && couponResults[1] != null ? couponResults[1] : "";
                    } else if (couponResults[0].equals("0")) {
                        showCouponDialog(false);
                    }
                }
            }

            super.handleMessage(msg);
        }

    }

    private ProgressDialog dialog = null;

    // type=init 第一次进入首页 type=pullDown 下拉刷新
    public class HomeAsyncTask extends AsyncTask<String, Integer, Boolean> {

        // 更新数据
        @Override
        protected Boolean doInBackground(String... params) {

            // The application object is read only while the fragment is attached. Without it, only
            // the notices are fetched, without the citys parameter. Every other temp list then
            // keeps its previous content, so message 101 applies old data for those sections
            // again.
            GlobleApp gloableApp = null;
            if (getActivity() != null && getActivity().getApplication() != null) {
                gloableApp = (GlobleApp) getActivity().getApplication();
            }
            // 公告
            String noticeUrl = mContext.getString(R.string.service_url) + "/Home/GetAnnouncement.ashx";
            RequestParams params0 = new RequestParams();
            if (gloableApp != null) {
                // Joins province, city and district with "|", for example "P|C|D". String
                // concatenation turns a null part into the text "null".
                params0.addQueryStringParameter("citys", gloableApp.getProvince() + "|" + gloableApp.getCity() + "|" + gloableApp.getDistrict());
            }
            String noticeResult = HttpClient.GetSyncByParams(noticeUrl, params0);
            // Notices fill their temp list like the other sections; the main thread swaps it in.
            listnoticesTempList.clear();
            // 公告
            textviewstemps.clear();
            // A null or empty response leaves both notice temp lists empty, so after the swap the
            // pager has no pages and ViewPageTask does nothing.
            if (StringUtils.isNotEmpty(noticeResult)) {
                notices = JsonUtil.JsonToObject(noticeResult, Notice[].class);
                listnoticesTempList.addAll(Arrays.asList(notices));
                // One empty TextView per notice is created here, with mContext, on the background
                // thread. The views are attached to the pager only later, on the main thread.
                for (int i = 0; i < listnoticesTempList.size(); i++) {
                    TextView iv = new TextView(mContext);
                    textviewstemps.add(iv);
                }
            }
            if (gloableApp != null) {
                // 主页轮播图
                slideShowMain.getImageUrlsTmp().clear();
                // Only the slideshow request is wrapped in a catch-all. A failure here leaves
                // whatever banners were added before it, and the rest of the load continues.
                try {
                    String url = mContext.getString(R.string.service_url) + "/Home/GetBanner.ashx";
                    RequestParams params1 = new RequestParams();
                    params1.addQueryStringParameter("bannertype", "hometop");
                    params1.addQueryStringParameter("lng", gloableApp.getLng() + "");
                    params1.addQueryStringParameter("lat", gloableApp.getLat() + "");
                    String result = HttpClient.GetSyncByParams(url, params1);
                    if (result != null) {
                        System.out.println("轮播" + result);
                        Banner[] li = JsonUtil.JsonToObject(result, Banner[].class);
                        for (Banner b : li) {
                            slideShowMain.getImageUrlsTmp().add(b);
                        }
                    }
                } catch (Exception e) {
                }

                // 销量最好的商品： 热卖
                bestFirstTempList.clear();
                bestSecondTempList.clear();
                RequestParams bestParams = new RequestParams();
                bestParams.addQueryStringParameter("typeid", "1");
                bestParams.addQueryStringParameter("lng", gloableApp.getLng() + "");
                bestParams.addQueryStringParameter("lat", gloableApp.getLat() + "");
                String bestUrl = mContext.getString(R.string.service_url) + "/Home/GetProducts.ashx";
                String bestResult = HttpClient.GetSyncByParams(bestUrl, bestParams);
                if (StringUtils.isNotEmpty(bestResult)) {
                    Product[] products = JsonUtil.JsonToObject(bestResult, Product[].class);
                    for (int i = 0; i < products.length; i++) {
                        // Indexes 0 and 1 go to the two fixed tiles and the rest go to the grid.
                        // With 3 products, the grid gets one.
                        if (i < 2) {
                            bestFirstTempList.add(products[i]);
                        } else {
                            bestSecondTempList.add(products[i]);
                        }
                    }
                }

                // 限时折扣
                limitFirsTemptList.clear();
                limitSecondTempList.clear();
                RequestParams limitParams = new RequestParams();
                limitParams.addQueryStringParameter("typeid", "2");
                limitParams.addQueryStringParameter("lng", gloableApp.getLng() + "");
                limitParams.addQueryStringParameter("lat", gloableApp.getLat() + "");
                String limitUrl = mContext.getString(R.string.service_url) + "/Home/GetProducts.ashx";
                String limitResult = HttpClient.GetSyncByParams(limitUrl, limitParams);
                if (StringUtils.isNotEmpty(limitResult)) {
                    Product[] limitProducts = JsonUtil.JsonToObject(limitResult, Product[].class);
                    for (int i = 0; i < limitProducts.length; i++) {
                        // Indexes 0 to 2 go to the three fixed tiles and the rest go to the grid.
                        // With 7 products, the grid gets four.
                        if (i < 3) {
                            limitFirsTemptList.add(limitProducts[i]);
                        } else {
                            limitSecondTempList.add(limitProducts[i]);
                        }
                    }
                }

                // 周边商品
                areaTempList.clear();
                RequestParams areaParams = new RequestParams();
                // All typeid 3 products go straight to the area grid; it has no fixed tiles.
                areaParams.addQueryStringParameter("typeid", "3");
                areaParams.addQueryStringParameter("lng", gloableApp.getLng() + "");
                areaParams.addQueryStringParameter("lat", gloableApp.getLat() + "");
                String areaResult = HttpClient.GetSyncByParams(mContext.getString(R.string.service_url) + "/Home/GetProducts.ashx", areaParams);
                if (StringUtils.isNotEmpty(areaResult)) {
                    Product[] areaProducts = JsonUtil.JsonToObject(areaResult, Product[].class);
                    for (Product product : areaProducts) {
                        areaTempList.add(product);
                    }
                }

                // 周边商品广告
                areaBannerTempList.clear();
                RequestParams AdParams = new RequestParams();
                // The same banner endpoint as the slideshow, with bannertype homemid. bindAreaAd
                // uses only the first result.
                AdParams.addQueryStringParameter("bannertype", "homemid");
                AdParams.addQueryStringParameter("lng", gloableApp.getLng() + "");
                AdParams.addQueryStringParameter("lat", gloableApp.getLat() + "");
                String adResult = HttpClient.GetSyncByParams(mContext.getString(R.string.service_url) + "/Home/GetBanner.ashx", AdParams);
                if (StringUtils.isNotEmpty(adResult)) {
                    Banner[] banners = JsonUtil.JsonToObject(adResult, Banner[].class);
                    for (Banner banner : banners) {
                        areaBannerTempList.add(banner);
                    }
                }

                // 附近商铺
                bestShopTempList.clear();
                RequestParams bestShopParams = new RequestParams();
                // The same products endpoint, but its JSON is parsed as a BestShop array for the
                // shop grid.
                bestShopParams.addQueryStringParameter("typeid", "5");
                bestShopParams.addQueryStringParameter("lng", gloableApp.getLng() + "");
                bestShopParams.addQueryStringParameter("lat", gloableApp.getLat() + "");
                String bestShopUrl = mContext.getString(R.string.service_url) + "/Home/GetProducts.ashx";
                String bestShop = HttpClient.GetSyncByParams(bestShopUrl, bestShopParams);
                if (StringUtils.isNotEmpty(bestShop)) {
                    BestShop[] shops = JsonUtil.JsonToObject(bestShop, BestShop[].class);
                    for (BestShop shop : shops) {
                        bestShopTempList.add(shop);
                    }
                }

                // 优惠券
                couponResult = "";
                // The coupon switch is requested only when the task was not started by a
                // pull-down. Because couponResult was just reset to empty, a pull-down never
                // reopens the coupon dialog.
                if (!params[0].equals("pullDown")) {
                    RequestParams couponParams = new RequestParams();
                    // Sends the logged-in user's id, or an empty string when that id is null.
                    // getLoginInfo() itself is used without a null check.
                    couponParams.addQueryStringParameter("userid", gloableApp.getLoginInfo().get_flduserid() != null ? gloableApp.getLoginInfo().get_flduserid() : "");
                    String couponsUrl = mContext.getString(R.string.service_url) + "/Coupons/CouponSwitch.ashx";
                    try {
                        couponResult = HttpClient.GetSyncByParams(couponsUrl, couponParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // Always reports true. onPostExecute ignores the value and signals the handler
            // whatever happened to the individual requests.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns, so the handler reads temp
            // lists that the background thread has finished writing.
            handler.sendEmptyMessage(101);
        }
    }

    /**
     * Displays the first banner's photo and stores its jump URL as the click target for imageAd.
     */
    private void bindAreaAd(List<Banner> bannerList) {
        if (bannerList != null && bannerList.size() > 0) {
            BitmapHelp.getBitmapUtils(mContext).display(imageAd, bannerList.get(0).get_photourl());
            imageAd.setTag(bannerList.get(0).get_pathurl());
        }
    }

    /**
     * 销售最好的商品（热卖区域）
     */
    private void bindBestFirstLine(List<Product> bestList) {
        // 左上角一条:
        if (bestList != null && bestList.size() > 0) {
            // The views are looked up inside mView on each bind. The secondary text is cleared and
            // the whole Product is stored as the tile's tag.
            ImageView imageFirst = (ImageView) mView.findViewById(R.id.imageBestFirst);
            TextView textViewFirst = (TextView) mView.findViewById(R.id.textBestFirst);
            TextView textViewFirstf = (TextView) mView.findViewById(R.id.textBestFirstf);
            Product firstProduct = bestList.get(0);
            BitmapHelp.getBitmapUtils(mContext).display(imageFirst, firstProduct.get_fldphotourl());
            textViewFirst.setText(firstProduct.get_fldname());
            textViewFirstf.setText("");
            bestFirst.setTag(firstProduct);
        }
        // 右上角一条:
        if (bestList != null && bestList.size() > 1) {
            ImageView imageSecond = (ImageView) mView.findViewById(R.id.imageBestSecond);
            TextView textViewSecond = (TextView) mView.findViewById(R.id.textBestSecond);
            Product secondProduct = bestList.get(1);
            BitmapHelp.getBitmapUtils(mContext).display(imageSecond, secondProduct.get_fldphotourl());
            textViewSecond.setText(secondProduct.get_fldname());
            bestSecond.setTag(secondProduct);
        }
        // 更新右上角标

        isShowConner();

    }

    /**
     * 限时折扣（新品区）
     */
    private void bindLimitFirstLine(List<Product> limitList) {
        // 左一
        if (limitList != null && limitList.size() > 0) {
            TextView textLimitFirst = (TextView) mView.findViewById(R.id.textLimitFirst);
            TextView textLimitFirstf = (TextView) mView.findViewById(R.id.textLimitFirstf);
            TextView textLimitFirstp = (TextView) mView.findViewById(R.id.textLimitFirstp);
            ImageView imageLimitFirst = (ImageView) mView.findViewById(R.id.imageLimitFirst);
            Product firstProduct = limitList.get(0);
            textLimitFirst.setText(firstProduct.get_fldname());
            textLimitFirstf.setText("");
            // When _fldisactivity is exactly "true", the active price is shown. Any other value,
            // including null, shows the regular price. The two tiles after this one use the same
            // rule.
            if ("true".equals(firstProduct.get_fldisactivity())) {
                textLimitFirstp.setText(firstProduct.get_fldactiveprice());
            } else {
                textLimitFirstp.setText(firstProduct.get_fldpice());
            }
            BitmapHelp.getBitmapUtils(mContext).display(imageLimitFirst, firstProduct.get_fldphotourl());
            limitFirst.setTag(firstProduct);
        }
        // 左二
        if (limitList != null && limitList.size() > 1) {
            TextView textLimitSecond = (TextView) mView.findViewById(R.id.textLimitSecond);
            TextView textLimitSecondf = (TextView) mView.findViewById(R.id.textLimitSecondf);
            TextView textLimitSecondp = (TextView) mView.findViewById(R.id.textLimitSecondp);
            ImageView imageLimitSecond = (ImageView) mView.findViewById(R.id.imageLimitSecond);
            Product secondProduct = limitList.get(1);
            textLimitSecond.setText(secondProduct.get_fldname());
            textLimitSecondf.setText("");
            if ("true".equals(secondProduct.get_fldisactivity())) {
                textLimitSecondp.setText(secondProduct.get_fldactiveprice());
            } else {
                textLimitSecondp.setText(secondProduct.get_fldpice());
            }
            BitmapHelp.getBitmapUtils(mContext).display(imageLimitSecond, secondProduct.get_fldphotourl());
            limitSecond.setTag(secondProduct);
        }
        // 右边大图
        if (limitList != null && limitList.size() > 2) {
            TextView textLimitThird = (TextView) mView.findViewById(R.id.textLimitThird);
            TextView textLimitThirdf = (TextView) mView.findViewById(R.id.textLimitThirdf);
            TextView textLimitThirdp = (TextView) mView.findViewById(R.id.textLimitThirdp);
            ImageView imageLimitThird = (ImageView) mView.findViewById(R.id.imageLimitThird);
            Product thirdProduct = limitList.get(2);
            textLimitThird.setText(thirdProduct.get_fldname());
            textLimitThirdf.setText("");
            if ("true".equals(thirdProduct.get_fldisactivity())) {
                textLimitThirdp.setText(thirdProduct.get_fldactiveprice());
            } else {
                textLimitThirdp.setText(thirdProduct.get_fldpice());
            }
            BitmapHelp.getBitmapUtils(mContext).display(imageLimitThird, thirdProduct.get_fldphotourl());
            limitThird.setTag(thirdProduct);
        }
        // 更新右上角标
        // 沈阳双11
        isShowConner();
    }

    /**
     * 沈阳双11 对比时间 显示或隐藏右上角标
     */
    private void isShowConner() {
        // Shows all five corner badges while the current time is before a cutoff parsed from a
        // fixed literal, and hides them afterwards. It is called after each tile bind. parse reads
        // only the pattern's fields and ignores the rest of the literal, using the default time
        // zone. If parsing failed, the cutoff would stay 0 and the badges would be hidden.
        final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        long m12HaoTimeMillis = 0;
        try {
            Date m12hao = mSimpleDateFormat.parse("2016-11-12 00:00:00");
            m12HaoTimeMillis = m12hao.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 显示右上角标
        if (System.currentTimeMillis() < m12HaoTimeMillis) {
            mImgConnerBestFrist.setVisibility(View.VISIBLE);
            mImgConnerBestSecond.setVisibility(View.VISIBLE);
            mImgConnerLimitFirst.setVisibility(View.VISIBLE);
            mImgConnerLimitSecond.setVisibility(View.VISIBLE);
            mImgConnerLimitThrid.setVisibility(View.VISIBLE);
        } else {
            mImgConnerBestFrist.setVisibility(View.GONE);
            mImgConnerBestSecond.setVisibility(View.GONE);
            mImgConnerLimitFirst.setVisibility(View.GONE);
            mImgConnerLimitSecond.setVisibility(View.GONE);
            mImgConnerLimitThrid.setVisibility(View.GONE);
        }

    }

    /**
     * @param flag true显示优惠券 false 关闭
     */
    private void showCouponDialog(boolean flag) {
        // A detached fragment has no activity to host the dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // Builds the coupon dialog from the dialog_itme_coupon layout. Both images are looked up
        // inside it.
        couponDialog = DialogView.getInstance(getActivity(), R.style.dialog, R.layout.dialog_itme_coupon);
        ImageView mImgReceive = (ImageView) couponDialog.findViewById(R.id.img_dialog_item_coupon_receive);
        ImageView mImgDismiss = (ImageView) couponDialog.findViewById(R.id.img_dialog_item_coupon_dismiss);
        mImgReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // shopId is read when the image is tapped, so it holds the value MyHandler set
                // after this method returned.
                intent.putExtra("shopid", shopId);
                intent.setClass(getActivity(), ShopCouponActivity.class);
                startActivity(intent);
                couponDialog.dismiss();
            }
        });
        mImgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏掉优惠券
                if (couponDialog != null && couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
            }
        });

        // Sizes the window before it is shown, so the dialog opens at its final size.
        setDialogAttributes(couponDialog);

        if (flag) {
            // 显示优惠券
            if (couponDialog != null && !couponDialog.isShowing()) {
                couponDialog.show();
            }
        } else {
            // When flag is false, the dialog built above is dismissed rather than shown.
            couponDialog.dismiss();
        }
    }

    /**
     * 获取屏幕和尺寸
     * @param dialog
     */
    private void setDialogAttributes(Dialog dialog) {
        // Sizes the dialog window relative to the screen. For example, on a 1080×1920 display it
        // becomes 864 wide and 1248 high. It relies on getActivity() being non-null, which
        // showCouponDialog checks before calling it.
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.65);   //高度设置为屏幕的0.65
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
    }

}
