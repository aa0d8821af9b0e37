/*
 * Draws a prize wheel as equal sectors, one per text, and turns it with a frame runnable reposted
 * every 20 ms. In free spin the angle grows by speed each frame. After setRoating(true) it heads
 * for a target that puts the award sector under the top pointer after group extra turns, slows as
 * it nears, then stops and passes the award text to the listener. rotateEnable does nothing until
 * start has run and texts is non-empty.
 */
package com.belterio.ylwx.lshop.ui.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 描 述:幸运大转盘：按奖项文字个数等分扇区绘制，在主线程上逐帧转动；
 * 停止时减速转够 group 圈后停在中奖扇区(指针在正上方)，然后回调 RotateListener
 */
public class LotteryView extends View {
	private static final long FRAME_MS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int[] colors = new int[0];
	private String[] texts = new String[0];
	private int diameter;
	private RotateListener listener;

	/** 当前转过的角度(顺时针) */
	private float angle;
	/** 匀速时每帧转过的角度 */
	private float speed;
	/** 停止前再转的圈数 */
	private int group;
	private int award;
	private float target;
	private boolean started;
	private boolean rotateEnabled;
	private boolean roating;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!rotateEnabled) {
				return;
			}
			if (roating) {
				float remain = target - angle;
				// Each step is remain * 0.08, at least 0.5 unless speed is smaller, and at most
				// speed. With speed 10, slowing begins within 125 degrees of the target.
				float step = Math.min(speed, Math.max(0.5f, remain * 0.08f));
				if (remain <= step) {
					// Snaps to the exact target reduced into 0..360 so later spins start in range.
					// award must be a valid index into texts.
					angle = target % 360;
					invalidate();
					rotateEnabled = false;
					roating = false;
					if (listener != null) {
						listener.showEndRotate(texts[award]);
					}
					return;
				}
				angle += step;
			} else {
				// With a positive speed, free spin keeps angle within 0..360.
				angle = (angle + speed) % 360;
			}
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public LotteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 按屏幕宽度定转盘直径 */
	public void wit(int screenWidth) {
		// Integer math: a 1080 px screen gives an 864 px diameter.
		diameter = screenWidth * 4 / 5;
		requestLayout();
	}

	/** 扇区颜色和文字，扇区数为文字个数 */
	public void initAll(int[] colors, String[] texts) {
		this.colors = colors;
		this.texts = texts;
		invalidate();
	}

	public void setRotateListener(RotateListener listener) {
		this.listener = listener;
	}

	/** 开始绘制；转动由 rotateEnable 开始 */
	public void start() {
		started = true;
		invalidate();
	}

	public void setDirection(float speed, int group, boolean isRoating) {
		this.speed = speed;
		this.group = group;
		this.roating = isRoating;
	}

	/** 开始(或继续)转动，不取消已开始的停止 */
	public void rotateEnable() {
		if (!started || texts.length == 0) {
			return;
		}
		// This guard stops a second call from starting a second frame chain.
		if (!rotateEnabled) {
			rotateEnabled = true;
			postDelayed(frame, FRAME_MS);
		}
	}

	/** 立即停止转动 */
	public void rotateDisable() {
		// Also cancels a stop in progress, and no listener call follows.
		rotateEnabled = false;
		roating = false;
		removeCallbacks(frame);
	}

	public void stopRotate() {
		rotateDisable();
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	/** 是否正在减速停止 */
	public boolean isRoating() {
		return roating;
	}

	/** true:减速转够 group 圈后停在中奖扇区 */
	public void setRoating(boolean roating) {
		if (roating && texts.length > 0) {
			float sweep = 360f / texts.length;
			// 扇区 award 的中线转到正上方所需的角度
			float offset = ((-award * sweep - angle) % 360 + 360) % 360;
			// group comes from setDirection, so that call must come before this one for the extra
			// turns to count.
			target = angle + group * 360 + offset;
		}
		this.roating = roating;
	}

	public void setAwards(int award) {
		this.award = award;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (diameter > 0) {
			// The size follows diameter within the width spec, and the height mirrors it, so the
			// wheel is square.
			int size = resolveSize(diameter, widthMeasureSpec);
			setMeasuredDimension(size, size);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = texts.length;
		if (!started || n == 0) {
			return;
		}
		float size = Math.min(getWidth(), getHeight());
		// The minus 2 keeps the 4 px border stroke, half of which lies outside the radius, inside
		// the view.
		float radius = size / 2 - 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float sweep = 360f / n;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(radius / 7);
		for (int i = 0; i < n; i++) {
			// 扇区 i 的中线在 angle + i*sweep，0 度为正上方
			float mid = angle + i * sweep - 90;
			paint.setStyle(Paint.Style.FILL);
			// Colors repeat when there are fewer colors than texts.
			paint.setColor(colors.length > 0 ? colors[i % colors.length] : 0xFFFFFFFF);
			canvas.drawArc(oval, mid - sweep / 2, sweep, true, paint);
			canvas.save();
			// Rotating by mid + 90, which equals the sector's angle, lays the text along the
			// sector's center line near the rim.
			canvas.rotate(mid + 90, cx, cy);
			paint.setColor(0xFFD0021B);
			canvas.drawText(texts[i], cx, cy - radius * 0.65f, paint);
			canvas.restore();
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFFF5A623);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}
}
