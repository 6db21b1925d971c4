package com.dorvevik.mind.widget.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items of a WheelAdapter roll past a centre row, which holds the
 * current item. It is dragged or flung with the finger and always settles with an item in the
 * centre row; a change of the current item is reported to the OnWheelChangedListeners, the start
 * and end of a scroll to the OnWheelScrollListeners. With setCyclic(true) the last item is
 * followed by the first again. An optional label is drawn after the centre item (e.g. "年").
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SCROLLING_DURATION = 400;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	private static final int COLOR_CENTER = 0xFF333333;
	private static final int COLOR_OTHERS = 0xFF999999;
	private static final int COLOR_LINE = 0xFFDDDDDD;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic = false;
	private String label;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	/** Pixels the items are moved from their rest position; positive moves them down. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	/** Set while the final roll onto the nearest row runs. */
	private boolean justifying;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(COLOR_OTHERS);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(COLOR_CENTER);
		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
	}

	/** Text size of the items in pixels; the row height follows it. */
	public void setTextSize(float sizePx) {
		textPaint.setTextSize(sizePx);
		centerPaint.setTextSize(sizePx);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		itemHeight = (int) (fm.descent - fm.ascent + sizePx * 1.2f);
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** Sets the items; the current item is kept when still in range, else it becomes 0. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	/** Rows shown at once; an odd number keeps the current row in the middle. */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item; animated, the wheel rolls there. Out-of-range indexes wrap
	 * round on a cyclic wheel and are ignored otherwise.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			scroll(index - currentItem, SCROLLING_DURATION);
		} else {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/** Rolls the wheel by a number of items (positive: towards later items). */
	public void scroll(int itemsToScroll, int time) {
		scroller.forceFinished(true);
		justifying = false;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, itemsToScroll * itemHeight + scrollingOffset, time);
		startScrolling();
		postAnimation();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 4 : Math.max(1, adapter.getMaximumLength());
		float charWidth = textPaint.measureText("0");
		int width = (int) (charWidth * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		if (!TextUtils.isEmpty(label)) {
			width += (int) centerPaint.measureText(label);
		}
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight <= 0) {
			return;
		}
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half - 1; i <= half + 1; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			boolean center = distance < 0.5f;
			Paint paint = center ? centerPaint : textPaint;
			// Rows fade towards the edges.
			int alpha = (int) (255 * Math.max(0.25f, 1f - distance / (visibleItems / 2f + 1)));
			paint.setAlpha(alpha);
			canvas.drawText(text, centerX, y + baselineShift, paint);
			if (center && !TextUtils.isEmpty(label)) {
				float textWidth = paint.measureText(text);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, centerX + textWidth / 2f + 4, y + baselineShift, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
		centerPaint.setAlpha(255);
		textPaint.setAlpha(255);
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
		canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/** Moves the items by delta pixels, switching the current item as rows pass the centre. */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = getItemsCount();
		int itemsMoved = scrollingOffset / itemHeight;
		int pos = currentItem - itemsMoved;
		if (cyclic && count > 0) {
			pos = ((pos % count) + count) % count;
		} else if (isScrollingPerformed) {
			if (pos < 0) {
				itemsMoved = currentItem;
				pos = 0;
			} else if (pos >= count) {
				itemsMoved = currentItem - count + 1;
				pos = count - 1;
			}
		} else {
			pos = Math.max(pos, 0);
			pos = Math.min(pos, count - 1);
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		scrollingOffset = offset - itemsMoved * itemHeight;
		if (!cyclic) {
			// The first and last items cannot be pulled further than half a row past the centre.
			if (currentItem == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
				scroller.forceFinished(true);
			} else if (currentItem == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	private void justify() {
		if (adapter == null) {
			return;
		}
		justifying = true;
		lastScrollY = 0;
		int offset = scrollingOffset;
		boolean needToIncrease = offset > 0 ? currentItem > 0 || cyclic : currentItem < getItemsCount() - 1 || cyclic;
		if (Math.abs(offset) > itemHeight / 2 && needToIncrease) {
			offset = offset < 0 ? offset + itemHeight + 1 : offset - itemHeight - 1;
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			postAnimation();
		} else {
			scrollingOffset = 0;
			invalidate();
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
			isScrollingPerformed = false;
		}
		invalidate();
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				postAnimation();
			} else if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING && !justifying) {
				justify();
			} else {
				justifying = false;
				scrollingOffset = 0;
				finishScrolling();
			}
		}
	};

	private void postAnimation() {
		removeCallbacks(animationStep);
		ViewCompat.postOnAnimation(this, animationStep);
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				removeCallbacks(animationStep);
				justifying = false;
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			justifying = false;
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			justifying = false;
			int maxY = 0x7FFFFFF;
			int minY = -maxY;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			postAnimation();
			return true;
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(animationStep);
		super.onDetachedFromWindow();
	}
}
