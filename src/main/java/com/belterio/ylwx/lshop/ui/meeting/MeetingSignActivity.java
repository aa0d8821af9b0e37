/*
 * Shows the meetings a user has signed up for as a paged pull-to-refresh list. onResume and the
 * two pull gestures set the shared fields updateType and currentPage, then call getRecordsInfo,
 * which posts the username and page number to the meeting service. Its asynchronous callback reads
 * updateType to decide whether the parsed page replaces the list or is appended to it. The list
 * object is shared with MeetingSignAdapter, so each change to it is followed by
 * notifyDataSetChanged. One button opens the QR code screen and the back image closes the
 * activity.
 */
package com.belterio.ylwx.lshop.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MeetingSignInfo;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名的会议
 */
@ContentView(R.layout.activity_meetingsign)
public class MeetingSignActivity extends Activity {
    /**
     * The pull-to-refresh wrapper is injected by ViewUtils.inject in onCreate, and initData takes
     * the plain ListView inside it from getRefreshableView.
     */
    @ViewInject(R.id.lv_activity_sign_list)   private PullToRefreshListView lv_activity_sign_list;
    /**
     * This 1-based page index is sent as pageindex; it is reset to 1 on init and pull-down and
     * raised by one on pull-up.
     */
    private int currentPage;
    private String pageCount = "10";
    /**
     * Holds "init", "pullDown" or "pullUp"; it is set before each request, and the callback reads
     * it to choose between replacing and appending.
     */
    private String updateType;
    private ListView listView;
    /**
     * list is the adapter's backing data, and tempList holds the rows parsed from the latest reply
     * before they are merged into list.
     */
    private List<MeetingSignInfo> list, tempList;
    private MeetingSignAdapter adapter;
    private Context mContext;
    private GlobleApp globleApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initData, because initData reads the injected list view.
        ViewUtils.inject(this);
        mContext = this;
        globleApp = (GlobleApp) getApplication();
        initData();
        setPullToRefreshListViewListener();
    }

    private void initData() {
        tempList = new ArrayList<MeetingSignInfo>();
        list = new ArrayList<MeetingSignInfo>();
        updateType = "init";
        currentPage = 1;
        pageCount = "10";
        // The adapter keeps this same list instance, so later code changes list in place and never
        // reassigns it.
        adapter = new MeetingSignAdapter(mContext, list);
        listView = lv_activity_sign_list.getRefreshableView();
        listView.setAdapter(adapter);
    }

    private void setPullToRefreshListViewListener() {
        lv_activity_sign_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 is reloaded and its reply replaces the whole list.
                updateType = "pullDown";
                currentPage = 1;
                getRecordsInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateType = "pullUp";
                // The page number is raised before the request and lowered again on failure, so
                // after a failed page 3 the next pull asks for page 3 again.
                currentPage++;
                getRecordsInfo();
            }
        });
    }

    /**
     * 获取会议签到信息
     */
    private void getRecordsInfo() {
        // Sends one page request; the callback runs later and uses whatever updateType and
        // currentPage hold at that moment.
        tempList.clear();
        RequestParams params = new RequestParams();
        try {
            // Without login info no parameters are added and the request is still sent; an
            // exception while building the parameters is only printed.
            if (globleApp != null && globleApp.getLoginInfo() != null) {
                params.addBodyParameter("username", StringUtil.isNotBlank(globleApp.getLoginInfo().get_fldusername()) ? globleApp.getLoginInfo().get_fldusername() : "");
                params.addBodyParameter("pageindex", String.valueOf(currentPage));
                params.addBodyParameter("pagecount", pageCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.huiyi_service_url) + "/MeetingNew/GetUserMeetingList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (StringUtil.isNotBlank(responseInfo.result)) {
                    System.out.println("参加过的会议的结果：" + responseInfo.result);
                    tempList.clear();
                    try {
                        // The reply "nopara" is not parsed, and it changes neither the list nor
                        // the refresh state.
                        if (!"nopara".equals(responseInfo.result)) {
                            if (StringUtil.isNotBlank(responseInfo.result)) {
                                Gson gson = new Gson();
                                // The reply must be a JSON array of meeting objects; anything else
                                // throws, is caught below, and leaves list unchanged.
                                MeetingSignInfo[] events = gson.fromJson(responseInfo.result, MeetingSignInfo[].class);
                                for (MeetingSignInfo event : events) {
                                    tempList.add(event);
                                }
                            }
                            if (StringUtil.isNotBlank(updateType)) {
                                // Example: page 1 returns 10 rows, then a pull-up returns 4 more
                                // from page 2, giving 14 rows; a pull-down afterwards replaces
                                // them with the 10 rows of page 1.
                                if ("init".equals(updateType) || "pullDown".equals(updateType)) {
                                    //下拉刷新和第一次加载执行
                                    list.clear();
                                    list.addAll(tempList);
                                    // onRefreshComplete is only called on a parsed reply. A blank
                                    // reply or a parse error leaves the refresh header showing.
                                    lv_activity_sign_list.onRefreshComplete();
                                    adapter.notifyDataSetChanged();
                                } else if ("pullUp".equals(updateType)) {
                                    //上拉加载执行
                                    list.addAll(tempList);
                                    lv_activity_sign_list.onRefreshComplete();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("异常：" + e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println("错误：" + error + msg);
                Toast.makeText(mContext, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
                // Init and pull-down already request page 1, so only a pull-up has a page number
                // to roll back.
                if ("pullUp".equals(updateType)) {
                    currentPage -= 1;
                }
                lv_activity_sign_list.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreate, and reloads page 1
        // so that it replaces the list instead of appending to it.
        updateType = "init";
        currentPage = 1;
        getRecordsInfo();
    }

    /**
     * ViewUtils binds this handler to both clickable views; the Intent is built for every click
     * but is only used by the sign button.
     */
    @OnClick({R.id.img_activity_meetingsign_back, R.id.tv_meetingsign_sign})
    public void onClick(View view) {
        Intent mIntent = new Intent();
        switch (view.getId()) {
            case R.id.img_activity_meetingsign_back:
                finish();
                break;
            case R.id.tv_meetingsign_sign:
                mIntent.setClass(mContext, MeettingPayActivity.class);
                startActivity(mIntent);
                break;

        }
    }
}
