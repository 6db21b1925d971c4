package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The bar a ScrollIndicatorView draws under the selected tab: a filled rectangle of one colour,
 * height pixels high at the bottom of the tab, as wide as the tab (or getWidth() pixels, centred,
 * when a width is set).
 */
public class ColorBar {

	protected final Context context;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int color;
	protected int height;
	/** 0 means as wide as the tab. */
	protected int width;

	/**
	 * @param color  bar colour (a colour, not a resource id)
	 * @param height bar height in pixels
	 */
	public ColorBar(Context context, int color, int height) {
		this.context = context;
		this.color = color;
		this.height = height;
		paint.setColor(color);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Width in pixels; 0 follows the tab. */
	public int getWidth() {
		return width;
	}

	/**
	 * Draws the bar for a tab spanning tabLeft..tabRight and tabTop..tabBottom (canvas pixels);
	 * the height is capped at the tab's.
	 */
	public void draw(Canvas canvas, float tabLeft, float tabTop, float tabRight, float tabBottom) {
		float tabWidth = tabRight - tabLeft;
		float barWidth = width > 0 ? Math.min(width, tabWidth) : tabWidth;
		float barHeight = Math.min(height, tabBottom - tabTop);
		float left = tabLeft + (tabWidth - barWidth) / 2f;
		canvas.drawRect(left, tabBottom - barHeight, left + barWidth, tabBottom, paint);
	}
}
