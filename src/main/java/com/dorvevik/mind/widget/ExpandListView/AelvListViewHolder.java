package com.dorvevik.mind.widget.ExpandListView;

import android.view.View;

import com.dorvevik.mind.widget.collapse.CollapsibleViewHolder;

/**
 * Row holder for an expanding list: it keeps the row's outer view ("wrap"), whose height the
 * adapter sets from the item's CollapsibleState to open or close the row.
 */
public class AelvListViewHolder extends CollapsibleViewHolder {

	private View viewWrap;

	public AelvListViewHolder() {
		super();
	}

	public View getViewWrap() {
		return viewWrap;
	}

	/** Also records the view as the holder's view. */
	public void setViewWrap(View viewWrap) {
		this.viewWrap = viewWrap;
		setView(viewWrap);
	}
}
