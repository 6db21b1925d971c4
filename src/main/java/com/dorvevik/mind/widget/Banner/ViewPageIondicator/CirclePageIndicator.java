package com.dorvevik.mind.widget.Banner.ViewPageIondicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevik.mind.widget.Banner.AutoScrollViewPager.AutoScrollViewPager;

/**
 * A row of dots under a ViewPager, one per page: unselected dots in the page colour with an
 * outline, the current page as a filled dot that slides along while the pager is swiped (or jumps
 * on page change with setSnap(true)). Tapping left or right of the current dot turns the pager
 * one page. With an AutoScrollViewPager the dots count the real pages, not the loop copies.
 * <p>
 * mode sets the distance between dot centres in radii (values below 2 use 3, i.e. one radius of
 * space between dots).
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/** Distance between dot centres, in radii; see the class note. */
	public int mode = 0;

	private float radius;
	private final Paint pageFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private int snapPage;
	private float pageOffset;
	private int scrollState;
	private boolean snap = false;
	private boolean centered = true;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		pageFillPaint.setStyle(Paint.Style.FILL);
		pageFillPaint.setColor(0x00000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFDDDDDD);
		strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics()));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
		invalidate();
	}

	/** Colour inside the dots of the other pages. */
	public void setPageColor(int pageColor) {
		pageFillPaint.setColor(pageColor);
		invalidate();
	}

	/** Colour of the current page's dot. */
	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	/** Colour of the outline of the other pages' dots. */
	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	/** Outline width in pixels; 0 draws no outline. */
	public void setStrokeWidth(float strokeWidth) {
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	/** Dot radius in pixels. */
	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	/** With snap, the current dot jumps when the page changes instead of sliding along. */
	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	private int getCount() {
		if (viewPager == null) {
			return 0;
		}
		if (viewPager instanceof AutoScrollViewPager) {
			return ((AutoScrollViewPager) viewPager).getRealCount();
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private float spacing() {
		return radius * (mode >= 2 ? mode : 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (currentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		int width = getWidth();
		float distance = spacing();
		float cy = getPaddingTop() + radius + strokePaint.getStrokeWidth();
		float left = getPaddingLeft() + radius + strokePaint.getStrokeWidth();
		if (centered) {
			left += ((width - getPaddingLeft() - getPaddingRight()) / 2f) - ((count * distance) / 2f) + (distance - 2 * radius) / 2f;
		}
		float pageRadius = radius;
		if (strokePaint.getStrokeWidth() > 0) {
			pageRadius -= strokePaint.getStrokeWidth() / 2f;
		}
		for (int i = 0; i < count; i++) {
			float cx = left + i * distance;
			if (pageFillPaint.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, pageRadius, pageFillPaint);
			}
			if (pageRadius != radius && strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, radius, strokePaint);
			}
		}
		float cx = (snap ? snapPage : currentPage) * distance;
		if (!snap) {
			cx += pageOffset * distance;
		}
		canvas.drawCircle(left + cx, cy, radius, fillPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (viewPager == null || getCount() == 0) {
			return false;
		}
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			int count = getCount();
			float half = getWidth() / 2f;
			float sixth = getWidth() / 6f;
			if (currentPage > 0 && ev.getX() < half - sixth) {
				viewPager.setCurrentItem(currentPage - 1);
				return true;
			} else if (currentPage < count - 1 && ev.getX() > half + sixth) {
				viewPager.setCurrentItem(currentPage + 1);
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		if (view != null) {
			view.addOnPageChangeListener(this);
			currentPage = snapPage = view.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		currentPage = item;
		snapPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	/** Page events of the pager are passed on to this listener. */
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			snapPage = position;
			pageOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		float stroke = strokePaint.getStrokeWidth();
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * spacing() + 2 * stroke + 1);
		int desiredHeight = (int) (2 * radius + 2 * stroke + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}
}
