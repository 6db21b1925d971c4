package com.dorvevik.mind.widget.Flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a flow layout. It tracks the length used along the line and the thickness across it.
 */
class FlowLine {
	private final List<View> views = new ArrayList<View>();
	private final int maxWidth;
	private final LayoutConfiguration configuration;
	private int height;
	private int left;
	private int maxTop;
	private int usedWidth;
	private int verticalOffset = 0;
	private int space = 0;

	public FlowLine(int maxWidth, LayoutConfiguration configuration) {
		this.maxWidth = maxWidth;
		this.configuration = configuration;
	}

	public int getVerticalOffset() {
		return verticalOffset;
	}

	/**
	 * Keeps the gap between height and maxTop. With height 40 and maxTop 10, setHeight(50) gives
	 * maxTop 20.
	 */
	public void setHeight(int height) {
		int move = (this.height - maxTop);
		this.height = height;
		maxTop = height - move;
	}

	public void addView(int index, View view) {
		FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) view.getLayoutParams();

		views.add(index, view);
		// Example: with usedWidth 100, spacing 8 and length 50, left becomes 108 and usedWidth
		// 158. Left is the start of the last added view.
		left = usedWidth + layoutParams.getSpacingLength();
		usedWidth = left + layoutParams.getLength();
		height = Math.max(height, layoutParams.getSpacingThickness() + layoutParams.getThickness());
		maxTop = Math.max(maxTop, layoutParams.getSpacingThickness());
	}

	public void addView(View view) {
		addView(views.size(), view);
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Moves the line while keeping the span from left to usedWidth.
	 */
	public void setLeft(int left) {
		int move = (usedWidth - this.left);
		this.left = left;
		usedWidth = left + move;
	}

	/**
	 * The new view's spacing is not counted here.
	 */
	public boolean fitsView(View view) {
		// 0: horizontal orientation, measured along the width
		return (configuration.getOrientation() == 0 ? view.getMeasuredWidth() : view.getMeasuredHeight())
				+ usedWidth <= maxWidth;
	}

	public int getLeft() {
		return left;
	}

	public void addVerticalOffset(int verticalOffset) {
		this.verticalOffset += verticalOffset;
	}

	public int getSpace() {
		return space;
	}

	public void addSpace(int space) {
		this.space += space;
	}

	public List<View> getViews() {
		return views;
	}

	/** Length used along the line so far, spacing of every view included. */
	public int getUsedWidth() {
		return usedWidth;
	}

	/**
	 * Like fitsView, but counts the new view's spacing (its margins) as well; an empty line takes
	 * any view.
	 */
	public boolean fitsViewWithSpacing(View view) {
		if (views.isEmpty()) {
			return true;
		}
		FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) view.getLayoutParams();
		return usedWidth + lp.getSpacingLength() + lp.getLength() <= maxWidth;
	}

	/**
	 * How the lines of a FlowLayout run: orientation 0 lays views out in rows (the only kind
	 * FlowLayout draws), 1 would lay them out in columns; gravity is a Gravity value for the
	 * placement of each line.
	 */
	static class LayoutConfiguration {
		private int orientation = 0;
		private int gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;

		public int getOrientation() {
			return orientation;
		}

		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}

		public int getGravity() {
			return gravity;
		}

		public void setGravity(int gravity) {
			this.gravity = gravity;
		}
	}
}
