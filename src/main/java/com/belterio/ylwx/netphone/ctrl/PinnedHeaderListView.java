/*
 * ListView that draws a header view over its first rows as a pinned section title. The header is
 * not a child: it is measured in onMeasure and laid out at the top in onLayout. On every
 * dispatchDraw, an adapter implementing IPinnedHeader decides from the first visible position
 * whether the header is hidden, shown or pushed up, and fills it in. filterList lets an index bar
 * select the first row whose contact letter matches.
 */
package com.belterio.ylwx.netphone.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.belterio.ylwx.netphone.IIndexBarFilter;
import com.belterio.ylwx.netphone.IPinnedHeader;
import com.belterio.ylwx.netphone.info.ContactInfo;

/**
 * 描 述:顶部固定显示当前字母分组标题的列表（适配器实现 IPinnedHeader），字母索引栏点到的字母跳到该组
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * requestLayout triggers the measure and layout passes that size and place the new header.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
        }
    }

    /**
     * 作用:按第一个可见位置的状态设置固定标题：隐藏、显示，或被下一组的标题推上去
     */
    private void configureHeaderView(int position) {
        // The header starts hidden, so any early return leaves it undrawn.
        mHeaderVisible = false;
        if (mHeaderView == null || !(getAdapter() instanceof IPinnedHeader)) {
            return;
        }
        IPinnedHeader adapter = (IPinnedHeader) getAdapter();
        int state = adapter.getPinnedHeaderState(position);
        if (state == IPinnedHeader.PINNED_HEADER_GONE) {
            return;
        }
        int y = 0;
        if (state == IPinnedHeader.PINNED_HEADER_PUSHED_UP && getChildCount() > 0) {
            int bottom = getChildAt(0).getBottom();
            // When the first row's bottom is above the header's bottom, the header moves up by the
            // difference; a 40 px header with the row bottom at 25 gives y = -15.
            y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
        }
        adapter.configurePinnedHeader(mHeaderView, position);
        // The header is laid out again only when its top actually changes.
        if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
        }
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the children so it sits on top of them.
        super.dispatchDraw(canvas);
        configureHeaderView(getFirstVisiblePosition());
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public void filterList(float idx, int itemCount, String firstLetter) {
        // Linear scan that selects the first match; if no contact has that letter, the list stays
        // where it was.
        for (int i = 0; i < getCount(); i++) {
            Object item = getItemAtPosition(i);
            if (item instanceof ContactInfo && ((ContactInfo) item).getLetter().equals(firstLetter)) {
                setSelection(i);
                return;
            }
        }
    }
}
