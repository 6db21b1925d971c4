/*
 * Serves a fixed string array to a wheel, using each item's position as its id and reporting 12 as
 * the longest item.
 */
package com.dorvevik.mind.widget.WheelView;

/**
 * The simple Array wheel adapter
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private String items[];

	/**
	 * Constructor
	 * 
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// Both bounds are checked, so both -1 and items.length return null.
		if (index >= 0 && index < getItemsCount()) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return 12;
	}

	@Override
    public int getItemId(int position){
		return position;
    }
}
