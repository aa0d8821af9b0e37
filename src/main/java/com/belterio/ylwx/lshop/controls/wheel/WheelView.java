/*
 * Draws a vertical picker from adapter-supplied item views, with the current item in a highlighted
 * centre band and scrollingOffset shifting all rows. Drags from the GestureDetector go straight
 * into doScroll. Flings and programmatic moves run the Scroller, and the animation runnable turns
 * each step into a doScroll delta. doScroll changes currentItem whenever the offset passes a whole
 * item height. When motion stops, justify animates to the nearest item and only then reports that
 * scrolling has finished. Listener lists receive item changes, scroll start and finish, and taps.
 */
package com.belterio.ylwx.lshop.controls.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.belterio.ylwx.lshop.controls.wheel.adapters.WheelViewAdapter;

/**
 * 描 述:滚轮选择控件，拖动或甩动选中一项，松手后停在最近的一项上，点击一项则滚到该项
 */
public class WheelView extends View {
	/**
	 * Rows the view is sized for when setVisibleItems is not called.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds used by scrollBy, both for snapping and for tap-to-select.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index of the row drawn in the centre band; setCurrentItem keeps it within 0 to count−1.
	 */
	private int currentItem;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height of item 0, cached; 0 means not measured yet. Every row is drawn at this height.
	 */
	private int itemHeight;
	/** 各项相对静止位置向下移动的像素 */
	private int scrollingOffset;
	/**
	 * True from the first startScrolling until justify finds no offset left, so started and
	 * finished fire once per gesture.
	 */
	private boolean isScrolling;

