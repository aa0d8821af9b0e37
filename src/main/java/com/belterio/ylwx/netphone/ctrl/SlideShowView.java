package com.belterio.ylwx.netphone.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述:电话首页轮播图，ViewPager加圆点，自动轮播
 */
public class SlideShowView extends FrameLayout {

    // 轮播间隔
    private static final int INTERVAL = 5000;

    // 后台线程填充的图片地址，reinitUI时拷贝到显示的列表
    private final List<String> imageUrlsTmp = new ArrayList<String>();
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private final List<View> dotViews = new ArrayList<View>();

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private SlideAdapter slideAdapter;

    private final Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        dotLayout.setGravity(Gravity.CENTER);
        addView(dotLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        slideAdapter = new SlideAdapter();
        viewPager.setAdapter(slideAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public List<String> getImageUrlsTmp() {
        return imageUrlsTmp;
    }

    public PagerAdapter getSlideAdapter() {
        return slideAdapter;
    }

    /**
     * 用新的图片地址重建图片和圆点，并重新开始轮播
     */
    public void reinitUI(Context context) {
        removeCallbacks(slideTask);
        imageViews.clear();
        dotViews.clear();
        dotLayout.removeAllViews();
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        for (String url : imageUrlsTmp) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bitmapUtils.display(imageView, url);
            imageViews.add(imageView);
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(dotSize / 2, dotSize / 2, dotSize / 2, dotSize);
            dotLayout.addView(dot, params);
            dotViews.add(dot);
        }
        slideAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        selectDot(0);
        postDelayed(slideTask, INTERVAL);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            dotViews.get(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(slideTask);
        super.onDetachedFromWindow();
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据重建后所有页都重新生成
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
