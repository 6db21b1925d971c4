package com.dorvevik.mind.widget.SwipyRefreshLayout;

/**
 * Which edge a refresh is pulled from: TOP (pull down to refresh), BOTTOM (pull up to load more)
 * or BOTH. Mirrors the library's SwipyRefreshLayoutDirection, which this package's
 * SwipyRefreshLayout converts to and from.
 */
public enum SwipyRefreshLayoutDirection {
	TOP, BOTTOM, BOTH;

	com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection toLibrary() {
		switch (this) {
		case BOTTOM:
			return com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTTOM;
		case BOTH:
			return com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTH;
		case TOP:
		default:
			return com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP;
		}
	}

	static SwipyRefreshLayoutDirection fromLibrary(
			com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
		if (direction == null) {
			return TOP;
		}
		switch (direction) {
		case BOTTOM:
			return BOTTOM;
		case BOTH:
			return BOTH;
		case TOP:
		default:
			return TOP;
		}
	}
}
