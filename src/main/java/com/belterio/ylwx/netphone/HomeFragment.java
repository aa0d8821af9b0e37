/*
 * A home screen fragment that inflates its layout once and keeps it in mView, so later
 * onCreateView calls reuse the same view tree. On first inflation it starts LoadAsyncTask, which
 * fills the slide show's temporary URL list and the notices field off the main thread. It then
 * posts message 101 to LoadHandler, which refreshes the slide show and puts the first notice into
 * the marquee. The balance tile runs QueryPhoneRechargeAsyncTask in the same way: the reply is
 * left in acountResult and MyHandler parses it. Results travel only through fields, so each
 * handler reads them after its task has finished writing.
 */
package com.belterio.ylwx.netphone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belterio.ylwx.netphone.ctrl.AlwaysMarqueeTextView;
import com.belterio.ylwx.netphone.ctrl.SlideShowView;
import com.belterio.ylwx.netphone.entity.Banner;
import com.belterio.ylwx.netphone.entity.Notice;
import com.belterio.ylwx.netphone.utils.GetLoginPhoneNum;
import com.belterio.ylwx.netphone.utils.HttpClient;
import com.belterio.ylwx.netphone.utils.JsonUtil;
import com.lidroid.xutils.http.RequestParams;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HomeFragment extends Fragment {

    SlideShowView slideShowView;
    private Context mContext;
    private View mView;
    /**
     * Stays null until the notice request returns a non-empty body, and LoadHandler only ever
     * shows element 0.
     */
    private Notice[] notices;
    AlwaysMarqueeTextView txtGG;

    RelativeLayout layoutRechargeIn;
    RelativeLayout layoutQueryBalance;
    RelativeLayout layoutShopping;
    RelativeLayout layoutHottel;
    RelativeLayout layoutLogout;

    /**
     * Shown by QueryPhoneRechargeAsyncTask before the request and dismissed by MyHandler once
     * message 101 arrives.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Raw reply of the balance query, written on the background thread and read by MyHandler.
     */
    String acountResult;


    /**
     * Both handlers are created in onCreateView on the main thread, so their no-argument
     * constructors bind them to the main looper and they may touch views.
     */
    LoadHandler loadHandler;
    MyHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Lookups, the load task and the listeners run only while mView is still null, so a
        // recreated view for this instance does not repeat the network load.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_home, null);

            mContext = mView.getContext();
            handler = new MyHandler();
            loadHandler = new LoadHandler();

            slideShowView = (SlideShowView) mView.findViewById(R.id.slideshowView);
            txtGG = (AlwaysMarqueeTextView) mView.findViewById(R.id.txt_phone_gg);
            layoutRechargeIn = (RelativeLayout) mView.findViewById(R.id.layout_rechargein);
            layoutQueryBalance = (RelativeLayout) mView.findViewById(R.id.layout_querybalance);
            layoutShopping = (RelativeLayout) mView.findViewById(R.id.layout_shopping);
            layoutHottel = (RelativeLayout) mView.findViewById(R.id.layout_hottel);
            layoutLogout = (RelativeLayout) mView.findViewById(R.id.layout_logout);
            new LoadAsyncTask().execute();
            setLinstener();
        }
        // A cached view still attached to its old container must be detached first, otherwise
        // adding it to the new container throws IllegalStateException.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }


    private void setLinstener() {
        layoutRechargeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, RechargeInActivity.class);
                mContext.startActivity(myIntent);
            }
        });
        layoutQueryBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QueryPhoneRechargeAsyncTask().execute();
            }
        });
        layoutShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        layoutHottel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a tel: URI from the call_center string resource and hands it to whichever
                // app handles ACTION_VIEW for that scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mContext.getString(R.string.call_center)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        layoutLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(mContext, RegisterActivity.class);
                // Uses the fragment's own startActivity rather than mContext, unlike the other
                // tiles.
                startActivity(myIntent);

            }
        });
    }

    private class QueryPhoneRechargeAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(mContext, "", "正在加载...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RequestParams rparams = new RequestParams();
            // The account number sent as regnum comes from GetLoginPhoneNum for the current
            // context.
            rparams.addQueryStringParameter("regnum", GetLoginPhoneNum.getLoginNumByCookie(mContext));
            String queryAcountUrl = mContext.getString(R.string.phone_url) + "/api/queryaccount.php";
            acountResult = HttpClient.GetSyncByParams(queryAcountUrl, rparams);
            // Always returns true; whether the query worked is decided later by MyHandler from
            // acountResult.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            handler.sendEmptyMessage(101);
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The reply is parsed as markup: if the first ret element reads "0", the first val
            // element's text is toasted as the balance. For example, <ret>0</ret><val>12.5</val>
            // shows 12.5.
            if (msg.what == 101) {
                progressDialog.dismiss();

                // A null or empty reply gets no toast at all; only the dialog is dismissed.
                if (acountResult != null && !acountResult.equals("")) {
                    Document doc = Jsoup.parse(acountResult);
                    Elements linksElements = doc.select("ret");
                    if (linksElements.size() > 0 && linksElements.get(0).text().equals("0")) {

                        Elements vals = doc.select("val");

                        String countRecharge = vals.get(0).text();
                        Toast.makeText(mContext, "余额为：" + countRecharge , Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "查询操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    private class LoadAsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            // Emptied before refilling so that URLs from an earlier run are not kept alongside the
            // new ones.
            slideShowView.getImageUrlsTmp().clear();
            // 加载banner图片
            RequestParams rparams = new RequestParams();
            rparams.addQueryStringParameter("bannertype", "wphone");

            String getBannerUrl = mContext.getString(R.string.service_url) + "/Home/GetBanner.ashx";
            String bannerResult = HttpClient.GetSyncByParams(getBannerUrl, rparams);
            if (bannerResult != null && bannerResult.length() > 0) {

                // The JSON array is mapped to Banner objects, and each photo URL is appended in
                // array order.
                Banner[] banners = JsonUtil.JsonToObject(bannerResult, Banner[].class);

                for (Banner banner : banners) {
                    slideShowView.getImageUrlsTmp().add(banner.get_photourl());
                }
            }
            String noticeUrl = mContext.getString(R.string.service_url) + "/Home/GetAnnouncement.ashx?type=3";
            String noticeResult = HttpClient.GetSync(noticeUrl);
            if (noticeResult != null && noticeResult.length() > 0) {
                // notices keeps its previous value when the notice reply is empty.
                notices = JsonUtil.JsonToObject(noticeResult, Notice[].class);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            loadHandler.sendEmptyMessage(101);
        }
    }

    private class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // The slide show is rebuilt only if at least one URL was loaded; otherwise it
                // stays as it was.
                if (slideShowView.getImageUrlsTmp().size() > 0) {
                    slideShowView.reinitUI(mContext);
                    slideShowView.getSlideAdapter().notifyDataSetChanged();
                }
                if (notices != null  && notices.length > 0) {
                    // The notice object itself is stored as the tag, so a click handler can read
                    // its fields later.
                    txtGG.setText(notices[0].get_fldtitle());
                    txtGG.setTag(notices[0]);
                }
            }
            super.handleMessage(msg);
        }
    }
}
