package com.dorvevik.mind.widget.WheelView;

import android.content.Context;

import com.dorvevik.mind.model.AddressModel;

/**
 * Wheel adapter for address models
 */
public class AddressWheelAdapterPlain implements WheelAdapter {

	// items
	private AddressModel[] models;
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param models the items
	 */
	public AddressWheelAdapterPlain(Context context, AddressModel[] models) {
		this.models = models;
	}

	@Override
	public int getItemsCount() {
		return models == null ? 0 : models.length;
	}

	@Override
	public String getItem(int index) {
		 if (index > models.length - 1) {
			 return null;
		 }
		 AddressModel model = models[index];
		 return model.name;
	}

	@Override
	public int getMaximumLength() {
		return 7;
	}

	@Override
    public int getItemId(int position){
		return 0;
    }
}
