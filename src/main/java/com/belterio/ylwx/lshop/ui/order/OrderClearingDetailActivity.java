/*
 * Shows one order's details and lets the user pay for it or cancel it. onCreate reads the
 * launching Intent and sets one of four string flags (isZhiNeng, week, month, normal). It then
 * starts one AsyncTask that fetches the order JSON off the UI thread into order or sundayOrder,
 * address and orderDetailsTmp. The task's outcome is posted to MyHandler, which either runs initUI
 * to fill the list and header or shows a failure toast and closes. The pay button confirms, then
 * either checks stock by POST before opening PayingActivity or, for week and month orders, opens
 * PayingActivity directly; the cancel text posts a state change, and activity results arrive
 * through onActivityResult.
 */
package com.belterio.ylwx.lshop.ui.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.order.OrderDatailAdapter;
import com.belterio.ylwx.lshop.entity.DeliveryAddress;
import com.belterio.ylwx.lshop.entity.order.Address;
import com.belterio.ylwx.lshop.entity.order.Order;
import com.belterio.ylwx.lshop.entity.order.OrderDetail;
import com.belterio.ylwx.lshop.entity.order.SundayOrder;
import com.belterio.ylwx.lshop.ui.pay.PayingActivity;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.StringUtil;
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

/**
 * Keeps all of its state in fields shared by the UI thread and the background tasks. The tasks
 * write order, sundayOrder, address and orderDetailsTmp, and the UI thread reads them only after
 * MyHandler receives message 101.
 */
public class OrderClearingDetailActivity extends FragmentActivity {


    @ViewInject(R.id.txt_orderid_orderclearingdetail_activity)
    private TextView txt_orderid_orderclearingdetail_activity;

    @ViewInject(R.id.txt_adddate_orderclearingdetail_activity)
    private TextView txt_adddate_orderclearingdetail_activity;

    @ViewInject(R.id.txt_summoney_orderclearingdetail_activity)
    private TextView txt_summoney_orderclearingdetail_activity;

    @ViewInject(R.id.txt_deliverymethod_orderclearingdetail_activity)
    private TextView txt_deliverymethod_orderclearingdetail_activity;

    @ViewInject(R.id.txt_paymethod_orderclearingdetail_activity)
    private TextView txt_paymethod_orderclearingdetail_activity;

    @ViewInject(R.id.txt_orderremark_orderclearingdetail_activity)
    private TextView txt_orderremark_orderclearingdetail_activity;

    @ViewInject(R.id.txt_plusprice_orderclearingdetail_activity)
    private TextView txt_plusprice_orderclearingdetail_activity;
    /**
     * Back arrow in the title bar; like the return button, clicking it only finishes the screen.
     */
    @ViewInject(R.id.btn_back_login_activity)
    private ImageView btn_back_login_activity;

    @ViewInject(R.id.txt_receiver_orderclearingdetail_activity)
    private TextView txt_receiver_orderclearingdetail_activity;

    @ViewInject(R.id.txt_linkphone_orderclearingdetail_activity)
    private TextView txt_linkphone_orderclearingdetail_activity;

    @ViewInject(R.id.txt_useraddress_orderclearingdetail_activity)
    private TextView txt_useraddress_orderclearingdetail_activity;
    /**
     * Cancel-order text; clicking it asks for confirmation and then calls cannelOrder. Its first
     * visibility comes from the bool extra in onCreate, and initUI hides it again for the four
     * final or in-progress states it checks.
     */
    @ViewInject(R.id.txt_deldingdan_orderclearingdetail_activity)
    private TextView txt_deldingdan_orderclearingdetail_activity;
    /**
     * Single centred text used for week orders whose address cannot be split into name, phone and
     * address; the three separate rows are hidden when it is shown.
     */
    @ViewInject(R.id.txt_receiverinfo_orderclearingdetail_activity)
    private TextView txt_receiverinfo_orderclearingdetail_activity;
    @ViewInject(R.id.list_orders_orderclearingdetail_activity)
    private ListView list_orders_orderclearingdetail_activity;

    @ViewInject(R.id.btn_fukuan_orderclearingdetail_activity)
    private Button btn_fukuan_orderclearingdetail_activity;

