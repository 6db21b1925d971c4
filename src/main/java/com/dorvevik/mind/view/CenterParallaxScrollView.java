/*
 * Extends a ScrollView so that an image view given to setImageViewToParallax stretches when the
 * content is pulled down past its top and eases back to its resting height when the finger lifts.
 * The constructor reads the parallax ratio and posts InitParallaxRunnable, which, once the image
 * has a drawable and a width, records the resting height in viewHeight and the stretch limit in
 * imageHeight. Over-scroll and touch events fan out to registered listener lists; the two parallax
 * handlers share imageView, viewHeight and imageHeight, and stay idle while viewHeight is not
 * positive.
 */
package com.dorvevik.mind.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dorvevik.mind.R;

import java.util.ArrayList;

public class CenterParallaxScrollView extends ScrollView {

	private OnScrollChangedListener scrollListener;
	/**
	 * Raw lists; overScrollBy and onTouchEvent call every entry in the order it was added.
	 */
	private ArrayList overScrollListeners = new ArrayList<OverScrollListener>();
    private ArrayList touchListeners = new ArrayList<com.dorvevik.mind.view.OnTouchListener>();

	ImageView imageView;

	/**
	 * Both stay -1 until setViewsBounds has run, which marks the bounds as not yet measured.
	 */
	int imageHeight = -1;
    int viewHeight = -1;

	/**
	 * Comes from the layout attribute, default 1; only values above 1 make imageHeight larger than
	 * the scaled image.
	 */
	double parallaxRatio = 1;

    private OverScrollListener overScrollHandler = new ParallaxOverScrollHandler(this);

    private com.dorvevik.mind.view.OnTouchListener touchHandler = new ParallaxTouchHandler(this);

	public CenterParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public CenterParallaxScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray attrArray = context.getTheme()
					.obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView, 0, 0);
			// Index 0 of the styleable holds the ratio; without an AttributeSet the ratio stays 1.
			parallaxRatio = attrArray.getFloat(0, 1);
			attrArray.recycle();
		}

		// Runs later on the UI thread; if by then no image with a drawable and a nonzero width has
		// been set, viewHeight stays -1 and the parallax handlers never act.
		post(new InitParallaxRunnable(this));

	}

	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean result = false;

        // Every listener is asked even after one returns true, because the call comes before ||
        // result; the ScrollView's own over-scroll runs only when none of them took it.
        for (int i = 0; i < overScrollListeners.size(); i++) {
            result = ((OverScrollListener) overScrollListeners.get(i)).onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent) || result;
        }
        if (result) {

        }
        else {
            result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return result;
	}

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // Listeners see each event before ScrollView does and cannot consume it.
        for (int i = 0; i < touchListeners.size(); i++) {
            ((com.dorvevik.mind.view.OnTouchListener) touchListeners.get(i)).onTouch(motionevent);
        }

        return super.onTouchEvent(motionevent);
    }

    public void setImageViewToParallax(ImageView imageView) {
        this.imageView = imageView;
        addOverScrollListener(overScrollHandler);
        addTouchListener(touchHandler);
    }

    private void addOverScrollListener(OverScrollListener listener) {
        overScrollListeners.add(listener);
    }

    private void addTouchListener(com.dorvevik.mind.view.OnTouchListener listener) {
        touchListeners.add(listener);
    }

    /**
     * Runs only while viewHeight is still -1. It needs imageView with a drawable and a nonzero
     * width. For example, a 1000x800 drawable in a 500 px view scales by 2 to 400 px, and ratio
     * 1.5 makes it 600. The computed heights are kept in viewHeight and imageHeight.
     */
    public void setViewsBounds(double ratio) {
        if (this.viewHeight == -1) {
            this.viewHeight = imageView.getHeight();
            double imageWidth = imageView.getDrawable().getIntrinsicWidth();
            double imageViewWidth = imageView.getWidth();
            double ratioImageToView = imageWidth / imageViewWidth;
            this.imageHeight = (int) (imageView.getDrawable().getIntrinsicHeight() / ratioImageToView *
                    (ratio > 1 ? ratio : 1));
        }
    }

	public void setOnScrollListener(OnScrollChangedListener listener) {
		// A null listener is ignored, so once set, a listener cannot be cleared through this
		// method.
		if (listener != null)
			scrollListener = listener;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        final int y = getScrollY();

        if (this.scrollListener != null) {
            // Called on every draw, not only when the scroll position changes.
            scrollListener.onScrollChanged(y);
        }

        super.onDraw(canvas);
    }

    /** Told the vertical scroll position each time the view draws. */
    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY);
    }

    /** Given each over-scroll; returns true when it took the over-scroll itself. */
    interface OverScrollListener {
        boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    /** Measures the parallax image once the view has sizes. */
    static class InitParallaxRunnable implements Runnable {
        private final CenterParallaxScrollView view;

        InitParallaxRunnable(CenterParallaxScrollView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // The same conditions setViewsBounds relies on: a drawable to read and a nonzero width
            // to divide by.
            if (view.imageView != null && view.imageView.getDrawable() != null
                    && view.imageView.getWidth() > 0) {
                view.setViewsBounds(view.parallaxRatio);
            }
        }
    }

    /**
     * Pulling down past the top (by touch) stretches the image by the pull, up to its full
     * height; pushing back up shrinks it first, down to its resting height.
     */
    static class ParallaxOverScrollHandler implements OverScrollListener {
        private final CenterParallaxScrollView view;

        ParallaxOverScrollHandler(CenterParallaxScrollView view) {
            this.view = view;
        }

        @Override
        public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            android.widget.ImageView image = view.imageView;
            // Before the bounds are measured viewHeight is -1, so nothing is resized.
            if (image == null || view.viewHeight <= 0) {
                return false;
            }
            int height = image.getHeight();
            if (height <= view.imageHeight && isTouchEvent) {
                if (deltaY < 0) {
                    // Pulling down: grow by the pull, never past the image's full height.
                    int newHeight = Math.min(height - deltaY / 2, view.imageHeight);
                    // The pull is halved with integer division: height 400, deltaY -40 and
                    // imageHeight 600 give min(420, 600) = 420. At the limit newHeight equals
                    // height, so false lets ScrollView over-scroll normally.
                    if (newHeight > height) {
                        image.getLayoutParams().height = newHeight;
                        image.requestLayout();
                        return true;
                    }
                } else if (height > view.viewHeight) {
                    // Pushing back up: shrink first, down to the resting height.
                    image.getLayoutParams().height = Math.max(height - deltaY, view.viewHeight);
                    // With height 500, deltaY 30 and viewHeight 400 the new height is max(470,
                    // 400) = 470; returning true skips ScrollView's own overScrollBy for that
                    // delta.
                    image.requestLayout();
                    return true;
                }
            }
            return false;
        }
    }

    /** When the finger lifts, the stretched image eases back to its resting height. */
    static class ParallaxTouchHandler implements com.dorvevik.mind.view.OnTouchListener {
        private final CenterParallaxScrollView view;

        ParallaxTouchHandler(CenterParallaxScrollView view) {
            this.view = view;
        }

        @Override
        public void onTouch(MotionEvent event) {
            final android.widget.ImageView image = view.imageView;
            if (event.getAction() != MotionEvent.ACTION_UP || image == null || view.viewHeight <= 0
                    || image.getHeight() <= view.viewHeight) {
                return;
            }
            android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(
                    image.getHeight(), view.viewHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    // Each frame writes the animated value into the layout height, e.g. stepping
                    // from 520 down to 400 over 300 ms, and requests a new layout.
                    image.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    image.requestLayout();
                }
            });
            animator.start();
        }
    }

}
