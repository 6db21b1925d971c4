package com.dorvevik.mind.widget.collapsible;

/**
 * The collapsed/expanded height record of widget.collapse.CollapsibleState, under the package
 * name the message models import. Subclasses (list items) add their own data and Parcelable
 * support.
 */
public class CollapsibleState extends com.dorvevik.mind.widget.collapse.CollapsibleState {

	public CollapsibleState() {
		super();
	}
}
