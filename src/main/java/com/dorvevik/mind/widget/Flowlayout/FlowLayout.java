package com.dorvevik.mind.widget.Flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new row whenever the next child (with its
 * margins) would not fit. setGravity places each row: Gravity.CENTER_HORIZONTAL centres it,
 * Gravity.RIGHT pushes it to the right, anything else keeps it at the left.
 */
public class FlowLayout extends ViewGroup {

	private final FlowLine.LayoutConfiguration configuration = new FlowLine.LayoutConfiguration();
	private final List<FlowLine> lines = new ArrayList<FlowLine>();

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setGravity(int gravity) {
		if (configuration.getGravity() != gravity) {
			configuration.setGravity(gravity);
			requestLayout();
		}
	}

	public int getGravity() {
		return configuration.getGravity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		lines.clear();
		FlowLine line = new FlowLine(maxLineWidth, configuration);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			lp.length = child.getMeasuredWidth();
			lp.thickness = child.getMeasuredHeight();
			lp.spacingLength = lp.leftMargin + lp.rightMargin;
			lp.spacingThickness = lp.topMargin + lp.bottomMargin;
			if (!line.fitsViewWithSpacing(child)) {
				lines.add(line);
				line = new FlowLine(maxLineWidth, configuration);
			}
			line.addView(child);
		}
		if (!line.getViews().isEmpty()) {
			lines.add(line);
		}

		int contentWidth = 0;
		int contentHeight = 0;
		for (FlowLine l : lines) {
			contentWidth = Math.max(contentWidth, l.getUsedWidth());
			contentHeight += l.getHeight();
		}
		int width = contentWidth + getPaddingLeft() + getPaddingRight();
		int height = contentHeight + getPaddingTop() + getPaddingBottom();
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int available = r - l - getPaddingLeft() - getPaddingRight();
		int horizontal = configuration.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		int y = getPaddingTop();
		for (FlowLine line : lines) {
			int free = Math.max(0, available - line.getUsedWidth());
			int x = getPaddingLeft();
			if (horizontal == Gravity.CENTER_HORIZONTAL) {
				x += free / 2;
			} else if (horizontal == Gravity.RIGHT) {
				x += free;
			}
			for (View child : line.getViews()) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int left = x + lp.leftMargin;
				int top = y + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				x = left + child.getMeasuredWidth() + lp.rightMargin;
			}
			y += line.getHeight();
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
		return new LayoutParams(getContext(), attributeSet);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	/**
	 * Margins of a child, plus what the last measure found: length and thickness are the child's
	 * measured width and height, the spacings the sums of its left+right and top+bottom margins.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		int length;
		int thickness;
		int spacingLength;
		int spacingThickness;

		public LayoutParams(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams layoutParams) {
			super(layoutParams);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public int getLength() {
			return length;
		}

		public int getThickness() {
			return thickness;
		}

		public int getSpacingLength() {
			return spacingLength;
		}

		public int getSpacingThickness() {
			return spacingThickness;
		}
	}
}
