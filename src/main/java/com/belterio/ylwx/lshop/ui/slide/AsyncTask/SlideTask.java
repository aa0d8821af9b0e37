/*
 * Downloads a JSON array of banners in the background and appends each banner's photo URL to the
 * caller's list, which the caller's pager adapter is given as well. Back on the main thread, a
 * successful run notifies the adapter if the list is non-empty and then sends message 101 to the
 * handler. A failed run does neither.
 */
package com.belterio.ylwx.lshop.ui.slide.AsyncTask;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;

import com.belterio.ylwx.lshop.entity.Banner;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 网络异步任务类，完成轮播条网络数据请求
 *
 */
public class SlideTask extends AsyncTask<String,Integer,Boolean> {
    //适配器
    private PagerAdapter pagerAdapter;
    //通知主线程
    private Handler handler;
    //图片地址集合
    private List<String> imageUrls;
    //加载数据的url地址
    private  String loadUrl;
    /**
     * 构造器
     * @param pagerAdapter PagerAdapter
     * @param handler Handler
     * @param imageUrls 图片地址集合
     * @param loadUrl 加载数据的url
     */
    public SlideTask(PagerAdapter pagerAdapter, Handler handler, List<String> imageUrls,String loadUrl){
        this.pagerAdapter = pagerAdapter;
        this.handler = handler;
        this.imageUrls = imageUrls;
        this.loadUrl = loadUrl;
    }
    /**
     * The params argument is ignored and loadUrl is fetched instead. A null response still returns
     * true, so onPostExecute runs with an unchanged list. URLs are appended, so any entries
     * already in the list stay ahead of them.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        Boolean b;
        try{
            String result = HttpClient.GetSync(loadUrl);
          if(result!=null) {
              Banner[] li = JsonUtil.JsonToObject(result, Banner[].class);
              for (Banner banner:li) {
                  imageUrls.add(banner.get_photourl());
              }
          }

            b=true;
        }catch (Exception e){
            LogUtils.e(e.getMessage(), e);
            b= false;
        }
        return b;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        //如果异步任务执行成功
        if(aBoolean){
            // The adapter is only notified when the list holds at least one URL, on the main thread.
            if(imageUrls.size()>0) {
                pagerAdapter.notifyDataSetChanged();
            }
            handler.sendEmptyMessage(101);
        }
    }
}
