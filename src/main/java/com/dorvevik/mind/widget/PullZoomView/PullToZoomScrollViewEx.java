package com.dorvevik.mind.widget.PullZoomView;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a zoomable header: the header area shows the zoom view (a picture) with the
 * header view on top of it, and below them the scroll content. Pulling down while the view is
 * scrolled to the top stretches the header and enlarges the zoom view; on release it springs back.
 */
public class PullToZoomScrollViewEx extends ScrollView {

	private static final float FRICTION = 2.0f;
	private static final long RESTORE_DURATION = 200L;

	private final LinearLayout rootContainer;
	private final FrameLayout headerContainer;
	private final FrameLayout contentContainer;
	private View zoomView;
	private View headerView;
	private int headerHeight;
	private boolean zooming;
	private float lastMotionY;
	private float initialMotionY;
	private final Interpolator interpolator = new DecelerateInterpolator();

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		rootContainer = new LinearLayout(context);
		rootContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer = new FrameLayout(context);
		headerContainer.setClipChildren(true);
		contentContainer = new FrameLayout(context);
		rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootContainer.addView(contentContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(rootContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The picture behind the header; it fills the header area and grows with the pull. */
	public void setZoomView(View view) {
		if (zoomView != null) {
			headerContainer.removeView(zoomView);
		}
		zoomView = view;
		if (view != null) {
			headerContainer.addView(view, 0, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** Views laid over the zoom view (name, avatar...); they keep their size. */
	public void setHeaderView(View view) {
		if (headerView != null) {
			headerContainer.removeView(headerView);
		}
		headerView = view;
		if (view != null) {
			headerContainer.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** What scrolls below the header. */
	public void setScrollContentView(View view) {
		contentContainer.removeAllViews();
		if (view != null) {
			contentContainer.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** Size of the header at rest. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
		headerHeight = params.height;
		headerContainer.setLayoutParams(params);
	}

	public View getZoomView() {
		return zoomView;
	}

	public View getHeaderView() {
		return headerView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			initialMotionY = lastMotionY = ev.getY();
			zooming = false;
		} else if (action == MotionEvent.ACTION_MOVE && getScrollY() == 0 && canZoom()) {
			float dy = ev.getY() - initialMotionY;
			if (dy > 10) {
				lastMotionY = ev.getY();
				zooming = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initialMotionY = lastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (canZoom() && getScrollY() == 0 && (zooming || ev.getY() > lastMotionY)) {
				float pulled = (ev.getY() - initialMotionY) / FRICTION;
				if (pulled > 0) {
					zooming = true;
					setHeaderHeight(headerHeight + (int) pulled);
					lastMotionY = ev.getY();
					return true;
				} else if (zooming) {
					setHeaderHeight(headerHeight);
					zooming = false;
				}
			}
			lastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (zooming) {
				zooming = false;
				smoothRestore();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canZoom() {
		return zoomView != null && headerHeight > 0;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = height;
		headerContainer.setLayoutParams(lp);
		if (zoomView != null && headerHeight > 0) {
			// The picture is scaled from its top centre, so it fills the taller header.
			float scale = (float) height / headerHeight;
			zoomView.setPivotX(zoomView.getWidth() / 2f);
			zoomView.setPivotY(0);
			zoomView.setScaleX(scale);
			zoomView.setScaleY(scale);
		}
	}

	private void smoothRestore() {
		final int from = headerContainer.getLayoutParams().height;
		if (from <= headerHeight) {
			setHeaderHeight(headerHeight);
			return;
		}
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				if (zooming) {
					return;
				}
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) RESTORE_DURATION);
				int height = from - (int) ((from - headerHeight) * interpolator.getInterpolation(t));
				setHeaderHeight(height);
				if (t < 1f) {
					postOnAnimation(this);
				}
			}
		});
	}
}
