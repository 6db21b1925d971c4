/*
 * Adapts an array of AddressModel entries to a wheel, giving each entry's name as its text. Every
 * position reports id 0, and setModels can swap in a new array later.
 */
package com.dorvevik.mind.widget.WheelView;

import android.content.Context;

import com.dorvevik.mind.model.AddressModel;

/**
 * Wheel adapter for address models
 */
public class AddressWheelAdapter implements WheelAdapter {

	// items
	private AddressModel[] models;
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param models the items
	 */
	public AddressWheelAdapter(Context context, AddressModel[] models) {
		this.models = models;
	}

	@Override
	public int getItemsCount() {
		// A null array counts as zero items, so the count is 0 until an array is supplied.
		return models == null ? 0 : models.length;
	}

	@Override
	public String getItem(int index) {
		 // Any index past the last entry yields null. For example, with 3 models, index 3 returns
		 // null.
		 if (index > models.length - 1) {
			 return null;
		 }
		 AddressModel model = models[index];
		 return model.name;
	}

	public void setModels(AddressModel[] models) {
		this.models = models;
	}

	@Override
	public int getMaximumLength() {
		return 7;
	}

	@Override
	public int getItemId(int position) {
		return 0;
	}
}
