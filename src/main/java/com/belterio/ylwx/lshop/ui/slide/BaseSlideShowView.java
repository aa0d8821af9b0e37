/*
 * Base carousel in which a ViewPager fills the frame, a row of square dots sits at the bottom, and
 * a posted Runnable advances one page every five seconds. Subclasses add items to getImageUrlsTmp
 * and then call reinitUI. reinitUI builds one page view and one dot per item through newPage and
 * goes back to the first page. The timer is cancelled on detach and restarted on attach and in
 * reinitUI, and the page listener keeps the white dot on the current page.
 */
package com.belterio.ylwx.lshop.ui.slide;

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

import com.belterio.ylwx.lshop.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述:轮播图：ViewPager加圆点，自动轮播；每页的图片和点击由子类决定
 */
public abstract class BaseSlideShowView<T> extends FrameLayout {

    // 轮播间隔
    private static final int INTERVAL = 5000;

    // 后台线程填充的数据，reinitUI时拷贝到显示的列表
    private final List<T> imageUrlsTmp = new ArrayList<T>();
    /**
     * Holds the page views in item order; the adapter reads this list directly, so its size is the
     * page count.
     */
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private final List<View> dotViews = new ArrayList<View>();

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private SlideAdapter slideAdapter;

    /**
     * Wraps from the last page to the first, e.g. with 3 pages 2 becomes (2+1)%3 = 0. With zero or
     * one page it only reschedules itself, so the loop keeps running while attached.
     */
    private final Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public BaseSlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        dotLayout.setGravity(Gravity.CENTER);
        LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Leaves a 6dp gap between the dots and the bottom edge.
        dotParams.bottomMargin = DimenUtils.dip2px(context, 6);
        addView(dotLayout, dotParams);
        slideAdapter = new SlideAdapter();
        viewPager.setAdapter(slideAdapter);
        // Selecting a page, by swipe or by the timer, recolors the dots.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * 作用:一页的图片
     */
    protected abstract ImageView newPage(Context context, T item);

    public List<T> getImageUrlsTmp() {
        return imageUrlsTmp;
    }

    public PagerAdapter getSlideAdapter() {
        return slideAdapter;
    }

    /**
     * 用新数据重建图片和圆点，并重新开始轮播
     */
    public void reinitUI(Context context) {
        // Cancels the pending step so the next automatic move comes a full interval after the
        // rebuild.
        removeCallbacks(slideTask);
        imageViews.clear();
        dotViews.clear();
        dotLayout.removeAllViews();
        int dotSize = DimenUtils.dip2px(context, 8);
        // Iterates over a copy, so changes made to the shared list during this pass do not affect
        // it.
        for (T item : new ArrayList<T>(imageUrlsTmp)) {
            imageViews.add(newPage(context, item));
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Dots are 8dp squares with 4dp on each side, so neighbouring dots sit 8dp apart.
            params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            dotLayout.addView(dot, params);
            dotViews.add(dot);
        }
        // A single dot is hidden because there is nothing to switch between.
        dotLayout.setVisibility(dotViews.size() > 1 ? View.VISIBLE : View.GONE);
        // Combined with POSITION_NONE in getItemPosition, this makes the pager drop the old pages
        // and instantiate the new views.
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first ensures repeated attaches never leave two timers scheduled at once.
        removeCallbacks(slideTask);
        postDelayed(slideTask, INTERVAL);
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
            // Returns the view built in reinitUI rather than creating a new one, so each page view
            // is built once per rebuild.
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
