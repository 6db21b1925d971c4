package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.content.Context;

/**
 * A ColorBar whose width and height can be changed after it was made: setWidth fixes the width
 * (centred under the tab), setBarHeight changes the thickness.
 */
public class ColorScrollBar extends ColorBar {

	/**
	 * @param color  bar colour (a colour, not a resource id)
	 * @param height bar height in pixels
	 */
	public ColorScrollBar(Context context, int color, int height) {
		super(context, color, height);
	}

	/** Bar width in pixels; 0 makes it as wide as the tab. */
	public void setWidth(int width) {
		this.width = width;
	}

	/** Bar height in pixels; it is never drawn taller than the tab. */
	public void setBarHeight(int height) {
		this.height = height;
	}
}
