package com.dorvevik.mind.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge pinned to a corner of another view. The constructor wraps the target in
 * a FrameLayout, at the target's place in its parent, and lays the badge over it; the badge starts
 * hidden, so callers set the text and then call show().
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalMargin;
	private int verticalMargin;
	private int offsetX;
	private int offsetY;
	private boolean shown;

	public BadgeView(Context context) {
		this(context, null);
	}

	/**
	 * @param target the view to decorate; it must already sit in a parent ViewGroup, otherwise
	 *               the badge is created but never attached.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		init();
		if (target != null) {
			applyTo(target);
		}
	}

	private void init() {
		horizontalMargin = dipToPixels(DEFAULT_MARGIN_DIP);
		verticalMargin = horizontalMargin;
		int padding = dipToPixels(DEFAULT_PADDING_DIP);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		GradientDrawable background = new GradientDrawable();
		background.setColor(DEFAULT_BADGE_COLOR);
		background.setCornerRadius(dipToPixels(DEFAULT_CORNER_DIP));
		setBackgroundDrawable(background);
		super.setVisibility(View.GONE);
		shown = false;
	}

	private void applyTo(View target) {
		this.target = target;
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		FrameLayout container = new FrameLayout(getContext());
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		group.removeView(target);
		group.addView(container, index, lp);
		// The target keeps its id, so findViewById still finds it (inside the container).
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		container.setClipChildren(false);
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(horizontalMargin + offsetX, verticalMargin + offsetY, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(horizontalMargin + offsetX, 0, 0, verticalMargin - offsetY);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, horizontalMargin - offsetX, verticalMargin - offsetY);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(offsetX, offsetY, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, verticalMargin + offsetY, horizontalMargin - offsetX, 0);
			break;
		}
		setLayoutParams(lp);
	}

	public View getTarget() {
		return target;
	}

	/** One of the POSITION_ constants; unknown values fall back to the top right corner. */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		applyLayoutParams();
	}

	public int getBadgePosition() {
		return badgePosition;
	}

	/** Distance in pixels from the two edges of the chosen corner. */
	public void setBadgeMargin(int horizontal, int vertical) {
		this.horizontalMargin = horizontal;
		this.verticalMargin = vertical;
		applyLayoutParams();
	}

	/** Extra shift in pixels, positive x to the right and positive y downwards. */
	public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
		applyLayoutParams();
	}

	/**
	 * Takes pixels, unlike TextView.setTextSize(float), because every caller passes a value from
	 * Resources.getDimension.
	 */
	@Override
	public void setTextSize(float sizePx) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	}

	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(dipToPixels(DEFAULT_CORNER_DIP));
		setBackgroundDrawable(background);
	}

	public void show() {
		shown = true;
		super.setVisibility(View.VISIBLE);
	}

	public void hide() {
		shown = false;
		super.setVisibility(View.GONE);
	}

	public void toggle() {
		if (shown) {
			hide();
		} else {
			show();
		}
	}

	/** Whether show() was called last, independent of the visibility of the target. */
	@Override
	public boolean isShown() {
		return shown;
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
