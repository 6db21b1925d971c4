package com.dorvevik.mind.widget.adapter;

/**
 * The row holder of widget.collapse.CollapsibleViewHolder, under the package name the adapters
 * import; subclasses add their own views.
 */
public class CollapsibleViewHolder extends com.dorvevik.mind.widget.collapse.CollapsibleViewHolder {

	public CollapsibleViewHolder() {
		super();
	}
}
