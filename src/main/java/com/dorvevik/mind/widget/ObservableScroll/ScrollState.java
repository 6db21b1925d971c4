package com.dorvevik.mind.widget.ObservableScroll;

/**
 * Direction of the last scroll: UP means the content moved up (the finger went up, the list
 * scrolled towards its end), DOWN the reverse, STOP no movement.
 */
public enum ScrollState {
	STOP, UP, DOWN
}
