package com.dorvevik.mind.widget.ObservableScroll;

/**
 * Scroll events of an ObservableListView. Every method is called (each pair carries the same
 * information under two names), so a subclass overrides only what it needs.
 */
public abstract class ObservableScrollCallbacks {

	/**
	 * @param scrollY     distance in pixels from the top of the content to the top of the view
	 * @param firstScroll true for the first step after the finger went down
	 * @param dragging    true while the finger is on the screen
	 */
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	/** Same as onScrollChanged. */
	public void onScrolled(int scrollY, boolean firstScroll, boolean dragging) {
	}

	/** The finger touched the list. */
	public void onDownMotionEvent() {
	}

	/** Same as onDownMotionEvent. */
	public void onDownMotion() {
	}

	/** The finger left the list; scrollState is the direction of the gesture. */
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	/** The scroll direction changed to UP or DOWN. */
	public void onScrollStateChanged(ScrollState scrollState) {
	}
}