    @ViewInject(R.id.btn_fanhui_orderclearingdetail_activity)
    private Button btn_fanhui_orderclearingdetail_activity;
    /**
     * These four rows are toggled together in initUI: receiver, phone and address rows for a
     * parsed address, or the receiverinfo row alone for the raw string.
     */
    @ViewInject(R.id.linearlayout_useraddress)
    private LinearLayout linearlayout_useraddress;
    @ViewInject(R.id.linearlayout_receiverinfo)
    private LinearLayout linearlayout_receiverinfo;
    @ViewInject(R.id.linearlayout_receiver)
    private RelativeLayout linearlayout_receiver;
    @ViewInject(R.id.linearlayout_linkphone)
    private LinearLayout linearlayout_linkphone;

    /**
     * The list object handed to the adapter in initData; initUI refills it in place, so the
     * adapter keeps working on the same instance.
     */
    private List<OrderDetail> orderDetails;
    private OrderDatailAdapter orderDatailAdapter;

    /**
     * Created once in initData and reused for loading, the stock check and cancellation; the
     * tasks' onPreExecute create one only if it is still null.
     */
    private ProgressDialog progressDialog = null;

    private Context context;
    /**
     * Sent as the orderid parameter for smart orders and as the ordernum parameter for normal
     * orders.
     */
    private String ordernum;//拿到上一个页面的ordernum 来查询 对应的订单详情
    /**
     * Mode flags are kept as the strings taken from Intent extras rather than booleans; initOrders
     * tests isZhiNeng, week, month and normal in that order, and the first that equals "true"
     * picks the endpoint.
     */
    private String isZhiNeng = "false";

    /**
     * Receiver data shown in the header. It is set from the fetched order's address, so it is the
     * same object the order holds, or it is built by initSelAddress.
     */
    private Address address;
    /**
     * Filled by the background tasks and copied into orderDetails by initUI on the UI thread, so
     * the adapter's list is never changed from a worker thread.
     */
    private List<OrderDetail> orderDetailsTmp;
    private String mPromptResult;
    /**
     * Created in initData on the UI thread; the tasks post 101 on success and 110 on failure to
     * it.
     */
    private MyHandler myHandler;

    /**
     * Set only by the week task; the month, normal and smart tasks set order instead.
     */
    private SundayOrder sundayOrder;
    private Order order;

    /**
     * Order number for week and month orders, sent as the ordernum parameter.
     */
    private String weekAndMonthOrderNum;


    /**
     * week and month come straight from the extras and become null when only one of them is given.
     * Every check on them uses StringUtil.isNotBlank or "true".equals, so null counts as not set.
     * normal turns "true" only when ordernum arrives without a zhineng extra.
     */
    private String week = "false";
    private String month = "false";
    private String normal = "false";

    public String TAG = "OrderClearingDetailActivity";
    /**
     * Path of the cancel endpoint, chosen by cannelOrder just before its POST is sent.
     */
    String uri = "";

    /**
     * 本周去配和本月去配的url
     */
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject must follow setContentView so the @ViewInject fields find their views
        // in the inflated layout.
        setContentView(R.layout.orderclearingdetail_activity);
        context = this;
        ViewUtils.inject(this);


        // An ordernum extra selects the normal or smart flow; otherwise weekAndMonthOrderNum
        // selects the week or month flow. Without either, only a toast appears and setListener is
        // never called, so the buttons have no click handlers.
        if (getIntent().getStringExtra("ordernum") != null) {
            //不是去配
            ordernum = getIntent().getStringExtra("ordernum");
            // The zhineng extra is copied as given. normal then stays "false", so only the value
            // "true" makes initOrders start a request on this path.
            if (getIntent().getStringExtra("zhineng") != null) {
                isZhiNeng = getIntent().getStringExtra("zhineng");
            }else{
                normal = "true";
            }

            // initData must run before setAdapter and initOrders, because it creates the adapter,
            // the handler the tasks post to, and the progress dialog.
            initData();

            setAdapter();

            initOrders();

            setListener();
        } else if (getIntent().getStringExtra("weekAndMonthOrderNum") != null) {
            //去配
            weekAndMonthOrderNum = getIntent().getStringExtra("weekAndMonthOrderNum");
            // Both extras are read when either one is present, so the missing one becomes null
            // rather than keeping "false".
            if (getIntent().getStringExtra("week") != null || getIntent().getStringExtra("month") != null) {
                week = getIntent().getStringExtra("week");
                month = getIntent().getStringExtra("month");
            }

            initData();

            setAdapter();

            initOrders();

            setListener();
        } else {
            Toast.makeText(context, "获取结算订单信息失败!", Toast.LENGTH_LONG).show();
        }


