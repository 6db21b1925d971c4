package com.dorvevik.mind.widget.collapse;

/**
 * Height and open state for a CollapsibleViewHolder.
 */
public class CollapsibleState {
	private CollapsibleViewHolder holder;
	private int collapsedHeight;
	private int expandedHeight;
	private int currentHeight;
	private boolean isOpen;

	/**
	 * Only this package or subclasses create instances.
	 */
	protected CollapsibleState() {

	}

	/**
	 * Return the CollapsibleViewHolder's collapsed height.
	 */
	public int getCollapsedHeight() {
		return collapsedHeight;
	}

	/**
	 * Return the CollapsibleViewHolder's current height.
	 */
	public int getCurrentHeight() {
		return currentHeight;
	}

	/**
	 * Return the CollapsibleViewHolder's expanded height.
	 */
	public int getExpandedHeight() {
		return expandedHeight;
	}

	/**
	 * Return the CollapsibleViewHolder, or null if none was set.
	 */
	public CollapsibleViewHolder getHolder() {
		return holder;
	}

	/**
	 * Return whether the CollapsibleViewHolder is open at the moment.
	 */
	public boolean isOpen() {
		return isOpen;
	}

	protected void setCollapsedHeight(int collapsedHeight) {
		this.collapsedHeight = collapsedHeight;
	}

	/**
	 * None of these setters keeps the values in step; setOpen alone does not move currentHeight.
	 */
	public void setCurrentHeight(int currentHeight) {
		this.currentHeight = currentHeight;
	}

	public void setExpandedHeight(int expandedHeight) {
		this.expandedHeight = expandedHeight;
	}

	public void setHolder(CollapsibleViewHolder holder) {
		this.holder = holder;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * currentHeight follows isOpen: setUp(100, 400, true) gives 400, setUp(100, 400, false) gives
	 * 100.
	 */
	public void setUp(int collapsedHeight, int expandedHeight, boolean isOpen) {
		this.collapsedHeight = collapsedHeight;
		currentHeight = isOpen ? expandedHeight : collapsedHeight;
		this.expandedHeight = expandedHeight;
		this.isOpen = isOpen;
	}
}
