/*
 * Vertical index bar of 26 letters plus "#", drawn in equal rows. A press or drag maps the touch
 * height to a row and passes that row's letter to the registered IIndexBarFilter.
 */
package com.belterio.ylwx.netphone.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belterio.ylwx.netphone.IIndexBarFilter;

/**
 * 描 述:右侧的 A-Z 字母索引栏，按下或滑过一个字母时让列表跳到该字母
 */
public class IndexBarView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IIndexBarFilter filter;

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setFilter(IIndexBarFilter filter) {
        this.filter = filter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the row's top plus half of the row height plus text size, which
            // roughly centres the glyph. For example, a height of 540 gives 20 px rows; with 24 px
            // text, row 0 has its baseline at 22.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // For example, y 100 on a 540 px bar gives 100/540*27 = 5, which is "F". The clamp
            // keeps drags above or below the bar on "A" or "#".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (filter != null) {
                filter.filterList(event.getY(), LETTERS.length, LETTERS[index]);
            }
            // Consuming down and move events keeps the following move events coming, even when no
            // filter is set.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