	/**
	 * One view per index, created on first use and kept; only setViewAdapter empties it.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	/**
	 * Used only as the parent argument handed to the adapter; this class never adds it to the
	 * screen.
	 */
	private final FrameLayout itemsParent;
	private final Paint centerPaint = new Paint();
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * Last Scroller y seen by the animation. Both fling and startScroll start at y 0, so it is
	 * reset to 0 before each start.
	 */
	private int lastScrollerY;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new FrameLayout(context);
		centerPaint.setColor(0x3300A0E9);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or snap, so the finger takes over from the
				// current position.
				scroller.forceFinished(true);
				removeCallbacks(animation);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// GestureDetector reports the old position minus the new one, so negating makes a
				// downward drag a positive delta that moves rows down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollerY = 0;
				// Velocity is negated to match the sign used in doScroll. The huge bounds mean the
				// fling is stopped by doScroll's edge clamp rather than by the Scroller.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(animation);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemHeight > 0 && viewAdapter != null) {
					// Converts the tap y into a whole number of item heights from the centre row.
					// Example: view height 300, itemHeight 60, offset 0, tap at y 250 gives
					// floor((250 − 150 + 30) / 60) = 2, so the row two below the current one; a
					// tap at y 150 gives 0.
					int item = currentItem + (int) Math.floor((e.getY() - scrollingOffset - getHeight() / 2f + itemHeight / 2f) / itemHeight);
					if (item >= 0 && item < viewAdapter.getItemsCount()) {
						for (OnWheelClickedListener listener : clickingListeners) {
							listener.onItemClicked(WheelView.this, item);
						}
						startScrolling();
						// For a row two below, distance is −120, which moves rows up by 120 px so
						// that row reaches the centre.
						scrollBy((currentItem - item) * itemHeight);
					}
				}
				return true;
			}
		});
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// A Scroller y that increases gives a negative delta, which moves rows up, matching
			// the sign flip in onFling and scrollBy.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = lastScrollerY - y;
			lastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// When the Scroller ends, or doScroll stops it at an edge, control passes to justify
			// for snapping.
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	/**
	 * Clears the cached views and height because they belong to the old adapter. currentItem is
	 * clamped, and an empty adapter gives max(0, −1) = 0. A null adapter throws here.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// Only a relayout is needed, because onMeasure derives the height from visibleItems.
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中一项；选中项变化时通知OnWheelChangedListener */
	public void setCurrentItem(int index) {
		// Silently ignored with no adapter or no items, so listeners are not called.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range input is clamped: index 10 with 5 items becomes 4, and −3 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// The offset is always zeroed here, so doScroll has to reapply its remainder after calling
		// this.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * Passes no cached view, so each index gets its own view from the adapter.
	 */
	private View itemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, itemsParent);
			itemViews.put(index, view);
		}
		return view;
	}

	private int itemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View view = itemView(0);
			// Measured without limits once; the result stands for every row until the adapter
			// changes.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (viewAdapter != null) {
			// Measures every item to find the widest, which also creates and caches a view for
			// each index.
			for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
				View view = itemView(i);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		// resolveSize reconciles the wanted size with the parent's constraint; the height is
		// itemHeight × visibleItems plus padding.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = itemHeight();
		if (height == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Top of the centre band, which is one item tall and vertically centred.
		int centerTop = (getHeight() - height) / 2;
		// Draws visibleItems/2 + 1 rows on each side; for 5 that is rows current−3 to current+3,
		// so rows partly scrolled into view are painted too.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= viewAdapter.getItemsCount()) {
				continue;
			}
			View view = itemView(i);
			// Each view is forced to the content width and item height and laid out at the origin;
			// the translate below places it.
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
			canvas.save();
			// Row i's top is centerTop + (i − currentItem) × height + scrollingOffset.
			canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * height + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// Drawn after the rows so the band overlays them.
		canvas.drawRect(0, centerTop, getWidth(), centerTop + height, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Stops a scrolling parent from taking over the gesture once the finger moves.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		// onFling runs inside the detector call above on the same ACTION_UP. If it started a fling
		// the Scroller is busy and the animation will justify later; otherwise the snap happens
		// now.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/** 移动各项；越过一项的高度就改选相邻的项，到头为止 */
	private void doScroll(int delta) {
		int height = itemHeight();
		if (height == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero. With height 60, currentItem 3 and offset 130,
		// count is 2, pos 1, offset 10; with offset −70, count is −1, pos 4, offset −10.
		int count = scrollingOffset / height;
		int pos = currentItem - count;
		int offset = scrollingOffset - count * height;
		int last = viewAdapter.getItemsCount() - 1;
		// At the first item rows may not move further down, and at the last they may not move
		// further up. The offset is dropped and any fling is stopped.
		if (pos <= 0 && (pos < 0 || offset > 0)) {
			pos = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (pos >= last && (pos > last || offset < 0)) {
			pos = last;
			offset = 0;
			scroller.forceFinished(true);
		}
		setCurrentItem(pos);
		// Restores the leftover pixels after setCurrentItem has zeroed them.
		scrollingOffset = offset;
		invalidate();
	}

	private void scrollBy(int distance) {
		lastScrollerY = 0;
		// The Scroller runs from y 0 to −distance, and the animation's deltas add up to +distance,
		// so scrollBy(d) moves rows by d pixels over JUSTIFY_DURATION.
		scroller.startScroll(0, 0, 0, -distance, JUSTIFY_DURATION);
		postOnAnimation(animation);
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** 停在最近的一项上 */
	private void justify() {
		int height = itemHeight();
		if (scrollingOffset != 0 && height > 0) {
			// Picks the offset to remove. If the rows are shifted more than half an item, it aims
			// for the neighbouring item. Example with height 60: offset 40 gives target −20, and
			// scrollBy(20) brings the offset to 60, which doScroll turns into the previous item
			// with offset 0. Offset 20 gives target 20 and a scroll back to 0.
			int target = scrollingOffset > height / 2 ? scrollingOffset - height
					: scrollingOffset < -height / 2 ? scrollingOffset + height : scrollingOffset;
			scrollBy(-target);
			// The snap animation calls justify again when it ends; the offset is 0 then, so the
			// code falls through to the finish notice.
			return;
		}
		// Reached only with no offset left, so onScrollingFinished fires after the wheel has
		// settled.
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
