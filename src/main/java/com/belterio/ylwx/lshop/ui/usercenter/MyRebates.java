/*
 * Shows the user's rebates: a paged, pull-to-refresh list of past rebate records, a dialog listing
 * the user's device IMEIs, a device-type picker and buttons that post a rebate claim. init starts
 * three AsyncTasks, for the record page, the IMEI list and the device type names. Each task parses
 * JSON into a temp list on the worker thread, then posts a message code to a Handler, which copies
 * that list into the adapter-backed list on the main thread. The shared updateType string decides
 * which code a finished task posts, and so whether records replace or extend the list. The type
 * picked in the picker (typesid, typename, isold) decides whether a claim sends this phone's
 * device ID or the serial typed into the edit box.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.devicelist.DeviceAdapter;
import com.belterio.ylwx.lshop.adapter.imei_rebates.MyIMEIRebatesAdapter;
import com.belterio.ylwx.lshop.adapter.telrebates.MyRebatesAdapter;
import com.belterio.ylwx.lshop.entity.IMEIRebates;
import com.belterio.ylwx.lshop.entity.device.Devices;
import com.belterio.ylwx.lshop.utils.ActivityMethods;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.PhoneUtils;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_telrebates)
public class MyRebates extends Activity {
    Context context;

    @ViewInject(R.id.img_sjfk_back)
    private ImageView img_sjfk_back;
    @ViewInject(R.id.relativeLayout_spinner_fankuan)
    private RelativeLayout relativeLayout_spinner_fankuan;
    @ViewInject(R.id.spinner_textItem_fankuan)
    private TextView spinner_textItem_fankuan;
    @ViewInject(R.id.linearLayout_shoujifankuan)
    private LinearLayout linearLayout_shoujifankuan;
    @ViewInject(R.id.linearLayout_tvorother_fankuan)
    private LinearLayout linearLayout_tvorother_fankuan;
    @ViewInject(R.id.txt_rebates_thismonth_phone)
    private TextView txt_rebates_thismonth_phone;
    @ViewInject(R.id.txt_rebates_thismonth_tv)
    private TextView txt_rebates_thismonth_tv;
    @ViewInject(R.id.but_rebates_phonerebate)
    private Button but_rebates_phonerebate;
    @ViewInject(R.id.editText_tvorother_fankuan_qrcode)
    private EditText editText_tvorother_fankuan_qrcode;
    @ViewInject(R.id.but_rebates_tvorother_rebate)
    private Button but_rebates_tvorother_rebate;
    @ViewInject(R.id.listview_rebates)
    private PullToRefreshListView pullToRefreshListView;
    /**
     * One-based page index sent as pageindex. Pull-down resets it to 1, pull-up adds 1, and
     * RecordTask steps it back when a pull-up gets a blank response.
     */
    private int currentPage = 1;
    @ViewInject(R.id.but_IMEI_list)
    private TextView but_IMEI_list;

    private ListView listview;
    private MyRebatesAdapter adapter;
    private MyIMEIRebatesAdapter IMEIadpter;
    /**
     * orderlist is the list the record adapter shows. templist holds the page parsed by RecordTask
     * until MyHandler copies it in.
     */
    private List<MyRebatesInfo> orderlist;
    private List<MyRebatesInfo> templist;
    /**
     * IMEIlist backs IMEIadpter and is also searched when a device type is picked. tempIMEIlist is
     * filled by IMEIRebatesTask.
     */
    private List<IMEIRebates> IMEIlist;
    private List<IMEIRebates> tempIMEIlist;
    private Handler handler;
    /**
     * Holds "init", "pullDown", "pullUp" or "init_dialog". Tasks read it only when they finish, so
     * a later assignment changes how an earlier task's result is handled.
     */
    private String updateType;                              //控制刷新类型的变量
    private ProgressDialog progressDialog = null;
    private String monthmoney;
    private String canbackmoney;
    private String typename;
    private String typesid;
    /**
     * The selected device type. When isold is "0" a claim uses this phone's device ID; any other
     * value uses the typed serial.
     */
    private String isold;
    private String userId;

    private String TAG = "MyRebates";
    private ListView listview_dialog_devicelist;

    private List<Devices> listDevice;
    private List<Devices> tempListDevice;
    private UpdateDeviceTypeNameHandler updateDeviceTypeNameHandler;
    private DeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept before inject and init, because the listeners, dialogs and tasks all build on this
        // context.
        context = this;
        ViewUtils.inject(this);

        // init creates the lists, adapters and handler that the listeners set up next rely on when
        // they fire.
        init();
        setLisnear();
    }

    private void init() {
        // The default type is applied only when the layout's preset spinner text equals that
        // label. Otherwise typesid, typename and isold stay null until the user picks a type.
        if (spinner_textItem_fankuan.getText() != null && !spinner_textItem_fankuan.getText().equals("")){
            if (spinner_textItem_fankuan.getText().equals("移联网信手机")) {

                typesid = "1";
                typename = "移联网信手机";
                isold = "0";
                linearLayout_shoujifankuan.setVisibility(View.VISIBLE);
                linearLayout_tvorother_fankuan.setVisibility(View.GONE);
            }
        }


        // Only an extra equal to the empty string is skipped. An absent extra returns null, which
        // still passes this test.
        if (!"".equals(getIntent().getStringExtra("monthmoney"))) {
            monthmoney = getIntent().getStringExtra("monthmoney");
            txt_rebates_thismonth_phone.setText("￥" + monthmoney);
        }
        if (!"".equals(getIntent().getStringExtra("monthmoney"))) {
            monthmoney = getIntent().getStringExtra("monthmoney");
            txt_rebates_thismonth_tv.setText("￥" + monthmoney);
        }
        if (!"".equals(getIntent().getStringExtra("canbackmoney"))) {
            canbackmoney = getIntent().getStringExtra("canbackmoney");
        }

        // One dialog serves the whole screen. GetDeviceTypeNameTask shows it, and the handlers
        // dismiss it when their messages arrive.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中....");
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // With "init", both the first RecordTask and the first IMEIRebatesTask post code 101, so
        // this first load replaces the record list and copies the IMEI data.
        updateType = "init";
        handler = new MyHandler();
        orderlist = new ArrayList<MyRebatesInfo>();
        templist = new ArrayList<MyRebatesInfo>();


        IMEIlist = new ArrayList<IMEIRebates>();
        tempIMEIlist = new ArrayList<IMEIRebates>();

        adapter = new MyRebatesAdapter(context, orderlist);
        IMEIadpter = new MyIMEIRebatesAdapter(context, IMEIlist);
        // The record adapter goes on the inner ListView that the pull-to-refresh widget wraps.
        listview = pullToRefreshListView.getRefreshableView();
        listview.setAdapter(adapter);

        listDevice = new ArrayList<Devices>();
        tempListDevice = new ArrayList<Devices>();
        updateDeviceTypeNameHandler = new UpdateDeviceTypeNameHandler();
        deviceAdapter = new DeviceAdapter(listDevice, context);

        //获取返款信息
        RecordTask recordTask = new RecordTask();
        recordTask.execute();

        //IMEI
        IMEIRebatesTask task = new IMEIRebatesTask();
        task.execute();

        //获取种类名称
        GetDeviceTypeNameTask getDeviceTypeNames = new GetDeviceTypeNameTask();
        getDeviceTypeNames.execute();
    }

    private void setLisnear() {

        // Asks for confirmation first. The negative button does nothing beyond closing the dialog.
        but_rebates_phonerebate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("确定" + typename + "返款?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceBackMoney();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            }
        });

        but_rebates_tvorother_rebate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deviceBackMoney reads this field rather than the box, so it has to be stored
                // before the dialog opens. Adding "" turns the Editable into a String.
                tv_qrcode = editText_tvorother_fankuan_qrcode.getText()+"";
                if (editText_tvorother_fankuan_qrcode.getText() != null && !tv_qrcode.equals("")){
                    new AlertDialog.Builder(context).setTitle("确定" + typename + "返款?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deviceBackMoney();

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }else{
                    Toast.makeText(context, typename + "序列号为空", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Clears the list and sets "init_dialog" so the IMEI task below posts code 100, which
        // refills the dialog's adapter once the data arrives.
        but_IMEI_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMEIlist.clear();
                updateType = "init_dialog";
                final Dialog dialog = new Dialog(context, R.style.blend_theme_dialog);
                final View dView = LayoutInflater.from(context).inflate(R.layout.dialog_eimi_list_item, null);
                dialog.setContentView(dView);
                dialog.setCancelable(true);
                //    弹窗高为屏幕的0.7、宽为0.65
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(lp);
                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                // The dialog is sized from the display. On a 1920 by 1080 display this gives a
                // height of 1344 and a width of 702.
                layoutParams.height = (int) (display.getHeight() * 0.7);
                layoutParams.width = (int) (display.getWidth() * 0.65);
                dialogWindow.setAttributes(layoutParams);

                ListView listview_imei_rebates = (ListView) dView.findViewById(R.id.listview_imei_rebates);
                listview_imei_rebates.setAdapter(IMEIadpter);
                dialog.show();

                //IMEI
                IMEIRebatesTask iMEIRebatesTask = new IMEIRebatesTask();
                iMEIRebatesTask.execute();
            }
        });


        img_sjfk_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down asks again for page 1, and "pullDown" makes MyHandler replace the
                // list.
                updateType = "pullDown";
                currentPage = 1;
                RecordTask recordTask = new RecordTask();
                recordTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is raised before the request. "pullUp" makes MyHandler append
                // the new page, as code 102.
                updateType = "pullUp";
                currentPage += 1;
                RecordTask recordTask = new RecordTask();
                recordTask.execute();
            }

        });


        relativeLayout_spinner_fankuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker uses deviceAdapter, which GetDeviceTypeNameTask fills. Until that
                // task finishes, the list is empty.
                final Dialog dialog = ActivityMethods.getDialog(context, R.layout.dialog_devicelist);
                dialog.setCancelable(true);
                listview_dialog_devicelist = (ListView) dialog.findViewById(R.id.listview_dialog_devicelist);
                listview_dialog_devicelist.setAdapter(deviceAdapter);
                listview_dialog_devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> listview, View v, int which, long id) {
                        if (listview.getItemAtPosition(which) != null) {
                            Devices data = (Devices) listview.getItemAtPosition(which);
                            // Only rows with a non-blank type name and id change the selection.
                            // The dialog is dismissed either way.
                            if (data != null && StringUtil.isNotBlank(data.get_typename()) && StringUtil.isNotBlank(data.get_id())) {
                                typesid = data.get_id();
                                typename = data.get_typename();
                                isold = data.get_isold();
                                //每次选择的型号发生变化 要把输入框置空 在对适配器中对应类型的imei号
                                editText_tvorother_fankuan_qrcode.setText("");
                                // Fills the box with the stored IMEI for the chosen type. If
                                // several entries share that typeid, the last one in the list
                                // wins, so for entries A then B the box ends up with B's
                                // phoneimei.
                                for (int i = 0; i < IMEIlist.size(); i++) {
                                    if (IMEIlist.get(i).getTypeid() != null && !IMEIlist.get(i).getTypeid().equals("")) {
                                        if (IMEIlist.get(i).getTypeid().equals(typesid)) {
                                            editText_tvorother_fankuan_qrcode.setText(IMEIlist.get(i).getPhoneimei());
                                        }
                                    }
                                }
                                spinner_textItem_fankuan.setText(typename);
                                // isold "1" shows the serial panel and any other non-blank value
                                // shows the phone panel. A blank value leaves both panels as they
                                // were.
                                if (StringUtil.isNotBlank(isold)) {
                                    if (isold.equals("1")) {
                                        linearLayout_shoujifankuan.setVisibility(View.GONE);
                                        linearLayout_tvorother_fankuan.setVisibility(View.VISIBLE);
                                    } else {
                                        linearLayout_shoujifankuan.setVisibility(View.VISIBLE);
                                        linearLayout_tvorother_fankuan.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        });


    }

    /**
     * Set by the serial button's listener just before its confirm dialog opens.
     */
    protected String tv_qrcode;
    /**
     * Posts a claim with userid plus, only when isold is non-blank, typesid and phoneIMEI. The
     * server replies with a plain token string, and each known token maps to a toast.
     */
    private void deviceBackMoney() {
        RequestParams params = new RequestParams();
        GlobleApp globleApp = (GlobleApp) getApplication();
        String tel_IMEI = null;
        if (globleApp != null && globleApp.getLoginInfo() != null) {
            // The userId field is also what IMEIRebatesTask sends.
            userId = globleApp.getLoginInfo().get_flduserid();
            params.addBodyParameter("userid", userId);
        }

        if (StringUtil.isNotBlank(isold)) {
            if (isold.equals("0")) {
                // For isold "0" the ID comes from the phone itself. tel_IMEI stays null if that ID
                // is blank.
                if (StringUtil.isNotBlank(PhoneUtils.getDeviceId(context))) {
                    tel_IMEI = PhoneUtils.getDeviceId(context);
                }
            } else {
                // For any other isold value, the typed serial stored in tv_qrcode is used. An
                // empty box leaves tel_IMEI null.
                if (editText_tvorother_fankuan_qrcode.getText() != null && !tv_qrcode.equals("")){
                    tel_IMEI = tv_qrcode;
                }
            }

            params.addBodyParameter("typesid", typesid);
            params.addBodyParameter("phoneIMEI", tel_IMEI);
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                context.getString(R.string.service_url) + "/Personal/PhoneBack.ashx", params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(context, "", "绑定中请稍后...");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A result string not matched below falls through without any toast.
                        if (responseInfo != null && responseInfo.result != null) {
                            String result = responseInfo.result;
                            if (result.equals("nouser")) {
                                Toast.makeText(context, "此用户不是此类型用户", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("usererr")) {
                                Toast.makeText(context, "用户信息有误", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("haveback")) {
                                Toast.makeText(context, "本月已返款", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("havefinish")) {

                                Toast.makeText(context, "返款已完成，无需再返", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("1")) {

                                Toast.makeText(context, "返款成功", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("noclick")) {
                                Toast.makeText(context, "净水站返款只能每月20日后点", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "绑定失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 获取我的返款记录异步任务
     */
    private class RecordTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Runs off the UI thread and asks for page currentPage, 5 records per page. If page 3
         * comes back blank on a pull-up, currentPage drops back to 2, so the next pull-up asks for
         * 3 again.
         */
        @Override
        protected Boolean doInBackground(String... arg0) {
            RequestParams params = new RequestParams();
            GlobleApp globleApp = (GlobleApp) getApplication();
            if (globleApp != null && globleApp.getLoginInfo() != null) {
                userId = globleApp.getLoginInfo().get_flduserid();
            }
            params.addBodyParameter("uid", userId);
            params.addBodyParameter("pageindex", currentPage + "");
            params.addBodyParameter("pagecount", "5");
            String url = MyRebates.this.getString(R.string.service_url) + "/Personal/GetPhoneBackRecord.ashx";

            String result = HttpClient.PostSyncByParams(url, params);
            // Cleared first so a blank response leaves an empty list. A parsed response replaces
            // the list object instead of filling it.
            templist.clear();

            if (StringUtil.isNotBlank(result)) {
                Type type = new TypeToken<ArrayList<MyRebatesInfo>>() {
                }.getType();
                templist = new Gson().fromJson(result, type);
            } else {
                //上拉加载没有数据时回退页码
                if (updateType.equals("pullUp")) {
                    currentPage -= 1;
                }
            }
            // onPostExecute does not read this value and chooses a message from updateType alone.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // When updateType is "init_dialog" no message is posted, so this page is not copied
            // into orderlist.
            if (updateType.equals("pullDown") || updateType.equals("init")) {
                handler.sendEmptyMessage(101);
            } else if (updateType.equals("pullUp")) {
                handler.sendEmptyMessage(102);
            }
        }

    }


    /**
     * Created on the main thread in init, so messages run there. Code 101 replaces the records and
     * copies the IMEI data if any, 102 appends a page, and 100 refreshes the IMEI dialog.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                orderlist.clear();
                orderlist.addAll(templist);
                adapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
                progressDialog.dismiss();

                // Both init tasks post 101, so the handler for the task that finishes second sees
                // both temp lists filled. An empty IMEI result leaves IMEIlist unchanged here.
                if (tempIMEIlist.size() > 0) {
                    IMEIlist.clear();
                    IMEIlist.addAll(tempIMEIlist);
                }
            } else if (msg.what == 102) {//updateType=pullUp
                orderlist.addAll(templist);
                adapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
                progressDialog.dismiss();
            }
            if (msg.what == 100) {
                IMEIlist.clear();
                IMEIlist.addAll(tempIMEIlist);
                IMEIadpter.notifyDataSetChanged();
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }

    }


    /**
     * 获取IMEI列表异步任务
     */
    private class IMEIRebatesTask extends AsyncTask<RequestParams, Integer, List<IMEIRebates>> {

        /**
         * Sends the userId field as last set by RecordTask or deviceBackMoney; this task does not
         * read the login info itself.
         */
        @Override
        protected List<IMEIRebates> doInBackground(RequestParams... requestParams) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", userId);
            String url = MyRebates.this.getString(R.string.service_url) + "/Personal/GetAllImei.ashx";

            String result = HttpClient.PostSyncByParams(url, params);
            tempIMEIlist.clear();
            if (result != null && !result.equals("")) {
                //解析json数据
                Type type = new TypeToken<ArrayList<IMEIRebates>>() {
                }.getType();
                // A blank response leaves the cleared list in place. Gson's result replaces the
                // field's list object.
                tempIMEIlist = new Gson().fromJson(result, type);

            }
            // The parameter of onPostExecute below shadows this field. It is null only when Gson
            // parses the body to null, for example the JSON literal null.
            return tempIMEIlist;
        }

        @Override
        protected void onPostExecute(List<IMEIRebates> tempIMEIlist) {
            super.onPostExecute(tempIMEIlist);
            if (tempIMEIlist != null) {
                // After a pull refresh, updateType is "pullDown" or "pullUp", and this task posts
                // nothing.
                if (updateType.equals("init")) {
                    handler.sendEmptyMessage(101);
                } else if (updateType.equals("init_dialog")) {
                    handler.sendEmptyMessage(100);
                }
            }
        }
    }


    /**
     * 更新设备种类名称列表
     */
    private class UpdateDeviceTypeNameHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                listDevice.clear();
                listDevice.addAll(tempListDevice);
                // When the result is empty, the list is cleared without notifying the adapter.
                if (listDevice.size() > 0) {
                    deviceAdapter.notifyDataSetChanged();
                }
                progressDialog.dismiss();
            } else if (msg.what == 110) {
                Toast.makeText(context, "获取数据失败！", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 获取设备种类名称异步任务
     */
    public class GetDeviceTypeNameTask extends AsyncTask<String, Integer, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared dialog. The first message that reaches either handler dismisses it.
            progressDialog.show();
        }


        @Override
        protected Boolean doInBackground(String... arg0) {
            tempListDevice.clear();
            boolean success = false;
            // 向后台请求数据
            String url = context.getString(R.string.service_url) + "/Suggest/GetSuggestType.ashx";
            String data = HttpClient.GetSyncByParams(url, null);
            if (StringUtil.isNotBlank(data)) {
                Type type = new TypeToken<ArrayList<Devices>>() {
                }.getType();
                tempListDevice = new Gson().fromJson(data, type);

                success = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                updateDeviceTypeNameHandler.sendEmptyMessage(101);
            } else {
                updateDeviceTypeNameHandler.sendEmptyMessage(110);
            }
        }
    }


}
