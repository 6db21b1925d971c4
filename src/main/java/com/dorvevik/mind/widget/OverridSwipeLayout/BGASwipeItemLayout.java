package com.dorvevik.mind.widget.OverridSwipeLayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A list row that slides sideways to reveal a menu. Its first child is the menu, laid at the right
 * edge; its second child is the content on top. Dragging the content left uncovers the menu; on
 * release the row opens fully or closes, whichever is nearer (or where a fling points). With fewer
 * than two children the row does not slide.
 * <p>
 * The delegate hears when the row opened, closed or started opening.
 */
public class BGASwipeItemLayout extends RelativeLayout {

	/** Listener for the row's state: opened, closed, opening started by a drag. */
	public interface BGASwipeItemLayoutDelegate {
		void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

		void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

		void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
	}

	private static final int STATE_CLOSED = 0;
	private static final int STATE_OPENED = 1;
	private static final int STATE_DRAGGING = 2;

	private ViewDragHelper dragHelper;
	private GestureDetector gestureDetector;
	private View topView;
	private View bottomView;
	private BGASwipeItemLayoutDelegate delegate;
	private boolean swipeAble = true;
	private int state = STATE_CLOSED;
	private int dragRange;
	private int topLeft;
	private boolean draggedInGesture;

	public BGASwipeItemLayout(Context context) {
		super(context);
		init();
	}

	public BGASwipeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BGASwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		dragHelper = ViewDragHelper.create(this, dragCallback);
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mainly sideways move keeps the list from scrolling under the finger.
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					requestParentDisallowInterceptTouchEvent();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findChildren();
	}

	private void findChildren() {
		if (getChildCount() >= 2) {
			bottomView = getChildAt(0);
			topView = getChildAt(1);
			LayoutParams lp = (LayoutParams) bottomView.getLayoutParams();
			lp.addRule(ALIGN_PARENT_RIGHT);
			lp.height = LayoutParams.MATCH_PARENT;
			bottomView.setLayoutParams(lp);
			bottomView.setVisibility(state == STATE_CLOSED ? INVISIBLE : VISIBLE);
		} else {
			bottomView = null;
			topView = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children added in code after inflation are picked up here.
		if (getChildCount() >= 2 && (bottomView != getChildAt(0) || topView != getChildAt(1))) {
			findChildren();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
		this.delegate = delegate;
	}

	/** A row that is not swipe-able ignores drags (it can still be closed by code). */
	public void setSwipeAble(boolean swipeAble) {
		this.swipeAble = swipeAble;
	}

	public boolean isSwipeAble() {
		return swipeAble;
	}

	public boolean isOpened() {
		return state == STATE_OPENED;
	}

	public boolean isClosed() {
		return state == STATE_CLOSED;
	}

	public void open() {
		if (topView == null) {
			return;
		}
		topLeft = getPaddingLeft() - dragRange;
		requestLayout();
		dispatchState(STATE_OPENED);
	}

	public void close() {
		if (topView == null) {
			return;
		}
		dragHelper.abort();
		topLeft = getPaddingLeft();
		requestLayout();
		dispatchState(STATE_CLOSED);
	}

	public void openWithAnim() {
		if (topView != null && dragHelper.smoothSlideViewTo(topView, getPaddingLeft() - dragRange, topView.getTop())) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public void closeWithAnim() {
		if (topView != null && dragHelper.smoothSlideViewTo(topView, getPaddingLeft(), topView.getTop())) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (topView == null || bottomView == null) {
			return;
		}
		dragRange = bottomView.getWidth();
		if (state == STATE_CLOSED) {
			topLeft = getPaddingLeft();
		} else if (state == STATE_OPENED) {
			topLeft = getPaddingLeft() - dragRange;
		}
		topView.layout(topLeft, topView.getTop(), topLeft + topView.getWidth(), topView.getBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeAble || topView == null) {
			return super.onInterceptTouchEvent(ev);
		}
		// Both see every event: the detector needs the whole gesture to tell a sideways move.
		boolean sideways = gestureDetector.onTouchEvent(ev);
		boolean drag = dragHelper.shouldInterceptTouchEvent(ev);
		return drag && sideways;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeAble || topView == null) {
			return super.onTouchEvent(ev);
		}
		gestureDetector.onTouchEvent(ev);
		dragHelper.processTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			draggedInGesture = false;
		}
		// A tap leaves the row in place; only a finger moved sideways past the slop drags it.
		if (action == MotionEvent.ACTION_MOVE && dragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_HORIZONTAL)) {
			draggedInGesture = true;
		}
		// The row's own click still works when the finger did not slide the row.
		if (draggedInGesture && action == MotionEvent.ACTION_UP) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.onTouchEvent(ev);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void requestParentDisallowInterceptTouchEvent() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void dispatchState(int newState) {
		if (state == newState) {
			return;
		}
		int old = state;
		state = newState;
		// The menu behind takes touches only while it shows.
		bottomView.setVisibility(newState == STATE_CLOSED ? INVISIBLE : VISIBLE);
		if (delegate == null) {
			return;
		}
		if (newState == STATE_OPENED) {
			delegate.onBGASwipeItemLayoutOpened(this);
		} else if (newState == STATE_CLOSED) {
			delegate.onBGASwipeItemLayoutClosed(this);
		} else if (newState == STATE_DRAGGING && old == STATE_CLOSED) {
			delegate.onBGASwipeItemLayoutStartOpen(this);
		}
	}

	private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return swipeAble && child == topView;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return dragRange;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.min(getPaddingLeft(), Math.max(getPaddingLeft() - dragRange, left));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return child.getTop();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			topLeft = left;
			if (left == getPaddingLeft()) {
				dispatchState(STATE_CLOSED);
			} else if (left == getPaddingLeft() - dragRange) {
				dispatchState(STATE_OPENED);
			} else {
				dispatchState(STATE_DRAGGING);
			}
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int openLeft = getPaddingLeft() - dragRange;
			boolean open;
			if (xvel < -dragHelper.getMinVelocity()) {
				open = true;
			} else if (xvel > dragHelper.getMinVelocity()) {
				open = false;
			} else {
				open = releasedChild.getLeft() < getPaddingLeft() - dragRange / 2;
			}
			dragHelper.settleCapturedViewAt(open ? openLeft : getPaddingLeft(), releasedChild.getTop());
			ViewCompat.postInvalidateOnAnimation(BGASwipeItemLayout.this);
		}
	};
}
