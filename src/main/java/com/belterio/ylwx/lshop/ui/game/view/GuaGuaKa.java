/*
 * Draws a scratch card. onDraw paints the prize text and overlays a coating bitmap, and touches
 * draw the finger path into the coating with a CLEAR paint, which punches holes in it. A 20x20
 * grid records the cells each stroke touches. When 60 percent of the cells are marked, the coating
 * is dropped and the callback reports true.
 */
package com.belterio.ylwx.lshop.ui.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belterio.ylwx.lshop.ui.game.GamePCallBack;

/**
 * 描 述:刮刮乐：奖面上盖一层灰色涂层，手指划过的地方被刮掉；
 * 刮开的面积过 60% 时揭开整层涂层并回调 gamepcallback(true)
 */
public class GuaGuaKa extends View {
	private static final String PRIZE_TEXT = "恭喜中奖";
	private static final int GRID = 20;
	private static final float DONE_SHARE = 0.6f;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Bitmap coating;
	private Canvas coatingCanvas;
	/** 刮过的格子，用来算刮开的面积 */
	private boolean[] scratched = new boolean[GRID * GRID];
	private int scratchedCount;
	private boolean done;
	private float lastX;
	private float lastY;
	private GamePCallBack gamePCallBack;

	public GuaGuaKa(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(0xFFD0021B);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(32 * density);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		// The eraser stroke is 30 dp wide; half of it is the radius markLine uses to mark cells.
		erasePaint.setStrokeWidth(30 * density);
	}

	public void setGamePCallBack(GamePCallBack gamePCallBack) {
		this.gamePCallBack = gamePCallBack;
	}

	/** 尺寸确定后铺上一张新的涂层 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		coating = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		coatingCanvas = new Canvas(coating);
		coatingCanvas.drawColor(0xFFC0C0C0);
		// A new size discards all progress and reports false, since the old grid no longer matches
		// the new coating.
		scratched = new boolean[GRID * GRID];
		scratchedCount = 0;
		done = false;
		if (gamePCallBack != null) {
			gamePCallBack.gamepcallback(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are refused before a size is known and after the card is revealed.
		if (done || coating == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(x, y);
			markLine(x, y, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			markLine(lastX, lastY, x, y);
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			// Other actions, such as cancel, are consumed without drawing.
			return true;
		}
		lastX = x;
		lastY = y;
		// The whole path since ACTION_DOWN is drawn again on each event; clearing pixels that are
		// already clear changes nothing.
		coatingCanvas.drawPath(path, erasePaint);
		// The threshold is 400 cells * 0.6 = 240 marked cells.
		if (scratchedCount >= GRID * GRID * DONE_SHARE) {
			// 刮开足够多：揭开整层涂层
			done = true;
			coating = null;
			if (gamePCallBack != null) {
				gamePCallBack.gamepcallback(true);
			}
		}
		invalidate();
		return true;
	}

	/** 把笔画(粗线)盖住的格子记为刮过 */
	private void markLine(float x0, float y0, float x1, float y1) {
		float radius = erasePaint.getStrokeWidth() / 2;
		float step = Math.max(1, radius / 2);
		// Samples every quarter stroke width. At density 2, radius is 30 and step 15, so a 100 px
		// move gives 7 steps and 8 sample points.
		int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / step);
		for (int s = 0; s <= steps; s++) {
			float t = steps == 0 ? 0 : (float) s / steps;
			markPoint(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, radius);
		}
	}

	private void markPoint(float x, float y, float radius) {
		float cellW = (float) getWidth() / GRID;
		float cellH = (float) getHeight() / GRID;
		// Marks every cell the square around the point overlaps, slightly more than the round
		// stroke covers. In a 600 px wide view the cells are 30 px, so point (100, 100) with
		// radius 30 marks columns and rows 2 to 4, nine cells.
		int c0 = Math.max(0, (int) ((x - radius) / cellW));
		int c1 = Math.min(GRID - 1, (int) ((x + radius) / cellW));
		int r0 = Math.max(0, (int) ((y - radius) / cellH));
		int r1 = Math.min(GRID - 1, (int) ((y + radius) / cellH));
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				if (!scratched[r * GRID + c]) {
					scratched[r * GRID + c] = true;
					// Counting only newly set cells keeps scratchedCount equal to the number of
					// true entries.
					scratchedCount++;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFFFF3C4);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative, so this baseline centers the text vertically.
		canvas.drawText(PRIZE_TEXT, getWidth() / 2f, (getHeight() - fm.ascent - fm.descent) / 2, textPaint);
		if (coating != null) {
			canvas.drawBitmap(coating, 0, 0, null);
		}
	}
}
