/*
 * Lists the user's surprise-amount records in a pull-to-refresh list. onCreate binds the layout
 * and views through ViewUtils, and init then wires an adapter to mList. Each onResume posts the
 * user id to the service and rebuilds mList in place from the returned JSON array. Because mList
 * is the same list instance the adapter holds, notifyDataSetChanged is enough to show the new
 * rows.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.usercenter.AmountTipsAdapter;
import com.belterio.ylwx.lshop.entity.AmountTips;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.google.gson.Gson;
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

@ContentView(R.layout.activity_amounttips)
public class AmountTipsActivity extends Activity {


    @ViewInject(R.id.lv_amounttips_list)
    private PullToRefreshListView mPullToRefreshListView;//下拉刷新的ListView

    private ListView mListView;//下拉刷新中的ListView

    private List<AmountTips> mList;

    private AmountTipsAdapter mAmountTipsAdapter;

    private GlobleApp globleApp;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before init(), which reads the injected mPullToRefreshListView and would
        // otherwise hit a null field.
        ViewUtils.inject(this);

        mContext=this;

        globleApp=(GlobleApp)getApplication();

        init();

    }

    private void init() {
        mList=new ArrayList<AmountTips>();
        // The adapter keeps this exact list, so later updates must mutate mList rather than assign
        // a new list to it.
        mAmountTipsAdapter=new AmountTipsAdapter(mContext,mList);
        mListView=mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mAmountTipsAdapter);

    }

    @OnClick(R.id.img_watlle_goback)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_watlle_goback:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume after onCreate, so the records reload every time the
        // screen comes back into view.
        getAmountTipsRecords();//获取惊喜金额记录
    }

    /**
     *获取惊喜金额记录
     */
    private void getAmountTipsRecords(){
        RequestParams params=new RequestParams();
        params.addBodyParameter("usertype","1");
        // With no login info, or a blank id, userid is sent as an empty string, while usertype is
        // always "1".
        if(globleApp!=null&&globleApp.getLoginInfo()!=null){
            params.addBodyParameter("userid", StringUtil.isNotBlank(globleApp.getLoginInfo().get_flduserid())?globleApp.getLoginInfo().get_flduserid():"");//用戶ID
        }else{
            params.addBodyParameter("userid", "");
        }
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, mContext.getString(R.string.service_url) + "/Personal/GetRechargeLantern.ashx", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(StringUtil.isNotBlank(responseInfo.result)){
                    try{
                        Gson gson=new Gson();
                        // Malformed JSON throws here, and the catch below leaves the previously
                        // shown rows untouched.
                        AmountTips[] mAmountTips=gson.fromJson(responseInfo.result,AmountTips[].class);
                        //每次重新加载前先清空，避免重复
                        mList.clear();
                        for (AmountTips amountTips : mAmountTips) {
                            mList.add(amountTips);
                        }
                        mAmountTipsAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The list keeps whatever it showed before; only a toast with the error text
                // appears.
                Toast.makeText(mContext,"错误："+s,Toast.LENGTH_LONG).show();
            }
        });
    }


}
