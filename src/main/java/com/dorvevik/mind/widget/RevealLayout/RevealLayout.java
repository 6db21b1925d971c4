package com.dorvevik.mind.widget.RevealLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Holds several pages (its children) and shows one at a time. revealNext and revealPrevious bring
 * in the neighbouring page through a circle that grows from the given point (in this layout's
 * pixels) until it covers the layout; switchTo changes page at once.
 */
public class RevealLayout extends FrameLayout {

	private static final long DURATION = 400L;

	private int currentIndex = 0;
	private View revealingView;
	private float centerX;
	private float centerY;
	private float radius;
	private ValueAnimator animator;
	private final Path clipPath = new Path();

	public RevealLayout(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public RevealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public RevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setChildrenDrawingOrderEnabled(true);
	}

	/** The page being revealed is drawn last, over the page it replaces. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int revealing = revealingView == null ? -1 : indexOfChild(revealingView);
		if (revealing < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return revealing;
		}
		return i < revealing ? i : i + 1;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showOnly(currentIndex);
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		showOnly(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/** Reveals the next page (wrapping round to the first) from point (x, y). */
	public void revealNext(int x, int y) {
		if (getChildCount() > 1) {
			reveal((currentIndex + 1) % getChildCount(), x, y);
		}
	}

	/** Reveals the previous page (wrapping round to the last) from point (x, y). */
	public void revealPrevious(int x, int y) {
		if (getChildCount() > 1) {
			reveal((currentIndex - 1 + getChildCount()) % getChildCount(), x, y);
		}
	}

	/** Shows page index at once, without animation. */
	public void switchTo(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		if (animator != null) {
			animator.cancel();
		}
		revealingView = null;
		currentIndex = index;
		showOnly(index);
	}

	private void reveal(final int index, int x, int y) {
		if (animator != null) {
			animator.cancel();
			showOnly(currentIndex);
		}
		final View target = getChildAt(index);
		centerX = x;
		centerY = y;
		radius = 0;
		revealingView = target;
		target.setVisibility(View.VISIBLE);
		if (android.os.Build.VERSION.SDK_INT < 18) {
			// Path clipping needs a software layer before API 18.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		float maxRadius = farthestCorner(x, y);
		animator = ValueAnimator.ofFloat(0f, maxRadius);
		animator.setDuration(DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (android.os.Build.VERSION.SDK_INT < 18) {
					setLayerType(View.LAYER_TYPE_NONE, null);
				}
				if (!cancelled) {
					revealingView = null;
					currentIndex = indexOfChild(target);
					showOnly(currentIndex);
				}
			}
		});
		animator.start();
	}

	private float farthestCorner(float x, float y) {
		float dx = Math.max(x, getWidth() - x);
		float dy = Math.max(y, getHeight() - y);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void showOnly(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == revealingView) {
			int save = canvas.save();
			clipPath.reset();
			clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
			canvas.clipPath(clipPath);
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(save);
			return result;
		}
		return super.drawChild(canvas, child, drawingTime);
	}
}
