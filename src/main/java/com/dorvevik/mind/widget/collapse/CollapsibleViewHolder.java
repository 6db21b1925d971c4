/*
 * Wraps a single View that callers assign after construction through setView.
 */
package com.dorvevik.mind.widget.collapse;

import android.view.View;

/**
 * Holder for CollapsibleView.
 */
public class CollapsibleViewHolder {
	private View view;

	protected CollapsibleViewHolder() {
	}

	public void setView(View view) {
		this.view = view;
	}
}
