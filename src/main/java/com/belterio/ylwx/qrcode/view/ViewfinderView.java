/*
 * Draws the scanning overlay from the framing rect that CameraManager supplies: a translucent mask
 * outside the box, green corner brackets, and a scan line stepping down the box. Nothing is drawn
 * until setCameraManager is called. Each onDraw moves the line and schedules a redraw of the box
 * 20 ms later, so the animation keeps running while the view is shown. drawViewfinder sends the
 * line back to the top.
 */
package com.belterio.ylwx.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belterio.ylwx.qrcode.core.CameraManager;

/**
 * 描 述:扫码取景框：取景框外半透明遮罩，四角标记和上下移动的扫描线
 */
public class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF00CC00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerLength;
    private final int cornerWidth;
    private CameraManager cameraManager;
    /**
     * -1 lies above any framing rect, so the next draw restarts the line at frame.top.
     */
    private int lineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels, e.g. at density 2 the corners are 40 px
        // long and 8 px thick.
        cornerLength = (int) (20 * density);
        cornerWidth = (int) (4 * density);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        lineTop = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Four rectangles cover the top band, the areas left and right of the box, and the bottom
        // band, leaving the box itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(CORNER_COLOR);
        // Each corner is drawn as two bars, one horizontal and one vertical, meeting at the corner
        // point.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // 扫描线从上往下移动
        if (lineTop < frame.top || lineTop >= frame.bottom - cornerWidth) {
            // Wraps back to the top when the line is outside the box or would reach the bottom
            // bracket.
            lineTop = frame.top;
        } else {
            // Moves cornerWidth pixels per frame; with 4 px steps and a 20 ms delay, a 675-pixel
            // box takes about 168 frames, at least about 3.4 seconds per sweep.
            lineTop += cornerWidth;
        }
        // The line is inset by cornerWidth on both sides and is cornerWidth/2+1 tall, e.g. 3 px
        // for a 4 px corner.
        canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + cornerWidth / 2 + 1, paint);
        // Only the box is invalidated, because the mask and corners outside it do not change
        // between frames.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