        // An optional bool extra shows or hides the cancel text, and any other value leaves the
        // layout's default. initUI can still hide the text later, depending on the order state.
        if (getIntent().getStringExtra("bool") != null) {
            String bool = getIntent().getStringExtra("bool");
            if (bool.equals("true")) {
                txt_deldingdan_orderclearingdetail_activity.setVisibility(View.VISIBLE);
            } else if (bool.equals("false")) {
                txt_deldingdan_orderclearingdetail_activity.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Creates the two detail lists, the adapter over orderDetails, the handler and a single
     * progress dialog; the null check keeps a dialog that already exists.
     */
    private void initData() {
        orderDetails = new ArrayList<>();
        orderDetailsTmp = new ArrayList<>();
        orderDatailAdapter = new OrderDatailAdapter(context, orderDetails);
        myHandler = new MyHandler();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("处理中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void setAdapter() {
        list_orders_orderclearingdetail_activity.setAdapter(orderDatailAdapter);
    }

    /**
     * Because the branches form one else-if chain, at most one request starts. Smart and normal
     * orders use fixed endpoints inside their tasks, while week and month share a task and differ
     * only in url. If no flag is "true", nothing is fetched and the screen keeps its empty layout.
     */
    private void initOrders() {
        RequestParams params = new RequestParams();
        if (StringUtil.isNotBlank(isZhiNeng) && isZhiNeng.equals("true")) {
            params.addBodyParameter("orderid", ordernum);
            new OrderDetailznAsyncTask().execute(params);
        } else if (StringUtil.isNotBlank(week) && week.equals("true")) {
            params.addBodyParameter("ordernum", weekAndMonthOrderNum);
            // url must be written before execute, because the task reads it on its background
            // thread.
            url = context.getString(R.string.service_url) + "/Discount/SundayOrderDetail.ashx";
            new OrderDetailWeekAndMonthAsyncTask().execute(params);
        } else if (StringUtil.isNotBlank(month) && month.equals("true")) {
            params.addBodyParameter("ordernum", weekAndMonthOrderNum);
            url = context.getString(R.string.service_url) + "/Discount/OrderDetail.ashx";
            new OrderDetailWeekAndMonthAsyncTask().execute(params);
        } else if (StringUtil.isNotBlank(normal) && normal.equals("true")) {
            params.addBodyParameter("ordernum", ordernum);
            new OrderDetailAsyncTask().execute(params);
        }
    }


    /**
     * Attaches handlers to the four clickable views. For cloud-paid orders initUI later replaces
     * the pay button's handler; it does so after this method runs, because the fetch finishes
     * asynchronously.
     */
    private void setListener() {
        btn_fukuan_orderclearingdetail_activity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确定要支付?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Week and month orders go straight to the payment screen. Normal and
                        // smart orders are checked against stock first.
                        if ("true".equals(week)) {
                            payweekAndMonth();
                        } else if ("true".equals(month)) {
                            payweekAndMonth();
                        } else if (normal.equals("true") || isZhiNeng.equals("true")) {
                            pay();
                        }
                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Only the positive button of the confirmation calls cannelOrder; the neutral button just
        // closes the dialog.
        txt_deldingdan_orderclearingdetail_activity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("是否要取消该订单?");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        cannelOrder();
                    }
                });
                builder.setNeutralButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Return button; it closes the screen without setting a result.
        btn_fanhui_orderclearingdetail_activity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        btn_back_login_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts on resultCode alone and ignores requestCode. A 103 result with a deliveryAddress
        // extra replaces the shown receiver, and a 104 result closes this screen as well.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 103) {
            // A 103 result without the extra changes nothing.
            if (intent.getSerializableExtra("deliveryAddress") != null) {
                DeliveryAddress deliveryAddress = (DeliveryAddress) intent.getSerializableExtra("deliveryAddress");
                initSelAddress(deliveryAddress);

            }
        } else if (resultCode == 104) {
            finish();
        }
    }


    /**
     * Copies a picked DeliveryAddress into address and shows it. The Address is attached to order
     * before its fields are set; because it is the same object, the order carries the new values
     * into the stock check and into PayingActivity. order must already be loaded, so this depends
     * on the fetch having finished.
     */
    private void initSelAddress(DeliveryAddress deliveryAddress) {
        if (address == null) {
            address = new Address();
        }

        order.setAddress(address);

        address.setAddressid((deliveryAddress.get_id() != null ? deliveryAddress.get_id() : ""));
        // The province, city, get_country and street parts are joined with no separator and null
        // parts are skipped; for example "P", null, "C", "S" gives "PCS".
        StringBuffer sb = new StringBuffer();
        if (deliveryAddress.get_province() != null) {
            sb.append(deliveryAddress.get_province());
        }
        if (deliveryAddress.get_city() != null) {
            sb.append(deliveryAddress.get_city());
        }
        if (deliveryAddress.get_country() != null) {
            sb.append(deliveryAddress.get_country());
        }
        if (deliveryAddress.get_address() != null) {
            sb.append(deliveryAddress.get_address());
        }
        address.setUseraddress(sb.toString());
        address.setUsername((deliveryAddress.get_username() != null ? deliveryAddress.get_username() : ""));
        address.setUserphone((deliveryAddress.get_phone() != null ? deliveryAddress.get_phone() : ""));

        if (address != null) {
            txt_receiver_orderclearingdetail_activity.setText((address.getUsername() != null ? address.getUsername() : ""));
            txt_linkphone_orderclearingdetail_activity.setText((address.getUserphone() != null ? address.getUserphone() : ""));
            txt_useraddress_orderclearingdetail_activity.setText((address.getUseraddress() != null ? address.getUseraddress() : ""));
        }

    }


    /**
     * 取消订单
     */
    private void cannelOrder() {
        // Chooses the endpoint and the id source by mode: week orders send sundayOrder's id, while
        // month and every other mode send order's id. All three send orderstate "0", and all
        // depend on the detail fetch having set the matching object.
        RequestParams params = new RequestParams();
        if ("true".equals(week)) {
            uri = "/Discount/SundayUpdateOrderState.ashx";
            params.addBodyParameter("orderid", sundayOrder.getId());
        } else if ("true".equals(month)) {
            uri = "/Discount/UpdateOrderState.ashx";
            params.addBodyParameter("orderid", order.getId());

        } else {
            uri = "/Orders/UpdateState.ashx";
            params.addBodyParameter("orderid", order.getId());
        }
        params.addBodyParameter("orderstate", "0");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                context.getString(R.string.service_url) + uri,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        if (progressDialog != null) {
                            progressDialog.setMessage("处理中...");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Only the body "1" counts as success and closes the screen; any other
                        // non-null body shows a failure toast and keeps the screen open.
                        if (responseInfo != null && responseInfo.result != null) {
                            progressDialog.dismiss();
                            if (responseInfo.result.equals("1")) {
                                Toast.makeText(context, "取消订单成功!", Toast.LENGTH_SHORT).show();
                                finish();
                            }else
                                Toast.makeText(context, "取消订单失败!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "请求取消订单失败,请检查网络!", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 进行付款
     */
    private void pay() {
        //判断 order 包含的所有产品 它们的数量是否小于或都等于 库存数量
        checkOrderProductInventory();
    }

    private void payweekAndMonth() {
        weekAndMonthPay();
    }

    /**
     * Asks the server whether every product in order is in stock before paying. "orderErr" means
     * the order timed out and "no" that it does not exist. Any other non-empty body is text shown
     * before the out-of-stock message, and the screen closes. An empty body opens PayingActivity.
     */
    private void checkOrderProductInventory() {

        RequestParams params = new RequestParams();


        // The orderid is added only when it is non-blank; otherwise the POST carries no
        // parameters.
        if (StringUtil.isNotBlank(order.getId())) {
            params.addBodyParameter("orderid", order.getId());
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                context.getString(R.string.service_url) + "/Orders/IsProductNumber.ashx",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onLoading(long total,
                                          long current,
                                          boolean isUploading) {


                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        progressDialog.dismiss();
                        if (responseInfo != null && responseInfo.result != null) {
                            if (responseInfo.result.equals("orderErr")) {
                                Toast.makeText(context, "订单超时!", Toast.LENGTH_SHORT).show();
                            } else if (responseInfo.result.equals("no")) {
                                Toast.makeText(context, "订单不存在!", Toast.LENGTH_SHORT).show();
                            } else if (!responseInfo.result.equals("")) {
                                Toast.makeText(context, responseInfo.result + "库存不足!", Toast.LENGTH_SHORT).show();
                                finish();

                            } else if (responseInfo.result.equals("")) {
                                Intent intent = new Intent();
                                intent.setClass(context, PayingActivity.class);
                                intent.putExtra("order", order);
                                // Request code 104 is passed here, but onActivityResult reacts to
                                // resultCode 104, not to this code.
                                startActivityForResult(intent, 104);


                            }


                        }
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "请求订单产品库存失败,请检查网络!", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Opens PayingActivity without a stock check. Week orders pass sundayOrder plus the original
     * week extra; month orders pass order plus the month extra.
     */
    private void weekAndMonthPay() {
        Intent intent = new Intent();
        intent.setClass(context, PayingActivity.class);
        //去配的情况
        if ("true".equals(week)) {
            intent.putExtra("sundayOrder", sundayOrder);
            intent.putExtra("week", getIntent().getStringExtra("week"));
        } else if ("true".equals(month)) {
            intent.putExtra("order", order);
            intent.putExtra("month", getIntent().getStringExtra("month"));
        }
        startActivityForResult(intent, 104);
    }

    private void initUI() {
        // Runs on the UI thread from MyHandler after a successful fetch. It refills the adapter's
        // list, fills the header from sundayOrder for week orders or from order and address for
        // the others, and sets button visibility from the order state.
        orderDetails.clear();
        orderDetails.addAll(orderDetailsTmp);
        orderDatailAdapter.notifyDataSetChanged();


        //如果是周订单
        if ("true".equals(week)) {
            // A week reply of "0" leaves sundayOrder null, so only the list refresh and the dialog
            // dismissal take place.
            if (sundayOrder != null) {
                if (StringUtil.isNotBlank(sundayOrder.getAddress())) {
                    String address = sundayOrder.getAddress();
                    //带姓名和电话的快递地址
                    if (address.contains("(") && address.endsWith(")")) {
                        String[] addressArray = address.split(",");//这样 最后一个就是 姓名和电话
                        if (addressArray != null) {
                            int length = addressArray.length;
                            String nameAndPhone = addressArray[length - 1];
                            if (StringUtil.isNotBlank(nameAndPhone)) {
                                if (nameAndPhone.contains("(") && nameAndPhone.endsWith(")")) {
                                    String[] nameAndPhoneArray = nameAndPhone.split("\\(");
                                    if (nameAndPhoneArray != null) {
                                        // A last part holding more than one "(" splits into more
                                        // than two pieces, so the raw string is shown whole in the
                                        // centred row instead.
                                        if (nameAndPhoneArray.length == 2 && nameAndPhoneArray[1].endsWith(")")) {
                                            if (StringUtil.isNotBlank(nameAndPhoneArray[0])) {
                                                txt_receiver_orderclearingdetail_activity.setText(nameAndPhoneArray[0]);
                                            }
                                            if (StringUtil.isNotBlank(nameAndPhoneArray[1])) {
                                                // substring drops the final ")" that the checks
                                                // above guarantee is present.
                                                txt_linkphone_orderclearingdetail_activity.setText(nameAndPhoneArray[1].substring(0, nameAndPhoneArray[1].length() - 1));
                                            }
                                            String addressDetail = "";
                                            // The loop stops before the last part, which holds the
                                            // name and phone; the remaining parts are concatenated
                                            // without their commas.
                                            for (int i = 0; i < addressArray.length - 1; i++) {
                                                addressDetail += addressArray[i];
                                            }

                                            txt_useraddress_orderclearingdetail_activity.setText(addressDetail);

                                        } else {
                                            linearlayout_receiver.setVisibility(View.INVISIBLE);
                                            linearlayout_linkphone.setVisibility(View.INVISIBLE);
                                            linearlayout_useraddress.setVisibility(View.INVISIBLE);
                                            linearlayout_receiverinfo.setVisibility(View.VISIBLE);
                                            linearlayout_receiverinfo.setGravity(Gravity.CENTER);
                                            txt_receiverinfo_orderclearingdetail_activity.setText(address);
                                            txt_receiverinfo_orderclearingdetail_activity.setTextSize(18);
                                        }


                                    }
                                } else {
                                    // The whole string ends with ")" but its last comma part has
                                    // no "(", as in "A(1),B)"; the raw string is shown as is.
                                    linearlayout_receiver.setVisibility(View.INVISIBLE);
                                    linearlayout_linkphone.setVisibility(View.INVISIBLE);
                                    linearlayout_useraddress.setVisibility(View.INVISIBLE);
                                    linearlayout_receiverinfo.setVisibility(View.VISIBLE);
                                    linearlayout_receiverinfo.setGravity(Gravity.CENTER);
                                    txt_receiverinfo_orderclearingdetail_activity.setText(address);
                                    txt_receiverinfo_orderclearingdetail_activity.setTextSize(18);
                                }
                            }

                        }
                    }
                    //其他 快递配送地址
                    else {
                        // Addresses without a trailing "(...)" are shown whole in the centred row,
                        // with the three separate rows hidden.
                        linearlayout_receiver.setVisibility(View.INVISIBLE);
                        linearlayout_linkphone.setVisibility(View.INVISIBLE);
                        linearlayout_useraddress.setVisibility(View.INVISIBLE);
                        linearlayout_receiverinfo.setVisibility(View.VISIBLE);
                        linearlayout_receiverinfo.setGravity(Gravity.CENTER);
                        txt_receiverinfo_orderclearingdetail_activity.setText(address);
                        txt_receiverinfo_orderclearingdetail_activity.setTextSize(18);
                    }
                }

                txt_orderid_orderclearingdetail_activity.setText((sundayOrder.getOrderid() != null ? sundayOrder.getOrderid() : ""));
                txt_adddate_orderclearingdetail_activity.setText((sundayOrder.getAdddate() != null ? sundayOrder.getAdddate() : ""));
                txt_summoney_orderclearingdetail_activity.setText((sundayOrder.getSummoney() != null ? sundayOrder.getSummoney() : ""));
                txt_deliverymethod_orderclearingdetail_activity.setText("");
                txt_paymethod_orderclearingdetail_activity.setText((sundayOrder.getPaymethod() != null ? sundayOrder.getPaymethod() : ""));
                // When the pay method equals the cloud-payment string, the pay button becomes a
                // return button. Its label changes, and the handler set in setListener is replaced
                // by one that only finishes.
                if (sundayOrder.getPaymethod() != null && "云支付".equals(sundayOrder.getPaymethod())) {
                    btn_fukuan_orderclearingdetail_activity.setText("返回");
                    btn_fukuan_orderclearingdetail_activity.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            finish();
                        }
                    });
                }
                txt_orderremark_orderclearingdetail_activity.setText((sundayOrder.getOrderremark() != null ? sundayOrder.getOrderremark() : ""));
                txt_plusprice_orderclearingdetail_activity.setText("0");

                //按钮 显示与否 根据订单状态来定
                if (sundayOrder.getProstate().equals("订单已取消")) {
                    btn_fanhui_orderclearingdetail_activity.setVisibility(View.VISIBLE);
                    btn_fukuan_orderclearingdetail_activity.setVisibility(View.GONE);
                    txt_deldingdan_orderclearingdetail_activity.setVisibility(View.GONE);
                } else if (sundayOrder.getProstate().equals("待发货")) {
                    btn_fanhui_orderclearingdetail_activity.setVisibility(View.VISIBLE);
                    btn_fukuan_orderclearingdetail_activity.setVisibility(View.GONE);
                    txt_deldingdan_orderclearingdetail_activity.setVisibility(View.GONE);
                } else if (sundayOrder.getProstate().equals("交易完成")) {
                    btn_fanhui_orderclearingdetail_activity.setVisibility(View.VISIBLE);
                    btn_fukuan_orderclearingdetail_activity.setVisibility(View.GONE);
                    txt_deldingdan_orderclearingdetail_activity.setVisibility(View.GONE);
                } else if (sundayOrder.getProstate().equals("待收货")) {
                    btn_fanhui_orderclearingdetail_activity.setVisibility(View.VISIBLE);
                    btn_fukuan_orderclearingdetail_activity.setVisibility(View.GONE);
                    txt_deldingdan_orderclearingdetail_activity.setVisibility(View.GONE);
                }


            }
        }
        //如果是月订单、普通订单或智能订单
        else if ("true".equals(month) || normal.equals("true") || isZhiNeng.equals("true")) {
            // address can stay null when the reply had none and no address was picked; the
            // receiver rows then keep their layout text.
            if (address != null) {
                txt_receiver_orderclearingdetail_activity.setText((address.getUsername() != null ? address.getUsername() : ""));
                txt_linkphone_orderclearingdetail_activity.setText((address.getUserphone() != null ? address.getUserphone() : ""));
                txt_useraddress_orderclearingdetail_activity.setText((address.getUseraddress() != null ? address.getUseraddress() : ""));
            }

            if (order != null) {
                txt_orderid_orderclearingdetail_activity.setText((order.getOrderid() != null ? order.getOrderid() : ""));
                txt_adddate_orderclearingdetail_activity.setText((order.getAdddate() != null ? order.getAdddate() : ""));
                txt_summoney_orderclearingdetail_activity.setText((order.getSummoney() != null ? order.getSummoney() : ""));
                txt_deliverymethod_orderclearingdetail_activity.setText((order.getDeliverymethod() != null ? order.getDeliverymethod() : ""));
                txt_paymethod_orderclearingdetail_activity.setText((order.getPaymethod() != null ? order.getPaymethod() : ""));
                if (order.getPaymethod() != null && "云支付".equals(order.getPaymethod())) {
                    btn_fukuan_orderclearingdetail_activity.setText("返回");
                    btn_fukuan_orderclearingdetail_activity.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            finish();
                        }
                    });
                }
                txt_orderremark_orderclearingdetail_activity.setText((order.getOrderremark() != null ? order.getOrderremark() : ""));
                // A missing extra price shows as "0", while other missing fields show as empty
                // text.
                txt_plusprice_orderclearingdetail_activity.setText((order.getPlusprice() != null ? order.getPlusprice() : "0"));

                //按钮 显示与否 根据订单状态来定
                if (order.getProstate().equals("订单已取消")) {
                    btn_fanhui_orderclearingdetail_activity.setVisibility(View.VISIBLE);
                    btn_fukuan_orderclearingdetail_activity.setVisibility(View.GONE);
                    txt_deldingdan_orderclearingdetail_activity.setVisibility(View.GONE);
                } else if (order.getProstate().equals("待发货")) {
                    btn_fanhui_orderclearingdetail_activity.setVisibility(View.VISIBLE);
                    btn_fukuan_orderclearingdetail_activity.setVisibility(View.GONE);
                    txt_deldingdan_orderclearingdetail_activity.setVisibility(View.GONE);
                } else if (order.getProstate().equals("交易完成")) {
                    btn_fanhui_orderclearingdetail_activity.setVisibility(View.VISIBLE);
                    btn_fukuan_orderclearingdetail_activity.setVisibility(View.GONE);
                    txt_deldingdan_orderclearingdetail_activity.setVisibility(View.GONE);
                } else if (order.getProstate().equals("待收货")) {
                    btn_fanhui_orderclearingdetail_activity.setVisibility(View.VISIBLE);
                    btn_fukuan_orderclearingdetail_activity.setVisibility(View.GONE);
                    txt_deldingdan_orderclearingdetail_activity.setVisibility(View.GONE);
                }
            }
        }


        // The dialog is dismissed on every path through initUI, including when order or
        // sundayOrder is null.
        progressDialog.dismiss();
    }


    /**
     * Turns task outcomes into UI work on the main thread: 101 runs initUI, 110 shows a
     * load-failure toast and closes the screen, and other codes are ignored.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 101:
                    initUI();
                    break;
                case 110:
                    Toast.makeText(context, "获取订单详情失败!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 获取普通订单的详情
     */
    public class OrderDetailAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

        /**
         * A dialog is created here only if initData has not already made one; an existing dialog
         * is left untouched.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            orderDetailsTmp.clear();
            try {
                String result = HttpClient.GetSyncByParams(
                        context.getString(R.string.service_url) + "/Orders/OrderDetail.ashx",
                        params[0]);

                if (result != null) {
                    order = JsonUtil.JsonToObject(result, Order.class);
                    if (order != null) {
                        // address keeps its previous value when the reply carries none.
                        if (order.getAddress() != null) {
                            address = order.getAddress();
                        }

                        if (order.getOrderdetails() != null) {
                            for (OrderDetail orderDetail : order.getOrderdetails()) {
                                orderDetailsTmp.add(orderDetail);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // onPostExecute already runs on the UI thread, yet the outcome still goes through
            // myHandler, which then calls initUI or finishes.
            if (result) {
                myHandler.sendEmptyMessage(101);
            } else {
                myHandler.sendEmptyMessage(110);
            }
        }
    }
    /**
     * 获取智能订单的详情
     */
    public class OrderDetailznAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            orderDetailsTmp.clear();
            try {
                String result = HttpClient.GetSyncByParams(
                        context.getString(R.string.service_url) + "/Orders/OrderDetail1.ashx",
                        params[0]);

                if (result != null) {
                    order = JsonUtil.JsonToObject(result, Order.class);
                    if (order != null) {
                        if (order.getAddress() != null) {
                            address = order.getAddress();
                        }

                        if (order.getOrderdetails() != null) {
                            for (OrderDetail orderDetail : order.getOrderdetails()) {
                                orderDetailsTmp.add(orderDetail);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                myHandler.sendEmptyMessage(101);
            } else {
                myHandler.sendEmptyMessage(110);
            }
        }
    }

    /**
     * Fetches a week or month order from url. A month reply is parsed as an Order, like the other
     * tasks do, and a week reply as a SundayOrder whose details are added in one step. A "0" body
     * means the order does not exist: a toast is posted and the task still reports success.
     */
    public class OrderDetailWeekAndMonthAsyncTask extends AsyncTask<RequestParams, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", "正在加载...");
            }
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            orderDetailsTmp.clear();
            try {

                // url must already be set by initOrders; it decides both the endpoint and how the
                // reply is parsed below.
                String result = HttpClient.GetSyncByParams(
                        url,
                        params[0]);

                if (result != null) {

                    // The month endpoint answers an Order; every other body is read below as
                    // either the "0" sentinel or a SundayOrder.
                    if (url.endsWith("/Discount/OrderDetail.ashx") && !result.equals("0")) {
                        order = JsonUtil.JsonToObject(result, Order.class);
                        if (order != null) {
                            if (order.getAddress() != null) {
                                address = order.getAddress();
                            }

                            if (order.getOrderdetails() != null) {
                                for (OrderDetail orderDetail : order.getOrderdetails()) {
                                    orderDetailsTmp.add(orderDetail);
                                }
                            }
                        }

                    } else {
                        if (result.equals("0")) {
                            // The toast goes through runOnUiThread because doInBackground runs on
                            // a worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "订单不存在", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // A week reply that parses to null leaves orderDetailsTmp empty, and
                            // initUI then shows an empty list.
                            sundayOrder = JsonUtil.JsonToObject(result, SundayOrder.class);
                            if (sundayOrder != null && sundayOrder.getOrderdetails() != null) {
                                orderDetailsTmp.addAll(sundayOrder.getOrderdetails());
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception, including a parse failure, reports false, so MyHandler shows the
                // load-failure toast and closes the screen.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                myHandler.sendEmptyMessage(101);
            } else {
                myHandler.sendEmptyMessage(110);
            }
        }
    }
}
