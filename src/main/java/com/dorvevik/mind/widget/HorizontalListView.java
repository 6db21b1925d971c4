package com.dorvevik.mind.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its items out left to right and scrolls horizontally, with fling and view
 * recycling. Items are as tall as the list and as wide as they measure; taps report through
 * setOnItemClickListener like any AdapterView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Adapter position of the leftmost child and one past the rightmost child. */
	private int leftViewIndex = -1;
	private int rightViewIndex = 0;
	/** Horizontal scroll position of the content, and where the next layout should put it. */
	private int currentX;
	private int nextX;
	private int maxX = Integer.MAX_VALUE;
	/** Left edge of the leftmost child in content coordinates minus currentX. */
	private int displayOffset = 0;
	private final Queue<View> removedViewQueue = new LinkedList<View>();
	private Scroller scroller;
	private GestureDetector gesture;
	private boolean dataChanged = false;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				dataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private synchronized void init() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		if (gesture == null) {
			gesture = new GestureDetector(getContext(), onGesture);
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Selection is not supported; scrollTo(x) moves the list instead.
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	private synchronized void reset() {
		init();
		removeAllViewsInLayout();
		removedViewQueue.clear();
		requestLayout();
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		int widthSpec;
		if (params.width > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			int oldCurrentX = currentX;
			init();
			removeAllViewsInLayout();
			nextX = oldCurrentX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		int dx = currentX - nextX;

		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);

		currentX = nextX;
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// The last item is in: the content ends here, so the scroll range is known.
				maxX = Math.max(0, currentX + rightEdge - getWidth());
			}
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	/** Scrolls smoothly so that content position x is at the left edge. */
	public synchronized void scrollTo(int x) {
		scroller.startScroll(nextX, 0, x - nextX, 0);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Once the list moves sideways, a vertical scroll parent must not steal the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return handled;
	}

	private boolean onFling(float velocityX) {
		synchronized (HorizontalListView.this) {
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	private boolean onDown() {
		scroller.forceFinished(true);
		return true;
	}

	private final GestureDetector.OnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return HorizontalListView.this.onFling(velocityX);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				nextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					int position = leftViewIndex + 1 + i;
					OnItemClickListener listener = getOnItemClickListener();
					if (listener != null) {
						listener.onItemClick(HorizontalListView.this, child, position,
								adapter.getItemId(position));
					}
					OnItemSelectedListener selected = getOnItemSelectedListener();
					if (selected != null) {
						selected.onItemSelected(HorizontalListView.this, child, position,
								adapter.getItemId(position));
					}
					break;
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
					int position = leftViewIndex + 1 + i;
					OnItemLongClickListener listener = getOnItemLongClickListener();
					if (listener != null) {
						listener.onItemLongClick(HorizontalListView.this, child, position,
								adapter.getItemId(position));
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With a wrap_content height the list is as tall as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
				&& adapter.getCount() > 0) {
			View first = getChildCount() > 0 ? getChildAt(0) : adapter.getView(0, null, this);
			if (first.getLayoutParams() == null) {
				first.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
			}
			first.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}
}
